// Stand-in for the Maxture pay SDK (outside code that can't be had here): each call makes the
// environment's pay class and hands the call on to it.
package com.mellario.pay.maxture;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.mellario.pay.maxture.interfaces.MaxturePayExit;
import com.mellario.pay.maxture.interfaces.MaxturePayInterface;
import com.mellario.pay.maxture.interfaces.MaxturePaySDKInterface;

public class MaxturePaySDK implements MaxturePaySDKInterface {
    private static final MaxturePaySDK instance = new MaxturePaySDK();

    public static MaxturePaySDK getInstance(Context context) {
        return instance;
    }

    @Override
    public boolean startPay(Activity activity, String payInfo, Handler handler) {
        newPay(MaxturePayEnv.getInstance(activity).getPayCls()).startPay(activity, payInfo, handler);
        return true;
    }

    @Override
    public String getMaxtureAbility(Context context) {
        return newPay(MaxturePayEnv.getInstance(context).getPayCls()).getAbility(context);
    }

    @Override
    public void exitApp(Activity activity, String payCls, MaxturePayExit exit) {
        newPay(payCls).exitApp(activity, exit);
    }

    private static MaxturePayInterface newPay(String payCls) {
        try {
            return (MaxturePayInterface) Class.forName(payCls).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no pay class " + payCls, e);
        }
    }
}
