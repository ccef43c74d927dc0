/*
 * Checks that the play-mode list on the PodcastPreferences screen agrees with the static
 * getDefaultPlayMode lookup. Both give stream before any choice, and both give download once the
 * list's value becomes "FILE".
 */
package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    @Test
    @SuppressWarnings("deprecation")
    public void playModeChosenOnTheScreenIsTheDefaultPlayMode() {
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference mode = (ListPreference) screen.findPreference("DEFAULT_PLAY_MODE");
        // The summary shows the entry's label, not the value it stores.
        assertEquals("Stream", mode.getSummary().toString());
        assertEquals(SourceType.STREAM, PodcastPreferences.getDefaultPlayMode(screen));

        // Setting the value directly, without opening the dialog, is enough for the lookup below
        // to see it.
        mode.setValue("FILE");

        assertEquals("Download", mode.getSummary().toString());
        assertEquals(SourceType.FILE, PodcastPreferences.getDefaultPlayMode(screen));
    }
}
