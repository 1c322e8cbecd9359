package com.lorrivel.WhacAMole.zimon;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

class ConfigListener
  implements UmengOnlineConfigureListener
{
  final WhacAMole mole;
  
  ConfigListener(WhacAMole param)
  {
    this.mole = param;
  }
  
  public void onDataReceived(JSONObject paramJSONObject)
  {
    WhacAMole.handler.sendEmptyMessage(200);
  }
}
