/*
 * Button listener that cancels its dialog and then reports 0 through notifyPayOk, the same value
 * ChargeDialogClickListener reports when code 600's month days match.
 */
package com.lorrivel.WhacAMole.zimon;

import android.app.AlertDialog;
import android.view.View;

class DialogCancelListener
  implements View.OnClickListener
{
  private final AlertDialog dialog;
  final WhacAMole mole;

  DialogCancelListener(WhacAMole paramWhacAMole, AlertDialog paramAlertDialog)
  {
    this.mole = paramWhacAMole;
    this.dialog = paramAlertDialog;
  }

  public void onClick(View paramView)
  {
    this.dialog.cancel();
    WhacAMole.notifyPayOk(0);
  }
}
