/*
 * Shows a radio playlist in a list screen and drives playback through a bound playback service,
 * which it controls by sending action intents and follows through its broadcasts to update the
 * title, elapsed time, seek bar and play/pause buttons. The playlist is either built at once from
 * resource arrays or, when expandable, obtained from a playlist manager service that loads a saved
 * JSON file or expands the resource entries and answers by broadcast; the receiver then installs
 * it, syncs it into the playback service and shows it. Context and option menus set ringtones,
 * share, open track info dialogs, manage cached downloads and switch shuffle and repeat modes,
 * which are persisted in shared preferences. Service bindings and receivers are set up in onStart
 * and released in onStop, and the list scroll position is written in onPause and read back
 * whenever the playlist is shown.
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

public class Radio56945 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by every instance; in the shown code it is consulted only in onCreate to decide
     * whether the action bar uses a logo.
     */
    private static ThemeHelper themer = new ThemeHelper();
    private static boolean useDefaultStyle = true;
    /**
     * Decides whether the playlist goes through the playlist manager service; when true, onStop
     * saves the playlist and onRestart reloads or re-expands it. Survives recreation under
     * "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;

    /**
     * Looked up lazily by resetSeekBar and cleared in onStop, so the next lookup after a restart
     * finds it again.
     */
    SeekBar seekBar;
    /**
     * Also serves as the view that positionUpdateRunnable is posted on, so removing callbacks from
     * it cancels the pending position update.
     */
    TextView timeCurrentView;
    /**
     * Null until a service connection supplies it and again after onDestroy; most callers test it
     * before sending intents or reading state.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing so it can be
     * saved in the bundle and compared against the no-track string when playback stops.
     */
    String statusText;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Package-private so the service connection objects can read and change it.
     */
    boolean serviceConnected;
    private boolean retainingConfiguration;
    private View trackInfoView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    PendingTask playlistLoadTask;
    /**
     * A fresh task is started on each showPlaylist call and cancelled in onStop; its radio field
     * is set before it runs.
     */
    private CacheRefreshTask loadPlaylistTask;
    /**
     * Added to list row positions to get playlist indexes, and subtracted again when scrolling the
     * list to the current track.
     */
    private int listOffset;
    private MenuItem refreshMenuItem;
    /**
     * Records that refresh progress was asked for before the options menu existed, so
     * onCreateOptionsMenu can show it once the refresh item is found; saved as
     * "StartProgressWhenActionReady".
     */
    private boolean refreshInProgress;
    TrackInfoTask trackInfoTask;
    /**
     * True while the track info dialog is meant to be shown; onPrepareDialog fills the dialog only
     * in that case.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState so the description
     * keeps its place after recreation.
     */
    int trackInfoScrollY;
    /**
     * These strings fill the track info dialog sections; each empty or null one hides its heading,
     * rule and text, and all are saved in the bundle.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    Playlist playlist;
    /**
     * The item whose details the progress dialog (id 3) is fetching; saved under
     * "GettingTrackInfo" so a recreated screen still knows a lookup was under way.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * -1 means not yet resolved; onCreate fetches the theme id only then, and the share fallback
     * and action bar styling use it.
     */
    int themeId = -1;
    private SourceType playerPreferences;
    private Toast statusToast;
    boolean serviceBound;
    private boolean serviceBindRequested;
    /**
     * These flags gate both which context menu entries are added and whether the chosen entry is
     * acted on; the constructor enables only sharing.
     */
    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;
    private boolean shareEnabled;
    private boolean shareActionEnabled;
    boolean pendingAction;
    /**
     * Created in the constructor with the no-argument Handler constructor, so it posts to the
     * looper of the thread that constructs the activity; used for the track info fallbacks in
     * onPrepareDialog.
     */
    private final Handler mainHandler;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int lastRotation;
    private ServiceConnection audioServiceConnection;
    private AudioServiceReceiver audioServiceReceiver;
    private ServiceConnection audioCacheConnection;
    /**
     * Ticker around the blink runnable: started while playback is paused and stopped on the other
     * states, after which the time view is forced visible.
     */
    ProgressTicker2 positionUpdater;
    /**
     * Posted on the time view one second after updatePlayer sees the service playing; any earlier
     * pending copy is removed first so only one is queued.
     */
    Runnable positionUpdateRunnable;
    /**
     * When true, showPlaylist starts the first track once the playlist is shown; onCreate resets
     * it to false.
     */
    boolean playOnLoad;
    /**
     * The refresh menu item is kept only while this is true; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * List scroll state from the saved bundle, applied once in onResume and then cleared.
     */
    private Parcelable savedListState;

    /**
     * The connection, ticker and runnable objects all receive this activity so their callbacks can
     * reach its package-private fields and methods.
     */
    public Radio56945() {
        this.playerPreferences = SourceType.STREAM;
        this.statusToast = null;
        this.serviceBound = false;
        this.serviceBindRequested = false;
        this.ringtoneEnabled = false;
        this.notificationSoundEnabled = false;
        this.alarmSoundEnabled = false;
        this.shareEnabled = true;
        this.shareActionEnabled = false;
        this.pendingAction = false;
        this.mainHandler = new Handler();
        this.lastRotation = -1;
        this.audioServiceConnection = new PlaybackServiceConnection56945(this);
        this.audioCacheConnection = new CacheServiceConnection56945(this);
        this.positionUpdater = new ProgressTicker2(new BlinkRunnable56945(this));
        this.positionUpdateRunnable = new ProgressRunnable56945(this);
    }

    /**
     * Builds the share line for one item. Example: title "Song", artist "A", no album, year "1999"
     * gives "Song (A, 1999)", and a shareable link appends " " plus the URI. With no title the URI
     * alone is used, and a null item gives an empty string; in every case the result is passed
     * through the listening_to format string.
     */
    private String buildShareText(AudioItem item) {
        String text;
        if(item != null) {
            text = item.getTitle();
            if(text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parenthetical is added only when at least one of artist, album or year is
                // non-empty, so a bare title never gets empty brackets.
                if(hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    // Comma separators are placed only between present parts: artist first, then
                    // album, then year, whichever exist.
                    if(hasArtist) {
                        details = details + artist;
                        if(hasAlbum) {
                            details = details + ", " + album;
                        }
                        if(hasYear) {
                            details = details + ", " + year;
                        }
                    } else if(hasAlbum) {
                        details = details + album;
                        if(hasYear) {
                            details = details + ", " + year;
                        }
                    } else if(hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // The link is appended after the details so the sentence reads title, details,
                // then URI, separated by one space.
                if(item.hasShareableLink()) {
                    if(text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                // Without a title the URI stands in for it and the shareable-link step is not
                // reached, so the URI is not appended a second time.
                String uri = item.getUri();
                if(uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return this.getString(R.string.listening_to, text);
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the position
     * maps to an item, that the item is not a live stream, and that a ringtone request runs on a
     * device with telephony; each failed check shows its own toast. On success the work is handed
     * to SetRingtoneService, whose RINGTONE_SET or ERROR broadcast reaches the receiver registered
     * in onStart.
     */
    private void setRingtone(int position, int ringtoneType) {
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if(this.playlist != null) {
                AudioItem item;
                // An out-of-range position is turned into a null item here so it ends in the
                // could-not-get-selected-item toast rather than a lookup on a bad index.
                if(this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                } else {
                    item = null;
                }
                if(item != null) {
                    if(item.getType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if(!this.hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist folder and the RingtoneManager
                        // type constant through these three extras.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // ringtoneTypeName throws for any type other than the three RingtoneManager constants,
            // so callers must pass one of those.
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing the maximum
     * accepted age in milliseconds; the answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast, and the latter makes the receiver expand the playlist instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56945.PlaylistManager.action.LOAD", null, this, Radio56945_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56945_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Puts the current playlist into the list and restores its scroll position; a null list view
     * skips all of it, including the cache refresh task.
     */
    private void showPlaylist(ListView listView) {
        if(listView != null) {
            // The adapter is created only once; later calls swap the playlist into the existing
            // adapter so the list keeps the same adapter object.
            if(this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio56945));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            // Reads back the first visible row and its pixel offset written by saveListPosition;
            // with no saved values the list goes to row 0 at offset 0.
            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if(preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }
            // Example for playOnLoad: if the service is idle, or is active on a different
            // playlist, track 0 of this playlist starts; if it is already playing this playlist
            // nothing is restarted. The flag is cleared either way so this happens only once per
            // request.
            if(this.playOnLoad && this.playlist != null && this.audioService != null) {
                boolean isServicePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if(this.audioService.isIdle() || this.audioService.isActive() && !isServicePlaylist) {
                    this.playTrack(0);
                }
                this.playOnLoad = false;
            }
            // A new CacheRefreshTask runs each time the playlist is shown; the radio field must be
            // set before execute so the task can reach this activity.
            this.loadPlaylistTask = new CacheRefreshTask();
            this.loadPlaylistTask.radio = this;
            this.loadPlaylistTask.execute();
        }
    }

    /**
     * Applies the mode to both the screen's playlist and the service's playlist, which may be
     * different objects, then persists its enum name under "PLAYLIST_MODE" in the preferences file
     * named after AudioActivity.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if(this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist;
        if(this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if(servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the stored mode is in place before this method
                // returns.
                editor.commit();
            }
        }
        // A null or empty message makes the change silent; the options menu passes null, while the
        // shuffle button passes a text.
        if(message != null && message.length() > 0) {
            this.displayStatusMessage(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode: the service is told directly, the screen's playlist is
     * updated, and the enum name is stored under "REPEAT_MODE" in the same preferences file.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if(this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0) {
            this.displayStatusMessage(message);
        }
    }

    /**
     * One toast is reused so quickly repeated status messages replace the visible text instead of
     * queuing several toasts.
     */
    private void displayStatusMessage(String message) {
        if(message != null && message.length() > 0) {
            if(this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(this.statusToast != null) {
                this.statusToast.setText(message);
                this.statusToast.show();
            }
        }
    }

    /**
     * The pause button shows only when playback is running and the service's playlist is this
     * screen's playlist; otherwise the play button shows. Example: the service playing another
     * screen's playlist leaves the play button visible here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && this.isServicePlayingPlaylist();
        // The buttons are looked up lazily because they live in the controls layout inflated from
        // the view stub.
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if(this.playButton != null) {
            if(showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if(this.pauseButton != null) {
            if(showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service gives for that URI.
     */
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Starts playback of the playlist entry at the given index. The list adapter must already be
     * set, because the item is read from it; a null item or missing service makes the call do
     * nothing beyond setting the current index.
     */
    void playTrack(int position) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
        if(item != null && this.audioService != null) {
            // The service is given this playlist and notified before the play intent is sent, so
            // the track index in the intent refers to this playlist.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.notifyPlaylistChanged();
            this.audioService.setKeepPosition(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
            // Sending the play intent with startService as well as binding keeps the service
            // running independently of the binding.
            this.startService(intent);
            // Clearing the cached title view makes updatePlayer, which sets the title only when
            // that view is null, refresh the title for the new track.
            this.trackTitleView = null;
            // When no binding is in place the same intent is used to bind, and
            // serviceBindRequested stops onStart from binding a second time while this bind is
            // pending.
            if(!this.serviceBound) {
                this.serviceBindRequested = true;
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.updatePlayer();
            }
        }
    }

    /**
     * Hands a newly loaded or expanded playlist to the service while keeping the service's current
     * track. If the service holds a different playlist altogether (not the same playlist id), the
     * method returns without touching the service.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if(this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if(servicePlaylist != null) {
                Playlist.syncState();
                if(!servicePlaylist.isEqualTo(this.playlist)) {
                    if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Example: the service's index is 3 but its item at 3 is not the service's
                    // current item; the current item is then looked up in the new playlist, first
                    // as an object and then by URI, and if found at 5 the new playlist's current
                    // index becomes 5. No match gives -1, which is not applied.
                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if(currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if(index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if(newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's player state so row states match what
                // the service is doing.
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Writes the given text to the elapsed-time view, looking the view up on first use; nothing
     * happens if the layout has no such view.
     */
    void setElapsedTime(String time) {
        if(this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }
        if(this.timeCurrentView != null) {
            this.timeCurrentView.setText(time);
        }
    }

    /**
     * Maps the three RingtoneManager type constants to their display strings for the error toasts;
     * any other value throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String name;
        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * The text is stored before the view lookup so it is kept for the saved state even when the
     * title view does not exist.
     */
    private void setTrackTitle(String status) {
        this.statusText = status;
        if(this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if(this.trackTitleView != null) {
            this.trackTitleView.setText(status);
        }
    }

    /**
     * Starts a playlist expansion: a playlist with the fixed id, the current shuffle mode, repeat
     * off and this class as owner is built without loading tracks and placed as the manager's
     * current playlist, then the manager is sent the resource array ids to fill it from and is
     * told to save it to the JSON file afterwards. The outcome arrives as PLAYLIST_EXPANDED or an
     * ERROR broadcast, either of which can hide the progress shown here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56945.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio56945_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setId("Radio56945/radio_playlist_339320_315366_56945").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.currentPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if(newPlaylist != null) {
            Radio56945_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56945_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56945_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56945_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56945_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56945_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.showPlaylist(this.getListView());
        }
    }

    /**
     * Prefers the screen's playlist mode, then the service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode currentPlaylistMode() {
        PlaylistMode mode = null;
        if(mode == null) {
            if(this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if(this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top pixel offset; a list scrolled part way into row 4
     * might store index 4 with top -40. With no children the offset is 0.
     */
    private void saveListPosition() {
        int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        View firstChild = this.getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                // The player state name and current track index are stored alongside the scroll
                // position only when a playlist exists.
                if(this.playlist != null) {
                    editor.putString("playerState", this.playlist.getState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Compares playlists with isSamePlaylist rather than by reference, so a reloaded copy of the
     * same playlist still counts; it says nothing about whether playback is running.
     */
    final boolean isServicePlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Stops the ticker and leaves the time view visible; both the ticker and the time view must
     * exist for this to act.
     */
    private void stopTimeBlinking() {
        if(this.positionUpdater != null && this.timeCurrentView != null) {
            this.positionUpdater.stop();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager is treated as having telephony; only a reported phone type of
     * NONE counts as no telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text unless it is empty or equals the no-track string,
     * appending the current item's URI when it has a shareable link. Without a current service
     * track it falls back to the screen playlist's current item, and when both give nothing it
     * shares listening_to with the screen title.
     */
    private Intent buildShareIntent() {
        String text = "";
        if(this.audioService != null && this.audioService.hasCurrentTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = this.audioService.getCurrentItem();
            if(item != null && item.hasShareableLink()) {
                if(text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.buildShareText(this.playlist.getCurrentItem());
        }
        String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ActivityHelper.getActivityTitle(this, this.themeId)) : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Replaces the refresh item's action view with an indeterminate progress layout; if the menu
     * does not exist yet the request is remembered so onCreateOptionsMenu can apply it.
     */
    private void showRefreshProgress() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
        } else {
            // The menu is not built yet; show the progress once it is.
            this.refreshInProgress = true;
        }
    }

    /**
     * Resets the seek bar to 0 and the elapsed time to "0:00"; the seek bar is looked up lazily
     * because onStop clears it.
     */
    private void resetSeekBar() {
        if(this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if(this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setElapsedTime("0:00");
    }

    /**
     * Restores the refresh item's normal look and clears the pending request so a later menu build
     * does not show progress again.
     */
    final void hideRefreshProgress() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.refreshInProgress = false;
    }

    /**
     * Refreshes title, elapsed time and buttons from the service, but only while the service plays
     * this screen's playlist.
     */
    final void updatePlayer() {
        if(this.audioService != null && this.isServicePlayingPlaylist()) {
            if(this.audioService.hasCurrentTrack()) {
                // The title is set only when the cached title view is null, which happens after
                // playTrack or onStop cleared it; setTrackTitle then finds the view again.
                if(this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                // A position of -1 shows "0:00"; otherwise the service position is formatted by
                // TimeFormatter.
                if(position != -1) {
                    this.setElapsedTime(TimeFormatter.format(position));
                } else {
                    this.setElapsedTime("0:00");
                }
                // While playing, the pending update is removed before a new one is posted one
                // second later, so repeated calls never queue more than one.
                if(this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.removeCallbacks(this.positionUpdateRunnable);
                    this.timeCurrentView.postDelayed(this.positionUpdateRunnable, 1000L);
                }
            } else {
                this.setElapsedTime("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The manager reads the playlist from its static current-playlist slot, so that slot is set
     * before the SAVE intent is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56945.PlaylistManager.action.SAVE", null, this, Radio56945_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56945_playlist.json");
        Radio56945_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    void startTimeBlinking() {
        if(this.positionUpdater != null) {
            this.positionUpdater.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The tracker is told before super, since the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport and mode buttons in the controls layout.
     */
    @Override
    public void onClick(View v) {
        if(v != null) {
            int id = v.getId();
            if(id == R.id.play) {
                if(this.audioService != null) {
                    // Play hands this playlist to the service and starts it at the playlist's
                    // current index, or 0 without a playlist, with the same player type value
                    // onStart binds with.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            } else if(id == R.id.pause) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.stop) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.prev) {
                // If the service is playing this playlist it moves to the previous track itself;
                // otherwise only the playlist's current index moves and the list is redrawn.
                if(this.isServicePlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.next) {
                if(this.isServicePlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL turns shuffle off, so pressing toggles between
                // the two modes.
                if(this.currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if(id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
                // cycle starts from OFF, so the first press sets ONE_TRACK on the service only.
                RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch(repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the list row position set in onCreateContextMenu, and listOffset turns
     * it into a playlist index; the group id selects the action. An id of -1 or an unknown group
     * goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if(itemId != -1) {
            int position = this.listOffset + itemId;
            switch(item.getGroupId()) {
                case 1:
                    // The enabling flags are checked again here because they are read when the
                    // entry is chosen, not only when the menu was built.
                    if(this.ringtoneEnabled) {
                        this.setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if(this.notificationSoundEnabled) {
                        this.setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if(this.alarmSoundEnabled) {
                        this.setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if(this.shareEnabled) {
                        Intent intent;
                        if(this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(position);
                            if(audioItem != null) {
                                String text = this.buildShareText(audioItem);
                                // buildShareText always formats through listening_to, and the
                                // fallback shares listening_to with the screen title for an empty
                                // result.
                                String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ActivityHelper.getActivityTitle(this, this.themeId)) : text;
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if(intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if(this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // Only the item is stored here; showing dialog 3 makes onPrepareDialog
                            // start the lookup task for it.
                            this.pendingTrackInfoItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if(this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        // Only cacheable items that are not live streams are downloaded; the bound
                        // service is used directly when present, otherwise a DOWNLOAD intent
                        // starts the cache service with the URI and the autoplay choice.
                        if(audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if(this.audioCacheService != null) {
                                // The third argument matches the AUTOPLAY extra used on the
                                // unbound path: true here, false in the next group.
                                this.audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if(this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback for
                    // it.
                    if(this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    this.playTrack(position);
                    break;
                case 15:
                    this.playTrack(position);
                    break;
                case 16:
                    // Pause and stop act only when the position is the current track of the
                    // playlist the service is playing, so acting on another row does not disturb
                    // playback.
                    if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.notifyPlaylistChanged();
                        this.audioService.setKeepPosition(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.notifyPlaylistChanged();
                        this.audioService.setKeepPosition(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 18:
                    if(this.audioService != null && this.playlist != null) {
                        boolean changed;
                        // For the track that is currently playing the player is released before
                        // the cache entry for its source is reset to 0; any other row just has its
                        // cache entry reset. The list redraws only when one of these happened.
                        if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setKeepPosition(false);
                            this.audioService.releasePlayer();
                            if(this.audioCacheService != null) {
                                this.audioCacheService.resetItem(this.playlist.getItemSource(position), 0);
                            }
                            changed = true;
                        } else if(this.audioCacheService != null) {
                            this.audioCacheService.resetItem(this.playlist.getItemSource(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if(changed) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if(this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem != null) {
                            // Deleting uses the bound cache service when present, otherwise a
                            // DELETE intent carrying the URI starts the cache service.
                            if(this.audioCacheService != null) {
                                this.audioCacheService.deleteCached(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                this.startService(intent);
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

    /**
     * Builds the screen, restores saved dialog and refresh state, and starts getting the playlist;
     * playback service binding and receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.audio_list);
        // The controls come from a view stub filled with the radio controls layout; if inflation
        // yields nothing the stub is hidden.
        ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if(stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated controls keep the id from their own layout instead
            // of taking a new one.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if(controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if(titleView != null) {
                    try {
                        // A color string that cannot be parsed throws IllegalArgumentException,
                        // which leaves the title's default color.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch(IllegalArgumentException e) {
                        // Keep the default text color.
                    }
                }
            }
        }
        // Each transport button sends its clicks to onClick; a button missing from the layout is
        // skipped.
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if(this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if(this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if(this.themeId == -1) {
            this.themeId = ActivityHelper.getThemeId(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            // The shared theme helper decides whether the action bar shows a logo for the list
            // screen.
            ActivityHelper.configureActionBar(actionBar, false, themer.usesLogo(this, "list"));
            ActivityHelper.applyActionBarTheme(this, actionBar, this.themeId);
        }
        ListView listView = this.getListView();
        // Registering the list makes a long press build the per-track menu in onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if(this.backgroundImage != null) {
            ImageHelper.setBackgroundImage(this.backgroundImage, this.getResources(), R.drawable.radio56945_background_image);
        }
        View frosting = this.findViewById(R.id.background_frosting);
        if(frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        boolean trackInfoPending;
        if(icicle != null) {
            this.showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfoItem = (AudioItem)icicle.getParcelable("GettingTrackInfo");
            // A lookup in progress counts as pending even if the dialog itself was not showing.
            trackInfoPending = this.pendingTrackInfoItem != null ? true : this.showingTrackInfo;
            this.trackInfoTitle = icicle.getString("TrackInfoTitle");
            this.trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            this.trackInfoArtist = icicle.getString("TrackInfoArtist");
            this.trackInfoYear = icicle.getString("TrackInfoYear");
            this.trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = icicle.getString("TrackInfoDescription");
            this.trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            this.statusText = icicle.getString("StatusText");
            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            // These three flags come back from the bundle so the refresh item and its progress
            // match the screen before recreation.
            this.refreshInProgress = icicle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        this.playOnLoad = false;
        // When the manager is idle the playlist is requested now; while it is still loading or
        // expanding, its broadcast delivers the result once the receiver is registered in onStart.
        if(!Radio56945_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio56945_track_types, R.array.Radio56945_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                // Accept a saved playlist up to one day old unless track info is being shown.
                this.loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built directly from the four resource arrays and
                // shown at once, without the manager service.
                this.playlist = new PlaylistBuilder(this).setId("Radio56945/radio_playlist_339320_315366_56945")
                        .loadTracks(this, R.array.Radio56945_track_files, R.array.Radio56945_track_titles, R.array.Radio56945_track_descriptions, R.array.Radio56945_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.currentPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName()).build();
                this.showPlaylist(listView);
            }
        } else {
            if(icicle == null) {
                // Only a fresh start recomputes the expandable flag here; after recreation it and
                // needRefreshAction were read from the bundle above.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio56945_track_types, R.array.Radio56945_track_files);
            }
            // An expansion still running from before gets its progress indicator shown again.
            if(Radio56945_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // With STREAM_MUSIC the hardware volume keys change media volume
        // while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        AppStartup.run(this);
        // The rotation is read from the default display of the window manager.
        Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-track menu; each entry's item id is the raw list position, and
     * onContextItemSelected adds listOffset back. Entries are added only for a valid playlist
     * index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Lists registered for context menus supply AdapterContextMenuInfo, which gives the row
        // position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + this.listOffset;
        if(this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the index yields an item; otherwise a generic
                // header title is used.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires telephony, matching the check setRingtone makes.
            if(this.ringtoneEnabled && this.hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if(this.notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if(this.alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs: 0 comes from DialogFactory, 2 is the track info dialog and 3 is the
     * progress shown while track details load. Android creates each id once and calls
     * onPrepareDialog before every showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener56945(this)).setOnCancelListener(new ShowingCancelListener(this))
                        .create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handed to a listener that receives this
                // activity.
                progressDialog.setOnCancelListener(new LoadCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets its intent when the menu is created, so the shared text reflects the
     * track at that moment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if(this.shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(this.buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default options are inflated after the radio options, so they follow them in the
        // menu.
        inflater.inflate(R.menu.default_options_menu, menu);
        if(this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            // A refresh requested before the menu existed is shown now that the item is available.
            if(this.refreshInProgress) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track info lookup with interruption and drops the service and pending item
     * references.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if(this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        // Both the image and the background drawable are cleared so the view stops referring to
        // the background picture.
        if(this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The row position plus listOffset gives the playlist index; negative results are ignored.
        int index = this.listOffset + position;
        if(index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch(item.getItemId()) {
            case R.id.stop:
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before expanding so showPlaylist can put the list
                // back where it was once the expanded playlist arrives.
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                // The shuffle items return false after changing the mode, so ActivityHelper and
                // the superclass still get to handle them.
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists; otherwise they fall
                // through to the other handlers.
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                // Scrolls to the current track only while the service is playing this playlist and
                // the index is valid; otherwise the no-current-track toast is shown.
                if(this.playlist != null && this.isServicePlayingPlaylist() && this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
                    this.getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
                    handled = true;
                    break;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // Short-circuit evaluation stops at the first handler that returns true.
        return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saving here means the position is stored whenever the screen leaves the foreground, not
        // only on refresh.
        this.saveListPosition();
        this.retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Fills the track info dialog just before it is shown; nothing is filled unless
        // showingTrackInfo is set and the view was inflated.
        if(id == 2) {
            if(this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(titleText != null) {
                    // An empty or null title shows the track-has-no-title text instead.
                    if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                // Each section (artist, album, year, stream info, description) shows its heading,
                // rule and text only for a non-empty value and hides all three with GONE
                // otherwise, so empty sections take no space.
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if(artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if(artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if(albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if(albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if(albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if(albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if(yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if(yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if(yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if(yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if(shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if(descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            // The scroll runnable is posted rather than run now, so it runs after
                            // the current layout pass has measured the description.
                            scrollView.post(new ScrollRunnable56945(this, scrollView));
                        }
                    }
                } else {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if(descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == 3) {
            // Starts the detail lookup for the pending item, choosing the task by source: live
            // streams go to StreamInfoTask, bundled assets to AssetInfoTask and everything else to
            // FileInfoTask. Each task is stored so onDestroy can cancel it.
            AudioItem item = this.pendingTrackInfoItem;
            if(item != null) {
                if(item.getType().isLiveStream()) {
                    this.pendingTrackInfoItem = item;
                    StreamMetadataListener56945 listener = new StreamMetadataListener56945(this, item);
                    StreamInfoTask task = new StreamInfoTask(listener);
                    this.trackInfoTask = task;
                    task.execute(new String[]{item.getUri()});
                } else {
                    this.pendingTrackInfoItem = item;
                    TrackInfoUpdate listener = new TrackInfoUpdate(this, item);
                    if(item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        this.trackInfoTask = task;
                        try {
                            String uri = item.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // Example: folder "radio" and URI "a.mp3" open "radio/a.mp3"; a null
                            // or empty folder opens the URI as given.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        } catch(IOException e) {
                            e.printStackTrace();
                            // If the asset cannot be opened the lookup is abandoned and a runnable
                            // is posted with the item, instead of leaving the progress dialog
                            // waiting for a task.
                            this.trackInfoTask = null;
                            this.pendingTrackInfoItem = null;
                            if(this.mainHandler != null) {
                                this.mainHandler.post(new ShowTrackInfoRunnable56945(this, item));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(listener);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else if(this.mainHandler != null) {
                this.mainHandler.post(new ToastRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist the manager's stored status decides what happens: EXPANDED
     * expands again and SAVED reloads with a one-day age limit; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio56945_PlaylistManager.loadStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list state is held until onResume rather than applied here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        this.savedListState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.savedListState != null) {
            // Applied once and cleared, so a later resume does not jump back to old state.
            this.getListView().onRestoreInstanceState(this.savedListState);
            this.savedListState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags that the activity is being recreated for a configuration change; onPause resets
        // it.
        this.retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here must match those read in onCreate and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        this.savedListState = this.getListView().onSaveInstanceState();
        state.putParcelable("listState", this.savedListState);
        if(this.pendingTrackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog's scroll offset is captured only while the track info dialog is showing and
        // inflated.
        if(this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", this.trackInfoTitle);
        state.putString("TrackInfoAlbum", this.trackInfoAlbum);
        state.putString("TrackInfoArtist", this.trackInfoArtist);
        state.putString("TrackInfoYear", this.trackInfoYear);
        state.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        state.putString("TrackInfoDescription", this.trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        state.putBoolean("NeedRefreshAction", this.needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        state.putString("StatusText", this.statusText);
    }

    /**
     * Binds the services and registers the three receivers, then refreshes the controls from any
     * known service.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActivityHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
        this.playerPreferences = PodcastPreferences.getSourceType(this);
        // Binding happens only when neither bound nor already requested, so a bind started by
        // playTrack is not repeated.
        if(!this.serviceBound && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start and unbound on every stop.
        this.bindService(new Intent(this, AudioCacheService.class), this.audioCacheConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is registered only when its field is null; onStop unregisters and clears
        // it, so every start has one registration.
        if(this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver(this);
            if(this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if(this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver(this);
            if(this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        // The playlist receiver carries the manager's load, save, expand and error results back to
        // this screen.
        if(this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56945.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56945.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56945.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56945.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56945.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver(this);
            if(this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }
        this.updatePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if(this.playlistExpandable && !Radio56945_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if(this.loadPlaylistTask != null) {
            this.loadPlaylistTask.cancel(true);
            this.loadPlaylistTask = null;
        }
        // The flags are reset after unbinding so the next onStart binds again.
        if(this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
        }
        this.unbindService(this.audioCacheConnection);
        if(this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if(this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if(this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Removing the pending callback stops elapsed-time updates while the screen is not
        // visible.
        if(this.timeCurrentView != null) {
            this.timeCurrentView.removeCallbacks(this.positionUpdateRunnable);
        }
        // Clearing the cached views makes the next lookups find them again and makes updatePlayer
        // refresh the title.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio56945 activity;

        public SetRingtoneReceiver(Radio56945 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(!"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies playback service broadcasts to the screen, ignoring them unless the service is
     * playing this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Radio56945 activity;

        public AudioServiceReceiver(Radio56945 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(this.activity.isServicePlayingPlaylist()) {
                if("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                    // PlayerState.valueOf throws for a missing extra or an unknown state name.
                    String state = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                    switch(PlayerState.valueOf(state)) {
                        // Preparing shows the title and pause button and resets the seek bar and
                        // time to zero.
                        case Preparing:
                            if(this.activity.audioService != null) {
                                this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                            }
                            this.activity.updatePlayPauseButtons(true);
                            this.activity.stopTimeBlinking();
                            if(this.activity.seekBar != null) {
                                this.activity.seekBar.setProgress(0);
                            }
                            this.activity.setElapsedTime("0:00");
                            break;
                        // Stopped resets position and buttons and blanks the title unless it
                        // already shows the no-track text.
                        case Stopped:
                            this.activity.resetSeekBar();
                            this.activity.updatePlayPauseButtons(false);
                            this.activity.stopTimeBlinking();
                            if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                                this.activity.setTrackTitle("");
                            }
                            break;
                        case Playing:
                            // updatePlayer runs first so the time and pending position update are
                            // set before the buttons are refreshed.
                            this.activity.updatePlayer();
                            this.activity.updatePlayPauseButtons(true);
                            this.activity.stopTimeBlinking();
                            break;
                        case Paused:
                            // Paused shows the play button and starts the time ticker.
                            this.activity.updatePlayPauseButtons(false);
                            this.activity.startTimeBlinking();
                            break;
                        default:
                            break;
                    }
                    // Every state change redraws the list rows.
                    BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                    if(this.activity.seekBar != null) {
                        // The seek position extra defaults to 0 when absent and is written to the
                        // seek bar when present and to the time text in both cases.
                        int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                        this.activity.seekBar.setProgress(position);
                        this.activity.setElapsedTime(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                        this.activity.setElapsedTime(TimeFormatter.format(position));
                    }
                } else if("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text becomes the no-track string; a non-empty text while
                    // the service is stopped is blanked unless the title already reads no-track.
                    if(nowPlayingText != null && nowPlayingText.length() != 0) {
                        if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    } else {
                        nowPlayingText = this.activity.getString(R.string.no_track);
                    }
                    this.activity.setTrackTitle(nowPlayingText);
                } else if("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                    if(errorMessage != null) {
                        this.activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio56945 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Applies the playlist manager's results to the screen.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio56945 activity;

        public PlaylistManagerReceiver(Radio56945 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean updateService = true;
            String action = intent.getAction();
            if("com.mivorio.dev315366.app339320.Radio56945.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The service is re-pointed only when it has no playlist or already holds this
                // screen's playlist; this is decided before the loaded playlist replaces the
                // screen's one, and a missing service also rules it out.
                if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    updateService = false;
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode mode = this.activity.currentPlaylistMode();
                Playlist loaded = Radio56945_PlaylistManager.getCurrentPlaylist();
                if(loaded != null) {
                    // The loaded playlist has repeat turned off and keeps the current shuffle
                    // mode, is synced into the service, shown and saved again.
                    this.activity.playlist = loaded;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlaylistMode(mode);
                    this.activity.syncServicePlaylist(this.activity.playlist);
                    this.activity.showPlaylist(this.activity.getListView());
                    this.activity.savePlaylist();
                    if(updateService) {
                        // audioService is non-null here because updateService stays true only with
                        // a service present.
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.notifyPlaylistChanged();
                    }
                    this.activity.updatePlayer();
                    // A paused service on this playlist restarts the time ticker after the reload.
                    if(this.activity.audioService != null && this.activity.isServicePlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
                        this.activity.startTimeBlinking();
                    }
                }
            } else if("com.mivorio.dev315366.app339320.Radio56945.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A saved playlist that could not be loaded leads to a fresh expansion.
                this.activity.expandPlaylist();
            } else if("com.mivorio.dev315366.app339320.Radio56945.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, except the playlist is not saved here because the
                // expand request asked the manager to save it.
                if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    updateService = false;
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode mode = this.activity.currentPlaylistMode();
                Playlist expanded = Radio56945_PlaylistManager.getCurrentPlaylist();
                if(expanded != null) {
                    this.activity.playlist = expanded;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlaylistMode(mode);
                    this.activity.syncServicePlaylist(this.activity.playlist);
                    this.activity.showPlaylist(this.activity.getListView());
                    if(updateService) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.notifyPlaylistChanged();
                    }
                }
                // The refresh progress is hidden even when the manager returned no playlist.
                this.activity.hideRefreshProgress();
            } else if("com.mivorio.dev315366.app339320.Radio56945.PlaylistManager.broadcast.ERROR".equals(action)) {
                String playlistStatus = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
                if(playlistStatus != null) {
                    // PlaylistStatus.valueOf throws for an unknown status name; only
                    // ERROR_EXPANDING changes the screen, by hiding the refresh progress.
                    PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
                    switch(status) {
                        case ERROR_EXPANDING:
                            this.activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
