package com.mivorio.dev315366.app339320;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Follows the lifecycle of the app's activities: it knows which one is resumed, so that a task
 * scheduled for an activity (such as starting another one) runs only once that activity is in the
 * foreground, and it hands each event on to the ad networks of {@link FallbackNetworkManager}.
 * The sections report their events under many names; each name past the first of its group hands on
 * to it.
 */
public class LifecycleTracker {

    /**
     * All of this state is static, so there is one tracker per process.
     */
    private static Handler handler;

    /** The activity between its onResume and onPause, or null. */
    private static Activity resumedActivity;

    /** A task waiting for its activity to be resumed. */
    private static Activity waitingActivity;
    private static Runnable waitingTask;

    LifecycleTracker() {
    }

    /** Makes the handler that scheduled tasks are posted on, on the main thread. */
    static void prepare() {
        if (handler == null) {
            // The main looper, so posted tasks run on the main thread wherever schedule was called
            // from.
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Runs the task on the main thread now if the activity is resumed, else once it is; a task
     * scheduled later takes the place of one still waiting.
     */
    static void schedule(Activity activity, Runnable task) {
        // prepare must have run first, or there is no handler to post on.
        if (activity == resumedActivity) {
            handler.post(task);
        } else {
            // Only one task waits at a time, whatever its activity: a task for another activity
            // replaces the earlier one.
            waitingActivity = activity;
            waitingTask = task;
        }
    }

    public static void onCreate(Activity activity) {
        FallbackNetworkManager.onActivityCreated(activity);
    }

    public static void onStart(Activity activity) {
        FallbackNetworkManager.onActivityStarted(activity);
    }

    public static void onResume(Activity activity) {
        // Recorded before the waiting task is checked, so a task that schedules again for this
        // activity posts at once.
        resumedActivity = activity;
        FallbackNetworkManager.onActivityResumed(activity);
        if (waitingActivity == activity) {
            Runnable task = waitingTask;
            // Cleared before posting, so the task runs only once and a later resume finds nothing
            // waiting.
            waitingActivity = null;
            waitingTask = null;
            handler.post(task);
        }
    }

    public static void onPause(Activity activity) {
        // A pause from an activity that is not the recorded one leaves the record alone.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
        FallbackNetworkManager.onActivityPaused();
    }

    /**
     * A stop keeps the waiting task; only onDestroy drops it.
     */
    public static void onStop(Activity activity) {
        FallbackNetworkManager.onActivityStopped();
    }

    /** A task still waiting for the destroyed activity is dropped with it. */
    public static void onDestroy(Activity activity) {
        if (waitingActivity == activity) {
            waitingActivity = null;
            waitingTask = null;
        }
        FallbackNetworkManager.onActivityDestroyed();
    }

    /** Nothing is tracked across a restart: the start and resume that follow are reported. */
    public static void onRestart() {
    }

    /** Nothing is tracked for the back key: the pause that follows is reported. */
    public static void onBackPressed(Activity activity) {
    }

    /**
     * Names for onCreate.
     */
    public static void activityCreated(Activity activity) { onCreate(activity); }
    public static void created(Activity activity) { onCreate(activity); }
    public static void notifyCreate(Activity activity) { onCreate(activity); }
    public static void onActivityCreated(Activity activity) { onCreate(activity); }
    public static void onCreated(Activity activity) { onCreate(activity); }
    public static void reportCreate(Activity activity) { onCreate(activity); }
    public static void trackCreate(Activity activity) { onCreate(activity); }

    /**
     * Names for onStart.
     */
    public static void activityStarted(Activity activity) { onStart(activity); }
    public static void started(Activity activity) { onStart(activity); }
    public static void notifyStart(Activity activity) { onStart(activity); }
    public static void onActivityStarted(Activity activity) { onStart(activity); }
    public static void onStarted(Activity activity) { onStart(activity); }
    public static void reportStart(Activity activity) { onStart(activity); }
    public static void trackStart(Activity activity) { onStart(activity); }

    /**
     * Names for onResume.
     */
    public static void activityResumed(Activity activity) { onResume(activity); }
    public static void resumed(Activity activity) { onResume(activity); }
    public static void notifyResume(Activity activity) { onResume(activity); }
    public static void onActivityResumed(Activity activity) { onResume(activity); }
    public static void onResumed(Activity activity) { onResume(activity); }
    public static void reportResume(Activity activity) { onResume(activity); }
    public static void trackResume(Activity activity) { onResume(activity); }

    /**
     * Names for onPause.
     */
    public static void activityPaused(Activity activity) { onPause(activity); }
    public static void paused(Activity activity) { onPause(activity); }
    public static void notifyPause(Activity activity) { onPause(activity); }
    public static void onActivityPaused(Activity activity) { onPause(activity); }
    public static void onPaused(Activity activity) { onPause(activity); }
    public static void reportPause(Activity activity) { onPause(activity); }
    public static void trackPause(Activity activity) { onPause(activity); }

    /**
     * Names for onStop.
     */
    public static void activityStopped(Activity activity) { onStop(activity); }
    public static void stopped(Activity activity) { onStop(activity); }
    public static void notifyStop(Activity activity) { onStop(activity); }
    public static void onActivityStopped(Activity activity) { onStop(activity); }
    public static void onStopped(Activity activity) { onStop(activity); }
    public static void reportStop(Activity activity) { onStop(activity); }
    public static void trackStop(Activity activity) { onStop(activity); }

    /**
     * Names for onDestroy.
     */
    public static void activityDestroyed(Activity activity) { onDestroy(activity); }
    public static void destroyed(Activity activity) { onDestroy(activity); }
    public static void notifyDestroy(Activity activity) { onDestroy(activity); }
    public static void onActivityDestroyed(Activity activity) { onDestroy(activity); }
    public static void onDestroyed(Activity activity) { onDestroy(activity); }
    public static void reportDestroy(Activity activity) { onDestroy(activity); }
    public static void trackDestroy(Activity activity) { onDestroy(activity); }

    /**
     * Names for onRestart, reset and clearConfigChanges included; all of them do nothing.
     */
    public static void activityRestarted() { onRestart(); }
    public static void restarted() { onRestart(); }
    public static void restart() { onRestart(); }
    public static void reset() { onRestart(); }
    public static void clearConfigChanges() { onRestart(); }
    public static void notifyRestart() { onRestart(); }
    public static void onActivityRestarted() { onRestart(); }
    public static void onRestarted() { onRestart(); }
    public static void reportRestart() { onRestart(); }
    public static void trackRestart() { onRestart(); }

    /**
     * Names for onBackPressed, which does nothing.
     */
    public static void activityBackPressed(Activity activity) { onBackPressed(activity); }
    public static void backPressed(Activity activity) { onBackPressed(activity); }
    public static void notifyBackPressed(Activity activity) { onBackPressed(activity); }
    public static void onActivityBackPressed(Activity activity) { onBackPressed(activity); }
    public static void reportBackPressed(Activity activity) { onBackPressed(activity); }
    public static void trackBackPressed(Activity activity) { onBackPressed(activity); }
}
