/*
 * Turns a pay item index into an order for the MaxtureEntry pay layer. pay fills a
 * SkyPaySignerInfo with the merchant fields, the activity's app name and version, and the item's
 * price. It then puts the 1-based pay point number in front of the signed order string and starts
 * the payment with a PayResultHandler built on this helper.
 */
package com.lorrivel.WhacAMole.zimon;

import com.lorrivel.whacamole.wawen.zycjxcc.maxture.MaxtureEntry;
import com.lorrivel.whacamole.wawen.zycjxcc.util.SkyPaySignerInfo;

class PayHelper
{
  static final String APP_ID = "7002345";
  private static final String MERCHANT_ID = "10086";
  private static final String MERCHANT_PASSWD = "Wm2013pay";
  private static final String NOTIFY_ADDRESS = "http://203.0.113.10:8080/websys/api/pay/notify.do";
  // the price of each of the 14 pay items, in fen
  private static final int[] PRICES = { 600, 200, 400, 600, 800, 200, 200, 10, 400, 600, 1000, 10, 200, 10 };

  final WhacAMole mole;

  PayHelper(WhacAMole paramWhacAMole)
  {
    this.mole = paramWhacAMole;
  }

  void pay(int item)
  {
    SkyPaySignerInfo info = new SkyPaySignerInfo();
    info.setMerchantId(MERCHANT_ID);
    info.setMerchantPasswd(MERCHANT_PASSWD);
    info.setAppId(APP_ID);
    info.setNotifyAddress(NOTIFY_ADDRESS);
    info.setAppName(mole.getString(R.string.app_name));
    info.setAppVersion(mole.versionCode);
    info.setPayType("1");
    // item must be 0 to 13, otherwise PRICES throws ArrayIndexOutOfBoundsException. Example: item
    // 7 gives price "10" and payPointNum=8.
    info.setPrice(String.valueOf(PRICES[item]));
    // The order id is the current time in milliseconds, so two orders made in the same millisecond
    // share an id.
    info.setOrderId(String.valueOf(System.currentTimeMillis()));
    String payString = "payPointNum=" + (item + 1) + "&" + info.getOrderString();
    MaxtureEntry.getInstance().startPay(mole, payString, new PayResultHandler(this));
  }
}
