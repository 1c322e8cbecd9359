/*
 * Dialog button listener that cancels its dialog and then settles payment according to
 * mole.payCode. Codes 580 and 600 report straight through notifyPayOk, and any other code starts
 * the sky payment instead.
 */
package com.lorrivel.WhacAMole.zimon;

import android.app.AlertDialog;
import android.view.View;

class ChargeDialogClickListener
  implements View.OnClickListener
{
  private final AlertDialog dialog;
  final WhacAMole mole;

  ChargeDialogClickListener(WhacAMole paramWhacAMole, AlertDialog paramAlertDialog)
  {
    this.mole = paramWhacAMole;
    this.dialog = paramAlertDialog;
  }

  public void onClick(View paramView)
  {
    dialog.cancel();
    if (mole.payCode.equals("580"))
    {
      WhacAMole.notifyPayOk(1);
    }
    else if (mole.payCode.equals("600"))
    {
      // For code 600, it reports 1 only when savedMonthDay differs from monthDay and reports 0
      // when they match.
      if (mole.savedMonthDay != mole.monthDay)
        WhacAMole.notifyPayOk(1);
      else
        WhacAMole.notifyPayOk(0);
    }
    else
    mole.startSkyPay();
  }
}
