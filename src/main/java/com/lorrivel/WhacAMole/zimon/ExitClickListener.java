/*
 * Click listener for the quit button of confirmExit's dialog. Any press sends empty message 9 to
 * the shared WhacAMole.handler, which decides what follows; the button index is ignored.
 */
package com.lorrivel.WhacAMole.zimon;

import android.content.DialogInterface;

class ExitClickListener
  implements DialogInterface.OnClickListener
{
  final WhacAMole mole;
  
  ExitClickListener(WhacAMole mole)
  {
    this.mole =mole;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    WhacAMole.handler.sendEmptyMessage(9);
  }
}
