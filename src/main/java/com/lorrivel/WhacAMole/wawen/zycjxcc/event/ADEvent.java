/*
 * Builds an ad event and forwards show and close requests by reflection to a plugin entry class
 * loaded through PluginLoader. showSpotAdv stores the application context in a static field, and
 * close reuses it, so close does nothing until showSpotAdv has run with a non-null activity and
 * handler. Both methods get the entry's singleton through its no-argument getInstance and then
 * invoke a method on it. Reflection failures go to ErrorReporter instead of being thrown.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lorrivel.whacamole.wawen.zycjxcc.util.ErrorReporter;
import com.lorrivel.whacamole.wawen.zycjxcc.util.PluginLoader;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * ADEvent
 * 广告事件,用于控制广告出现与关闭
 */

public class ADEvent {
	private static final String TAG = ADEvent.class.getSimpleName();
	/**
	 * Event parameters by key name; a repeated key overwrites the earlier value.
	 */
	private HashMap extras = new HashMap();

	/**
	 * 事件相关参数keyName, AD出现位置
	 */
	public static final String KEY_AdPosition = "KEY_AdPosition";
	
	/**
	 * 事件相关参数keyName, AD出现大小
	 */
	public static final String KEY_AdSize = "KEY_AdSize";
	
	/**
	 * 事件处理成功执行返回值
	 */
	public static final int RESULT_SUCC = 0;
	
	/**
	 * 事件处理失败执行返回值
	 */
	public static final int RESULT_FAIL = -1;
	
	/**
	 * 应用上下文, 在showSpotAdv中设置
	 */
	private static Context appContext = null;

	public ADEvent() {
		
	}
	
	/**
	 * 构造ADEvent
	 * 
	 * @param adType
	 *            广告类型
	 */
	public ADEvent(int adType) {
		// adType is boxed to an Integer.
		extras.put("KEY_AdType", adType);
	}

	/**
	 * 放置参数,ADEvent相关参数会有它们的keyName
	 * 
	 * @param key
	 * @param value
	 */
	public void put(String key, Object value) {
		extras.put(key, value);
	}

	/**
	 * 显示广告,前置条件是设置相关参数
	 */
	public void showSpotAdv(Activity activity, Handler handler) {
		// With either argument null the method only logs, loads nothing and leaves appContext
		// unchanged.
		if (activity == null || handler == null) {
			Log.e(TAG, "activity or handler is null");

		} else {
			Log.i("SKYPAY_NewSdk", "showSpotAdv start");

			// Kept statically so the static close can reach the plugin without an Activity.
			appContext = activity.getApplicationContext();

			PluginLoader pl = PluginLoader.getInstance(appContext);
			// A null class means the ad is silently not shown.
			Class EpsPluginEntry = pl.loadClass(
					"com.mellario.pay.plugin.main", ".main.EpsPluginEntry");
			if (null != EpsPluginEntry) {
				try {
					Method method = EpsPluginEntry.getMethod("getInstance",
							new Class[] {});
					Object epsPluginEntry = method.invoke(EpsPluginEntry,
							new Object[] {});

					method = EpsPluginEntry.getDeclaredMethod(
							"showSpotAdv",
							new Class[] { Activity.class,
									Handler.class });
					method.invoke(epsPluginEntry, new Object[] {
							activity, handler });
				} catch (Exception e) {
					// Show failures use code 104 and close failures use 103.
					ErrorReporter.report(activity, 104, e);
				}
			}
		}
	}
	
	/**
	 * 关闭广告,前置条件是之前已调用过showSpotAdv
	 */
	public static void close(int adType) {
		// Before any successful showSpotAdv call this is a no-op.
		if(appContext != null) {
			Log.i("SKYPAY_NewSdk", "close");
			PluginLoader pl = PluginLoader.getInstance(appContext);
			Class EpsPluginEntry = pl.loadClass(
					"com.mellario.pay.plugin.main", ".main.EpsPluginEntry");
			if (null != EpsPluginEntry) {
				try {
					Method method = EpsPluginEntry.getMethod("getInstance",
							new Class[] {});
					Object epsPluginEntry = method.invoke(EpsPluginEntry,
							new Object[] {});

					method = EpsPluginEntry.getDeclaredMethod(
							"closeAD",
							new Class[] { int.class });
					method.invoke(epsPluginEntry, new Object[] {
							adType });
				} catch (Exception e) {
					ErrorReporter.report(appContext, 103, e);
				}
			}
		}
	}
}
