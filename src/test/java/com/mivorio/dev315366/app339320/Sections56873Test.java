package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first section's jobs, from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Sections56873Test {
  /**
   * Used both as the activity's name and as the prefix of its resources.
   */
  private static final String SECTION = "Radio56873";

  @Test
  public void opensWithStations() throws Exception {
    SectionJobs.opensWithStations(SECTION);
  }

  @Test
  public void playsPausesStopsAndSkips() throws Exception {
    SectionJobs.playsPausesStopsAndSkips(SECTION);
  }

  @Test
  public void rowPlays() throws Exception {
    SectionJobs.rowPlays(SECTION);
  }

  @Test
  public void showsPlaybackError() throws Exception {
    SectionJobs.showsPlaybackError(SECTION);
  }

  @Test
  public void shuffleAndRepeatBoxes() throws Exception {
    SectionJobs.shuffleAndRepeatBoxes(SECTION);
  }

  @Test
  public void infoDialog() throws Exception {
    SectionJobs.infoDialog(SECTION);
  }

  @Test
  public void shares() throws Exception {
    SectionJobs.shares(SECTION);
  }

  @Test
  public void optionsMenu() throws Exception {
    SectionJobs.optionsMenu(SECTION);
  }

  @Test
  public void survivesRotation() throws Exception {
    SectionJobs.survivesRotation(SECTION);
  }

  /**
   * "Info..." on a station that does not answer: its task gives the empty metadata, and the section's callback
   * shows the dialog with the station's title and no status lines (the "unable to get track info" toast is for a
   * row with no item).
   */
  @Test
  public void infoOnAStationThatDoesNotAnswer() throws Exception {
    try (SectionJobs.Screen screen = new SectionJobs.Screen(SECTION)) {
      // The title is read while the server is still up. Rows are "title | ...".
      String title = screen.rows().get(0).split(" \\| ")[0];
      screen.server.stop();
      assertTrue(screen.contextItem(0, R.string.audio_context_menu_track_info));
      // Waits for the dialog to show the station's own title even though nothing answered.
      assertTrue(screen.host.pumpUntil(() -> title.equals(SectionJobs.infoText(R.id.title_text)), 8000));
      // No status line shows, so infoText gives null for the hidden or missing view.
      assertNull(SectionJobs.infoText(R.id.shoutcast_text));
    }
  }

  /** After a stop the elapsed time is shown steadily: the blink of a pause does not run. */
  @Test
  public void stopLeavesTheTimeShown() throws Exception {
    try (SectionJobs.Screen screen = new SectionJobs.Screen(SECTION)) {
      screen.click(R.id.play);
      assertTrue(screen.host.pumpUntil(() -> screen.audio().isPlaying(), 8000));
      screen.click(R.id.stop);
      assertTrue(screen.host.pumpUntil(() -> screen.audio().isStopped(), 4000));
      View time = screen.view(R.id.time_current);
      // pumpUntil must time out: in 3000 of pumping, the time never leaves VISIBLE, as the blink
      // of a pause would make it do.
      assertFalse(screen.host.pumpUntil(() -> time.getVisibility() != View.VISIBLE, 3000));
    }
  }
}
