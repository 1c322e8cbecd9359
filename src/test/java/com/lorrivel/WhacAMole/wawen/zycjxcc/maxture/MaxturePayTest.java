/*
 * Tests MaxtureEntry's pay path through WoStoreEntry into Utils. startPay answers the handler with
 * what 1000 and a result string. Utils keeps its last pay arguments in lastPay and pays with
 * whatever setPayResult chose. Utils.getInstances is shared, so unpaid resets it to PAY_CANCEL
 * after every test.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.maxture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mellario.pay.plugin.woStore.PayInterface.Tools;
import com.mellario.pay.plugin.woStore.PayInterface.WoStoreEntry;
import com.unicom.dcLoader.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MaxturePayTest {
  private final MaxtureEntry entry = MaxtureEntry.getInstance();
  private final Utils unicom = Utils.getInstances();
  private final List<Message> answers = new ArrayList<>();
  private final Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      // Copied because the looper recycles the message once handleMessage returns.
      answers.add(Message.obtain(msg));
    }
  };
  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.setupActivity(Activity.class);
    entry.initMaxturePayEnv(activity);
  }

  @After
  public void unpaid() {
    unicom.setPayResult(Utils.PAY_CANCEL);
  }

  /**
   * Fails unless startPay accepts the order, then returns the string of the latest answer after
   * the looper runs.
   */
  private String pay(String payInfo) {
    assertTrue(entry.startPay(activity, payInfo, handler));
    ShadowLooper.idleMainLooper();
    Message answer = answers.get(answers.size() - 1);
    assertEquals(1000, answer.what);
    return (String) answer.obj;
  }

  @Test
  public void envNamesTheWoStorePluginAndItsAbility() {
    assertEquals(WoStoreEntry.class.getName(), entry.getEnvPayCls());
    assertEquals("03", entry.getMaxtureAbility(activity));
  }

  @Test
  public void cpPayGoesToUnicomAndAnswersItsResult() {
    // A name/value order string of the kind PayHelper builds, for pay point 2 at price 200.
    String cp = "payPointNum=2&merchantSign=0a&appId=7002345&price=200&orderId=1";
    Set<String> orderIds = new HashSet<>();

    // The default cancel result answers msg_code=101 with error 592; success adds pay_status=102
    // and the price; failure gives pay_status=101 and error 591.
    assertEquals("msg_code=101&error_code=592", pay(cp));
    orderIds.add(unicom.lastPay[8]);
    unicom.setPayResult(Utils.PAY_SUCCESS);
    assertEquals("msg_code=100&pay_status=102&pay_price=200", pay(cp));
    orderIds.add(unicom.lastPay[8]);
    unicom.setPayResult(Utils.PAY_FAILED);
    assertEquals("msg_code=100&pay_status=101&pay_price=200&error_code=591", pay(cp));
    orderIds.add(unicom.lastPay[8]);

    // The first eight pay arguments are the same for each of the three pays; price=200 reaches
    // Utils as "2.0".
    assertEquals(List.of("90512345678", "86001234", "00012243", "打地鼠", "乐瑞游戏", "002", "金币小包", "2.0"),
        List.of(unicom.lastPay).subList(0, 8));
    // Three pays give three different order ids, each beginning with the app id and pay point 2,
    // as WoStoreOrderInfoUtil makes them.
    assertEquals(3, orderIds.size());
    assertTrue(unicom.lastPay[8].startsWith("70023452"));
    // answers.get(2) is the third, failed pay, and its data still carries the fee code, SP code,
    // SMS id, channel and pay id.
    Bundle payData = answers.get(2).getData();
    assertEquals("002", payData.getString(WoStoreEntry.KEY_FEECODE));
    assertEquals("418", payData.getString(WoStoreEntry.KEY_SPCODE));
    assertEquals(123, payData.getInt(WoStoreEntry.KEY_SMSID));
    assertEquals("0000", payData.getString(WoStoreEntry.KEY_PAYCHL));
    assertTrue(payData.containsKey(WoStoreEntry.KEY_PAYID));
    assertTrue(new File(Tools.CLOSE_UNICOM_CONFIRM_PATH, Tools.CLOSE_UNICOM_CONFIRM_DAT).exists());
  }

  @Test
  public void pluginPayStringsGiveTheOrderIdOrLeaveItToBeMade() {
    WoStoreEntry woStore = new WoStoreEntry();
    // checkPayInfo accepts the '#'-separated string beginning 1035 and rejects the one beginning
    // 0000.
    assertTrue(woStore.checkPayInfo("1035#5#200#ORD1"));
    assertFalse(woStore.checkPayInfo("0000#5#200#ORD1"));

    pay("1035#5#200#ORD1");
    // With the accepted form, pay point 5 gives fee code "005", and ORD1 passes through unchanged
    // as the order id.
    assertEquals(List.of("005", "超级锤子", "2.0", "ORD1"), List.of(unicom.lastPay).subList(5, 9));
    pay("0000#5#200#ORD1");
    // With the other form, the order id is made locally instead, from the app id and pay point 5.
    assertNotEquals("ORD1", unicom.lastPay[8]);
    assertTrue(unicom.lastPay[8].startsWith("70023455"));
  }

  @Test
  public void exitRunsTheGamesExitOnce() {
    // An array, so the lambda can change the count.
    int[] exits = {0};
    entry.exitApp(activity, () -> exits[0]++);
    assertEquals(1, exits[0]);
  }
}
