package com.mivorio.dev315366.app339320;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first section's jobs, from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Sections56873Test {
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
}
