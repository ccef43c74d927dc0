/*
 * Drives a ProgressTicker2 on Robolectric's main looper in virtual time and counts how often its
 * task runs through pause, resume, start and stop.
 */
package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressTimerTest {

    private int runs;

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void runsItsTaskEveryHalfSecondFromPauseUntilPlaybackGoesOn() {
        ProgressTimer timer = new ProgressTicker2(new Runnable() {
            @Override
            public void run() {
                runs++;
            }
        });

        timer.pause();
        // At one run each half second, 1600 ms holds three runs: at 500, 1000 and 1500.
        advance(1600);
        assertEquals(3, runs);

        timer.resume();
        advance(2000);
        assertEquals(3, runs);

        timer.start();
        // The second start must not add a second schedule, so only one run follows in the next 500
        // ms.
        timer.start();
        advance(500);
        timer.stop();
        advance(2000);
        assertEquals(4, runs);
    }
}
