/*
 * Handles payment result text arriving as message 1000 and turns it into a game-side result. The
 * string is split into key/value pairs. A msg_code of 100 with pay_status 102 reports success,
 * pay_status 101 reports failure with an event chosen by error_code, and any other msg_code
 * reports failure.
 */
package com.lorrivel.WhacAMole.zimon;

import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

class PayResultHandler extends Handler
{
  final PayHelper payHelper;

  PayResultHandler(PayHelper paramPayHelper)
  {
    this.payHelper = paramPayHelper;
  }

  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    switch (paramMessage.what)
    {
    default:
      return;
    case 1000:
    String result = (String)paramMessage.obj;
    Map<String, String> values = new HashMap<>();
    // onPayDone receives the raw string before any parsing.
    payHelper.mole.onPayDone(result);
    // Splitting on both & and = yields alternating keys and values, for example
    // "msg_code=100&pay_status=102" becomes four fields and two pairs, so the text is expected to
    // have an even field count.
    String[] fields = result.split("&|=");
    for (int i = 0; i < fields.length; i += 2)
      values.put(fields[i], fields[(i + 1)]);
  int msgCode = Integer.parseInt(values.get("msg_code"));
    if (msgCode == 100){
      // When msg_code is 100 but pay_status is absent, nothing is reported to the game.
      if (values.get("pay_status") != null) {
        int payStatus = Integer.parseInt(values.get("pay_status"));
        Integer.parseInt(values.get("pay_price"));
        int errorCode = 0;
        // error_code defaults to 0 when absent, which leads a 101 status to the SKYPAY_F event.
        if (values.get("error_code") != null)
          errorCode = Integer.parseInt(values.get("error_code"));
        switch (payStatus)
        {
        default:
          return;
        case 101:
          if (errorCode == 503){
            UMGameAgent.onEvent(payHelper.mole, "SKYPAY_C");
          }else if (errorCode == 508){
            UMGameAgent.onEvent(payHelper.mole, "SKYPAY_C01");
          }else{
            UMGameAgent.onEvent(payHelper.mole, "SKYPAY_F");
          }
          WhacAMole.notifyPayResult(0);
          return;
        case 102:
          UMGameAgent.onEvent(payHelper.mole, "SKYPAY_OK");
          WhacAMole.notifyPayResult(1);
          return;
        }
      }
    }else{
      UMGameAgent.onEvent(payHelper.mole, "SKYPAY_F02");
      WhacAMole.notifyPayResult(0);
      Integer.parseInt(values.get("error_code"));
    }
    }
  }
}
