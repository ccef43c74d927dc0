/*
 * Shows a playlist of audio tracks as a list with play, pause and stop controls, and drives a
 * separately started AudioService that does the playback. onCreate either asks
 * Radio56910_PlaylistManager to load a saved playlist or builds one from resource arrays. onStart
 * binds the audio and cache services and registers three receivers, and onStop saves, unbinds and
 * unregisters them. The receivers push service state back into shared fields such as playlist,
 * audioService, seekBar, currentTimeView and statusText, while clicks and menu items send play,
 * pause, stop, next and previous intents to the service. Track info is fetched by background tasks
 * behind a progress dialog.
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

public class Radio56910 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Key given to PlaylistBuilder by both expandPlaylist and onCreate.
    */
   private static final String PLAYLIST_KEY = "Radio56910/radio_playlist_339320_315366_56910";
   /**
    * File name passed to the playlist manager for load, expand and save, so all three requests
    * name the same file.
    */
   private static final String PLAYLIST_FILENAME = "Radio56910_playlist.json";

   /**
    * Shared by all instances; onCreate asks it whether the action bar uses a logo.
    */
   private static ThemeHelper sCustomizer = new ThemeHelper();

   /**
    * Dialog ids for showDialog and onCreateDialog. For DIALOG_TRACK_INFO, onPrepareDialog fills in
    * the fields; for DIALOG_TRACK_INFO_PROGRESS, it starts the info task.
    */
   private static final int DIALOG_PROGRESS = 0;
   private static final int DIALOG_TRACK_INFO = 2;   
   private static final int DIALOG_TRACK_INFO_PROGRESS = 3;  

   private static boolean sRetainedFlag = true;
      
   // State information for Track Info
   private View trackInfoView;
   /**
    * Scroll offset of the track info dialog, saved in onSaveInstanceState and read back in
    * onCreate.
    */
   int trackInfoScrollY;

   // We start the service and then bind to it.
   AudioService audioService;
   private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
   AudioCacheService audioCacheService;
   private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
   /**
    * Tracks only the cache service binding; serviceBound and serviceBinding track the audio
    * service.
    */
   boolean bound;
   private boolean retainingConfig;
   private Radio56910$PlaylistManagerReceiver playlistManagerReceiver;
   /**
    * True when the resource arrays hold tracks, so the playlist goes through the manager; saved
    * across recreation and checked by onRestart and onStop.
    */
   private boolean playlistExpandable;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   private CacheSyncTaskB playlistTask;
   /**
    * When set, the next refreshList compares the service's playlist with this one and may restart
    * from track 0; refreshList clears it after the check.
    */
   boolean needsSync;
   
   /**
    * -1 means not yet chosen; onCreate replaces it with the theme id from ActionBarHelper.
    */
   int sourceColor = -1;
   private SourceType sourceType = SourceType.STREAM;
   
   private Toast toast = null;
   
   /**
    * Added to list row positions to get playlist indexes in the click and context-menu handlers,
    * and subtracted when selecting the current track's row.
    */
   private int listOffset;

   /**
    * Last text given to setTrackTitle; saved across recreation and compared with the no-track
    * string by the receivers.
    */
   String statusText;
   boolean showingTrackInfo;
   /**
    * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu replays
    * it once refreshItem is found.
    */
   private boolean startProgressWhenReady;

   private Parcelable listState;
   
   /**
    * Null until the options menu is created, and whenever the refresh item is removed; the spinner
    * methods check it before use.
    */
   private MenuItem refreshItem;
   
   /**
    * Decides whether onCreateOptionsMenu keeps the refresh item; set when the playlist is
    * expandable.
    */
   private boolean needRefreshAction;
   
   TextView currentTimeView;
   SeekBar seekBar;
   /**
    * Started on Preparing and Playing and stopped on Paused and Stopped by the audio receiver,
    * which starts it only once currentTimeView is known.
    */
   ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkVisibilityRunnable(this));
   /**
    * Posted on currentTimeView one second later by updateNowPlaying while the service is
    * progressing, and removed in onStop.
    */
   Runnable progressUpdater = new ProgressUpdateRunnable(this);
   
   // True when bound to the audio service.
   boolean serviceBound = false;
   // True when we are in the process of binding to the service.  
   private boolean serviceBinding = false;

   /**
    * Flags deciding which items onCreateContextMenu adds and whether onContextItemSelected acts on
    * them.
    */
   private boolean ringtoneEnabled = false;
   private boolean notificationSoundEnabled = false;
   private boolean alarmSoundEnabled = false;
   private boolean shareEnabled = true;
   /**
    * Decides whether onCreateOptionsMenu keeps the share action.
    */
   private boolean shareAvailable = false;
   
   /**
    * The playlist shown in the list; replaced by the playlist receiver after a load or an
    * expansion, and null until then on the expandable path.
    */
   Playlist playlist;

   private TextView trackTitleView;

   /**
    * Item whose info is being fetched; set before the progress dialog is shown, saved across
    * recreation, and cleared when fetching fails.
    */
   AudioItem pendingTrackInfoItem;
   TrackInfoTask trackInfoTask;

   private ImageView backgroundImage;

   private ImageButton playButton;

   private ImageButton pauseButton;

   private ImageButton stopButton;

   private Radio56910$AudioServiceReceiver audioServiceReceiver;

   private Radio56910$SetRingtoneReceiver ringtoneReceiver;
   
   boolean blinkVisible = false;
      
   /**
    * Created on the thread that builds the activity, so runnables posted to it run on that thread.
    */
   private final Handler handler = new Handler();

   /**
    * Rotation read in onCreate; -1 until then.
    */
   private int displayRotation = -1;
   

   static String formatTime(int position) {
     return TimeFormatter.format(position);
   }
      
   /**
    * Checks, in order, external storage, a playlist, a valid item, a non-stream source and, for
    * ringtones only, a phone radio, showing a toast and returning at the first failure. Only then
    * are the item, the playlist folder and the type handed to SetRingtoneService, whose result
    * comes back as a broadcast to SetRingtoneReceiver.
    */
   private void setAsSound(int position, int soundType) {
     boolean sdCardMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
     if (!sdCardMounted) {
        // getSoundTypeLabel throws for any type other than ringtone, notification or alarm, so
        // soundType must be one of those three.
        String soundTypeMsg = getSoundTypeLabel(soundType);
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeMsg), Toast.LENGTH_LONG).show();
       return;
     }
     
     if (playlist == null) {
       Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
       return;
     }
     
     AudioItem item = null;
     if (playlist.isValidIndex(position)) {
       item = playlist.getItem(position);
     }
     
     if (item == null) {
       Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
       return;
     }       

     if (item.getSourceType().isStream()) {
       String soundTypeMsg = getSoundTypeLabel(soundType);
       Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeMsg), Toast.LENGTH_LONG).show();
       return;
     }

     // A ringtone can only be set on a device with a phone
     if (!canUseCellular() && soundType == RingtoneManager.TYPE_RINGTONE) {
       Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
       return;         
     }
     
     Intent intent = new Intent(this, SetRingtoneService.class);
     intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
     intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
     intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", soundType);
     startService(intent);      
   }

   /**
    * Asks the playlist manager service to load the saved playlist file, passing maxAgeMillis as
    * the maximum age in milliseconds. For example, onCreate passes 86400000 (one day) normally and
    * 0 when restoring dialog state. The answer arrives later as a PLAYLIST_LOADED or
    * PLAYLIST_NOT_LOADED broadcast.
    */
   private void loadPlaylist(long maxAgeMillis) {
     Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.action.LOAD",
                                null, this, Radio56910_PlaylistManager.class);
     intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
     intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
     startService(intent);      
   }

   /**
    * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist, then
    * restores the scroll position saved by saveListPosition. If needsSync is set and the service
    * is loading, or is playing a playlist not compatible with this one, playback restarts at track
    * 0. Each call ends by starting a new CacheSyncTaskB; onStop cancels the last one.
    */
   private void refreshList(ListView listView) {
    if (listView == null) {
      return;
    }
    
    if (getListAdapter() == null) {
      setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56910));
    }
    else {
      PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      // Defaults of 0 and 0 put the first row at the top when nothing has been saved yet.
      int index = prefs.getInt("listIndex", 0);
      int top = prefs.getInt("listTop", 0);
      getListView().setSelectionFromTop(index, top);
    }
    
    if (needsSync && playlist != null && audioService != null) {
      // Find out if we're playing the same playlist
      Playlist playingPlaylist = audioService.getPlaylist();
      boolean matchingTracks = playlist.isCompatibleWith(playingPlaylist);
      if (audioService.isLoading() || (audioService.isPlaying() && !matchingTracks)) {
        // We're playing a different playlist, start from the beginning of this playlist
        playTrack(0);
      }
      // Cleared even when no restart was needed, so the check runs once per sync request.
      needsSync = false;
    }

    playlistTask = new CacheSyncTaskB();
    playlistTask.radio = this;
    playlistTask.execute();
   }

   /**
    * Static entry point for the receiver classes, which cannot call the private instance method.
    */
   static void refreshList(Radio56910 radio, ListView listView) {
     radio.refreshList(listView);
   }
       
   /**
    * Applies the mode to both the shown playlist and the service's playlist, which may be separate
    * objects, then stores its name under PLAYLIST_MODE in the AudioActivity preferences. A null or
    * empty toastMsg shows nothing; the options-menu callers pass null.
    */
   private void setPlaylistMode(PlaylistMode playlistMode, String toastMsg) {
    if (playlist != null) {
      playlist.setPlaylistMode(playlistMode);
    }
    Playlist playingPlaylist = null;
    if (audioService != null) {
      playingPlaylist = audioService.getPlaylist();
    }
    if (playingPlaylist != null) {
      playingPlaylist.setPlaylistMode(playlistMode);
    }

    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEditor = prefs.edit();      
      if (prefsEditor != null) {
        prefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
        prefsEditor.commit();
      }
    }    

    if (toastMsg != null && toastMsg.length() > 0) {
      showToast(toastMsg);
    }
   }
   
   /**
    * Sets repeat on the service itself rather than on its playlist, as well as on the shown
    * playlist, and stores the name under REPEAT_MODE; commit writes the preference synchronously.
    */
   private void setRepeatMode(RepeatMode repeatMode, String toastMsg) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }

    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEditor = prefs.edit();      
      if (prefsEditor != null) {
        prefsEditor.putString("REPEAT_MODE", repeatMode.name());
        prefsEditor.commit();
      }
    }    

    if (toastMsg != null && toastMsg.length() > 0) {
      showToast(toastMsg);
    }
   }
   
   /**
    * Reuses a single Toast, so rapid shuffle or repeat taps replace the message instead of
    * creating a new toast each time.
    */
   private void showToast(String msg) {
     if (msg == null || msg.length() <= 0) {
       return;
     }
     
     if (toast == null) {
       toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
     }
     if (toast != null) {
       toast.setText(msg);
       toast.show();
     }
   }
   
   /**
    * Shows exactly one of play and pause: pause only when the service is progressing and plays
    * this playlist, play otherwise. Each button is looked up if it is not cached yet.
    */
   private void updatePlayPauseButtons(boolean isProgressing) {
     boolean isPlaying = isProgressing && isPlayingPlaylist();
     
     if (playButton == null) {
       playButton = (ImageButton) findViewById(R.id.play);
     }
     if (playButton!= null) {
       if (isPlaying) {
         playButton.setVisibility(View.GONE);
       }
       else {
         playButton.setVisibility(View.VISIBLE);
       }
     }

     if (pauseButton == null) {
       pauseButton = (ImageButton) findViewById(R.id.pause);
     }
     if (pauseButton != null) {
       if (isPlaying) {
         pauseButton.setVisibility(View.VISIBLE);
       }
       else {
         pauseButton.setVisibility(View.GONE);
       }
     }
   }

   static boolean access$3000() {
     return false;
   }

   /**
    * True only when the cache service is bound and a cache file for the uri exists on disk; an
    * unbound service or a null or empty uri gives false.
    */
   static boolean isItemActive(Radio56910 radio, String uri) {
     return radio.audioCacheService != null && uri != null && uri.length() > 0
         && new File(radio.audioCacheService.getCacheFilePath(uri)).exists();
   }

   /**
    * Makes position the current index, then points the service at this playlist, resets it and
    * sends the play action with TRACK_INDEX. If the service is not bound yet, the same intent is
    * used to bind; otherwise the screen is refreshed at once.
    */
   private void playTrack(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }

    ListAdapter adapter = getListAdapter();
    // Reads through the adapter rather than the playlist, so position must be a valid adapter row;
    // a null item returns quietly.
    AudioItem item = (AudioItem) adapter.getItem(position);
    if (item == null) {
      return;
    }
    
    // With no bound service nothing is sent, although the playlist index has already moved.
    if (audioService == null) {
      return;
    }
    
    audioService.setPlaylist(playlist);
    audioService.reset();
    audioService.setAutoPlay(false);
    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
    startService(intent);
    // Clearing the cached view makes updateNowPlaying call setTrackTitle again, since it sets the
    // title only while trackTitleView is null.
    trackTitleView = null;
    
    if (!serviceBound) {
      serviceBinding = true;
      // This will start the service
      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    }
    else { 
      updateNowPlaying();
    }
   }

   /**
    * Hands currentPlaylist to the service while keeping the track the service is on. If the
    * service had a different but compatible playlist, the current index is carried over: the old
    * index if it still points at the service's current item, otherwise that item's position in the
    * new list, otherwise its uri's position. An invalid result leaves the new index alone. An
    * incompatible old playlist returns early and the service keeps it. Sameness is checked against
    * radio.playlist, which callers set to currentPlaylist first.
    */
   static void syncServicePlaylist(Radio56910 radio, Playlist currentPlaylist) {
     if (radio.audioService == null || currentPlaylist == null) {
       return;
     }
     Playlist oldPlaylist = radio.audioService.getPlaylist();
     if (oldPlaylist != null) {
       Playlist.initialize();
       if (!oldPlaylist.isSameAs(radio.playlist)) {
         // The current track can only be carried over between compatible playlists
         if (!oldPlaylist.isCompatibleWith(currentPlaylist)) {
           return;
         }
         int currentIndex = oldPlaylist.getCurrentIndex();
         // Example: an old index of 3 whose item matches the service's current item stays 3; if
         // they differ and the service's item is at 5 in the new list, 5 is used.
         if (currentIndex == -1 || !AudioItem.isSameTrack(oldPlaylist.getItem(currentIndex),
               radio.audioService.getCurrentItem())) {
           AudioItem audioItem = radio.audioService.getCurrentItem();
           if (audioItem == null) {
             currentIndex = -1;
           }
           else {
             currentIndex = currentPlaylist.indexOf(audioItem);
             if (currentIndex == -1) {
               currentIndex = currentPlaylist.indexOfUri(audioItem.getUri());
             }
           }
         }
         if (currentPlaylist.isValidIndex(currentIndex)) {
           currentPlaylist.setCurrentIndex(currentIndex);
         }
       }
       PlayerState state = radio.audioService.getState(); 
       // The player state is copied even when both playlists are the same object.
       currentPlaylist.setPlayerState(state);
     }
     radio.audioService.setPlaylist(currentPlaylist);
     radio.audioService.reset();
   }

   static void showPlayingButtons(Radio56910 radio, boolean isProgressing) {
     radio.updatePlayPauseButtons(isProgressing);
   }
      
   /**
    * Looks up the time view if it is not cached and does nothing if the layout has none; callers
    * pass text already formatted, such as 0:00.
    */
   void setElapsedText(String elapsedText) {
     if (currentTimeView == null) {
       currentTimeView = (TextView) findViewById(R.id.time_current);
     }
     
     if (currentTimeView != null) {
       currentTimeView.setText(elapsedText);
     }
    }

   static boolean refreshServiceState() {
     return true;
   }

   /**
    * Maps a RingtoneManager type to its display string; any other type throws
    * IllegalArgumentException.
    */
   private String getSoundTypeLabel(int soundType) {
     String soundTypeMsg;
     switch (soundType) {
       case RingtoneManager.TYPE_RINGTONE:
         soundTypeMsg = getString(R.string.ringtone);
         break;
       case RingtoneManager.TYPE_NOTIFICATION:
         soundTypeMsg = getString(R.string.notification_sound);
         break;
       case RingtoneManager.TYPE_ALARM:
         soundTypeMsg = getString(R.string.alarm_sound);
         break;
       default:
         throw new IllegalArgumentException("Invalid type: " + soundType);
     }
     return soundTypeMsg;
   }

   /**
    * Builds the share text for an item. Without a title, the uri is used, or an empty string if
    * there is no uri. With a title, album, artist and year are appended in parentheses, separated
    * by commas and skipping empty ones, and the uri follows when the item has a display name.
    * Example: title Song, no album, artist Band and year 1999 give Song (Band, 1999). The text is
    * then wrapped in the listening_to string.
    */
   private String buildTrackLabel(AudioItem item) {
     String trackLabel = "";
     
     if (item != null) {
       trackLabel = item.getTitle();
       if (trackLabel == null || trackLabel.length() <= 0) {
         String uri = item.getUri();
         if (uri != null && uri.length() > 0) { 
           trackLabel = item.getUri();
         }
         else {
           trackLabel = "";
         }
       }
       else {
         String album = item.getAlbum();
         String artist = item.getArtist();
         String year = item.getYear();
          
         boolean hasAlbum = (album != null && album.length() > 0);
         boolean hasArtist = (artist != null && artist.length() > 0);
         boolean hasYear = (year != null && year.length() > 0);
          
         if (hasAlbum || hasArtist || hasYear) {
           trackLabel += " (";
           if (hasAlbum) {
             trackLabel += album;
             if (hasArtist) {
               trackLabel += ", " + artist;
             }
             if (hasYear) {
               trackLabel += ", " + year;
             }          
           }
           else if (hasArtist) {
             trackLabel += artist;
             if (hasYear) {
               trackLabel += ", " + year;
             }          
           }
           else if (hasYear) {
             trackLabel += year;          
           }
           trackLabel += ")";
         }
         if (item.hasDisplayName()) {
           if (trackLabel.length() > 0) {
             trackLabel += " ";
           }
           trackLabel += item.getUri();
         }
       }
     }
      return getString(R.string.listening_to, trackLabel);
    }

   /**
    * Records the text in statusText before touching the view, so the value is kept and saved
    * across recreation even when the view is not found.
    */
   private void setTrackTitle(String title) {
      statusText = title;
      
      if (trackTitleView == null) {
        trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
        trackTitleView.setText(title);
      }
    }

   static boolean access$4000() {
     return true;
   }

   static AudioItem resetTrackInfo(Radio56910 radio) {
     radio.pendingTrackInfoItem = null;
     return null;
   }

   static boolean getCacheKey() {
     return false;
   }

   static int prepareTrackInfoView(Radio56910 radio) {
     radio.trackInfoScrollY = 0;
     return 0;
   }

   static RepeatMode getDefaultRepeatMode() {
     return RepeatMode.OFF;
   }

   static TrackInfoTask updateTrackInfoState(Radio56910 radio) {
     radio.trackInfoTask = null;
     return null;
   }

   /**
    * Builds a new playlist without tracks, using the shared key, the current playlist mode and
    * repeat off, and registers it as the manager's current playlist. The manager is then asked to
    * fill it from the four resource arrays and save it. The spinner stays until the receiver gets
    * PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the builder returns null, a toast is shown
    * and the list is redrawn with the old playlist.
    */
   final void expandPlaylist() {
     Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.action.EXPAND",
                                null, getApplicationContext(), Radio56910_PlaylistManager.class);
     
     Playlist currentPlaylist = new PlaylistBuilder(this)
          .withKey(PLAYLIST_KEY)
          .withLoadMode(PlaylistLoadMode.AUTOMATIC)
          .withPlaylistMode(getPlaylistMode()) 
          .withRepeatMode(RepeatMode.OFF)
          .withOwner(getClass().getName())
          .build();
            
     if (currentPlaylist != null) {
       Radio56910_PlaylistManager.setCurrentPlaylist(currentPlaylist);
       
       intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56910_track_files);
       intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56910_track_titles);
       intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56910_track_descriptions);
       intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56910_track_types);
       intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
       intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
       startService(intent);
       showRefreshProgress();
     }
     else {
       Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
       refreshList(getListView());
     }
   }

  /**
   * The playlist's mode, else the service's, else SEQUENTIAL.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode playlistMode = null;
    if (playlistMode == null) {
      if (playlist != null) {
        playlistMode = playlist.getPlaylistMode();
      }
      else if (audioService != null) {
        playlistMode = audioService.getPlaylistMode();
      }
      else {
        playlistMode = PlaylistMode.SEQUENTIAL;
      }
    }    
    return playlistMode;
  }

  /**
   * Stores the first visible row and its pixel offset, so refreshList can call setSelectionFromTop
   * to return to the same spot; an empty list saves an offset of 0. The player state and current
   * track are saved as well when a playlist exists.
   */
  private void saveListPosition() {
    int position = getListView().getFirstVisiblePosition();
    View itemView = getListView().getChildAt(0);
    int itemTop = itemView == null ? 0 : itemView.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs == null) {
      return;
    }
    SharedPreferences.Editor prefsEditor = prefs.edit();
    if (prefsEditor != null) {
      prefsEditor.putInt("listIndex", position);
      prefsEditor.putInt("listTop", itemTop);
      if (playlist != null) {
        prefsEditor.putString("playerState", playlist.getPlayerState().name());
        prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
      }
      prefsEditor.commit();
    }
  }

  static void showTrackTitle(Radio56910 radio, String title) {
    radio.setTrackTitle(title);
  }

  static void showCurrentTime(Radio56910 radio, String elapsedText) {
    radio.setElapsedText(elapsedText);
  }

  /**
   * Gate used by the receivers and the controls: true only when the service exists and its
   * playlist is compatible with the shown one, as decided by Playlist.isCompatibleWith.
   */
  final boolean isPlayingPlaylist() {
     return audioService != null &&
            playlist != null &&
            playlist.isCompatibleWith(audioService.getPlaylist());
   }   

  /**
   * Uses the same guard as the receivers: the ticker starts only once the time view has been
   * found.
   */
  static void startProgressTimer(Radio56910 radio) {
    if (radio.progressTicker != null && radio.currentTimeView != null) {
      radio.progressTicker.start();
      radio.currentTimeView.setVisibility(View.VISIBLE);
    }
  }
   
   /**
    * Treats the device as phone-capable unless TelephonyManager reports PHONE_TYPE_NONE; if the
    * system service is unavailable it also answers true.
    */
   private boolean canUseCellular() {
     boolean canUseCellular = true;
     
     TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
     if (mgr != null) {
       int phoneType = mgr.getPhoneType();
       if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
         canUseCellular = false;
       }
     }
        
     return canUseCellular;
   }
   
   /**
    * Prefers what the service is playing: its track name unless that is the no-track text, plus
    * the uri for items with a display name. Without a service track it falls back to the
    * playlist's current item through buildTrackLabel. If either path gives empty text, the share
    * name from ActionBarHelper is used. In both cases the result is a plain-text ACTION_SEND
    * intent.
    */
   private Intent buildShareIntent() {
     if (audioService != null && audioService.hasTrack()) {
       String trackLabel = "";
         
       String trackName =  audioService.getTrackName();
       if (trackName != null && trackName.length() > 0) {
         if (!trackName.equals(getString(R.string.no_track))) {
           trackLabel = getString(R.string.listening_to, trackName);
         }
       }
       AudioItem currentItem = audioService.getCurrentItem();
       if (currentItem != null && currentItem.hasDisplayName()) {
         if (trackLabel.length() > 0) {
           trackLabel += " ";
         }
         trackLabel += currentItem.getUri();
       }      
       
       if (trackLabel.length() == 0) {
         trackLabel = getString(R.string.listening_to, ActionBarHelper.getShareName(this, sourceColor));
       }
       Intent shareIntent = new Intent(Intent.ACTION_SEND);
       shareIntent.setType("text/plain");
       shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
       return shareIntent; 
     }
     else {
       String trackLabel = "";
       if (playlist != null && playlist.getCurrentIndex() != -1) {          
         AudioItem item = playlist.getCurrentItem();
         trackLabel = buildTrackLabel(item);
       }
       if (trackLabel.length() == 0) {
         trackLabel = getString(R.string.listening_to, ActionBarHelper.getShareName(this, sourceColor));
       }
   
       Intent shareIntent = new Intent(Intent.ACTION_SEND);
       shareIntent.setType("text/plain");
       shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
       return shareIntent;
       }
   }

   /**
    * Puts an indeterminate spinner in the refresh action if the menu exists; otherwise sets
    * startProgressWhenReady so onCreateOptionsMenu shows it later.
    */
   private void showRefreshProgress() {
      if (refreshItem != null) {
        refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        startProgressWhenReady = false;
      }
      else {
        startProgressWhenReady = true;
      }
    }

   /**
    * Like the receiver's Stopped branch, looks the seek bar up again if onStop cleared it, then
    * zeroes both the bar and the time text.
    */
   static void resetPosition(Radio56910 radio) {
     if (radio.seekBar == null) {
       radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
     }
     if (radio.seekBar != null) {
       radio.seekBar.setProgress(0);
     }
     radio.setElapsedText("0:00");
   }
 
   /**
    * Also clears the pending flag, so a spinner requested before the menu existed is not shown
    * later.
    */
   final void hideRefreshProgress() {
     if (refreshItem != null) {
       refreshItem.setActionView(null);
     }
     startProgressWhenReady = false;
   }
 
   /**
    * Refreshes the title, elapsed time and play/pause buttons from the service, but only when it
    * plays this playlist. The title is set only while the cached view is null, which playTrack and
    * onStop arrange. A position of -1 shows 0:00. While the service is progressing,
    * progressUpdater is posted again one second out; removing it first leaves at most one copy
    * pending.
    */
   final void updateNowPlaying() {
     if (audioService == null) {
       return;
     }
         
     if (!isPlayingPlaylist()) {
       return;
     }
      
     if (audioService.hasTrack()) {
       if (trackTitleView == null) {
         setTrackTitle(audioService.getTrackName());
       }
       
       int position = audioService.getPosition();
       if (position != -1) {
         setElapsedText(TimeFormatter.format(position));
       }
       else {
         setElapsedText("0:00");
       }
       if (audioService.isProgressing() && currentTimeView != null) {
         currentTimeView.removeCallbacks(progressUpdater);
         currentTimeView.postDelayed(progressUpdater, 1000);
         }
     }
     else {
       setElapsedText("0:00");
     }
     updatePlayPauseButtons(audioService.isProgressing());
   }

 
  /**
   * Publishes the shown playlist as the manager's current one before starting the SAVE action; the
   * result comes back as PLAYLIST_SAVED.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.action.SAVE",
                               null, this, Radio56910_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    Radio56910_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  static void resumePlayback(Radio56910 radio) {
    if (radio.progressTicker != null) {
      radio.progressTicker.stop();
    }
  }

  static void startSync(Radio56910 radio) {
    radio.playTrack(0);
  }

  static boolean finishSync(Radio56910 radio) {
    radio.needsSync = false;
    return false;
  }

  static AudioCacheService clearCacheState(Radio56910 radio) {
    radio.audioCacheService = null;
    return null;
  }
   
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    LifecycleTracker.trackBackPressed(this);
    super.onBackPressed();
    }

  /**
   * Play points the service at this playlist again and asks it to play the current index, or 0
   * without a playlist; pause and stop only send their actions. Prev and next go through the
   * service only when it plays this playlist; otherwise they move the shown playlist's index and
   * redraw the list. Shuffle toggles between two modes, and repeat cycles OFF, ONE_TRACK,
   * ALL_TRACKS and back to OFF.
   */
  @Override
  public void onClick(View view) {
     if (view == null) {
       return;
     }
      
     int id = view.getId();
     if (id == R.id.play) {
       if (audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.reset();
         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
         intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
         startService(intent);
         }
       }
      else if (id == R.id.pause) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
         }
       }
      else if (id == R.id.stop) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
      }
      else if (id == R.id.prev) {
        if (isPlayingPlaylist()) {
          Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(intent);
         }
         else if (playlist != null) {
           playlist.previous();
           BaseAdapter adapter = (BaseAdapter) getListAdapter();
           if (adapter != null) {
             adapter.notifyDataSetChanged();
           }
         }
         else {
           Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else if (id == R.id.next) {
         if (isPlayingPlaylist()) {
          Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        }
        else if (playlist != null) {
          playlist.advance(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
         }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
       }
      else if (id == R.id.indicator_shuffle_box) {
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
         }
         else {
           setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
         }
       }
       else if (id == R.id.indicator_repeat_box) {
           // Without a playlist the cycle starts from OFF, so the first tap turns on ONE_TRACK.
           RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
           switch (repeatMode) {
            case OFF: 
              setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
              break;
            
            case ONE_TRACK:
              setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
              break;

            case ALL_TRACKS:
              setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
              break;
         }
       }
     }

  /**
   * The item id carries the list row and the group id carries the action, as set by
   * onCreateContextMenu; adding listOffset turns the row into a playlist index. Each handled group
   * returns true, even when its enabled flag is off or the item is missing, while unknown groups
   * and an id of -1 go to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = false;

    int adjustedPosition = item.getItemId();
    if (adjustedPosition != -1) {
      // Example: row 2 with listOffset 0 gives playlist index 2.
      int position = adjustedPosition + (listOffset);
      int groupId = item.getGroupId();
      switch (groupId) {
        case 1: // Ringtone
          if (ringtoneEnabled) {
            setAsSound(position, RingtoneManager.TYPE_RINGTONE);
          }
          result = true;
          break;
          
        case 2: // Notification Sound
          if (notificationSoundEnabled) {
            setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
          }
          result = true;
          break;

        case 3: // Alarm Sound
          if (alarmSoundEnabled) {
            setAsSound(position, RingtoneManager.TYPE_ALARM);
          }
          result = true;
          break;
          
        case 4: // Share
          if (shareEnabled) {
            Intent shareIntent = null;
            
            if (playlist == null) {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
              break;
            }
            
            AudioItem item1 = playlist.getItem(position);
            if (item1 != null) {
              String trackLabel = buildTrackLabel(item1);
              if (trackLabel.length() == 0) {
                trackLabel = getString(R.string.listening_to, ActionBarHelper.getShareName(this, sourceColor));
              }
              
              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
              result = true;
            }
            else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              break;
            }

            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
          
        case 6: // Track Info
          if (playlist == null) {
            break;
          }
          
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem == null) {
            break;
          }
          
          boolean isStream = audioItem.getSourceType().isStream();    
          pendingTrackInfoItem = audioItem;
          // onPrepareDialog starts the info task for pendingTrackInfoItem when this dialog is
          // shown, so the item must be set first.
          showDialog(DIALOG_TRACK_INFO_PROGRESS);
          result = true;
          break;
           
         // Downloads through the bound cache service when available, otherwise starts the service
         // with the DOWNLOAD action; only cacheable, non-stream items qualify. This group passes
         // true as the last download argument and as AUTOPLAY, unlike group 12.
         case 11: 
           if (playlist == null) {
             break;
           }
           
           audioItem = playlist.getItem(position);
           if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isStream()) {
             if (audioCacheService != null) {
               audioCacheService.download(audioItem.getUri(), false, true);
             }
             else {
               // Will start the service if it isn't running already
               Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                          null, getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
               intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
               startService(intent);
             }
           }
           break;

         // Same as group 11, but with false as the last argument and for AUTOPLAY.
         case 12: // Download
           if (playlist == null) {
             break;
           }
           
           audioItem = playlist.getItem(position);
           if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isStream()) {
             if (audioCacheService != null) {
               audioCacheService.download(audioItem.getUri(), false, false);
             }
             else {
               // Will start the service if it isn't running already
               Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                          null, getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
               intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
               startService(intent);
             }
           }
           break;

         case 13: // Stop downloading
           // Cancelling needs the bound cache service; unlike download and delete, there is no
           // intent fallback.
           if (playlist == null || audioCacheService == null) {
             break;
           }
           
           audioItem = playlist.getItem(position);
           if (audioItem != null) {
             audioCacheService.cancelDownload(audioItem.getUri());
           }
           break;
          
         case 14: // Play track
           playTrack(position);
           break;
             
         case 15: // Start playback
           playTrack(position);
           break;
             
         // Pause and stop act only when the service plays a compatible playlist and the row is the
         // playlist's current index; otherwise nothing is sent.
         case 16: // Pause playback
           if (audioService == null) {
             break;
           }
           if (playlist != null) {
             // Find out if we're playing the same playlist
             Playlist playingPlaylist = audioService.getPlaylist();
             boolean matchingTracks = playlist.isCompatibleWith(playingPlaylist);
             if (matchingTracks && playlist.isAtIndex(position)) {
               audioService.reset();
               audioService.setAutoPlay(false);
               Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
               startService(intent);
             }
           }
           break;
             
         case 17: // Stop playback
           if (audioService == null) {
             break;
           }
           if (playlist != null) {
             // Find out if we're playing the same playlist
             Playlist playingPlaylist = audioService.getPlaylist();
             boolean matchingTracks = playlist.isCompatibleWith(playingPlaylist);
             if (matchingTracks && playlist.isAtIndex(position)) {
               audioService.reset();
               audioService.setAutoPlay(false);
               Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
             }
           }
           break;
             
         // Rewinds the row's saved cache progress to 0, and also stops playback when the row is
         // the playing track. The list is redrawn only when something changed, which for rows that
         // are not playing needs a bound cache service.
         case 18: // Reset to beginning
           if (audioService == null) {
             break;
           }
           
           boolean refreshNeeded = false;
           if (playlist != null) {
             // Find out if we're playing the same playlist
             Playlist playingPlaylist = audioService.getPlaylist();
             boolean matchingTracks = playlist.isCompatibleWith(playingPlaylist);
             if (matchingTracks && playlist.isAtIndex(position)) {
               refreshNeeded = true;
               audioService.reset();
               audioService.setAutoPlay(false);
               audioService.stopPlayback();
               if (audioCacheService != null) {
                 audioCacheService.setProgress(playlist.getUriAt(position), 0);
               }
             }
             else {
               if (audioCacheService != null) {
                 refreshNeeded = true;
                 audioCacheService.setProgress(playlist.getUriAt(position), 0);
               }
             }
           }
           if (refreshNeeded) {
             BaseAdapter adapter = (BaseAdapter) getListAdapter();
             if (adapter != null) {
               adapter.notifyDataSetChanged();
             }
           }
           break;

         // Deletes through the bound service, or else starts the service with the DELETE action.
         case 19: // Remove from cache
           if (playlist == null) {
             break;
           }
           
           audioItem = playlist.getItem(position);
           if (audioItem != null) {
             if (audioCacheService != null) {
               audioCacheService.deleteCache(audioItem.getUri());
             }
             else {
               // Will start the service if it isn't running already
               Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
                                          null, getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
               startService(intent);
             }
           }
           break;
           
         default:
           return super.onContextItemSelected(item);           
      }
      result = true;
    } 
    else {
      result = super.onContextItemSelected(item);           
     }
    
     return result;
   }

  /**
   * Inflates the controls stub, wires the buttons, themes the action bar and registers the list
   * for context menus, then restores saved dialog and title state. The playlist then comes from
   * one of three paths. If the manager is already loading or expanding, the activity waits for its
   * broadcast. If the resources contain tracks, the saved file is loaded. Otherwise the playlist
   * is built directly from the resource arrays and shown.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.audio_list);

    ViewStub view = (ViewStub) findViewById(R.id.music_controls);
    if (view != null) {
      view.setLayoutResource(R.layout.radio_controls);
      view.setInflatedId(View.NO_ID);
      
      View inflatedView = view.inflate();
      if (inflatedView == null) {
        view.setVisibility(View.GONE);
      }
      else {
        TextView titleView = (TextView) inflatedView.findViewById(R.id.track_title);
        if (titleView != null) {
          // If parsing fails, the layout's own text colour stays.
          try {
            titleView.setTextColor(ColorParser.parse("#bebebe"));
          }
          catch (IllegalArgumentException e) {
            // Leave this alone.
          }
        }        
      }
    }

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
    
    if (sourceColor == -1) {
      sourceColor = ActionBarHelper.getThemeId(this);
    }
    
    ActionBar actionBar = getSupportActionBar(); 
    if (actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, 
                                     false,  
                                     sCustomizer.usesLogo(this, "list"));
      ActionBarHelper.applyThemeColor(this, actionBar, sourceColor);
    }
       
    ListView listView = getListView();
    registerForContextMenu(listView);

    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56910_background_image);
    }
    
    View mask = findViewById(R.id.background_frosting);
    if (mask != null) {
      mask.setBackgroundColor(0x7f333333);
    }

    boolean restoringState = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      // restoringState is true when a track info dialog was open or being fetched; it makes the
      // load below pass a maximum age of 0 instead of one day.
      restoringState = (showingTrackInfo || pendingTrackInfoItem != null);
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      int pos = savedInstanceState.getInt("TrackInfoScrollY", 0);
      trackInfoScrollY = pos;
      statusText = savedInstanceState.getString("StatusText");
      // Going through setTrackTitle restores the view text as well as statusText.
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    
    needsSync = false;
    // A busy manager will deliver the playlist by broadcast, so no new request is made here; the
    // refresh spinner is shown again only for an expansion.
    if (Radio56910_PlaylistManager.isLoadingOrExpanding(this)) {
      if (savedInstanceState == null) {
        // Done only on a fresh start; after recreation these flags came from the saved bundle.
        playlistExpandable = Playlist.hasTracks(this,
                                                R.array.Radio56910_track_types,
                                                R.array.Radio56910_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Radio56910_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    else {
       playlistExpandable = Playlist.hasTracks(this,
                                               R.array.Radio56910_track_types,
                                               R.array.Radio56910_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // 86400000 ms is one day.
        loadPlaylist(!showingTrackInfo && !restoringState ? 86400000L : 0L);
      }
      else {
        // With no expandable tracks, the playlist is built synchronously from resources here
        // without going through the manager.
        playlist = new PlaylistBuilder(this)
            .withKey(PLAYLIST_KEY)
            .withTracks(this,
                        R.array.Radio56910_track_files,
                        R.array.Radio56910_track_titles,
                        R.array.Radio56910_track_descriptions,
                        R.array.Radio56910_track_types)
            .withLoadMode(PlaylistLoadMode.AUTOMATIC)
            .withPlaylistMode(getPlaylistMode()) 
            .withRepeatMode(RepeatMode.OFF)
            .withOwner(getClass().getName())
            .build();
        refreshList(listView);
      }
    }

    // Hardware volume keys adjust the music stream while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    LifecycleTracker.trackCreate(this);
    AnalyticsHelper.trackActivity(this);
    
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display d = wm.getDefaultDisplay();
    if (d != null) {
      displayRotation = d.getRotation();
    }
   }
   
  /**
   * Each item added stores the raw row position as its id and the action as its group, which
   * onContextItemSelected decodes. Rows outside the playlist get no menu items at all. Track info
   * is offered only for a non-null item, and the ringtone item also needs a phone radio.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int adjustedPosition = info.position;
    int position = (adjustedPosition) + listOffset;
    
    if (playlist == null || !playlist.isValidIndex(position)) {
      return;
    }
    
    AudioItem item = playlist.getItem(position);
            
    if (item != null) {
      menu.setHeaderTitle(item.getTitle());
      // Track info
      menu.add(6, info.position, 0,
               R.string.audio_context_menu_track_info);
    }
    else {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
    }
    
		if (ringtoneEnabled && canUseCellular()) {
			menu.add(1, info.position, 0, 
							 R.string.audio_context_menu_ringtone);
		}
		if (notificationSoundEnabled) {
			menu.add(2, info.position, 0, 
							R.string.audio_context_menu_notification_sound);
		}
		if (alarmSoundEnabled) {
	      menu.add(3, info.position, 0, 
	                 R.string.audio_context_menu_alarm_sound);
	  }
	  if (shareEnabled) {
	      menu.add(4, info.position, 0, 
	                R.string.audio_context_menu_share);
	  }
	}
    
  /**
   * Creates each dialog once per id, and onPrepareDialog fills it every time it is shown. The OK
   * and cancel handlers are listener objects built with this activity.
   */
  @Override
	protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    
    if (id == DIALOG_PROGRESS) {
      dialog = DialogFactory.create(this);
    }                                   
    else if (id == DIALOG_TRACK_INFO) {
      LayoutInflater inflater = LayoutInflater.from(this);
      trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      dialog = builder.setTitle(R.string.track_info_dialog_title)
                      .setView(trackInfoView)
                      .setPositiveButton(android.R.string.ok, new ClearLoadingOnClickListenerB(this))
                      .setOnCancelListener(new ClearLoadingOnCancelListenerB(this))
                      .create();
    }
    else if (id == DIALOG_TRACK_INFO_PROGRESS) {
       ProgressDialog progressDialog = new ProgressDialog(this);
       dialog = progressDialog;
       progressDialog.setMessage(getString(R.string.getting_track_info));
       progressDialog.setIndeterminate(true);
       progressDialog.setOnCancelListener(new CancelTaskOnCancelListenerB(this));
     }
    else {
      dialog = super.onCreateDialog(id);
    }
    return dialog;
 	}
    

 	/**
 	 * The share item is kept only when shareAvailable is set, and its provider gets the current
 	 * share intent; otherwise it is removed. The refresh item is kept only when needRefreshAction
 	 * is set, and a spinner requested earlier is shown now. Inflating the second menu appends the
 	 * default items.
 	 */
 	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
     
    if (shareAvailable) {
      MenuItem shareMenuItem = menu.findItem(R.id.share);
      if (shareMenuItem != null) {
        ShareActionProvider shareProvider = 
            (ShareActionProvider) shareMenuItem.getActionProvider();
        // The menu resource must give the share item a ShareActionProvider, or the cast above
        // fails.
        shareProvider.setShareHistoryFileName("share_history.xml");
        shareProvider.setShareIntent(buildShareIntent());
      }
    }
    else {
      menu.removeItem(R.id.share);
    }
    
    inflater.inflate(R.menu.default_options_menu, menu);
     
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        showRefreshProgress();
      }
    }
    else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
     
    return super.onCreateOptionsMenu(menu);
  }
		
  /**
   * Cancels any running info task and drops the references to the service and the background
   * bitmap; bindings and receivers were already released in onStop.
   */
  @Override
  protected void onDestroy() {
    LifecycleTracker.trackDestroy(this);
    super.onDestroy();
        
    AudioService audioService = this.audioService;    
   
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    
    pendingTrackInfoItem = null;

    this.audioService = null;

    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * Tapping a row plays its track; listOffset maps rows to playlist indexes, and negative results
   * are ignored.
   */
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    int adjustedPosition = listOffset + position;
    if (adjustedPosition >= 0) {
      playTrack(adjustedPosition);
    }
    super.onListItemClick(listView, view, position, id);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

 	/**
 	 * Refresh saves the list position first, so the redrawn list returns to it. The shuffle items
 	 * leave result false, so they are also offered to ActionBarHelper and the superclass.
 	 * Go-to-current selects the playing track's row only when this playlist is playing and its
 	 * index is valid; any other case shows a toast.
 	 */
 	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
 		boolean result = false;
    
    switch(item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        result = true;
        break;

      case R.id.refresh:
        saveListPosition();
        expandPlaylist();
        result = true;
        break;
																			
      case R.id.share:
        startActivity(buildShareIntent());
        result = true;
        break;

      case R.id.shuffle_mode_on:
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;

      case R.id.shuffle_mode_off:
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;
         
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          result = true;
        }
        break;

      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
         result = true;
        }
         break;

      case R.id.repeat_mode_all:
         if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          result = true;
         }
         break;

      case R.id.goto_current_track:
        if (playlist != null && audioService != null) {
          if (isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
            // Example: current index 7 with listOffset 0 selects row 7.
            getListView().setSelection(playlist.getCurrentIndex() - listOffset);
            result = true;
            break;
          }
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        result = true;
       break;
     }
    return result || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
  }

  /**
   * Saves the scroll position each time the screen leaves the foreground, and clears
   * retainingConfig, which onRetainNonConfigurationInstance sets.
   */
  @Override
  protected void onPause() {
    LifecycleTracker.trackPause(this);
    super.onPause();
    saveListPosition();
   
    retainingConfig = false;
  }

    
  /**
   * For the info dialog, fills each section from the trackInfo fields and hides the heading, line
   * and text of any empty section; a description also posts a scroll runnable. For the progress
   * dialog, starts the task that fits pendingTrackInfoItem: RemoteInfoTask with a metadata
   * listener for streams, AssetInfoTask on the bundled asset for local items, and RemoteInfoTask2
   * otherwise. With no pending item, an error runnable is posted.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleText.setText(trackInfoTitle);
          }
          else {
            titleText.setText(getString(R.string.track_has_no_title));
          }
        }
          
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null) {
            artistText.setText(trackInfoArtist);          
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }
        
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null) {
            albumText.setText(trackInfoAlbum);          
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
         }
        
       View yearHeading = trackInfoView.findViewById(R.id.year_heading);
       View yearLine = trackInfoView.findViewById(R.id.year_line);
       TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
       if (trackInfoYear != null && trackInfoYear.length() > 0) {
         if (yearHeading != null) {
           yearHeading.setVisibility(View.VISIBLE);
         }
         if (yearLine != null) {
           yearLine.setVisibility(View.VISIBLE);
         }
         if (yearText != null) {
           yearText.setText(trackInfoYear);          
           yearText.setVisibility(View.VISIBLE);
         }
       }
       else {
         if (yearHeading != null) {
           yearHeading.setVisibility(View.GONE);
         }
         if (yearLine != null) {
           yearLine.setVisibility(View.GONE);
         }
         if (yearText != null) {
           yearText.setVisibility(View.GONE);
         }
        }
       
      View shoutcastHeading =
                trackInfoView.findViewById(R.id.shoutcast_heading);
       View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
       TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
       if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
         if (shoutcastHeading != null) {
           shoutcastHeading.setVisibility(View.VISIBLE);
         }
         if (shoutcastLine != null) {
           shoutcastLine.setVisibility(View.VISIBLE);
         }
         if (shoutcastText != null) {
           shoutcastText.setText(trackInfoShoutcast);          
           shoutcastText.setVisibility(View.VISIBLE);
         }
       }
       else {
         if (shoutcastHeading != null) {
           shoutcastHeading.setVisibility(View.GONE);
         }
         if (shoutcastLine != null) {
           shoutcastLine.setVisibility(View.GONE);
         }
         if (shoutcastText != null) {
           shoutcastText.setVisibility(View.GONE);
          }
        }
       
      View descriptionHeading =
        trackInfoView.findViewById(R.id.description_heading);
      View descriptionLine =
        trackInfoView.findViewById(R.id.description_line);
      TextView descriptionText =
        (TextView) trackInfoView.findViewById(R.id.description_text);
      if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
        if (descriptionHeading != null) {
          descriptionHeading.setVisibility(View.VISIBLE);
        }
        if (descriptionLine != null) {
          descriptionLine.setVisibility(View.VISIBLE);
        }
        if (descriptionText != null) {
          descriptionText.setText(trackInfoDescription);          
          descriptionText.setVisibility(View.VISIBLE);
          final ScrollView scroller =
            (ScrollView) trackInfoView.findViewById(R.id.scrollview);
          if (scroller != null) {
            // Posted to the view's queue, so it runs after the current pass rather than
            // immediately.
            scroller.post(new ScrollToPositionRunnableB(this, scroller));
          }
        }
      }
      else {
        if (descriptionHeading != null) {
          descriptionHeading.setVisibility(View.GONE);
        }
        if (descriptionLine != null) {
          descriptionLine.setVisibility(View.GONE);
        }
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
      }
     }
    else if (id == DIALOG_TRACK_INFO_PROGRESS) {
        final AudioItem item = pendingTrackInfoItem;
        if (item != null) {
          if (item.getSourceType().isStream()) {
            pendingTrackInfoItem = item;
            RadioStreamMetadataListener listener = new RadioStreamMetadataListener(this, item);
            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
            trackInfoTask = remoteInfoTask;
            remoteInfoTask.execute(new String[]{item.getUri()});
          }
          else {
            pendingTrackInfoItem = item;
           RadioTrackInfoListenerB listener = new RadioTrackInfoListenerB(this, item);
           if (item.isLocal()) {
             AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
             trackInfoTask = assetInfoTask;
              AssetFileDescriptor afd = null;
              try {
                String path = item.getUri();
                String folder = playlist != null ? playlist.getFolder() : null;
                // Asset paths are relative to the playlist folder when one is set. Example: folder
                // sounds and uri a.mp3 give sounds/a.mp3.
                if (folder != null && !"".equals(folder)) {
                  path = folder + "/" + path;
                }
               afd = getAssets().openFd(path);
               assetInfoTask.execute(afd);
              }
              catch (IOException e) {
                  e.printStackTrace();
                  trackInfoTask = null;
                 pendingTrackInfoItem = null;
                 if (handler != null) {
                   handler.post(new ApplyTrackInfoRunnableB(this, item));
                  }
             }
            }
            else {
            RemoteInfoTask2 remoteInfoTask = new RemoteInfoTask2(listener);
            trackInfoTask = remoteInfoTask;
            remoteInfoTask.execute(new String[]{item.getUri()});
          }
        }
      }
      else {
          if (handler != null) {
            handler.post(new ShowTrackInfoErrorRunnableB(this));
          }
        }
   }
  }

  /**
   * Applies only to expandable playlists: re-reads the manager's last status, expands again after
   * EXPANDED and reloads with a one-day age after SAVED; other statuses change nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      LifecycleTracker.trackRestart();
      
      PlaylistStatus status = Radio56910_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
        }
      else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    // Kept until onResume applies it to the list, then dropped so it is used once.
    listState = state.getParcelable("listState");
  }
       
  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
     
    LifecycleTracker.trackResume(this);
  }
  
  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }
    
  /**
   * Saves the list scroll state, the info dialog's fields and scroll offset, the refresh-action
   * flags and the title text under the keys onCreate reads back. The scroll offset is written only
   * while the info dialog shows with its scroll view; otherwise onCreate falls back to 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
  
    if (pendingTrackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);   
    if (showingTrackInfo) {
      if (trackInfoView != null) {
        View scroller = trackInfoView.findViewById(R.id.scrollview);
        if (scroller != null) {
          trackInfoScrollY = scroller.getScrollY();
          outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

   /**
    * Binds the audio service unless it is bound or binding already, binds the cache service, and
    * registers each of the three receivers only if it is not registered, so repeated onStart calls
    * add nothing twice. Ends with updateNowPlaying so the screen matches the service.
    */
   @Override
  protected void onStart() {
    super.onStart();
    LifecycleTracker.trackStart(this);
         
    ActionBarHelper.applyThemeColor(getSupportActionBar(), sourceColor);
     
    sourceType = PodcastPreferences.getDefaultPlayMode(this);
     
    // bindService() will start the service if it is not already running
    if (!serviceBound && !serviceBinding) {
      // Set before binding, so a second onStart before the connection callback does not bind
      // again.
      serviceBinding = true;
      Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    }
    if (!bound) {
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
    }
  
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver =  new Radio56910$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
 
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver =  new Radio56910$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }
    
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver =  new Radio56910$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
     
    updateNowPlaying();
   }
    
  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
   * cache sync task, releases both bindings and all receivers, and stops the progress callbacks.
   * The cached title view and seek bar are dropped so they are looked up again after a restart.
   */
  @Override
  protected void onStop() {
    super.onStop();
      
    if (playlistExpandable && !Radio56910_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    
    if (playlistTask != null) {
      playlistTask.cancel(true);
      playlistTask = null;
    }

    // The audio binding is released; the service keeps running because it was started with
    // startService.
    if (serviceBound) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      // Clearing serviceBinding lets the next onStart bind again.
      serviceBinding = false;
    }
    if (bound) {
      unbindService(cacheServiceConnection);
      bound = false;
    }
    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    
    if (currentTimeView != null) {
      currentTimeView.removeCallbacks(progressUpdater);
    }
    trackTitleView = null;
    seekBar = null;
    
    hideRefreshProgress();

    LifecycleTracker.trackStop(this);
   }

  @Override
  protected void onUserLeaveHint() {
    AudioService audioService = this.audioService;
  }  
 }
