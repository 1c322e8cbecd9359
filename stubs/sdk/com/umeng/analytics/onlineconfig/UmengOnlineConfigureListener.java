// Stand-in for Umeng's online-config callback (outside code that can't be had here).
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject params);
}
