/*
 * Runs the nine SectionJobs checks over five section names, one test per check, visiting them in
 * list order so the first failure ends that test. A further test stops section 56931 and checks
 * that its cache service field is cleared, then starts and resumes the section again.
 */
package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of sections 56929, 56931, 56932, 56933 and 56934, each from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Sections56929Test {
  /**
   * The names are given to SectionJobs unchanged and in this order.
   */
  private static final String[] SECTIONS = {"Radio56929", "Radio56931", "Radio56932", "Radio56933", "Radio56934"};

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

  /** Stopped, section 56931 lets go of the cache service it was bound to; started again, it binds anew. */
  @Test
  public void letsGoOfCacheServiceWhenStopped() throws Exception {
    // Only 56931 is checked here, since the cast below needs that section's own class.
    try (SectionJobs.Screen screen = new SectionJobs.Screen("Radio56931")) {
      screen.controller.pause().stop();
      screen.host.pump();
      // The cast reads the section's audioCacheService field directly, and a null after stop shows
      // that the binding was dropped.
      assertNull(((Radio56931) screen.activity()).audioCacheService);
      // Starting and resuming again, then pumping, runs the rebinding before the screen closes,
      // and an exception thrown there fails the test.
      screen.controller.start().resume();
      screen.host.pump();
    }
  }
}
