/*
 * List activity that shows a radio playlist and drives a separate playback service and cache
 * service. onCreate builds the playlist directly from resource arrays, or, when the list is
 * expandable, asks the playlist manager service for it. onStart binds the services and registers
 * three receivers, and onStop saves, unbinds and unregisters them. List taps, the control buttons
 * and the context and options menus become service intents or Playlist changes, while the
 * receivers write service state back into shared fields such as playlist, audioService, seekBar
 * and statusText. View fields are found lazily and dropped in onStop, so the UI helpers null-check
 * them before use.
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

public class Radio56902
extends SherlockListActivity
implements View.OnClickListener {
    private static boolean firstLaunch = true;
    /**
     * Static, so every instance of the activity shares it. Only its usesLogo check for the action
     * bar is used here.
     */
    private static ThemeHelper styleHelper = new ThemeHelper();
    /**
     * Registered once in onStart and unregistered and cleared in onStop. The null check in onStart
     * prevents registering the same receiver twice.
     */
    private Radio56902$PlaylistManagerReceiver playlistReceiver;
    /**
     * refreshListAdapter replaces it on each call, and onStop cancels whichever task is held.
     */
    private CacheSyncTask56902 cacheSyncTask;
    /**
     * Inflated only when dialog 2 is created. onPrepareDialog and onSaveInstanceState read it only
     * while showingTrackInfo is set.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog. It is captured in onSaveInstanceState, restored in
     * onCreate and reset to 0 by refreshTrackInfoViews.
     */
    int trackInfoScrollY;
    /**
     * Together with the next five strings, these fill the track-info dialog. A null or empty value
     * hides that field's heading, line and text, and all six survive restarts through the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info dialog 3 is fetching. It is saved as GettingTrackInfo, and onCreate treats a
     * restored value as an unfinished fetch.
     */
    AudioItem pendingTrackItem;
    /**
     * Fetch started by onPrepareDialog for dialog 3. onDestroy cancels it with interruption
     * allowed.
     */
    android.os.AsyncTask fetchTask;
    /**
     * True when the resource arrays describe a playlist that must be expanded through the playlist
     * manager. It decides between loading through the manager and building locally, and whether
     * onStop and onRestart talk to the manager.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshListAdapter may restart playback at track 0 and then clears it.
     * onCreate clears it before any adapter is bound.
     */
    boolean needsPlaylistSync;
    private boolean retainingConfig;
    /**
     * List scroll state handed from onRestoreInstanceState to onResume, which applies it once and
     * clears it.
     */
    private Parcelable listState;
    /**
     * Null until the options menu is built, and stays null when there is no refresh action. The
     * spinner methods check it before changing the action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can show it
     * later. It is also saved across restarts.
     */
    private boolean progressWhenReady;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    // Offset between list positions and playlist indexes.
    private int playlistOffset;
    /**
     * Shared with the receivers, which replace it when the manager delivers a playlist. It may be
     * null until a playlist is built or loaded.
     */
    Playlist playlist;
    PendingTask trackLoader;
    /**
     * Found lazily by resetSeekBar and set to null in onStop, so readers must check for null.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle, even when no view was found. The receivers compare it with
     * the no-track string, and it is saved as StatusText.
     */
    String statusText;
    /**
     * Bound playback service, cleared in onDestroy. Callers here check it for null, directly or
     * through isPlayingThisPlaylist, before using it.
     */
    AudioService audioService;
    private Radio56902$AudioServiceReceiver audioServiceReceiver;
    /**
     * Set when the cache service is bound. onStart binds the cache connection only while it is
     * false, and onStop unbinds and clears it only while it is true.
     */
    boolean playerWasActive;
    /**
     * Bound cache service. When it is null, the context-menu cache actions fall back to sending
     * intents to the cache service.
     */
    AudioCacheService audioCacheService;
    private Radio56902$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means not resolved yet. onCreate resolves it once and keeps a value that is already set.
     */
    int themeId = -1;
    private SourceType sourceMode = SourceType.STREAM;
    /**
     * Created on first use and reused, so repeated messages change the text of one toast instead
     * of creating a new one each time.
     */
    private Toast toast = null;
    /**
     * serviceBound and bindPending together stop onStart and playTrackAt from binding the playback
     * connection twice. onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * These flags decide which context-menu entries are added and whether their handlers act. Only
     * sharing is on by default.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    boolean flagH = false;
    /**
     * Created with the activity, so posted runnables run on the thread that created the activity.
     */
    private final Handler uiHandler = new Handler();
    private int lastRotationValue = -1;
    private ServiceConnection playerConnection = new RadioPlaybackServiceConnection(this);
    private ServiceConnection listConnection = new RadioCacheServiceConnection56902(this);
    /**
     * Started and stopped through startProgressTicker and stopProgressTicker as the service
     * changes state.
     */
    ProgressTicker2 spinnerHelper = new ProgressTicker2(new ControlsVisibilityBlinker(this));
    /**
     * Posted on timeCurrentView one second after refreshPlaybackUi sees the service playing, and
     * removed again in onStop.
     */
    Runnable positionUpdater = new ProgressUpdater2(this);

    static String formatTime(int n2) {
        return TimeFormatter.format(n2);
    }

    /**
     * Builds the "listening to" text for an item. For example, title "Song", no album, artist
     * "Band" and year "1999" gives "Song (Band, 1999)", with the item's name appended after a
     * space when it is named. With an empty title only the name is used, or an empty string, and a
     * null item also gives an empty string. The result is always wrapped in the listening_to
     * resource.
     */
    private String describeItem(AudioItem audioItem) {
        String string;
        if (audioItem != null) {
            string = audioItem.getTitle();
            if (string != null && string.length() > 0) {
                String string2 = audioItem.getAlbum();
                String string3 = audioItem.getArtist();
                String string4 = audioItem.getYear();
                boolean bl = string2 != null && string2.length() > 0;
                boolean bl2 = string3 != null && string3.length() > 0;
                boolean bl3 = string4 != null && string4.length() > 0;
                if (bl || bl2 || bl3) {
                    String string5 = string + " (";
                    if (bl) {
                        string5 = string5 + string2;
                        if (bl2) {
                            string5 = string5 + ", " + string3;
                        }
                        if (bl3) {
                            string5 = string5 + ", " + string4;
                        }
                    } else if (bl2) {
                        string5 = string5 + string3;
                        if (bl3) {
                            string5 = string5 + ", " + string4;
                        }
                    } else if (bl3) {
                        string5 = string5 + string4;
                    }
                    string = string5 + ")";
                }
                if (audioItem.isNamed()) {
                    if (string.length() > 0) {
                        string = string + " ";
                    }
                    string = string + audioItem.getName();
                }
            } else {
                String string6 = audioItem.getName();
                if (string6 != null && string6.length() > 0) {
                    string = audioItem.getName();
                } else {
                    string = "";
                }
            }
        } else {
            string = "";
        }
        return this.getString(R.string.listening_to, string);
    }

    /**
     * Checks each precondition in turn before starting SetRingtoneService, with a toast for each
     * failure: external storage mounted, a playlist, a valid index, a non-stream source, and a
     * phone service when the type is ringtone. The type must be one of the three RingtoneManager
     * types, or getTypeLabel throws while building a message.
     */
    private void setAsRingtone(int n2, int n3) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem audioItem;
                if (this.playlist.isValidIndex(n2)) {
                    audioItem = this.playlist.getItem(n2);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getTypeLabel(n3)), Toast.LENGTH_LONG).show();
                    } else if (!this.hasPhoneService() && n3 == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", n3);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getTypeLabel(n3)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist if it is no older than the given
     * age in milliseconds. The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast.
     */
    private void loadPlaylistWithMaxAge(long l2) {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.action.LOAD", null, this, Radio56902_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56902_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", l2);
        this.startService(intent);
    }

    /**
     * Binds the current playlist to the list. The adapter is created on the first call and reused
     * afterwards, and the scroll position saved by saveListPosition is restored. A pending sync
     * may restart playback, and a new cache sync task is started each time. A null list view makes
     * the whole call do nothing.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio56902));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
            if (sharedPreferences != null) {
                int n2 = sharedPreferences.getInt("listIndex", 0);
                int n3 = sharedPreferences.getInt("listTop", 0);
                // The saved index and pixel offset both default to 0, so with nothing saved the
                // list opens at the top.
                this.getListView().setSelectionFromTop(n2, n3);
            }
            if (this.needsPlaylistSync && this.playlist != null && this.audioService != null) {
                boolean bl = this.playlist.matchesPlaylist(this.audioService.getPlaylist());
                // Playback restarts at track 0 when the service is preparing, or when it has a
                // track loaded from a different playlist. An idle service is left alone, but the
                // flag is cleared either way.
                if (this.audioService.isPreparing() || this.audioService.isLoaded() && !bl) {
                    this.playTrackAt(0);
                }
                this.needsPlaylistSync = false;
            }
            this.cacheSyncTask = new CacheSyncTask56902();
            this.cacheSyncTask.radio = this;
            this.cacheSyncTask.execute();
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist. The mode is
     * saved under PLAYLIST_MODE with a synchronous commit, and a toast is shown only for a
     * non-empty message, which the options menu never passes.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String string) {
        if (this.playlist != null) {
            this.playlist.setMode(playlistMode);
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setMode(playlistMode);
        }
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                // The enum name is stored, so renaming a PlaylistMode constant makes values saved
                // earlier unreadable by name.
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (string != null && string.length() > 0) {
            this.showToast(string);
        }
    }

    /**
     * Unlike setPlaylistMode, the service gets the repeat mode through its own setRepeat rather
     * than through its playlist. The mode is then saved as REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String string) {
        if (this.audioService != null) {
            this.audioService.setRepeat(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeat(repeatMode);
        }
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (string != null && string.length() > 0) {
            this.showToast(string);
        }
    }

    private void showToast(String string) {
        if (string != null && string.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(string);
                this.toast.show();
            }
        }
    }

    /**
     * The pause button shows only when the caller reports playing and the service plays this
     * playlist; in every other case the play button shows. For example, a service playing another
     * playlist leaves play visible even when bl is true.
     */
    void updatePlayPauseButtons(boolean bl) {
        int n2 = bl && this.isPlayingThisPlaylist() ? 1 : 0;
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (n2 != 0) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (n2 != 0) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    boolean syncServiceState() {
        return true;
    }

    // Whether the service starts a playlist handed over on connect by itself: never from here.
    boolean currentTrackIndex() {
        return false;
    }

    // Plays the first track of a reloaded list, then clears the request.
    void syncPlaylistPosition() {
        this.playTrackAt(0);
    }

    /**
     * After this the next refreshListAdapter no longer restarts playback.
     */
    void restorePlaylistState() {
        this.needsPlaylistSync = false;
    }

    /**
     * From now on the cache actions in the context menu send intents instead of calling the
     * service, and isCached returns false.
     */
    void clearCacheState() {
        this.audioCacheService = null;
    }

    // Clear the track-info task, the item it was fetched for, and the dialog's scroll offset.
    void resetTrackInfo() {
        // Only fetchTask is reset here; updateTrackInfoProgress and refreshTrackInfoViews reset
        // the item and the scroll offset.
        this.fetchTask = null;
    }

    void updateTrackInfoProgress() {
        // Once this is null, onSaveInstanceState stops saving GettingTrackInfo, so a restart will
        // not treat the fetch as unfinished.
        this.pendingTrackItem = null;
    }

    void refreshTrackInfoViews() {
        this.trackInfoScrollY = 0;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the service maps it to.
     */
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Plays the track at a playlist index. The index is stored on the playlist first, then the
     * playlist is handed to the service with autoplay off and a play intent carrying the index is
     * sent. The intent is also used to bind when no binding exists yet. The adapter must already
     * be set, because the row is looked up through it.
     */
    void playTrackAt(int n2) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(n2);
        }
        if ((AudioItem)this.getListAdapter().getItem(n2) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoplay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", n2);
            this.startService(intent);
            // Dropping the cached view makes refreshPlaybackUi take the title from the service
            // again on its next run.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindPending = true;
                this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
            } else {
                this.refreshPlaybackUi();
            }
        }
    }

    // Hands the loaded playlist to the service, keeping the track that is currently playing selected.
    void syncServicePlaylist(Playlist loaded) {
        if (this.audioService != null && loaded != null) {
            Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                Playlist.reset();
                // If the service already holds the activity's own playlist object, the index is
                // left as it is and only the state is copied across.
                if (!current.isSameAs(this.playlist)) {
                    // A loaded list that does not match the service's playlist is never handed
                    // over, and the service keeps what it has.
                    if (!current.matchesPlaylist(loaded)) {
                        return;
                    }
                    int n2 = current.getCurrentIndex();
                    // The service's index is kept only if it still points at the item the service
                    // is playing. Otherwise the item is looked up in the loaded list, first as an
                    // item and then by its name as a URI. For example, if the item now sits at
                    // position 2 of the loaded list, index 2 is used.
                    if (n2 == -1 || !AudioItem.isSameTrack(current.getItem(n2), this.audioService.getCurrentItem())) {
                        AudioItem audioItem = this.audioService.getCurrentItem();
                        if (audioItem != null) {
                            n2 = loaded.indexOf(audioItem);
                            if (n2 == -1) {
                                n2 = loaded.indexOfUri(audioItem.getName());
                            }
                        } else {
                            n2 = -1;
                        }
                    }
                    // A -1 from the lookup leaves the loaded list's own index unchanged.
                    if (loaded.isValidIndex(n2)) {
                        loaded.setCurrentIndex(n2);
                    }
                }
                // The service's state is copied so the list shows the same playing or paused state
                // as the service.
                loaded.setState(this.audioService.getState());
            }
            this.audioService.setPlaylist(loaded);
            this.audioService.refresh();
        }
    }

    /**
     * The view is found on first use and again after onStop has dropped it. If the layout has no
     * such view, the text is discarded.
     */
    void setElapsedText(String string) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(string);
        }
    }

    /**
     * Accepts only the three RingtoneManager types and throws IllegalArgumentException for
     * anything else.
     */
    private String getTypeLabel(int n2) {
        String string;
        switch (n2) {
            case RingtoneManager.TYPE_RINGTONE: {
                string = this.getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                string = this.getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                string = this.getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + n2);
            }
        }
        return string;
    }

    /**
     * statusText is updated even when no title view exists, so the text is still saved and
     * compared later.
     */
    void setTrackTitle(String string) {
        this.statusText = string;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(string);
        }
    }

    /**
     * Builds an empty playlist with the current mode and repeat OFF, and gives it to the manager
     * through the static hand-off. The manager is then sent an EXPAND request carrying the
     * resource-array ids and asked to save afterwards, and the spinner is shown. The
     * PLAYLIST_EXPANDED or ERROR broadcast later hides the spinner.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio56902_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setFileName("Radio56902/radio_playlist_339320_315366_56902").setLoadMode(PlaylistLoadMode.AUTOMATIC).setMode(this.getPlaylistMode()).setRepeat(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (playlist != null) {
            Radio56902_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56902_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56902_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56902_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56902_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56902_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshSpinner();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        // When no playlist could be built, the list is rebound to whatever playlist the activity
        // already holds.
        this.refreshListAdapter(this.getListView());
    }

    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getMode();
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Saves the first visible row and its top offset in pixels. For example, a first row scrolled
     * 20 px off the top saves listTop -20, which setSelectionFromTop restores exactly. The
     * playlist's state and current index are saved in the same commit.
     */
    private void saveListPosition() {
        int n2 = this.getListView().getFirstVisiblePosition();
        View view = this.getListView().getChildAt(0);
        int n3 = view == null ? 0 : view.getTop();
        SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", n2);
                editor.putInt("listTop", n3);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Compares the activity's playlist with the service's using matchesPlaylist, so two separate
     * objects describing the same list count as a match. False while either one is missing.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matchesPlaylist(this.audioService.getPlaylist());
    }

    /**
     * Nothing happens while the elapsed-time view has not been found, so the ticker does not start
     * before setElapsedText or onCreate lookups have found that view.
     */
    void startProgressTicker() {
        if (this.spinnerHelper != null && this.timeCurrentView != null) {
            this.spinnerHelper.start();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts as
     * none.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Chooses the share text in order of preference. While the service is active, its title
     * (unless it is the no-track text) is used, plus the current item's name. Otherwise the
     * playlist's current item is described. If the result is still empty, a "listening to" line
     * naming the app label is used.
     */
    private Intent buildShareIntent() {
        String string = "";
        if (this.audioService != null && this.audioService.isActive()) {
            String string2 = this.audioService.getTitle();
            if (string2 != null && string2.length() > 0 && !string2.equals(this.getString(R.string.no_track))) {
                string = this.getString(R.string.listening_to, string2);
            }
            AudioItem audioItem = this.audioService.getCurrentItem();
            if (audioItem != null && audioItem.isNamed()) {
                if (string.length() > 0) {
                    string = string + " ";
                }
                string = string + audioItem.getName();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            string = this.describeItem(this.playlist.getCurrentItem());
        }
        String string3 = string.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.getLabel(this, this.themeId)) : string;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, string3);
        return intent;
    }

    /**
     * hideRefreshSpinner is the counterpart. Both keep progressWhenReady false once the menu item
     * exists.
     */
    private void showRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressWhenReady = false;
        } else {
            // The spinner is shown once the options menu has been created.
            this.progressWhenReady = true;
        }
    }

    /**
     * Finds the seek bar if needed, so after onStop this is the call that looks it up again.
     */
    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setElapsedText("0:00");
    }

    /**
     * Clearing progressWhenReady also cancels a spinner request made before the menu existed.
     */
    final void hideRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressWhenReady = false;
    }

    /**
     * Updates the controls only while the service plays this playlist. An active service shows its
     * position, or 0:00 when the position is -1. While it is playing, one position update is
     * queued one second later, after any earlier one is removed so at most one is pending. The
     * buttons then follow isPlaying.
     */
    final void refreshPlaybackUi() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.isActive()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getTitle());
                }
                int n2 = this.audioService.getPosition();
                if (n2 != -1) {
                    this.setElapsedText(Radio56902.formatTime(n2));
                } else {
                    this.setElapsedText("0:00");
                }
                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.removeCallbacks(this.positionUpdater);
                    this.timeCurrentView.postDelayed(this.positionUpdater, 1000L);
                }
            } else {
                this.setElapsedText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name, so the playlist to save is passed through
     * setCurrentPlaylist before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.action.SAVE", null, this, Radio56902_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56902_playlist.json");
        Radio56902_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    void stopProgressTicker() {
        if (this.spinnerHelper != null) {
            this.spinnerHelper.stop();
        }
    }

    @Override
    protected void onActivityResult(int n2, int n3, Intent intent) {
        super.onActivityResult(n2, n3, intent);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * The play button hands the activity's playlist to the service and plays its current index, or
     * 0 without a playlist, using player type 3. Pause and stop send only the action. Prev and
     * next go through the service when it plays this playlist, and otherwise just move the local
     * selection and redraw.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int n3 = view.getId();
            if (n3 == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            } else if (n3 == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (n3 == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (n3 == R.id.prev) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    // With the service on another playlist, only the selection changes and nothing
                    // starts playing.
                    this.playlist.previous();
                    BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (n3 == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (n3 == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle here, so the next tap turns
                // shuffle off.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (n3 == R.id.indicator_repeat_box) {
                // Each tap moves on from the playlist's repeat mode: off, one track, all tracks.
                RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The menu item's id carries the list position, and playlistOffset is added to turn it into a
     * playlist index. The group id selects the action. A handled group returns true even when its
     * feature flag is off and nothing happens, and an id of -1 or an unknown group goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean bl;
        int n2 = menuItem.getItemId();
        if (n2 != -1) {
            n2 = this.playlistOffset + n2;
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (this.ringtoneEnabled) {
                        this.setAsRingtone(n2, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if (this.notificationEnabled) {
                        this.setAsRingtone(n2, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (this.alarmEnabled) {
                        this.setAsRingtone(n2, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: {
                    if (this.shareEnabled) {
                        Intent intent;
                        // The share text is built with describeItem, and falls back to naming the
                        // app label, as buildShareIntent does.
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(n2);
                            if (audioItem != null) {
                                String string = this.describeItem(audioItem);
                                String string2 = string.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.getLabel(this, this.themeId)) : string;
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, string2);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(n2);
                        if (audioItem != null) {
                            audioItem.getSource().isStream();
                            // The item is stored before showDialog(3), because onPrepareDialog
                            // reads pendingTrackItem to decide what to fetch.
                            this.pendingTrackItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                // Group 11 downloads with autoplay and group 12 without. Both skip streams and
                // items that cannot be cached, and both use the bound cache service or else an
                // intent.
                case 11: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(n2);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getName(), false, true);
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getName());
                            intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                            this.startService(intent);
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(n2);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getName(), false, false);
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getName());
                            intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                    break;
                }
                // Cancelling needs the bound cache service; without it this does nothing.
                case 13: {
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(n2);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getName());
                        }
                    }
                    break;
                }
                case 14: {
                    this.playTrackAt(n2);
                    break;
                }
                case 15: {
                    this.playTrackAt(n2);
                    break;
                }
                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing.
                case 16: {
                    if (this.audioService != null && this.playlist != null && this.playlist.matchesPlaylist(this.audioService.getPlaylist()) && this.playlist.matchesIndex(n2)) {
                        this.audioService.refresh();
                        this.audioService.setAutoplay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null && this.playlist.matchesPlaylist(this.audioService.getPlaylist()) && this.playlist.matchesIndex(n2)) {
                        this.audioService.refresh();
                        this.audioService.setAutoplay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                // Resets the row's cached playback progress to 0, and stops playback first if the
                // row is the track playing. The list redraws only when something was reset, which
                // needs either that match or a bound cache service.
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean bl2;
                        if (this.playlist.matchesPlaylist(this.audioService.getPlaylist()) && this.playlist.matchesIndex(n2)) {
                            this.audioService.refresh();
                            this.audioService.setAutoplay(false);
                            this.audioService.stopPlayback();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(n2), 0);
                            }
                            bl2 = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(n2), 0);
                            bl2 = true;
                        } else {
                            bl2 = false;
                        }
                        if (bl2) {
                            BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(n2);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCache(audioItem.getName());
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getName());
                            this.startService(intent);
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(menuItem);
                }
            }
            bl = true;
        } else {
            bl = super.onContextItemSelected(menuItem);
        }
        return bl;
    }

    /**
     * Sets up the screen. It inflates the radio controls into the stub, wires the buttons, applies
     * the theme and registers the context menu. It then restores saved dialog and title state and
     * either requests or builds the playlist. The receivers that get the manager's answers are
     * registered later, in onStart.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            View controls = viewStub.inflate();
            if (controls == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException illegalArgumentException) {
                        // Keep the default color if the value cannot be parsed.
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar, false, styleHelper.usesLogo(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, this.themeId);
        }
        ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        boolean bl;
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // True when the bundle shows a track-info fetch or dialog was in progress before the
            // restart.
            bl = this.pendingTrackItem != null || this.showingTrackInfo;
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            bl = false;
        }
        this.needsPlaylistSync = false;
        // When the manager is neither loading nor expanding, a new request can be made: an
        // expandable list is loaded through the manager, and any other list is built from the
        // resource arrays right here.
        if (!Radio56902_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio56902_track_types, R.array.Radio56902_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // A fresh start accepts a saved playlist up to 86400000 ms (24 hours) old. When a
                // track-info fetch or dialog is being restored, 0 is passed instead.
                long l2 = !this.showingTrackInfo && !bl ? 86400000L : 0L;
                this.loadPlaylistWithMaxAge(l2);
            } else {
                this.playlist = new PlaylistBuilder(this).setFileName("Radio56902/radio_playlist_339320_315366_56902").setResources(this, R.array.Radio56902_track_files, R.array.Radio56902_track_titles, R.array.Radio56902_track_descriptions, R.array.Radio56902_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setMode(this.getPlaylistMode()).setRepeat(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.refreshListAdapter(listView);
            }
        } else {
            // The manager is already busy, so no second request is sent. Expandability is
            // recomputed only on a fresh start, since a restore already read it from the bundle,
            // and the spinner is shown again if an expansion is running.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio56902_track_types, R.array.Radio56902_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio56902_PlaylistManager.isExpanding(this)) {
                this.showRefreshSpinner();
            }
        }
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this);
        AnalyticsHelper.track(this);
        Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotationValue = display.getRotation();
        }
    }

    /**
     * Entries are added with the raw list position as their item id, and onContextItemSelected
     * adds the offset later. Nothing is added for an invalid index. The track-info entry needs a
     * non-null item, and the ringtone entry also needs phone service.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        int n2 = adapterContextMenuInfo.position + this.playlistOffset;
        if (this.playlist != null && this.playlist.isValidIndex(n2)) {
            AudioItem audioItem = this.playlist.getItem(n2);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.hasPhoneService()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2 shows the track info and dialog 3 is the indeterminate progress shown while info is
     * fetched. The fetch itself starts in onPrepareDialog, so it runs each time dialog 3 is shown.
     */
    @Override
    protected Dialog onCreateDialog(int n2) {
        Dialog dialog;
        switch (n2) {
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new OkDialogListener(this)).setOnCancelListener(new CancelDialogListener(this)).create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTrackLoadListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(n2);
            }
        }
        return dialog;
    }

    /**
     * The share provider gets its intent now, so its text reflects the state when the menu is
     * built. The refresh item is kept only when needed, and a spinner requested before the menu
     * existed is shown here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareProviderEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)menuItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(this.buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                this.showRefreshSpinner();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info fetch and drops references to the service and the frosting image,
     * so nothing outlives the activity.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (this.fetchTask != null) {
            this.fetchTask.cancel(true);
            this.fetchTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        if (this.frostingView != null) {
            this.frostingView.setImageDrawable(null);
            this.frostingView.setBackgroundDrawable(null);
            this.frostingView = null;
        }
    }

    /**
     * A negative playlist index is ignored, and the superclass is called either way.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int n2, long l2) {
        int n3 = this.playlistOffset + n2;
        if (n3 >= 0) {
            this.playTrackAt(n3);
        }
        super.onListItemClick(listView, view, n2, l2);
    }

    /**
     * Shuffle items, and repeat items when there is no playlist, return false from the switch.
     * They then fall through to ActionBarHelper and the superclass even after acting.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean bl2;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                bl2 = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.buildShareIntent());
                bl2 = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                bl2 = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                bl2 = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    bl2 = true;
                    break;
                }
                bl2 = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    bl2 = true;
                    break;
                }
                bl2 = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    bl2 = true;
                    break;
                }
                bl2 = false;
                break;
            }
            // Selects the track that plays, or tells the user there is none.
            case R.id.goto_current_track: {
                if (this.isPlayingThisPlaylist() && this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
                    this.getListView().setSelection(this.playlist.getCurrentIndex() - this.playlistOffset);
                    bl2 = true;
                    break;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                bl2 = true;
                break;
            }
            case R.id.refresh: {
                // The position is saved first so the refreshListAdapter that follows the expansion
                // can restore it.
                this.saveListPosition();
                this.expandPlaylist();
                bl2 = true;
                break;
            }
            default: {
                bl2 = false;
            }
        }
        if (bl2) return true;
        if (ActionBarHelper.handleOptionsItem(this, menuItem)) return true;
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        // The position is saved on every pause, so refreshListAdapter can restore it after a
        // reload.
        this.saveListPosition();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int n2, Dialog dialog) {
        super.onPrepareDialog(n2, dialog);
        // For dialog 2, each of the four optional fields (artist, album, year, shoutcast) and the
        // description shows its heading, line and text only when it is non-empty. The title always
        // shows, with a placeholder when missing.
        if (n2 == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleView.setText(this.trackInfoTitle);
                    } else {
                        titleView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                View view2 = this.trackInfoView.findViewById(R.id.artist_heading);
                View view3 = this.trackInfoView.findViewById(R.id.artist_line);
                TextView view = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (view3 != null) {
                        view3.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(this.trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (view3 != null) {
                        view3.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                view2 = this.trackInfoView.findViewById(R.id.album_heading);
                view3 = this.trackInfoView.findViewById(R.id.album_line);
                view = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (view3 != null) {
                        view3.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(this.trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (view3 != null) {
                        view3.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                view2 = this.trackInfoView.findViewById(R.id.year_heading);
                view3 = this.trackInfoView.findViewById(R.id.year_line);
                view = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (view3 != null) {
                        view3.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(this.trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (view3 != null) {
                        view3.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                view2 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                view3 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (view3 != null) {
                        view3.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(this.trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (view3 != null) {
                        view3.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                view2 = this.trackInfoView.findViewById(R.id.description_heading);
                view3 = this.trackInfoView.findViewById(R.id.description_line);
                view = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (view3 != null) {
                        view3.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(this.trackInfoDescription);
                        view.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll restore is posted rather than run now, so it takes effect
                            // after the dialog has laid out its text.
                            scrollView.post(new ScrollToLastPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (view3 != null) {
                        view3.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        } else if (n2 == 3) {
            // For dialog 3, a stream is queried remotely by its name. A local asset is opened
            // under the playlist's folder, for example "radio" plus "a.mp3" gives "radio/a.mp3".
            // Any other item is fetched by name. If the asset cannot be opened, the fetch state is
            // cleared and a fallback is posted, and a missing item posts an error toast.
            AudioItem audioItem = this.pendingTrackItem;
            if (audioItem != null) {
                if (audioItem.getSource().isStream()) {
                    this.pendingTrackItem = audioItem;
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(new StreamMetadataHandler(this, audioItem));
                    this.fetchTask = remoteInfoTask;
                    remoteInfoTask.execute(new String[]{audioItem.getName()});
                } else {
                    this.pendingTrackItem = audioItem;
                    TrackInfoLoadHandler trackInfoLoadHandler = new TrackInfoLoadHandler(this, audioItem);
                    if (audioItem.isLocalAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoLoadHandler);
                        this.fetchTask = assetInfoTask;
                        try {
                            String string = audioItem.getName();
                            String string2 = this.playlist != null ? this.playlist.getFolder() : null;
                            String string3 = string2 != null && !"".equals(string2) ? string2 + "/" + string : string;
                            assetInfoTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(string3)});
                        }
                        catch (IOException iOException) {
                            iOException.printStackTrace();
                            this.fetchTask = null;
                            this.pendingTrackItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new TrackInfoFallbackRunnable(this, audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask2 remoteInfoTask2 = new RemoteInfoTask2(trackInfoLoadHandler);
                        this.fetchTask = remoteInfoTask2;
                        remoteInfoTask2.execute(new String[]{audioItem.getName()});
                    }
                }
            } else if (this.uiHandler != null) {
                this.uiHandler.post(new TrackInfoErrorToast56902(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable list talks to the manager here. EXPANDED status expands the list again,
     * and SAVED reloads the file if it is under 24 hours old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus playlistStatus = Radio56902_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                this.loadPlaylistWithMaxAge(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Held until onResume, which applies it to the list and then clears it so it is applied
        // only once.
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration-change restart. onPause clears it again.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the same keys that onCreate reads back. The dialog's scroll offset is re-read from its
     * scroll view only while the dialog is showing, and the saved offset is kept otherwise.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds the playback service with a START intent using player type 3, the same type the play
     * button sends, unless it is already bound or a bind is pending; bindPending is set before the
     * call. The cache service is bound while its flag is clear. Each receiver is registered only
     * if it is not registered already, and the controls are refreshed last.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.applyActionBarStyle(this.getSupportActionBar(), this.themeId);
        this.sourceMode = PodcastPreferences.getDefaultPlayMode(this);
        if (!this.serviceBound && !this.bindPending) {
            this.bindPending = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
        }
        if (!this.playerWasActive) {
            this.bindService(new Intent(this, AudioCacheService.class), this.listConnection, BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio56902$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Radio56902$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new Radio56902$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, intentFilter);
            }
        }
        this.refreshPlaybackUi();
    }

    /**
     * Undoes onStart and saves the expandable playlist unless the manager is still saving or
     * expanding. It cancels the cache sync, unbinds only the connections whose flags are set,
     * unregisters the receivers, and removes any queued position update. It then drops the cached
     * title and seek-bar views so the next start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio56902_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindPending = false;
        }
        if (this.playerWasActive) {
            this.unbindService(this.listConnection);
            this.playerWasActive = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.removeCallbacks(this.positionUpdater);
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshSpinner();
        LifecycleTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
