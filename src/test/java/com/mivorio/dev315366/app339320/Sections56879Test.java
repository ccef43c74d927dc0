/*
 * Puts four sections through each shared SectionJobs check, one test method per check. Each method
 * walks the sections in the order listed. Every check builds and closes its own Screen, starting a
 * station server and launching the section, so one section's run begins only after the previous
 * one has shut down. An assertion error stops the loop at that section, and the message names it.
 */
package com.mivorio.dev315366.app339320;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of sections 56879, 56880, 56881 and 56883, each from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Sections56879Test {
  /**
   * Each name goes to the host's launch, and it is also used to look up that section's arrays and
   * drawables by prefix.
   */
  private static final String[] SECTIONS = {"Radio56879", "Radio56880", "Radio56881", "Radio56883"};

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
}
