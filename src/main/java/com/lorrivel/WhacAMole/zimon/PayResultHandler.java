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
    String str1= (String)paramMessage.obj;
    HashMap localHashMap = new HashMap();
    payHelper.mole.onPayDone(str1);
    String[] arrayOfString1 = str1.split("&|=");
    for (int i = 0; i < arrayOfString1.length; i += 2)
      localHashMap.put(arrayOfString1[i], arrayOfString1[(i + 1)]);
  int msgCode = Integer.parseInt((String)localHashMap.get("msg_code"));
    if (msgCode == 100){
      if (localHashMap.get("pay_status") != null) {
        int payStatus = Integer.parseInt((String)localHashMap.get("pay_status"));
        Integer.parseInt((String)localHashMap.get("pay_price"));
        int errorCode = 0;
        if (localHashMap.get("error_code") != null)
          errorCode = Integer.parseInt((String)localHashMap.get("error_code"));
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
      Integer.parseInt((String)localHashMap.get("error_code"));
    }
    }
  }
}
