/*
 * Polling helper for Robolectric tests that wait on background threads.
 */
package com.lorrivel.WhacAMole;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

public final class Waits {
  /** Runs the main looper until the condition holds, for ten seconds at most. */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Up to 200 rounds of a 50 ms sleep followed by a looper idle. Sleeping lets threads such as
    // the plugin loader progress; idling delivers what they posted to the main looper.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    // Checked once more, so a condition met in the last round still passes.
    assertTrue(condition.getAsBoolean());
  }
}
