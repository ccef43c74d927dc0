/*
 * Runs the shared SectionJobs checks over five sections and adds two checks of its own. The first
 * is that an open section holds exactly two service bindings and drops both once it is closed. The
 * second is that refreshing the list while a station plays puts a new playlist in the service
 * without losing the current station.
 */
package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The jobs of sections 56889 to 56893, each from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Sections56889Test {
  private static final String[] SECTIONS = {
      "Radio56889", "Radio56890", "Radio56891", "Radio56892", "Radio56893"};

  @Test
  public void opensWithStations() throws Exception {
    for (String section : SECTIONS) {
      SectionJobs.opensWithStations(section);
    }
  }

  @Test
  public void playsPausesStopsAndSkips() throws Exception {
    for (String section : SECTIONS) {
      SectionJobs.playsPausesStopsAndSkips(section);
    }
  }

  @Test
  public void rowPlays() throws Exception {
    for (String section : SECTIONS) {
      SectionJobs.rowPlays(section);
    }
  }

  @Test
  public void showsPlaybackError() throws Exception {
    for (String section : SECTIONS) {
      SectionJobs.showsPlaybackError(section);
    }
  }

  @Test
  public void shuffleAndRepeatBoxes() throws Exception {
    for (String section : SECTIONS) {
      SectionJobs.shuffleAndRepeatBoxes(section);
    }
  }

  @Test
  public void infoDialog() throws Exception {
    for (String section : SECTIONS) {
      SectionJobs.infoDialog(section);
    }
  }

  @Test
  public void shares() throws Exception {
    for (String section : SECTIONS) {
      SectionJobs.shares(section);
    }
  }

  @Test
  public void optionsMenu() throws Exception {
    for (String section : SECTIONS) {
      SectionJobs.optionsMenu(section);
    }
  }

  @Test
  public void survivesRotation() throws Exception {
    for (String section : SECTIONS) {
      SectionJobs.survivesRotation(section);
    }
  }

  /** While started, a section binds the cache service beside the audio service; stopped, neither. */
  @Test
  public void bindsCacheServiceWhileStarted() throws Exception {
    // One application serves every section in the loop, so a binding left behind by one section
    // would also break the count for the next.
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    for (String section : SECTIONS) {
      try (SectionJobs.Screen screen = new SectionJobs.Screen(section)) {
        // This is checked after the Screen's constructor has pumped until rows show.
        assertEquals(section, 2, app.getBoundServiceConnections().size());
      }
      // Close has paused, stopped and destroyed the activity and stopped the host, so the count
      // must be back to zero.
      assertEquals(section, 0, app.getBoundServiceConnections().size());
    }
  }

  /** Refreshing the list while a station plays keeps that station current: next plays the one after it. */
  @Test
  public void refreshKeepsPlayingStation() throws Exception {
    for (String section : SECTIONS) {
      try (SectionJobs.Screen screen = new SectionJobs.Screen(section)) {
        screen.playRow(1);
        // Keeps the old playlist object so that the wait below can tell, by identity, when the
        // refresh has put a new one in the service.
        Playlist before = screen.audio().getPlaylist();
        screen.option(R.id.refresh);
        assertTrue(section, screen.host.pumpUntil(() -> screen.audio().getPlaylist() != before, 8000));
        // Row 1 was playing before the refresh and must still be current afterwards.
        assertEquals(section, 1, screen.audio().getPlaylist().getCurrentIndex());
        // Next must reach index 2, so each section here needs at least three stations.
        screen.click(R.id.next);
        assertTrue(section, screen.host.pumpUntil(() -> screen.audio().isPlaying()
            && screen.audio().getPlaylist().getCurrentIndex() == 2, 8000));
      }
    }
  }
}
