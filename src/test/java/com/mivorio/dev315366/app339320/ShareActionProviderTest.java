package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Drives the share action provider's chooser view against two fake apps registered for a
 * plain-text share intent. A helper builds the provider as a section's menu would, sets a history
 * file name and the intent, and attaches the created view to a bare activity. One test checks the
 * default app, the overflow list, the launch of the chosen app and the choice written to the
 * history file. The other checks that a second history model over the same file reads that choice
 * back. Both tests wait for the history work by polling with short sleeps.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
    private Activity activity;
    /**
     * Both fake apps are registered for exactly this intent, so the chooser resolves it and the
     * chosen app is started with it.
     */
    private final Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "Listening to Song");

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registration order makes mail the first resolved app, which is the default while no
        // choice is recorded.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, resolveInfo("com.example.mail", "Mail"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, resolveInfo("com.example.chat", "Chat"));
    }

    /**
     * Gives just enough of an activity entry for resolution, launch and labelling: a package, a
     * class name under that package, an owning application and a fixed label.
     */
    private static ResolveInfo resolveInfo(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        return info;
    }

    /** The share item's view, as a section's options menu sets up its provider. */
    private ActivityChooserView shareView(String historyFile) {
        ShareActionProvider provider = new ShareActionProvider(new ContextThemeWrapper(activity, R.style.Theme_Sherlock));
        provider.setShareHistoryFileName(historyFile);
        provider.setShareIntent(share);
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        // Attaches the view to the activity so that its clicks and its popup run as they would in
        // a window.
        activity.setContentView(view);
        return view;
    }

    @Test
    public void listsTheAppsThatTakeTheShareAndStartsTheChosenOne() throws Exception {
        ActivityChooserView view = shareView("share_history.xml");
        assertEquals(2, view.adapter.getActivityCount());
        assertEquals("com.example.mail", view.adapter.getDefaultActivity().activityInfo.packageName);

        view.expandActivityOverflowButton.performClick();
        ListView list = view.getListPopupWindow().getListView();
        // Two apps minus the default, which the view shows on its own button, leaves one row: the
        // chat app.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.chat", started.getComponent().getPackageName());
        assertEquals("Listening to Song", started.getStringExtra(Intent.EXTRA_TEXT));
        // The choice is recorded: the chosen app becomes the default and the history file names it.
        assertEquals("com.example.chat", view.adapter.getDefaultActivity().activityInfo.packageName);
        File history = new File(activity.getFilesDir(), "share_history.xml");
        // Waits at most 200 × 10 ms = 2 s for the file to exist and name the chat app, since it
        // may be written after the click returns.
        for (int i = 0; i < 200 && !(history.exists() && read(history).contains("com.example.chat/")); i++) {
            Thread.sleep(10);
        }
        assertTrue(read(history).contains("com.example.chat/"));
    }

    private static String read(File file) throws Exception {
        // Decodes with the platform default charset, which is enough to find the package name.
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anotherModelOfTheHistoryFileReadsTheChoicesBack() throws Exception {
        ActivityChooserView view = shareView("kept_history");
        view.expandActivityOverflowButton.performClick();
        ListView list = view.getListPopupWindow().getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // "kept_history.xml" keys a second model over the same file; its read is queued after the write.
        ActivityHistoryModel model = ActivityHistoryModel.getInstance(activity, "kept_history.xml");
        model.setIntent(share);
        // Polls for up to 2 s until the model has loaded the earlier choice, then idles the main
        // looper before asking it for the default.
        for (int i = 0; i < 200 && model.history.isEmpty(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.chat", model.getDefaultActivity().activityInfo.packageName);
    }
}
