// Stand-in for the Maxture pay SDK (outside code that can't be had here): the base of a pay
// plugin such as WoStoreEntry.
package com.mellario.pay.maxture.interfaces;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public abstract class MaxturePayInterface {
    public abstract boolean checkPayInfo(String payInfo);

    public abstract void initPay(Context context);

    public abstract void startPay(Activity activity, String payInfo, Handler handler);

    public abstract String getAbility(Context context);

    public abstract void exitApp(Activity activity, MaxturePayExit exit);
}
