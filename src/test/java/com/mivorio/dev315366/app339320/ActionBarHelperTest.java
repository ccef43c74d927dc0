/*
 * Checks, under Robolectric, that ActionBarHelper colours a Sherlock activity's action bar and
 * turns on the up affordance. The test builds a real activity and asks the helper for a theme
 * index. It then applies configure followed by applyTheme. Last, it reads the expected colour from
 * the action_bar_theme_colors array at that same index.
 */
package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionBarHelperTest {

    /**
     * Gives Robolectric an activity class of its own to build, so that getSupportActionBar returns
     * a Sherlock bar.
     */
    public static class BarActivity extends SherlockActivity {
    }

    @Test
    public void themeOfTheSectionColoursItsBar() throws Exception {
        SherlockActivity activity = Robolectric.buildActivity(BarActivity.class).setup().get();
        ActionBar bar = activity.getSupportActionBar();
        int theme = ActionBarHelper.getThemeId(activity);

        ActionBarHelper.configure(bar, true, false);
        ActionBarHelper.applyTheme(activity, bar, theme);

        TypedArray colors = activity.getResources().obtainTypedArray(R.array.action_bar_theme_colors);
        int expected = colors.getColor(theme, 0);
        colors.recycle();
        int containerId = activity.getResources().getIdentifier("action_bar_container", "id", "android");
        View container = activity.getWindow().getDecorView().findViewById(containerId);
        // The container's background is read by reflection on its mBackground field so the
        // ColorDrawable's colour can be compared directly. This throws NoSuchFieldException if the
        // container class has no such field.
        Field background = container.getClass().getDeclaredField("mBackground");
        background.setAccessible(true);
        assertEquals(expected, ((ColorDrawable) background.get(container)).getColor());
        // Masking with DISPLAY_HOME_AS_UP checks just that flag, so other display options on the
        // bar do not affect the result.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}
