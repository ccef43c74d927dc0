/*
 * Runs each shared SectionJobs job over five sections, one test per job. The sections run in array
 * order, so the first failing section ends that test before later ones run. Each job opens and
 * closes its own Screen, so no activity or station server carries over between sections. The last
 * test feeds tags straight into two track-info callbacks and reads the year back from the dialog.
 */
package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of sections 56935 to 56939, each from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Sections56935Test {
  /**
   * Each name must match its launcher activity and its resource prefix, since SectionJobs builds
   * "<name>_track_titles" and a lower-cased background drawable name from it.
   */
  private static final String[] SECTIONS = {"Radio56935", "Radio56936", "Radio56937", "Radio56938", "Radio56939"};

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

  /** The tags read from a file fill the dialog of 56937 and 56938, the year under "Year". */
  @Test
  public void infoDialogShowsTheTagsOfAFile() throws Exception {
    // Only the third value, the year, is checked; "1999" must reach the year_text view.
    TrackInfo tags = new TrackInfo("Artist", "Album", "1999", "Rock");
    // Try-with-resources closes this screen before the next opens, so the server on
    // StationServer.port() is stopped before it starts again.
    try (SectionJobs.Screen screen = new SectionJobs.Screen("Radio56937")) {
      Radio56937 radio = (Radio56937) screen.activity();
      // The callback is called directly with the built tags for row 0's item.
      new TrackInfoCallback6(radio, radio.playlist.getItem(0)).onTrackInfoLoaded(tags);
      assertEquals("1999", SectionJobs.infoText(R.id.year_text));
    }
    try (SectionJobs.Screen screen = new SectionJobs.Screen("Radio56938")) {
      Radio56938 radio = (Radio56938) screen.activity();
      new TrackInfoCallbackAlt(radio, radio.playlist.getItem(0)).onTrackInfoLoaded(tags);
      assertEquals("1999", SectionJobs.infoText(R.id.year_text));
    }
  }
}
