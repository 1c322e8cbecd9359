/*
 * Routes messages posted to its looper onto WhacAMole, with each what code mapped to a single mole
 * method and arg1 and arg2 passed through as arguments. Codes 51 to 54 choose pay item slots 1 to
 * 4, and 400 and 401 call onPayResult with true and false. The remaining codes trigger gift,
 * reporting, advertising, configuration and exit methods. Codes not listed reach the default and
 * are ignored.
 */
package com.lorrivel.WhacAMole.zimon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.umeng.analytics.game.UMGameAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

class GameHandler extends Handler
{
  final WhacAMole mole;

  GameHandler(WhacAMole paramWhacAMole, Looper paramLooper){
    // The looper passed in decides which thread handleMessage and every mole call below run on.
    super(paramLooper);
    this.mole = paramWhacAMole;
  }
  
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    switch (paramMessage.what)
    {
    case 51:
    mole.selectPayItem(1, paramMessage.arg1);
    return;
    case 52:
    mole.selectPayItem(2, paramMessage.arg1);
    return;
    case 53:
    mole.selectPayItem(3, paramMessage.arg1);
    return;
    case 54:
    mole.selectPayItem(4, paramMessage.arg1);
    return;
    case 400:
    mole.onPayResult(true);
    return;
    case 401:
    mole.onPayResult(false);
    return;
    case 9:
    mole.exitGame();
    return;
    case 40:
    mole.startPay(1);
    return;
    case 41:
    mole.startPay(0);
    return;
     case 55:
       mole.propGift();
       return;
     case 56:
       mole.speedGift();
       return;
    case 57:
    mole.tryDailyGift(paramMessage.arg1, paramMessage.arg2);
    return;
     case 58:
       mole.upgradeGift(paramMessage.arg1);
       return;
     case 59:
       mole.goldGift();
       return;
     case 60:
       mole.vipGift(paramMessage.arg1);
       return;
     case 61:
       mole.newbieGift(paramMessage.arg1);
       return;
     case 62:
       mole.recommendGift();
       return;
     case 63:
       mole.signInGift();
       return;
     case 80:
       mole.reportLevel(paramMessage.arg1, paramMessage.arg2);
       return;
     case 81:
       mole.useProp(paramMessage.arg1, paramMessage.arg2);
       return;
     case 8:
       mole.requestRetry();
       return;
     case 13:
       mole.openWebsite();
       return;
     case 100:
       mole.showSpotAd();
       return;
     case 200:
       mole.loadPayConfig();
       return;
     case 402:
       mole.retryWith(paramMessage.arg1);
       return;
     case 101:
       mole.uploadStartRecord();
       return;
     case 622:
       mole.confirmExit();
       return;
     case 500:
       // Code 500 is dropped when the mole is disabled or has no progress dialog, so the cancel
       // below never runs on null.
       if(!mole.enabled || mole.progressDialog==null){
         return;
       }
       // The code logs the HMPAY_W event, closes the progress dialog and clears paying before
       // reporting 0, leaving the mole ready for another payment.
       UMGameAgent.onEvent(mole, "HMPAY_W");
       mole.progressDialog.cancel();
       mole.paying = false;
       WhacAMole.notifyPayResult(0);
       return;
     case 10:
       // Stores arg1 and arg2 on the mole first, because BuySuccessTask reads them later on the GL
       // thread through queueEvent.
       mole.payItem = paramMessage.arg1;
       mole.payValue = paramMessage.arg2;
       Cocos2dxActivity.mGLSurfaceView.queueEvent(new BuySuccessTask(this));
       return;
    default:
       break;
    }
  }
}
