/*
 * List activity that shows the radio playlist and drives playback through a bound AudioService and
 * AudioCacheService. onCreate either builds the playlist from resource arrays or asks
 * Radio56891_PlaylistManager to load or expand it; the manager's broadcasts land in the
 * playlist-manager receiver, which installs the result. Taps become intents sent with
 * startService. Playback state returns as broadcasts to the audio-service receiver, which updates
 * title, time, buttons and list through the package-level static helpers. Services and receivers
 * are attached in onStart and released in onStop, which also drops cached views and the position
 * updater.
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

public class Radio56891 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Started by startTicker when playback pauses and stopped by stopTicker; the task it runs is
     * bound to this activity.
     */
    ProgressTicker2 updateScheduler = new ProgressTicker2(new VisibilityToggleTask(this));
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper and
     * share text uses it to read the action bar title.
     */
    int themeId = -1;
    /**
     * The activity's own playlist. It is compared with the service's through matches() to decide
     * whether the service is playing this list, which gates most UI updates.
     */
    Playlist playlist;
    private SourceType sourceType = SourceType.STREAM;
    /**
     * A new task is created on each refreshListAdapter call; onStop cancels the latest one.
     */
    private CacheSyncTask14 loadTask;
    /**
     * Package-visible so helpers outside this class can reach it; clearSaveTask resets it.
     */
    PendingTask saveTask;
    private Toast toast = null;
    private Radio56891$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Whether the track arrays need the manager to expand them. It is kept across recreation and
     * decides whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Code here checks it for null before calling it, because binding started in onStart completes
     * asynchronously; onDestroy drops it.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * serviceBinding is raised before each bindService call so onStart and playTrack don't bind
     * twice while a bind is pending; onStop clears both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    boolean cacheBound;
    /**
     * Raised in onRetainNonConfigurationInstance and lowered again in every onPause.
     */
    private boolean retainingConfig;
    private Radio56891$AudioServiceReceiver audioServiceReceiver;
    private View trackInfoView;
    /**
     * Whether dialog 2's fields should be filled; saved and restored with the other track-info
     * strings.
     */
    boolean showingTrackInfo;
    /**
     * Item whose details are being fetched for dialog 3. It is saved as GettingTrackInfo, and a
     * restored value makes onCreate load the playlist with a zero max age.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    /**
     * Scroll offset of the track-info dialog, captured in onSaveInstanceState and restored in
     * onCreate.
     */
    int trackInfoScrollY;
    String trackInfoDescription;
    TrackInfoTask trackInfoTask;
    /**
     * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
     * replays it.
     */
    private boolean showProgress;
    /**
     * Keeps the refresh menu item in the options menu; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then cleared.
     */
    private Parcelable listState;
    static boolean firstLaunch = true;
    /**
     * Last title text set by setTrackTitle. Receivers compare it with the no_track string, and it
     * is saved so the title survives recreation.
     */
    String statusText;
    private boolean ringtoneAllowed = false;
    private Radio56891$SetRingtoneReceiver ringtoneReceiver;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;
    /**
     * Package-visible flag for helpers outside this class.
     */
    boolean loadPending = false;
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    // Offset added to list positions to get playlist indexes
    private int positionOffset;

    private static ThemeHelper themeManager = new ThemeHelper();

    /**
     * Service connections used by the bind and unbind calls in onStart, playTrack and onStop.
     */
    private ServiceConnection audioConnection = new RadioServiceConnectionB2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionB3(this);

    // Static accessors used by the receivers.
    static String formatTime(int position) {
        // Shared by the audio-service receiver to turn POSITION_CHANGED extras into the time
        // label.
        return TimeFormatter.format(position);
    }

    /**
     * Builds a share label from the item's title, then optional song title, album and artist in
     * parentheses, then its URI when it should be shared. For example, title "Morning Show", empty
     * song title, album "Live" and artist "DJ" give "Morning Show (Live, DJ)". An item without a
     * title falls back to its URI, or "" when that is empty, and a null item gives "".
     */
    private String buildTrackLabel(AudioItem item) {
        String msg = "";
        if (item != null) {
            msg = item.getTitle();
            if (msg != null && msg.length() > 0) {
                String title = item.getSongTitle();
                String album = item.getAlbum();
                String artist = item.getArtist();
                boolean hasTitle = (title != null && title.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);

                // Name of track is always included.  Details are optional.
                if (hasTitle || hasAlbum || hasArtist) {
                    msg += " (";
                    if (hasTitle) {
                        msg += title;
                        if (hasAlbum) {
                            msg += ", "+album;
                        }
                        if (hasArtist) {
                            msg += ", "+artist;
                        }
                    } else if (hasAlbum) {
                        msg += album;
                        if (hasArtist) {
                            msg += ", "+artist;
                        }
                    } else if (hasArtist) {
                        msg += artist;
                    }

                    msg += ")";
                }

                // The URI goes after the details, separated by one space when something precedes
                // it.
                if (item.shouldShareUri()) {
                    if (msg.length() > 0) {
                        msg += " ";
                    }
                    msg += item.getUri();
                }

            } else {
                msg = item.getUri();
                if (msg != null && msg.length() > 0) {
                    msg = item.getUri();
                } else {
                    msg = "";
                }
            }
        }

        // The label is always passed through the listening_to format, so a null item still yields
        // that template with an empty argument.
        return getString(R.string.listening_to, msg);
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, a valid index with an
     * item, not a live stream, and, for ringtones only, a telephony-capable device. Each failure
     * shows a toast. When every check passes, SetRingtoneService gets the item, the playlist
     * folder and the type, and reports back through the broadcasts registered in onStart.
     */
    private void setAsRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;

            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();

                } else if (item.getTrackType().isStream()) {
                    // getRingtoneLabel throws for unknown types; the callers in
                    // onContextItemSelected pass only the three RingtoneManager constants.
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();

                } else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }

            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds.
     * Callers pass 86400000 (24 h) or 0. The manager replies with PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED to the receiver registered in onStart.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56891.PlaylistManager.action.LOAD", null, this, Radio56891_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56891_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Does nothing without a list view. The first call creates the adapter; later calls only swap
     * in the current playlist. It then restores the scroll position saved by saveListPosition, may
     * start playback, and starts a fresh load task.
     */
    private void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56891));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null) {
                // Index and pixel offset written by saveListPosition; both default to 0, the top
                // of the list.
                int listIndex = pref.getInt("listIndex", 0);
                int listTop = pref.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Consumes the pending-refresh request once a playlist and a bound service exist.
            if (pendingListRefresh && playlist != null && audioService != null) {
                boolean restarted = playlist.matches(audioService.getPlaylist());
                // If the service is stopped, or is active on a different list, track 0 starts. If
                // it is active on this same list, it is left alone.
                if (audioService.isStopped() || (audioService.isActive() && !restarted)) {
                    playTrack(0);
                }

                pendingListRefresh = false;
            }

            loadTask = new CacheSyncTask14();
            loadTask.activity = this;
            loadTask.execute();
        }
    }

    /**
     * Static bridge so the receiver classes can reach the private refresh.
     */
    static void refreshList(Radio56891 radio, ListView listView) {
        radio.refreshListAdapter(listView);
    }

    /**
     * Applies the mode to both the activity's and the service's playlist and stores its name under
     * PLAYLIST_MODE, so the two lists don't diverge. commit() writes synchronously. A null or
     * empty toastText, as the options menu passes, shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences pref = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor prefEditor = pref.edit();
            if (prefEditor != null) {
                prefEditor.putString("PLAYLIST_MODE", mode.name());
                prefEditor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Same pattern as setPlaylistMode, but the service's repeat mode is set through the service
     * itself, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences pref = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor prefEditor = pref.edit();
            if (prefEditor != null) {
                prefEditor.putString("REPEAT_MODE", mode.name());
                prefEditor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * One Toast is created lazily and reused, so quick repeated toggles replace its text rather
     * than queue several toasts.
     */
    private void showToast(String text) {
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

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * The playing flag only counts while the service plays this activity's list, so another list's
     * playback shows the play button. Exactly one of play and pause is visible when both buttons
     * exist; the lookups are cached in the fields.
     */
    private void updatePlayButtons(boolean playing) {
        playing = playing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fixed switch for the receivers: always false.
     */
    static boolean isSeekBarEnabled() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file already exists at
     * the cache path the service gives for it.
     */
    static boolean isCached(Radio56891 radio, String uri) {
        return radio.cacheService != null && uri != null && uri.length() > 0 && new File(radio.cacheService.getCachePath(uri)).exists();
    }

    /**
     * Moves the local playlist to the position, hands it to the service, unsuspends the service
     * and sends the play action with TRACK_INDEX. It needs a list adapter already set, because the
     * item is read from it. Nothing is sent when that item is null or the service is unbound.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem current = (AudioItem)getListAdapter().getItem(position);
        if (current != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setSuspended(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the cached title view makes updatePlaybackUi, which only sets the title
            // when this is null, reload the service's now-playing text.
            titleView = null;

            // The first play also binds with the same intent; when already bound, the UI is
            // refreshed at once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping the current track. If the
     * service's list differs from the activity's and doesn't match the restored one, the service
     * keeps its own list. Otherwise the index comes from the service's list when its item is the
     * one playing; if not, the playing item is looked up in the restored list, first by equality
     * and then by URI. Example: the service list points at index 3, but item Y is playing; Y found
     * at 5 in the restored list makes 5 current.
     */
    static void syncServicePlaylist(Radio56891 radio, Playlist restoredList) {
        if (radio.audioService != null && restoredList != null) {
            Playlist currentList = radio.audioService.getPlaylist();
            if (currentList != null) {
                Playlist.refresh();
                if (!currentList.isIdentical(radio.playlist)) {
                    if (!currentList.matches(restoredList)) {
                        return;
                    }
                    int restoredTrack = currentList.getCurrentIndex();
                    if (restoredTrack == -1 || !AudioItem.isSame(currentList.getItem(restoredTrack), radio.audioService.getCurrentItem())) {
                        AudioItem audioItem = radio.audioService.getCurrentItem();
                        if (audioItem != null) {
                            restoredTrack = restoredList.indexOf(audioItem);
                            if (restoredTrack == -1) {
                                restoredTrack = restoredList.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            restoredTrack = -1;
                        }
                    }
                    if (restoredList.isValidIndex(restoredTrack)) {
                        restoredList.setCurrentIndex(restoredTrack);
                    }
                }
                // The player state is copied whenever the service had a list, including the
                // identical-list case that skips the index search.
                restoredList.setPlayerState(radio.audioService.getState());
            }
            // A service with no playlist of its own also gets the restored list here.
            radio.audioService.setPlaylist(restoredList);
            radio.audioService.applyPlaylist();
        }
    }

    /**
     * Static bridge so receivers can set the buttons.
     */
    static void setPlayingState(Radio56891 radio, boolean playing) {
        radio.updatePlayButtons(playing);
    }

    TextView timeView;

    /**
     * The time_current view is looked up once and cached. If the layout lacks it, the call does
     * nothing.
     */
    private void setTimeText(String time) {
        if (timeView == null) {
            timeView = (TextView)findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(time);
        }
    }

    /**
     * Fixed switch for the receivers: always true.
     */
    static boolean isPositionShown() {
        return true;
    }

    /**
     * Maps a RingtoneManager type to its label. Any other value throws IllegalArgumentException.
     */
    private String getRingtoneLabel(int type) {
        int id = R.string.ringtone;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: "+type);
        }

        return getString(id);
    }

    /**
     * statusText is recorded even when the view is missing, so saved state and the receivers'
     * no_track comparisons still see the latest text.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    private TextView titleView;

    /**
     * Fixed switch for the receivers: always true.
     */
    static boolean isNowPlayingTextShown() {
        return true;
    }

    /**
     * Clears the pending track-info item and always returns null.
     */
    static AudioItem clearTrackInfoItem(Radio56891 radio) {
        radio.trackInfoItem = null;
        return null;
    }

    /**
     * Fixed switch: always false.
     */
    static boolean isCacheEnabled() {
        return false;
    }

    /**
     * Resets the saved dialog scroll offset; always returns 0.
     */
    static int resetTrackInfoScrollY(Radio56891 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Fixed repeat mode given to every playlist the manager installs: OFF.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Drops the reference to the running track-info task without cancelling it; always returns
     * null.
     */
    static TrackInfoTask clearTrackInfoTask(Radio56891 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    /**
     * Builds a playlist shell with folder, modes and owner but no tracks, and places it in the
     * manager's static slot. The track arrays go to the service as resource ids, with a request to
     * save the result to the JSON file. The spinner stays until PLAYLIST_EXPANDED or
     * ERROR_EXPANDING arrives. If the builder returns null, a toast shows and the list is
     * refreshed with whatever playlist exists.
     */
    final void expandPlaylist() {
        String savedPlaylistFolder = "Radio56891/radio_playlist_339320_315366_56891";
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56891.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56891_PlaylistManager.class);
        Playlist current = new PlaylistBuilder(this).setFolder(savedPlaylistFolder).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerName(getClass().getName()).build();

        if (current != null) {
            Radio56891_PlaylistManager.setCurrentPlaylist(current);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56891_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56891_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56891_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56891_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56891_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * The mode comes from the activity's playlist first, then the service's, and defaults to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                result = audioService.getPlaylistMode();
            } else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Saves the first visible row and its top pixel offset for setSelectionFromTop. For example,
     * row 12 scrolled 30 px above the top is stored as listIndex 12, listTop -30. An empty list
     * stores a top of 0. The player state and current index are added only when a playlist exists.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View row = getListView().getChildAt(0);
        int listTop = row == null ? 0 : row.getTop();
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor prefEditor = pref.edit();
            if (prefEditor != null) {
                prefEditor.putInt("listIndex", listIndex);
                prefEditor.putInt("listTop", listTop);

                if (playlist != null) {
                    prefEditor.putString("playerState", playlist.getPlayerState().name());
                    prefEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                prefEditor.commit();
            }
        }
    }

    /**
     * Static bridges used by the receivers to set the title and time text.
     */
    static void showTrackTitle(Radio56891 radio, String text) {
        radio.setTrackTitle(text);
    }

    static void showTime(Radio56891 radio, String time) {
        radio.setTimeText(time);
    }

    /**
     * Central gate for receivers and button logic: true only when the service is bound, a local
     * playlist exists and it matches the service's playlist.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Acts only after the time view has been found. After stopping the ticker it forces the time
     * view visible.
     */
    static void stopTicker(Radio56891 radio) {
        if (radio.updateScheduler != null && radio.timeView != null) {
            radio.updateScheduler.stop();
            radio.timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts as available unless telephony is present and reports PHONE_TYPE_NONE, so a missing
     * TelephonyManager is treated as a phone.
     */
    private boolean isPhoneAvailable() {
        boolean result = true;

        final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Share text comes first from the service's current track: its now-playing text, unless that
     * is the no_track string, plus its URI when shareable. Without a service track, it comes from
     * the local current item's label. If still empty, it falls back to listening_to with the
     * action bar title. The result is a plain-text ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text += getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text += buildTrackLabel(playlist.getCurrentItem());
        }

        if (text.length() == 0) {
            text += getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent result = new Intent(android.content.Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(android.content.Intent.EXTRA_TEXT, text);

        return result;
    }

    /**
     * With the menu item present, the spinner view is installed now. Otherwise showProgress defers
     * it until onCreateOptionsMenu finds the item.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgress = false;
        } else {
            showProgress = true;
        }
    }

    /**
     * Looks up and caches the seek bar if needed, then sets it and the time label to the start.
     */
    static void resetPosition(Radio56891 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * Clears the spinner and any deferred request, so a later menu rebuild doesn't restart it.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        showProgress = false;
    }

    /**
     * Posted on the time view one second out while playing; onStop removes it.
     */
    Runnable positionUpdater = new ProgressUpdateTask4(this);

    /**
     * Acts only while the service plays this list. The title is set only when the cached view was
     * dropped. A position of -1 means the service has none, so the time shows 0:00. The buttons
     * then follow the service's playing flag.
     */
    final void updatePlaybackUi() {
        if (audioService != null) {
            boolean isPlayingPlaylist = isPlayingPlaylist();
            if (isPlayingPlaylist) {
                if (audioService.hasCurrentTrack()) {
                    if (titleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        if (timeView != null) {
                            // Removing first keeps at most one pending updater, however often this
                            // method is called.
                            timeView.removeCallbacks(positionUpdater);
                            timeView.postDelayed(positionUpdater, 1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The playlist reaches the manager through its static current-playlist slot, not the intent,
     * and is placed there before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56891.PlaylistManager.action.SAVE", null, this, Radio56891_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56891_playlist.json");
        Radio56891_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Static bridges for the ticker and for starting track 0.
     */
    static void startTicker(Radio56891 radio) {
        if (radio.updateScheduler != null) {
            radio.updateScheduler.start();
        }
    }

    static void playFirstTrack(Radio56891 radio) {
        radio.playTrack(0);
    }

    /**
     * Lowers the pending-refresh flag; always returns false.
     */
    static boolean clearPendingListRefresh(Radio56891 radio) {
        radio.pendingListRefresh = false;
        return false;
    }

    /**
     * Drops the pending save task; always returns null.
     */
    static PendingTask clearSaveTask(Radio56891 radio) {
        radio.saveTask = null;
        return null;
    }



    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle tracker is told before the default back handling finishes the activity.
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        // Play hands the local list to the service and starts the current index (0 without a
        // playlist). Pause and stop use the service's own action strings. Prev and next go through
        // the service when it plays this list; otherwise they only move the local playlist's
        // cursor and redraw the list. Shuffle toggles between the two modes. Repeat cycles OFF,
        // then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast each time.
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.applyPlaylist();
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.prev:
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                    }
                    break;
                case R.id.indicator_repeat_box:
                    RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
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
                    break;
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The menu item id carries the raw list position, because onCreateContextMenu adds items
        // with info.position, so positionOffset is added here to get the playlist index. The group
        // id picks the action; handled groups return true. onCreateContextMenu here adds groups 1,
        // 2, 3, 4 and 6. An id of -1 goes straight to the superclass.
        int position = item.getItemId();
        if (position != -1) {
            position += positionOffset;
            switch (item.getGroupId()) {
                case 1: // Set as ringtone
                    if (ringtoneAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // Set as notification sound
                    if (notificationAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // Set as alarm
                    if (alarmAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // Share track
                    if (shareAllowed) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = buildTrackLabel(audioItem);
                                if (text.length() == 0) {
                                    text += getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Stores the item and opens progress dialog 3; that dialog's onPrepareDialog
                // starts the fetch.
                case 6: // Show track info
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            boolean isLocal = !item2.getTrackType().isStream();

                            trackInfoItem = item2;
                            showDialog(3);
                        }
                    }
                    break;
                // Live streams and non-downloadable items are skipped. A bound cache service is
                // called directly; otherwise a DOWNLOAD intent starts it with AUTOPLAY true. Group
                // 12 is the same with AUTOPLAY false.
                case 11: // Download and play
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isStream()) {
                            if (cacheService != null) {
                                cacheService.download(item2.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12: // Just download for later
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isStream()) {
                            if (cacheService != null) {
                                cacheService.download(item2.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Refreshes the cache entry only while the cache service is bound.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            cacheService.refresh(item2.getUri());
                        }
                    }
                    break;
                case 14: // Play now
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                // Pause (16) and stop (17) act only when the chosen row is the current track of
                // the list the service is playing.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(position);
                        if (isCurrent) {
                            audioService.applyPlaylist();
                            audioService.setSuspended(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(position);
                        if (isCurrent) {
                            audioService.applyPlaylist();
                            audioService.setSuspended(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // On the service's current track, the service is reset and the cached progress
                // zeroed. On any other track, only the cached progress is zeroed, and only when
                // the cache service is bound. The list redraws only when one of these happened.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean needRefresh = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(position);
                        if (needRefresh) {
                            audioService.applyPlaylist();
                            audioService.setSuspended(false);
                            audioService.reset();
                            needRefresh = true;
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getEntry(position), 0);
                            }
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getEntry(position), 0);
                            needRefresh = true;
                        }

                        if (needRefresh) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Removal goes through the bound cache service, or a DELETE intent when it is
                // unbound.
                case 19: // Delete
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            if (cacheService != null) {
                                cacheService.delete(item2.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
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

        return super.onContextItemSelected(item);
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the controls, buttons, theme, context menu and background, then restores the
        // track-info and menu state from the bundle. Last it chooses how to get the playlist: wait
        // on a manager that is already busy, load an expandable list, or build the list straight
        // from the resource arrays.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub viewStub;

        viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated controls keep the id from their own layout.
            viewStub.setInflatedId(View.NO_ID);
            View controlsView = viewStub.inflate();
            // If inflation gives no view, the stub is hidden so it takes no space.
            if (controlsView == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);

                if (titleView != null) {
                    try {
                        // A color string the parser rejects leaves the layout's own color.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignored) { }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setup(bar, false, themeManager.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56891_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // 0x7f000000 | 0x00333333 is 0x7f333333: gray 0x33 (51 per channel) at alpha 0x7f, 127
            // of 255, about half opaque.
            int color = 0x7f000000 | 0x00333333;
            frosting.setBackgroundColor(color);
        }

        boolean needTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A saved item means a track-info fetch was in progress; it later forces a zero max
            // age on the playlist load.
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                needTrackInfo = true;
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

            showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Nothing is pending on a fresh create.
        pendingListRefresh = false;

        // While the manager is already loading or expanding, no new request is made; its broadcast
        // will deliver the list. Expandability is computed only on a first launch, because
        // otherwise it was restored from the bundle.
        if (Radio56891_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio56891_track_types, R.array.Radio56891_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio56891_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio56891_track_types, R.array.Radio56891_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 h (24 × 60 × 60 × 1000). A zero max age is used when a
                // track-info dialog is being restored.
                loadPlaylist((!showingTrackInfo && !needTrackInfo) ? 86400000L : 0L);

            } else {
                String savedPlaylistFolder = "Radio56891/radio_playlist_339320_315366_56891";
                // Non-expandable lists are built in place from the four resource arrays and shown
                // at once, with no manager round trip.
                playlist = new PlaylistBuilder(this).setFolder(savedPlaylistFolder).setTracks(this, R.array.Radio56891_track_files, R.array.Radio56891_track_titles, R.array.Radio56891_track_descriptions, R.array.Radio56891_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerName(getClass().getName()).build();
                refreshListAdapter(listView);
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);

        AnalyticsHelper.init(this);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Only rows whose offset index is valid get entries. Items are added with the raw list
        // position as their id; onContextItemSelected adds the offset back. Track info is offered
        // only when the row has an item, and ringtone only on phone-capable devices.
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (ringtoneAllowed && isPhoneAvailable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 comes from DialogFactory. Id 2 inflates the track-info layout and keeps it in
        // trackInfoView for onPrepareDialog to fill. Id 3 is an indeterminate progress dialog
        // whose cancel listener belongs to this activity. The Activity creates each managed dialog
        // once and calls onPrepareDialog before every showing.
        Dialog result = null;

        switch (id) {
            case 0:
                result = DialogFactory.create(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new RadioClickListener(this)).setOnCancelListener(new RadioCancelListener4(this)).create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                result = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new TaskCancelListener4(this));
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider gets its intent when the menu is built, so the shared text is what
        // was current at that moment.
        if (shareEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists; any spinner deferred by
        // showRefreshProgress is applied now that the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (showProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // Cancels any track-info fetch, forgets the service and releases the background image's
        // drawables.
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService svc = audioService;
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

    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Adds the offset to turn the list row into a playlist index; a negative index plays
        // nothing.
        int index = positionOffset + position;

        if (index >= 0)
            playTrack(index);

        super.onListItemClick(l, v, position, id);
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that handle the item set result to true. Anything left false is offered to
        // ActionBarHelper and then to the superclass.
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so the list rebuilt after expansion reopens
                // at the same rows.
                saveListPosition();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                result = true;
                break;

            // Playlist modes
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
                if (playlist != null) {
                    AudioService svc = audioService;
                    // The inner break leaves the switch, skipping the toast, only when the service
                    // plays this list and its current index is valid.
                    if (svc != null && isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex());
                        result = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;

            default:
                break;
        }

        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item);
            if (!result)
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        // Scroll and player state are written on every pause, so refreshListAdapter can restore
        // them later.
        saveListPosition();

        retainingConfig = false;
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Fields are filled only when results are marked ready and dialog 2's view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView text;

                text = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        text.setText(trackInfoTitle);
                    else
                        text.setText(getString(R.string.track_has_no_title));
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each optional field shows or hides its heading, divider line and text together,
                // so an empty value leaves no empty section. The same pattern repeats for album,
                // year, shoutcast and description.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted rather than run now, so the saved offset is applied on a
                            // later main-thread pass after the description text has been set.
                            scrollView.post(new ScrollToPositionTask3(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Starts the fetch for dialog 3. Bundled assets are read through an asset file
            // descriptor, other local items by URI with the track-info callback, and streams by
            // URI with the metadata callback. With no item, an error toast is posted.
            AudioItem item = trackInfoItem;
            boolean pending = item != null;
            if (pending) {
                if (!item.getTrackType().isStream()) {
                    trackInfoItem = item;
                    TrackInfoCallback15 callback = new TrackInfoCallback15(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String name = item.getUri();
                            String path = playlist != null ? playlist.getFolder() : null;
                            // For folder "Radio56891/x", the asset path is "Radio56891/x/" plus
                            // the URI; a null or empty folder uses the URI alone.
                            if (path != null && !"".equals(path))
                                path += "/";
                            else
                                path = "";
                            AssetFileDescriptor fd = getAssets().openFd(path+name);
                            task.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // When the asset cannot be opened, the pending state is cleared and
                            // the follow-up is posted to the handler rather than run inside
                            // onPrepareDialog.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoRunnable2(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask2 task = new RemoteInfoTask2(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                } else {
                    trackInfoItem = item;
                    TrackMetadataCallbackB callback = new TrackMetadataCallbackB(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                }
            } else if (handler != null) {
                handler.post(new ErrorToastTask(this));
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are reconsidered. A manager status of EXPANDED re-expands,
        // SAVED reloads with the one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio56891_PlaylistManager.getSavedStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();

        // The saved list state is applied once and cleared, so later resumes keep the user's
        // current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleTracker.onResume(this);
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause lowers it
        // again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores list state, track-info fields, menu flags and title text under the keys onCreate
        // reads back.
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();

        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The dialog's scroll offset is read only while it shows; otherwise the last
                // stored value is saved.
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

        outState.putBoolean("StartProgressWhenActionReady", showProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);

        ActionBarHelper.refresh(getSupportActionBar(), themeId);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // The audio service is bound with its START action unless a bind already exists or is
        // pending. The cache service is bound whenever it is not bound.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when absent; onStop unregisters it and
        // nulls the field, so every start registers a fresh set.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio56891$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio56891$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56891.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56891.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56891.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56891.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56891.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio56891$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // This does nothing until the asynchronous bind has delivered the service.
        updatePlaybackUi();
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && !Radio56891_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinding clears both flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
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

        // Removes the pending position updater so it doesn't keep firing while the activity is
        // stopped.
        if (timeView != null) {
            timeView.removeCallbacks(positionUpdater);
        }
        // Cached views are dropped and looked up again after restart. A null title view also makes
        // updatePlaybackUi reload the now-playing text.
        titleView = null;
        seekBar = null;

        hideRefreshProgress();

        LifecycleTracker.onStop(this);
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }

    /**
     * When set, the next refreshListAdapter with a bound service may start track 0; onCreate and
     * clearPendingListRefresh lower it.
     */
    boolean pendingListRefresh;
    private ImageView backgroundImage;
    private ImageButton stopButton;
    /**
     * Shared with the audio-service receiver. resetPosition looks it up lazily, and onStop drops
     * it.
     */
    SeekBar seekBar;

}
