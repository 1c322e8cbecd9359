/*
 * Tests the ad, query and record events against the main and record-upload plugins. setUp clears
 * PluginLoader.instance, RecordEvent's static receiver and its pending queue, because those
 * statics survive from one test to the next. Each test then loads the plugins it needs, either
 * synchronously or through the load thread.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.event;

import static com.lorrivel.WhacAMole.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrivel.whacamole.wawen.zycjxcc.util.PluginLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PayEventsTest {
  private static final String MAIN = "com.mellario.pay.plugin.main";
  private static final String RECORD_UPLOAD = "com.mellario.pay.plugin.recordupload";

  private Activity activity;
  private PluginLoader loader;
  /**
   * What codes of the messages the ad sends; filled only when the main looper is idled.
   */
  private final List<Integer> adMessages = new ArrayList<>();
  private final Handler adHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      adMessages.add(msg.what);
    }
  };

  @Before
  public void setUp() {
    PluginLoader.instance = null;
    RecordEvent.RPluginReceiver = null;
    RecordEvent.pendingRecords.clear();
    activity = Robolectric.setupActivity(Activity.class);
    loader = PluginLoader.getInstance(activity);
  }

  @Test
  public void adShowsAndClosesThroughThePlugin() {
    // Loaded synchronously so that the ad call finds the plugin at once.
    loader.loadPluginDCLSync(MAIN);
    new ADEvent().showSpotAdv(activity, adHandler);
    ADEvent.close(1);
    ShadowLooper.idleMainLooper();
    // 2000 arrives when the ad shows and 2001 after close(1).
    assertEquals(List.of(2000, 2001), adMessages);
  }

  @Test
  public void aFailingAdCallIsReportedWithItsCode() {
    loader.loadPluginDCLSync(MAIN);
    // A handler whose send throws, so posting the ad's message fails. The failure must be logged
    // with code 104, not thrown to the caller.
    new ADEvent().showSpotAdv(activity, new Handler(Looper.getMainLooper()) {
      @Override
      public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        throw new IllegalStateException("no ad");
      }
    });
    assertTrue(ShadowLog.getLogsForTag("SKYPAY_NewSdk").stream().anyMatch(log -> log.msg.startsWith("error 104")));
  }

  @Test
  public void queryAnswersOnTheCallersThreadOrOnItsOwn() throws Exception {
    QueryEvent query = new QueryEvent(RecordEvent.Type_Custom);
    // With the main plugin not loaded, the query answers null, with or without a context.
    assertNull(query.query(activity));
    assertNull(query.query(null));

    loader.loadPluginDCLSync(MAIN);
    RecordEvent record = new RecordEvent(RecordEvent.Type_Custom);
    record.put(RecordEvent.KEY_EventName, "queried");
    record.upload(activity);
    String answer = query.query(activity);
    assertTrue(answer.contains("eventName=queried"));

    CountDownLatch answered = new CountDownLatch(1);
    Thread caller = Thread.currentThread();
    // The callback form must give the same answer as the direct call, on a thread other than the
    // caller's. The latch limits the wait to five seconds.
    query.query(activity, result -> {
      if (answer.equals(result) && Thread.currentThread() != caller)
        answered.countDown();
    });
    assertTrue(answered.await(5, TimeUnit.SECONDS));
  }

  @Test
  public void recordsWaitForThePluginThenUpTo32AreSent() throws Exception {
    // Before any plugin is loaded, each of the 33 uploads returns -1 and its record waits in
    // pendingRecords.
    for (int i = 0; i < 33; i++) {
      RecordEvent record = new RecordEvent(RecordEvent.Type_Custom);
      record.put(RecordEvent.KEY_Int1, i);
      assertEquals(-1, record.upload(activity));
    }
    // another app's load broadcast is not acted on
    activity.sendBroadcast(new Intent("Action_Plugin_Load_" + RECORD_UPLOAD)
        .putExtra("broadcast_src", "other.app").putExtra("result", false));
    ShadowLooper.idleMainLooper();

    loader.loadPluginDCLSync(MAIN);
    loader.loadPluginDCL(RECORD_UPLOAD);
    // Once record-upload loads, 32 records go out (int1 0 to 31, so the query sees int1=31) and
    // the one with int1=32 stays queued.
    waitFor(() -> RecordEvent.pendingRecords.size() == 1);
    assertTrue(new QueryEvent(RecordEvent.Type_Custom).query(activity).contains("int1=31"));
    assertEquals(32, ((Map) RecordEvent.pendingRecords.peek()).get(RecordEvent.KEY_Int1));
  }
}
