/*
 * Runs the nine SectionJobs checks over four section names, one test per check, walking the list
 * in order so the first failure ends that test. A further test opens each section and swaps the
 * player to another section's stations while the screen is stopped. It then checks that the
 * section's rows are unchanged after it comes back.
 */
package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs of sections 56918, 56919, 56920 and 56922, each from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Sections56918Test {
  /**
   * Shared by every test below, including the one that swaps the player's playlist.
   */
  private static final String[] SECTIONS = {"Radio56918", "Radio56919", "Radio56920", "Radio56922"};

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

  /** Back on a section while the player holds another section's stations, its list still shows its own. */
  @Test
  public void keepsItsStationsWhileThePlayerHoldsAnotherSections() throws Exception {
    // Built from the resource arrays of section 56873, which is not in the list above, so its
    // stations differ from those of every section tested here.
    Playlist other = new PlaylistBuilder(RuntimeEnvironment.getApplication())
        .setName("Radio56873/radio_playlist_339320_315366_56873")
        .setResources(RuntimeEnvironment.getApplication(), R.array.Radio56873_track_files,
            R.array.Radio56873_track_titles, R.array.Radio56873_track_descriptions, R.array.Radio56873_track_types)
        .build();
    for (String section : SECTIONS) {
      // The Screen is closed at the end of each pass, so each section starts from its own launch.
      try (SectionJobs.Screen screen = new SectionJobs.Screen(section)) {
        // Captured before the swap, so the comparison uses the rows the section showed on its own.
        List<String> rows = screen.rows();
        // The screen is paused and stopped before the playlist changes, so the swap happens while
        // the section is in the background, as when the user leaves it.
        screen.controller.pause().stop();
        screen.audio().setPlaylist(other);
        screen.controller.start().resume();
        screen.host.pump();
        // The section name is the failure message, so a mismatch says which section lost its rows.
        assertEquals(section, rows, screen.rows());
      }
    }
  }
}
