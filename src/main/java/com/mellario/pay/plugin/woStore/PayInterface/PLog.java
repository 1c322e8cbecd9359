/*
 * Passes info and warning messages straight to android.util.Log with the given tag.
 */
package com.mellario.pay.plugin.woStore.PayInterface;

import android.util.Log;

public class PLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
