/*
 * Robolectric tests that drive the WhacAMole activity through its static message handler and then
 * check what reaches the shadowed native methods (ShadowWhacAMole.calls), the analytics events
 * (UMGameAgent.events), toasts, dialogs and started intents. A test posts a message with send,
 * clicks a button in the newest dialog with press, and idles the main looper so that all the
 * queued handling has run before it asserts. The recorded lists, the plugin singletons, the Unicom
 * Utils pay result and the umeng.payCode system property are all static or JVM-wide. So start and
 * unpaid reset them around each test, and no test sees another's state.
 */
package com.lorrivel.WhacAMole.zimon;

import static com.lorrivel.WhacAMole.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorrivel.WhacAMole.host.PayInfoServer;
import com.lorrivel.WhacAMole.host.ShadowWhacAMole;
import com.lorrivel.whacamole.wawen.zycjxcc.event.QueryEvent;
import com.lorrivel.whacamole.wawen.zycjxcc.event.RecordEvent;
import com.lorrivel.whacamole.wawen.zycjxcc.maxture.MaxtureEntry;
import com.lorrivel.whacamole.wawen.zycjxcc.util.PluginLoader;
import com.mellario.pay.plugin.woStore.PayInterface.WoStoreEntry;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.game.UMGameAgent;
import com.unicom.dcLoader.Utils;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WhacAMoleTest {
  /**
   * The activity under test, made anew by start for every test.
   */
  private WhacAMole mole;

  @Before
  public void start() {
    // Drops the static PluginLoader and receiver so that this test's activity builds its own, not
    // the one left by an earlier activity.
    PluginLoader.instance = null;
    RecordEvent.RPluginReceiver = null;
    // The lists are cleared before setupActivity so the activity's own startup events land first;
    // the startup test expects events.get(0) to be "init".
    ShadowWhacAMole.calls.clear();
    UMGameAgent.events.clear();
    mole = Robolectric.setupActivity(WhacAMole.class);
  }

  @After
  public void unpaid() {
    // Utils is a singleton, so a PAY_SUCCESS or PAY_FAILED set by one test would otherwise answer
    // every later test's pays.
    Utils.getInstances().setPayResult(Utils.PAY_CANCEL);
    System.clearProperty("umeng.payCode");
  }

  private static void send(int what, int arg1, int arg2) {
    // handler is on the main looper (the first test asserts this), so the message runs only when
    // idleMainLooper drains the queue, along with anything its handling posts.
    WhacAMole.handler.obtainMessage(what, arg1, arg2).sendToTarget();
    ShadowLooper.idleMainLooper();
  }

  private static void press(int button) {
    ShadowDialog.getLatestDialog().findViewById(button).performClick();
    ShadowLooper.idleMainLooper();
  }

  private String text(String name) {
    // Looks the string up by name at run time so a test can build names such as "Purch" + 7; an
    // unknown name gives id 0, and getString then throws Resources.NotFoundException.
    return mole.getString(mole.getResources().getIdentifier(name, "string", mole.getPackageName()));
  }

  private void setPayCode(String payCode) {
    // updateOnlineConfig hands every umeng.* property to the listener the activity registered, so
    // the new pay code reaches the game at once; unpaid clears the property afterwards.
    System.setProperty("umeng.payCode", payCode);
    UMGameAgent.updateOnlineConfig(mole);
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void startSetsUpTheGameAndItsPaySdk() throws Exception {
    assertEquals(Looper.getMainLooper(), WhacAMole.handler.getLooper());
    assertEquals("10001", WhacAMole.channelId);
    assertEquals("1", mole.versionCode);
    assertNotNull(mole.screenWidth);
    assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), mole.monthDay);
    assertEquals("init", UMGameAgent.events.get(0));
    assertEquals(WoStoreEntry.class.getName(), MaxtureEntry.getInstance().getEnvPayCls());
    assertNotNull(mole.payHelper);
    PluginLoader loader = PluginLoader.getInstance(mole);
    // Polled with waitFor because these conditions come true only some time after setupActivity
    // returns.
    waitFor(() -> loader.isDclLoaded("com.mellario.pay.plugin.main")
        && loader.isDclLoaded("com.mellario.pay.plugin.recordupload"));
    // String.valueOf turns a null query result into "null", so the wait keeps polling instead of
    // throwing until the start-exit record shows up.
    waitFor(() -> String.valueOf(new QueryEvent(RecordEvent.Type_Start_Exit).query(mole)).contains("action=1"));
  }

  @Test
  public void unpaidBuyTellsTheGameItFailed() {
    // No pay result was set, so the pay is answered as cancelled; message 51 opens the charge
    // dialog for item 1 with the Purch1 tip.
    send(51, 2, 0);
    assertEquals(text("Purch1"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.skypay_tip1)).getText());
    press(R.id.skypay_confirm);
    assertEquals(List.of("notifyPayResult(0)"), ShadowWhacAMole.calls);
    assertEquals(text("Purchfail"), ShadowToast.getTextOfLatestToast());
    assertTrue(UMGameAgent.events.contains("SKYPAY_F02"));
    assertFalse(mole.paying);
    assertNull(mole.progressDialog);
  }

  @Test
  public void paidBuyGivesTheItemOnTheGlThread() {
    Utils.getInstances().setPayResult(Utils.PAY_SUCCESS);
    // The item comes from the message and the value from arg1: message 52 with arg1 3 ends in
    // BuySuccess(2, 3, ...).
    send(52, 3, 0);
    press(R.id.skypay_confirm);
    assertEquals(List.of("notifyPayResult(1)", "BuySuccess(2, 3, 7002345)"), ShadowWhacAMole.calls);
    assertEquals(text("PurchSuccess2"), ShadowToast.getTextOfLatestToast());
    assertTrue(UMGameAgent.events.contains("SKYPAY_OK"));
    // Entries 5 to 7 of lastPay are the payCode, propName and price arguments of Utils.pay, i.e.
    // what was billed for item 2.
    assertEquals(List.of("003", "金币中包", "4.0"), List.of(Utils.getInstances().lastPay).subList(5, 8));
  }

  @Test
  public void failedPayIsReportedAsAFailure() {
    Utils.getInstances().setPayResult(Utils.PAY_FAILED);
    send(53, 1, 0);
    press(R.id.skypay_confirm);
    assertEquals(List.of("notifyPayResult(0)"), ShadowWhacAMole.calls);
    assertEquals(text("Purchfail"), ShadowToast.getTextOfLatestToast());
    assertTrue(UMGameAgent.events.contains("SKYPAY_F"));
  }

  @Test
  public void cancelClosesTheChargeDialog() {
    // Cancel reports through notifyPayOk(0), not notifyPayResult, and closes the dialog without
    // paying.
    send(54, 1, 0);
    Dialog dialog = ShadowDialog.getLatestDialog();
    press(R.id.skypay_cancel);
    assertEquals(List.of("notifyPayOk(0)"), ShadowWhacAMole.calls);
    assertFalse(dialog.isShowing());
  }

  @Test
  public void giftsAndStartPayOpenTheirItems() {
    // message, its int, then the item and value it opens
    int[][] gifts = { {55, 4, 5, 0}, {56, 4, 6, 0}, {57, 4, 7, 4}, {58, 4, 8, 4}, {59, 4, 9, 0}, {60, 4, 10, 4},
        {61, 4, 11, 4}, {62, 4, 12, 0}, {63, 4, 13, 0}, {40, 0, 0, 1}, {41, 0, 0, 0} };
    // Each row is sent with arg2 9; for example {57, 4, 7, 4} must leave payItem 7 and payValue 4
    // and show the Purch7 tip, and 40 and 41 both open item 0.
    for (int[] gift : gifts) {
      send(gift[0], gift[1], 9);
      assertEquals(gift[2], mole.payItem);
      assertEquals(gift[3], mole.payValue);
      assertEquals(text("Purch" + gift[2]),
          ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.skypay_tip1)).getText());
    }
    // arg2 of these messages is kept as savedMonthDay, so after the loop it holds 9.
    assertEquals(9, mole.savedMonthDay);
  }

  @Test
  public void payCodeFromTheOnlineParamsGrantsFreeItems() {
    // The pay result stays cancelled in this test, so each notifyPayOk(1) below is a grant from
    // the pay code, not from a payment.
    setPayCode("580");
    send(51, 1, 0);
    press(R.id.skypay_confirm);
    setPayCode("600");
    // With pay code 600, message 57 grants the item when arg2 is yesterday's day of the month
    // (monthDay - 1) but not when it equals monthDay, giving the final notifyPayOk(0).
    send(57, 1, mole.monthDay - 1);
    press(R.id.skypay_confirm);
    send(57, 1, mole.monthDay);
    press(R.id.skypay_confirm);
    assertEquals(List.of("notifyPayOk(1)", "notifyPayOk(1)", "notifyPayOk(0)"), ShadowWhacAMole.calls);
  }

  @Test
  public void payTimeoutEndsTheWaitAndRetryPaysAgain() {
    // A timeout with no pay running must report nothing to the game.
    send(500, 0, 0);
    assertTrue(ShadowWhacAMole.calls.isEmpty());

    send(51, 1, 0);
    // Clicked without idling the looper, so whatever the click posted is still queued; the timeout
    // is put at the front, so it is handled first, and that is why only calls.get(0) is checked.
    ShadowDialog.getLatestDialog().findViewById(R.id.skypay_confirm).performClick();
    ProgressDialog wait = mole.progressDialog;
    assertTrue(wait.isShowing());
    WhacAMole.handler.sendMessageAtFrontOfQueue(WhacAMole.handler.obtainMessage(500));
    ShadowLooper.idleMainLooper();
    assertEquals("notifyPayResult(0)", ShadowWhacAMole.calls.get(0));
    assertFalse(wait.isShowing());
    assertTrue(UMGameAgent.events.contains("HMPAY_W"));

    // The timeout's calls are cleared so the retry is checked on its own.
    ShadowWhacAMole.calls.clear();
    Utils.getInstances().setPayResult(Utils.PAY_SUCCESS);
    // The retry pays the last item again (item 1, from message 51) with the value from this
    // message's arg1, giving BuySuccess(1, 6, ...).
    send(402, 6, 0);
    assertEquals(List.of("notifyPayResult(1)", "BuySuccess(1, 6, 7002345)"), ShadowWhacAMole.calls);
  }

  @Test
  public void exitDialogStaysOrExits() {
    send(622, 0, 0);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // Negative must only dismiss the dialog; the activity stays.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(dialog.isShowing());
    assertFalse(mole.isFinishing());

    send(622, 0, 0);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(mole.isFinishing());
  }

  @Test
  public void levelsAndPropsReachAnalytics() {
    // Cleared because setup already recorded "init" and other startup events.
    UMGameAgent.events.clear();
    // Message 80 maps arg2 0, 1 and 2 to start, finish and fail of level arg1; message 81 reports
    // arg2 uses of item arg1.
    send(80, 3, 0);
    send(80, 3, 1);
    send(80, 3, 2);
    send(81, 4, 2);
    assertEquals(List.of("startLevel:3", "finishLevel:3", "failLevel:3", "use:4:2"), UMGameAgent.events);
  }

  @Test
  public void spotAdGoesToThePlugin() throws Exception {
    // The spot ad is passed to the main plugin, so the test waits for that plugin to load before
    // sending message 100, and then finds its log line.
    waitFor(() -> PluginLoader.getInstance(mole).isDclLoaded("com.mellario.pay.plugin.main"));
    send(100, 0, 0);
    assertTrue(ShadowLog.getLogsForTag("EpsPluginEntry").stream().anyMatch(log -> log.msg.equals("showSpotAdv")));
  }

  @Test
  public void websiteOpensInABrowser() {
    send(13, 0, 0);
    // getNextStartedActivity gives null when nothing was started, so a missing intent fails here
    // with a NullPointerException.
    Intent intent = Shadows.shadowOf(mole).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(WhacAMole.WEBSITE, intent.getDataString());
  }

  @Test
  public void payInfoRequestPostsTheSignedDeviceFields() throws Exception {
    // start points the app at the loopback server through payinfo.url, so this must come before
    // message 8.
    HttpServer server = PayInfoServer.start();
    try {
      send(8, 0, 0);
      // The post arrives on the server's own thread, hence the wait.
      waitFor(() -> !PayInfoServer.posts.isEmpty());
      String form = PayInfoServer.posts.get(0);
      // aver and cid hold the versionCode "1" and channelId "10001" that the startup test asserts.
      assertTrue(form.startsWith("aid=10100&aver=1&cid=10001&"));
      assertTrue(form.contains("&sw=" + mole.screenWidth + "&sh=" + mole.screenHeight + "&"));
      assertTrue(form.endsWith("&sn=" + mole.buildSignature()));
    } finally {
      // The server is stopped and the property cleared even on failure, so later tests don't post
      // to a closed port.
      server.stop(0);
      System.clearProperty("payinfo.url");
    }
  }
}
