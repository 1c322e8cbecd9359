// Stand-in for the pay SDK's main plugin (com.mellario.pay.plugin.main; outside code that can't be
// had here): a small in-memory store of the uploaded records, and spot ads that are only logged
// and printed. The plugin's apk is made at build time (package-apk.sh); its class loader finds
// this class through its parent.
package com.mellario.pay.plugin.main.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpsPluginEntry {
    public static final int AD_SHOWN = 2000;
    public static final int AD_CLOSED = 2001;
    private static final String TAG = "EpsPluginEntry";
    private static EpsPluginEntry instance;
    private final Map<String, List<Map<?, ?>>> records = new HashMap<>();
    private Handler adHandler;

    public static synchronized EpsPluginEntry getInstance() {
        if (instance == null) {
            instance = new EpsPluginEntry();
        }
        return instance;
    }

    public synchronized void showSpotAdv(Activity activity, Handler handler) {
        Log.i(TAG, "showSpotAdv");
        System.out.println("main plugin showSpotAdv");
        adHandler = handler;
        handler.sendEmptyMessage(AD_SHOWN);
    }

    public synchronized void closeAD(int adType) {
        Log.i(TAG, "closeAD " + adType);
        System.out.println("main plugin closeAD " + adType);
        if (adHandler != null) {
            adHandler.sendEmptyMessage(AD_CLOSED);
        }
    }

    /** The records uploaded with this type, or null when there are none. */
    public synchronized String query(Context context, String type) {
        List<Map<?, ?>> uploaded = records.get(type);
        return uploaded == null ? null : uploaded.toString();
    }

    public synchronized int upload(Context context, String type, HashMap record) {
        Log.i(TAG, "upload " + type + " " + record);
        records.computeIfAbsent(type, t -> new ArrayList<>()).add(new HashMap<>(record));
        return 0;
    }
}
