/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives a bound
 * AudioService by sending it start intents. onCreate either builds the playlist from resource
 * arrays or asks Radio56918_PlaylistManager to load or expand it; those results come back as
 * broadcasts to the playlist manager receiver, which sets the playlist field and syncs it into the
 * service. onStart binds the audio service when not already bound or requested, binds the cache
 * service, and registers three receivers, and onStop undoes each of these. The playlist,
 * audioService and statusText fields are shared with the receivers, which update the title, time
 * text and buttons.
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

public class Radio56918 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;
    /**
     * Looked up lazily by resetSeekBar and set to null in onStop, so every reader checks it for
     * null.
     */
    SeekBar seekBar;
    /**
     * Found lazily by setTimeText. updatePlaybackUi posts positionUpdater on this view, which is
     * why onStop removes that callback from it.
     */
    TextView timeCurrent;
    /**
     * Cached title view. playTrack and onStop set it to null, and updatePlaybackUi reloads the
     * title from the service only while it is null.
     */
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Playlist shown in the list. The playlist manager receiver replaces it when a load or expand
     * finishes, and isPlayingPlaylist compares it by isSame with the service's playlist.
     */
    Playlist playlist;
    AudioService audioService;
    AudioCacheService cacheService;
    private static ThemeHelper themeHelper = new ThemeHelper();
    boolean audioBound;
    /**
     * Set before each bindService on the audio connection so that onStart does not bind twice.
     * onStop clears it only together with serviceConnected.
     */
    private boolean bindRequested = false;
    /**
     * Handler on the thread that builds the activity. onPrepareDialog posts the track-info failure
     * and progress-dialog teardown runnables through it.
     */
    private final Handler handler = new Handler();
    /**
     * Posted on timeCurrent one second after updatePlaybackUi sees the service playing.
     */
    Runnable positionUpdater = new PositionUpdater56918(this);
    private View trackInfoView;
    /**
     * -1 means the theme index has not been read yet; onCreate fills it from ActivityHelper.
     */
    int actionBarTheme = -1;

    /**
     * True when the track resource arrays call for expansion. It decides whether onRestart reloads
     * or re-expands and whether onStop saves through the playlist manager.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance;
    /**
     * Added to a list position to get a playlist index, and subtracted for the reverse in the
     * go-to-current-track item.
     */
    private int positionOffset;
    /**
     * Saved scroll state of the list. onSaveInstanceState and onRestoreInstanceState set it, and
     * onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * Refresh menu item. It is null before the options menu exists and when the menu drops the
     * refresh item.
     */
    private MenuItem refreshItem;
    /**
     * Set when a spinner was requested before refreshItem existed. onCreateOptionsMenu replays the
     * request once it finds the item, and the flag survives recreation through the saved state.
     */
    private boolean refreshPending;
    /**
     * Keeps the refresh item in the options menu; it is set when the playlist can be expanded.
     */
    private boolean needRefreshAction;
    /**
     * When true, the next updateList call with a bound service may start track 0, and then clears
     * the flag.
     */
    boolean pendingPlaybackSync;

    private Radio56918$PlaylistManagerReceiver playlistManagerReceiver;

    // Ringtone assignments
    private boolean ringtoneAllowed = false;
    /**
     * Each of these flags gates both its context-menu entry and its handler in
     * onContextItemSelected. Only sharing starts enabled.
     */
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the menu.
     */
    private boolean hasShareAction = false;

    private Radio56918$AudioServiceReceiver audioServiceReceiver;
    private Radio56918$SetRingtoneReceiver ringtoneReceiver;

    boolean extraFlag = false;
    /**
     * Refreshed from the default play-mode preference on each onStart.
     */
    private SourceType sourceType = SourceType.STREAM;
    /**
     * A single toast created on first use and reused, so showToast replaces the text on screen
     * instead of stacking toasts.
     */
    private Toast toast = null;

    /**
     * Whether the audio connection counts as bound. onStop unbinds it only when this is true, and
     * playTrack binds only when it is false.
     */
    boolean serviceConnected = false;
    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no_track string, and it
     * is saved and restored across recreation.
     */
    String statusText;

    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private TrackInfoTask backgroundTask;
    PendingTask pendingOperation;
    private ServiceConnection audioConnection = new AudioServiceConnection56918(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection56918(this);
    /**
     * Started by revealTime and stopped by stopProgress; each tick goes to ProgressTickCallback
     * for this activity.
     */
    ProgressTimer progressTicker = new ProgressTimer(new ProgressTickCallback(this));

    // Track info dialog
    static final int DIALOG_OK = 0;
    /**
     * Dialog ids for showDialog. onCreateDialog builds each dialog, and for these ids
     * onPrepareDialog either fills in the track info or starts the info task.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_PROGRESS = 3;
    /**
     * True while the info dialog is shown. onPrepareDialog fills in the fields only then, and in
     * onCreate it makes the playlist load use a maximum age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog's scroll view. It is saved with the instance state only
     * while the dialog shows, and read back in onCreate with a default of 0.
     */
    int scrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. onPrepareDialog reads it for DIALOG_PROGRESS, and a saved
     * non-null value makes onCreate treat the track info as being restored.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Creates the adapter on the first call and afterwards swaps the playlist into it. It then
     * restores the saved row index and top offset from the activity preferences. Finally, if a
     * playback sync is pending and the service is bound, it may start track 0. A null list view
     * skips all of this, including the sync.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new AudioListAdapter(this, playlist,
                        R.layout.audio_list_row_radio56918));
            } else {
                AudioListAdapter adapter = (AudioListAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The defaults of 0 and 0 put the list at its first row when savePosition has not
            // stored anything yet.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (pendingPlaybackSync && playlist != null) {
                AudioService service = audioService;
                if (service != null) {
                    // Example: if the service has auto-play pending, or is idle with a different
                    // playlist, index 0 is played. An idle service that already holds this
                    // playlist is left alone.
                    boolean isPlaylist = playlist.isSame(service.getPlaylist());
                    if (service.isAutoPlayPending()
                            || (service.isIdle() && !isPlaylist)) {
                        playTrack(0);
                    }
                    // The flag is cleared only once a service exists, so a sync requested before
                    // binding waits for a later updateList call.
                    pendingPlaybackSync = false;
                }
            }
        }
    }

    /**
     * Builds an empty playlist with the fixed id and publishes it as the manager's current
     * playlist. It then starts the manager's EXPAND action with the four resource array ids and
     * the JSON file name. The playlist manager receiver registered for the EXPANDED and ERROR
     * actions hides the spinner shown here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app339320.Radio56918.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio56918_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setId(
                "Radio56918/radio_playlist_339320_315366_56918").setLoadMode(
                PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(
                RepeatMode.OFF).setOwner(getClass().getName()).build();
        // If the builder returns null, a toast reports the failure and the list is refreshed with
        // the playlist it already had.
        if (playlist != null) {
            Radio56918_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio56918_track_files);
            intent.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio56918_track_titles);
            intent.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio56918_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio56918_track_types);
            intent.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                    "Radio56918_playlist.json");
            // SAVE_AFTER_EXPANDING is passed as true, with the same file name that LOAD and SAVE
            // use.
            intent.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            // Shows the spinner now, or marks it pending if the menu does not exist yet.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Starts the manager's LOAD action for the JSON file and passes maxAgeMillis as
     * MAX_AGE_MILLISECS. Callers pass 86400000, which is 24 hours, or 0 from onCreate while track
     * info is shown or being restored.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app339320.Radio56918.PlaylistManager.action.LOAD", null, this,
                Radio56918_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                "Radio56918_playlist.json");
        intent.putExtra(
                "com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            // A non-null playlist wins even if its own mode is null. The service is asked only
            // when no playlist exists, and SEQUENTIAL is used only when neither exists.
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else {
                AudioService service = audioService;
                if (service != null) {
                    playlistMode = service.getPlaylistMode();
                } else {
                    playlistMode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return playlistMode;
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, and stores its
     * name under PLAYLIST_MODE in the shared AudioActivity preferences. The toast appears only for
     * a non-empty message, so the menu items that pass null change the mode silently.
     */
    private void setPlaylistMode(PlaylistMode playlistMode,
                                 String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences appPrefs = getSharedPreferences(
                "com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor editor = appPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes the preference synchronously before the toast is shown.
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Same pattern for repeat: the service first, then the activity's playlist, then REPEAT_MODE
     * in the same shared preferences. A null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences appPrefs = getSharedPreferences(
                "com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor editor = appPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Stores the first visible row and its pixel offset, which updateList feeds to
     * setSelectionFromTop. It also stores the playlist's player state name and current index when
     * a playlist exists. It runs on every pause and before a manual refresh.
     */
    private void savePosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        int offset = 0;
        View view = getListView().getChildAt(0);
        if (view != null) {
            // The first child's top is 0 or negative when that row is partly scrolled off. An
            // empty list keeps the offset at 0.
            offset = view.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", offset);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Replaces the refresh item with an indeterminate progress view. Without the item yet, it
     * records the request in refreshPending for onCreateOptionsMenu to replay.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Also clears the pending flag, so a finished or failed refresh is not replayed when the menu
     * is rebuilt.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Creates the toast once with empty text and reuses it afterwards. A null or empty message
     * shows nothing.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * Records the text in statusText even when the title view cannot be found, so the receivers'
     * no_track comparison and the saved state still see it.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    void setTimeText(String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    /**
     * True only when the service is bound, a playlist exists, and the service's playlist isSame as
     * this one. Playback UI updates, the receivers and prev and next all depend on this test.
     */
    final boolean isPlayingPlaylist() {
        AudioService service = audioService;
        return service != null && playlist != null
                && playlist.isSame(service.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE returns
     * false. The result hides the ringtone menu entry and blocks ringtone assignment on devices
     * without telephony.
     */
    private boolean hasPhoneService() {
        boolean result = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null
                && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            result = false;
        }
        return result;
    }

    /**
     * Shows pause and hides play only when isPlaying is true and the service plays this playlist;
     * otherwise play shows and pause hides. Example: calling it with true while the service holds
     * a different playlist still shows the play button.
     */
    void updateControls(boolean isPlaying) {
        boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * These static flags return constants that the receivers call: seeking and caching are off,
     * and elapsed time and now-playing text are on.
     */
    static boolean isSeekable() {
        return false;
    }

    /**
     * True when the cache service is bound, the uri is non-empty, and the cache file for that uri
     * exists on disk. A null uri or an unbound service gives false without touching the file
     * system.
     */
    static boolean isCached(Radio56918 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Marks the position as current in the playlist. Then, if the adapter has an item there and
     * the service is bound, it hands the playlist to the service, turns continuous play off and
     * starts the service's play action with TRACK_INDEX. The list adapter must exist, because
     * getItem is called on it directly.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        final AudioItem audioItem = (AudioItem) getListAdapter().getItem(
                position);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setContinuous(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra(
                    "com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
                    position);
            startService(intent);
            // Forgets the cached title view so that the next updatePlaybackUi reloads the title
            // from the service's now-playing text.
            trackTitleView = null;
            // The bind reuses the play intent. Setting bindRequested first keeps onStart from
            // binding a second time.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    static boolean showsElapsedTime() {
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static boolean isCacheEnabled() {
        return false;
    }

    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Acts only when the service plays this playlist. For an active service it fills in the title
     * if the view cache was cleared, and shows the position, or 0:00 when getPosition returns -1.
     * While playing, it removes any earlier position update and posts a new one a second ahead, so
     * only one stays queued. An inactive service shows 0:00. In both cases the buttons follow
     * isPlaying.
     */
    final void updatePlaybackUi() {
        AudioService service = audioService;
        if (service != null && isPlayingPlaylist()) {
            if (service.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if ((audioService.isPlaying()) && (timeCurrent != null)) {
                    timeCurrent.removeCallbacks(positionUpdater);
                    timeCurrent.postDelayed(positionUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updateControls(audioService.isPlaying());
        }
    }

    /**
     * Finds the seek bar lazily and zeroes it when present. It always resets the time text to
     * 0:00.
     */
    static void resetSeekBar(Radio56918 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeText("0:00");
    }

    /**
     * Starts the ticker and shows the time view only once setTimeText has found timeCurrent;
     * before that, nothing happens.
     */
    static void revealTime(Radio56918 activity) {
        if (activity.progressTicker != null && activity.timeCurrent != null) {
            activity.progressTicker.start();
            activity.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called for a Paused broadcast and after a load while paused. Starting again is left to
     * revealTime.
     */
    static void stopProgress(Radio56918 activity) {
        if (activity.progressTicker != null) {
            activity.progressTicker.stop();
        }
    }

    /**
     * Maps the three RingtoneManager types to labels used in the toasts. Any other value throws
     * IllegalArgumentException, so callers pass only these constants.
     */
    private String describeType(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Publishes the activity's playlist as the manager's current playlist before starting SAVE,
     * because the intent carries only the file name. A null playlist is published unchanged.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app339320.Radio56918.PlaylistManager.action.SAVE",
                null, this, Radio56918_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                "Radio56918_playlist.json");
        Radio56918_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Hands the new playlist to the service, keeping its current track when it plays the same playlist.
    static void mergePlaylist(Radio56918 activity, Playlist newPlaylist) {
        AudioService service = activity.audioService;
        if (service != null && newPlaylist != null) {
            // A service without a playlist simply receives the new one at the end of the method.
            Playlist playlist = service.getPlaylist();
            if (playlist != null) {
                Playlist.verify();
                // The index repair runs only when the service's playlist does not match the
                // activity's. If it is also not the same playlist as the new one, the method
                // returns and the service keeps its own playlist.
                if (!playlist.matches((Object) activity.playlist)) {
                    if (!playlist.isSame(newPlaylist)) {
                        return;
                    }
                    // Example: the service is at index 3, but its item there is not the service's
                    // current item. The current item is then searched for in newPlaylist, first as
                    // an object and then by its uri. When there is no current item, the result is
                    // -1.
                    int playablePosition = playlist.getCurrentIndex();
                    if (playablePosition == -1
                            || !AudioItem.isSame(playlist
                            .getItem(playablePosition),
                            activity.audioService.getCurrentItem())) {
                        AudioItem playableItem = activity.audioService
                                .getCurrentItem();
                        if (playableItem != null) {
                            playablePosition = newPlaylist
                                    .indexOf(playableItem);
                            if (playablePosition == -1) {
                                playablePosition = newPlaylist
                                        .indexOf(playableItem
                                                .getUri());
                            }
                        } else {
                            playablePosition = -1;
                        }
                    }
                    // An index that is not valid in newPlaylist, such as -1 from a failed search,
                    // leaves newPlaylist's own current index in place.
                    if (newPlaylist.isValidIndex(playablePosition)) {
                        newPlaylist.setCurrentIndex(playablePosition);
                    }
                }
                // The service's player state is copied whenever the service had a playlist,
                // whether or not the index repair ran.
                newPlaylist.setPlayerState(service.getState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.syncPlaylist();
        }
    }

    /**
     * Builds text wrapped in the listening_to string: the title, then any album, artist and year
     * in parentheses joined by commas, then the uri for remote items. An item without a title
     * gives only its uri. Example: title T with no album, artist A and year Y gives "T (A, Y)". A
     * null item formats empty text.
     */
    private String describeItem(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            text = audioItem.getTitle();
            if (text != null && text.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    text = text + " (";
                    if (hasAlbum) {
                        text = text + album;
                        if (hasArtist) {
                            text = text + ", " + artist;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasArtist) {
                        text = text + artist;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }
                    text = text + ")";
                }
                // Remote items append their uri after a space. The text already holds at least the
                // title here.
                if (audioItem.isRemote()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + audioItem.getUri();
                }
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    text = audioItem.getUri();
                } else {
                    text = "";
                }
            }
        }
        return getString(R.string.listening_to, new Object[]{text});
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid with an item, that the item is not a live stream, and, for TYPE_RINGTONE only, that
     * the device has a phone. Each failed check shows its own long toast. If every check passes,
     * it starts SetRingtoneService with the item, the playlist folder and the type; the ringtone
     * receiver listens for that service's RINGTONE_SET and ERROR actions.
     */
    private void setRingtone(int index, int ringtoneType) {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        new Object[]{describeType(ringtoneType)}),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds can still be set without telephony; only
                        // the ringtone type needs a phone.
                        if (!hasPhoneService()
                                && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(
                                    this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);
                            intent.putExtra(
                                    "com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM",
                                    audioItem);
                            intent.putExtra(
                                    "com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra(
                                    "com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            new Object[]{describeType(ringtoneType)}),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * While the service is active, it uses the service's now-playing text (skipping the no_track
     * placeholder) and adds the current item's uri when that item is remote. Otherwise it
     * describes the playlist's current item. If both give no text, it falls back to listening_to
     * with the activity title.
     */
    private Intent createShareIntent() {
        Intent shareIntent;
        String text = "";
        AudioService audioService = this.audioService;
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null
                    && title.length() > 0
                    && !title
                    .equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, new Object[]{title});
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isRemote()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += audioItem.getUri();
            }
        } else {
            // A current index of -1 means no track, and the text falls through to the title
            // fallback.
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem audioItem = playlist.getCurrentItem();
                text = describeItem(audioItem);
            }
        }
        if (text.length() == 0) {
            text = getString(
                    R.string.listening_to,
                    new Object[]{ActivityHelper.getActivityTitle(
                            this, actionBarTheme)});
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The controls layout is inflated into the music_controls stub. Setting the inflated id to
        // NO_ID keeps the layout's own root id.
        setContentView(R.layout.audio_list);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

        if (controlsStub != null) {
            controlsStub.setLayoutResource(
                    R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            if (controls != null) {
                TextView titleView = (TextView) controls
                        .findViewById(R.id.track_title);
                if (titleView != null) {
                    // If parsing the color throws IllegalArgumentException, the exception is
                    // caught and the title keeps its default color.
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                // When inflation yields no view, the stub is hidden.
                controlsStub.setVisibility(View.GONE);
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

        // The theme index is read only while it is still unset at -1.
        if (actionBarTheme == -1) {
            actionBarTheme = ActivityHelper.getThemeIndex(
                    this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false, themeHelper.usesLogo(this, "list"));
            ActivityHelper.applyActionBarTheme(this, actionBar, actionBarTheme);
        }
        final ListView listView = getListView();
        // A long press on a row opens the context menu built by onCreateContextMenu, which relies
        // on AdapterContextMenuInfo from this list.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadBitmapInto(backgroundImage, getResources(),
                    R.drawable.radio56918_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        // Becomes true when the info dialog was showing or an info fetch was running. Either case
        // makes the load below pass a maximum age of 0 instead of one day.
        boolean restoringTrackInfo = false;
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            restoringTrackInfo = showingTrackInfo;
            trackInfoItem = (AudioItem) icicle
                    .getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle
                    .getString("TrackInfoDescription");
            scrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            // Restores the last title text, including an error message that a broadcast had shown.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshPending = icicle
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle
                    .getBoolean("PlaylistIsExpandable");
        }
        pendingPlaybackSync = false;
        // If the manager is not already loading, an expandable playlist is requested from the JSON
        // file, and any other playlist is built directly from the four resource arrays and listed.
        // If a load is already running, the flags are recomputed only on a fresh start, and the
        // spinner is shown while the manager expands.
        if (!Radio56918_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio56918_track_types,
                    R.array.Radio56918_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                requestPlaylistLoad(!showingTrackInfo
                        && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                playlist = new PlaylistBuilder(this).setId(
                        "Radio56918/radio_playlist_339320_315366_56918")
                        .setTracks(this,
                                R.array.Radio56918_track_files,
                                R.array.Radio56918_track_titles,
                                R.array.Radio56918_track_descriptions,
                                R.array.Radio56918_track_types).setLoadMode(
                                PlaylistLoadMode.AUTOMATIC).setPlaylistMode(
                                getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio56918_track_types,
                        R.array.Radio56918_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio56918_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.activityCreated(this);

        AnalyticsHelper.track(this);

        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    private int lastRotation = -1;

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the restored list state once and clears it, so later resumes keep the user's
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.activityResumed(this);
    }

    /**
     * For expandable playlists, returning to the activity re-reads the manager's stored status.
     * EXPANDED runs the expansion again, SAVED reloads with a one-day maximum age, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.activityRestarted();
            PlaylistStatus status = Radio56918_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Inflates the radio menu, then either wires the share provider with a fresh share intent or
     * removes the share item. It appends the default menu, and keeps and remembers the refresh
     * item only when needRefreshAction is set, replaying a pending spinner request.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (hasShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                // The share intent is built once per menu creation, so its text reflects whatever
                // is playing at that moment.
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(
                R.menu.default_options_menu,
                menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task, drops the item and service references, and clears both
     * drawables of the background image before releasing the view reference.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.activityDestroyed(this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Play hands the playlist to the service and starts its play action at the current index, or
     * at 0 without a playlist, with PLAYER_TYPE 3, the same value onStart binds with. Pause and
     * stop send the service's own actions and need a bound service. Prev and next go through the
     * service when it plays this playlist; otherwise they only move the local playlist's current
     * index and redraw the rows. The shuffle box toggles between SEQUENTIAL and SHUFFLE.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService
                            .getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra(
                            "com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
                            playlist != null ? playlist
                                    .getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
                            3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService
                            .getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService
                            .getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService
                            .getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService
                            .getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist
                                .next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The box cycles the playlist's repeat mode: off, one track, all tracks.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(
                                RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position,
                                   long id) {
        // Maps the row to a playlist index through positionOffset; a negative index plays nothing.
        final int contextPosition = position + positionOffset;
        if (contextPosition >= 0) {
            playTrack(contextPosition);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; the rest fall through to ActivityHelper and then the
        // superclass. The shuffle items change the mode but leave handled false, so the fallbacks
        // still see them. The repeat items count as handled only when a playlist exists.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService
                            .getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Saves the scroll position first so that updateList can restore it once the
                // expanded list arrives.
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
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
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // Selects the row that plays, else shows the no current track toast.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    // The list row is the playlist index minus positionOffset, the reverse of the
                    // mapping in onListItemClick.
                    if (service != null && isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (handled || ActivityHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The menu is registered on the list view in onCreate, so menuInfo carries the pressed
        // row's adapter position.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int contextPosition = adapterMenuInfo.position + positionOffset;
        // Entries are added only for a valid playlist index. The group id selects the action in
        // onContextItemSelected (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share), and the
        // item id carries the list position, not the playlist index.
        if (playlist != null && playlist.isValidIndex(contextPosition)) {
            AudioItem audioItem = playlist.getItem(contextPosition);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires telephony, matching the check in setRingtone.
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(1, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled;
        // The item id is the list position stored by onCreateContextMenu, and adding
        // positionOffset gives the playlist index. Each known group runs one action and counts as
        // handled. Unknown groups and an id of -1 go to the superclass.
        int position = item.getItemId();
        if (position != -1) {
            final int contextPosition = position + positionOffset;
            switch (item.getGroupId()) {
                case 1:
                    // The allow flags are checked again here, not only when the menu is built.
                    if (ringtoneAllowed) {
                        setRingtone(
                                contextPosition,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setRingtone(
                                contextPosition,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setRingtone(contextPosition,
                                RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        // Shares the described item as plain text. A missing item or playlist
                        // shows a toast, and no share is started.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist
                                    .getItem(contextPosition);
                            if (audioItem != null) {
                                String desc = describeItem(audioItem);
                                if (desc.length() == 0) {
                                    desc = getString(
                                            R.string.listening_to,
                                            new Object[]{ActivityHelper.getActivityTitle(
                                                    this,
                                                    actionBarTheme)});
                                }
                                shareIntent = new Intent(
                                        Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT,
                                        desc);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist
                                .getItem(contextPosition);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Remembers the item and opens the progress dialog; its
                            // onPrepareDialog starts the info task that fits the item.
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_PROGRESS);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist
                                .getItem(contextPosition);
                        // Groups 11 and 12 differ only in the autoplay flag, true here and false
                        // in 12, passed both as the direct call's last argument and as the
                        // AUTOPLAY extra. Live streams and items that cannot be cached are
                        // skipped. Without a bound cache service, a DOWNLOAD intent starts
                        // AudioCacheService instead.
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(
                                        audioItem.getUri(), false,
                                        true);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev315366.app339320.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra(
                                        "com.mivorio.dev315366.app339320.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist
                                .getItem(contextPosition);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(
                                        audioItem.getUri(), false,
                                        false);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev315366.app339320.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra(
                                        "com.mivorio.dev315366.app339320.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it, nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist
                                .getItem(contextPosition);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem
                                    .getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(contextPosition);
                    break;
                case 15:
                    playTrack(contextPosition);
                    break;
                case 16:
                    // Pause and stop act only on the row that the service is playing from this
                    // playlist.
                    if (audioService != null && playlist != null
                            && playlist.isSame(audioService.getPlaylist())
                            && playlist.isCurrentIndex(contextPosition)) {
                        audioService.syncPlaylist();
                        audioService.setContinuous(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSame(audioService.getPlaylist())
                            && playlist.isCurrentIndex(contextPosition)) {
                        audioService.syncPlaylist();
                        audioService.setContinuous(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:
                    // Reset: for the row playing here, the player is reset and its cached progress
                    // zeroed. For any other row, only the cached progress is zeroed, which needs
                    // the cache service. The rows are redrawn only when something changed.
                    if (audioService != null && playlist != null) {
                        boolean updateList = false;
                        if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(contextPosition)) {
                            audioService.syncPlaylist();
                            audioService.setContinuous(false);
                            audioService.resetPlayer();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(contextPosition), 0);
                            }
                            updateList = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(contextPosition), 0);
                            updateList = true;
                        }
                        if (updateList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist
                                .getItem(contextPosition);
                        if (audioItem != null) {
                            // Deleting goes to the bound cache service, or else starts
                            // AudioCacheService with a DELETE intent for the item's uri.
                            if (cacheService != null) {
                                cacheService.deleteCache(audioItem
                                        .getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev315366.app339320.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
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

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Under the managed-dialog API, this builds each dialog the first time its id is shown: a
        // generic OK dialog, the track info dialog, and an indeterminate progress dialog. The
        // track info dialog's inflated view is kept in trackInfoView for onPrepareDialog and
        // onSaveInstanceState.
        switch (id) {
            case DIALOG_OK:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info,
                        null);
                dialog = new AlertDialog.Builder(this).setTitle(
                        R.string.track_info_dialog_title).setView(
                        trackInfoView).setPositiveButton(android.R.string.ok,
                        new TrackInfoOkListener56918(this)).setOnCancelListener(
                        new TrackInfoCancelListener56918(this)).create();
                break;
            case DIALOG_PROGRESS:
                ProgressDialog d = new ProgressDialog(this);
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                d.setOnCancelListener(
                        new ProgressCancelListener56918(this));
                dialog = d;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // For the info dialog, each of artist, album, year, shoutcast and description shows its
        // heading, line and text only when the field is non-empty, and hides all three otherwise.
        // The title falls back to track_has_no_title. For the progress dialog, it starts the fetch
        // that fits the item.
        if (id == DIALOG_TRACK_INFO) {
            // The fields are filled in only while showingTrackInfo is set; otherwise the dialog
            // keeps its earlier contents.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView title = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (title != null) {
                        if (trackInfoTitle != null
                                && trackInfoTitle.length() > 0) {
                            title.setText(trackInfoTitle);
                        } else {
                            title.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistLabel = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View artistLabelMargin = trackInfoView
                            .findViewById(R.id.artist_line);
                    TextView artist = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if (trackInfoArtist != null
                            && trackInfoArtist.length() > 0) {
                        if (artistLabel != null) {
                            artistLabel.setVisibility(View.VISIBLE);
                        }
                        if (artistLabelMargin != null) {
                            artistLabelMargin.setVisibility(View.VISIBLE);
                        }
                        if (artist != null) {
                            artist.setText(trackInfoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistLabel != null) {
                            artistLabel.setVisibility(View.GONE);
                        }
                        if (artistLabelMargin != null) {
                            artistLabelMargin.setVisibility(View.GONE);
                        }
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                    }
                    View albumLabel = trackInfoView
                            .findViewById(R.id.album_heading);
                    View albumLabelMargin = trackInfoView
                            .findViewById(R.id.album_line);
                    TextView album = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumLabel != null) {
                            albumLabel.setVisibility(View.VISIBLE);
                        }
                        if (albumLabelMargin != null) {
                            albumLabelMargin.setVisibility(View.VISIBLE);
                        }
                        if (album != null) {
                            album.setText(trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumLabel != null) {
                            albumLabel.setVisibility(View.GONE);
                        }
                        if (albumLabelMargin != null) {
                            albumLabelMargin.setVisibility(View.GONE);
                        }
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                    }
                    View yearLabel = trackInfoView
                            .findViewById(R.id.year_heading);
                    View yearLabelMargin = trackInfoView
                            .findViewById(R.id.year_line);
                    TextView year = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearLabel != null) {
                            yearLabel.setVisibility(View.VISIBLE);
                        }
                        if (yearLabelMargin != null) {
                            yearLabelMargin.setVisibility(View.VISIBLE);
                        }
                        if (year != null) {
                            year.setText(trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearLabel != null) {
                            yearLabel.setVisibility(View.GONE);
                        }
                        if (yearLabelMargin != null) {
                            yearLabelMargin.setVisibility(View.GONE);
                        }
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastLabel = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    View shoutcastLabelMargin = trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                        if (shoutcastLabel != null) {
                            shoutcastLabel.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLabelMargin != null) {
                            shoutcastLabelMargin.setVisibility(View.VISIBLE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setText(trackInfoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastLabel != null) {
                            shoutcastLabel.setVisibility(View.GONE);
                        }
                        if (shoutcastLabelMargin != null) {
                            shoutcastLabelMargin.setVisibility(View.GONE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                    }
                    View descriptionLabel = trackInfoView
                            .findViewById(R.id.description_heading);
                    View descriptionLabelMargin = trackInfoView
                            .findViewById(R.id.description_line);
                    TextView description = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (descriptionLabel != null) {
                            descriptionLabel.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLabelMargin != null) {
                            descriptionLabelMargin.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoDescription);
                            description.setVisibility(View.VISIBLE);
                            final ScrollView scroll = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scroll != null) {
                                // Posting defers the scroll restore until the view has been laid
                                // out.
                                scroll.post(
                                        new ScrollRestorer(this,
                                                scroll));
                            }
                        }
                    } else {
                        if (descriptionLabel != null) {
                            descriptionLabel.setVisibility(View.GONE);
                        }
                        if (descriptionLabelMargin != null) {
                            descriptionLabelMargin.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_PROGRESS) {
            final AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                // Live streams use the stream info task with the uri. Assets use the asset task
                // with a file descriptor from the APK assets. Everything else uses the remote task
                // with the uri.
                if (audioItem.getTrackType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    StreamInfoCallback56918 streamCallback = new StreamInfoCallback56918(
                            this, audioItem);
                    StreamInfoTask streamTask = new StreamInfoTask(
                            streamCallback);
                    // trackInfoTask holds the running task so that onDestroy can cancel it.
                    trackInfoTask = streamTask;
                    streamTask.execute(new String[]{audioItem.getUri()});
                } else {
                    trackInfoItem = audioItem;
                    TrackInfoCallback56918 trackCallback = new TrackInfoCallback56918(
                            this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(
                                trackCallback);
                        trackInfoTask = assetTask;
                        try {
                            String fromUri = audioItem.getUri();
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            // Example: a folder of radio and a uri of a.mp3 open radio/a.mp3. A
                            // null or empty folder opens the uri itself.
                            String assetPath = assetFolder != null && !"".equals(assetFolder)
                                    ? assetFolder + "/" + fromUri : fromUri;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(
                                    assetPath)});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and item are cleared and
                            // TrackInfoFailedRunnable is posted rather than run inline.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoFailedRunnable(
                                        this, audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(
                                trackCallback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else if (handler != null) {
                // With no item to fetch, a posted runnable tears down the progress dialog.
                handler.post(new ProgressDialogDestroyer(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.activityStarted(this);
        ActivityHelper.refreshActionBar(this.getSupportActionBar(),
                this.actionBarTheme);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds the audio service with a START intent unless it is connected or a bind is already
        // requested. The later updatePlaybackUi acts only if the service is already bound.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent(
                    "com.mivorio.dev315366.app339320.audio.action.START", null, this,
                    AudioService.class);
            intent
                    .putExtra(
                            "com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
                            3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start, matching onStop's unconditional unbind.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        // Each receiver is registered only while its field is null. onStop unregisters all three
        // and sets them to null, so each start registers fresh ones.
        if (audioServiceReceiver == null) {
            IntentFilter files = new IntentFilter(
                    "com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            files
                    .addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            files
                    .addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            files
                    .addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            files.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            files.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio56918$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this
                        .registerReceiver(audioServiceReceiver, files);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter files = new IntentFilter(
                    "com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            files
                    .addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            files.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio56918$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, files);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter files = new IntentFilter(
                    "com.mivorio.dev315366.app339320.Radio56918.PlaylistManager.broadcast.PLAYLIST_LOADED");
            files
                    .addAction("com.mivorio.dev315366.app339320.Radio56918.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            files
                    .addAction("com.mivorio.dev315366.app339320.Radio56918.PlaylistManager.broadcast.PLAYLIST_SAVED");
            files
                    .addAction("com.mivorio.dev315366.app339320.Radio56918.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            files
                    .addAction("com.mivorio.dev315366.app339320.Radio56918.PlaylistManager.broadcast.ERROR");
            files.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio56918$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, files);
            }
        }
        updatePlaybackUi();
    }

    @Override
    protected void onPause() {
        LifecycleTracker.activityPaused(this);
        super.onPause();
        // Saves the list position on every pause so that a recreated list can restore it.
        savePosition();
        retainingInstance = false;
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.backPressed(this);
        super.onBackPressed();
    }

    private ImageView backgroundImage;

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist unless the manager is already saving. The method then
        // cancels background work, unbinds both services, unregisters the receivers, stops the
        // position updates, drops the cached views that setTrackTitle and resetSeekBar look up
        // again, and hides the spinner.
        if (playlistExpandable) {
            if (!Radio56918_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        unbindService(cacheConnection);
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
        if (timeCurrent != null) {
            timeCurrent.removeCallbacks(positionUpdater);
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleTracker.activityStopped(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in the field so that onResume reapplies it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // onCreate reads all of these values back; the list state is read in
        // onRestoreInstanceState. The dialog scroll offset is stored only while the dialog shows
        // and its view exists.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView
                        .findViewById(R.id.scrollview);
                if (scrollView != null) {
                    scrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", scrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the instance as being retained; onPause resets the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
}
