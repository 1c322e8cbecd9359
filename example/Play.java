/*
 * Runs a scripted session against the game activity from a plain main method. main hands the
 * joined command-line steps to the test through the play.steps system property, because JUnitCore
 * creates Play itself and passes it no arguments. play runs the steps one by one. report prints
 * only what appeared since the previous step, using the dialogsShown and toastsShown counters that
 * persist between calls, while press and collectTexts serve those two.
 */
package com.lorrivel.WhacAMole.zimon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivel.WhacAMole.host.PayInfoServer;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts WhacAMole under Robolectric as Android starts it and plays the native game's part: sends
 * WhacAMole.handler the messages named on the command line (what[:arg1[:arg2]]), in order, running
 * the looper after each; the words confirm and cancel press that button of the dialog on screen.
 * Prints each native call (through the stand-in ShadowWhacAMole), each dialog, toast and started
 * activity. The pay-info stand-in server runs on loopback meanwhile.
 *
 *   mvn -q test-compile exec:exec -Dplay="51:2 cancel"
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
  public static void main(String[] args) throws Exception {
    // With no arguments the property is empty; split then yields a single empty step, which play
    // skips.
    System.setProperty("play.steps", String.join(" ", args).trim());
    HttpServer server = PayInfoServer.start();
    Result result = new JUnitCore().run(Play.class);
    // stop(0) closes the server without waiting for open exchanges to finish.
    server.stop(0);
    for (Failure failure : result.getFailures())
      System.out.println(failure.getTrace());
    // Exit status 1 means at least one failure trace was printed above.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /**
   * Counts of the dialogs and toasts already printed. ShadowDialog and ShadowToast report
   * everything shown since the test began, so report needs these counters to print each one only
   * once.
   */
  private int dialogsShown;
  private int toastsShown;

  @Test
  public void play() throws Exception {
    WhacAMole mole = Robolectric.setupActivity(WhacAMole.class);
    System.out.println("started " + mole.getClass().getSimpleName());
    // Example: "51:2 cancel" gives the steps "51:2" and "cancel". The first is sent as what 51,
    // arg1 2, arg2 0; the second presses the cancel button.
    for (String step : System.getProperty("play.steps").split("\\s+")) {
      if (step.isEmpty())
        continue;
      System.out.println("> " + step);
      if (step.equals("confirm") || step.equals("cancel")) {
        press(step.equals("confirm"));
      } else {
        String[] parts = step.split(":");
        // A part that is not an integer makes parseInt throw. That fails the test, so the run ends
        // with status 1.
        WhacAMole.handler.obtainMessage(Integer.parseInt(parts[0]),
            parts.length > 1 ? Integer.parseInt(parts[1]) : 0,
            parts.length > 2 ? Integer.parseInt(parts[2]) : 0).sendToTarget();
      }
      // Runs the queued message, and anything the handler posts in turn, before report looks at
      // the screen.
      ShadowLooper.idleMainLooper();
      // Only the exact step "8" gets the wait; "8:1" does not match.
      if (step.equals("8"))
        Thread.sleep(1000); // the pay-info request runs on a thread of its own
      report(mole);
    }
  }

  /**
   * Looks first for the skypay_confirm or skypay_cancel view of the custom pay layout that
   * selectPayItem installs. If that view is absent, it uses the standard positive or negative
   * button of an AlertDialog built like the one in confirmExit.
   */
  private static void press(boolean confirm) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    View button = dialog.findViewById(confirm ? R.id.skypay_confirm : R.id.skypay_cancel);
    if (button == null)
      button = ((AlertDialog) dialog).getButton(confirm ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
    System.out.println("pressed " + ((TextView) button).getText());
    button.performClick();
  }

  private void report(WhacAMole mole) {
    List<Dialog> dialogs = ShadowDialog.getShownDialogs();
    // Starts from the first dialog not printed yet and prints the texts of every TextView in its
    // window.
    for (; dialogsShown < dialogs.size(); dialogsShown++) {
      List<String> texts = new ArrayList<>();
      collectTexts(dialogs.get(dialogsShown).getWindow().getDecorView(), texts);
      System.out.println("dialog " + texts);
    }
    for (; toastsShown < ShadowToast.shownToastCount(); toastsShown++)
      System.out.println("toast " + ShadowToast.getTextOfLatestToast());
    Intent started;
    // Each call removes the intent it returns from the shadow's queue, so this loop drains the
    // queue and prints every started activity once.
    while ((started = Shadows.shadowOf(mole).getNextStartedActivity()) != null)
      System.out.println("started " + started);
    // isFinishing stays true after finish, so this line is printed again after every later step.
    if (mole.isFinishing())
      System.out.println("activity finished");
  }

  /**
   * Depth-first walk: a view's own text comes before its children's, and empty texts are skipped.
   */
  private static void collectTexts(View view, List<String> texts) {
    if (view instanceof TextView && ((TextView) view).getText().length() > 0)
      texts.add(((TextView) view).getText().toString());
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        collectTexts(((ViewGroup) view).getChildAt(i), texts);
  }
}
