package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/**
 * The jobs every section does, each run through the section's own activity as the host starts it, with
 * the station stand-in serving its stations. Each section's test calls these with its activity's name.
 */
final class SectionJobs {
  private SectionJobs() {
  }

  /** A section opened from its launcher entry, with the host and the station server behind it. */
  static final class Screen implements AutoCloseable {
    final Host host = new Host(RuntimeEnvironment.getApplication());
    final StationServer server;
    final ActivityController<? extends Activity> controller;
    final String section;

    Screen(String section) throws Exception {
      this.section = section;
      server = StationServer.start(StationServer.port());
      try {
        controller = host.launch(section);
        assertTrue(section + " shows no stations", host.pumpUntil(() -> rows().size() > 0, 8000));
      } catch (Exception | AssertionError e) {
        server.stop();
        throw e;
      }
    }

    SherlockListActivity activity() {
      return (SherlockListActivity) controller.get();
    }

    List<String> rows() {
      return StartHost.rows(activity());
    }

    String nowPlaying() {
      return StartHost.nowPlaying(activity());
    }

    AudioService audio() {
      return host.get(AudioService.class);
    }

    View view(int id) {
      return activity().findViewById(id);
    }

    void click(int id) {
      View view = view(id);
      assertNotNull(section + " has no view " + activity().getResources().getResourceEntryName(id), view);
      view.performClick();
      host.pump();
    }

    /** Picks the context-menu entry with the given title on a row, as a long press would offer it. */
    boolean contextItem(int position, int title) {
      ListView list = activity().getListView();
      View row = list.getAdapter().getView(position, null, list);
      ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, position);
      ContextMenuBuilder menu = new ContextMenuBuilder(activity());
      menu.setCurrentMenuInfo(info);
      activity().onCreateContextMenu(menu, list, info);
      for (int i = 0; i < menu.size(); i++) {
        if (activity().getString(title).equals(menu.getItem(i).getTitle().toString())) {
          boolean handled = activity().onContextItemSelected(menu.getItem(i));
          host.pump();
          return handled;
        }
      }
      return false;
    }

    /** The options menu as the section builds it. */
    MenuBuilder optionsMenu() {
      MenuBuilder menu = new MenuBuilder(activity());
      activity().onCreateOptionsMenu(menu);
      activity().onPrepareOptionsMenu(menu);
      return menu;
    }

    boolean option(int id) {
      MenuItem item = optionsMenu().findItem(id);
      if (item == null) {
        return false;
      }
      boolean handled = activity().onOptionsItemSelected(item);
      host.pump();
      return handled;
    }

    /** Plays a row by tapping it, and waits until the service plays it. */
    void playRow(int position) {
      ListView list = activity().getListView();
      list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
      assertTrue(section + " did not play row " + position, host.pumpUntil(() -> audio().isPlaying()
          && audio().getPlaylist().getCurrentIndex() == position, 8000));
      host.pump();
    }

    @Override
    public void close() {
      controller.pause().stop().destroy();
      host.stop();
      server.stop();
    }
  }

  /**
   * It opens from its launcher entry with one row for each of its stations, titled from its arrays, over its
   * background image where it has one.
   */
  static void opensWithStations(String section) throws Exception {
    try (Screen screen = new Screen(section)) {
      if (screen.activity().getResources().getIdentifier(section.toLowerCase() + "_background_image", "drawable",
          screen.activity().getPackageName()) != 0) {
        assertNotNull(section, ((android.widget.ImageView) screen.view(R.id.background_image)).getDrawable());
      }
      String[] titles = screen.activity().getResources().getStringArray(screen.activity().getResources()
          .getIdentifier(section + "_track_titles", "array", screen.activity().getPackageName()));
      List<String> rows = screen.rows();
      assertEquals(section + " rows " + rows, titles.length, rows.size());
      assertTrue(section + " rows " + rows, rows.get(0).startsWith(titles[0]));
    }
  }

  /**
   * The play button plays the current station through AudioService: the now-playing line names it and
   * the pause button shows; pause, stop, next and previous move the service and the buttons.
   */
  static void playsPausesStopsAndSkips(String section) throws Exception {
    try (Screen screen = new Screen(section)) {
      screen.click(R.id.play);
      assertTrue(section + " did not play", screen.host.pumpUntil(() -> screen.audio().isPlaying(), 8000));
      screen.host.pump();
      AudioItem playing = screen.audio().getCurrentItem();
      assertEquals(section, playing.getTitle(), screen.nowPlaying());
      assertEquals(section, View.VISIBLE, screen.view(R.id.pause).getVisibility());
      assertNotEquals(section, View.VISIBLE, screen.view(R.id.play).getVisibility());

      screen.click(R.id.pause);
      assertTrue(section + " did not pause", screen.audio().isPaused());
      assertEquals(section, View.VISIBLE, screen.view(R.id.play).getVisibility());

      screen.click(R.id.play);
      assertTrue(section + " did not resume", screen.host.pumpUntil(() -> screen.audio().isPlaying(), 8000));

      int index = screen.audio().getPlaylist().getCurrentIndex();
      screen.click(R.id.next);
      assertTrue(section + " did not skip", screen.host.pumpUntil(() -> screen.audio().isPlaying()
          && screen.audio().getPlaylist().getCurrentIndex() == index + 1, 8000));
      screen.click(R.id.prev);
      assertTrue(section + " did not go back", screen.host.pumpUntil(() -> screen.audio().isPlaying()
          && screen.audio().getPlaylist().getCurrentIndex() == index, 8000));

      screen.click(R.id.stop);
      assertTrue(section + " did not stop", screen.host.pumpUntil(() -> screen.audio().isStopped(), 4000));
      assertEquals(section, View.VISIBLE, screen.view(R.id.play).getVisibility());
    }
  }

  /** A row that is tapped plays that station. */
  static void rowPlays(String section) throws Exception {
    try (Screen screen = new Screen(section)) {
      screen.playRow(1);
      assertEquals(section, screen.audio().getCurrentItem().getTitle(), screen.nowPlaying());
    }
  }

  /** A station that cannot be played ends in the service's error, which the now-playing line shows. */
  static void showsPlaybackError(String section) throws Exception {
    try (Screen screen = new Screen(section)) {
      screen.server.stop();
      screen.click(R.id.play);
      String error = screen.activity().getString(R.string.audio_error_playing, screen.rows().get(0).split(" \\| ")[0]);
      assertTrue(section + " shows " + screen.nowPlaying(), screen.host.pumpUntil(
          () -> screen.audio().isStopped() && error.equals(screen.nowPlaying()), 8000));
    }
  }

  /** The shuffle box turns shuffle on and off, the repeat box goes round its modes, and each says so. */
  static void shuffleAndRepeatBoxes(String section) throws Exception {
    try (Screen screen = new Screen(section)) {
      screen.playRow(0);
      ShadowToast.reset();
      screen.click(R.id.indicator_shuffle_box);
      assertEquals(section, PlaylistMode.SHUFFLE, screen.audio().getPlaylist().getPlaylistMode());
      assertNotNull(section, ShadowToast.getTextOfLatestToast());
      screen.click(R.id.indicator_shuffle_box);
      assertNotEquals(section, PlaylistMode.SHUFFLE, screen.audio().getPlaylist().getPlaylistMode());

      java.util.Set<RepeatMode> modes = new java.util.HashSet<>();
      java.util.Set<String> said = new java.util.HashSet<>();
      for (int i = 0; i < 3; i++) {
        screen.click(R.id.indicator_repeat_box);
        modes.add(screen.audio().getPlaylist().getRepeatMode());
        said.add(ShadowToast.getTextOfLatestToast());
      }
      assertEquals(section + " " + modes, 3, modes.size());
      assertEquals(section + " " + said, 3, said.size());
    }
  }

  /**
   * The context menu's "Info..." on a live station shows the track-info dialog with what the station says
   * and the station's description.
   */
  static void infoDialog(String section) throws Exception {
    try (Screen screen = new Screen(section)) {
      assertTrue(section, screen.contextItem(0, R.string.audio_context_menu_track_info));
      assertTrue(section + " shows no track info", screen.host.pumpUntil(() -> infoText(R.id.shoutcast_text) != null
          && infoText(R.id.shoutcast_text).contains("kbps"), 8000));
      assertTrue(section, infoText(R.id.title_text).startsWith(screen.rows().get(0).split(" \\| ")[0]));
      String description = infoText(R.id.description_text);
      assertTrue(section + " describes the station as " + description,
          description == null || description.equals(screen.audio().getPlaylist().getItem(0).getDescription()));
    }
  }

  /** The track-info dialog's text, when it shows. */
  static String infoText(int id) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
      return null;
    }
    TextView text = (TextView) dialog.findViewById(id);
    return text == null || text.getVisibility() != View.VISIBLE ? null : text.getText().toString();
  }

  /** The context menu's "Share" sends the share intent with the "listening to" text. */
  static void shares(String section) throws Exception {
    try (Screen screen = new Screen(section)) {
      assertTrue(section, screen.contextItem(0, R.string.audio_context_menu_share));
      Intent started = shadowOf(screen.activity()).getNextStartedActivity();
      assertNotNull(section + " started nothing", started);
      Intent send = Intent.ACTION_CHOOSER.equals(started.getAction())
          ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
      assertEquals(section, Intent.ACTION_SEND, send.getAction());
      String station = screen.rows().get(0).split(" \\| ")[0];
      String text = send.getStringExtra(Intent.EXTRA_TEXT);
      assertTrue(section + " shares " + text, text.startsWith(screen.activity().getString(R.string.listening_to, station)));
    }
  }

  /** The options menu: share offers the share intent, modes change the playlist, refresh expands again. */
  static void optionsMenu(String section) throws Exception {
    try (Screen screen = new Screen(section)) {
      screen.playRow(1);
      MenuItem share = screen.optionsMenu().findItem(R.id.share);
      if (share != null) {
        assertTrue(section, share.getActionProvider() instanceof ShareActionProvider);
      }
      screen.option(R.id.shuffle_mode_on);
      assertEquals(section, PlaylistMode.SHUFFLE, screen.audio().getPlaylist().getPlaylistMode());
      screen.option(R.id.shuffle_mode_off);
      assertNotEquals(section, PlaylistMode.SHUFFLE, screen.audio().getPlaylist().getPlaylistMode());
      screen.option(R.id.repeat_mode_all);
      assertEquals(section, RepeatMode.ALL_TRACKS, screen.audio().getPlaylist().getRepeatMode());
      screen.option(R.id.repeat_mode_off);
      assertEquals(section, RepeatMode.OFF, screen.audio().getPlaylist().getRepeatMode());

      screen.activity().getListView().setSelection(0);
      screen.option(R.id.goto_current_track);
      assertEquals(section, 1, screen.activity().getListView().getSelectedItemPosition());

      if (screen.optionsMenu().findItem(R.id.refresh) != null) {
        screen.option(R.id.refresh);
        assertTrue(section + " did not refresh", screen.host.pumpUntil(() -> screen.rows().size() > 0, 8000));
      }
      screen.option(R.id.stop);
      assertTrue(section + " did not stop", screen.host.pumpUntil(() -> screen.audio().isStopped(), 4000));
    }
  }

  /** The track-info dialog and the now-playing line come back after a rotation. */
  static void survivesRotation(String section) throws Exception {
    try (Screen screen = new Screen(section)) {
      screen.playRow(0);
      String nowPlaying = screen.nowPlaying();
      assertTrue(section, screen.contextItem(0, R.string.audio_context_menu_track_info));
      assertTrue(section, screen.host.pumpUntil(() -> infoText(R.id.shoutcast_text) != null, 8000));
      String title = infoText(R.id.title_text);

      screen.controller.recreate();
      screen.host.pump();
      assertEquals(section, title, infoText(R.id.title_text));
      assertEquals(section, nowPlaying, screen.nowPlaying());
    }
  }
}
