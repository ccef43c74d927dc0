// No analytics service is rebuilt: these are plain no-ops of the members the sections call.
package com.mivorio.dev315366.app339320;

import android.app.Activity;

/**
 * Where a section reports that it was created, for usage analytics. No analytics service is
 * rebuilt, so nothing is reported; the other names hand on to {@link #track}.
 */
public class AnalyticsHelper {

    /**
     * Package-private, so AppStartup in this package can extend the class while other packages
     * cannot.
     */
    AnalyticsHelper() {
    }

    /**
     * Does nothing. Every other static member here calls this one, so a change made here reaches
     * all of them.
     */
    public static void track(Activity activity) {
    }

    public static void init(Activity activity) { track(activity); }
    public static void initialize(Activity activity) { track(activity); }
    public static void logCreated(Activity activity) { track(activity); }
    public static void onCreate(Activity activity) { track(activity); }
    public static void report(Activity activity) { track(activity); }
    public static void run(Activity activity) { track(activity); }
    public static void start(Activity activity) { track(activity); }
    public static void startTracking(Activity activity) { track(activity); }
    public static void trackActivity(Activity activity) { track(activity); }
    public static void trackScreen(Activity activity) { track(activity); }
}
