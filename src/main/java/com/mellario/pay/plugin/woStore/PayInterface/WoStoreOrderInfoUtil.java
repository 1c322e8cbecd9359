/*
 * Makes pay order ids on the device from the app id, the pay point, the clock and a counter.
 */
package com.mellario.pay.plugin.woStore.PayInterface;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class WoStoreOrderInfoUtil {
	private static final AtomicInteger sequence = new AtomicInteger();

	/**
	 * Makes an order id locally: the app id, the pay point, the time and a sequence number, so that
	 * every call gives another id.
	 */
	public static String getOrderId(Context context, String appId, String payPoint) {
		// Example: app id "7002345", pay point "2", counter 5 and time T give "70023452" + T +
		// "005". The counter wraps at 1000.
		return String.format("%s%s%d%03d", appId, payPoint, System.currentTimeMillis(),
				sequence.incrementAndGet() % 1000);
	}
}
