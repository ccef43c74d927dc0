/*
 * List screen that shows a playlist of audio items with play, pause and stop controls and a
 * per-track context menu. In onStart it binds AudioService and AudioCacheService and registers
 * receivers for service state, ringtone results and playlist manager results; onStop saves an
 * expandable playlist, unbinds and unregisters them. The playlist is either built straight from
 * resource arrays or, when expandable, loaded or expanded by Radio56873_PlaylistManager, whose
 * broadcasts install it through syncPlaylistWithService and updateListAdapter. Playback commands
 * go to AudioService as startService intents, and its broadcasts drive the UI through the static
 * helpers. Shared preferences hold the list scroll position, player state, playlist mode and
 * repeat mode.
 */
package com.mivorio.dev315366.app339320;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Implementation of an audio list using the Playlist class.
 *
 * @see Playlist
 */
public class Radio56873 extends SherlockListActivity implements View.OnClickListener {
  private static boolean sEnabled = true;
  /**
   * Shared helper that onCreate asks whether the action bar shows a logo for the "list" screen.
   */
  private static ThemeHelper sThemeHelper = new ThemeHelper();

  /**
   * Created and registered in onStart only while null, and unregistered and nulled in onStop, so
   * at most one registration is live.
   */
  private Radio56873$PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * Our cache update task.
   */
  private CacheUpdateTask trackInfoFetcher;
  /**
   * Inflated by onCreateDialog for dialog 2 and filled in onPrepareDialog; onSaveInstanceState
   * reads its scroll view offset.
   */
  private View trackInfoView;
  /**
   * Saved and restored as "TrackInfoScrollY" so the description scroll survives recreation;
   * clearTrackInfoScrollY zeroes it.
   */
  int trackInfoScrollY;
  /**
   * The title on trackInfoView (if there is one).
   */
  String trackInfoTitle;
  /**
   * The album on trackInfoView (if there is one).
   */
  String trackInfoAlbum;
  /**
   * The artist on trackInfoView (if there is one).
   */
  String trackInfoArtist;
  /**
   * The year on trackInfoView (if there is one).
   */
  String trackInfoYear;
  /**
   * The shoutcast data on trackInfoView (if there is one).
   */
  String trackInfoShoutcast;
  /**
   * The description on trackInfoView (if there is one).
   */
  String trackInfoDescription;
  /**
   * The AudioItem that trackLoadTask is loading.
   */
  AudioItem trackInfoItem;
  /**
   * The task that loads the track info for trackInfoItem.
   */
  TrackInfoTask trackLoadTask;
  /**
   * Chooses between loading or expanding through the playlist manager and building from resources;
   * it also gates the reload in onRestart and the save in onStop, and is kept in saved state.
   */
  private boolean playlistExpandable;
  /**
   * When true, the next updateListAdapter call that has both a playlist and a service may start
   * track 0 and then clears the flag; onCreate starts it false.
   */
  boolean pendingSync;
  private boolean isRetainingConfig;
  /**
   * List view state captured in onSaveInstanceState, picked up in onRestoreInstanceState, applied
   * once in onResume and then cleared.
   */
  private Parcelable listState;
  /**
   * Non-null only when onCreateOptionsMenu kept the refresh item; showRefreshProgress and
   * hideRefreshProgress swap its action view.
   */
  private MenuItem refreshItem;
  /**
   * Remembers a progress request made before refreshItem existed, so onCreateOptionsMenu can start
   * the indicator late; it survives recreation through saved state.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether the refresh menu item is kept; it is set when the playlist is expandable.
   */
  private boolean needRefreshAction;
  /**
   * Restored from saved state. When true, onCreate loads the playlist with a maximum age of 0, and
   * onPrepareDialog fills the track info dialog only while it is set.
   */
  boolean showingTrackInfo;
  /**
   * Added to list-view positions to form playlist indices in the click and context handlers, and
   * subtracted when scrolling to the current track.
   */
  private int listOffset;
  /**
   * Playlist this screen shows. Built from resources in onCreate, or replaced by the playlist
   * manager receiver after a load or an expand.
   */
  Playlist playlist;
  PendingTask pendingTask;
  /**
   * Looked up lazily by resetPosition and nulled in onStop, so it is found again after a restart.
   */
  SeekBar seekBar;
  /**
   * Looked up lazily by setCurrentTime; the position updater posted on it is removed in onStop.
   */
  TextView timeCurrentView;
  private TextView trackTitleView;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * Last text passed to setTrackTitle. It is saved as "StatusText", and the service receiver
   * compares it with the no_track string.
   */
  String statusText;
  /**
   * Null until the service connection supplies it and again after onDestroy; callers here check it
   * before use.
   */
  AudioService audioService;
  private Radio56873$AudioServiceReceiver audioServiceReceiver;
  boolean cacheServiceBound;
  /**
   * When null, the download and delete menu actions fall back to startService intents aimed at
   * AudioCacheService.
   */
  AudioCacheService audioCacheService;
  private Radio56873$SetRingtoneReceiver setRingtoneReceiver;

  /**
   * A value of -1 means unset; onCreate fills it from ActionBarHelper.getActionBarTheme, and the
   * share text uses it to get the list name.
   */
  int themeColor = -1;

  /**
   * Refreshed from PodcastPreferences on every onStart.
   */
  private SourceType playerType = SourceType.STREAM;
  /**
   * One Toast reused by showToast, so each new message replaces the text of the previous one.
   */
  private Toast toast = null;

  boolean isBound = false;
  /**
   * Set while a bind is in flight so that onStart and playTrack do not bind twice; onStop clears
   * it only when isBound is set.
   */
  private boolean bindPending = false;

  /**
   * These flags gate the ringtone, notification, alarm and share context menu entries, and
   * hasShareAction gates the share action provider in the options menu.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  private boolean hasShareAction = false;

  boolean isAutoNext = false;

  /**
   * Used by onPrepareDialog to post track info runnables, because the progress dialog may not have
   * been created yet.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation recorded in onCreate.
   */
  private int lastRotation = -1;

  private ServiceConnection audioServiceConnection = new RadioPlaybackConnection(this);
  private ServiceConnection cacheServiceConnection = new RadioCacheConnection(this);

  /**
   * Started and stopped only through startProgressTimer and stopProgressTimer.
   */
  ProgressTimer progressTimer = new ProgressTimer(new RadioBlinkTask(this));

  /**
   * Posted on timeCurrentView with a one-second delay by updatePlaybackUi, and removed before each
   * repost and in onStop.
   */
  Runnable positionUpdater = new RadioProgressUpdater56873(this);

  /**
   * Same formatter that updatePlaybackUi uses; the service receiver calls it for POSITION_CHANGED.
   */
  static String formatTime(int position) {
    return TimeFormatter.format(position);
  }

  /**
   * Answer a label describing the song: title, artist, album and year details plus the stream URL for streams.
   * @param item the AudioItem to query.
   * @return the "listening to" text for the item.
   */
  private String buildNowPlayingText(AudioItem item) {
    // Starts empty, so a null item still yields the listening_to string with an empty argument.
    String nowPlaying = "";
    if (item != null) {
      nowPlaying = item.getTitle();
      // With no title the text falls back to the URI, or to an empty string if the URI is also
      // missing or empty.
      if (nowPlaying == null || nowPlaying.length() <= 0) {
        // Without a title fall back to the URI
        nowPlaying = item.getUri();
        if (nowPlaying != null && nowPlaying.length() > 0) {
          nowPlaying = item.getUri();
        } else {
          nowPlaying = "";
        }
      } else {
        // Add artist, album and year
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = (artist != null && artist.length() > 0);
        boolean hasAlbum = (album != null && album.length() > 0);
        boolean hasYear = (year != null && year.length() > 0);
        // Details go in parentheses, joined by ", " and skipping blanks. For example, title
        // "Song", artist "A", no album and year "1999" give "Song (A, 1999)"; album only gives
        // "Song (Album)".
        if (hasArtist || hasAlbum || hasYear) {
          nowPlaying = nowPlaying + " (";
          if (hasArtist) {
            nowPlaying = nowPlaying + artist;
            if (hasAlbum) {
              nowPlaying = nowPlaying + ", " + album;
            }
            if (hasYear) {
              nowPlaying = nowPlaying + ", " + year;
            }
          } else if (hasAlbum) {
            nowPlaying = nowPlaying + album;
            if (hasYear) {
              nowPlaying = nowPlaying + ", " + year;
            }
          } else if (hasYear) {
            nowPlaying = nowPlaying + year;
          }
          nowPlaying = nowPlaying + ")";
        }

        // If it is a stream then show that too
        if (item.hasStreamUrl()) {
          // For stream items the URI follows after a single space, so the example becomes "Song
          // (A, 1999) " plus the URI.
          if (nowPlaying.length() > 0) {
            nowPlaying += " ";
          }
          nowPlaying += item.getUri();
        }
      }
    }

    // The built text is always wrapped in the listening_to format string, so the result is never
    // the bare title.
    String listeningTo = getString(R.string.listening_to, nowPlaying);
    return listeningTo;
  }

  private void setRingtone(int position, int type) {
    // Make sure the external storage is mounted
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      // Each failure path shows a long toast: no playlist, no item at the position, a live stream,
      // a ringtone request on a device with a phone type, or no mounted external storage.
      if (playlist != null) {
        // Get the item at the specified position in the list and if there is one,
        // ask SetRingtoneService to set the track
        AudioItem item = null;
        // An out-of-range position leaves item null, which leads to the could-not-get-item toast.
        if (playlist.isValidIndex(position)) {
          item = playlist.getItem(position);
        }
        if (item != null) {
          if (item.getSourceType().isLive()) {
            String msg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
          } else if (!isNoTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else {
            // SetRingtoneService receives the item, the playlist folder and the RingtoneManager
            // type; its RINGTONE_SET and ERROR broadcasts reach SetRingtoneReceiver.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG)
          .show();
    }
  }

  private void loadPlaylist(long maxAgeMs) {
    // Asks Radio56873_PlaylistManager to load the saved file with MAX_AGE_MILLISECS set to
    // maxAgeMs. onCreate passes 86400000 (24 hours) or 0, and the receiver's PLAYLIST_NOT_LOADED
    // branch falls back to expandPlaylist.
    Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56873.PlaylistManager.action.LOAD", null, this,
        Radio56873_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56873_playlist.json");
    intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
    startService(intent);
  }

  /**
   * Create or update the list adapter so the list reflects the current playlist.
   */
  private void updateListAdapter(ListView list) {
    // A null list view does nothing, so no adapter update, scroll restore, sync or cache task
    // happens.
    if (list != null) {
      ListAdapter adapter = getListAdapter();
      // The first call creates a PlaylistAdapter; later calls swap the playlist into the existing
      // adapter, which the cast requires to be a PlaylistAdapter.
      if (adapter == null) {
        adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56873);
        setListAdapter(adapter);
      } else {
        PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
        if (pa != null) {
          pa.setPlaylist(playlist);
        }
      }
      // Restore the scroll position
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        // Restores the position written by savePlaybackState, defaulting to row 0 at offset 0 when
        // nothing was saved.
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }

      // If we were waiting for a sync then do it now
      if (pendingSync && playlist != null && audioService != null) {
        // sameList records whether this playlist contains the service's playlist. Track 0 starts
        // if the service is playing, or if it is preparing a different list.
        boolean sameList = playlist.containsPlaylist(audioService.getPlaylist());

        // Start the first track if the service is playing, or preparing another playlist
        if (audioService.isPlaying()
            || (audioService.isPreparing() && !sameList)) {
          playTrack(0);
        }

        // Cleared here whether or not a track was started, so the deferred sync runs at most once.
        pendingSync = false;
      }
      // A new CacheUpdateTask runs on every adapter update; only the latest is kept, and onStop
      // cancels that one.
      trackInfoFetcher = new CacheUpdateTask();
      trackInfoFetcher.radio = this;
      trackInfoFetcher.execute();
    }
  }

  /**
   * Static bridge that lets the receivers reach the private updateListAdapter.
   */
  static void refreshListAdapter(Radio56873 activity, ListView list) {
    activity.updateListAdapter(list);
  }

  private void setPlaylistMode(PlaylistMode mode, String toast) {
    // The mode goes to both the activity's playlist and the service's playlist, so a running
    // service follows it at once, and is then persisted.
    if (playlist != null) {
      playlist.setPlaylistMode(mode);
    }

    Playlist audioPlaylist = null;
    if (audioService != null) {
      audioPlaylist = audioService.getPlaylist();
    }
    if (audioPlaylist != null) {
      audioPlaylist.setPlaylistMode(mode);
    }

    // Save the new mode for next time we open this list.
    SharedPreferences pref = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
    if (pref != null) {
      SharedPreferences.Editor prefEditor = pref.edit();
      if (prefEditor != null) {
        prefEditor.putString("PLAYLIST_MODE", mode.name());
        prefEditor.commit();
      }
    }

    // A null or empty toast string, as the options menu passes, changes the mode silently.
    if (toast != null && toast.length() > 0) {
      showToast(toast);
    }
  }

  private void setRepeatMode(RepeatMode mod, String toast) {
    // Sets the mode on the service and on this playlist, and persists it as "REPEAT_MODE" in the
    // same preferences file as the playlist mode.
    if (audioService != null) {
      audioService.setRepeatMode(mod);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mod);
    }

    // Save the new repeat mode
    SharedPreferences pref = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
    if (pref != null) {
      SharedPreferences.Editor prefEditor = pref.edit();
      if (prefEditor != null) {
        prefEditor.putString("REPEAT_MODE", mod.name());
        prefEditor.commit();
      }
    }

    // Show appropriate toast
    if (toast != null && toast.length() > 0) {
      showToast(toast);
    }
  }

  private void showToast(String text) {
    // Null or empty text shows nothing; otherwise the shared toast is created once and retargeted.
    if (text != null && text.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(text);
        toast.show();
      }
    }
  }

  private void updatePlayPauseButtons(boolean isPlaying) {
    // Show either the play or the pause button depending on whether
    // the audio service is playing our playlist
    boolean isPlayingCurrent = isPlaying && isPlayingCurrentPlaylist();
    // The buttons are looked up lazily because the controls come from a ViewStub inflated in
    // onCreate.
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (isPlayingCurrent) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (isPlayingCurrent) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Constant false; the receivers call it alongside showsCurrentTime before refreshing the UI.
   */
  static boolean isSeekable() {
    return false;
  }

  static boolean isCached(Radio56873 activity, String uri) {
    // True only with a bound cache service, a non-empty uri and an existing file at the service's
    // cache path for that uri.
    return activity.audioCacheService != null && uri != null && uri.length() > 0
        && new File(activity.audioCacheService.getCacheFilePath(uri)).exists();
  }

  /**
   * @param pos the 0 based position in the current audio item list.
   */
  private void playTrack(int pos) {
    // The current index is set before the playlist is handed over, so the service receives a list
    // already pointing at pos.
    if (playlist != null) {
      playlist.setCurrentIndex(pos);
    }
    // The item comes from the list adapter at pos, so pos must be a valid adapter position.
    AudioItem item = (AudioItem) getListAdapter().getItem(pos);
    if (item != null && audioService != null) {
      // Reset and autoplay off before the explicit play intent, so only the requested track
      // starts.
      audioService.setPlaylist(playlist);
      audioService.reset();
      audioService.setAutoPlay(false);

      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", pos);
      // The play intent names the track through TRACK_INDEX.
      startService(intent);

      // Clearing the cached title view makes updatePlaybackUi look it up again and re-read the
      // service's title.
      trackTitleView = null;
      // If unbound, the same intent is used to bind and bindPending is set so onStart won't bind
      // again; when already bound the UI is refreshed at once.
      if (!isBound) {
        bindPending = true;
        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      } else {
        updatePlaybackUi();
      }
    }
  }

  /**
   * Hand the new playlist to the audio service, keeping the service's current track where possible.
   */
  static void syncPlaylistWithService(Radio56873 activity, Playlist newPlaylist) {
    // Needs both a service and a new playlist. If the service has no playlist, the new one is
    // handed over without any index matching.
    if (activity.audioService != null && newPlaylist != null) {
      Playlist audioServicePlaylist = activity.audioService.getPlaylist();
      if (audioServicePlaylist != null) {
        Playlist.clearCache();
        // When the service's list is not the same as the activity's current playlist, the
        // service's current track is located in the new list, unless the service's list does not
        // contain the new one, in which case nothing is handed over.
        if (!audioServicePlaylist.isSameAs(activity.playlist)) {
          if (!audioServicePlaylist.containsPlaylist(newPlaylist)) {
            return;
          }
          // Find the service's current track in the new playlist
          int newIndex = audioServicePlaylist.getCurrentIndex();
          // The service's index is trusted only if it is not -1 and its item matches the service's
          // current item. Otherwise the new list is searched by item, then by URI; for example, a
          // track at index 4 in the old list found at 6 in the new one gives index 6.
          if (newIndex == -1 || !AudioItem.isSameItem(audioServicePlaylist.getItem(newIndex),
              activity.audioService.getCurrentItem())) {
            AudioItem serviceItem = activity.audioService.getCurrentItem();
            if (serviceItem != null) {
              newIndex = newPlaylist.indexOf(serviceItem);
              if (newIndex == -1) {
                newIndex = newPlaylist.indexOfUri(serviceItem.getUri());
              }
            } else {
              newIndex = -1;
            }
          }
          // An index of -1 or one out of range leaves the new playlist's own current index
          // untouched.
          if (newPlaylist.isValidIndex(newIndex)) {
            newPlaylist.setCurrentIndex(newIndex);
          }
        }
        // The player state is copied so the new list reflects whether the service is playing.
        newPlaylist.setPlayerState(activity.audioService.getPlayerState());
      }
      // Handing over the playlist and resetting the service happen whenever a service exists and
      // the early return was not taken.
      activity.audioService.setPlaylist(newPlaylist);
      activity.audioService.reset();
    }
  }

  static void showPlayingButtons(Radio56873 activity, boolean isPlaying) {
    activity.updatePlayPauseButtons(isPlaying);
  }

  private void setCurrentTime(String timeText) {
    // Looked up lazily; with no time view, the text is dropped.
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(timeText);
    }
  }

  static boolean showsCurrentTime() {
    return true;
  }

  private String getRingtoneTypeName(int type) {
    String nameId = null;
    // Only the three RingtoneManager types are accepted; any other value throws
    // IllegalArgumentException, and setRingtone passes only these three.
    switch (type) {
      case RingtoneManager.TYPE_ALARM:
        nameId = getString(R.string.alarm_sound);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        nameId = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_RINGTONE:
        nameId = getString(R.string.ringtone);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return nameId;
  }

  private void setTrackTitle(String title) {
    // statusText is updated even when no title view is found, so saved state still carries the
    // text.
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  static boolean showsNowPlayingText() {
    return true;
  }

  /**
   * Clears the field and returns the cleared value, null.
   */
  static AudioItem clearTrackInfoItem(Radio56873 activity) {
    activity.trackInfoItem = null;
    return null;
  }

  /**
   * Constant false.
   */
  static boolean isCacheEnabled() {
    return false;
  }

  /**
   * Zeroes the saved scroll offset and returns that new value.
   */
  static int clearTrackInfoScrollY(Radio56873 activity) {
    activity.trackInfoScrollY = 0;
    return 0;
  }

  /**
   * Repeat mode that the playlist manager receiver applies to every loaded or expanded playlist.
   */
  static RepeatMode getDefaultRepeatMode() {
    return RepeatMode.OFF;
  }

  /**
   * Drops the task reference without cancelling the task, and returns null.
   */
  static TrackInfoTask clearTrackLoadTask(Radio56873 activity) {
    activity.trackLoadTask = null;
    return null;
  }

  /**
   * Expand playlist on a background task
   */
  final void expandPlaylist() {
    // Builds an empty named playlist with the current mode, repeat OFF and this class as owner,
    // and parks it in the manager's static slot. The EXPAND intent then names the resource arrays
    // to fill it from and asks for a save afterwards.
    Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56873.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Radio56873_PlaylistManager.class);
    PlaylistBuilder builder = new PlaylistBuilder(this).setName("Radio56873/radio_playlist_339320_315366_56873")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setMode(getPlaylistMode()).setRepeat(RepeatMode.OFF)
        .setOwner(getClass().getName());
    Playlist newPlaylist = builder.build();
    if (newPlaylist != null) {
      // Give it to the playlist manager so it can expand it
      Radio56873_PlaylistManager.setCurrentPlaylist(newPlaylist);

      intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
          R.array.Radio56873_track_files);
      intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Radio56873_track_titles);
      intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Radio56873_track_descriptions);
      intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Radio56873_track_types);
      intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56873_playlist.json");
      intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      // The result returns as PLAYLIST_EXPANDED or ERROR to the playlist manager receiver, which
      // hides the progress indicator in both cases; for ERROR that holds only when the status is
      // ERROR_EXPANDING.
      startService(intent);

      // Let the user know we're busy
      showRefreshProgress();
    } else {
      // Fall back to the current playlist
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      // If the builder returns null, the list keeps showing whatever playlist is already set.
      updateListAdapter(getListView());
    }
  }

  /**
   * Answer the playback mode: the playlist's, else the service's default, else sequential.
   * @return the PlaylistMode.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode mode = null;
    if (mode == null) {
      // Priority: the playlist's own mode, then the service default, then SEQUENTIAL when neither
      // exists.
      if (playlist != null) {
        mode = playlist.getPlaylistMode();
      } else if (audioService != null) {
        mode = audioService.getDefaultPlaylistMode();
      } else {
        mode = PlaylistMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  private void savePlaybackState() {
    // Save the list position & selection, and if we have a playlist the current track position
    int index = getListView().getFirstVisiblePosition();
    // Saves the first visible row and its pixel offset, or 0 when the list has no children, for
    // updateListAdapter to restore.
    View v = getListView().getChildAt(0);
    int top = (v == null) ? 0 : v.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        // Player state and current track are written only when a playlist exists, under
        // "playerState" and "currentTrack".
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  static void showTrackTitle(Radio56873 activity, String title) {
    activity.setTrackTitle(title);
  }

  static void showCurrentTime(Radio56873 activity, String timeText) {
    activity.setCurrentTime(timeText);
  }

  /**
   * Answer true if the audio service is alive and playing our playlist.
   *
   * @return true if the audio service is alive and playing our playlist.
   */
  final boolean isPlayingCurrentPlaylist() {
    // The ternary applies to the whole conjunction, so the result is false unless both the service
    // and the playlist exist and the playlist contains the service's playlist.
    return (audioService != null) && (playlist != null) ? playlist.containsPlaylist(audioService.getPlaylist()) : false;
  }

  static void startProgressTimer(Radio56873 activity) {
    // Requires the time view to have been looked up already; before that, the timer does not
    // start.
    if (activity.progressTimer != null && activity.timeCurrentView != null) {
      activity.progressTimer.start();
      activity.timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  private boolean isNoTelephony() {
    TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    // True when there is no TelephonyManager, or when the phone type is anything other than
    // PHONE_TYPE_NONE.
    return (manager == null) || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private Intent createShareIntent() {
    // Use the current track, or the playlist's current item
    String nowPlayingText = "";
    // Prefers the service's live title, skipping a no_track title, and appends the stream URI for
    // stream items.
    if (audioService != null && audioService.hasCurrentTrack()) {
      String info = audioService.getTrackTitle();
      if (info != null && info.length() > 0 && !info.equals(getString(R.string.no_track))) {
        nowPlayingText = getString(R.string.listening_to, info);
      }

      // And if we're streaming then add the URL
      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.hasStreamUrl()) {
        if (nowPlayingText.length() > 0) {
          nowPlayingText += " ";
        }
        nowPlayingText += item.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      nowPlayingText = buildNowPlayingText(playlist.getCurrent());
    }

    // An empty result falls back to the theme's list name inside listening_to.
    if (nowPlayingText.length() == 0) {
      // Nothing to describe, so use the name of the list
      String listName = ActionBarHelper.getThemeName(this, themeColor);
      nowPlayingText = getString(R.string.listening_to, listName);
    }

    // Finally create the intent
    Intent intent = new Intent(Intent.ACTION_SEND);
    // A plain-text ACTION_SEND intent; the caller picks the target app.
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

    return intent;
  }

  /**
   * Start the indeterminate progress indicator for the refresh icon.
   */
  private void showRefreshProgress() {
    // If the menu hasn't been created yet, the request is deferred through startProgressWhenReady.
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      startProgressWhenReady = false;
    } else {
      // Remember to start the progress indicator when we get the refreshItem
      startProgressWhenReady = true;
    }
  }

  /**
   * Lazily finds the seek bar, zeroes it, and sets the time text to 0:00.
   */
  static void resetPosition(Radio56873 activity) {
    if (activity.seekBar == null) {
      activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
    }
    if (activity.seekBar != null) {
      activity.seekBar.setProgress(0);
    }
    activity.setCurrentTime("0:00");
  }

  final void hideRefreshProgress() {
    // Also clears any deferred start, so a later menu creation won't show the indicator.
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    startProgressWhenReady = false;
  }

  /**
   * Reflect the current playback UI based on the current AudioService state.
   */
  final void updatePlaybackUi() {
    // Does nothing unless the bound service is playing this activity's playlist.
    if (audioService != null && isPlayingCurrentPlaylist()) {
      if (audioService.hasCurrentTrack()) {
        // The title is set only when the view hasn't been looked up yet; playTrack and onStop null
        // it to force a refresh.
        if (trackTitleView == null) {
          setTrackTitle(audioService.getTrackTitle());
        }
        int currentPosition = audioService.getPosition();
        // A position of -1 from the service is shown as 0:00.
        if (currentPosition != -1) {
          setCurrentTime(TimeFormatter.format(currentPosition));
        } else {
          setCurrentTime("0:00");
        }
        if (audioService.isTimerActive() && timeCurrentView != null) {
          // Removing before posting keeps at most one pending updater, and the first tick comes
          // after one second.
          timeCurrentView.removeCallbacks(positionUpdater);
          timeCurrentView.postDelayed(positionUpdater, 1000 /* 1 sec */);
        }
      } else {
        setCurrentTime("0:00");
      }
      // Button state follows the service timer rather than the player state.
      updatePlayPauseButtons(audioService.isTimerActive());
    }
  }

  /**
   * Save the playlist asynchronously in the background.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56873.PlaylistManager.action.SAVE", null, this,
        Radio56873_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56873_playlist.json");
    // The intent carries only the file name, so the playlist is placed in the manager's static
    // slot before the service starts.
    Radio56873_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  static void stopProgressTimer(Radio56873 activity) {
    // Stops the shared timer; the time view's visibility is left alone.
    if (activity.progressTimer != null) {
      activity.progressTimer.stop();
    }
  }

  static void playFirstTrack(Radio56873 activity) {
    // Plays index 0 through playTrack.
    activity.playTrack(0);
  }

  static boolean clearPendingSync(Radio56873 activity) {
    // Clears the deferred sync and returns the new value, false.
    activity.pendingSync = false;
    return false;
  }

  static PendingTask clearPendingTask(Radio56873 activity) {
    // Drops the pending task reference and returns null.
    activity.pendingTask = null;
    return null;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // Records the back press before the default handling finishes the activity.
    LifecycleTracker.trackBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    if (v != null) {
      int id = v.getId();
      // Play hands over this playlist, resets the service, and sends a play intent for the current
      // index, or 0 with no playlist, with a PLAYER_TYPE extra of 3, the same value onStart sends.
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.reset();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
          intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.prev) {
        // When the service plays this list, prev goes through the service. Otherwise only the
        // local playlist cursor moves and the list is repainted to move the highlight.
        if (isPlayingCurrentPlaylist()) {
          Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.skipPrevious();
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        // Next follows the same split as prev, advancing the local cursor with
        // AdvanceReason.MANUAL when the service is elsewhere.
        if (isPlayingCurrentPlaylist()) {
          Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.advance(AdvanceReason.MANUAL);
          // Update the adapter so we highlight the selected item
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // Toggles between SEQUENTIAL and SHUFFLE, so any other mode is switched to SEQUENTIAL.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
        }
      } else if (id == R.id.indicator_repeat_box) {
        // Cycle: single, all, none
        RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
        // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, reading the current mode
        // from the playlist (OFF without one) and toasting the new mode.
        switch (mode) {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
          default:
            break;
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    int itemId = item.getItemId();
    boolean handled;
    if (itemId != -1) {
      // The item id is the list position given in onCreateContextMenu, and the group id selects
      // the action; listOffset turns the position back into a playlist index.
      int position = listOffset + itemId;
      switch (item.getGroupId()) {
        case 18: // Reset progress
          if (audioService != null && playlist != null) {
            boolean repaint;
            // On the track the service is playing from this list, the service is reset and its
            // queue cleared before the cached progress is zeroed. For other tracks only the cached
            // progress is zeroed, and only with a cache service.
            if (playlist.containsPlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
              audioService.reset();
              audioService.setAutoPlay(false);
              audioService.clearQueue();
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getUri(position), 0);
              }
              repaint = true;
            } else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(position), 0);
              repaint = true;
            } else {
              repaint = false;
            }
            // The list is repainted only when something was reset, so progress marks refresh.
            if (repaint) {
              BaseAdapter adapter = (BaseAdapter) getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case 17: // Stop
          // Stop and pause act only on the current track of this playlist while the service is
          // playing it, after reset and with autoplay off.
          if (audioService != null && playlist != null
              && playlist.containsPlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
          }
          break;
        case 16: // Pause
          if (audioService != null && playlist != null
              && playlist.containsPlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
          }
          break;
        case 15: // Resume
          // Resume and play both restart the track through playTrack.
          playTrack(position);
          break;
        case 14: // Play
          playTrack(position);
          break;
        case 13: // Cancel download
          // Cancelling needs a bound cache service; there is no intent fallback.
          if (playlist != null && audioCacheService != null) {
            AudioItem item2 = playlist.getItem(position);
            if (item2 != null) {
              audioCacheService.cancelDownload(item2.getUri());
            }
          }
          break;
        case 12: // Download
          if (playlist != null) {
            AudioItem item2 = playlist.getItem(position);
            // Only cacheable, non-live items are downloaded, through the bound cache service or a
            // DOWNLOAD intent with AUTOPLAY false.
            if (item2 != null && item2.canCache() && !item2.getSourceType().isLive()) {
              if (audioCacheService != null) {
                audioCacheService.download(item2.getUri(), false, false);
              } else {
                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          break;
        case 11: // Download & Play
          if (playlist != null) {
            AudioItem item2 = playlist.getItem(position);
            // Same as download, except the service call's last argument and the AUTOPLAY extra are
            // true.
            if (item2 != null && item2.canCache() && !item2.getSourceType().isLive()) {
              if (audioCacheService != null) {
                audioCacheService.download(item2.getUri(), false, true);
              } else {
                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
          break;
        case 1: // Ringtone
          // Each ringtone type runs only when its enable flag is set; the menu adds these groups
          // under the same flags.
          if (ringtoneEnabled) {
            setRingtone(position, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case 2: // Notification sound
          if (notificationEnabled) {
            setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case 3: // Alarm sound
          if (alarmEnabled) {
            setRingtone(position, RingtoneManager.TYPE_ALARM);
          }
          break;
        case 4: // Share
          // Builds a share intent from the chosen item rather than the playing one, toasting when
          // there is no playlist or item.
          if (shareEnabled) {
            Intent shareIntent = null;
            if (playlist != null) {
              AudioItem currentItem = playlist.getItem(position);
              if (currentItem != null) {
                String nowPlayingText = buildNowPlayingText(currentItem);
                if (nowPlayingText.length() == 0) {
                  String listName = ActionBarHelper.getThemeName(this, themeColor);
                  nowPlayingText = getString(R.string.listening_to, listName);
                }

                // Finally create the intent and fire.
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        case 6: // Info...
          if (playlist != null) {
            AudioItem item2 = playlist.getItem(position);
            if (item2 != null) {
              // The info path records the item and shows dialog 3; onPrepareDialog then starts the
              // matching info task.
              item2.getSourceType().isLive();
              // Set which item we'll provide info for and then show the dialog
              // which in turn will start a background task to retrieve the info.
              trackInfoItem = item2;
              showDialog(3);
            }
          }
          break;
        case 19: // Remove from cache
          if (playlist != null) {
            AudioItem item2 = playlist.getItem(position);
            if (item2 != null) {
              // Deletes the cached file through the bound service, or through a DELETE intent when
              // not bound.
              if (audioCacheService != null) {
                audioCacheService.deleteCache(item2.getUri());
              } else {
                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
                startService(intent);
              }
            }
          }
          break;
        default:
          // Unknown groups return super's result straight away, without marking the item handled.
          return super.onContextItemSelected(item);
      }
      handled = true;
    } else {
      // An item id of -1 carries no list position, so it is left to the superclass.
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    // The controls stub is swapped to radio_controls and inflated without an id; if inflation
    // yields nothing, the stub is hidden.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(View.NO_ID);
      View v = stub.inflate();
      if (v == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView textView = ((TextView) v.findViewById(R.id.track_title));
        if (textView != null) {
          try {
            // Parse failure is ignored, leaving the default title colour.
            textView.setTextColor(ColorParser.parseColor("#bebebe"));
          } catch (IllegalArgumentException e) {
            // ignore
          }
        }
      }
    }

    // Wires play, pause and stop to onClick; prev, next and the mode boxes are expected to reach
    // onClick through the layout.
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    if (stopButton == null) {
      stopButton = (ImageButton) findViewById(R.id.stop);
    }
    if (stopButton != null) {
      stopButton.setOnClickListener(this);
    }

    // Apply the correct action bar style
    if (themeColor == -1) {
      // Use the application's selected theme color
      themeColor = ActionBarHelper.getActionBarTheme(this);
    }
    // The logo choice is applied first, then the theme colour chosen above.
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.applyActionBarStyle(actionBar, false, sThemeHelper.usesLogo(this, "list"));
    }
    if (actionBar != null) {
      ActionBarHelper.applyTheme(this, actionBar, themeColor);
    }

    ListView listView = getListView();
    // Enables the per-row menu built in onCreateContextMenu.
    registerForContextMenu(listView);

    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56873_background_image);
    }
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      // ARGB with alpha 0x7F, so a roughly half-transparent dark grey frosting over the background
      // image.
      frosting.setBackgroundColor(0x7F333333);
    }

    boolean downloadTrackInfo = false;

    // Restore any we were showing
    if (savedInstanceState != null) {
      // Determine if we were loading/showing a track info dialog when our activity was stopped.
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      // If we were getting track data then trackInfoItem will be non-null
      trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      // A saved track info item means its info was still being fetched when the activity stopped.
      downloadTrackInfo = (trackInfoItem != null);

      // Restore our track info title, artist, etc.
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      // Restore the track status text
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        // Restores the title view text as well as the field.
        setTrackTitle(statusText);
      }

      startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    pendingSync = false;
    // When the manager is idle, the playlist is loaded or built now; when it is busy, its
    // broadcasts will deliver the playlist later.
    if (!Radio56873_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.canExpand(this, R.array.Radio56873_track_types, R.array.Radio56873_track_files);
      if (playlistExpandable) {
        // Load the saved playlist (if it isn't too old)
        needRefreshAction = true;
        // 86400000 ms is 24 hours. A pending or open track info dialog forces 0.
        long ageMs = 86400000L;
        if (showingTrackInfo || downloadTrackInfo) {
          ageMs = 0;
        }
        loadPlaylist(ageMs);
      } else {
        // No option to expand so create the playlist from resources
        playlist = new PlaylistBuilder(this).setName("Radio56873/radio_playlist_339320_315366_56873").setResources(
            this, R.array.Radio56873_track_files, R.array.Radio56873_track_titles, R.array.Radio56873_track_descriptions,
            R.array.Radio56873_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setMode(getPlaylistMode())
            .setRepeat(RepeatMode.OFF).setOwner(getClass().getName()).build();
        // Bind the playlist to the list view
        updateListAdapter(listView);
      }
    } else {
      // Flags are recomputed only on a fresh start; on recreation they come from saved state.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.canExpand(this, R.array.Radio56873_track_types, R.array.Radio56873_track_files);
        needRefreshAction = playlistExpandable;
      }

      // Make sure we have a progress indicator if needed
      if (Radio56873_PlaylistManager.isExpanding(this)) {
        // An expand still running gets its indicator back, deferred until the menu exists.
        showRefreshProgress();
      }
    }

    // Volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LifecycleTracker.trackCreate(this);
    AnalyticsHelper.trackScreen(this);

    // Remember our current rotation
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    // Reads the rotation only when a display is returned.
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // The item id for each entry is the raw list position; listOffset is added here only to find
    // the playlist item.
    int index = info.position + listOffset;

    // Nothing is added for an invalid index, so the menu then has no entries.
    if (playlist != null && playlist.isValidIndex(index)) {
      AudioItem item = playlist.getItem(index);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled) {
        // Ringtone is offered only when isNoTelephony is true, meaning no TelephonyManager or a
        // device that reports a phone type.
        if (isNoTelephony()) {
          menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        }
      }
      if (notificationEnabled) {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case 3: // Loading track info
        // Dialog 3 is an indeterminate spinner whose cancel listener receives this activity;
        // onPrepareDialog starts the fetch behind it.
        ProgressDialog loadProgressDialog = new ProgressDialog(this);
        dialog = loadProgressDialog;
        loadProgressDialog.setMessage(getString(R.string.getting_track_info));
        loadProgressDialog.setIndeterminate(true);
        loadProgressDialog.setOnCancelListener(new TrackLoadCancelListener(this));
        break;
      case 2: // Track info
        // Dialog 2 inflates the info layout into trackInfoView, where onPrepareDialog and
        // onSaveInstanceState find it.
        LayoutInflater factory = LayoutInflater.from(this);
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new TrackInfoClickListener(this))
            .setOnCancelListener(new TrackInfoCancelListener56873(this)).create();
        break;
      case 0:
        // Dialog 0 comes from DialogFactory; other ids go to the superclass.
        dialog = DialogFactory.create(this);
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);

    // Add the share intent if enabled
    if (hasShareAction) {
      // With the share action on, the item's provider is cast to ShareActionProvider and seeded
      // with the current share intent; otherwise the item is removed.
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(createShareIntent());
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);
    // Captures the refresh item and replays a progress request that arrived before the menu
    // existed.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);

      if (startProgressWhenReady) {
        showRefreshProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    LifecycleTracker.trackDestroy(this);
    super.onDestroy();

    AudioService service = audioService;

    // Make sure we cancel the task.
    if (trackLoadTask != null) {
      // Cancels the info task with interruption and clears the references the dialogs use.
      trackLoadTask.cancel(true);
      trackLoadTask = null;
    }

    // Clear our references.
    trackInfoItem = null;
    audioService = null;

    // Make sure we release anything hanging on to an image
    if (backgroundImage != null) {
      // Clears both the image and the background drawable so the view holds no bitmap.
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // Negative adjusted positions are ignored.
    int which = position + listOffset;
    if (which >= 0) {
      playTrack(which);
    }
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;
      // Saves the scroll position and state before expanding, so updateListAdapter can restore
      // them afterwards.
      case R.id.refresh:
        // Make sure we save any current state
        savePlaybackState();
        expandPlaylist();
        handled = true;
        break;
      case R.id.share:
        Intent intent = createShareIntent();
        startActivity(intent);
        handled = true;
        break;
      case R.id.shuffle_mode_on:
        // The shuffle items leave handled false, so they also pass through the home check and the
        // superclass.
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          // Repeat changes need a playlist; without one the item falls through to home and super.
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.goto_current_track:
        if (playlist != null) {
          AudioService service = this.audioService;
          // Scrolls to the current track only when the service plays this list and the index is
          // valid; every other case toasts no_current_track.
          if (service != null && isPlayingCurrentPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
            getListView().setSelection(playlist.getCurrentIndex() - listOffset);
            handled = true;
            break;
          }
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      default:
        break;
    }
    // Unhandled items try the action bar home handler before the superclass.
    if (!handled) {
      // Check the home item is currently selected
      handled = ActionBarHelper.handleHomeSelected(this, item);
      if (!handled) {
        // Let the super class handle it
        handled = super.onOptionsItemSelected(item);
      }
    }
    return handled;
  }

  @Override
  protected void onPause() {
    LifecycleTracker.trackPause(this);
    super.onPause();

    // Persists the scroll position and track state on every pause.
    savePlaybackState();

    isRetainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Dialog 2 fills the title and shows each optional field, with its heading and line, only when
    // its text is non-empty; a missing title shows track_has_no_title.
    if (id == 2) {
      if (showingTrackInfo && trackInfoView != null) {
        // Set the available fields
        TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleView != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleView.setText(trackInfoTitle);
          } else {
            titleView.setText(getString(R.string.track_has_no_title));
          }
        }
        {
          // Artist, album, year, shoutcast and description blocks all follow this pattern; only
          // the description also restores the scroll position.
          View divider = trackInfoView.findViewById(R.id.artist_heading);
          View line = trackInfoView.findViewById(R.id.artist_line);
          TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (divider != null) {
              divider.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoArtist);
              textView.setVisibility(View.VISIBLE);
            }
          } else {
            if (divider != null) {
              divider.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
        }
        {
          View divider = trackInfoView.findViewById(R.id.album_heading);
          View line = trackInfoView.findViewById(R.id.album_line);
          TextView textView = (TextView) trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (divider != null) {
              divider.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoAlbum);
              textView.setVisibility(View.VISIBLE);
            }
          } else {
            if (divider != null) {
              divider.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
        }
        {
          View divider = trackInfoView.findViewById(R.id.year_heading);
          View line = trackInfoView.findViewById(R.id.year_line);
          TextView textView = (TextView) trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (divider != null) {
              divider.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoYear);
              textView.setVisibility(View.VISIBLE);
            }
          } else {
            if (divider != null) {
              divider.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
        }
        {
          View divider = trackInfoView.findViewById(R.id.shoutcast_heading);
          View line = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (divider != null) {
              divider.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoShoutcast);
              textView.setVisibility(View.VISIBLE);
            }
          } else {
            if (divider != null) {
              divider.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
        }
        {
          View divider = trackInfoView.findViewById(R.id.description_heading);
          View line = trackInfoView.findViewById(R.id.description_line);
          TextView textView = (TextView) trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (divider != null) {
              divider.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoDescription);
              textView.setVisibility(View.VISIBLE);
              ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                // Scroll restoration is posted so it runs after the current message, once the
                // description text has been set.
                scrollView.post(new ScrollToRunnable(this, scrollView));
              }
            }
          } else {
            if (divider != null) {
              divider.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
        }
      }
    } else if (id == 3) {
      // Start loading the track info for the dialog
      AudioItem item = trackInfoItem;
      // Dialog 3 picks a task by source. Live items use StreamInfoTask, assets use AssetInfoTask
      // with an asset descriptor, and other items use RemoteInfoTask on the URI.
      if (item != null) {
        if (item.getSourceType().isLive()) {
          trackInfoItem = item;
          StreamInfoTask streamTask = new StreamInfoTask(new RemoteInfoCallback(this, item));
          trackLoadTask = streamTask;
          streamTask.execute(new String[] {item.getUri()});
        } else {
          trackInfoItem = item;
          TrackInfoCallback56873 callback = new TrackInfoCallback56873(this, item);
          if (item.isAsset()) {
            AssetInfoTask assetTask = new AssetInfoTask(callback);
            trackLoadTask = assetTask;
            try {
              String trackFile = item.getUri();
              String folder = (playlist != null) ? playlist.getFolder() : null;
              if (folder != null && !"".equals(folder)) {
                // Assets are opened as folder/uri when the playlist has a non-empty folder,
                // otherwise by the bare uri.
                trackFile = folder + "/" + trackFile;
              }
              AssetFileDescriptor assetFd = getAssets().openFd(trackFile);
              assetTask.execute(new AssetFileDescriptor[] {assetFd});
            } catch (IOException e) {
              e.printStackTrace();
              // When the asset can't be opened, the task and item are cleared and
              // TrackInfoRunnable is posted for the item.
              trackLoadTask = null;
              trackInfoItem = null;
              // Use the handler since the dialog may not have been created yet
              if (handler != null) {
                handler.post(new TrackInfoRunnable(this, item));
              }
            }
          } else {
            // Attempt to prefetch URI information
            RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
            trackLoadTask = remoteTask;
            remoteTask.execute(new String[] {item.getUri()});
          }
        }
      } else {
        // Use the handler since the dialog may not have been created yet
        if (handler != null) {
          // No item to fetch: an error runnable is posted instead.
          handler.post(new TrackInfoErrorRunnable56873(this));
        }
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    // Only expandable playlists are refreshed. EXPANDED re-runs the expand, SAVED reloads with a
    // 24-hour maximum age, and any other status does nothing.
    if (playlistExpandable) {
      LifecycleTracker.trackRestart();
      PlaylistStatus status = Radio56873_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        long ageMs = 86400000L;
        loadPlaylist(ageMs);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Read here so onResume can reapply it after the list is rebuilt.
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Restore the list state
    if (listState != null) {
      // Applied once, then cleared so later resumes keep the user's scrolling.
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    LifecycleTracker.trackResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Set a flag that we can check in our lifecycle methods.
    isRetainingConfig = true;

    // The flag set above is cleared again in onPause.
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Save the list view state so we can restore it after we rotate
    listState = getListView().onSaveInstanceState();
    // Stored under "listState", which onRestoreInstanceState reads back.
    outState.putParcelable("listState", listState);

    // The item is saved only while an info fetch is pending, which onCreate uses to detect one.
    if (trackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    // Save the Y offset of the scroll view if it's showing
    if (showingTrackInfo && trackInfoView != null) {
      // The scroll offset is captured only while the info dialog is showing.
      View view = trackInfoView.findViewById(R.id.scrollview);
      if (view != null) {
        trackInfoScrollY = view.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    // Save the title, artist, album and description
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    // Save the status text
    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();

    LifecycleTracker.trackStart(this);

    ActionBarHelper.setActionBarColor(getSupportActionBar(), themeColor);

    // Make sure our default player type is up to date
    playerType = PodcastPreferences.getDefaultPlayMode(this);

    // Bind to the audio service unless we're already bound or binding
    if (!isBound && !bindPending) {
      // Binds with the START action and PLAYER_TYPE 3 unless a bind exists or is pending.
      bindPending = true;
      Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    }
    // The cache service is bound on every start and unbound on every stop.
    bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);

    // Each receiver is registered only when its field is null; onStop nulls them, so each start
    // registers them once.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio56873$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Radio56873$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev315366.app339320.Radio56873.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev315366.app339320.Radio56873.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev315366.app339320.Radio56873.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev315366.app339320.Radio56873.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev315366.app339320.Radio56873.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Radio56873$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // Refreshes the controls against whatever service state already exists.
    updatePlaybackUi();
  }

  @Override
  protected void onStop() {
    super.onStop();

    // An expandable playlist is saved unless the manager is already saving or expanding.
    if (playlistExpandable && !Radio56873_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    // Cancel the task (if there is one)
    if (trackInfoFetcher != null) {
      // Cancels the last cache task started by updateListAdapter.
      trackInfoFetcher.cancel(true);
      trackInfoFetcher = null;
    }
    // Unbind and unregister our receivers
    if (isBound) {
      // The audio service is unbound only if the bind completed; both bind flags are then cleared.
      unbindService(audioServiceConnection);
      isBound = false;
      bindPending = false;
    }
    unbindService(cacheServiceConnection);
    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (setRingtoneReceiver != null) {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    if (timeCurrentView != null) {
      // Stops the pending position updater so it does not run while the activity is stopped.
      timeCurrentView.removeCallbacks(positionUpdater);
    }
    if (trackTitleView != null) {
      // Nulling the cached views makes the lazy lookups run again after a restart.
      trackTitleView = null;
    }
    if (seekBar != null) {
      seekBar = null;
    }

    // Removes the refresh spinner and any deferred start request.
    hideRefreshProgress();

    LifecycleTracker.trackStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService audioService = this.audioService;
  }
}
