package com.lorrivel.WhacAMole.zimon;

import android.content.DialogInterface;

class RetryClickListener
  implements DialogInterface.OnClickListener
{
  final WhacAMole mole;
  
  RetryClickListener(WhacAMole mole)
  {
    this.mole =mole;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    WhacAMole.handler.sendEmptyMessage(9);
  }
}
