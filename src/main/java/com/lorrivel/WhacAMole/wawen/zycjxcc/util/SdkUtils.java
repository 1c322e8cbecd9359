/*
 * Compares a broadcast's broadcast_src extra with this app's package name.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.util;

import android.content.Context;
import android.content.Intent;

public class SdkUtils {
	/**
	 * True when the broadcast was sent by this app, as PluginLoader.sendLoadResult marks it.
	 */
	public static boolean isSelfBroadcast(Context context, Intent intent) {
		// A missing extra gives false, since equals(null) is false.
		return context.getPackageName().equals(intent.getStringExtra("broadcast_src"));
	}
}
