/*
 * Shows a radio playlist in a list, drives playback through a bound AudioService, and keeps the
 * on-screen controls in step with that service's broadcasts. The playlist is either built straight
 * from resource arrays or, when it can be expanded, loaded, expanded and saved by
 * Radio56934_PlaylistManager. Playlist work runs asynchronously: the activity sends LOAD, EXPAND
 * or SAVE intents, hands playlists to and from the manager through its static current-playlist
 * slot, and PlaylistManagerReceiver installs each result when the matching broadcast arrives.
 * Service bindings and the three receivers are set up in onStart and released in onStop.
 * saveListPosition, called from onPause and before a refresh, writes scroll data to preferences,
 * and updateListView reads it back. Fields such as playlist, audioService, statusText and the
 * track-info strings are shared between the activity, its inner receivers and the helper callback
 * objects it creates.
 */
package com.mivorio.dev315366.app339320;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Radio56934 extends SherlockListActivity implements View.OnClickListener {
  /**
   * Shared by every instance of this activity; onCreate uses it only to decide whether the action
   * bar shows a logo.
   */
  private static ThemeHelper styler = new ThemeHelper();
  private static boolean defaultFlag = true;
  
  /**
   * Last text passed to setTrackTitle. It is written to the saved-state bundle so the title
   * survives recreation, and the receivers compare it with the no_track string before blanking the
   * title.
   */
  String statusText;
  Playlist playlist;
  /**
   * Null until the playback connection supplies a service and again after onDestroy, so callers
   * check it before use; isPlaylistActive also returns false while it is null.
   */
  AudioService audioService;
  AudioCacheService audioCacheService;
  boolean active;
  PendingTask pendingOperation;
  /**
   * The three receivers are registered in onStart and unregistered and nulled in onStop; the null
   * checks in onStart rely on that reset.
   */
  private PlaylistManagerReceiver playlistReceiver;
  private AudioServiceReceiver audioReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  /**
   * Feature switches for the list context menu. They are read both when the menu is built and when
   * an item is chosen, so turning one off hides the entry and ignores it.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  /**
   * When false, onCreateOptionsMenu removes the share action from the options menu.
   */
  private boolean shareAvailable = false;
  /**
   * Set to true in onRetainNonConfigurationInstance and back to false at the end of onPause.
   */
  private boolean retainingInstance;
  
  /**
   * When true, the next updateListView may start track 0 and then clears the flag. onCreate always
   * resets it to false.
   */
  boolean pendingAutoSelect;
  /**
   * Records a request to show the refresh spinner that arrived before the refresh menu item
   * existed; onCreateOptionsMenu applies it. It is saved across recreation.
   */
  private boolean startProgressWhenReady;
  /**
   * Whether the refresh action stays in the options menu. It is set when the playlist can be
   * expanded.
   */
  private boolean needRefreshAction;
  private MenuItem refreshItem;
  /**
   * Background task started by each updateListView call and cancelled in onStop.
   */
  private CacheSyncTask56934 loadTask;

  /**
   * Refreshed from PodcastPreferences on every onStart.
   */
  private SourceType sourceType = SourceType.STREAM;
  
  private TextView trackTitleView;  
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  SeekBar seekBar;
  TextView currentTimeView;
  
  /**
   * Used to post track-info results and error toasts back onto the main thread.
   */
  private final Handler handler = new Handler();
  /**
   * ListView state carried from onRestoreInstanceState to onResume. It is cleared after it is
   * applied so it is restored only once.
   */
  private Parcelable listState;
  
  /**
   * One Toast reused by showToast, so a new message replaces the previous one instead of queueing
   * behind it.
   */
  private Toast toast = null;

  /**
   * connected is true while the player service is bound. binding is true from the bindService call
   * until the binding is released in onStop, and it stops onStart from binding twice.
   */
  boolean connected = false;
  private boolean binding = false;
  boolean finishing = false;
  /**
   * Callback objects for the two bound services. Both receive this activity.
   */
  private ServiceConnection playerConnection = new PlaybackServiceConnectionV2(this);
  private ServiceConnection cacheConnection = new CacheServiceConnectionV2(this);
  
  /**
   * Track-info dialog state. showingTrackInfo marks the result dialog as visible, trackInfoItem is
   * the item whose info is being fetched, and the strings hold the fetched values. All of them are
   * written to the saved-state bundle.
   */
  boolean showingTrackInfo;
  private View trackInfoView;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  AudioItem trackInfoItem;
  /**
   * Running metadata lookup. It is cancelled in onDestroy, and the progress dialog's cancel
   * listener receives this activity.
   */
  TrackInfoTask infoTask;
  int trackInfoScrollY;
  
  /**
   * Drives the blinking time display. Playing and Preparing states start it; Paused and Stopped
   * states stop it.
   */
  ProgressTicker2 ticker = new ProgressTicker2(new BlinkRunnableV2(this));

  /**
   * True when the playlist is managed through Radio56934_PlaylistManager rather than built
   * directly from resources. It is saved across recreation.
   */
  private boolean playlistExpandable;
  
  /**
   * Display rotation captured at creation. It stays -1 if no display is available.
   */
  private int rotation = -1;
  
  /**
   * Posted on currentTimeView one second ahead by updateNowPlaying and removed in onStop.
   */
  Runnable positionUpdater = new ProgressUpdaterV2(this);
  
  /**
   * -1 means the theme has not yet been resolved. onCreate fills it once, and onStart and the
   * share text reuse it.
   */
  int themeId = -1;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);
    
    // The controls layout is inflated into the stub at runtime. If inflation yields no view, the
    // stub is hidden instead.
    ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
    if (null != musicControls) {
      musicControls.setLayoutResource(R.layout.radio_controls);
      // Inflated controls get no id
      musicControls.setInflatedId(View.NO_ID);
      View inflated = musicControls.inflate();
      if (null != inflated) {
        TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
        if (null != trackTitle) {
          try {
            // An unparseable colour string leaves the default text colour; the exception is
            // swallowed.
            trackTitle.setTextColor(ColorParser.parse("#bebebe"));
          } catch(IllegalArgumentException e) {}
        }
        
      }
      else
        musicControls.setVisibility(View.GONE);
    }
    
    // The buttons come from the inflated controls. Each one is optional, so a layout without one
    // of them simply gets no listener for it.
    if (null == playButton)
      playButton = (ImageButton)findViewById(R.id.play);

    if (null != playButton)
      playButton.setOnClickListener(this);

    if (null == pauseButton)
      pauseButton = (ImageButton)findViewById(R.id.pause);

    if (null != pauseButton)
      pauseButton.setOnClickListener(this);    

    if (null == stopButton)
      stopButton = (ImageButton)findViewById(R.id.stop);
    
    if (null != stopButton)
      stopButton.setOnClickListener(this);
    
    // Resolve the theme only on the first pass; -1 marks it as unresolved.
    if (themeId == -1)
      themeId = ActionBarHelper.getThemeId(this);
    
    ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      ActionBarHelper.applyStyle(actionBar, false, styler.usesLogo(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }
    
    ListView list = this.getListView();
    // Long-pressing a row opens the context menu built in onCreateContextMenu.
    registerForContextMenu(list);
    
    backgroundImage = (ImageView)findViewById(R.id.background_image);
    if (null != backgroundImage) {
    	// The background bitmap is released again in onDestroy.
    	BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56934_background_image);
    }
    
    View backgroundFrosting = findViewById(R.id.background_frosting);
    if (backgroundFrosting != null) {
    	backgroundFrosting.setBackgroundColor(0x7f333333);
    }
    
    boolean showTrackInfo;

    // Restore the track-info dialog data and the refresh flags that onSaveInstanceState wrote.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      // Info is still to be shown if a lookup was in progress (an item was saved) or the result
      // dialog was open.
      showTrackInfo = trackInfoItem != null || showingTrackInfo;
      
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);      

      statusText = savedInstanceState.getString("StatusText");
      // Put the last title back on screen at once, before the service reports anything.
      if (null != statusText)
        setTrackTitle(statusText);
      
      startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else {
      showTrackInfo = false;
    }
    
    pendingAutoSelect = false;
    
    // Only start a new load while the manager is neither loading nor expanding. Otherwise the
    // result of the request already running arrives later through PlaylistManagerReceiver.
    if (!Radio56934_PlaylistManager.isLoadingOrExpanding(this)) {
      // Expandable playlists go through the manager service. The file is loaded asynchronously and
      // the list is filled when PLAYLIST_LOADED arrives.
      playlistExpandable = Playlist.canExpand(this, R.array.Radio56934_track_types, R.array.Radio56934_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // Saved playlists older than one day are reloaded
        loadPlaylist(
        		!showingTrackInfo && !showTrackInfo ? 86400000L : 0L);
      }
      else {
        // Non-expandable playlists are built synchronously from the resource arrays, with the
        // current play order and repeat turned off, and shown straight away.
        PlaylistBuilder builder = new PlaylistBuilder(this);
        playlist = builder.setFileName("Radio56934/radio_playlist_339320_315366_56934")
                   .withResources(this, R.array.Radio56934_track_files, R.array.Radio56934_track_titles,
                                 R.array.Radio56934_track_descriptions, R.array.Radio56934_track_types)
                  .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                  .setPlayMode(getPlayOrder())
                  .setRepeatMode(RepeatMode.OFF)
                  .setOwner(getClass().getName())
                  .build();
        updateListView(list);
      }
    }
    else {
      // Busy manager: on a fresh start the expandable and refresh flags are computed here, because
      // no saved bundle supplies them.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.canExpand(this, R.array.Radio56934_track_types, R.array.Radio56934_track_files);
        needRefreshAction = playlistExpandable;
      }
      
      // Resume the spinner for an expansion that is still running. If the menu does not exist yet,
      // showRefreshProgress only records the request.
      if (Radio56934_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    
    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
		LifecycleTracker.created(this);
		AnalyticsHelper.logCreated(this);

		// Record the current display rotation in the rotation field.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}    
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    
    ListView list = this.getListView();
    
    // The list's own scroll state goes into the bundle and is restored again in onResume.
    this.listState = list.onSaveInstanceState();
    
    outState.putParcelable("listState", this.listState);
    
    // Stored only while a lookup is pending. onCreate treats its presence as a request to show
    // track info again.
    if (trackInfoItem != null)
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is captured only while the result dialog is visible. Otherwise no offset
    // is written, and onCreate falls back to 0.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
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

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Kept here rather than applied directly; onResume applies it once the list is ready.
    this.listState = savedInstanceState.getParcelable("listState");
  }
  
  @Override
  protected void onRestart() {
    super.onRestart();
    
    // For managed playlists, act on the manager's last status: re-expand if it reached EXPANDED,
    // or reload if it is SAVED, allowing files up to one day old. Any other status leaves the
    // playlist as it is.
    if (playlistExpandable) {
      LifecycleTracker.restarted();
      PlaylistStatus status = Radio56934_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // Apply a pending list state once, then drop it so later resumes do not jump back to it.
    if (this.listState != null) {
      
      ListView list = this.getListView();

      list.onRestoreInstanceState(this.listState);
      
      this.listState = null;
      
    }
    
    LifecycleTracker.resumed(this);
  }
  
  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks that the activity is being recreated for a configuration change.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }
  
  @Override
  protected void onPause() {
  	LifecycleTracker.paused(this);
    super.onPause();
     
    // Persist the scroll position and player state so that updateListView can restore them.
    saveListPosition();
    
    retainingInstance = false;   
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    
    LifecycleTracker.started(this);
    
    // Reapply the theme on each start, because the action bar may have been restyled while the
    // activity was stopped.
    ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
    
    this.sourceType = PodcastPreferences.getDefaultPlayMode(this);
    
    // Bind the player only when neither bound nor already binding, so repeated starts do not stack
    // bindings. The start action and player type tell the service how to set itself up.
    if (!connected && !binding) {
      binding = true;
      Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
      bindService(intent, playerConnection,
                                  Context.BIND_AUTO_CREATE);
    }
    // The cache service is bound on every start and unbound on every stop, without a connected
    // check.
    bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    
  	// Listen for player state, position, now-playing text, track and error broadcasts.
  	// AudioServiceReceiver ignores all of them while this playlist is not the one the service is
  	// using.
  	if (audioReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
      
      filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new AudioServiceReceiver(this);
      if (null != audioReceiver)
        registerReceiver(audioReceiver, filter);
    }
    
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
      
      filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver(this);
      if (null != ringtoneReceiver)
        registerReceiver(ringtoneReceiver, filter);
    }
    
    // Results of LOAD, EXPAND and SAVE requests to the playlist manager arrive through this
    // receiver.
    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver(this);
      if (null != playlistReceiver)
        registerReceiver(playlistReceiver, filter);
    }
    
    // Sync the title, time and buttons with whatever the service is already doing.
    updateNowPlaying();
  }
  

  
  @Override
  protected void onStop() {
    super.onStop();
    
    // Write the playlist to storage unless the manager is saving or expanding already; an
    // expansion was asked to save its result itself.
    if (playlistExpandable) {
      if (!Radio56934_PlaylistManager.isSavingOrExpanding(this))
        savePlaylist();
    }

    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    
    // connected and binding are reset only when the service was actually connected.
    if (connected) {
      unbindService(playerConnection);
      connected = false;
      binding = false;
    }
    unbindService(cacheConnection);
    
    if (audioReceiver != null) {
      unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }

    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistReceiver != null) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    
    // Stop the one-second position updates, and drop the cached views so setTrackTitle and the
    // receivers look them up again later.
    if (currentTimeView != null) {
      currentTimeView.removeCallbacks(positionUpdater);
    }
    trackTitleView = null;
    this.seekBar = null;
    
    // Clears both the spinner and any deferred spinner request.
    hideRefreshProgress();
    
    LifecycleTracker.stopped(this);
  }
  
  @Override
  protected void onDestroy() {
    LifecycleTracker.destroyed(this);
    super.onDestroy();
    
    AudioService service = audioService;
    
    // Cancel a metadata lookup that is still running, so its result does not arrive after the
    // activity is gone.
    if (null != infoTask) {
      infoTask.cancel(true);
      infoTask = null;
    }
    
    trackInfoItem = null;
    
    audioService = null;
    
    // Remove the drawables so the background bitmap can be released along with the activity.
    if (null != backgroundImage) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }
  

  @Override
  public void onBackPressed() {
  	LifecycleTracker.backPressed(this);
    super.onBackPressed();
  }
  
  @Override
  protected void onUserLeaveHint() {
    AudioService service = this.audioService;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    
    // The share provider starts with an intent built from the current track. When sharing is
    // unavailable, the item is removed instead.
    if (shareAvailable) {
      MenuItem item = menu.findItem(R.id.share);
      // May have been removed
      if (null != item) {
        ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(buildShareIntent());
      }
    }
    else {
      menu.removeItem(R.id.share);
    }    
    
    // The default items are added after the list menu items, so findItem below sees both.
    inflater.inflate(R.menu.default_options_menu, menu);
    
    // Keep a reference to the refresh item so the spinner can be attached to it. A spinner
    // requested before the menu existed is applied now.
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
  
  @Override
  public boolean onPrepareOptionsMenu (Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }  
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    boolean handled = false;
    
    // Cases that set handled stop the chain below. The shuffle cases leave it false, so those
    // items are also passed to ActionBarHelper and to super.
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null)
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        handled = true;
        break;
      case R.id.refresh:
      	// Save the scroll position first, so the rebuilt list can return to the same place.
      	saveListPosition();
        expandPlaylist();
        handled = true;
        break;
      case R.id.share:
        Intent shareIntent = buildShareIntent();
        startActivity(shareIntent);
        handled = true;
        break;
      case R.id.shuffle_mode_on:
        setPlayOrder(PlaylistMode.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setPlayOrder(PlaylistMode.SEQUENTIAL, null);
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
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
      // The list row is the playlist index minus listOffset, so index 5 with offset 0 selects row
      // 5. It only applies when the service is playing this playlist and the index is valid.
      case R.id.goto_current_track:
        if (playlist != null) {
          AudioService service = audioService;
          if (service != null && isPlaylistActive() && playlist.isValidIndex(playlist.getCurrentIndex())) {
            getListView().setSelection(playlist.getCurrentIndex() - listOffset);
            handled = true;
            break;
          }
        }
        // Reached when there is no playlist, no bound service, this playlist is not the active
        // one, or the current index is invalid.
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;    }
    
    // Items not handled above go first to the shared action bar helper and then to the framework.
    if (!handled) {
      handled = ActionBarHelper.handleMenuItem(this, item);
    }
    
    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }
    
    return handled;
  }
  
  /**
   * If the refresh item exists, show the spinner at once. Otherwise record the request for
   * onCreateOptionsMenu, which calls back here once the item is known.
   */
  private void showRefreshProgress() {
    if (this.refreshItem != null) {
      this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      startProgressWhenReady = false;
    }
    else {
      startProgressWhenReady = true;
    }
  }
  
  /**
   * Clears the spinner if it is shown, and always cancels any deferred request.
   */
  final void hideRefreshProgress() {
    if (this.refreshItem != null) {
      this.refreshItem.setActionView(null);
    }
    startProgressWhenReady = false;
  }
  
  
  @Override
  public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    
    // The adapter row becomes a playlist index by adding listOffset. The menu item ids below carry
    // the raw row, and onContextItemSelected applies the offset again.
    int position = info.position + this.listOffset;
    
    // Entries are added only for a valid playlist index. Each entry's group id selects the action
    // and its item id is the row.
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
    
      if (item != null) { 
        menu.setHeaderTitle(item.getTitle());
      	
      	// The track-info entry is added only when the row has an item.
      	menu.add(Menu.NONE + 6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
	
      if (ringtoneEnabled) {
        // A ringtone can only be chosen on devices reporting telephony; see hasPhoneService.
        if (hasPhoneService())
          menu.add(Menu.NONE + 1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
      }

      if (notificationEnabled) {
        menu.add(Menu.NONE + 2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
      }

      if (alarmEnabled) {
        menu.add(Menu.NONE + 3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
      }

      if (shareEnabled) {
        menu.add(Menu.NONE + 4, info.position, Menu.NONE, R.string.audio_context_menu_share);
      }
    }
    
  }  
  
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    // The item id is the adapter row stored when the menu was built. An id of -1 belongs to some
    // other menu and goes to the framework.
    int itemId = item.getItemId();
    
    if (itemId == -1) {
      return super.onContextItemSelected(item);
    }

    int position = listOffset + itemId;

    // The group id selects the action. Each case checks its feature flag or its preconditions
    // again, so a stale menu does nothing.
    switch (item.getGroupId()) {
      case Menu.NONE + 1:
        if (ringtoneEnabled) {
          setAudioAs(position, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case Menu.NONE + 2:
        if (notificationEnabled) {
          setAudioAs(position, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case Menu.NONE + 3:
        if (alarmEnabled) {
          setAudioAs(position, RingtoneManager.TYPE_ALARM);
        }
        break;
      case Menu.NONE + 4:
        // Share text comes from buildListeningText. An empty result falls back to the app name,
        // and errors are reported by toast instead of sharing.
        if (shareEnabled) {
          Intent shareIntent = null;
          
          if (playlist != null) {
            AudioItem menuItem = playlist.getItem(position);
            if (menuItem != null) {
              String titleText = buildListeningText(menuItem);
              String shareText;
              if (0 != titleText.length()) {
                shareText = titleText;
              }
              else {
                String localTitle = ActionBarHelper.getAppName(this, this.themeId);
                shareText = getString(R.string.listening_to, localTitle);
              }

              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            }
            else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          }
          else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          
          if (null != shareIntent)
            startActivity(shareIntent);
        }
        break;
      case Menu.NONE + 6:
      	// The item is stored, then the progress dialog is shown. onPrepareDialog starts the actual
      	// lookup for trackInfoItem.
      	if (playlist != null) {

      	  AudioItem menuItem = playlist.getItem(position);
      	  
      	  if (menuItem != null) {
      	    menuItem.getSource().isLive();
      	    this.trackInfoItem = menuItem;
            this.showDialog(GETTING_TRACK_INFO_DIALOG);
      	  }
      	}
        break;
      // Groups 12 and 11 download a cacheable, non-live item: 12 without autoplay, 11 with it. The
      // bound cache service is used when available; otherwise the same request is sent as a
      // service intent.
      case Menu.NONE + 12:
        if (playlist != null) {
          AudioItem menuItem = playlist.getItem(position);
          if (menuItem != null) {
            if (menuItem.isCacheable() && !menuItem.getSource().isLive()) {
              if (audioCacheService != null) {
                audioCacheService.download(menuItem.getUri(), false, false);
              }
              else {
                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", menuItem.getUri());
                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
        }
        break;
      case Menu.NONE + 11:
        if (playlist != null) {
          AudioItem menuItem = playlist.getItem(position);
          if (menuItem != null) {
            if (menuItem.isCacheable() && !menuItem.getSource().isLive()) {
              if (audioCacheService != null) {
                audioCacheService.download(menuItem.getUri(), false, true);
              }
              else {
                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", menuItem.getUri());
                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
        }
        break;
      // Cancelling a download needs the bound cache service. Without it nothing happens.
      case Menu.NONE + 13:
        if (playlist != null && audioCacheService != null) {
          AudioItem menuItem = playlist.getItem(position);
          if (menuItem != null) {
            audioCacheService.cancelDownload(menuItem.getUri());
          }
        }
        break;
      case Menu.NONE + 14:
      case Menu.NONE + 15:
        playTrack(position);
        break;
      // Pause and stop apply only when the row is the current track of the playlist the service is
      // using. Autoplay is switched off first.
      case Menu.NONE + 16:
        if (audioService != null && playlist != null && 
             playlist.matches(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
          audioService.applyChanges();
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      case Menu.NONE + 17:
        if (audioService != null && playlist != null && 
             playlist.matches(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
          audioService.applyChanges();
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      case Menu.NONE + 18:
        // Reset the cached progress of the item
        if (audioService != null && playlist != null) { 
          // If the row is the current track of the active playlist, the service's queue is also
          // cleared. Either way the stored progress is reset to 0, and the rows are refreshed only
          // if something changed.
          boolean changed = false;
          if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
            audioService.applyChanges();
            audioService.setAutoPlay(false);
            audioService.clearQueue();
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(position), 0);
            }
            changed = true;
          }
          else if (audioCacheService != null) {
            audioCacheService.setProgress(playlist.getUri(position), 0);
            changed = true;
          }
          if (changed) {
            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
        }
        break;
      // Delete the cached file, through the bound service or, failing that, with a DELETE intent.
      case Menu.NONE + 19:
        if (playlist != null) {
          AudioItem menuItem = playlist.getItem(position);
          if (menuItem != null) {
            if (audioCacheService != null) {
              audioCacheService.deleteCache(menuItem.getUri());
            }
            else {
              Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", menuItem.getUri());
              startService(intent);
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }
    
    return true;
  }
  
  @Override
  protected void onListItemClick(ListView list, View view, int position, long id) {
    // Rows map to playlist indices through listOffset. A negative result is ignored.
    int newPosition = listOffset + position;
    if (newPosition >= 0)
      playTrack(newPosition);

    super.onListItemClick(list, view, position, id);
  }
  
  @Override
  public void onClick(View button) {
    if (null != button) {
      int id = button.getId();
      
      // Hand the shown playlist to the service and start at its current index, or at 0 without a
      // playlist.
      if (id == R.id.play) {
        if (audioService != null) {       
          audioService.setPlaylist(playlist);
          audioService.applyChanges();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", ((playlist != null) ? playlist.getCurrentIndex(): 0) );
          intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      }
      else if (id == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.stop) {
        if (audioService != null) {       
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.next) {
        // When the service is playing this playlist, the service moves to the next track.
        // Otherwise only the local playlist's position moves, and the rows are redrawn to show it.
        if (isPlaylistActive()) {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null) {
          playlist.advance(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();       
        }
        else
          Toast.makeText(this,  R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      else if (id == R.id.prev) {
        // Same split as next: the service steps back if it owns this playlist, otherwise only the
        // local index changes.
        if (isPlaylistActive()) {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null) {
          playlist.previous();
          BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
        else
          Toast.makeText(this,  R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      else if (id == R.id.indicator_shuffle_box) {
        // Toggles between sequential and shuffle, based on the current order from getPlayOrder.
        if (this.getPlayOrder() == PlaylistMode.SEQUENTIAL) {
          setPlayOrder(PlaylistMode.SHUFFLE, "Shuffle is on.");
        }
        else {
          setPlayOrder(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
        }
      }
      else if (id == R.id.indicator_repeat_box) {
        // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. With no playlist the
        // current mode counts as OFF, so the next mode is ONE_TRACK.
        switch ((playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF) {
          case OFF: {
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          } break;
          case ONE_TRACK: {
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          } break;
          case ALL_TRACKS: {
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
          } break;
        }
      }
    }
  }
  
  /**
   * Prefers the service's current track: "listening to" plus the title, unless the title is empty
   * or the no_track text, followed by the item URI when the item has a display name. Without an
   * active track it uses the playlist's current item, and with nothing at all it uses the app
   * name.
   */
  private Intent buildShareIntent() {
    
    String shareText = "";

    if (audioService != null && audioService.hasTrack()) {
      String titleText = audioService.getCurrentTitle();
      if (titleText != null && titleText.length() > 0 &&
                 !titleText.equals(getString(R.string.no_track)))
        shareText = getString(R.string.listening_to, titleText);
      
      AudioItem item = this.audioService.getCurrentItem();
      if (null != item && item.hasDisplayName()) {
        if (shareText.length() > 0)
          shareText += " ";
        shareText += item.getUri();
      }
    }
    else if (playlist != null && playlist.getCurrentIndex() != -1) {
      AudioItem item = playlist.getCurrentItem();
      shareText = buildListeningText(item);
    }
    
    if (shareText.length() == 0) {
      String localTitle = ActionBarHelper.getAppName(this, this.themeId);
      shareText = getString(R.string.listening_to, localTitle);
    }

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
    return shareIntent;
  }  

	/**
	 * Ids for showDialog, onCreateDialog and onPrepareDialog.
	 */
	static final int ADVANCE_DIALOG = 0;
	static final int TRACK_INFO_DIALOG = 2;
	static final int GETTING_TRACK_INFO_DIALOG = 3;
	
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
      case TRACK_INFO_DIALOG: {
        // Each field has a heading, a line and a text view. A field with an empty value hides all
        // three, so a track with only a title shows a single section.
        if (showingTrackInfo && null != trackInfoView) {
          
          TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
          if (null != titleText) {
            if (trackInfoTitle != null && trackInfoTitle.length() > 0)
              titleText.setText(trackInfoTitle);
            else
              titleText.setText(getString(R.string.track_has_no_title));
          }
          
          View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
          View artistLine = trackInfoView.findViewById(R.id.artist_line);
          TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
          TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
          TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
          
          View shoutCastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutCastLine = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutCastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (shoutCastHeading != null) {
              shoutCastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutCastLine != null) {
              shoutCastLine.setVisibility(View.VISIBLE);
            }
            if (shoutCastText != null) {
              shoutCastText.setText(trackInfoShoutcast);
              shoutCastText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (shoutCastHeading != null) {
              shoutCastHeading.setVisibility(View.GONE);
            }
            if (shoutCastLine != null) {
              shoutCastLine.setVisibility(View.GONE);
            }
            if (shoutCastText != null) {
              shoutCastText.setVisibility(View.GONE);
            }
          }                    
          
          View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
          View descriptionLine = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
              
              // Restore the saved scroll offset after layout, by posting to the scroll view
              // instead of scrolling at once.
              ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
              if (null != scrollView) {
                scrollView.post(new ScrollToPositionRunnable56934(this, scrollView));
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
      break;
      case GETTING_TRACK_INFO_DIALOG: {
        // Choose the lookup by source: live items use RemoteInfoTask with a metadata listener,
        // asset items read the file descriptor, and other items use RemoteInfoTask2. Each task is
        // kept in infoTask so it can be cancelled.
        AudioItem item = this.trackInfoItem;
        if (item != null) {  
          if (item.getSource().isLive()) {
            this.trackInfoItem = item;
            MetadataDialogListenerV2 listener = new MetadataDialogListenerV2(this, item);
            RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
            this.infoTask = remoteTask;
            remoteTask.execute(item.getUri());  
          }
          else {
            this.trackInfoItem = item;
            TrackInfoResultHandler56934 resultHandler = new TrackInfoResultHandler56934(this, item);
            if (item.isAsset()) {
              AssetInfoTask assetTask = new AssetInfoTask(resultHandler);
              this.infoTask = assetTask;
              try {
                String fileName = item.getUri();
                // Asset names are relative to the playlist folder, so folder "a" and file "b.mp3"
                // open "a/b.mp3". An empty or missing folder leaves the name unchanged.
                String folder = (playlist != null) ? playlist.getFolder() : null;
                if (null != folder && !"".equals(folder))
                  fileName = folder + "/" + fileName;
                AssetFileDescriptor afd = getAssets().openFd(fileName);
                assetTask.execute(afd);
              }
              catch(IOException e) {
                // If the asset cannot be opened, the lookup state is cleared and the updater is
                // posted with the item.
                e.printStackTrace();
                this.infoTask = null;
                this.trackInfoItem = null;
                if (handler != null)
                  handler.post(new TrackInfoUpdater56934(this, item));
              }
              
            }
            else {
              RemoteInfoTask2 remoteTask = new RemoteInfoTask2(resultHandler);
              this.infoTask = remoteTask;
              
              remoteTask.execute(item.getUri());  
            }
          }
        }
        else {
          // No item to look up, so post an error toast instead.
          if (handler != null)
            handler.post(new TrackInfoErrorToast56934(this));
        }
      }
      break;
    }
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
  	
  	Dialog dialog = null;
  	
  	AlertDialog.Builder builder;
  	
  	switch(id) {
  	  case ADVANCE_DIALOG: {
  	    dialog = DialogFactory.create(this);
        break;
      }

      case TRACK_INFO_DIALOG: {
        LayoutInflater factory = LayoutInflater.from(this);
        // The inflated view is kept in a field, because onPrepareDialog fills it and
        // onSaveInstanceState reads its scroll position.
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);

        builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new DialogDismissListener56934(this))
          		       .setOnCancelListener(new LoadingCancelListener56934(this));
    		dialog = builder.create();
    	  break;
    	}
      case GETTING_TRACK_INFO_DIALOG: {
      	ProgressDialog p = new ProgressDialog(this);
      	dialog = p;
      	p.setMessage(getString(R.string.getting_track_info));
      	p.setIndeterminate(true);
      	// Cancelling the progress dialog goes to a listener that receives this activity.
      	p.setOnCancelListener(new CancelTaskDialogListener56934(this));
      	break;
      }
      
      default:
        dialog = super.onCreateDialog(id);
  	}
  	
  	return dialog;
  }

  final void savePlaylist() {
    // The manager reads the playlist from its static slot, so the slot is set before the intent is
    // sent.
    Intent service = new Intent("com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.action.SAVE", null, this, Radio56934_PlaylistManager.class);
    service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56934_playlist.json");
    Radio56934_PlaylistManager.setCurrentPlaylist(playlist);
    
    this.startService(service);
  }
  

  final void expandPlaylist() {
    
    // A playlist is built from the file name alone and handed to the manager together with the
    // resource array ids. The manager expands it, saves it as requested by SAVE_AFTER_EXPANDING,
    // and broadcasts PLAYLIST_EXPANDED.
    String filename = "Radio56934/radio_playlist_339320_315366_56934";

    Intent service = new Intent("com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56934_PlaylistManager.class);
    
    PlaylistBuilder builder = new PlaylistBuilder(this);
    Playlist playlist = 
            builder.setFileName(filename)
                   .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                   .setPlayMode(this.getPlayOrder())
                   .setRepeatMode(RepeatMode.OFF)
                   .setOwner(getClass().getName())
                   .build();
    // If the builder returns nothing, show a toast and refresh the list with the existing
    // playlist.
    if (playlist != null) {

      Radio56934_PlaylistManager.setCurrentPlaylist(playlist);
      service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56934_track_files );
      service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56934_track_titles);
      service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56934_track_descriptions);
      service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56934_track_types);       
      service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56934_playlist.json");
      service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      
      startService(service);
      
      // The spinner stays until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING.
      showRefreshProgress();
    }
    else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateListView(getListView());
    }
  }
  
  /**
   * maxAge is passed through to the manager. Its answer comes back as PLAYLIST_LOADED or
   * PLAYLIST_NOT_LOADED, and the receiver expands the playlist on the latter.
   */
  private void loadPlaylist(long maxAge) {

    Intent service = new Intent("com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.action.LOAD", null, this, Radio56934_PlaylistManager.class);
    service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56934_playlist.json");
    service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    
    startService(service);
    
  }
  
  private String buildListeningText(AudioItem item) {
    
    String titleText = null;
    String authorText = null;
    
    // With a title, artist "A", no album and year "1999", the text becomes "Song (A, 1999)".
    // Without a title the URI is used, and a null item gives "". The result is always wrapped in
    // the listening_to string.
    if (item != null) {
      titleText = item.getTitle();
      
      if (titleText != null && titleText.length() > 0) {
        authorText = item.getArtist();
        String albumText = item.getAlbum();
        String yearText = item.getYear();
        boolean hasArtist = authorText != null && authorText.length() > 0;
        boolean hasAlbum = albumText != null && albumText.length() > 0;
        boolean hasYear = yearText != null && yearText.length() > 0;
        // Build a string of the form "Title (Artist, Album, Year)"
        if (hasArtist || hasAlbum || hasYear) {
          titleText += " (";
          if (hasArtist) {
            titleText += authorText;   
            if (hasAlbum) {
              titleText += ", " + albumText;
            }
            if (hasYear) {
              titleText += ", " + yearText;
            }
          }
          else if (hasAlbum) {
            titleText += albumText;   
            if (hasYear) {
              titleText += ", " + yearText;
            }
          }
          else if (hasYear) {
            titleText += yearText;   
          }
          titleText += ")";
        }
        
        // Append the item's URI when it has a display name
        if (item.hasDisplayName()) {
          // The URI is appended after a space when the item has a display name.
          if (titleText.length() > 0)
            titleText += " ";
          titleText += item.getUri();
        }
      }
      else {
        titleText = item.getUri();
        if (titleText == null || titleText.length() == 0)
          titleText = "";
      }
    }
    else {
      titleText = "";
    }
    
    titleText = getString(R.string.listening_to, titleText);

    return titleText;
  }  
  
	/**
	 * Offset between list rows and playlist indices. It is added to row positions and subtracted
	 * when selecting a row, and it is not reassigned in this class.
	 */
	private int listOffset = 0;
  
  private void updateListView(ListView list) {
    
    if (null != list) {
      // The adapter is created once. Later calls only swap in the new playlist, so the ListView
      // keeps its adapter.
      if (this.getListAdapter() == null) {
        PlaylistAdapter pla = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56934);
        setListAdapter(pla);
      }
      else {
        PlaylistAdapter pla = (PlaylistAdapter)this.getListAdapter();
        if (null != pla)
          pla.setPlaylist(playlist);
      }
    
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    
      if (null != preferences) {
        // Restores the first visible row and its pixel offset that saveListPosition stored. Both
        // default to 0.
        int position = preferences.getInt("listIndex", 0);
        int top = preferences.getInt("listTop", 0);
      
        getListView().setSelectionFromTop(position, top);
      }
    
      // Auto-select plays track 0 if the service is paused, or if it is stopped on a different
      // playlist. The flag is cleared either way.
      if (pendingAutoSelect && playlist != null && audioService != null) {
        boolean same = playlist.matches(audioService.getPlaylist());
        if (audioService.isPaused() || (audioService.isStopped() && !same)) {
          playTrack(0);
        }
        pendingAutoSelect = false;
      }
      // A new cache sync task runs after every list update, and onStop cancels it.
      loadTask = new CacheSyncTask56934();
      loadTask.radio = this;
      loadTask.execute();
    }
  }
  
  private void setAudioAs(int position, int type) {
    String state = Environment.getExternalStorageState();
    // Setting a sound needs mounted external storage. Each failure case is reported by toast,
    // using typeLabel for the wording.
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(position))
          item = playlist.getItem(position);
        if (item != null) {
          // Live streams cannot be used as sounds. A ringtone also needs telephony, but
          // notification and alarm sounds do not.
          if (item.getSource().isLive()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel(type)), Toast.LENGTH_LONG).show();;
          }
          else {
            boolean hasPhone = hasPhoneService();
            
            if (hasPhone || type != RingtoneManager.TYPE_RINGTONE) {
              // SetRingtoneService gets the item, the playlist folder and the sound type, and
              // reports back through SetRingtoneReceiver.
              Intent service = new Intent(this, SetRingtoneService.class);
              
              service.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
              service.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
              service.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
              
              this.startService(service);
            }
            else {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();;
            }
          } 
        }
        else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel(type)), Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Only the three RingtoneManager types have labels. Any other value throws
   * IllegalArgumentException.
   */
  private String typeLabel(int type) {
    String label;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE: {
        label = getString(R.string.ringtone);
      } break;
      case RingtoneManager.TYPE_NOTIFICATION: {
        label = getString(R.string.notification_sound);
      } break;
      case RingtoneManager.TYPE_ALARM: {
        label = getString(R.string.alarm_sound);
      } break;
      default: {
        throw new IllegalArgumentException("Invalid type: " + type);
      }
    }
    return label;
  }
  
  /**
   * Applies the audio service's broadcasts to the screen, but only while the service's playlist
   * matches the one shown here.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    
    final Radio56934 radio;
    
    public AudioServiceReceiver(Radio56934 parent) {
      radio = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      
      String action = intent.getAction();
      
      // If we are not controlling the playlist now, ignore service messages.
      if (radio.isPlaylistActive()) {

        if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
          String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
          intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
          // The STATE extra must name a PlayerState constant; valueOf throws otherwise.
          PlayerState state = PlayerState.valueOf(stateName);
          switch (state) {
            case Paused: {
              // Paused shows the play button and stops the blinking ticker.
              radio.updatePlayButtons(false);
              if (radio.ticker != null)
                radio.ticker.stop();
              break;
            }
            case Playing: {
              radio.updateNowPlaying();
              radio.updatePlayButtons(true);
              if (null != radio.ticker && null != radio.currentTimeView) {
                radio.ticker.start();
                radio.currentTimeView.setVisibility(View.VISIBLE);
              }
              break;
            }
            // Preparing shows the new title, switches to the pause button, starts the ticker and
            // resets the seek bar and time to zero.
            case Preparing: {
                if (radio.audioService != null) { 
                  radio.setTrackTitle(radio.audioService.getCurrentTitle());
                }
              
                radio.updatePlayButtons(true);
                
                if (null != radio.ticker && null != radio.currentTimeView) {
                  radio.ticker.start();
                  radio.currentTimeView.setVisibility(View.VISIBLE);
                }
              
                if (radio.seekBar != null) {
                  radio.seekBar.setProgress(0);
                }
                radio.setCurrentTime("0:00");
              
              break;
            }
            case Stopped: {
              // The seek bar is looked up lazily, because onStop nulls it.
              if (null == radio.seekBar) {
                radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
              }
              if (radio.seekBar != null) {
                radio.seekBar.setProgress(0);
              }
              radio.setCurrentTime("0:00");
              radio.updatePlayButtons(false);

              if (null != radio.ticker && null != radio.currentTimeView) {
                radio.ticker.stop();
                radio.currentTimeView.setVisibility(View.VISIBLE);
              }
              
          // On stop the title is blanked, unless it is null or already the no_track text.
          if (null != radio.statusText && !radio.statusText.equals(radio.getString(R.string.no_track)))
            radio.setTrackTitle("");
              
              break;
            }
          }
          
          // Redraw the rows so per-track state indicators follow the new player state.
          BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged(); 
          }
        }
        else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
          if (null != radio.seekBar) {
            // The position extra is shown both as seek bar progress and as formatted time. Without
            // a seek bar only the time is updated.
            int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
            radio.seekBar.setProgress(position);
            radio.setCurrentTime(TimeFormatter.format(position));
          }
          else {
            int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
            radio.setCurrentTime(TimeFormatter.format(position));
          }
        }
        else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
          // Empty text becomes the no_track string. When the service is stopped and the title is
          // not already no_track, the text is blanked instead.
          if (nowPlayingText == null || nowPlayingText.length() == 0) {
          	nowPlayingText = radio.getString(R.string.no_track);
          }
          else if (radio.audioService != null && radio.audioService.getPlayerState() == PlayerState.Stopped) {
            if (null != radio.statusText && !radio.statusText.equals(radio.getString(R.string.no_track)))
            	nowPlayingText = "";
          }
          
          radio.setTrackTitle(nowPlayingText);

        }
        else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
        }
        else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
          // Errors replace the title with the service's message, if it sent one.
          String message = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
          if (message != null) {
            radio.setTrackTitle(message);
          }
        }
      }
    }
    
    
  }
  
  /**
   * Installs playlists produced by Radio56934_PlaylistManager. The new playlist is taken from the
   * manager's static slot, not from the intent.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio56934 radio;
    
    public PlaylistManagerReceiver(Radio56934 parent) {
      radio = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      
      if ("com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

        // Decided before the playlist is replaced: the service should receive the new list if it
        // had none, or if it was using the one shown here.
        boolean update = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));

        RepeatMode mode = RepeatMode.OFF;
        
        PlaylistMode playMode = radio.getPlayOrder();
        
        Playlist newPlaylist = Radio56934_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          radio.playlist = newPlaylist;
          // A loaded playlist always starts with repeat off but keeps the current play order.
          radio.playlist.setRepeatMode(mode);
          radio.playlist.setMode(playMode);
          // syncPlaylist runs after radio.playlist is replaced, so its identity check compares the
          // service's list with the new one.
          syncPlaylist(radio, radio.playlist);
          radio.updateListView(radio.getListView());
          
          // The loaded playlist is written back through the manager at once.
          radio.savePlaylist();
          if (update) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.applyChanges();
          }
          
          radio.updateNowPlaying();
          
          // A paused player keeps its ticker stopped after the reload.
          if (radio.audioService != null && radio.isPlaylistActive()) {
            if (radio.audioService.getPlayerState() == PlayerState.Paused) {
              if (null != radio.ticker) {
                radio.ticker.stop();
              }
            }
          }
        }
      }
      else if ("com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // Nothing usable was saved, so build the playlist by expanding it instead.
        radio.expandPlaylist();
      }
      else if ("com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

        // Same handover as for a loaded playlist, but without saving, because the expand request
        // already asked the manager to save.
        boolean update = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
        

        RepeatMode mode = RepeatMode.OFF;
        
        PlaylistMode playMode = radio.getPlayOrder();
        
        Playlist newPlaylist = Radio56934_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          radio.playlist = newPlaylist;
          radio.playlist.setRepeatMode(mode);
          radio.playlist.setMode(playMode);
          syncPlaylist(radio, radio.playlist);
          radio.updateListView(radio.getListView());
          if (update) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.applyChanges();
          }
        }

        // The spinner is hidden even when the manager supplied no playlist.
        radio.hideRefreshProgress();
      }
      else if ("com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      }
      else if ("com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.broadcast.ERROR".equals(action)) {
        String status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
        if (status != null) {
          // The STATUS extra must name a PlaylistStatus constant. Only a failed expansion needs
          // handling here: its spinner is hidden.
          PlaylistStatus playStatus = PlaylistStatus.valueOf(status);
          switch (playStatus) {
            case ERROR_EXPANDING:
              radio.hideRefreshProgress();
              break;
            default:
              break;
          }
        }
      }
    }
    
  }
  
  public class SetRingtoneReceiver extends BroadcastReceiver {
    final Radio56934 radio; 
    
    public SetRingtoneReceiver(Radio56934 parent) {
      radio = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      
      if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
      }
      else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }
  

  public static class AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Radio56934 radio;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    }
    
  }
  
  /**
   * The order comes from the shown playlist, then from the service, and otherwise defaults to
   * SEQUENTIAL.
   */
  final PlaylistMode getPlayOrder() { 
    PlaylistMode order = null;
 
    if (order == null) {
      if (playlist != null) {
        order = playlist.getMode();
      }
      else if (audioService != null) {
        order = audioService.getPlayMode();
      }
      else {
        order = PlaylistMode.SEQUENTIAL;
      }
    }
    
    return order;
  }
  
  void setCurrentTime(String text) {
    // The view is looked up lazily. Nothing happens if the layout has no time view.
    if (null == currentTimeView) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (null != currentTimeView) {
      currentTimeView.setText(text);
    }
  }
  
  private void setPlayOrder(PlaylistMode order, String toastMessage) {
    // The order is applied to the shown playlist and to the service's playlist, which may be a
    // different object. It is then stored under PLAYLIST_MODE and committed synchronously.
    if (playlist != null) {
      playlist.setMode(order);
    }
    Playlist savedList = null;
    if (audioService != null) {
      savedList = audioService.getPlaylist();
    }
    if (savedList != null)
      savedList.setMode(order);
    
    SharedPreferences pref = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
    if (pref != null) {
      SharedPreferences.Editor editor = pref.edit();

      if (editor != null) {
        editor.putString("PLAYLIST_MODE", order.name());
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0)
      showToast(toastMessage);
  }
  
  private void setRepeatMode(RepeatMode mode, String toastMessage) {

    // Applied to the service and to the shown playlist, then stored under REPEAT_MODE in the same
    // preferences file as the play order.
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }

    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }

    SharedPreferences pref = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
    if (pref != null) {
      SharedPreferences.Editor editor = pref.edit();

      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0)
      showToast(toastMessage);
  }
  
  private void showToast(String message) {
    if (message != null && message.length() > 0) {
      if (toast == null) {
        // The Toast is created once with empty text and then reused with setText.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }

      if (toast != null) {
        toast.setText(message);
        toast.show();
      }      
    }    
  }
  
  private void updatePlayButtons(boolean play) {
    // The service only counts as playing when it is playing this playlist. Then the pause button
    // shows; otherwise the play button shows.
    if (play && isPlaylistActive()) {
      play = true;
    }
    else
      play = false;
    
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    
    if (null != playButton) {
      if (play)
        playButton.setVisibility(View.GONE);
      else
        playButton.setVisibility(View.VISIBLE);
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (null != pauseButton) {
      if (play)
        pauseButton.setVisibility(View.VISIBLE);
      else
        pauseButton.setVisibility(View.GONE);
    }
  }
  
  // True when the audio cache service has a cached file for the given URI
  boolean isCached(String uri) {
    // A null or empty URI, or no bound cache service, returns false without touching the file
    // system.
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getCachePath(uri)).exists();
  }
  
  void playTrack(int index) {
    
    if (playlist != null) {
      // The playlist index is set even when no service is bound, so the next play starts from
      // here.
      playlist.setCurrentIndex(index);
    }
    
    // Adapter positions equal playlist indices here, because listOffset is 0. The service gets the
    // playlist, autoplay off, and a play intent carrying the index.
    if (getListAdapter().getItem(index) != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.applyChanges();
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
      startService(intent);
      
      // Nulling the title view makes updateNowPlaying call setTrackTitle, which shows the new
      // track's title.
      this.trackTitleView = null;  

      // If not yet connected, bind with the same play intent. Otherwise refresh the display now.
      if (!connected) {
        binding = true;
        bindService(intent, playerConnection,
                                    Context.BIND_AUTO_CREATE);
      }
      else {
        updateNowPlaying();
      }
    }
  }
  
  final boolean isPlaylistActive() {
    if (this.audioService != null && this.playlist != null) {
      // Active means the service is using a playlist that matches the one shown here. With either
      // side null it is false.
      return playlist.matches(this.audioService.getPlaylist());
    }
    return false;
  }  
  
  private static void syncPlaylist(Radio56934 radio, Playlist newList) {
    if (null != radio.audioService && null != newList) {
      // If the service had no playlist, the new one is simply handed over.
      Playlist oldList = radio.audioService.getPlaylist();
      if (oldList != null) {
        Playlist.resetPending();
        
        // When the service uses another playlist object, the new list is only taken over if it
        // matches. Otherwise the method returns and the service keeps its list.
        if (!oldList.isSameAs((Object) radio.playlist)) {
          if (!oldList.matches(newList)) {
            return;
          }

          int currentIndex = oldList.getCurrentIndex();

          // If the old current index is -1 or no longer points at the item the service is playing,
          // that item is located in the new list, first directly and then by URI. For example, a
          // stream at old index 4 that now sits at index 2 gets index 2.
          if (currentIndex == -1 || !AudioItem.isSameItem(oldList.getItem(currentIndex), radio.audioService.getCurrentItem())) {
            AudioItem currentItem = radio.audioService.getCurrentItem();
            currentIndex = (currentItem != null) ? newList.indexOf(currentItem) : -1;

            if (currentIndex == -1) {
              currentIndex = (currentItem != null) ? newList.indexOfUri(currentItem.getUri()) : -1;
            }
          }
          
          if (newList.isValidIndex(currentIndex)) {
            newList.setCurrentIndex(currentIndex);
          } 
        }
          
        // The new list takes over the player's state before it is handed to the service.
        newList.setState(radio.audioService.getPlayerState());
      }
      radio.audioService.setPlaylist(newList);
      radio.audioService.applyChanges();
    }
  }

  private boolean hasPhoneService() {
    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    
    // A missing telephony manager counts as having a phone. Only PHONE_TYPE_NONE rules it out.
    return null == tm || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE; 
  }
  
  final void updateNowPlaying() {
    // Only updates the display when the service is using this playlist.
    if (isPlaylistActive()) {
    
      if (audioService.hasTrack()) {
        // The title is pulled only when no title view is cached; playTrack clears the cache to
        // force this.
        if (null == trackTitleView) {
          this.setTrackTitle(audioService.getCurrentTitle());
        }
        int position = audioService.getPosition();
        // A position of -1 means unknown, and it is shown as 0:00.
        if (position != -1) {
          this.setCurrentTime(TimeFormatter.format(position));
        }
        else {
          this.setCurrentTime("0:00");
        }
        if (audioService.isPlaying() && null != currentTimeView) {
          // Remove any pending update before posting the next one 1000 ms later, so only one
          // update is ever queued.
          currentTimeView.removeCallbacks(positionUpdater);
          currentTimeView.postDelayed(positionUpdater, 1000L);
        }
      }
      else {
        this.setCurrentTime("0:00");
      }
      
      this.updatePlayButtons(audioService.isPlaying());
    }
  }  
  
  private void saveListPosition() {
  	// Stores the first visible row and its top offset in pixels, so updateListView can return to
  	// the same spot. An empty list stores 0 for the offset.
  	final int currentListIndex = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    final int currentListTop = (view == null) ? 0 : view.getTop();
    
    final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if (null != preferences) {
      final SharedPreferences.Editor editor = preferences.edit();
      if (null != editor) {
        editor.putInt("listIndex", currentListIndex);
        editor.putInt("listTop", currentListTop);
        // The player state and current track are stored too, whenever a playlist exists.
        if (playlist != null) {
        	editor.putString("playerState", playlist.getState().name());
        	editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
    
  }
  
  void setTrackTitle(String title) {
  	// statusText is updated even when the view is missing, so the title can still be saved and
  	// restored.
  	this.statusText = title;
  	if (trackTitleView == null) {
      this.trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (null != trackTitleView) {
      trackTitleView.setText(title);
    }    
  }  
	
}
