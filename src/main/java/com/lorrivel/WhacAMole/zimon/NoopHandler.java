package com.lorrivel.WhacAMole.zimon;

import android.os.Handler;
import android.os.Message;

class NoopHandler extends Handler
{
  final WhacAMole mole;
  
  NoopHandler(WhacAMole param)
  {
    this.mole = param;
  }
  
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    if (paramMessage.what == 2002 || paramMessage.what == 2001 || paramMessage.what != 2000) {}
  }
}
