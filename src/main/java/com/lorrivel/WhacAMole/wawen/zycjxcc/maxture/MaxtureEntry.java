package com.lorrivel.whacamole.wawen.zycjxcc.maxture;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * 融合用入口类
 * 实现SDK集成环境不带有Maxture时与带有时的两种不同情况
 *
 */
public class MaxtureEntry {
    private static MaxtureEntry instance = null;
    private boolean maxturePayAvailable = false;

    /**
     * Availability is decided once, when the instance is created. All three classes must load; if
     * any is missing, the exception is swallowed and the flag stays false.
     */
    private MaxtureEntry() {
        Class envClazz = null;
        Class sdkClazz = null;
        Class activityClazz = null;
        try {
            envClazz = Class.forName("com.mellario.pay.maxture.MaxturePayEnv");
            sdkClazz = Class.forName("com.mellario.pay.maxture.MaxturePaySDK");
            activityClazz = Class.forName("com.mellario.pay.maxture.MaxturePayActivity");
            if (envClazz != null
                    && sdkClazz != null
                    && activityClazz != null) {
                maxturePayAvailable = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取本类实例
     *
     * @return 本类实例
     * @category 新建实例
     */
    public static MaxtureEntry getInstance() {
        // The instance is created on the first call, so availability reflects the classes present
        // at that moment.
        if (instance == null) {
            instance = new MaxtureEntry();
        }
        return instance;
    }

    /**
     * 退出应用
     *
     * @param activity 当前Activity
     * @param exit     退出后的回调接口实现
     */
    public void exitApp(Activity activity, EpsAppExit exit) {
        // Without the classes, the callback runs at once. With them, appExit runs only when the
        // bridge's SDK calls back through ExitCallbackAdapter.
        if ( maxturePayAvailable) {
            MaxturePayBridge.getInstance().exitApp(activity, exit);
        } else if (exit != null) {
            exit.appExit();
        }
    }

    /**
     * 获取Maxture Pay的Pay Class
     *
     * @return Pay Class, 不可用时为null
     * @category Eps功能
     */
    public String getEnvPayCls() {
        // This returns null when unavailable. The bridge also returns null if neither
        // initMaxturePayEnv nor exitApp has set its environment yet.
        return maxturePayAvailable?
                MaxturePayBridge.getInstance().getPayCls():
                null;
    }

    /**
     * 获取Maxture所支持的能力
     *
     * @param context android Context
     * @return 能力串
     * @category Eps获取信息
     */
    public String getMaxtureAbility(Context context) {
        return maxturePayAvailable? 
                MaxturePayBridge.getInstance().getMaxtureAbility(context):
                    null;
    }

    /**
     * 初始化Maxture环境
     *
     * @param context android Context
     * @category Eps功能
     */
    public void initMaxturePayEnv(Context context) {
        // Does nothing when the classes are unavailable.
        if ( maxturePayAvailable)
            MaxturePayBridge.getInstance().initEnv(context);
    }

    /**
     * Maxture Pay开始支付接口
     *
     * @param activity  android Activity instance.
     * @param payString Maxture pay platform request String.
     * @param pend      Pend handler ie. whether paying procedure is end.
     * @return false if Maxture Pay is not available,
     *         otherwise the result of the payment request
     * @category Eps功能
     */
    public boolean startPay(Activity activity, String payString, Handler pend) {
        // false here means either unavailable or a false result from the bridge.
        return maxturePayAvailable?
                MaxturePayBridge.getInstance().startPay(activity, payString, pend):
                    false;
    }
}
