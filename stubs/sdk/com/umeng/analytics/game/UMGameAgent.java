// Stand-in for Umeng's game analytics and online config (outside code that can't be had here):
// events are logged, printed and kept in `events`; the online params are the system properties
// named "umeng.<param>", e.g. -Dumeng.payCode=580.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UMGameAgent {
    private static final String PARAM_PREFIX = "umeng.";
    /** Every reported event in order, as "event" or "event:argument...". */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    private static UmengOnlineConfigureListener configListener;

    public static void init(Context context) {
        record("init");
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void startLevel(String level) {
        record("startLevel:" + level);
    }

    public static void finishLevel(String level) {
        record("finishLevel:" + level);
    }

    public static void failLevel(String level) {
        record("failLevel:" + level);
    }

    /**
     * The price argument is dropped here, while Umeng's own use() reports it with the item and the
     * number.
     */
    public static void use(String item, int number, double price) {
        record("use:" + item + ":" + number);
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        configListener = listener;
    }

    /** Hands the current online params to the registered listener. */
    public static void updateOnlineConfig(Context context) {
        // The listener is called synchronously on the caller's thread with params built from
        // system properties, whereas Umeng fetches them from its server in the background.
        JSONObject params = new JSONObject();
        try {
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith(PARAM_PREFIX)) {
                    params.put(name.substring(PARAM_PREFIX.length()), System.getProperty(name));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (configListener != null) {
            configListener.onDataReceived(params);
        }
    }

    /** The online param, or "" when it isn't set. */
    public static String getConfigParams(Context context, String param) {
        return System.getProperty(PARAM_PREFIX + param, "");
    }

    private static void record(String event) {
        events.add(event);
        Log.i("UMGameAgent", event);
        System.out.println("umeng " + event);
    }
}
