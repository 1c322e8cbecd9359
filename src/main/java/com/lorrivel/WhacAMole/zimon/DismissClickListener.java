/*
 * Dialog button listener whose click only cancels the dialog it is attached to; the stored mole is
 * never used here.
 */
package com.lorrivel.WhacAMole.zimon;

import android.content.DialogInterface;

class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final WhacAMole mole;
  
  DismissClickListener(WhacAMole paramWhacAMole)
  {
    this.mole = paramWhacAMole;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
