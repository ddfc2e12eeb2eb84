/*
 * Polls a condition while running the main looper's pending tasks, so work that background threads
 * post back to the UI thread gets a chance to run between checks.
 */
package com.zenvizo.xtreamproiptv;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, for up to 10 s: the one wait of every test. */
public final class TestWait {
    private TestWait() {
    }

    /** True once the condition holds, false when 10 s pass first. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass runs the main looper's pending tasks, then sleeps 20 ms so background
            // threads can progress before the next check.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception, which fails the test.
                throw new RuntimeException(e);
            }
        }
        // One more run of the looper and one more check after the loop, so a condition that became
        // true during the last sleep still counts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Fails the test unless the condition holds within 10 s. */
    public static void await(BooleanSupplier condition) {
        assertTrue("timed out", waitFor(condition));
    }
}
