// Stand-in for the Unicom billing SDK (outside code that can't be had here). It bills nothing: every
// pay is answered as cancelled (unpaid) unless a test's own call to setPayResult says otherwise.
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
    public static final int PAY_SUCCESS = 1;
    public static final int PAY_FAILED = 2;
    public static final int PAY_CANCEL = 3;

    public interface UnipayPayResultListener {
        void PayResult(String orderId, int resultCode, String message);
    }

    private static final Utils instance = new Utils();
    private volatile int payResult = PAY_CANCEL;
    /** The arguments of the last pay, from appId to orderId. */
    public volatile String[] lastPay;

    public static Utils getInstances() {
        return instance;
    }

    /** For tests only: how the following pays are answered. */
    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }

    public void initSDK(Context context, int mode) {
        Log.i("UnicomUtils", "initSDK mode=" + mode);
    }

    public void pay(Context context, String appId, String cpId, String channelId, String appName, String company,
            String payCode, String propName, String price, String orderId, UnipayPayResultListener listener) {
        lastPay = new String[] {appId, cpId, channelId, appName, company, payCode, propName, price, orderId};
        Log.i("UnicomUtils", "pay " + String.join(",", lastPay) + " -> " + payResult);
        listener.PayResult(orderId, payResult, payResult == PAY_SUCCESS ? "paid" : "not paid");
    }
}
