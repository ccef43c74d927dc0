/*
 * Tests ActivityLauncher.launchNamed, which takes a class name relative to the test's package. For
 * an activity it starts that activity with CLEAR_TOP, but only once LifecycleTracker has seen the
 * source resumed. For any other class it calls that class's runIntent with the source straight
 * away. After each test the shared source activity is reported paused and then destroyed to
 * LifecycleTracker.
 */
package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

    /** A class of the package that is not an activity: launchNamed calls its runIntent. */
    public static class RunIntentTarget {
        /**
         * Static so the test can see the call whatever instance receives it; the test that reads
         * it clears it first.
         */
        static Activity calledWith;

        public void runIntent(Activity source) {
            calledWith = source;
        }
    }

    private final Activity source = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void pauseSource() {
        LifecycleTracker.onPause(source);
        LifecycleTracker.onDestroy(source);
    }

    @Test
    public void launchNamedStartsTheActivityOnceTheSourceIsResumed() {
        // Before the tracker has seen a resume, idling the main looper still starts nothing, so
        // the launch is held until the source resumes.
        ActivityLauncher.launchNamed(source, "PodcastPreferences", "preferences");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(source).getNextStartedActivity());

        LifecycleTracker.onResume(source);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(source).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void launchNamedCallsRunIntentOnAClassThatIsNotAnActivity() {
        RunIntentTarget.calledWith = null;

        // The nested class is named by its binary name with a dollar sign, relative to the test's
        // package.
        ActivityLauncher.launchNamed(source, "ActivityLauncherTest$RunIntentTarget", "target");

        assertSame(source, RunIntentTarget.calledWith);
        // No activity is started for a class that is not an activity. The call also happens
        // without a resume or an idle of the looper.
        assertNull(shadowOf(source).getNextStartedActivity());
    }
}
