/*
 * List screen for a radio playlist that plays tracks through a bound AudioService, manages
 * downloads through a bound AudioCacheService and shows a track info dialog. onCreate builds the
 * controls, then either asks the Radio56883_PlaylistManager service to load a saved playlist or
 * builds one directly from resource arrays. Manager results come back as broadcasts to the
 * playlist receiver. onStart binds both services and registers the three receivers, and onStop
 * reverses each step, so receiver callbacks reach this activity only between those two calls.
 * Playback commands go to the service as intents, and its broadcasts come back through the audio
 * receiver. Shuffle, repeat and list scroll position persist in SharedPreferences; other UI state
 * persists in the instance-state bundle.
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

public class Radio56883 extends SherlockListActivity implements View.OnClickListener {

    private View trackInfoView;

    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState while the dialog is
     * showing and read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;

    /**
     * Track info strings fill the DLG_TRACK_INFO dialog in onPrepareDialog. A null or empty value
     * hides that field's heading, divider line and text. All of them survive recreation through
     * the bundle.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Item whose info is being fetched. The context menu sets it before showDialog so
     * onPrepareDialog can start the fetch. It is saved as "GettingTrackInfo", and a restored
     * non-null value makes onCreate request a playlist load with a max age of 0.
     */
    AudioItem trackInfoItem;

    /**
     * Running info fetch, started in onPrepareDialog and cancelled in onDestroy.
     */
    TrackInfoTask infoLoadTask;

    /**
     * While true, onPrepareDialog fills the track info dialog, and onCreate passes a max age of 0
     * instead of one day.
     */
    boolean showingTrackInfo;

    boolean pendingNowPlayingRefresh = false;

    /**
     * Added to a list row position to get a playlist index, and subtracted for the reverse.
     * Nothing in this class assigns it, so it keeps 0 and row 3 is playlist index 3.
     */
    private int listOffset;

    /**
     * List scroll state held from onSaveInstanceState or onRestoreInstanceState until onResume
     * applies it once and clears it.
     */
    private Parcelable listState;

    private boolean retainingInstance;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private SourceType playerType = SourceType.STREAM;
    
    /**
     * When set, the next updateListAdapter call that finds both a playlist and a service starts
     * track 0 where needed, then clears it; onCreate clears it on every creation.
     */
    boolean pendingSyncWithService;

    /**
     * -1 means the theme colour has not been read yet; onCreate fills it once and later calls
     * reuse it.
     */
    int lastThemeColor = -1;

    /**
     * Shared by every instance of the activity.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Cached title view. Because refreshPlaybackState rewrites the title only while this is null,
     * playTrack and onStop null it to force the next refresh to set the title.
     */
    private TextView trackTitleView;

    /**
     * One toast is created lazily and reused; each status message replaces its text and shows it
     * again.
     */
    private Toast statusToast = null;

    /**
     * Non-null only after onCreateOptionsMenu kept the refresh item; showRefreshing and
     * hideRefreshing put the progress view on it or take it off.
     */
    private MenuItem refreshMenuItem;

    /**
     * Remembers a request to show the refresh progress made before the menu item existed;
     * onCreateOptionsMenu applies it, and it is kept in the bundle.
     */
    private boolean startProgressWhenReady;

    /**
     * Keeps the refresh item in the options menu; set whenever the playlist is expandable.
     */
    private boolean needRefreshAction;

    /**
     * Result of Playlist.isExpandable over the track type and file arrays. It decides between
     * loading through the manager and building directly, whether onStop saves, and whether
     * onRestart reloads.
     */
    private boolean playlistExpandable;

    private int lastRotation = -1;

    /**
     * With these defaults the context menu offers only Share besides Track info, and the share
     * action provider is removed from the options menu.
     */
    private boolean ringtoneMenuEnabled = false;

    private boolean notificationMenuEnabled = false;

    private boolean alarmMenuEnabled = false;

    private boolean shareMenuEnabled = true;

    private boolean shareActionEnabled = false;

    private static boolean allowNativeShare = true;

    /**
     * Created with the activity on the main thread; onPrepareDialog posts follow-up runnables to
     * it so they run after the dialog preparation returns.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Last title passed to setTrackTitle, stored even when no view is found. It is saved in the
     * bundle, and the receivers compare it with the no_track text.
     */
    String statusText;

    /**
     * Looked up lazily by setTrackTitle's siblings; refreshPlaybackState also posts timeUpdater on
     * it, and onStop removes those callbacks from it.
     */
    TextView timeCurrentView;

    /**
     * May be null; onStop drops it, and resetProgress looks it up again.
     */
    SeekBar seekBar;

    /**
     * Bound player, null before a connection supplies it and after onDestroy; nearly every
     * playback action checks it first.
     */
    AudioService audioService;
    /**
     * Tracks the cache service binding, not the player: onStart binds cacheConnection while this
     * is false, and onStop unbinds it when true.
     */
    boolean serviceBound;

    /**
     * Playlist shown by the list; the playlist receiver replaces it when the manager loads or
     * expands one.
     */
    Playlist playlist;

    RadioCacheSyncTask2 listLoader;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Sync task started by each updateListAdapter call with this activity as its radio field;
     * onStop cancels it.
     */
    private RadioCacheSyncTask2 infoTask;

    /**
     * serviceBindRequested is set as soon as bindService is called, so a repeated onStart does not
     * bind again before the connection arrives; onStop clears both flags after unbinding.
     */
    boolean serviceConnected = false;

    private boolean serviceBindRequested = false;

    /**
     * Its drawables are cleared in onDestroy.
     */
    private ImageView backgroundImage;

    /**
     * Timer that runs only while this playlist is paused in the service; the audio receiver and
     * the playlist receiver start and stop it.
     */
    ProgressTimer trackInfoLoader = new ProgressTimer(new TrackInfoLoaderCallback(this));

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reported before super, whose default behaviour finishes the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleTracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id; a null view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == com.mivorio.dev315366.app339320.R.id.play) {
                // The service is given this playlist before the play intent so it plays this list.
                // TRACK_INDEX is the playlist's current index, or 0 when there is no playlist, and
                // PLAYER_TYPE 3 is the same value onStart binds with.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService
                            .getClass());
                    int switchToIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", switchToIndex);
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == com.mivorio.dev315366.app339320.R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService
                            .getClass()));
                }
            } else if (id == com.mivorio.dev315366.app339320.R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService
                            .getClass()));
                }
            } else if (id == com.mivorio.dev315366.app339320.R.id.prev) {
                // When the service holds this playlist, it moves to the previous track. Otherwise
                // only the local playlist's cursor moves and the list redraws, with no audio
                // started.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService
                            .getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, com.mivorio.dev315366.app339320.R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == com.mivorio.dev315366.app339320.R.id.next) {
                // As for previous: the service advances when it holds this playlist, otherwise
                // only the local cursor advances with reason MANUAL.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService
                            .getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, com.mivorio.dev315366.app339320.R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == com.mivorio.dev315366.app339320.R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle, so a tap from it turns shuffle
                // off.
                PlaylistMode playlistMode = getPlaylistMode();
                // Toggles between sequential and shuffle.
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == com.mivorio.dev315366.app339320.R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the mode
                // counts as OFF, so the first tap selects ONE_TRACK.
                final RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(com.mivorio.dev315366.app339320.R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(com.mivorio.dev315366.app339320.R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(com.mivorio.dev315366.app339320.R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Converts the row to a playlist index; with listOffset 0, row 5 plays index 5. A negative
        // result is ignored.
        int playTrackIndex = position + listOffset;
        if (playTrackIndex >= 0) {
            playTrack(playTrackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mivorio.dev315366.app339320.R.layout.audio_list);

        // The control bar is inflated into the music_controls stub. NO_ID as the inflated id lets
        // the inflated layout keep its own root id.
        ViewStub stub = (ViewStub) findViewById(com.mivorio.dev315366.app339320.R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(com.mivorio.dev315366.app339320.R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView nowPlayingView = (TextView)stubView.findViewById(com.mivorio.dev315366.app339320.R.id.track_title);
                if (nowPlayingView != null) {
                    try {
                        // If ColorParser rejects the text, the exception is swallowed and the
                        // title keeps its layout colour.
                        nowPlayingView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Do nothing.
                    }
                }
            }
        }

        // Each button is looked up only if not already cached, then wired to onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.mivorio.dev315366.app339320.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.mivorio.dev315366.app339320.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(com.mivorio.dev315366.app339320.R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (lastThemeColor == -1) {
            this.lastThemeColor = ActionBarHelper.getThemeColor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, this.lastThemeColor);
        }

        ListView listView = getListView();
        // Without this registration long-presses on rows would not reach onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(com.mivorio.dev315366.app339320.R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.load(
                    backgroundImage, 
                    getResources(), 
                    com.mivorio.dev315366.app339320.R.drawable.radio56883_background_image);
        }

        View frosting = findViewById(com.mivorio.dev315366.app339320.R.id.background_frosting);
        if (frosting != null) {
            // 0x7f000000 | 0x00333333 gives 0x7f333333: dark grey at alpha 127 of 255, about half
            // transparent.
            frosting.setBackgroundColor(FROSTING_ALPHA | FROSTING_COLOR);
        }

        boolean needReload = false;

        // Keys mirror onSaveInstanceState. A restored trackInfoItem means a track info fetch was
        // under way, which sets needReload.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                needReload = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared on every creation, including after rotation.
        pendingSyncWithService = false;

        // If the manager is not already loading, an expandable playlist is requested from it,
        // normally with a max age of 24*60*60*1000 = 86,400,000 ms, one day. The max age is 0 when
        // restoring track info. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. A
        // non-expandable playlist is built directly from the four resource arrays and shown at
        // once.
        if (!Radio56883_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this, 
                    com.mivorio.dev315366.app339320.R.array.Radio56883_track_types, 
                    com.mivorio.dev315366.app339320.R.array.Radio56883_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = 0;
                if (!showingTrackInfo && !needReload) {
                    maxAgeMillis = 24 * 60 * 60 * 1000L;
                }
                loadPlaylistWithMaxAge(maxAgeMillis);
            } else {
                playlist = new PlaylistBuilder(this).setPath(PLAYLIST_FILE)
                        .fromResources(this,
                                com.mivorio.dev315366.app339320.R.array.Radio56883_track_files,
                                com.mivorio.dev315366.app339320.R.array.Radio56883_track_titles,
                                com.mivorio.dev315366.app339320.R.array.Radio56883_track_descriptions,
                                com.mivorio.dev315366.app339320.R.array.Radio56883_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // A load already in progress, as after rotation, is not restarted. Only a fresh start
            // recomputes expandability, since a restore read it from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this, 
                        com.mivorio.dev315366.app339320.R.array.Radio56883_track_types, 
                        com.mivorio.dev315366.app339320.R.array.Radio56883_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Before the menu exists, this only sets startProgressWhenReady for
            // onCreateOptionsMenu to apply.
            if (Radio56883_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }

        // Hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleTracker.created(this);

        AnalyticsHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        
        LifecycleTracker.started(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), this.lastThemeColor);
        playerType = PodcastPreferences.getSourceType(this);
        
        // The player is bound only if it is neither connected nor already requested; the flag is
        // set before bindService so a quick second onStart does not bind twice.
        if (serviceConnected || serviceBindRequested) {
            // it was already bound and connected
        } else {
            // it wasn't bound, so bind it now
        	serviceBindRequested = true;
        	Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
        	bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound separately, with its own connection and flag.
        if (!serviceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is registered only when its field is null; onStop unregisters and nulls
        // it, so the next onStart registers a fresh one.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio56883$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio56883$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56883.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56883.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56883.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56883.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio56883$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Does nothing until a service is bound and holds this playlist.
        refreshPlaybackState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and then dropped, so later resumes keep the user's
        // own scrolling.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleTracker.resumed(this);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.paused(this);
        
        super.onPause();
        // Saves the scroll position on every pause, so updateListAdapter can restore it.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is written back unless the manager is already saving.
        if (playlistExpandable && !Radio56883_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        // Unbinding happens only after a connection; both flags are then cleared so onStart binds
        // again.
        if (serviceConnected) {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }
        if (serviceBound) {
            unbindService(cacheConnection);
            serviceBound = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (timeCurrentView != null) {
            // Removes the timeUpdater callbacks that refreshPlaybackState posted on this same
            // view.
            timeCurrentView.removeCallbacks(timeUpdater);
        }
        // Dropped view references are looked up again on next use; a null title view also makes
        // the next refreshPlaybackState rewrite the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshing();

        LifecycleTracker.stopped(this);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.destroyed(this);

        super.onDestroy();

        AudioService tempService = audioService;
        // Cancels any running info fetch so its callback does not act on the destroyed activity.
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        trackInfoItem = null;

        audioService = null;
        // Clears both drawables and drops the view reference, so the activity no longer holds the
        // background bitmap.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
     */
    private ServiceConnection playerConnection = new RadioServiceConnection56883(this);

    /**
     * Creates the adapter on first use or points the existing one at the current playlist,
     * restores the saved scroll position, then handles any pending sync. The scroll position uses
     * the prefs keys listIndex and listTop, both defaulting to 0.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        this,
                        this.playlist,
                        com.mivorio.dev315366.app339320.R.layout.audio_list_row_radio56883));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // Set list view to last viewed position
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // If we were waiting for updating the list contents until we could
            // sync with the player, do so now.
            if (pendingSyncWithService
                    && playlist != null
                    && audioService != null) {
                // A stopped service starts track 0. A paused service starts track 0 only if it
                // holds a different playlist. A playing service is left alone.
                boolean sameAsCurrentPlayist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(0);
                } else if (audioService.isPaused()) {
                    if (!sameAsCurrentPlayist) {
                        playTrack(0);
                    }
                }
                pendingSyncWithService = false;
            }
            // Each call starts a new sync task for this activity; onStop cancels the current one.
            infoTask = new RadioCacheSyncTask2();
            infoTask.radio = this;
            infoTask.execute();
        }
    }

    /**
     * The mode goes to both the activity's playlist and the service's, since they can be different
     * objects. It is stored under PLAYLIST_MODE with a synchronous commit. A null or empty message
     * shows no toast, which is how the options menu changes it silently.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setMode(mode);
        }
        AudioService service = audioService;
        Playlist servicePlaylist = (service != null) ? service.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showStatusToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode for repeat: service first, then playlist, then REPEAT_MODE
     * in the same preferences file, then an optional toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showStatusToast(message);
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showStatusToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause ends up visible: pause only when isPlaying is true and the
     * service holds this playlist, so playback of another playlist still shows play.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        
        final boolean showPauseForPlay = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.mivorio.dev315366.app339320.R.id.play);
        }
        if (playButton != null) {
            if (showPauseForPlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.mivorio.dev315366.app339320.R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseForPlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    void setTimeText(String timeText) {
        // The time view is looked up lazily, and text is dropped while the layout lacks it.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(com.mivorio.dev315366.app339320.R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    // Resets the seek bar and the elapsed time display.
    void resetProgress() {
        // Looks the seek bar up again after onStop has dropped it, so a reset still reaches the
        // widget.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(com.mivorio.dev315366.app339320.R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    void stopTrackInfoLoader() {
        // The timer is stopped only once the time view has been found; the view is then forced
        // VISIBLE.
        if (trackInfoLoader != null && timeCurrentView != null) {
            trackInfoLoader.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startTrackInfoLoader() {
        if (trackInfoLoader != null) {
            trackInfoLoader.start();
        }
    }

    // True if the audio cache holds a file for the given URI.
    boolean isCached(String uri) {
        // False when the cache service is unbound or the URI is null or empty; otherwise true only
        // if a file exists at the path the cache service maps the URI to.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedPath(uri)).exists();
    }
    
    final boolean isPlayingThisPlaylist() {
        // Compares with isSamePlaylist, not by reference; false while either side is null.
        return (audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    // Carries the service's current track and state over to the given playlist,
    // then hands that playlist to the service.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. A service with no playlist simply
        // receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkConsistency();
                // If the service's playlist matches the activity's current one, only the player
                // state is copied. Otherwise the handover is skipped entirely unless the service's
                // playlist is the same playlist as the new one.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int nowPlayingPosition = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if the item there is the service's current
                    // item. Otherwise the current item is searched in the new playlist by item,
                    // then by URI. For example, if the service is at 4 but the item moved to 6,
                    // the index becomes 6. With no current item the index becomes -1, which is not
                    // applied.
                    if (nowPlayingPosition == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(nowPlayingPosition),
                                    audioService.getCurrentItem())) {
                        AudioItem refItem = audioService.getCurrentItem();
                        if (refItem != null) {
                            nowPlayingPosition = newPlaylist.indexOf(refItem);
                            if (nowPlayingPosition == -1) {
                                nowPlayingPosition = newPlaylist.indexOfUri(refItem.getUri());
                            }
                        } else {
                            nowPlayingPosition = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(nowPlayingPosition)) {
                        newPlaylist.setCurrentIndex(nowPlayingPosition);
                    }
                }
                // Copied even when the index was left alone, so the new playlist reports the
                // service's state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }
    
    void playTrack(int index) {

        if (playlist != null) {
            // The index is set on the playlist before the service receives it, so the service
            // starts from this track.
            playlist.setCurrentIndex(index);
        }

        // The adapter is indexed with the same number as the playlist, which holds while
        // listOffset is 0; the list adapter must already be set.
        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);
        if (selectedItem != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            // Auto-advance is turned off before the play intent is sent.
            audioService.setAutoAdvance(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService
                    .getClass());
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
            startService(intent);

            trackTitleView = null;

            // If no connection exists yet, the same play intent is used to bind; otherwise the
            // screen is refreshed at once.
            if (!serviceConnected) {
                // it wasn't bound, so bind it now
                serviceBindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackState();
            }
        }
    }

    final void refreshPlaybackState() {
        // Acts only while the service holds this playlist. The title is rewritten only when
        // trackTitleView is null, and a position of -1 shows "0:00".
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currPosition = audioService.getPosition();
                if (currPosition != -1) {
                    setTimeText(TimeFormatter.format(currPosition));
                } else {
                    setTimeText("0:00");
                }
                // Any pending timeUpdater is removed before posting a new one 1000 ms ahead, so
                // repeated refreshes keep a single update chain.
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.removeCallbacks(timeUpdater);
                    timeCurrentView.postDelayed(timeUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * The two parts are ORed to make the frosting colour 0x7f333333.
     */
    private static final int FROSTING_COLOR = 0x00333333;
    private static final int FROSTING_ALPHA = 0x7f000000;

    void setTrackTitle(String title) {
        // Stored before the view lookup, so the bundle keeps the title even when no view exists
        // yet.
        this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(com.mivorio.dev315366.app339320.R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The playlist travels through a static setter, not the intent, and is set before startService
     * so the manager sees this playlist; the outcome comes back as PLAYLIST_SAVED or ERROR.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app339320.Radio56883.PlaylistManager.action.SAVE",
                null,
                this,
                Radio56883_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio56883_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds a playlist with only a path and modes, publishes it as the manager's current
     * playlist, and sends the four resource array ids so the manager fills it.
     * SAVE_AFTER_EXPANDING asks for a save afterwards, and the result arrives as
     * PLAYLIST_EXPANDED. If the build returns null, a toast appears and the list is rebuilt from
     * the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app339320.Radio56883.PlaylistManager.action.EXPAND", 
                null, 
                getApplicationContext(),
                Radio56883_PlaylistManager.class);
        Playlist newPlaylist = 
                new PlaylistBuilder(this)
                .setPath(PLAYLIST_FILE)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio56883_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 
                    com.mivorio.dev315366.app339320.R.array.Radio56883_track_files);
            intent.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 
                    com.mivorio.dev315366.app339320.R.array.Radio56883_track_titles);
            intent.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                    com.mivorio.dev315366.app339320.R.array.Radio56883_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                    com.mivorio.dev315366.app339320.R.array.Radio56883_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshing();
        } else {
            Toast.makeText(this, 
                    com.mivorio.dev315366.app339320.R.string.unable_to_expand_playlist, 
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final void hideRefreshing() {
        // Also clears any deferred request, so a later menu creation does not show the progress
        // view.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    private boolean hasTelephony() {
        TelephonyManager tp = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns
        // false.
        return tp == null || tp.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void setAsSound(int playlistPosition, int soundType) {

        // Checks run in order: external storage mounted, playlist present, valid index, then live
        // streams and ringtones on devices without telephony are refused. Only then does
        // SetRingtoneService get the item, folder and sound type; its outcome is broadcast to the
        // ringtone receiver.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                final AudioItem audioItem = playlist.isValidIndex(playlistPosition) ? 
                        playlist.getItem(playlistPosition) : 
                        null;
                if (audioItem != null) {
                    if (audioItem.getSourceType().isLiveStream()) {
                        Toast.makeText(
                                this, 
                                getString(com.mivorio.dev315366.app339320.R.string.unable_to_set_live_stream, 
                                        getSoundTypeName(soundType)), 
                                Toast.LENGTH_LONG)
                        .show();
                    } else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                this, 
                                com.mivorio.dev315366.app339320.R.string.unable_to_set_ringtone_on_wifi, 
                                Toast.LENGTH_LONG)
                        .show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(
                            this, 
                            com.mivorio.dev315366.app339320.R.string.error_could_not_get_selected_item, 
                            Toast.LENGTH_LONG)
                    .show();
                }
            } else {
                Toast.makeText(
                        this, 
                        com.mivorio.dev315366.app339320.R.string.error_no_playlist, 
                        Toast.LENGTH_LONG)
                .show();
            }
        } else {
            Toast.makeText(
                    this, 
                    getString(com.mivorio.dev315366.app339320.R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), 
                    Toast.LENGTH_LONG)
            .show();
        }
    }

    private String getSoundTypeName(int soundType) {
        // Callers pass only the three RingtoneManager types; any other value throws.
        switch (soundType) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(com.mivorio.dev315366.app339320.R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(com.mivorio.dev315366.app339320.R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(com.mivorio.dev315366.app339320.R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: "+soundType);
        }
    }

    private String getListeningText(AudioItem audioItem) {
        String nowListening = "";
        // With a title "Station", song "Song" and artist "Artist" but no album, the text becomes
        // "Station (Song, Artist)", followed by " " and the URI when the URI is shareable. Without
        // a title the URI alone is used. A null item yields an empty part, and the result is
        // always wrapped in the listening_to string.
        if (audioItem != null) {
            String nowListeningTitle = audioItem.getTitle();
            if (nowListeningTitle != null && nowListeningTitle.length() > 0) {
                String songTitle = audioItem.getSongTitle();
                String songAlbum = audioItem.getAlbum();
                String songArtist = audioItem.getArtist();
                boolean haveTitleInfo = (songTitle != null && songTitle.length() > 0);
                boolean haveAlbumInfo = (songAlbum != null && songAlbum.length() > 0);
                boolean haveArtistInfo = (songArtist != null && songArtist.length() > 0);

                nowListening = nowListeningTitle;
                if (haveTitleInfo || haveAlbumInfo || haveArtistInfo) {
                    nowListening += " (";
                    if (haveTitleInfo) {
                        nowListening += songTitle;
                        if (haveAlbumInfo) {
                            nowListening += ", " + songAlbum;
                        }
                        if (haveArtistInfo) {
                            nowListening += ", " + songArtist;
                        }
                    } else if (haveAlbumInfo) {
                        nowListening += songAlbum;
                        if (haveArtistInfo) {
                            nowListening += ", " + songArtist;
                        }
                    } else if (haveArtistInfo) {
                        nowListening += songArtist;
                    }
                    nowListening += ")";
                }
                if (audioItem.isUriShareable()) {
                    if (nowListening.length() > 0) {
                        nowListening += " ";
                    }
                    nowListening += audioItem.getUri();
                }
            } else {
                String songTitle = audioItem.getUri();
                if (songTitle != null && songTitle.length() > 0) {
                    nowListening = audioItem.getUri();
                }
            }
        }
        return getString(com.mivorio.dev315366.app339320.R.string.listening_to, nowListening);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart: an EXPANDED status expands again and
        // a SAVED one reloads with a one-day max age. Any other status does nothing.
        if (playlistExpandable) {
            LifecycleTracker.restarted();
            PlaylistStatus status = Radio56883_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = 24 * 60 * 60 * 1000L;
                loadPlaylistWithMaxAge(maxAgeMillis);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The item is written only while a fetch is pending, so onCreate sees null otherwise.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the dialog is showing; otherwise the key is
        // omitted and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            // Try to save current scrolled position.
            View scrollView = trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.scrollview);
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
    protected void onUserLeaveHint() {
    	AudioService service = audioService;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.mivorio.dev315366.app339320.R.menu.radio_list_options_menu, menu);

        // The share action provider is configured only when shareActionEnabled is set, with the
        // current share intent; otherwise the share item is removed.
        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(com.mivorio.dev315366.app339320.R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider provider = 
                        (ShareActionProvider)shareMenuItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(com.mivorio.dev315366.app339320.R.id.share);
        }
        inflater.inflate(com.mivorio.dev315366.app339320.R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is true, and a deferred progress
        // request is applied now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(com.mivorio.dev315366.app339320.R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshing();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.mivorio.dev315366.app339320.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void showRefreshing() {
        // Before the menu exists, the request is only recorded and applied later by
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(com.mivorio.dev315366.app339320.R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private Intent createShareIntent() {
        String nowListening = "";
        AudioService service = audioService;
        // The service's current track wins, skipping the no_track text, with its URI appended when
        // shareable. Otherwise the playlist's current item is used, and if both give nothing the
        // activity title fills the listening_to string.
        if (service != null && service.hasCurrentTrack()) {
            String title = service.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(com.mivorio.dev315366.app339320.R.string.no_track))) {
                nowListening = getString(com.mivorio.dev315366.app339320.R.string.listening_to, title);
            }
            AudioItem audioItem = service.getCurrentItem();
            if (audioItem != null) {
                if (audioItem.isUriShareable()) {
                    if (nowListening.length() > 0) {
                        nowListening += " ";
                    }
                    nowListening += audioItem.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowListening = getListeningText(playlist.getCurrentItem());
        }
        if (nowListening.length() == 0) {
            nowListening = getString(
                    com.mivorio.dev315366.app339320.R.string.listening_to, 
                    ActionBarHelper.getActivityTitle(this, this.lastThemeColor));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowListening);
        return shareIntent;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast relies on the list being registered for context menus in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int adapterIndex = info.position;
        int playlistIndex = adapterIndex + listOffset;
        if (playlist != null
                && playlist.isValidIndex(playlistIndex)) {
            AudioItem audioItem = playlist.getItem(playlistIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Each item id carries the row position, not the playlist index;
                // onContextItemSelected adds listOffset back.
                menu.add(GROUP_TRACK_INFO, info.position, 0,
                        com.mivorio.dev315366.app339320.R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(com.mivorio.dev315366.app339320.R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(
                        GROUP_SET_RINGTONE, 
                        info.position, 
                        0, 
                        com.mivorio.dev315366.app339320.R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(
                        GROUP_SET_NOTIFICATION_SOUND, 
                        info.position, 
                        0, 
                        com.mivorio.dev315366.app339320.R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(
                        GROUP_SET_ALARM_SOUND, 
                        info.position, 
                        0, 
                        com.mivorio.dev315366.app339320.R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(GROUP_SHARE, info.position, 0,
                        com.mivorio.dev315366.app339320.R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Posted by refreshPlaybackState on the time view and removed from it in onStop.
     */
    Runnable timeUpdater = new TimeUpdateRunnable56883(this);

    /**
     * Group ids select the action in onContextItemSelected, so each must stay distinct.
     */
    private static final int GROUP_TRACK_INFO = 6;

    private static final int GROUP_SET_RINGTONE = 1;

    private static final int GROUP_SET_NOTIFICATION_SOUND = 2;

    private static final int GROUP_SET_ALARM_SOUND = 3;

    private static final int GROUP_PLAY = 14;

    private static final int GROUP_SHARE = 4;

    private static final int GROUP_PLAY_NEXT = 15;

    private static final int GROUP_PAUSE_HERE = 16;

    private static final int GROUP_STOP_HERE = 17;

    private static final int GROUP_KILL_FROM_HERE = 18;

    private static final int GROUP_KILL_ONE = 19;

    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;

    private static final int GROUP_DOWNLOAD_ONLY = 12;

    private static final int GROUP_KILL_CACHE_FILE = 13;

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();
        // An id of -1 goes straight to super. A matched group sets handled, and an unknown group
        // returns super's answer directly.
        if (itemId != -1) {
            int playlistIndex = listOffset + itemId;
            switch (item.getGroupId()) {
            case GROUP_TRACK_INFO: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null) {
                        audioItem.getSourceType().isLiveStream();
                        // trackInfoItem is set before showDialog so that onPrepareDialog for the
                        // loading dialog finds it and starts the fetch.
                        trackInfoItem = audioItem;
                        showDialog(DLG_TRACK_INFO_LOADING);
                    }
                }
                break;
            }
            case GROUP_PAUSE_HERE: {
                if (audioService != null
                        && playlist != null) {
                    boolean isPlayingGroup = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Pause and stop act only when the service holds this playlist and the chosen
                    // row is its current track.
                    if (isPlayingGroup && playlist.isCurrent(playlistIndex)) {
                        audioService.applyPlaylist();
                        audioService.setAutoAdvance(false);
                        Intent i = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(i);
                    }
                }
                break;
            }
            case GROUP_STOP_HERE: {
                if (audioService != null
                        && playlist != null) {
                    boolean isPlayingGroup = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isPlayingGroup && playlist.isCurrent(playlistIndex)) {
                        audioService.applyPlaylist();
                        audioService.setAutoAdvance(false);
                        Intent i = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(i);
                    }
                }
                break;
            }
            case GROUP_PLAY: {
                playTrack(playlistIndex);
                break;
            }
            case GROUP_PLAY_NEXT: {
                playTrack(playlistIndex);
                break;
            }
            case GROUP_KILL_FROM_HERE: {
                if (audioService != null
                        && playlist != null) {
                    boolean changed;
                    // For the current playing row the service is reset and any cache download
                    // aborted. For other rows only the download is aborted, if the cache is bound.
                    // The list redraws only when something was done.
                    boolean isPlayingGroup = (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrent(playlistIndex));
                    if (isPlayingGroup) {
                        audioService.applyPlaylist();
                        audioService.setAutoAdvance(false);
                        audioService.reset();
                        if (audioCacheService != null) {
                            audioCacheService.abort(playlist.getItemUri(playlistIndex), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.abort(playlist.getItemUri(playlistIndex), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case GROUP_KILL_ONE: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null) {
                        // With the cache service bound the file is deleted directly; otherwise a
                        // DELETE intent with the URI asks the service to do it.
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.getUri());
                        } else {
                            Intent deleteIntent = new Intent(
                                    "com.mivorio.dev315366.app339320.AudioCache.action.DELETE", 
                                    null,
                                    getApplicationContext(), 
                                    AudioCacheService.class);
                            deleteIntent.putExtra(
                                    "com.mivorio.dev315366.app339320.extra.FROM_URI", 
                                    audioItem.getUri());
                            startService(deleteIntent);
                        }

                    }
                }
                break;
            }
            case GROUP_KILL_CACHE_FILE: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            }
            case GROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    // Only cacheable items that are not live streams are downloaded. The third
                    // argument of download matches the AUTOPLAY extra sent when the cache service
                    // is unbound.
                    if (audioItem != null 
                            && audioItem.isCacheable() 
                            && !audioItem.getSourceType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(
                                    audioItem.getUri(), 
                                    false, 
                                    true);
                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", 
                                    null, 
                                    getApplicationContext(), 
                                    AudioCacheService.class);
                            downloadIntent.putExtra(
                                    "com.mivorio.dev315366.app339320.extra.FROM_URI", 
                                    audioItem.getUri());
                            downloadIntent.putExtra(
                                    "com.mivorio.dev315366.app339320.extra.AUTOPLAY", 
                                    true);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case GROUP_DOWNLOAD_ONLY:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null 
                            && audioItem.isCacheable() 
                            && !audioItem.getSourceType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(
                                    audioItem.getUri(), 
                                    false, 
                                    false);
                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", 
                                    null, 
                                    getApplicationContext(), 
                                    AudioCacheService.class);
                            downloadIntent.putExtra(
                                    "com.mivorio.dev315366.app339320.extra.FROM_URI", 
                                    audioItem.getUri());
                            downloadIntent.putExtra(
                                    "com.mivorio.dev315366.app339320.extra.AUTOPLAY", 
                                    false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case GROUP_SET_RINGTONE:
                // The enable flags are checked again, so a disabled action does nothing even if
                // its group id arrives.
                if (ringtoneMenuEnabled) {
                    setAsSound(playlistIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case GROUP_SET_NOTIFICATION_SOUND:
                if (notificationMenuEnabled) {
                    setAsSound(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case GROUP_SET_ALARM_SOUND:
                if (alarmMenuEnabled) {
                    setAsSound(playlistIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            case GROUP_SHARE:
                if (shareMenuEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(playlistIndex);
                        if (audioItem != null) {
                            // Builds the share text for the chosen row, falling back to the
                            // activity title when the text is empty.
                            String nowListening = getListeningText(audioItem);
                            if (nowListening.length() == 0) {
                                nowListening = getString(
                                        com.mivorio.dev315366.app339320.R.string.listening_to, 
                                        ActionBarHelper.getActivityTitle(this, this.lastThemeColor));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, nowListening);
                        } else {
                            Toast.makeText(
                                    this, 
                                    com.mivorio.dev315366.app339320.R.string.error_could_not_get_selected_item, 
                                    Toast.LENGTH_LONG)
                            .show();
                        }
                    } else {
                        Toast.makeText(this, 
                                com.mivorio.dev315366.app339320.R.string.error_no_playlist, 
                                Toast.LENGTH_LONG)
                        .show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Managed dialog ids passed to showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DLG_TRACK_INFO = 2;

    private static final int DLG_TRACK_INFO_LOADING = 3;

    /**
     * Each receiver field is null while unregistered; onStart and onStop keep them paired with
     * registerReceiver and unregisterReceiver.
     */
    private Radio56883$PlaylistManagerReceiver playlistReceiver;

    private Radio56883$AudioServiceReceiver audioServiceReceiver;

    private Radio56883$SetRingtoneReceiver ringtoneReceiver;

    /**
     * PLAYLIST_FILE is the path given to the playlist builders; PLAYLIST_FILENAME is the file name
     * sent to the manager on load, save and expand.
     */
    private static final String PLAYLIST_FILE = "Radio56883/radio_playlist_339320_315366_56883";

    private static final String PLAYLIST_FILENAME = "Radio56883_playlist.json";

    private ServiceConnection cacheConnection = new RadioAudioCacheService(this);

    /**
     * Null while unbound; cache actions then fall back to intents sent to AudioCacheService.
     */
    AudioCacheService audioCacheService;

    private void loadPlaylistWithMaxAge(long maxAge) {
        // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; maxAge is sent as
        // MAX_AGE_MILLISECS.
        Intent loadIntent = new Intent(
                "com.mivorio.dev315366.app339320.Radio56883.PlaylistManager.action.LOAD",
                null,
                this,
                Radio56883_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    private static final int DLG_ABOUT_LOGO = 0;

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DLG_TRACK_INFO) {

            // Fields are filled only while showingTrackInfo is true and onCreateDialog has
            // inflated the view.
            if (showingTrackInfo && trackInfoView != null) {

                TextView titleView = (TextView) trackInfoView
                        .findViewById(com.mivorio.dev315366.app339320.R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(com.mivorio.dev315366.app339320.R.string.track_has_no_title));
                    }
                }

                View artistHeading = 
                        trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.artist_heading);
                View artistLine = 
                        trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.artist_line);
                TextView artistView = 
                        (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = 
                        trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.album_heading);
                View albumLine = 
                        trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.album_line);
                TextView albumView = 
                        (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = 
                        trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.year_heading);
                View yearLine = 
                        trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.year_line);
                TextView yearView = 
                        (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = 
                        trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.shoutcast_heading);
                View shoutcastLine = 
                        trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.shoutcast_line);
                TextView shoutcastView = 
                        (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = 
                        trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.description_heading);
                View descriptionLine = 
                        trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.description_line);
                TextView descriptionView = 
                        (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        final ScrollView sv = 
                                (ScrollView) trackInfoView.findViewById(com.mivorio.dev315366.app339320.R.id.scrollview);
                        if (sv != null) {
                            // The scroll runnable is posted so it runs after this preparation
                            // returns.
                            sv.post(new RadioScrollRunnable2(this, sv));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }

        } else if (id == DLG_TRACK_INFO_LOADING) {

            // Live streams are fetched remotely. Assets are read from a file descriptor. Other
            // items are fetched remotely with the callback for non-live items.
            final AudioItem trackInfoRequest = trackInfoItem;
            if (trackInfoRequest != null) {
                if (trackInfoRequest.getSourceType().isLiveStream()) {
                    trackInfoItem = trackInfoRequest;
                    RemoteTrackInfoCallback56883 callback = 
                            new RemoteTrackInfoCallback56883(this, trackInfoRequest);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    infoLoadTask = task;
                    task.execute(new String[] { trackInfoRequest.getUri() });
                } else {
                    trackInfoItem = trackInfoRequest;
                    RadioTrackInfoCallback2 callback = 
                            new RadioTrackInfoCallback2(this, trackInfoRequest);
                    if (trackInfoRequest.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoLoadTask = task;
                        try {
                            String filename = trackInfoRequest.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty folder is prefixed, so folder "radio" and URI "a.mp3"
                            // open "radio/a.mp3".
                            if (folder != null
                                    && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor headerFd = getAssets().openFd(filename);
                            task.execute(new AssetFileDescriptor[] { headerFd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the asset cannot be opened, the fetch state is cleared and a
                            // runnable for this item is posted instead.
                            infoLoadTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler
                                        .post(new RadioPlayRunnable2(this, trackInfoRequest));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        infoLoadTask = task;
                        task.execute(new String[] { trackInfoRequest.getUri() });
                    }
                }
            } else {
                // With no item to fetch, a toast runnable is posted.
                if (uiHandler != null) {
                    uiHandler.post(new RadioToastRunnable(this));
                }
            }

        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;

        switch (id) {
        case DLG_ABOUT_LOGO:
            dialog = DialogFactory.create(this);
            break;
        case DLG_TRACK_INFO:
            final LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated once per managed dialog; onPrepareDialog and onSaveInstanceState read
            // fields from this view.
            trackInfoView = inflater.inflate(com.mivorio.dev315366.app339320.R.layout.audio_track_info,
                    null);

            builder = new AlertDialog.Builder(this)
                    .setTitle(com.mivorio.dev315366.app339320.R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new RadioDismissListener2(this))
                    .setOnCancelListener(new RadioCancelListener2(this));

            dialog = builder.create();
            break;
        case DLG_TRACK_INFO_LOADING:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(com.mivorio.dev315366.app339320.R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new RadioCancelTaskListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        case com.mivorio.dev315366.app339320.R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        // The shuffle items leave handled false, so they are still offered to ActionBarHelper and
        // super.
        case com.mivorio.dev315366.app339320.R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case com.mivorio.dev315366.app339320.R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case com.mivorio.dev315366.app339320.R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case com.mivorio.dev315366.app339320.R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case com.mivorio.dev315366.app339320.R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case com.mivorio.dev315366.app339320.R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
                // Scrolls to the current track's row only when the service holds this playlist and
                // the index is valid; any other case shows the no_current_track toast.
                if (service != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    handled = true;
                    break;
                }
            }
            Toast.makeText(this,
                    com.mivorio.dev315366.app339320.R.string.no_current_track,
                    Toast.LENGTH_LONG)
            .show();
            handled = true;
            break;
        case com.mivorio.dev315366.app339320.R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService
                        .getClass()));
            }
            handled = true;
            break;
        case com.mivorio.dev315366.app339320.R.id.refresh:
            // The scroll position is saved first so the list update after expansion can restore
            // it.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        default:
            break;
        }
        if (!handled) {
            if (ActionBarHelper.handleMenuItem(this, item)) {
                handled = true;
            } else {
                // A true result from super is added without discarding an earlier true.
                handled |= super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    private void saveListPosition() {
        // Stores the first visible row and its top pixel offset; row 12 with top -30 is restored
        // by setSelectionFromTop(12, -30).
        final int index = getListView().getFirstVisiblePosition();
        View topOfList = getListView().getChildAt(0);
        final int top = (topOfList == null) ? 0 : topOfList.getTop();

        // Save list view position
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // Without a playlist, only the scroll position is written.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

}
