package com.mivorio.dev315366.app339320;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every half second, from startBlinking until stopBlinking. The
 * sections give it a task that flips the elapsed-time label, so the time blinks while playback is
 * paused: they start it when the player pauses and stop it (and show the label) on every other state.
 * The other names hand on to those two.
 */
class ProgressTimer {

    /** Told each time the timer expires, in place of a task. */
    interface Listener {
        void onTimerExpired(ProgressTimer timer);
    }

    private static final long INTERVAL_MS = 500L;

    /**
     * The main looper lets the task touch views whatever thread built the timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final Listener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The constructors set exactly one of task and listener. A null listener throws at the
            // first tick.
            if (task != null) {
                task.run();
            } else {
                listener.onTimerExpired(ProgressTimer.this);
            }
            // Reposted after the run, so the period is 500 ms plus the task's run time. If the
            // task throws, no repost happens and the loop ends.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    ProgressTimer(Runnable task) {
        this.task = task;
        this.listener = null;
    }

    ProgressTimer(Listener listener) {
        this.task = null;
        this.listener = listener;
    }

    /** Runs the task one interval from now and then every interval; starting again restarts the count. */
    void startBlinking() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL_MS);
    }

    void stopBlinking() {
        // Removing callbacks that were never posted does nothing, so stopping twice is harmless.
        handler.removeCallbacks(tick);
    }

    void start() { startBlinking(); }
    void startBlink() { startBlinking(); }
    /** Called when the player pauses. */
    void pause() { startBlinking(); }

    void stop() { stopBlinking(); }
    void stopBlink() { stopBlinking(); }
    /** Called when the player leaves the paused state. */
    void resume() { stopBlinking(); }
    /**
     * restart and reset only stop; neither posts the tick again.
     */
    void restart() { stopBlinking(); }
    void reset() { stopBlinking(); }
}
