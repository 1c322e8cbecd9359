/*
 * Java side of the native game: the game reaches it through the static handler, a GameHandler on
 * the main looper, and it answers through the native methods. onCreate sets up analytics, the pay
 * environment and two pay plugins, then posts message 101. A purchase runs selectPayItem (pay
 * dialog) → startSkyPay (progress dialog, timeout message 500, PayHelper.pay) → onPayDone, which
 * turns the result into message 400 or 401. onPayResult then shows a toast and, on success, posts
 * message 10. The paying flag blocks a second payment while one is open.
 */
package com.lorrivel.WhacAMole.zimon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrivel.whacamole.wawen.zycjxcc.event.ADEvent;
import com.lorrivel.whacamole.wawen.zycjxcc.event.RecordEvent;
import com.lorrivel.whacamole.wawen.zycjxcc.maxture.EpsAppExit;
import com.lorrivel.whacamole.wawen.zycjxcc.maxture.MaxtureEntry;
import com.lorrivel.whacamole.wawen.zycjxcc.util.PluginLoader;
import com.umeng.analytics.game.UMGameAgent;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WhacAMole extends Cocos2dxActivity
{
  static final long PAY_TIMEOUT = 60000L;
  static final String WEBSITE = "http://www.lorrivel.com/whacamole";

  /**
   * Replaced on every onCreate, so listeners that reach it statically always get the latest
   * activity's handler.
   */
  static GameHandler handler;
  static String channelId;

  /**
   * Read once in readDeviceInfo. Any of these may be null when the device does not report it;
   * extraInfo and netTypeName stay null when there is no active network.
   */
  String versionCode;
  String line1Number;
  String extraInfo;
  String simSerial;
  String subscriberId;
  String deviceId;
  String netTypeName;
  String screenWidth;
  String screenHeight;
  String elapsedTime;

  /**
   * Empty until loadPayConfig replaces it with the online configuration value.
   */
  String payCode = "";
  String appIdValue = PayHelper.APP_ID;
  int monthDay;
  /**
   * -1 until tryDailyGift stores the day passed in by the game.
   */
  int savedMonthDay = -1;
  /**
   * Item and value of the latest selectPayItem call. Opening another pay dialog overwrites them,
   * and the last call wins.
   */
  int payItem;
  int payValue;
  /**
   * True from startSkyPay until onPayDone.
   */
  boolean paying;
  /**
   * True between onResume and onPause.
   */
  boolean enabled;
  ProgressDialog progressDialog;
  PayHelper payHelper;

  static native void notifyPayOk(int ok);

  static native void notifyPayResult(int result);

  static native void BuySuccess(int item, int value, String appId);

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The handler must exist before anything posts to it, including message 101 at the end of
    // onCreate.
    handler = new GameHandler(this, Looper.getMainLooper());
    channelId = getString(R.string.ChannelId);
    readDeviceInfo();
    monthDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    UMGameAgent.init(this);
    UMGameAgent.setOnlineConfigureListener(new ConfigListener(this));
    UMGameAgent.updateOnlineConfig(this);
    MaxtureEntry.getInstance().initMaxturePayEnv(this);
    PluginLoader loader = PluginLoader.getInstance(this);
    // loadPluginDCL queues the load on the loader's thread and returns at once. The result arrives
    // later as a broadcast, which is why PluginLoaderTest sees false on a first call.
    loader.loadPluginDCL("com.mellario.pay.plugin.main");
    loader.loadPluginDCL("com.mellario.pay.plugin.recordupload");
    payHelper = new PayHelper(this);
    // Posted last, so it is handled after onCreate returns, with every field above set.
    handler.sendEmptyMessage(101);
  }

  private void readDeviceInfo()
  {
    try {
      // An unknown package leaves the version as "0".
      versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      versionCode = "0";
    }
    TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    line1Number = tel.getLine1Number();
    simSerial = tel.getSimSerialNumber();
    subscriberId = tel.getSubscriberId();
    deviceId = tel.getDeviceId();
    // getActiveNetworkInfo returns null when no network is active; the two network fields then
    // stay null.
    NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    if (network != null) {
      extraInfo = network.getExtraInfo();
      netTypeName = network.getTypeName();
    }
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    screenWidth = String.valueOf(metrics.widthPixels);
    screenHeight = String.valueOf(metrics.heightPixels);
    elapsedTime = String.valueOf(SystemClock.elapsedRealtime());
  }

  protected void onResume()
  {
    super.onResume();
    enabled = true;
  }

  protected void onPause()
  {
    super.onPause();
    enabled = false;
  }

  /**
   * Looks up a string resource by name plus index; for example "Purch" and 7 give the id of
   * Purch7. A missing resource gives 0.
   */
  private int itemString(String name, int item)
  {
    return getResources().getIdentifier(name + item, "string", getPackageName());
  }

  void selectPayItem(int item, int value)
  {
    payItem = item;
    payValue = value;
    AlertDialog dialog = new AlertDialog.Builder(this).create();
    dialog.show();
    Window window = dialog.getWindow();
    // The content view is set after show, because an AlertDialog builds its window content when
    // shown and would replace a layout set earlier.
    window.setContentView(R.layout.kg_payui);
    ((TextView) window.findViewById(R.id.skypay_tip1)).setText(itemString("Purch", item));
    window.findViewById(R.id.skypay_confirm).setOnClickListener(new ChargeDialogClickListener(this, dialog));
    window.findViewById(R.id.skypay_cancel).setOnClickListener(new DialogCancelListener(this, dialog));
  }

  /**
   * Each entry point fixes the pay item index used for PayHelper.PRICES and the Purch strings. The
   * value passed along returns as arg2 of message 10 after a successful payment.
   */
  void startPay(int value)
  {
    selectPayItem(0, value);
  }

  void propGift()
  {
    selectPayItem(5, 0);
  }

  void speedGift()
  {
    selectPayItem(6, 0);
  }

  void tryDailyGift(int value, int savedDay)
  {
    // Stored before the dialog opens, so the day is set by the time the payment finishes.
    savedMonthDay = savedDay;
    selectPayItem(7, value);
  }

  void upgradeGift(int value)
  {
    selectPayItem(8, value);
  }

  void goldGift()
  {
    selectPayItem(9, 0);
  }

  void vipGift(int value)
  {
    selectPayItem(10, value);
  }

  void newbieGift(int value)
  {
    selectPayItem(11, value);
  }

  void recommendGift()
  {
    selectPayItem(12, 0);
  }

  void signInGift()
  {
    selectPayItem(13, 0);
  }

  void loadPayConfig()
  {
    payCode = UMGameAgent.getConfigParams(this, "payCode");
  }

  void startSkyPay()
  {
    // A second call while a payment is open does nothing, so a double press starts only one
    // payment.
    if (paying)
      return;
    paying = true;
    progressDialog = ProgressDialog.show(this, null, "正在支付，请稍候…");
    // Message 500 falls due PAY_TIMEOUT (60 s) later. onPayDone removes it, so it arrives only if
    // no pay result comes in time.
    handler.sendEmptyMessageDelayed(500, PAY_TIMEOUT);
    payHelper.pay(payItem);
  }

  void onPayDone(String result)
  {
    paying = false;
    handler.removeMessages(500);
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    // Only a result containing pay_status=102 counts as success. "msg_code=100&pay_status=101&..."
    // and "msg_code=101&error_code=592" both give 401.
    handler.sendEmptyMessage(result.contains("pay_status=102") ? 400 : 401);
  }

  void onPayResult(boolean ok)
  {
    // Success shows the item's PurchSuccess string (PurchSuccess7 for item 7); failure always
    // shows Purchfail.
    Toast.makeText(this, ok ? itemString("PurchSuccess", payItem) : R.string.Purchfail, Toast.LENGTH_SHORT).show();
    if (ok)
      handler.obtainMessage(10, payItem, payValue).sendToTarget();
  }

  void retryWith(int value)
  {
    // payValue is replaced even when startSkyPay then returns early because a payment is still
    // open.
    payValue = value;
    startSkyPay();
  }

  void requestRetry()
  {
    // Runs PayInfoRequest on a new thread and hands it the shared handler.
    new Thread(new PayInfoRequest(this, handler)).start();
  }

  void confirmExit()
  {
    new AlertDialog.Builder(this).setMessage("确定要退出游戏吗？")
        .setPositiveButton("退出", new ExitClickListener(this))
        .setNegativeButton("继续游戏", new DismissClickListener(this))
        .show();
  }

  void exitGame()
  {
    // finish runs only from the appExit callback, so the pay layer decides when the activity ends;
    // MaxturePayTest shows exitApp calling it once.
    MaxtureEntry.getInstance().exitApp(this, new EpsAppExit() {
      public void appExit()
      {
        finish();
      }
    });
  }

  void openWebsite()
  {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEBSITE)));
  }

  void showSpotAd()
  {
    new ADEvent().showSpotAdv(this, new NoopHandler(this));
  }

  void uploadStartRecord()
  {
    RecordEvent record = new RecordEvent(RecordEvent.Type_Start_Exit);
    record.put(RecordEvent.KEY_Action, RecordEvent.Action_Start);
    record.upload(this);
  }

  void reportLevel(int level, int state)
  {
    // State 0 starts the level, 1 finishes it, and any other value counts as a failure.
    String name = String.valueOf(level);
    if (state == 0)
      UMGameAgent.startLevel(name);
    else if (state == 1)
      UMGameAgent.finishLevel(name);
    else
      UMGameAgent.failLevel(name);
  }

  void useProp(int prop, int count)
  {
    UMGameAgent.use(String.valueOf(prop), count, 0);
  }

  String buildSignature()
  {
    // The fields are joined with no separators, so a null field adds the text "null". elapsedTime
    // makes the result differ on each start.
    String fields = versionCode + channelId + line1Number + extraInfo + simSerial + subscriberId + deviceId
        + netTypeName + screenWidth + screenHeight + elapsedTime;
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(fields.getBytes(StandardCharsets.UTF_8));
      // Same padding as SignUtils.sign: always 32 lowercase hex digits.
      return String.format("%032x", new BigInteger(1, digest));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
