/*
 * Activity that lists one radio playlist, hosts the play, pause and stop controls, and forwards
 * user actions to AudioService through start intents and direct calls. The playlist is either
 * built in onCreate from the track resource arrays or, when some tracks need expanding, loaded or
 * expanded by Radio56928_PlaylistManager, whose broadcasts PlaylistManagerReceiver turns back into
 * refreshList calls. onStart binds AudioService and AudioCacheService and registers the three
 * receivers. onStop saves the playlist, cancels background work, unbinds and unregisters, so
 * service and view references are meaningful only between the two calls. Shuffle and repeat modes
 * go to one SharedPreferences file, the list scroll position to the activity's own preferences,
 * and track-info dialog state to the saved instance Bundle.
 */
package com.mivorio.dev315366.app339320;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

public class Radio56928 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * The same file name goes into the LOAD, EXPAND and SAVE intents, so all three manager actions
	 * work on one stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Radio56928_playlist.json";
    /**
     * Name of the SharedPreferences file that applyShuffleMode and applyRepeatMode write to; this
     * is separate from getPreferences, which holds the list scroll position.
     */
    private static final String CONFIG_FILENAME = "com.mivorio.dev315366.app339320.AudioActivity";

    // Context menu groups
    private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
    /**
     * Each group id selects the action in onContextItemSelected. The menu item id carries the list
     * row position, and listOffset is added to it to get the playlist index.
     */
    private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_GROUP_CACHE_DOWNLOAD = 11;
    private static final int CONTEXT_MENU_GROUP_CACHE_DOWNLOAD_ONLY = 12;
    private static final int CONTEXT_MENU_GROUP_CACHE_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_GROUP_PLAY = 14;
    private static final int CONTEXT_MENU_GROUP_RESUME = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_STOP_AND_RESET = 18;
    private static final int CONTEXT_MENU_GROUP_CACHE_DELETE = 19;

    // Dialogs
    private static final int DIALOG_GENERIC_ALERT = 0;
    /**
     * Ids for managed dialogs: onCreateDialog builds each one, and onPrepareDialog fills it.
     * Showing DIALOG_GETTING_TRACK_INFO is what starts a track-info lookup.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Action bar theme
    private static ThemeHelper sThemeHelper = new ThemeHelper();
	/**
	 * Sentinel meaning the theme has not been resolved yet; onCreate asks ActionBarHelper only
	 * while themeId still holds it.
	 */
	private static final int UNKNOWN_THEME = -1;
    /**
     * Used to style the action bar in onCreate and onStart, and to fetch the title that share text
     * falls back on.
     */
    int themeId = UNKNOWN_THEME;

    // Settings
    private SourceType playbackSource = SourceType.STREAM; // Gets overridden by the user's preference
    /**
     * Created on first use and reused, so each new status message replaces the text of the same
     * Toast.
     */
    private Toast statusToast = null;
    /**
     * Checked by onStart and playTrack to avoid binding twice; onStop clears it after unbinding.
     */
    boolean serviceConnected = false;
    /**
     * Set whenever a bind to AudioService is requested, so onStart does not request a second one;
     * onStop resets it only when the connection was up.
     */
    private boolean serviceBindPending = false;
    /**
     * These three flags gate the ringtone, notification and alarm entries, both when the context
     * menu is built and when an entry is chosen.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Gates the share entry of the row context menu, both when adding and when handling it.
     */
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the share item with its action provider or removes
     * it.
     */
    private boolean shareMenuEnabled = false;

    boolean unusedFlag = false;

    // Generic handler for Runnable tasks
    private final Handler handler = new Handler();
    
    // Shows the action bar progress spinner while the playlist is expanding
    private MenuItem refreshMenuItem;

    // Preserve list scroll position so we can restore it the next time
    private static final String PREF_LISTINDEX = "listIndex";
    /**
     * savePlaybackState writes the first visible row and its pixel offset under these keys, and
     * refreshList reads them back to restore the scroll.
     */
    private static final String PREF_LISTTOP = "listTop";

    // Preserve the last player state and track
    private static final String PREF_PLAYERSTATE = "playerState";
    /**
     * savePlaybackState stores these next to the scroll keys whenever a playlist exists.
     */
    private static final String PREF_CURRENTTRACK = "currentTrack";

    // Playlist support
    Playlist playlist;
    /**
     * The bound playback service. Code here checks it against null, directly or through
     * isPlayingPlaylist, before use; onDestroy clears it.
     */
    AudioService audioService;

    // Last known display rotation (see onCreate)
    private int lastRotation = -1;

    // Saved list position
    private int listOffset; // Offset added to list positions
    /**
     * Filled by onRestoreInstanceState and onSaveInstanceState, then applied to the list view once
     * and cleared in onResume.
     */
    private Parcelable savedListState;

    // State set by lifecycle events
    private boolean retainingConfig; // Set while the activity is retained for a configuration change
    /**
     * refreshList checks this flag and clears it right after its auto-play decision, so one
     * setting triggers at most one automatic start.
     */
    boolean needsListRefresh; // When set, refreshList() may start the first track
    private boolean playlistExpandable; // Set if the playlist needs expanding

    // Saved state for tracking refresh progress when rotating and after garbage collection
    private boolean progressVisible;
    /**
     * Keeps the refresh item in the options menu; it is true whenever the playlist was found
     * expandable, and it survives recreation through the Bundle.
     */
    private boolean needRefreshAction;

    // Cache service
    AudioCacheService audioCacheService;
    boolean cacheBound;
    /**
     * Mirror of the last title passed to setTrackTitle. The receivers compare it with no_track,
     * and it is saved and restored with the instance state.
     */
    String statusText;

    // Track details dialog support
    AudioItem pendingTrackItem;
    /**
     * The running track-info lookup, kept so onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Restored in onCreate and saved in onSaveInstanceState. onPrepareDialog fills the info dialog
     * only while this is set.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * These track details are shown by onPrepareDialog, where a null or empty value hides that
     * row, and they are carried across recreation in the Bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, captured in onSaveInstanceState and reapplied through
     * ScrollRunnable3 when the dialog is prepared.
     */
    int trackInfoScrollY;

    PendingTask pendingTask;

    // UI Screen elements
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    /**
     * Package-visible so the receiver can move it. onStop clears the field, and only resetSeekBar
     * looks it up again.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setTimeText. It also anchors the posts of progressRunnable, and
     * stopProgressTimer needs it to be present.
     */
    TextView timeCurrentView;
    private ImageView backgroundImage;

    // Timer started while paused and stopped while playing or stopped
    ProgressTimer progressUpdater = new ProgressTimer(new BlinkRunnable5(this));

    // Receives message from SetRingtoneService
    private Radio56928$SetRingtoneReceiver ringtoneReceiver;

    // Receives messages from AudioService
    private Radio56928$AudioServiceReceiver audioReceiver;

    // Receives messages from the playlist manager
    private Radio56928$PlaylistManagerReceiver playlistReceiver;

    // The audio service connection
    private ServiceConnection audioConnection = new AudioServiceConnection4(this);
    /**
     * Bound in every onStart and unbound in every onStop.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

    // Posted to update the current audio position during playback
    Runnable progressRunnable = new ProgressUpdater5(this);
    
    // Background task cancelled in onStop()
    private CacheSyncTask6 cacheSyncTask;

    /**
     * Static wrapper that the receiver uses to turn a seek position into display text.
     */
    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Builds share text for one item: the title, then whichever of artist, album and year are
     * non-empty in parentheses, then the URI when the item asks for it to be shared. For title
     * "Song", artist "Band", no album and year "1999", the label is "Song (Band, 1999)". Without a
     * title, the URI alone is used, and a null item or empty URI gives an empty label. The result
     * is always wrapped in the listening_to string resource.
     */
    private String buildTrackLabel(AudioItem item) {
        String label;
        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = label + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    label = details + ")";
                }
                // The URI is appended only on the titled path; the untitled branch below uses the
                // URI as the whole label.
                if (item.shouldShareUri()) {
                    if (label.length() > 0) {
                        label = label + " ";
                    }
                    label = label + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    label = item.getUri();
                } else {
                    label = "";
                }
            }
        } else {
            label = "";
        }
        return getString(R.string.listening_to, label);
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a stream and, for ringtones only, that the device has telephony; the first
     * failed check shows a toast. Only after all checks pass is SetRingtoneService started with
     * the item, the playlist folder and the type. type must be one of the three RingtoneManager
     * types, because getSoundTypeName throws for any other value on the toast paths.
     */
    private void setAsSound(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager's LOAD action for PLAYLIST_FILENAME; the result arrives later as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. Callers here pass 86400000, which is one
     * day in milliseconds, or 0 while track info is being restored.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.action.LOAD", null, this,
                Radio56928_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Points the list at the current playlist. It creates the AudioListAdapter on first use and
     * swaps the playlist into it afterwards, then scrolls to the row saved by savePlaybackState. A
     * null list view makes the whole call do nothing, including the cache sync.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new AudioListAdapter(this, playlist, R.layout.audio_list_row_radio56928));
            } else {
                AudioListAdapter adapter = (AudioListAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Without saved values, both reads default to 0, which puts the first row at the top.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt(PREF_LISTINDEX, 0);
                int listTop = preferences.getInt(PREF_LISTTOP, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Because && binds tighter than ||, the first track starts when the service has
            // autoplay pending, or when it is idle and holds a playlist from another source; an
            // idle service already on this playlist is left alone.
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.hasSameSource(audioService.getPlaylist());
                if (audioService.isAutoPlayPending() || audioService.isIdle() && !samePlaylist) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
            // Every call starts a fresh CacheSyncTask6 and overwrites the field, so onStop cancels
            // the most recently started one.
            cacheSyncTask = new CacheSyncTask6();
            cacheSyncTask.radio = this;
            cacheSyncTask.execute();
        }
    }

    /**
     * Sets the shuffle mode on the activity playlist and on the service's playlist, which may be
     * the same object, then stores the enum name under PLAYLIST_MODE in CONFIG_FILENAME. commit
     * writes synchronously before the optional toast. The options menu passes null to skip the
     * toast, while the shuffle indicator passes a message.
     */
    private void applyShuffleMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences(CONFIG_FILENAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Works like applyShuffleMode for repeat, except that the service gets the mode through its
     * own setRepeatMode rather than through its playlist, and the value is stored under
     * REPEAT_MODE.
     */
    private void applyRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences(CONFIG_FILENAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Null or empty messages are dropped; others reuse the one status Toast.
     */
    private void showToast(String message) {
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
     * Play and pause share one spot, and exactly one of them is visible. Pause shows only if
     * playing is true and the service is playing this activity's playlist, so a call with true for
     * another playlist still shows Play. Each button is looked up when its field is still null.
     */
    void updatePlayButtons(boolean playing) {
        boolean showPause = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file already exists
     * at the path the cache service derives from that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Selects index in the activity playlist. If the adapter has an item there and the service is
     * bound, it hands the playlist to the service with autoplay off and sends the play action with
     * TRACK_INDEX. The list adapter must already be set, since it is dereferenced without a check.
     * Clearing trackTitleView makes the next refreshPlaybackUi look the view up and fetch the
     * now-playing text, because that method sets the title only while the field is null.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
            startService(intent);
            trackTitleView = null;
            // Binding with the same intent covers a connection that is not up yet; the controls
            // are refreshed right away only when a connection already exists.
            if (!serviceConnected) {
                serviceBindPending = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    // Keeps the current track of the service when handing it an updated copy of its playlist
    void syncPlaylistWithService(Playlist newPlaylist) {
        // Hands newPlaylist to the service while keeping the track the service is on. If the
        // service's playlist has a different source, the method returns without touching the
        // service. A service without a playlist simply receives newPlaylist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isDebugEnabled();
                // The identity test compares against the playlist field. When the service already
                // holds that exact object, the source check and index search are skipped, and only
                // the player state is copied.
                if (!servicePlaylist.isSamePlaylist((Object) playlist)) {
                    if (!servicePlaylist.hasSameSource(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept when it points at the item the service is
                    // playing. Otherwise the item is searched in newPlaylist, first by item and
                    // then by URI. For example, if the service has index -1 while playing X, and X
                    // sits at position 5 of newPlaylist, the current index becomes 5. A result of
                    // -1 leaves newPlaylist's index unchanged.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's PlayerState, so both report the same
                // state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Looks the time view up on first use; if the layout has no such view, the text is dropped.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Gives the display name used in the toasts of setAsSound; any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * statusText is updated before the view lookup, so saved state and the receivers' no_track
     * comparisons see the new text even when the layout has no title view.
     */
    void setTrackTitle(String text) {
        this.statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Starts the manager's EXPAND action. A playlist built without tracks, carrying the folder,
     * load mode, current shuffle mode and repeat OFF, is registered as the manager's current
     * playlist first. The intent names the four track resource arrays to fill it from, plus
     * PLAYLIST_FILENAME and SAVE_AFTER_EXPANDING. The outcome comes back through the broadcasts
     * that PlaylistManagerReceiver handles.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio56928_PlaylistManager.class);
        // The folder string also appears in onCreate and as the asset fallback in onPrepareDialog;
        // all three must stay equal for the tracks and their asset paths to line up.
        Playlist newPlaylist = new PlaylistBuilder(this).setFolder("Radio56928/radio_playlist_339320_315366_56928")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setActivityClassName(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio56928_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio56928_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio56928_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio56928_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio56928_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder returns null, the current playlist is kept and the list is refreshed
            // with it.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The mode of this playlist, else of the service's, else SEQUENTIAL.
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
     * Stores the first visible row and its top pixel offset, using 0 when no row is laid out, so
     * refreshList can restore the exact scroll. When a playlist exists, its player state name and
     * current index are stored too. Called from onPause and before a manual refresh.
     */
    private void savePlaybackState() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(PREF_LISTINDEX, firstVisiblePosition);
                editor.putInt(PREF_LISTTOP, top);
                if (playlist != null) {
                    editor.putString(PREF_PLAYERSTATE, playlist.getPlayerState().name());
                    editor.putInt(PREF_CURRENTTRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service is bound and its playlist has the same source as the activity's. The
     * receivers and the previous and next buttons use it to tell whether the service is playing
     * this list or another.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.hasSameSource(audioService.getPlaylist());
    }

    /**
     * Both the timer and the time view must be present. Before the view is first looked up, the
     * call does nothing, not even stop the timer; otherwise the view is forced visible after
     * stopping.
     */
    void stopProgressTimer() {
        if (progressUpdater != null && timeCurrentView != null) {
            progressUpdater.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts a device as having telephony unless the TelephonyManager reports PHONE_TYPE_NONE; a
     * missing manager also counts as available.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Chooses share text in order. First comes the service's now-playing text, unless it is empty
     * or equal to no_track, followed by the current item's URI when that should be shared.
     * Otherwise it uses the label of the activity playlist's current item, and failing that,
     * listening_to with the action bar title. The first branch applies whenever the service has a
     * current track, so a service on another playlist wins over the activity's selection.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildTrackLabel(playlist.getCurrentItem());
        }
        // Fall back on the title if we can't get anything better.
        String shareText = text.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : text;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * The spinner needs the refresh menu item. Before onCreateOptionsMenu has run, progressVisible
     * records the request, and that method calls back here once the item exists, which clears the
     * flag.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            // Show it once the options menu has been created
            progressVisible = true;
        }
    }

    /**
     * Unlike the receiver's Preparing branch, this looks the seek bar up again when onStop has
     * cleared the field.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Also clears a deferred request, so a menu created later shows no spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressVisible = false;
    }

    /**
     * Does nothing unless the service plays this activity's playlist. Without a current track,
     * only the time is reset. With one, the title is filled from the service only while
     * trackTitleView is null, and the time shows the service position, or 0:00 when it reports -1.
     * During playback, progressRunnable is rescheduled one second ahead, and removing pending
     * callbacks first keeps a single scheduled update however often this runs.
     */
    final void refreshPlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.removeCallbacks(progressRunnable);
                    timeCurrentView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * The activity playlist becomes the manager's current playlist before the SAVE action starts,
     * because the intent itself carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.action.SAVE", null, this,
                Radio56928_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio56928_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Unlike stopProgressTimer, this does not need the time view.
     */
    void startProgressTimer() {
        if (progressUpdater != null) {
            progressUpdater.start();
        }
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here; every result goes to the superclass.
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches on the view id. Play hands the activity playlist to the service and sends the
     * play action with the playlist's current index, or 0 without a playlist, plus the same
     * PLAYER_TYPE 3 that onStart binds with. Pause and stop send service actions. Previous and
     * next go to the service only when it plays this playlist, and otherwise only move the
     * selection in the activity playlist. Without a bound service, the play, pause and stop clicks
     * do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {

                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int playIndex = 0;
                    if (playlist != null) playIndex = playlist.getCurrentIndex();
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playIndex);
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }

            } else if (id == R.id.pause) {

                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }

            } else if (id == R.id.stop) {

                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }

            } else if (id == R.id.prev) {

                // isPlayingPlaylist guarantees audioService is non-null in this branch.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.movePrevious();
                        // Moving locally starts no playback; notifyDataSetChanged makes the list
                        // show the moved current index.
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }

            } else if (id == R.id.next) {

                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveNext(AdvanceReason.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (id == R.id.indicator_shuffle_box) {

                // Any mode other than SEQUENTIAL is treated as on and switches to SEQUENTIAL.
                final PlaylistMode shuffleMode = getPlaylistMode();
                if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                    applyShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    applyShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }

            } else if (id == R.id.indicator_repeat_box) {

                // Cycle from the current mode: off, one track, all tracks.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                // With no playlist, the cycle starts from OFF, so the first click picks ONE_TRACK
                // and still updates the service and the stored preference.
                switch (repeatMode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
                
            }
        }
    }

    /**
     * The menu item id is the list row position, and adding listOffset turns it into a playlist
     * index. An id of -1, or an unknown group, goes to the superclass; every known group reports
     * the item as handled.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean selected = false;

        final int index = item.getItemId();
        if (index != -1) {
            final int itemIndex = index + listOffset;

            switch (item.getGroupId()) {

                case CONTEXT_MENU_GROUP_PLAY:
                    playTrack(itemIndex);
                    break;

                case CONTEXT_MENU_GROUP_RESUME:
                    playTrack(itemIndex);
                    break;

                case CONTEXT_MENU_GROUP_PAUSE:
                    if (audioService != null) {
                        // Pause and stop act only when the chosen row is the service's current
                        // track on this playlist; otherwise the selection is consumed with no
                        // effect.
                        if (playlist != null && playlist.hasSameSource(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(itemIndex))
                        {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass()));
                        }
                    }
                    break;

                case CONTEXT_MENU_GROUP_STOP:
                    if (audioService != null) {
                        if (playlist != null && playlist.hasSameSource(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(itemIndex))
                        {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass()));
                        }
                    }
                    break;

                case CONTEXT_MENU_GROUP_STOP_AND_RESET:
                    // Resets the row's stored cache progress to 0. For the service's current
                    // track, the service also releases the track first. Without a bound cache
                    // service, only the current-track case changes anything, and the list is
                    // redrawn only when something changed.
                    if (audioService != null && playlist != null) {
                        boolean listItemChanged;
                        if (playlist.hasSameSource(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(itemIndex))
                        {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.releaseCurrentTrack();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemKey(itemIndex), 0);
                            }
                            listItemChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemKey(itemIndex), 0);
                            listItemChanged = true;
                        } else {
                            listItemChanged = false;
                        }
                        if (listItemChanged) {
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case CONTEXT_MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        // Only records the item. showDialog leads to onPrepareDialog for
                        // DIALOG_GETTING_TRACK_INFO, which starts the lookup task for
                        // pendingTrackItem.
                        AudioItem item1 = playlist.getItem(itemIndex);
                        if (item1 != null) {
                            item1.getType().isStream();
                            pendingTrackItem = item1;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case CONTEXT_MENU_GROUP_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND:
                    if (notificationEnabled) {
                        setAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case CONTEXT_MENU_GROUP_ALARM_SOUND:
                    if (alarmEnabled) {
                        setAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case CONTEXT_MENU_GROUP_SHARE:
                    // Shares the label of the chosen row, unlike createShareIntent, which prefers
                    // the now-playing text; the title fallback applies when the label is empty.
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(itemIndex);
                            if (audioItem != null) {
                                String nowPlayingText = buildTrackLabel(audioItem);
                                if (nowPlayingText.length() == 0) {
                                    // Fall back on the title if we can't get anything better.
                                    nowPlayingText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                intent = null;
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            intent = null;
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                    
                case CONTEXT_MENU_GROUP_CACHE_DOWNLOAD:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(itemIndex);
                        // Streams and items not marked downloadable are skipped. With the cache
                        // service bound, the download is requested directly with autoplay on;
                        // otherwise the DOWNLOAD action is started with FROM_URI and AUTOPLAY.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                    
                case CONTEXT_MENU_GROUP_CACHE_DOWNLOAD_ONLY:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(itemIndex);
                        // Same as the download above, but with autoplay off in both the direct
                        // call and the intent.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                    
                case CONTEXT_MENU_GROUP_CACHE_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound cache service; there is no intent path for it.
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) audioCacheService.cancelDownload(audioItem.getUri());
                    }
                    break;
                    
                case CONTEXT_MENU_GROUP_CACHE_DELETE:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            // Deletes the item's cached file, directly when the cache service is
                            // bound and through the DELETE action otherwise.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;               
                    
                default:
                    return super.onContextItemSelected(item);
            }
            selected = true;
        } else {
            selected = super.onContextItemSelected(item);
        }

        return selected;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen, restores track-info and refresh state from the Bundle, then obtains
        // the playlist. Either the manager is already loading or expanding and its broadcast will
        // deliver the list, or the tracks need expanding and LOAD is started, or the playlist is
        // built right here from the resource arrays and shown. No service is bound here; onStart
        // does that.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated controls keep the ids from radio_controls, which the lookups
            // of play, pause, stop and the title below rely on.
            controlsStub.setInflatedId(View.NO_ID);
            final View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                // Color the player widget's title view
                final TextView playerTitleView = (TextView) controls.findViewById(R.id.track_title);
                if (playerTitleView != null) {
                    int titleColor;
                    try {
                        // A parse failure leaves the title at its layout color.
                        titleColor = ColorParser.parseColor("#bebebe");
                        playerTitleView.setTextColor(titleColor);
                    } catch (IllegalArgumentException e) {
                        // Ignore
                    }
                }
            }
        }

        // Only play, pause and stop get the click listener here; onClick dispatches on the view
        // id.
        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Resolved once and reused for action bar styling and the share fallback title.
        if (themeId == UNKNOWN_THEME) themeId = ActionBarHelper.getThemeId(this);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sThemeHelper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();
        // Long presses on list rows then call onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56928_background_image);
        }
        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333); // 50% opacity
        }

        // Set if track info was shown or still being fetched before the activity was recreated.
        boolean restoringTrackInfo;

        if (savedInstanceState != null) {
            // Keys read here must match the ones written in onSaveInstanceState.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a lookup was in flight, meaning a pending item was saved, or the info
            // dialog was open.
            restoringTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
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
            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            // The restored expandable flag is overwritten below unless the manager is already
            // busy.
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // refreshList auto-plays the first track only after this flag has been set, and clears it
        // when it does.
        needsListRefresh = false;

        // Load playlist or expand associated directory playlist
        if (!Radio56928_PlaylistManager.isLoadingOrExpanding(this)) {
            // Whether any track needs expanding is decided from the track type and file resource
            // arrays; an expandable playlist also offers the refresh action.
            playlistExpandable = Playlist.hasExpandableTracks(this, R.array.Radio56928_track_types,
                    R.array.Radio56928_track_files);
            if (playlistExpandable) {
                // Load the saved playlist, or expand it if none is found.
                needRefreshAction = true;
                // The age limit is 0 instead of one day while track info was showing or being
                // fetched before recreation.
                long maxAgeMillis = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
                loadPlaylist(maxAgeMillis);

            } else {
                // All tracks are already there so setup the playlist here and activate it.
                playlist = new PlaylistBuilder(this).setFolder("Radio56928/radio_playlist_339320_315366_56928")
                        .addTracks(this, R.array.Radio56928_track_files, R.array.Radio56928_track_titles,
                                R.array.Radio56928_track_descriptions, R.array.Radio56928_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setActivityClassName(this.getClass().getName()).build();
                // No manager broadcast will arrive for this playlist, so the list is built
                // immediately.
                refreshList(listView);
            }
        } else {
            // The playlist manager is already at work; the list gets set up
            // when its broadcast arrives.
            if (savedInstanceState == null) {
                // Only on a fresh start; after recreation, the restored flags stand.
                needRefreshAction = playlistExpandable = Playlist.hasExpandableTracks(this,
                        R.array.Radio56928_track_types, R.array.Radio56928_track_files);
            }
            if (Radio56928_PlaylistManager.isExpanding(this)) {
                // The spinner is deferred until the options menu exists, if necessary.
                showRefreshProgress();
            }
        }

        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);
        AnalyticsHelper.init(this);

        // Determine the display's current rotation.
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast to AdapterContextMenuInfo holds because only the list view is registered for
        // context menus. Each entry gets info.position as its id, and onContextItemSelected adds
        // listOffset again, so both must use the same offset. Nothing is added for a missing
        // playlist or an index outside it. A null item still gets the sound and share entries,
        // under a generic header.
        super.onCreateContextMenu(menu, v, menuInfo);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int index = info.position + listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                final AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());

                    menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled) {
                    // Only add "set ringtone" option if the user's phone supports it.
                    if (isTelephonyAvailable()) {
                        menu.add(CONTEXT_MENU_GROUP_RINGTONE, info.position, 0,
                                R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationEnabled) {
                    menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Managed dialogs: the framework calls this once per id, and onPrepareDialog before each
        // showing. The track info dialog is inflated with a blank view kept in trackInfoView,
        // which onPrepareDialog fills and onSaveInstanceState reads for its scroll position.
        switch (id) {
            case DIALOG_GENERIC_ALERT:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelListener(this));
                dialog = progressDialog;
                break;
            case DIALOG_TRACK_INFO:
                // Create a basic dialog. More details will be added by onPrepareDialog()
                final LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DialogCancelListener3(this)).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater supportMenuInflater = getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider gets an intent built now, so it reflects the track playing when the
        // menu is created.
        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                // The cast assumes the share item declares a ShareActionProvider; any other
                // provider type would throw ClassCastException.
                ShareActionProvider shareProvider = (ShareActionProvider) menuItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            // Remove the share menu item if it's not supposed to be present.
            menu.removeItem(R.id.share);
        }
        
        // Add transport control options menu from xml
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);

        // Only offer refresh when the playlist can be expanded
        if (needRefreshAction) {
            // The item is kept so the spinner can be attached to it, and a request deferred by
            // showRefreshProgress is applied now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showRefreshProgress();
            }
        } else {
            // With the field cleared, later spinner requests are deferred rather than applied to a
            // removed item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels an unfinished info task with interruption and drops the service, the pending
        // item and the background image references; unbinding already happened in onStop.
        LifecycleTracker.onDestroy(this);
        super.onDestroy();

        final AudioService service = audioService;
        
        // Clean up task for loading track info in case it didn't finish loading.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        // So it can be garbage-collected.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /* Click the item in the list to play it now. */
    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        // Converts the row to a playlist index with listOffset and plays it; a negative index is
        // ignored.
        final int itemIndex = position + listOffset;
        if (itemIndex >= 0)
            playTrack(itemIndex);
        super.onListItemClick(lv, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean selected = false;

        // Handled items set selected. Anything left false goes to ActionBarHelper's home handling
        // and then to the superclass.
        switch (item.getItemId()) {

            // Stop from the menu counts as handled even without a bound service.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                selected = true;
                break;

            case R.id.refresh:
                // Save the scroll position, then expand the playlist again.
                // The new playlist will be configured with the BroadcastReceiver.
                savePlaybackState();
                expandPlaylist();
                selected = true;
                break;

            case R.id.share:
                selected = true;
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                break;

            case R.id.shuffle_mode_on: // Action bar shuffle mode ON
                applyShuffleMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off: // Action bar shuffle mode OFF
                applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off: // Action bar repeat mode: OFF
                // Repeat entries count as handled only when a playlist exists.
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    selected = true;
                }
                break;

            case R.id.repeat_mode_single: // Action bar repeat mode: single track
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    selected = true;
                }
                break;

            case R.id.repeat_mode_all: // Action bar repeat mode: all tracks
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    selected = true;
                }
                break;

            case R.id.goto_current_track:
                // Scrolls to the service's current track by turning its playlist index back into a
                // row with listOffset. When the service is not on this playlist or has no valid
                // index, a no_current_track toast is shown instead.
                if (playlist != null) {
                    final AudioService service = audioService;
                    if (service != null && isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        selected = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                selected = true;
                break;

            default:
                break;
        }

        // Handle home button
        if (!selected) {
            selected = ActionBarHelper.handleHomeSelected(this, item);
        }

        return selected || super.onOptionsItemSelected(item);
    }    
    
    @Override
    protected void onPause() {
        // Saves the scroll position and player state every time the activity leaves the
        // foreground, and clears retainingConfig, which onRetainNonConfigurationInstance sets.
        LifecycleTracker.onPause(this);

        super.onPause();

        savePlaybackState();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        // For the info dialog, each field left null or empty hides its heading, divider and text
        // view. The title is the exception: it shows track_has_no_title instead. Nothing is filled
        // unless showingTrackInfo is set and the view exists.
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {

            // If we have a view then populate the track details
            if (showingTrackInfo && trackInfoView != null) {

                // Title
                final TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleTextView.setText(trackInfoTitle);
                    }
                }

                // Artist
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistTextView != null) artistTextView.setVisibility(View.GONE);
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }

                // Album
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumTextView != null) albumTextView.setVisibility(View.GONE);
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }

                // Year
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearTextView != null) yearTextView.setVisibility(View.GONE);
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }

                // Stream info
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text); 
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }

                // Description
                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text); 
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        // Restore the scroll position once the dialog is laid out.
                        final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new ScrollRunnable3(this, sv));
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Picks the lookup by item kind. Streams query their URI with RemoteInfoTask, assets
            // are opened from the APK as file descriptors for AssetInfoTask, and other items go to
            // LocalInfoTask. Each task is stored in trackInfoTask so onDestroy can cancel it.
            if (pendingTrackItem != null) {
                AudioItem item = pendingTrackItem;
                if (item.getType().isStream()) {
                    pendingTrackItem = item;
                    final StreamInfoListener2 listener = new StreamInfoListener2(this, item);
                    final RemoteInfoTask task = new RemoteInfoTask(listener);
                    trackInfoTask = task;
                    task.execute(item.getUri());

                } else {
                    pendingTrackItem = item;
                    TrackInfoListener4 listener = new TrackInfoListener4(this, item);

                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task; // Keep a reference so it can be aborted
                        try {
                            String assetPath = item.getUri();
                            String assetDirectory = playlist != null ? playlist.getFolder()
                                    : "Radio56928/radio_playlist_339320_315366_56928";
                            if (assetDirectory != null && !"".equals(assetDirectory)) {
                                // For folder "f" and URI "t.mp3", the asset path becomes
                                // "f/t.mp3"; an empty folder leaves the URI unchanged.
                                assetPath = assetDirectory + "/" + assetPath;
                            }
                            task.execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the asset cannot be opened, the task and pending item are
                            // cleared, and ItemSetupRunnable is posted to the handler instead of
                            // running a lookup.
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            // Asset apparently no longer exists
                            if (handler != null) {
                                handler.post(new ItemSetupRunnable(this, item));
                            }
                        }
                    } else {
                        LocalInfoTask task = new LocalInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item, no lookup starts; ErrorToastRunnable is posted instead.
                if (handler != null) handler.post(new ErrorToastRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // Only expandable playlists are refreshed on restart. A stored EXPANDED status expands
        // again, SAVED reloads with a one-day age limit, and any other status leaves the list as
        // it is.
        super.onRestart();

        // Reload or re-expand an expandable playlist
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            final PlaylistStatus status = Radio56928_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();

            } else if (status == PlaylistStatus.SAVED) {
                final long maxAgeMillis = 86400000L;
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restored into the list view in onResume
        savedListState = savedInstanceState.getParcelable("listState");
    }    

    @Override
    protected void onResume() {
        super.onResume();

        // Restore scroll position
        if (savedListState != null) {
            final Parcelable listViewState = savedListState;
            getListView().onRestoreInstanceState(listViewState);
            // Cleared after one use, so later resumes keep the user's current scroll.
            savedListState = null;
        }

        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a restart for a configuration change; onPause clears it again.
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys written here are read back in onCreate, except listState, which
        // onRestoreInstanceState and onResume handle. progressVisible goes under
        // StartProgressWhenActionReady, so a spinner requested before the menu existed is shown
        // after recreation.
        super.onSaveInstanceState(savedInstanceState);

        // Save scroll position and restore later in onResume
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", savedListState);

        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                // Captured only while the info dialog view exists; otherwise the key is absent,
                // and onCreate falls back to 0.
                trackInfoScrollY = sv.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressVisible);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        // Reads the default play mode, binds AudioService unless a connection exists or a bind is
        // pending, binds AudioCacheService on every start, and registers the three receivers.
        // refreshPlaybackUi at the end has an effect only once audioService is set and plays this
        // playlist.
        super.onStart();
        LifecycleTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playbackSource = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceConnected && !serviceBindPending) {
            serviceBindPending = true;
            // The same PLAYER_TYPE value the play button sends.
            int playerType = 3;
            Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", playerType);
            this.bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // This bind is unconditional, matching the unconditional unbind in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        // Each receiver is registered only when its field is null. onStop unregisters and clears
        // all three, so every start registers each of them once.
        if (audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio56928$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio56928$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio56928$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }
    
    @Override
    protected void onStop() {
        // Undoes onStart. First, an expandable playlist is saved unless the manager is already
        // saving or expanding, then the cache sync is cancelled, the services are unbound and the
        // receivers unregistered.
        super.onStop();

        // Persist the playlist
        if (playlistExpandable && !Radio56928_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        
        // Only an established connection is unbound, and both flags are reset so the next onStart
        // binds again.
        if (serviceConnected) {
            this.unbindService(audioConnection);
            serviceConnected = false;
            serviceBindPending = false;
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
        
        // Removes the pending progressRunnable that refreshPlaybackUi posted on this view.
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressRunnable);
        }
        // The view references are dropped and looked up again on demand; a null trackTitleView
        // also lets refreshPlaybackUi reload the title on the next start.
        trackTitleView = null;
        seekBar = null;

        // Also clears progressVisible, so the next menu creation shows no spinner unless it is
        // requested again.
        hideRefreshProgress();
        
        LifecycleTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }
}
