/*
 * Runs the nine SectionJobs checks against the five section names below, one JUnit test per check.
 * Each test passes the names to the same SectionJobs method in list order, and a throw stops that
 * test at the failing section. Each test method has its own Robolectric application, while the
 * sections inside one loop share it.
 */
package com.mivorio.dev315366.app339320;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of sections 56905 to 56910, each from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Sections56905Test {
  /**
   * The order here is the order each check visits the sections, so a failure names the first
   * section that broke.
   */
  private static final String[] SECTIONS = {"Radio56905", "Radio56907", "Radio56908", "Radio56909", "Radio56910"};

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
