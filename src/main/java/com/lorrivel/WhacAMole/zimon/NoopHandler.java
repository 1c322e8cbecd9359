/*
 * Handler with no handleMessage override, so any message sent to it is ignored.
 */
package com.lorrivel.WhacAMole.zimon;

import android.os.Handler;

class NoopHandler extends Handler
{
  final WhacAMole mole;
  
  NoopHandler(WhacAMole mole)
  {
    this.mole = mole;
  }
}
