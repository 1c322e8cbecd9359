// Stand-in for the game's native code inside the Cocos2d-x engine, which can't be had here: a
// Robolectric shadow of WhacAMole's native methods that prints each call and keeps it in `calls`.
package com.lorrivel.WhacAMole.host;

import com.lorrivel.WhacAMole.zimon.WhacAMole;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(WhacAMole.class)
public class ShadowWhacAMole extends ShadowActivity {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Robolectric runs these in place of WhacAMole's native methods, so nothing reaches the
     * engine; each call only records.
     */
    @Implementation
    protected static void notifyPayOk(int ok) {
        record("notifyPayOk(" + ok + ")");
    }

    @Implementation
    protected static void notifyPayResult(int result) {
        record("notifyPayResult(" + result + ")");
    }

    @Implementation
    protected static void BuySuccess(int item, int value, String appId) {
        record("BuySuccess(" + item + ", " + value + ", " + appId + ")");
    }

    private static void record(String call) {
        calls.add(call);
        System.out.println("native " + call);
    }
}
