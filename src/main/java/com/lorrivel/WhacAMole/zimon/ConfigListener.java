/*
 * Umeng online-config listener that ignores the received JSON and posts message 200 to
 * WhacAMole.handler, which GameHandler maps to loadPayConfig.
 */
package com.lorrivel.WhacAMole.zimon;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

class ConfigListener
  implements UmengOnlineConfigureListener
{
  final WhacAMole mole;
  
  ConfigListener(WhacAMole mole)
  {
    this.mole = mole;
  }
  
  public void onDataReceived(JSONObject paramJSONObject)
  {
    WhacAMole.handler.sendEmptyMessage(200);
  }
}
