/*
 * Singleton that reaches the payment environment and SDK classes by reflection and forwards exit,
 * init, pay and ability calls to them. The environment object is loaded by initEnv, or by exitApp
 * if it has not been loaded yet. getPayCls returns null until one of those has run. The SDK object
 * is loaded on first use by loadPaySdk and then cached. Load failures are swallowed and leave the
 * field null.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.maxture;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.mellario.pay.maxture.interfaces.MaxturePayEnvInterface;
import com.mellario.pay.maxture.interfaces.MaxturePaySDKInterface;

import java.lang.reflect.Method;

/**
 * Maxture用枢机类
 * 所有Maxture对外的直接访问都通过此类被分发
 *
 */
public final class MaxturePayBridge {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MaxturePayBridge instance = null;
    private MaxturePayEnvInterface payEnv = null;
    private MaxturePaySDKInterface paySdk = null;

    private MaxturePayBridge() {
    }

    /**
     * 获取本类实例
     *
     * @return 本类实例
     * @category 新建实例
     */
    protected static MaxturePayBridge getInstance() {
        if (instance == null) {
            instance = new MaxturePayBridge();
        }
        return instance;
    }

    /**
     * Passing the Class as the receiver works because a static method ignores it. Any failure
     * returns null, and every call loads again.
     */
    private static MaxturePayEnvInterface loadPayEnv(Context ctx) {
        MaxturePayEnvInterface payEnv = null;
        try {
            Class clazz = Class.forName("com.mellario.pay.maxture.MaxturePayEnv");
            Method method = clazz.getDeclaredMethod("getInstance", Context.class);
            payEnv = (MaxturePayEnvInterface) method.invoke(clazz, ctx);
        } catch (Exception e) {
        }
        return payEnv;
    }

    /**
     * Loads only while paySdk is null, so a failed load is retried on the next call.
     */
    private void loadPaySdk(Context ctx) {
        if (paySdk == null) {
            try {
                Class clazz = Class.forName("com.mellario.pay.maxture.MaxturePaySDK");
                Method method = clazz.getDeclaredMethod("getInstance", Context.class);
                paySdk = (MaxturePaySDKInterface) method.invoke(clazz, ctx);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 退出应用
     *
     * @param activity 当前Activity内容
     * @param callBack 退出后回调接口
     */
    protected final void exitApp(Activity activity, EpsAppExit callBack) {
        // Reuses an environment already set by initEnv.
        if (payEnv == null) {
            payEnv = loadPayEnv(activity);
        }
        loadPaySdk(activity);
        // The callback is wrapped so that the SDK's gameExit reaches EpsAppExit.appExit.
        paySdk.exitApp(activity, payEnv.getPayCls(), new ExitCallbackAdapter(this, callBack));
    }

    /**
     * 初始化Maxture环境
     *
     * @param ctx android环境
     */
    protected final void initEnv(Context ctx) {
        // Always reloads, replacing any environment loaded earlier.
        payEnv = loadPayEnv(ctx);
        payEnv.initEnv();
    }

    /**
     * 开始支付过程
     *
     * @param activity Activity
     * @param paystr   支付串
     * @param hp       支付结果回调接口handler
     * @return 支付发起结果
     */
    protected final boolean startPay(Activity activity, String paystr, Handler hp) {
        loadPaySdk(activity);
        return paySdk.startPay(activity, paystr, hp);
    }

    /**
     * 获取Maxture Pay的Pay Class
     *
     * @return Pay Class, 未初始化时为null
     * @category MaxturePayBridge功能
     */
    protected final String getPayCls() {
        // Null until initEnv or exitApp has loaded the environment.
        return payEnv != null ?
                payEnv.getPayCls()
                : null;
    }

    /**
     * 获取Maxture所支持的能力
     *
     * @param context android Context
     * @return 能力串
     * @category Eps获取信息
     */
    protected final String getMaxtureAbility(Context context) {
        loadPaySdk(context);
        return paySdk.getMaxtureAbility(context);
    }
}
