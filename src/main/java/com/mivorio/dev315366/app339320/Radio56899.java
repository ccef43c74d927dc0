/*
 * Runs a list screen for a fixed radio playlist that drives a bound AudioService and
 * AudioCacheService. onCreate builds the playlist from resource arrays, or asks
 * Radio56899_PlaylistManager to load or expand it when the tracks are expandable. onStart binds
 * both services and registers three receivers that feed results back, and onStop saves, unbinds
 * and unregisters them. Taps and context-menu items hand the playlist to the service and send
 * play, pause, stop, previous or next intents, while service broadcasts update the title, time,
 * seek bar and buttons. The playlist, service references and view fields are package-private state
 * shared with the receivers and helper classes.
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

/**
 * Implements View.OnClickListener so the play, pause, stop, previous, next, shuffle and repeat
 * controls all go through one onClick that dispatches on the view id.
 */
@SuppressWarnings("deprecation")
public class Radio56899
    extends
        SherlockListActivity
        implements
            View.OnClickListener {
    
    
    
    private static boolean enabled = true;  

    /**
     * It is shared by all instances and only asked whether the action bar shows a logo.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * The value -1 means unset; onCreate then fills in the helper's default theme, which onStart
     * reapplies to the action bar each time.
     */
    int actionBarTheme = -1;
    
    /**
     * Whether the track arrays describe an expandable playlist. It picks the manager-based load in
     * onCreate and decides saving in onStop and reloading in onRestart. It survives recreation in
     * the saved state.
     */
    private boolean playlistIsExpandable;
    
    /**
     * When false, onCreateOptionsMenu removes the refresh item entirely.
     */
    private boolean needRefreshAction;
    
    /**
     * Set when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
     * shows the spinner once the item is found, and it is also saved across recreation.
     */
    private boolean refreshInProgress;
    
    /**
     * Overwritten from the podcast preferences on every onStart.
     */
    private SourceType sourceType = SourceType.STREAM;
    
    /**
     * Added to list positions to get playlist indexes and subtracted again when scrolling to the
     * current track; nothing here assigns it, so it stays 0.
     */
    private int listOffset;
        
    private boolean retainingConfig;
    
    /**
     * List scroll state captured in onSaveInstanceState or onRestoreInstanceState, applied once in
     * onResume and then cleared.
     */
    private Parcelable listState;


    /**
     * The dialog ids are the keys that onCreateDialog and onPrepareDialog switch on.
     */
    private static final int DIALOG_ABOUT = 0;
    
    static final int DIALOG_TRACK_INFO = 2;
    
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    /**
     * A single toast reused by showToast, so a new message replaces the text of the shown one
     * instead of queueing another toast.
     */
    private Toast statusToast = null;
    
    /**
     * Assigned by the player service connection and set to null in onDestroy, so every use checks
     * it first.
     */
    AudioService audioService;
    
    AudioCacheService audioCacheService;
    
    /**
     * True while the cache service is bound; onStart binds only when it is false, and onStop
     * unbinds only when it is true and then clears it.
     */
    boolean serviceActive;
    
    /**
     * serviceBound and bindPending together keep onStart from binding twice: bindPending covers
     * the gap between bindService and the connection, and onStop resets both.
     */
    boolean serviceBound = false;
    
    private boolean bindPending = false;
    
    /**
     * The track whose info is being fetched; it is saved across recreation so the info request can
     * be resumed.
     */
    AudioItem pendingTrackItem;
    
    /**
     * A cached view lookup that playTrack and onStop set to null. The next setTrackTitle then
     * finds the view again, and updatePlaybackUi takes null as a cue to re-read the title.
     */
    private TextView trackTitleView;
    
    /**
     * Null until a handler looks it up; onStop clears it.
     */
    SeekBar seekBar;
    
    private ImageButton playButton;
    
    private ImageButton pauseButton;
    
    private ImageButton stopButton;
    
    private View trackInfoView;
    
    /**
     * The track info dialog's scroll offset and text fields below are all written to and read from
     * the saved state.
     */
    int trackInfoScrollY;
    
    String trackInfoTitle;
    
    String trackInfoAlbum;
    
    String trackInfoArtist;
    
    String trackInfoYear;
    
    String trackInfoShoutcast;
    
    String trackInfoDescription;
    
    /**
     * Looked up lazily by setTimeCurrent; it is also the view whose message queue carries
     * updateTimeRunnable.
     */
    TextView timeCurrentView;
    
    boolean showingTrackInfo;
    
    /**
     * The receiver starts the ticker on Paused and stops it on other states; onResume does not
     * touch it.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnable13(this));
    
    private ImageView backgroundImage;
    
    /**
     * Feature switches for the context menu and the share action provider: ringtone, notification,
     * alarm and the share provider are off, plain share is on.
     */
    private boolean ringtoneEnabled = false;
    
    private boolean notificationEnabled = false;
    
    private boolean alarmEnabled = false;
    
    private boolean shareEnabled = true;
    
    private boolean shareActionEnabled = false;
    
    boolean optionEnabled = false;
    
    Playlist playlist;
    
    PendingTask loadTask;
    
    private Radio56899$AudioServiceReceiver audioServiceReceiver;
    
    private Radio56899$SetRingtoneReceiver ringtoneReceiver;
    
    private Radio56899$PlaylistManagerReceiver playlistReceiver;
    
    /**
     * Created on the activity's thread, so runnables posted to it run on the UI thread.
     */
    private final Handler handler = new Handler();
    
    /**
     * Recorded in onCreate; it stays -1 when no display is available.
     */
    private int lastRotation = -1;
    
    private ServiceConnection playerServiceConnection = 
        new PlayerServiceConnection6(this);
    
    private ServiceConnection cacheServiceConnection =
        new CacheServiceConnection28(this);
    
    /**
     * Set only when the menu keeps the refresh item; while it is null, spinner requests are
     * deferred through refreshInProgress.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * When true, the next updateListAdapter with a bound service may start track 0; onCreate
     * resets it to false.
     */
    boolean playlistNeedsSync;
    
    /**
     * The last title passed to setTrackTitle. It is saved and restored so the title survives
     * recreation, and the receiver compares it with the no-track string.
     */
    String statusText;
    
    /**
     * A new task is started on every updateListAdapter call; onStop cancels the latest one.
     */
    private CacheSyncTaskSecond trackInfoTask2;
    
    /**
     * Replaced each time the getting-info dialog is prepared and cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;

    
    /**
     * The order matters: the controls must be inflated before the buttons are looked up, and the
     * playlist branch needs showingTrackInfo from the saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        // The controls come from a stub. When inflation yields no view the stub is hidden;
        // otherwise only the title colour is set here.
        ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
        if (vs != null) {
            vs.setLayoutResource(R.layout.radio_controls);
            vs.setInflatedId(View.NO_ID);
            View inflated = vs.inflate();
            if (inflated == null) {
                vs.setVisibility(View.GONE);
                
            } else {
                TextView titleView = 
                    (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    // If ColorParser throws IllegalArgumentException, the title keeps the colour
                    // from its layout.
                    try {
                        titleView.setTextColor
                            (ColorParser.parseColor("#bebebe"));
                                                            
                    } catch (IllegalArgumentException e) {
                        ;
                    }
                }
            }
        }
        
        // Each button is looked up once and wired to this activity's onClick.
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
                
        if (actionBarTheme == -1) {
            actionBarTheme = ActionBarHelper.getDefaultTheme(this);
        }
        
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setup(ab, false,
                    themeHelper.usesLogo(this, "list") );
            ActionBarHelper.applyTheme(this, ab, actionBarTheme);
        }
                        
        ListView lv = getListView();
        registerForContextMenu(lv);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadBitmapInto(backgroundImage,
                    getResources(), R.drawable.radio56899_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }     
        
        boolean trackInfoPending;
        // Restores what onSaveInstanceState wrote. A pending info item or an open info dialog
        // counts as trackInfoPending, which changes the load age below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            
            pendingTrackItem = (AudioItem)
                savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = pendingTrackItem != null ? true : showingTrackInfo;
            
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

            refreshInProgress =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        
        playlistNeedsSync = false;
                        
        // When no load or expand is running, the playlist is built or requested now. Otherwise the
        // running request's broadcast will deliver it, so only the flags and the spinner are
        // restored.
        if (!Radio56899_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable
                (this, R.array.Radio56899_track_types, R.array.Radio56899_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // With no info showing or pending, maxAge is 86400000 ms (24 hours); with info
                // showing or pending it is 0.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
                
            } else {                         
                // Non-expandable tracks are built in place from the four resource arrays, with
                // repeat off and the current mode, and bound to the list at once.
                PlaylistBuilder pBuilder =
                    new PlaylistBuilder(this);
                playlist = pBuilder.setId
                    ("Radio56899/radio_playlist_339320_315366_56899")
                     .addTracks
                        (this,
                            R.array.Radio56899_track_files,
                            R.array.Radio56899_track_titles,
                            R.array.Radio56899_track_descriptions,
                            R.array.Radio56899_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                    updateListAdapter(lv);               
            }            
            
        } else {
            // With saved state the flags were already restored above, so only a fresh start
            // recomputes them.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable
                    (this, R.array.Radio56899_track_types, R.array.Radio56899_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            // If the menu isn't built yet, showRefreshProgress stores the request in
            // refreshInProgress for later.
            if (Radio56899_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }        
        
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleTracker.onCreate(this);
        
        AnalyticsHelper.init(this);
        
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
	
        Display display = manager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }
    
    
    /**
     * onStart must run before any service call can succeed, because it starts both bindings and
     * registers the receivers that keep the UI current.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        LifecycleTracker.onStart(this);
        
        ActionBarHelper.updateTheme(getSupportActionBar(), actionBarTheme);
        
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        
        // bindPending blocks a second bind while one is outstanding, and serviceBound blocks one
        // once connected.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            // The START action and the PLAYER_TYPE extra travel with the bind intent to
            // AudioService.
            Intent intent = new Intent(
                                    "com.mivorio.dev315366.app339320.audio.action.START",
                                    null,
                                    this,
                                    AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 
                    3);
             
            bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!serviceActive) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is created and registered only when its field is null, and onStop
        // unregisters it and nulls the field. Each start therefore registers at most one of each,
        // and each stop removes it.
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio56899$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
                
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio56899$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app339320.Radio56899.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56899.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56899.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56899.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56899.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
    
            playlistReceiver = new Radio56899$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        
        // This refreshes from the service when it is already connected and on this playlist;
        // otherwise it changes nothing.
        updatePlaybackUi();
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // A list state captured while the activity was not recreated is applied here once, then
        // dropped.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        LifecycleTracker.onResume(this);
    }
    

    /**
     * Builds "title (artist, year, album) uri" inside the listening_to string, leaving out missing
     * parts and their commas. Example: artist and album only give "Title (Artist, Album)", year
     * only gives "Title (Year)", and none gives "Title". Without a title the URI alone is used,
     * and a null item puts an empty name in the string.
     */
    private String buildTrackText(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String year = item.getYear();
                String album = item.getAlbum();
                
                boolean haveArtist = (
                    artist != null && artist.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                boolean haveAlbum = (album  != null && album.length() > 0);
                
                if (haveArtist || haveYear || haveAlbum) {
                    title += " (";
                    if (haveArtist) {
                        title += artist;
                        if (haveYear) {
                            title += ", " + year;
                        }
                        if (haveAlbum) {
                            title += ", " + album;
                        }
                    } else if (haveYear) {
                        title += year;
                        if (haveAlbum) {
                            title += ", " + album;
                        }
                    } else if (haveAlbum) {
                        title += album;
                    }
                    title += ")";
                }
                        
                // The URI is appended, after a space, only when the item asks for it to be shown.
                if (item.showsUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
                
            } else {
                title = item.getUri();
                if (title == null || title.length() <= 0) {
                    title = "";
                }
            }
        }
        
        return
            getString(R.string.listening_to, title);
    }
    
    
    /**
     * True unless the telephony manager reports no phone type; a missing manager also counts as
     * having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager tm =
            (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                return false;
            }
        }
        return true;
    }
    

    /**
     * Does nothing unless the service plays this playlist. When prepared, it shows the position,
     * or 0:00 for -1. While playing, it reposts updateTimeRunnable one second out after removing
     * any queued copy, so only one update is ever pending. The buttons then follow isPlaying.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isServiceOnThisPlaylist()) {
            if (audioService.isPrepared()) {
                // The title is re-read only after the title view was dropped, which playTrack and
                // onStop do.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentTime =
                    audioService.getPosition();
                if (currentTime != -1) {
                    setTimeCurrent(TimeFormatter.format(currentTime));
                } else {
                    setTimeCurrent("0:00");   
                }
                
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.removeCallbacks(updateTimeRunnable);
                    timeCurrentView.postDelayed(
                            updateTimeRunnable, 1000);
                }
                
            } else {   
                setTimeCurrent("0:00");
            }
            
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    
    /**
     * True only with a bound service, a non-null playlist and isSamePlaylist matching the
     * service's playlist.
     */
    final boolean isServiceOnThisPlaylist() {
        return 
            (
            audioService != null &&
            this.playlist != null &&
            this.playlist.isSamePlaylist
                (audioService.getPlaylist()));
    }
    
    
    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }
    
    
    /**
     * False when the cache service is not bound or the URI is empty. Otherwise checks that the
     * cache file exists on disk.
     */
    // The repeat mode the audio service takes along with this screen's playlist.
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Only the file's existence at the path the cache service gives is checked, not its size.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getCachePath(uri)).exists();
    }
    
    
    // Brings the service's playlist in line with a newly loaded or expanded one.
    void syncServicePlaylist(Playlist newPlaylist) {
        // With no service or no new playlist nothing happens; when the service has no playlist,
        // the new one is set without remapping.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.sync();
                // The index mapping is skipped when the service's playlist is identical to the
                // screen's current one. A service on a different playlist is left alone, because
                // the method returns before setPlaylist.
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if it points at the item being played.
                    // Otherwise the playing item is searched for in the new playlist, first as an
                    // item and then by URI, giving -1 when absent.
                    int currentTrackIndex = servicePlaylist.getCurrentIndex();
                    if (currentTrackIndex == -1 || !AudioItem.isSame(
                            servicePlaylist.getItem(currentTrackIndex),
                                audioService.getCurrentItem())) {
                        AudioItem currentItem =
                            audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrackIndex = newPlaylist.indexOf(currentItem);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex =
                                    newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }
                    
                    // An index outside the new playlist, including -1, leaves its current index as
                    // built.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // The service's player state is copied so the new playlist reports the same state.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    
    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers must pass only these constants.
     */
    private String getRingtoneTypeName(int type) {
        String result;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        
        return result;
    }
    
    
    /**
     * Asks the playlist manager service to load the saved JSON file, passing maxAge in
     * milliseconds; the playlist receiver handles the LOADED and NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app339320.Radio56899.PlaylistManager.action.LOAD",
                null,
                this,
                Radio56899_PlaylistManager.class);
        intent.putExtra
            ("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56899" + "_playlist.json");
        intent.putExtra
            ("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    
    /**
     * The SAVE intent carries only the file name, so the playlist is handed over through the
     * manager's static setter before startService.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app339320.Radio56899.PlaylistManager.action.SAVE",
                null,
                this,
                Radio56899_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
            "Radio56899" + "_playlist.json");    
        
        Radio56899_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    
    /**
     * Stores the first visible row and its pixel offset for updateListAdapter to restore, plus the
     * playlist's state name and current index. Example: row 5 scrolled 12 px up saves listIndex 5
     * and listTop -12; with no child visible, top is 0.
     */
    private void savePlaybackState() {
        int i = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", top);
                
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
            
                }
                editor.commit();
            }
        }
    }
    
    
    /**
     * Sets the mode on both the screen's playlist and the service's playlist, stores its name
     * under PLAYLIST_MODE, then toasts msg if non-empty. The shuffle box passes a message; menu
     * items pass null.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist svcPlaylist = null;
        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        }
        if (svcPlaylist != null) {
            svcPlaylist.setPlaylistMode(mode);
        }
        
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }
    
    
    /**
     * Unlike setPlaylistMode, this sets the mode on the service itself rather than on the
     * service's playlist, and stores it under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        SharedPreferences prefs =
            getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity",
            Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(
                    "REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }
    
    
    /**
     * Null or empty messages show nothing.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(
                    this,
                    "",
                    Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(msg);
                statusToast.show();
            }
        }
    }
    
    
    /**
     * When playing on this playlist, the play button is hidden and pause is shown; in every other
     * case it is the reverse. Passing true while the service plays another playlist therefore
     * still shows play.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPlayButton;
    	if (isPlaying && isServiceOnThisPlaylist()) {
            showPlayButton = true;
            
        } else {
            showPlayButton = false;
        }
    	
    	if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
    	if (playButton != null) {
            if (showPlayButton) {
                playButton.setVisibility(View.GONE);
                
            } else {
                playButton.setVisibility(View.VISIBLE);
            }       
        }
    	
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPlayButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
                
            }            
        }
    }
    
    
    /**
     * Moves the playlist's current index, hands the playlist to the service and starts the play
     * action with TRACK_INDEX. The item comes from the adapter, so index must be a valid adapter
     * position. Without a bound service, nothing is sent.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        
        // play selected track
        AudioItem trackItem =
            (AudioItem) getListAdapter().getItem(index);
        
        if (trackItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            
            audioService.refresh();
            
            audioService.setSuspended(false);
            Intent intent = new Intent(
                audioService.getPlayAction(),
                null,
                this,
                audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
            startService(intent);
            
            // Dropping the title view makes the next updatePlaybackUi re-read the title from the
            // service.
            trackTitleView = null;
            // When not yet bound, the play intent also serves as the bind intent; otherwise the UI
            // refreshes at once.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent,
                    playerServiceConnection,
                    Context.BIND_AUTO_CREATE);
                
            } else {
                updatePlaybackUi();
            }
        }
    }
    
    
    /**
     * The view is looked up on first use; calls made before the layout has it do nothing.
     */
    void setTimeCurrent(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }
    
    
    
    void setTrackTitle(String title) {
        // statusText is set even when there is no title view, so the text is still saved and
        // restored.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    
    /**
     * Builds a playlist with this screen's id, mode and repeat off but no tracks, and publishes it
     * as the manager's current playlist. It then asks the manager to fill it from the four
     * resource arrays and save it afterwards. The spinner stays until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app339320.Radio56899.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio56899_PlaylistManager.class);
        PlaylistBuilder pBuilder =
            new PlaylistBuilder(this);
        Playlist newPlaylist = pBuilder.setId
            ("Radio56899/radio_playlist_339320_315366_56899")
             .setLoadMode(
                PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        if (newPlaylist != null) {
            Radio56899_PlaylistManager.setCurrentPlaylist(newPlaylist);        
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio56899_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio56899_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio56899_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio56899_track_types);

            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                "Radio56899" + "_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            
            showRefreshProgress();
            
        } else {
            // If the builder returns null, a toast is shown and the list is rebound to the
            // playlist already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
            
        }
    }
    
        
    /**
     * These key names must match the reads in onCreate and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState
        (Bundle outState) {
        super.onSaveInstanceState(outState);
        // listState is also kept in the field so onResume can restore it when the activity is not
        // recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // The scroll offset is written only while the info dialog is open; otherwise no offset is
        // stored and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView =
                trackInfoView.findViewById(R.id.scrollview);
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
        
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        
        outState.putString("StatusText", statusText);
    }
    
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onResume applies this list state once and then clears the field.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists, the manager's stored status decides: EXPANDED expands again,
        // SAVED reloads with a 24-hour limit, and any other status does nothing.
        if (playlistIsExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status =
                Radio56899_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
                
            }
        }
    }
    
    
    @Override
    protected void onStop() {        
        super.onStop();
        
        // Saves unless the manager is already saving or expanding.
        if (playlistIsExpandable &&
            !Radio56899_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (trackInfoTask2 != null) {
            trackInfoTask2.cancel(true);
            trackInfoTask2 = null;
        }
        
        // Unbinding resets both flags, so the next onStart binds anew.
        if (serviceBound) {        
            unbindService(playerServiceConnection);
            serviceBound = false;
            bindPending = false;           
        }
        if (serviceActive) {
            unbindService(cacheServiceConnection);
            serviceActive = false;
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
        
        // Removes any pending time update and drops the cached views, which handlers look up again
        // after the next start.
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(updateTimeRunnable);
        }
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();
        
        LifecycleTracker.onStop(this);
    }
    
    
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        
        super.onPause();
        
        // The scroll position and player state are written on every pause, so updateListAdapter
        // can restore them.
        savePlaybackState();
        
        retainingConfig = false;
    }
    
    
    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }
    
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
    
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // This marks a configuration change in progress; onPause clears the mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    
    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        // List positions are shifted by listOffset; a negative result is ignored.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(lv, v, position, id);
    }
    
    
    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and a ringtone has telephony. Each failure shows a toast. Only
     * when all pass is the ringtone service started with the item, the playlist folder and the
     * type. Example: an alarm on a device without telephony still goes through.
     */
    private void setAsRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem foo;
                if (playlist.isValidIndex(index)) {
                    foo = playlist.getItem(index);
                } else {
                    foo = null;
                }
             
                if (foo != null) {
                    if (foo.getType().isLiveStream()) {
                        Toast.makeText(this, 
                            getString(R.string.unable_to_set_live_stream, 
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                        
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, 
                            R.string.unable_to_set_ringtone_on_wifi, 
                            Toast.LENGTH_LONG).show();
                                            
                    } else {                
                        Intent intent = new Intent(
                                this,
                                SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", foo);
                        intent.putExtra(
                                "com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra
                            ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, 
                getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
        }
    }  
    
    
    /**
     * Track entries carry the row position as item id and the action as group id; an id of -1 goes
     * straight to the superclass.
     */
    @Override
    public boolean onContextItemSelected(
              android.view.MenuItem item) {
        
        boolean result;               
        int itemId = item.getItemId();
        if (itemId != -1) {
            // this is a track list context menu item
            
            final int index = itemId + listOffset;   
            // index is a playlist index, the row position plus listOffset.
            switch (item.getGroupId()) {
                case 1: // set as ringtone
                    // Each entry is checked again against its flag, so a disabled entry does
                    // nothing even if it is selected.
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // set as notification sound
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // set as alarm sound
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    Intent intent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem foo =
                                playlist.getItem(index);
                            if (foo == null) {
                                Toast
                                    .makeText(
                                        this,
                                        
                                        R.string.error_could_not_get_selected_item,
                                    
                                        Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                String msg =
                                    buildTrackText(foo);
                                if (msg.length() == 0) {
                                    msg =
                                        getString(
                                            R.string.listening_to,
                                            
                                            ActionBarHelper
                                                .getTitle(
                                                    this,
                                                    actionBarTheme));
                                }
                                intent =
                                    new Intent(
                                        Intent.ACTION_SEND);
                                intent
                                    .setType(
                                        "text/plain");
                                intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    
                                    msg);
                            }
                        } else {
                            Toast.makeText(this,
                                R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6: // track info
                    // Stores the item and opens the progress dialog; onPrepareDialog then starts
                    // the info request for pendingTrackItem.
                    if (playlist != null) {
                        AudioItem trackItem =
                            playlist.getItem(index);
                        if (trackItem != null) {
                            trackItem.getType().isLiveStream();
                            pendingTrackItem = trackItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                        
                    }
                    break;
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem trackItem =
                            playlist.getItem(index);
                        if (trackItem != null) {
                            // Only downloadable non-stream items are fetched. A bound cache
                            // service is called directly; otherwise the same request goes as a
                            // DOWNLOAD intent with AUTOPLAY true.
                            if (trackItem.isDownloadable() &&
                                !trackItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(
                                        trackItem.getUri(),
                                        false, true);
                                } else {
                                    intent = new Intent(
                                            "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.mivorio.dev315366.app339320.extra.FROM_URI",
                                            trackItem.getUri());
                                    intent.putExtra(
                                            "com.mivorio.dev315366.app339320.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    
                    break;
                case 12: // download
                    if (playlist != null) {
                        AudioItem trackItem =
                            playlist.getItem(index);
                        if (trackItem != null) {
                            // This is the same path as download and play, with AUTOPLAY false.
                            if (trackItem.isDownloadable() &&
                                !trackItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(
                                        trackItem.getUri(),
                                        false,
                                        false);
                                } else {
                                    intent = new Intent(
                                            "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.mivorio.dev315366.app339320.extra.FROM_URI",
                                            trackItem.getUri());
                                    intent.putExtra(
                                            "com.mivorio.dev315366.app339320.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13: // cancel download
                    // Cancelling needs the bound cache service; while it is unbound, nothing
                    // happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem =
                            playlist.getItem(index);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16: // pause
                    if (audioService != null) {
                        // Pause and stop act only on the track the service is currently playing
                        // from this playlist.
                        boolean canPause = isServiceOnThisPlaylist() &&
                            playlist != null && playlist.isCurrentIndex(index);
                        if (canPause) {
                            audioService.refresh();

                            audioService.setSuspended(false);
                            Intent intent4 = new Intent(
                                    audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(intent4);
                        }
                    }
                    break;
                case 17: // stop
                    if (audioService != null) {
                        boolean canStop = isServiceOnThisPlaylist() &&
                            playlist != null && playlist.isCurrentIndex(index);
                        if (canStop) {
                            audioService.refresh();

                            audioService.setSuspended(false);
                            Intent intent3 = new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(intent3);
                        }
                    }
                    break;
                case 18: // reset cache progress
                    
                    // For the track being played, the player is released before its cache progress
                    // goes to 0, and changed is true even when the cache service is unbound. For
                    // other tracks the reset needs the cache service. The list redraws only when
                    // changed.
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (isServiceOnThisPlaylist() &&
                                playlist.isCurrentIndex(index)) {
                            // need to stop playing before cache clear
                            audioService.refresh();

                            audioService.setSuspended(false);

                            audioService.release();
                            
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                    playlist.getUri(index), 0);                              
                            }
                            
                            changed = true;
                            
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                playlist.getUri(index), 0);
                            changed = true;
                            
                        } else {
                            changed = false;
                        }
                        
                        if (changed) {
                            BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // delete cache
                    if (playlist != null) {
                        AudioItem trackItem =
                            playlist.getItem(index);
                        if (trackItem != null) {
                            // A bound cache service deletes directly; otherwise a DELETE intent
                            // carries the URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(
                                    trackItem.getUri());
                            } else {
                                intent = new Intent(
                                        "com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev315366.app339320.extra.FROM_URI",
                                        trackItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result at once, without setting result
                    // to true.
                    return super.onContextItemSelected(item);
            }
            result = true;

            
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    
    /**
     * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist. It
     * then restores the scroll position saved by savePlaybackState, which defaults to row 0 at
     * offset 0.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter =
                    new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_radio56899);
                
                setListAdapter(adapter);
                
            } else {
                PlaylistAdapter adapter =
                    (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int i = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                
                getListView().setSelectionFromTop(i, top);
            }
            
            // With a pending sync, track 0 starts when the service is idle, or when it is active
            // on another playlist; the flag is cleared either way.
            if (this.playlistNeedsSync && this.playlist != null && this.audioService != null) {
                boolean isCurrentPlaylist;
                isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isActive() &&
                    !isCurrentPlaylist) {
                    playTrack(0);
                }
                
                playlistNeedsSync = false;
            }            
            // A new task starts on every call, and only the latest is kept for onStop to cancel.
            trackInfoTask2 = new CacheSyncTaskSecond();
            trackInfoTask2.radio = this;
            trackInfoTask2.execute();
        }
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**
     * Entries are added only for valid indexes. The list position is used as item id, so
     * onContextItemSelected adds listOffset back; the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, 
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        int index = info.position + listOffset;
        AudioItem foo;
        if (playlist != null && playlist.isValidIndex(index)) {
            foo = playlist.getItem(index);
            if (foo != null) {
                menu.setHeaderTitle(foo.getTitle());
                // Track info is offered only when the item exists.
                menu.add(6, info.position, 0, 
                    R.string.audio_context_menu_track_info);
                
            } else {
                menu.setHeaderTitle(
                    R.string.audio_context_menu_title);                                
            }            
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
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
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                	
                    // Play sends the playlist's current index, or 0 with no playlist, after
                    // handing the playlist to the service.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent playIntent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());                    
                    playIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 
                            3);
                    startService(playIntent);
                }
                
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(), 
                            null, 
                            this, 
                            audioService.getClass());
                    startService(intent);
                }
                
            } else if (id == R.id.prev) {
                // go to previous track
                
                if (isServiceOnThisPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                    
                } else if (playlist != null) {
                    // When the service is not on this playlist, previous and next only move the
                    // local current index and redraw the list; nothing plays.
                    playlist.previous();
                    
                    BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                
            } else if (id == R.id.next) {
                // go to next track
                
                if (isServiceOnThisPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                    
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    
                    BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                
            } else if (id == R.id.indicator_shuffle_box) {
                // Only SEQUENTIAL turns shuffle on; any other mode turns it off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                    
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
                
            } else if (id == R.id.indicator_repeat_box) {
                // cycle OFF, ONE_TRACK, ALL_TRACKS, OFF, ...
                
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                // A missing playlist counts as OFF, so the first tap turns on ONE_TRACK.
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
                    default:
                        break;
                }
            }
        }
    }

    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }
    
    
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      
      inflater.inflate(R.menu.radio_list_options_menu, menu);
      
      // With the share provider enabled, its intent is built once from the state at menu creation;
      // otherwise the share item is removed.
      if (shareActionEnabled) {
          MenuItem shareMenuItem = menu.findItem(R.id.share);
          if (shareMenuItem != null) {
              ShareActionProvider shareActionProvider =
                  (ShareActionProvider) shareMenuItem.getActionProvider();
              shareActionProvider.setShareHistoryFileName("share_history.xml");
                  
              Intent shareIntent = createShareIntent();
              shareActionProvider.setShareIntent(shareIntent);
          }
          
      } else {
          menu.removeItem(R.id.share);
      }
      
      inflater.inflate(R.menu.default_options_menu, menu);
      
      // The refresh item is kept only when needRefreshAction is true; a spinner requested earlier
      // is shown now that the item exists.
      if (needRefreshAction) {
          refreshMenuItem = menu.findItem(R.id.refresh);
          if (refreshInProgress) {
              showRefreshProgress();
          }
          
      } else {
          refreshMenuItem = null;
          menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
    }
  
  
    /**
     * Prefers the prepared service's now-playing text, ignoring the no-track string, plus the
     * current item's URI when shown. Otherwise it uses the playlist's current item. It falls back
     * to listening_to with the action bar title. Example: text "Song" and a URI-showing item give
     * listening_to("Song"), a space, then the URI.
     */
    private Intent createShareIntent() {
        String msg = "";
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                msg = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (msg.length() > 0) {
                    msg += " ";
                }
                msg += item.getUri();
            }
            
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            msg = buildTrackText(playlist.getCurrentItem());
        }
            
        if (msg.length() == 0) {
            msg = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, actionBarTheme));
        }  
        
        Intent shareIntent =
            new Intent(
                Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            
            msg);
        
        return shareIntent;
    }
    
    
    /**
     * Without the menu item, the request is remembered in refreshInProgress for
     * onCreateOptionsMenu; with it, the spinner is set and the flag cleared.
     */
    private void showRefreshProgress() {
        
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
            
        } else {
            refreshInProgress = true;
        }
    }
    
    
    /**
     * Always clears the deferred request too, so a later menu creation does not show a stale
     * spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        
        refreshInProgress = false;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled;
        // Items that leave handled false, including the shuffle items after changing the mode,
        // still reach ActionBarHelper and the superclass.
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent2 = new Intent(
                            audioService.getStopAction(), 
                            null, 
                            this, 
                            audioService.getClass());
                    startService(intent2);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so updateListAdapter can restore it when the
                // expanded playlist arrives.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService localService = audioService;
                    // Scrolls only when the service plays this playlist and the current index is
                    // valid; every other case shows the no-current-track toast.
                    if (localService != null && isServiceOnThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
        }
        return handled || ActionBarHelper.handleMenuItem(this, item)
            || super.onOptionsItemSelected(item);
    }
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                trackInfoView = 
                    LayoutInflater.from(this).inflate
                        (R.layout.audio_track_info, null);
                dialog = (
                new AlertDialog.Builder(Radio56899.this)
                    .setTitle
                        (R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton
                        (android.R.string.ok,
                        new DialogClickListener8(this))
                    .setOnCancelListener
                        (new DialogCancelListener10(this))
                    .create());
                break;
            case DIALOG_ABOUT:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Cancelling the progress dialog goes to CancelTaskOnCancelListener7.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog)
                    .setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(
                    new CancelTaskOnCancelListener7(this));
                
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == DIALOG_TRACK_INFO) {
            // Fields are filled only while showingTrackInfo is set. Each optional field shows its
            // heading, line and text when non-empty, and hides all three otherwise.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView =
                    (TextView)
                        trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty or missing title shows the no-title string rather than a blank
                    // line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                        
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeadingView =
                    trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView =
                    trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView =
                    (TextView)
                        trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                    
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                View albumHeadingView =
                    trackInfoView.findViewById(R.id.album_heading);
                View albumLineView =
                    trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView =
                    (TextView)
                        trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                    
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                View yearHeadingView =
                    trackInfoView.findViewById(R.id.year_heading);
                View yearLineView =
                    trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView =
                    (TextView)
                        trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                    
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeadingView =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView =
                    trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView =
                    (TextView)
                    trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null &&
                    trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                    
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeadingView =
                    trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView =
                    trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView =
                    (TextView)
                    trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null &&
                    trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        
                        final ScrollView scrollView = 
                            (ScrollView) 
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {                            
                            // The runnable is posted to the ScrollView, so it runs later on the UI
                            // thread, after the values above are set.
                            scrollView.post(
                                new ScrollRunnable5(this, scrollView));
                        }
                    }
                    
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
            
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Live streams use RemoteInfoTask, assets are read through a file descriptor with
            // AssetInfoTask, and other items use RemoteInfoTask2. Each task is kept in
            // trackInfoTask so onDestroy can cancel it.
            AudioItem trackItem = pendingTrackItem;
            if (trackItem != null) {
                if (trackItem.getType().isLiveStream()) {                    
                    MetadataResultListener2 listener = 
                        new MetadataResultListener2(this, trackItem);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[] {trackItem.getUri()});
                    
                } else {
                    
                    TrackInfoListener7 listener = 
                        new TrackInfoListener7(this, trackItem);
                    if (trackItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {    
                            AssetFileDescriptor afd;
                            String filepath = trackItem.getUri();
                            // Asset paths are relative to a non-empty playlist folder. Example:
                            // folder "music" and URI "a.mp3" open "music/a.mp3".
                            String playlistDir = playlist != null ? playlist.getFolder() : null;
                            if (playlistDir != null && !"".equals(playlistDir)) {
                            	filepath = playlistDir + "/" + filepath;
                            }
                            afd = getAssets().openFd
                                (filepath);
                            assetTask.execute(new AssetFileDescriptor[] {afd});
                            
                        } catch (IOException e) {
                            // When the asset can't be opened, the pending state is cleared and
                            // ShowTrackInfoRunnable6 is posted with the item instead of a task.
                            e.printStackTrace();
                            
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(
                                    new ShowTrackInfoRunnable6(
                                        this, trackItem));
                            }
                        }
                        
                    } else {
                        RemoteInfoTask2 remoteTask = new RemoteInfoTask2(listener);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[] {trackItem.getUri()});
                        
                    }
                }
                
            } else if (handler != null){
                // With no pending item, the error runnable is posted instead.
                handler.post(new ShowTrackErrorRunnable(this));
            }
        }
        
    }
    
   
    /**
     * Cancels the info task and drops the service and image references; the service bindings
     * themselves are released in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        
        super.onDestroy();
        
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        
        pendingTrackItem = null;
        
        audioService = null;
        
        
        
        // Clearing both drawables and the field leaves the activity holding nothing of the bitmap
        // loaded in onCreate.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    
    /**
     * It is created per activity with a reference to it; updatePlaybackUi posts it on
     * timeCurrentView and onStop removes it.
     */
    Runnable updateTimeRunnable = new ProgressUpdateRunnable11(this);   
}
