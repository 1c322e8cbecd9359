// Stand-in for the Maxture pay SDK (outside code that can't be had here): the SDK's entry.
package com.mellario.pay.maxture.interfaces;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public interface MaxturePaySDKInterface {
    boolean startPay(Activity activity, String payInfo, Handler handler);

    String getMaxtureAbility(Context context);

    void exitApp(Activity activity, String payCls, MaxturePayExit exit);
}
