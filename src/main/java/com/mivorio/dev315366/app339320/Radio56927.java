/*
 * Shows a playlist of radio tracks in a list with play, pause and stop controls, and drives an
 * audio service that plays the playlist and a cache service that downloads tracks. The playlist is
 * either built from resource arrays or, when expandable, loaded and expanded by
 * Radio56927_PlaylistManager, whose replies arrive through PlaylistManagerReceiver.
 * AudioServiceReceiver brings playback news back into setTrackTitle, updatePlayPauseButtons and
 * the blinking methods. onStart binds the services and registers the receivers, and onStop undoes
 * both. audioService and cacheService can be null, so most paths check them first.
 */
package com.mivorio.dev315366.app339320;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio56927 extends SherlockListActivity implements View.OnClickListener
{
  private Radio56927$PlaylistManagerReceiver playlistReceiver;
  private PlaylistCacheRefreshTask2 loadTask;
  private View trackInfoView;
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * This is the track whose info dialog 3 fetches. The context menu sets it, rotation keeps it
   * under GettingTrackInfo, and onDestroy clears it.
   */
  AudioItem pendingTrackItem;
  /**
   * Info task started by onPrepareDialog for dialog 3; onDestroy cancels it.
   */
  TrackInfoTask activeTask;
  /**
   * The activity's playlist. isServicePlayingPlaylist compares it with the service's to decide
   * whether broadcasts and controls apply to this screen.
   */
  Playlist playlist;
  PendingTask trackLoader;
  /**
   * List scroll state from onRestoreInstanceState; onResume applies it once and then clears it.
   */
  private Parcelable listState;
  /**
   * True when the track resources are expanded by the playlist manager. It chooses between a
   * manager load and a direct build in onCreate, and enables the save in onStop and the reload in
   * onRestart.
   */
  private boolean playlistExpandable;
  /**
   * When set, the next refreshList may start track 0 and then clears it; onCreate starts it as
   * false.
   */
  boolean needsSync;
  /**
   * Set by onRetainNonConfigurationInstance and cleared by onPause.
   */
  private boolean retainingConfig;
  private MenuItem refreshItem;
  /**
   * True while a refresh spinner is wanted but the refresh menu item does not exist yet;
   * onCreateOptionsMenu shows the spinner once the item is created.
   */
  private boolean refreshing;
  /**
   * Whether onCreateOptionsMenu keeps the refresh item; saved as NeedRefreshAction.
   */
  private boolean refreshActionNeeded;
  boolean showingTrackInfo;
  /**
   * Added to a list position to get a playlist index, and subtracted to turn an index back into a
   * position.
   */
  private int listOffset;
  private static boolean useDefaultPlaylist = true;
  private static ThemeHelper themeHelper = new ThemeHelper();
  int accentTheme = -1;
  private SourceType sourceType = SourceType.STREAM;
  private Toast toast = null;
  AudioService audioService;
  boolean serviceBound = false;
  /**
   * Stops onStart and playTrack from binding the audio service twice while a bind is pending;
   * onStop clears it together with serviceBound after unbinding.
   */
  private boolean bindRequested = false;
  /**
   * Last text passed to setTrackTitle, kept even when the title view was not found; saved as
   * StatusText.
   */
  String statusText;
  TextView elapsedText;
  SeekBar seekBar;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * These switches gate the context menu entries and their handlers; shareHistoryEnabled also
   * decides whether the share action provider is set up.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  private boolean shareHistoryEnabled = false;
  boolean keepScreenOn = false;
  /**
   * Used by onPrepareDialog to post track info results back on the UI thread.
   */
  private final Handler handler = new Handler();
  private int displayRotation = -1;
  private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);
  private ServiceConnection cacheConnection = new CacheServiceConnection6(this);
  AudioCacheService cacheService;
  boolean cacheBound;
  /**
   * Drives the blinking of the elapsed time through startBlinking and stopBlinking.
   */
  ProgressTicker2 positionTicker = new ProgressTicker2(new ToggleBlinkRunnable(this));
  /**
   * updateNowPlayingUi posts this one second ahead while the service plays, and onStop removes it
   * from elapsedText.
   */
  Runnable positionUpdater = new ProgressUpdateRunnable3(this);
  private Radio56927$AudioServiceReceiver audioReceiver;
  private Radio56927$SetRingtoneReceiver ringtoneReceiver;
  private TextView titleText;

  /**
   * Builds share text for one item: the title, then the non-empty artist, album and year in
   * parentheses joined by commas, then the URI when hasShareableUri. For title Song, artist Band
   * and album Live with no year the text is Song (Band, Live). An item with no title gives its
   * URI, and a null item gives an empty string. The result is always wrapped in the listening_to
   * format.
   */
  private String describeTrack(AudioItem paramAudioItem)
  {
    String str1;
    if (paramAudioItem != null)
    {
      str1 = paramAudioItem.getTitle();
      if ((str1 != null) && (str1.length() > 0))
      {
        String str2 = paramAudioItem.getArtist();
        String str3 = paramAudioItem.getAlbum();
        String str4 = paramAudioItem.getYear();
        boolean bool1 = (str2 != null) && (str2.length() > 0);
        boolean bool2 = (str3 != null) && (str3.length() > 0);
        boolean bool3 = (str4 != null) && (str4.length() > 0);
        if ((bool1) || (bool2) || (bool3))
        {
          // The parentheses are opened only when at least one extra field is present, so a bare
          // title gets no empty pair.
          String str5 = str1 + " (";
          if (bool1)
          {
            str5 = str5 + str2;
            if (bool2)
              str5 = str5 + ", " + str3;
            if (bool3)
              str5 = str5 + ", " + str4;
          }
          else if (bool2)
          {
            str5 = str5 + str3;
            if (bool3)
              str5 = str5 + ", " + str4;
          }
          else if (bool3)
          {
            str5 = str5 + str4;
          }
          str1 = str5 + ")";
        }
        if (paramAudioItem.hasShareableUri())
        {
          if (str1.length() > 0)
            str1 = str1 + " ";
          str1 = str1 + paramAudioItem.getUri();
        }
      }
      else
      {
        // Without a title the URI is used as it is, whether or not it is shareable.
        String str6 = paramAudioItem.getUri();
        if ((str6 != null) && (str6.length() > 0))
          str1 = paramAudioItem.getUri();
        else
          str1 = "";
      }
    }
    else
    {
      str1 = "";
    }
    return getString(R.string.listening_to, new Object[] { str1 });
  }

  /**
   * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
   * item is not a live stream and, for a ringtone, that the device has telephony. Each failure
   * shows a long toast and stops. Otherwise SetRingtoneService gets the item, the playlist folder
   * and the type, and SetRingtoneReceiver listens for its broadcasts.
   */
  private void setAsRingtone(int paramInt1, int paramInt2)
  {
    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      // getRingtoneTypeLabel throws for any type other than ringtone, notification or alarm, even
      // on this failure path.
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeLabel(paramInt2) }), Toast.LENGTH_LONG).show();
      return;
    }
    if (this.playlist == null)
    {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    AudioItem localAudioItem = null;
    if (this.playlist.isValidIndex(paramInt1))
      localAudioItem = this.playlist.getItem(paramInt1);
    if (localAudioItem == null)
    {
      Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      return;
    }
    if (localAudioItem.getFormat().isLiveStream())
    {
      Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeLabel(paramInt2) }), Toast.LENGTH_LONG).show();
      return;
    }
    if ((!hasTelephony()) && (paramInt2 == RingtoneManager.TYPE_RINGTONE))
    {
      Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
      return;
    }
    Intent localIntent = new Intent(this, SetRingtoneService.class);
    localIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", localAudioItem);
    localIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
    localIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", paramInt2);
    startService(localIntent);
  }

  /**
   * Asks the playlist manager to load the saved JSON playlist, sending paramLong as the maximum
   * age in milliseconds; PlaylistManagerReceiver handles the reply.
   */
  private void requestPlaylistLoad(long paramLong)
  {
    Intent localIntent = new Intent("com.mivorio.dev315366.app339320.Radio56927.PlaylistManager.action.LOAD", null, this, Radio56927_PlaylistManager.class);
    localIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56927_playlist.json");
    localIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
    startService(localIntent);
  }

  /**
   * Shows the current playlist. The first call creates the PlaylistAdapter and later calls swap
   * the playlist into it. Nothing happens when the list view is null.
   */
  void refreshList(ListView paramListView)
  {
    if (paramListView != null)
    {
      if (getListAdapter() == null)
      {
        PlaylistAdapter localPlaylistAdapter2 = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio56927);
        setListAdapter(localPlaylistAdapter2);
      }
      else
      {
        PlaylistAdapter localPlaylistAdapter1 = (PlaylistAdapter)getListAdapter();
        if (localPlaylistAdapter1 != null)
          localPlaylistAdapter1.setPlaylist(this.playlist);
      }
      // Restores the row and pixel offset that savePlaybackState stored in the activity's private
      // preferences; with no stored values, 0 and 0 put the first row at the top.
      SharedPreferences localSharedPreferences = getPreferences(MODE_PRIVATE);
      if (localSharedPreferences != null)
      {
        int i = localSharedPreferences.getInt("listIndex", 0);
        int j = localSharedPreferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(i, j);
      }
      // needsSync asks for autoplay once. Track 0 starts when the service wants autoplay, or when
      // autoplay is pending and the service holds another playlist. The flag is then cleared so
      // later refreshes do not restart playback.
      if ((this.needsSync) && (this.playlist != null) && (this.audioService != null))
      {
        boolean bool = this.playlist.isSameAs(this.audioService.getPlaylist());
        if ((this.audioService.shouldAutoPlay()) || ((this.audioService.isAutoPlayPending()) && (!bool)))
          playTrack(0);
        this.needsSync = false;
      }
      // A new cache refresh task starts on every call; the field keeps only the latest, which
      // onStop cancels.
      this.loadTask = new PlaylistCacheRefreshTask2();
      this.loadTask.radio = this;
      this.loadTask.execute();
    }
  }

  /**
   * Applies the mode to both the activity's and the service's playlist so they agree. It then
   * stores the mode name under PLAYLIST_MODE in the AudioActivity preferences with a synchronous
   * commit. The toast appears only for a non-empty message, and menu items pass null.
   */
  private void setShuffleMode(PlaylistMode paramPlaylistMode, String paramString)
  {
    if (this.playlist != null)
      this.playlist.setPlaylistMode(paramPlaylistMode);
    Playlist localPlaylist = null;
    if (this.audioService != null)
      localPlaylist = this.audioService.getPlaylist();
    if (localPlaylist != null)
      localPlaylist.setPlaylistMode(paramPlaylistMode);
    SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("PLAYLIST_MODE", paramPlaylistMode.name());
        localEditor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0))
      showToast(paramString);
  }

  /**
   * Sets the repeat mode on the service and on the activity's playlist and stores it under
   * REPEAT_MODE. Only a non-empty message shows a toast.
   */
  private void setRepeatMode(RepeatMode paramRepeatMode, String paramString)
  {
    if (this.audioService != null)
      this.audioService.setRepeatMode(paramRepeatMode);
    if (this.playlist != null)
      this.playlist.setRepeatMode(paramRepeatMode);
    SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
        localEditor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0))
      showToast(paramString);
  }

  /**
   * One Toast, created lazily with empty text, is reused for every message rather than making one
   * per call.
   */
  private void showToast(String paramString)
  {
    if ((paramString != null) && (paramString.length() > 0))
    {
      if (this.toast == null)
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (this.toast != null)
      {
        this.toast.setText(paramString);
        this.toast.show();
      }
    }
  }

  /**
   * Shows exactly one of play and pause. Pause shows only when paramBoolean is true and the
   * service is playing this playlist, and play shows in every other case. The buttons are looked
   * up on first use, so calls before the controls exist change nothing.
   */
  void updatePlayPauseButtons(boolean paramBoolean)
  {
    boolean bool = (paramBoolean) && (isServicePlayingPlaylist());
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
    {
      if (bool)
        this.playButton.setVisibility(View.GONE);
      else
        this.playButton.setVisibility(View.VISIBLE);
    }
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
    {
      if (bool)
        this.pauseButton.setVisibility(View.VISIBLE);
      else
        this.pauseButton.setVisibility(View.GONE);
    }
  }

  /**
   * True only with a bound cache service, a non-empty URI and an existing file at the service's
   * cache path for that URI.
   */
  boolean isCached(String paramString)
  {
    return (this.cacheService != null) && (paramString != null) && (paramString.length() > 0) && (new File(this.cacheService.getCachePath(paramString)).exists());
  }

  /**
   * Makes paramInt the playlist's current track even without a service. When the adapter has an
   * item there and the service exists, it hands the playlist to the service and sends its play
   * action with TRACK_INDEX.
   */
  void playTrack(int paramInt)
  {
    if (this.playlist != null)
      this.playlist.setCurrentTrack(paramInt);
    if (((AudioItem)getListAdapter().getItem(paramInt) != null) && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.resetState();
      this.audioService.setAutoPlay(false);
      Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      localIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", paramInt);
      startService(localIntent);
      // Clearing titleText makes the next updateNowPlayingUi look the view up again and set the
      // service's now-playing text as the title.
      this.titleText = null;
      // When the service is not bound yet, the same play intent also binds it; bindRequested keeps
      // onStart from binding again.
      if (!this.serviceBound)
      {
        this.bindRequested = true;
        bindService(localIntent, this.audioConnection, BIND_AUTO_CREATE);
      }
      else
      {
        updateNowPlayingUi();
      }
    }
  }

  // Hands a reloaded playlist to the service while keeping its current track and state.
  void syncServicePlaylist(Playlist paramPlaylist)
  {
    // Nothing happens without both a service and a playlist. A service with no playlist yet gets
    // the new one as it is.
    if ((this.audioService != null) && (paramPlaylist != null))
    {
      Playlist localPlaylist = this.audioService.getPlaylist();
      if (localPlaylist != null)
      {
        Playlist.isLoggingEnabled();
        // This compares against the activity's field, not paramPlaylist. When the service holds
        // another playlist that does not match the new one, the method returns and the service
        // keeps its own.
        if (!localPlaylist.isIdentical((Object)this.playlist))
        {
          if (!localPlaylist.matches(paramPlaylist))
            return;
          int i = localPlaylist.getCurrentTrack();
          // The service's index is kept only if it still points at the item the service is
          // playing. Otherwise the item is searched in the new playlist, first as an item and then
          // by URI. If the service was on index 2 and the reload moved that track to 5, indexOf
          // gives 5. A track found by neither search leaves -1 and the current track unchanged.
          if ((i == -1) || (!AudioItem.isSame(localPlaylist.getItem(i), this.audioService.getCurrentItem())))
          {
            AudioItem localAudioItem = this.audioService.getCurrentItem();
            if (localAudioItem != null)
            {
              i = paramPlaylist.indexOf(localAudioItem);
              if (i == -1)
                i = paramPlaylist.indexOfUri(localAudioItem.getUri());
            }
            else
            {
              i = -1;
            }
          }
          if (paramPlaylist.isValidIndex(i))
            paramPlaylist.setCurrentTrack(i);
        }
        // The service's player state is copied so the new playlist shows the same playing or
        // paused state.
        paramPlaylist.setPlayerState(this.audioService.getState());
      }
      this.audioService.setPlaylist(paramPlaylist);
      this.audioService.resetState();
    }
  }

  /**
   * Looks up the elapsed time view on first use; the text is dropped when the view is not in the
   * layout.
   */
  void setElapsedText(String paramString)
  {
    if (this.elapsedText == null)
      this.elapsedText = ((TextView)findViewById(R.id.time_current));
    if (this.elapsedText != null)
      this.elapsedText.setText(paramString);
  }

  /**
   * Maps a RingtoneManager type to its display name; any other value throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeLabel(int paramInt)
  {
    switch (paramInt)
    {
    case RingtoneManager.TYPE_RINGTONE:
      return getString(R.string.ringtone);
    case RingtoneManager.TYPE_NOTIFICATION:
      return getString(R.string.notification_sound);
    case RingtoneManager.TYPE_ALARM:
      return getString(R.string.alarm_sound);
    default:
      throw new IllegalArgumentException("Invalid type: " + paramInt);
    }
  }

  /**
   * statusText is set before the view lookup, so the text is kept and saved across rotation even
   * when the title view is missing.
   */
  void setTrackTitle(String paramString)
  {
    this.statusText = paramString;
    if (this.titleText == null)
      this.titleText = ((TextView)findViewById(R.id.track_title));
    if (this.titleText != null)
      this.titleText.setText(paramString);
  }

  /**
   * Builds a playlist with the fixed id, the current shuffle mode and repeat off, but no track
   * resources, and makes it the manager's current playlist. It then sends EXPAND with the resource
   * arrays for files, titles, descriptions and track types, and PlaylistManagerReceiver picks up
   * the result. If the builder returns null, a toast is shown and the existing playlist is shown
   * again.
   */
  final void expandPlaylist()
  {
    Intent localIntent = new Intent("com.mivorio.dev315366.app339320.Radio56927.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56927_PlaylistManager.class);
    Playlist localPlaylist = new PlaylistBuilder(this).setId("Radio56927/radio_playlist_339320_315366_56927").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
    if (localPlaylist != null)
    {
      Radio56927_PlaylistManager.setCurrentPlaylist(localPlaylist);
      localIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56927_track_files);
      localIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56927_track_titles);
      localIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56927_track_descriptions);
      localIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56927_track_types);
      localIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56927_playlist.json");
      localIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(localIntent);
      // Shows the spinner now, or marks it pending when the menu does not exist yet.
      showRefreshProgress();
      return;
    }
    Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    refreshList(getListView());
  }

  /**
   * The mode of this playlist, else of the service's, else SEQUENTIAL.
   */
  final PlaylistMode getPlaylistMode()
  {
    PlaylistMode localPlaylistMode = null;
    if (localPlaylistMode == null)
    {
      if (this.playlist != null)
        localPlaylistMode = this.playlist.getPlaylistMode();
      else if (this.audioService != null)
        localPlaylistMode = this.audioService.getPlaylistMode();
      else
        localPlaylistMode = PlaylistMode.SEQUENTIAL;
    }
    return localPlaylistMode;
  }

  /**
   * Stores the first visible row and its top pixel offset, the pair that setSelectionFromTop takes
   * back in refreshList, plus the playlist's player state and current track. With no visible
   * children the offset is 0.
   */
  private void savePlaybackState()
  {
    int i = getListView().getFirstVisiblePosition();
    View localView = getListView().getChildAt(0);
    int j = localView == null ? 0 : localView.getTop();
    SharedPreferences localSharedPreferences = getPreferences(MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putInt("listIndex", i);
        localEditor.putInt("listTop", j);
        if (this.playlist != null)
        {
          localEditor.putString("playerState", this.playlist.getPlayerState().name());
          localEditor.putInt("currentTrack", this.playlist.getCurrentTrack());
        }
        localEditor.commit();
      }
    }
  }

  /**
   * The common gate for broadcasts and controls: true only when audioService and playlist are both
   * set and isSameAs reports the service's playlist as the same.
   */
  final boolean isServicePlayingPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist()));
  }

  /**
   * Stops the ticker and makes the elapsed time visible. Nothing happens until elapsedText has
   * been looked up, for example by setElapsedText.
   */
  void stopBlinking()
  {
    if ((this.positionTicker != null) && (this.elapsedText != null))
    {
      this.positionTicker.stop();
      this.elapsedText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as no
   * phone.
   */
  private boolean hasTelephony()
  {
    TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * Builds a plain-text send intent. When the service has a track, it uses the now-playing text in
   * the listening_to format, skipping the no-track message, and appends the current item's URI
   * when it is shareable. Otherwise it describes the playlist's current item. Empty text falls
   * back to listening_to with the app name.
   */
  private Intent createShareIntent()
  {
    String str1 = "";
    if ((this.audioService != null) && (this.audioService.hasTrack()))
    {
      String str2 = this.audioService.getNowPlayingText();
      if ((str2 != null) && (str2.length() > 0) && (!str2.equals(getString(R.string.no_track))))
        str1 = getString(R.string.listening_to, new Object[] { str2 });
      AudioItem localAudioItem = this.audioService.getCurrentItem();
      if ((localAudioItem != null) && (localAudioItem.hasShareableUri()))
      {
        if (str1.length() > 0)
          str1 = str1 + " ";
        str1 = str1 + localAudioItem.getUri();
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentTrack() != -1))
    {
      str1 = describeTrack(this.playlist.getCurrentItem());
    }
    String str3 = str1.length() == 0 ? getString(R.string.listening_to, new Object[] { ActivityHelper.getAppName(this, this.accentTheme) }) : str1;
    Intent localIntent = new Intent(Intent.ACTION_SEND);
    localIntent.setType("text/plain");
    localIntent.putExtra(Intent.EXTRA_TEXT, str3);
    return localIntent;
  }

  /**
   * With the refresh item present, the spinner goes in as its action view and nothing stays
   * pending. Without it, refreshing is set so onCreateOptionsMenu shows the spinner once the item
   * exists.
   */
  private void showRefreshProgress()
  {
    if (this.refreshItem != null)
    {
      this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.refreshing = false;
      return;
    }
    this.refreshing = true;
  }

  /**
   * Zeroes the seek bar, looking it up again after onStop cleared it, and resets the elapsed time
   * to 0:00.
   */
  void resetProgress()
  {
    if (this.seekBar == null)
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar != null)
      this.seekBar.setProgress(0);
    setElapsedText("0:00");
  }

  /**
   * Also clears the pending flag, so a spinner requested before the menu existed is not shown
   * later.
   */
  final void hideRefreshProgress()
  {
    if (this.refreshItem != null)
      this.refreshItem.setActionView(null);
    this.refreshing = false;
  }

  /**
   * Updates the screen only while the service plays this playlist.
   */
  final void updateNowPlayingUi()
  {
    if ((this.audioService != null) && (isServicePlayingPlaylist()))
    {
      if (this.audioService.hasTrack())
      {
        // The title comes from the service only when titleText is null: before the first lookup,
        // or after playTrack or onStop cleared it. A title set by a broadcast is therefore not
        // overwritten here.
        if (this.titleText == null)
          setTrackTitle(this.audioService.getNowPlayingText());
        int i = this.audioService.getPosition();
        // A position of -1 shows 0:00, the same as having no track.
        if (i != -1)
          setElapsedText(TimeFormatter.format(i));
        else
          setElapsedText("0:00");
        if ((this.audioService.isPlaying()) && (this.elapsedText != null))
        {
          // Removing before posting keeps at most one positionUpdater pending, and its first run
          // comes 1000 ms later.
          this.elapsedText.removeCallbacks(this.positionUpdater);
          this.elapsedText.postDelayed(this.positionUpdater, 1000L);
        }
      }
      else
      {
        setElapsedText("0:00");
      }
      updatePlayPauseButtons(this.audioService.isPlaying());
    }
  }

  /**
   * The SAVE intent carries only the file name, so the playlist to save goes through
   * Radio56927_PlaylistManager.setCurrentPlaylist before the service starts.
   */
  final void savePlaylist()
  {
    Intent localIntent = new Intent("com.mivorio.dev315366.app339320.Radio56927.PlaylistManager.action.SAVE", null, this, Radio56927_PlaylistManager.class);
    localIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56927_playlist.json");
    Radio56927_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(localIntent);
  }

  /**
   * Starts the elapsed time blinking that stopBlinking ends.
   */
  void startBlinking()
  {
    if (this.positionTicker != null)
      this.positionTicker.start();
  }

  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
  }

  @Override
  public void onBackPressed()
  {
    LifecycleTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Handles the playback buttons and the shuffle and repeat indicators by view id.
   */
  @Override
  public void onClick(View paramView)
  {
    if (paramView == null)
      return;
    int i = paramView.getId();
    if (i == R.id.play)
    {
      // Play first hands the activity's playlist to the service, so it starts this screen's
      // playlist even when the service held another one. The index is the current track, or 0
      // without a playlist.
      if (this.audioService != null)
      {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.resetState();
        Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        localIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentTrack() : 0);
        localIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
        startService(localIntent);
      }
    }
    else if (i == R.id.pause)
    {
      if (this.audioService != null)
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
    }
    else if (i == R.id.stop)
    {
      if (this.audioService != null)
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
    }
    else if (i == R.id.prev)
    {
      // With the service on this playlist, the service moves to the previous track. Otherwise only
      // the activity's playlist moves and the list is redrawn, without playback.
      if (isServicePlayingPlaylist())
        startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
      else if (this.playlist != null)
      {
        this.playlist.previous();
        BaseAdapter localBaseAdapter3 = (BaseAdapter)getListAdapter();
        if (localBaseAdapter3 != null)
          localBaseAdapter3.notifyDataSetChanged();
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (i == R.id.next)
    {
      // Next follows the same split, with MANUAL passed as the reason for the local advance.
      if (isServicePlayingPlaylist())
        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
      else if (this.playlist != null)
      {
        this.playlist.next(AdvanceReason.MANUAL);
        BaseAdapter localBaseAdapter2 = (BaseAdapter)getListAdapter();
        if (localBaseAdapter2 != null)
          localBaseAdapter2.notifyDataSetChanged();
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (i == R.id.indicator_shuffle_box)
    {
      // Toggles from the current mode: any mode other than SEQUENTIAL counts as on and turns
      // shuffle off.
      if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
        setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
      else
        setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
    }
    else if (i == R.id.indicator_repeat_box)
    {
      // Cycle from the current mode: off, one track, all tracks.
      RepeatMode localRepeatMode = (this.playlist != null) ? this.playlist.getRepeatMode() : RepeatMode.OFF;
      switch (localRepeatMode)
      {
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

  /**
   * Each menu item carries the list position as its item id and the action as its group id. An id
   * of -1 goes straight to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem paramMenuItem)
  {
    int i = paramMenuItem.getItemId();
    if (i == -1)
      return super.onContextItemSelected(paramMenuItem);
    // listOffset turns the list position into the playlist index j. Known groups return true even
    // when their checks fail and nothing happens, and unknown groups go to the superclass.
    int j = this.listOffset + i;
    switch (paramMenuItem.getGroupId())
    {
    case 1:
      // The feature switches are checked again here, not only when the menu is built.
      if (this.ringtoneEnabled)
        setAsRingtone(j, RingtoneManager.TYPE_RINGTONE);
      break;
    case 2:
      if (this.notificationEnabled)
        setAsRingtone(j, RingtoneManager.TYPE_NOTIFICATION);
      break;
    case 3:
      if (this.alarmEnabled)
        setAsRingtone(j, RingtoneManager.TYPE_ALARM);
      break;
    case 4:
      if (this.shareEnabled)
      {
        Intent localIntent1;
        if (this.playlist != null)
        {
          AudioItem localAudioItem1 = this.playlist.getItem(j);
          if (localAudioItem1 != null)
          {
            String str1 = describeTrack(localAudioItem1);
            String str2 = str1.length() == 0 ? getString(R.string.listening_to, new Object[] { ActivityHelper.getAppName(this, this.accentTheme) }) : str1;
            localIntent1 = new Intent(Intent.ACTION_SEND);
            localIntent1.setType("text/plain");
            localIntent1.putExtra(Intent.EXTRA_TEXT, str2);
          }
          else
          {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            localIntent1 = null;
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          localIntent1 = null;
        }
        if (localIntent1 != null)
          startActivity(localIntent1);
      }
      break;
    case 6:
      if (this.playlist != null)
      {
        AudioItem localAudioItem2 = this.playlist.getItem(j);
        if (localAudioItem2 != null)
        {
          localAudioItem2.getFormat().isLiveStream();
          // Showing dialog 3 makes onPrepareDialog start the info task for pendingTrackItem.
          this.pendingTrackItem = localAudioItem2;
          showDialog(3);
        }
      }
      break;
    case 11:
      if (this.playlist != null)
      {
        AudioItem localAudioItem3 = this.playlist.getItem(j);
        // Downloads are offered only for downloadable items that are not live streams. A bound
        // cache service downloads directly. Otherwise the request goes to AudioCacheService as a
        // started service with AUTOPLAY true; group 12 does the same with false.
        if ((localAudioItem3 != null) && (localAudioItem3.isDownloadable()) && (!localAudioItem3.getFormat().isLiveStream()))
        {
          if (this.cacheService != null)
          {
            this.cacheService.download(localAudioItem3.getUri(), false, true);
          }
          else
          {
            Intent localIntent2 = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            localIntent2.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", localAudioItem3.getUri());
            localIntent2.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
            startService(localIntent2);
          }
        }
      }
      break;
    case 12:
      if (this.playlist != null)
      {
        AudioItem localAudioItem4 = this.playlist.getItem(j);
        if ((localAudioItem4 != null) && (localAudioItem4.isDownloadable()) && (!localAudioItem4.getFormat().isLiveStream()))
        {
          if (this.cacheService != null)
          {
            this.cacheService.download(localAudioItem4.getUri(), false, false);
          }
          else
          {
            Intent localIntent3 = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            localIntent3.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", localAudioItem4.getUri());
            localIntent3.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
            startService(localIntent3);
          }
        }
      }
      break;
    case 13:
      if ((this.playlist != null) && (this.cacheService != null))
      {
        AudioItem localAudioItem5 = this.playlist.getItem(j);
        if (localAudioItem5 != null)
          this.cacheService.cancelDownload(localAudioItem5.getUri());
      }
      break;
    case 14:
      playTrack(j);
      break;
    case 15:
      playTrack(j);
      break;
    case 16:
      // Pause and stop act only on the current track of the playlist the service is playing, so
      // they never interrupt another track.
      if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentTrack(j)))
      {
        this.audioService.resetState();
        this.audioService.setAutoPlay(false);
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
      }
      break;
    case 17:
      if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentTrack(j)))
      {
        this.audioService.resetState();
        this.audioService.setAutoPlay(false);
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      break;
    case 18:
      if ((this.audioService != null) && (this.playlist != null))
      {
        boolean bool;
        // For the playing track, playback stops before its cache progress is zeroed. Any other
        // track only has its progress zeroed, which needs the cache service. The list is redrawn
        // only when something changed.
        if ((this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentTrack(j)))
        {
          this.audioService.resetState();
          this.audioService.setAutoPlay(false);
          this.audioService.stopPlayback();
          if (this.cacheService != null)
            this.cacheService.setProgress(this.playlist.getCacheId(j), 0);
          bool = true;
        }
        else if (this.cacheService != null)
        {
          this.cacheService.setProgress(this.playlist.getCacheId(j), 0);
          bool = true;
        }
        else
        {
          bool = false;
        }
        if (bool)
        {
          BaseAdapter localBaseAdapter = (BaseAdapter)getListAdapter();
          if (localBaseAdapter != null)
            localBaseAdapter.notifyDataSetChanged();
        }
      }
      break;
    case 19:
      if (this.playlist != null)
      {
        AudioItem localAudioItem6 = this.playlist.getItem(j);
        if (localAudioItem6 != null)
        {
          // Deletes the cached file through the bound service, or with a DELETE intent when the
          // service is not bound.
          if (this.cacheService != null)
          {
            this.cacheService.deleteCache(localAudioItem6.getUri());
          }
          else
          {
            Intent localIntent4 = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            localIntent4.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", localAudioItem6.getUri());
            startService(localIntent4);
          }
        }
      }
      break;
    default:
      return super.onContextItemSelected(paramMenuItem);
    }
    return true;
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.audio_list);
    ViewStub localViewStub = (ViewStub)findViewById(R.id.music_controls);
    if (localViewStub != null)
    {
      localViewStub.setLayoutResource(R.layout.radio_controls);
      // With NO_ID the inflated view keeps its own id and R.id.track_title etc. stay
      // findable.
      localViewStub.setInflatedId(View.NO_ID);
      // If inflation yields nothing, the stub is hidden; otherwise the title text gets a fixed
      // color.
      View localObject = localViewStub.inflate();
      if (localObject == null)
      {
        localViewStub.setVisibility(View.GONE);
      }
      else
      {
        TextView localTextView = (TextView)localObject.findViewById(R.id.track_title);
        if (localTextView != null)
        {
          try
          {
            // If parseColor throws IllegalArgumentException, the layout's own color stays.
            localTextView.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException localIllegalArgumentException)
          {
          }
        }
      }
    }
    // The control buttons send clicks to onClick; the looked-up views are kept so
    // updatePlayPauseButtons can reuse them.
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
      this.playButton.setOnClickListener(this);
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
      this.pauseButton.setOnClickListener(this);
    if (this.stopButton == null)
      this.stopButton = ((ImageButton)findViewById(R.id.stop));
    if (this.stopButton != null)
      this.stopButton.setOnClickListener(this);
    if (this.accentTheme == -1)
      this.accentTheme = ActivityHelper.getAccentTheme(this);
    ActionBar localActionBar = getSupportActionBar();
    if (localActionBar != null)
    {
      ActivityHelper.setupActionBar(localActionBar, false, themeHelper.usesLogo(this, "list"));
      ActivityHelper.applyTheme(this, localActionBar, this.accentTheme);
    }
    ListView localListView = getListView();
    registerForContextMenu(localListView);
    this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
    if (this.backgroundImage != null)
      BitmapLoader.loadBitmapInto(this.backgroundImage, getResources(), R.drawable.radio56927_background_image);
    View localView = findViewById(R.id.background_frosting);
    if (localView != null)
      localView.setBackgroundColor(2134061875);
    boolean bool;
    // On recreation, the dialog state, status text and refresh flags come back from the keys
    // onSaveInstanceState wrote. bool is true when a track info dialog was open or loading.
    if (paramBundle != null)
    {
      this.showingTrackInfo = paramBundle.getBoolean("ShowingTrackInfo");
      this.pendingTrackItem = ((AudioItem)paramBundle.getParcelable("GettingTrackInfo"));
      bool = (this.pendingTrackItem != null) || (this.showingTrackInfo);
      this.trackInfoTitle = paramBundle.getString("TrackInfoTitle");
      this.trackInfoAlbum = paramBundle.getString("TrackInfoAlbum");
      this.trackInfoArtist = paramBundle.getString("TrackInfoArtist");
      this.trackInfoYear = paramBundle.getString("TrackInfoYear");
      this.trackInfoShoutcast = paramBundle.getString("TrackInfoShoutcast");
      this.trackInfoDescription = paramBundle.getString("TrackInfoDescription");
      this.trackInfoScrollY = paramBundle.getInt("TrackInfoScrollY", 0);
      this.statusText = paramBundle.getString("StatusText");
      if (this.statusText != null)
        setTrackTitle(this.statusText);
      this.refreshing = paramBundle.getBoolean("StartProgressWhenActionReady");
      this.refreshActionNeeded = paramBundle.getBoolean("NeedRefreshAction");
      this.playlistExpandable = paramBundle.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      bool = false;
    }
    this.needsSync = false;
    // When the manager is idle, an expandable playlist is loaded from the saved JSON with a max
    // age of 86400000 ms (24 hours), or 0 while a track info dialog is involved. A plain playlist
    // is built from the resource arrays and shown at once.
    if (!Radio56927_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio56927_track_types, R.array.Radio56927_track_files);
      if (this.playlistExpandable)
      {
        this.refreshActionNeeded = true;
        requestPlaylistLoad((!this.showingTrackInfo) && (!bool) ? 86400000L : 0L);
      }
      else
      {
        this.playlist = new PlaylistBuilder(this).setId("Radio56927/radio_playlist_339320_315366_56927").setTrackResources(this, R.array.Radio56927_track_files, R.array.Radio56927_track_titles, R.array.Radio56927_track_descriptions, R.array.Radio56927_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        refreshList(localListView);
      }
    }
    else
    {
      // While the manager is busy, its reply arrives through the receiver registered in onStart. A
      // fresh start only works out whether the playlist is expandable, and a running expansion
      // shows the spinner.
      if (paramBundle == null)
      {
        this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio56927_track_types, R.array.Radio56927_track_files);
        this.refreshActionNeeded = this.playlistExpandable;
      }
      if (Radio56927_PlaylistManager.isExpanding(this))
        showRefreshProgress();
    }
    // With STREAM_MUSIC the volume keys control music volume.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LifecycleTracker.onCreate(this);
    AnalyticsHelper.onCreate(this);
    // The display rotation at creation is kept in displayRotation.
    Display localDisplay = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (localDisplay != null)
      this.displayRotation = localDisplay.getRotation();
  }

  /**
   * Builds the long-press menu for one row. The header is the item's title, with a track info
   * entry, and the feature switches add ringtone (only with telephony), notification, alarm and
   * share entries. An invalid index gives an empty menu.
   */
  @Override
  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
    AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
    int i = localAdapterContextMenuInfo.position + this.listOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(i)))
    {
      AudioItem localAudioItem = this.playlist.getItem(i);
      if (localAudioItem != null)
      {
        paramContextMenu.setHeaderTitle(localAudioItem.getTitle());
        // Each entry stores the list position, not the playlist index, as its id;
        // onContextItemSelected adds listOffset back.
        paramContextMenu.add(6, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((this.ringtoneEnabled) && (hasTelephony()))
        paramContextMenu.add(1, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      if (this.notificationEnabled)
        paramContextMenu.add(2, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      if (this.alarmEnabled)
        paramContextMenu.add(3, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      if (this.shareEnabled)
        paramContextMenu.add(4, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
    }
  }

  /**
   * Dialog 2 inflates trackInfoView, which onPrepareDialog fills and onSaveInstanceState reads the
   * scroll from. Dialog 3 is an indeterminate progress dialog whose cancel listener gets this
   * activity.
   */
  @Override
  protected Dialog onCreateDialog(int paramInt)
  {
    switch (paramInt)
    {
    case 0:
      return DialogFactory.create(this);
    case 2:
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ClickFlagListener22(this)).setOnCancelListener(new CancelFlagListener22(this)).create();
    case 3:
      ProgressDialog localProgressDialog = new ProgressDialog(this);
      localProgressDialog.setMessage(getString(R.string.getting_track_info));
      localProgressDialog.setIndeterminate(true);
      localProgressDialog.setOnCancelListener(new CancelLoadListener2(this));
      return localProgressDialog;
    default:
      return super.onCreateDialog(paramInt);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    MenuInflater localMenuInflater = getSupportMenuInflater();
    localMenuInflater.inflate(R.menu.radio_list_options_menu, paramMenu);
    // The share item is kept only with share history enabled, where its provider gets the current
    // share intent; otherwise it is removed.
    if (this.shareHistoryEnabled)
    {
      MenuItem localMenuItem = paramMenu.findItem(R.id.share);
      if (localMenuItem != null)
      {
        ShareActionProvider localShareActionProvider = (ShareActionProvider)localMenuItem.getActionProvider();
        localShareActionProvider.setShareHistoryFileName("share_history.xml");
        localShareActionProvider.setShareIntent(createShareIntent());
      }
    }
    else
    {
      paramMenu.removeItem(R.id.share);
    }
    localMenuInflater.inflate(R.menu.default_options_menu, paramMenu);
    // refreshItem is set before showRefreshProgress, which puts a pending spinner into it. Without
    // the refresh action, the item is removed and refreshItem is nulled, so later spinner calls
    // only set the flag.
    if (this.refreshActionNeeded)
    {
      this.refreshItem = paramMenu.findItem(R.id.refresh);
      if (this.refreshing)
        showRefreshProgress();
    }
    else
    {
      this.refreshItem = null;
      paramMenu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(paramMenu);
  }

  /**
   * Cancels the running info task and drops the pending item, the service reference and the
   * background image drawables.
   */
  @Override
  protected void onDestroy()
  {
    LifecycleTracker.onDestroy(this);
    super.onDestroy();
    if (this.activeTask != null)
    {
      this.activeTask.cancel(true);
      this.activeTask = null;
    }
    this.pendingTrackItem = null;
    this.audioService = null;
    if (this.backgroundImage != null)
    {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }

  /**
   * The tapped row plus listOffset is the playlist index, and negative results are ignored.
   */
  @Override
  protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong)
  {
    int i = this.listOffset + paramInt;
    if (i >= 0)
      playTrack(i);
    super.onListItemClick(paramListView, paramView, paramInt, paramLong);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean bool;
    switch (paramMenuItem.getItemId())
    {
    case R.id.stop:
      if (this.audioService != null)
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      bool = true;
      break;
    case R.id.refresh:
      // The scroll position is saved before expanding so refreshList can restore it when the
      // expanded playlist arrives.
      savePlaybackState();
      expandPlaylist();
      bool = true;
      break;
    case R.id.share:
      startActivity(createShareIntent());
      bool = true;
      break;
    case R.id.shuffle_mode_on:
      setShuffleMode(PlaylistMode.SHUFFLE, null);
      bool = false;
      break;
    case R.id.shuffle_mode_off:
      setShuffleMode(PlaylistMode.SEQUENTIAL, null);
      bool = false;
      break;
    case R.id.repeat_mode_off:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        bool = true;
      }
      else
      {
        bool = false;
      }
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        bool = true;
      }
      else
      {
        bool = false;
      }
      break;
    case R.id.repeat_mode_all:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        bool = true;
      }
      else
      {
        bool = false;
      }
      break;
    case R.id.goto_current_track:
      if ((this.playlist != null) && (isServicePlayingPlaylist()) && (this.playlist.isValidIndex(this.playlist.getCurrentIndex())))
      {
        // The playlist index is turned back into a list position by subtracting listOffset.
        getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
        bool = true;
        break;
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      bool = true;
      break;
    default:
      bool = false;
      break;
    }
    // A true result skips ActivityHelper.handleMenuItem and the superclass. Shuffle items, and
    // repeat items without a playlist, leave it false so those two still see the item in that
    // order.
    return (bool) || (ActivityHelper.handleMenuItem(this, paramMenuItem)) || (super.onOptionsItemSelected(paramMenuItem));
  }

  /**
   * savePlaybackState runs on every pause so refreshList can restore the scroll on return;
   * retainingConfig is cleared here.
   */
  @Override
  protected void onPause()
  {
    LifecycleTracker.onPause(this);
    super.onPause();
    savePlaybackState();
    this.retainingConfig = false;
  }

  /**
   * Fills dialog 2 from the trackInfo fields, and for dialog 3 starts the task that fetches info
   * for pendingTrackItem.
   */
  @Override
  protected void onPrepareDialog(int paramInt, Dialog paramDialog)
  {
    super.onPrepareDialog(paramInt, paramDialog);
    if (paramInt == 2)
    {
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView localTextView1 = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (localTextView1 != null)
        {
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
            localTextView1.setText(this.trackInfoTitle);
          else
            localTextView1.setText(getString(R.string.track_has_no_title));
        }
        // For artist, album, year, shoutcast and description, the heading, divider and text are
        // shown together when the value is non-empty and all hidden otherwise, so no empty section
        // remains.
        View localView1 = this.trackInfoView.findViewById(R.id.artist_heading);
        View localView2 = this.trackInfoView.findViewById(R.id.artist_line);
        TextView localTextView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (localView1 != null)
            localView1.setVisibility(View.VISIBLE);
          if (localView2 != null)
            localView2.setVisibility(View.VISIBLE);
          if (localTextView2 != null)
          {
            localTextView2.setText(this.trackInfoArtist);
            localTextView2.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView1 != null)
            localView1.setVisibility(View.GONE);
          if (localView2 != null)
            localView2.setVisibility(View.GONE);
          if (localTextView2 != null)
            localTextView2.setVisibility(View.GONE);
        }
        View localView3 = this.trackInfoView.findViewById(R.id.album_heading);
        View localView4 = this.trackInfoView.findViewById(R.id.album_line);
        TextView localTextView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (localView3 != null)
            localView3.setVisibility(View.VISIBLE);
          if (localView4 != null)
            localView4.setVisibility(View.VISIBLE);
          if (localTextView3 != null)
          {
            localTextView3.setText(this.trackInfoAlbum);
            localTextView3.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView3 != null)
            localView3.setVisibility(View.GONE);
          if (localView4 != null)
            localView4.setVisibility(View.GONE);
          if (localTextView3 != null)
            localTextView3.setVisibility(View.GONE);
        }
        View localView5 = this.trackInfoView.findViewById(R.id.year_heading);
        View localView6 = this.trackInfoView.findViewById(R.id.year_line);
        TextView localTextView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (localView5 != null)
            localView5.setVisibility(View.VISIBLE);
          if (localView6 != null)
            localView6.setVisibility(View.VISIBLE);
          if (localTextView4 != null)
          {
            localTextView4.setText(this.trackInfoYear);
            localTextView4.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView5 != null)
            localView5.setVisibility(View.GONE);
          if (localView6 != null)
            localView6.setVisibility(View.GONE);
          if (localTextView4 != null)
            localTextView4.setVisibility(View.GONE);
        }
        View localView7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View localView8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView localTextView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (localView7 != null)
            localView7.setVisibility(View.VISIBLE);
          if (localView8 != null)
            localView8.setVisibility(View.VISIBLE);
          if (localTextView5 != null)
          {
            localTextView5.setText(this.trackInfoShoutcast);
            localTextView5.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView7 != null)
            localView7.setVisibility(View.GONE);
          if (localView8 != null)
            localView8.setVisibility(View.GONE);
          if (localTextView5 != null)
            localTextView5.setVisibility(View.GONE);
        }
        View localView9 = this.trackInfoView.findViewById(R.id.description_heading);
        View localView10 = this.trackInfoView.findViewById(R.id.description_line);
        TextView localTextView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (localView9 != null)
            localView9.setVisibility(View.VISIBLE);
          if (localView10 != null)
            localView10.setVisibility(View.VISIBLE);
          if (localTextView6 != null)
          {
            localTextView6.setText(this.trackInfoDescription);
            localTextView6.setVisibility(View.VISIBLE);
            ScrollView localScrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            // The scroll restore is posted rather than run now, so it runs on a later turn of the
            // UI thread after the text is set.
            if (localScrollView != null)
              localScrollView.post(new ScrollToPositionRunnable22(this, localScrollView));
          }
        }
        else
        {
          if (localView9 != null)
            localView9.setVisibility(View.GONE);
          if (localView10 != null)
            localView10.setVisibility(View.GONE);
          if (localTextView6 != null)
            localTextView6.setVisibility(View.GONE);
        }
      }
    }
    else if (paramInt == 3)
    {
      AudioItem localAudioItem = this.pendingTrackItem;
      if (localAudioItem != null)
      {
        // Live streams use RemoteInfoTask with MetadataCallback2. Other items use
        // TrackInfoCallback22 with an asset task or RemoteInfoTask2. activeTask keeps each task so
        // onDestroy can cancel it.
        if (localAudioItem.getFormat().isLiveStream())
        {
          this.pendingTrackItem = localAudioItem;
          MetadataCallback2 localMetadataCallback2 = new MetadataCallback2(this, localAudioItem);
          RemoteInfoTask localRemoteInfoTask = new RemoteInfoTask(localMetadataCallback2);
          this.activeTask = localRemoteInfoTask;
          localRemoteInfoTask.execute(new String[] { localAudioItem.getUri() });
        }
        else
        {
          this.pendingTrackItem = localAudioItem;
          TrackInfoCallback22 localTrackInfoCallback22 = new TrackInfoCallback22(this, localAudioItem);
          if (localAudioItem.isAsset())
          {
            AssetInfoTask localAssetInfoTask = new AssetInfoTask(localTrackInfoCallback22);
            this.activeTask = localAssetInfoTask;
            try
            {
              String str1 = localAudioItem.getUri();
              if (this.playlist == null)
                throw new IOException("Playlist not loaded");
              String str2 = this.playlist.getFolder();
              // The asset path is prefixed with the playlist folder when it has one: folder audio
              // and URI a.mp3 give audio/a.mp3.
              String str3 = (str2 != null) && (!"".equals(str2)) ? str2 + "/" + str1 : str1;
              localAssetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(str3) });
            }
            catch (IOException localIOException)
            {
              // A missing playlist or an asset that cannot be opened clears the task and the
              // pending item, then posts TrackInfoSuccessRunnable2 for the item.
              localIOException.printStackTrace();
              this.activeTask = null;
              this.pendingTrackItem = null;
              if (this.handler != null)
                this.handler.post(new TrackInfoSuccessRunnable2(this, localAudioItem));
            }
          }
          else
          {
            RemoteInfoTask2 localRemoteInfoTask2 = new RemoteInfoTask2(localTrackInfoCallback22);
            this.activeTask = localRemoteInfoTask2;
            localRemoteInfoTask2.execute(new String[] { localAudioItem.getUri() });
          }
        }
      }
      else if (this.handler != null)
      {
        // With no pending item, TrackInfoErrorRunnable22 is posted instead.
        this.handler.post(new TrackInfoErrorRunnable22(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    return super.onPrepareOptionsMenu(paramMenu);
  }

  /**
   * For an expandable playlist, re-runs the manager step that matches its stored status. EXPANDED
   * expands again, SAVED reloads with the 24-hour max age, and any other status does nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (this.playlistExpandable)
    {
      LifecycleTracker.reset();
      PlaylistStatus localPlaylistStatus = Radio56927_PlaylistManager.getStoredStatus(this);
      if (localPlaylistStatus == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (localPlaylistStatus == PlaylistStatus.SAVED)
        requestPlaylistLoad(86400000L);
    }
  }

  /**
   * The list state is kept until onResume applies it.
   */
  @Override
  protected void onRestoreInstanceState(Bundle paramBundle)
  {
    super.onRestoreInstanceState(paramBundle);
    this.listState = paramBundle.getParcelable("listState");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Cleared after use so later resumes do not jump back to an old scroll position.
    if (this.listState != null)
    {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    LifecycleTracker.onResume(this);
  }

  /**
   * Marks that the activity is being recreated for a configuration change; onPause clears the
   * mark.
   */
  @Override
  public Object onRetainNonConfigurationInstance()
  {
    this.retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Writes the keys that onCreate reads back.
   */
  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    this.listState = getListView().onSaveInstanceState();
    paramBundle.putParcelable("listState", this.listState);
    if (this.pendingTrackItem != null)
      paramBundle.putParcelable("GettingTrackInfo", this.pendingTrackItem);
    paramBundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    // The info dialog's scroll position is read from the view and written only while the dialog is
    // showing.
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View localView = this.trackInfoView.findViewById(R.id.scrollview);
      if (localView != null)
      {
        this.trackInfoScrollY = localView.getScrollY();
        paramBundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    paramBundle.putString("TrackInfoTitle", this.trackInfoTitle);
    paramBundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
    paramBundle.putString("TrackInfoArtist", this.trackInfoArtist);
    paramBundle.putString("TrackInfoYear", this.trackInfoYear);
    paramBundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    paramBundle.putString("TrackInfoDescription", this.trackInfoDescription);
    paramBundle.putBoolean("StartProgressWhenActionReady", this.refreshing);
    paramBundle.putBoolean("NeedRefreshAction", this.refreshActionNeeded);
    paramBundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    paramBundle.putString("StatusText", this.statusText);
  }

  /**
   * Refreshes the action bar and default play mode, then binds the services and registers the
   * receivers; updateNowPlayingUi then brings the controls up to date.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    LifecycleTracker.onStart(this);
    ActivityHelper.updateActionBar(getSupportActionBar(), this.accentTheme);
    this.sourceType = PodcastPreferences.getDefaultPlayMode(this);
    // The audio service is bound only when it is neither bound nor already requested.
    if ((!this.serviceBound) && (!this.bindRequested))
    {
      this.bindRequested = true;
      Intent localIntent2 = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
      localIntent2.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
      bindService(localIntent2, this.audioConnection, BIND_AUTO_CREATE);
    }
    // The cache service is bound on every start, paired with the unbind on every stop.
    bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
    // Each receiver is registered only while its field is null, and onStop nulls it again, so each
    // start registers it once.
    if (this.audioReceiver == null)
    {
      IntentFilter localIntentFilter3 = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
      localIntentFilter3.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
      localIntentFilter3.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
      localIntentFilter3.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
      localIntentFilter3.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
      localIntentFilter3.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioReceiver = new Radio56927$AudioServiceReceiver(this);
      if (this.audioReceiver != null)
        registerReceiver(this.audioReceiver, localIntentFilter3);
    }
    if (this.ringtoneReceiver == null)
    {
      IntentFilter localIntentFilter2 = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
      localIntentFilter2.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
      localIntentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
      this.ringtoneReceiver = new Radio56927$SetRingtoneReceiver(this);
      if (this.ringtoneReceiver != null)
        registerReceiver(this.ringtoneReceiver, localIntentFilter2);
    }
    if (this.playlistReceiver == null)
    {
      IntentFilter localIntentFilter1 = new IntentFilter("com.mivorio.dev315366.app339320.Radio56927.PlaylistManager.broadcast.PLAYLIST_LOADED");
      localIntentFilter1.addAction("com.mivorio.dev315366.app339320.Radio56927.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntentFilter1.addAction("com.mivorio.dev315366.app339320.Radio56927.PlaylistManager.broadcast.PLAYLIST_SAVED");
      localIntentFilter1.addAction("com.mivorio.dev315366.app339320.Radio56927.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      localIntentFilter1.addAction("com.mivorio.dev315366.app339320.Radio56927.PlaylistManager.broadcast.ERROR");
      localIntentFilter1.addCategory(Intent.CATEGORY_DEFAULT);
      this.playlistReceiver = new Radio56927$PlaylistManagerReceiver(this);
      if (this.playlistReceiver != null)
        registerReceiver(this.playlistReceiver, localIntentFilter1);
    }
    updateNowPlayingUi();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
   * the cache refresh task.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if ((this.playlistExpandable) && (!Radio56927_PlaylistManager.isSavingOrExpanding(this)))
      savePlaylist();
    if (this.loadTask != null)
    {
      this.loadTask.cancel(true);
      this.loadTask = null;
    }
    if (this.serviceBound)
    {
      unbindService(this.audioConnection);
      this.serviceBound = false;
      this.bindRequested = false;
    }
    // Unbinds the cache service bound in onStart, then unregisters every receiver so no broadcast
    // reaches a stopped screen.
    unbindService(this.cacheConnection);
    if (this.audioReceiver != null)
    {
      unregisterReceiver(this.audioReceiver);
      this.audioReceiver = null;
    }
    if (this.ringtoneReceiver != null)
    {
      unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }
    if (this.playlistReceiver != null)
    {
      unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }
    if (this.elapsedText != null)
      this.elapsedText.removeCallbacks(this.positionUpdater);
    // Clearing titleText and seekBar makes the next calls look the views up again, and lets
    // updateNowPlayingUi reset the title from the service. hideRefreshProgress also drops a
    // pending spinner.
    this.titleText = null;
    this.seekBar = null;
    hideRefreshProgress();
    LifecycleTracker.onStop(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
  }
}
