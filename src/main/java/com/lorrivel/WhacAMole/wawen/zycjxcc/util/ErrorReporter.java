/*
 * Writes a failure to the Android log at error level under one fixed tag, with the code, the app's
 * package and the exception's stack trace.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.util;

import android.content.Context;
import android.util.Log;

/**
 * Reports a failure of the pay SDK layer with its error code.
 */
public class ErrorReporter {
	private static final String TAG = "SKYPAY_NewSdk";

	public static void report(Context context, int errorCode, Exception e) {
		Log.e(TAG, "error " + errorCode + " in " + context.getPackageName(), e);
	}
}
