/*
 * Shows an audio playlist as a list and drives the AudioService and AudioCacheService it binds to,
 * mirroring their state in play and pause buttons, a title line, a seek bar and a time label. The
 * playlist is either built directly from four resource arrays or, when Playlist.canExpand allows
 * it, loaded from or expanded into a JSON file by Radio56893_PlaylistManager, whose broadcasts
 * install the result through PlaylistManagerReceiver, syncPlaylist and updateList. onStart binds
 * both services and registers three receivers, and onStop unbinds and unregisters them, so the two
 * must stay paired. Button taps, options-menu items and a per-row context menu become intents or
 * calls to the services, while track-info requests run background tasks whose results fill the
 * fields that onPrepareDialog displays. Scroll position, shuffle and repeat modes and dialog state
 * are kept in preferences or in the saved-instance bundle.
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
import android.content.res.Resources;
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

public class Radio56893 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Cleared in onStop after the cache connection is unbound; onStart binds AudioCacheService
     * only while this is false.
     */
    boolean connected;
    SeekBar seekBar;
    /**
     * Vertical scroll offset of the track-info dialog, captured in onSaveInstanceState from its
     * scroll view and read back in onCreate under TrackInfoScrollY.
     */
    int scrollY;
    /**
     * Feature switches read by onCreateContextMenu and onContextItemSelected; with these values
     * only share and track info reach the context menu, and historyEnabled also decides in
     * onCreateOptionsMenu whether the share action survives.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean historyEnabled = false;
    boolean showingInfo;
    /**
     * Item whose info is being fetched for dialog 3; it is saved as GettingTrackInfo, and onCreate
     * treats a restored value as a pending info request.
     */
    AudioItem trackItem;
    TrackInfoTask trackInfoTask;
    /**
     * Results shown by onPrepareDialog for dialog 2; a null or empty value hides that field's
     * heading, divider line and text together.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    boolean blinkVisible = false;
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    AudioCacheService cacheService;
    private CacheSyncTaskAlt2 syncTask;
    private TextView titleView;
    /**
     * Last text given to setTitleText, kept even when the title view is missing; saved as
     * StatusText and compared with the no_track string to decide whether a stop blanks the title.
     */
    String statusText;
    TextView timeCurrent;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private View trackInfoView;
    /**
     * -1 means not resolved yet; onCreate asks ActionBarHelper once and the value is reused for
     * the bar theme and for share text fallbacks.
     */
    int themeId = -1;
    private SourceType sourceType = SourceType.STREAM;
    private static ThemeHelper themeHelper = new ThemeHelper();
    private Toast toast = null;
    Playlist playlist;
    boolean serviceBound = false;
    /**
     * Records that bindService was already called for the playback connection, so onStart does not
     * bind again before the connection is reported; onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * True when the playlist comes through the manager's load and expand path instead of a direct
     * build; it decides whether onStop saves the file and whether onRestart reloads or re-expands.
     */
    private boolean playlistExpandable;
    /**
     * Built with the activity, so runnables posted to it run on the thread that created the
     * activity, the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int rotation = -1;
    private ServiceConnection playbackConnection = new PlaybackServiceConnection9(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection24(this);
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * When true, the next updateList may start track 0 on the service; updateList clears it after
     * that check.
     */
    boolean needsSync;
    static boolean enabled = true;
    private boolean retainingInstance;
    private Parcelable listState;
    private MenuItem refreshItem;
    /**
     * Set when the spinner was requested before the refresh menu item existed, so
     * onCreateOptionsMenu starts it later; saved as StartProgressWhenActionReady.
     */
    private boolean refreshing;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set only when the playlist is
     * expandable and saved with the instance state.
     */
    private boolean needRefreshAction;
    /**
     * Its blink is started by stopTicker when playback pauses and stopped by showProgress.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnable11(Radio56893.this));
    /**
     * Posted on the time label one second ahead by updatePlaybackState while playing, and removed
     * again in onStop.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable8(this);
    /**
     * Added to list positions to get playlist indexes and subtracted for the reverse; with an
     * offset of 2, row 3 is playlist item 5.
     */
    private int listOffset;
    PendingTask pendingTask;

    /**
     * Builds the human-readable line for an item, used for sharing; a null item yields an empty
     * description that is still wrapped in the listening_to resource string.
     */
    private String describeItem(AudioItem item) {
        String description;
        if (item != null) {
            description = item.getTitle();
            // An untitled item falls back to its URI, or to an empty string when that is empty
            // too; no artist, album, year or source suffix is added in this branch.
            if (description == null || description.length() <= 0) {
                String source = item.getUri();
                if (source == null || source.length() <= 0) {
                    description = "";
                } else description = item.getUri();
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Present fields are joined with ", " inside one pair of parentheses and missing
                // ones are skipped: title "Song", artist "A", no album, year "1999" gives "Song
                // (A, 1999)"; with none present no parentheses are added.
                if (hasArtist || hasAlbum || hasYear) {
                    description = description + " (";
                    if (hasArtist) {
                        description = description + artist;
                        if (hasAlbum) {
                            description = description + ", " + album;
                        }
                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    } else if (hasAlbum) {
                        description = description + album;
                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    } else if (hasYear) {
                        description = description + year;
                    }
                    description = description + ")";
                }
                // Items that show their source get the URI appended, separated by a space only
                // when text precedes it.
                if (item.showsSource()) {
                    if (description.length() > 0) {
                        description = description + " ";
                    }
                    description = description + item.getUri();
                }
            }
        } else {
            description = "";
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Guards run in a fixed order, each with its own toast: external storage must be mounted, a
     * playlist must exist, the index must be valid, the item must not be a live stream, and a
     * ringtone additionally needs telephony. Only then is SetRingtoneService started with the
     * item, the playlist folder and the RingtoneManager type; its result broadcasts go to
     * SetRingtoneReceiver.
     */
    private void setAsSound(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getSourceType().isLive()) {
                        Toast.makeText(Radio56893.this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // A device without a phone type cannot take a ringtone, but notification
                        // and alarm sounds still go ahead.
                        if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(Radio56893.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent setRingtone = new Intent(Radio56893.this, SetRingtoneService.class);
                            setRingtone.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtone.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtone.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtone);
                        }
                    }
                } else {
                    Toast.makeText(Radio56893.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio56893.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Radio56893.this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to read the JSON playlist file, passing maxAgeMilliseconds as the
     * MAX_AGE_MILLISECS extra; the answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast to PlaylistManagerReceiver, and the latter triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent loadIntent = new Intent("com.mivorio.dev315366.app339320.Radio56893.PlaylistManager.action.LOAD", null, this,
                Radio56893_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56893_playlist.json");
        loadIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(loadIntent);
    }

    /**
     * Binds the current playlist to the list, creating the adapter the first time and swapping the
     * playlist into the existing adapter afterwards, then restores the scroll position saved by
     * savePreferences; a null ListView makes the whole call do nothing.
     */
    private void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new AudioListAdapter(this, playlist, R.layout.audio_list_row_radio56893));
            } else {
                AudioListAdapter adapter = (AudioListAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // listIndex and listTop come from savePreferences: listIndex 12 with listTop -30
            // places row 12 thirty pixels above the list's top edge, as it was when saved.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Track 0 is started only when the service is idle, or started on a different source;
            // a service already on this playlist keeps its track.
            if (needsSync && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSameSource(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isStarted() && !samePlaylist) {
                    playTrack(0);
                }
                needsSync = false;
            }
            // A new CacheSyncTaskAlt2 is started on every call; only the latest one is held, and
            // onStop cancels it.
            syncTask = new CacheSyncTaskAlt2();
            syncTask.activity = this;
            syncTask.execute();
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be
     * separate objects, then commits it as PLAYLIST_MODE to the shared AudioActivity preferences;
     * a null message skips the toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setMode(mode);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * Same pattern as setPlaylistMode: the service and local playlist both get the repeat mode,
     * and REPEAT_MODE is committed to the same preferences file.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * Null or empty messages are dropped, which lets callers pass null when no toast is wanted.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // reuse a single toast so repeated messages replace each other
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Play and pause are shown mutually exclusively: pause appears only when playing is true and
     * the service is playing this activity's playlist, otherwise play appears. Both views are
     * looked up once and cached in their fields.
     */
    private void updatePlayButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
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
     * True only with a bound cache service, a non-empty URI and an existing file at the cache path
     * the service reports for that URI.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Makes the given index current and asks the service to play it, binding first when not yet
     * bound.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // Nothing is sent unless the adapter has an item at the index and a service is connected,
        // though the playlist's current index has already moved.
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.resetPlayer();
            audioService.setAutoplay(false);
            // The explicit intent uses the service's own class and play action, with TRACK_INDEX
            // carrying the chosen index.
            Intent playAudio = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playAudio.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
            startService(playAudio);
            // Clearing the cached title view makes the next updatePlaybackState set the title
            // again, because it only calls setTitleText while titleView is null.
            titleView = null;
            // Without a binding the service is bound with BIND_AUTO_CREATE and the UI waits; an
            // existing binding lets the UI refresh at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playAudio, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackState();
            }
        }
    }

    /**
     * Reconciles a newly loaded or expanded playlist with what the service is playing, then
     * installs it in the service and resets the player.
     */
    private static void syncPlaylist(Radio56893 radio, Playlist playlist) {
        if (radio.audioService != null && playlist != null) {
            Playlist current = radio.audioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                // When the service's playlist differs from the activity's but shares the source,
                // the service's current track is carried over; a different source returns early
                // and leaves the service untouched.
                if (!current.matches((Object) radio.playlist)) {
                    if (!current.isSameSource(playlist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service's index is trusted only if set and still pointing at the item it
                    // plays; otherwise that item is looked up in the new playlist, first as an
                    // item, then by URI, leaving -1 if both fail.
                    if (index == -1 || !AudioItem.isSameItem(current.getItem(index), radio.audioService.getCurrentItem())) {
                        // locate the service's current item in the new playlist
                        AudioItem item = radio.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is not valid for the new playlist, such as -1, leaves its
                    // current index as it was.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied whenever the service had a playlist,
                // including when the playlists already matched.
                playlist.setPlayerState(radio.audioService.getPlayerState());
            }
            // Also reached when the service had no playlist, so the new one is installed directly.
            radio.audioService.setPlaylist(playlist);
            radio.audioService.resetPlayer();
        }
    }

    /**
     * Looks up the time label once and caches it; without the label the call does nothing.
     */
    void setTimeText(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings; any other value throws
     * IllegalArgumentException, and each caller in this class passes one of the three constants.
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

    private void setTitleText(String text) {
        // Recorded before the view lookup so the text survives, and is saved, even when the title
        // view is absent.
        this.statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Builds a playlist without resources, named like the direct one, keeping the current shuffle
     * mode with repeat off, registers it as the manager's current playlist and asks the manager to
     * fill it from the four resource arrays and save it to the JSON file. The spinner then runs
     * until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev315366.app339320.Radio56893.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio56893_PlaylistManager.class);
        Playlist expandable = new PlaylistBuilder(this)
                .setName("Radio56893/radio_playlist_339320_315366_56893")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setMode(currentPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setTag(getClass().getName())
                .build();
        // A null build toasts and refreshes the list with whatever playlist is already held.
        if (expandable != null) {
            Radio56893_PlaylistManager.setCurrentPlaylist(expandable);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio56893_track_files);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio56893_track_titles);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio56893_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio56893_track_types);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                    "Radio56893_playlist.json");
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * The mode of this activity's playlist, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode currentPlaylistMode() {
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
     * True only when both exist and the service's playlist has the same source as the activity's;
     * gates the UI updates, the prev and next routing and the receivers.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist());
    }

    /**
     * Ends the ticker's blink and makes the time label visible; does nothing until the label has
     * been looked up.
     */
    void showProgress() {
        if (progressTicker != null && timeCurrent != null) {
            progressTicker.stopBlink();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as available; only an explicit PHONE_TYPE_NONE reports
     * that there is no phone.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Text priority: the prepared service's track title, unless it is the no_track placeholder,
     * plus the item URI when it shows its source; else describeItem of the playlist's current
     * item; else a listening_to line built from the theme name.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getTrackTitle();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsSource()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeItem(playlist.getCurrentItem());
        }
        String summary = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId)) : text;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, summary);
        return shareIntent;
    }

    /**
     * Puts an indeterminate progress view into the refresh action when the menu exists; otherwise
     * only the pending flag is set.
     */
    private void showRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        } else {
            // the menu is not ready yet; start the spinner once it is created
            refreshing = true;
        }
    }

    /**
     * Zeroes the seek bar, looked up lazily like the other views, and shows 0:00.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * The pending flag is cleared even without a menu item, so a later onCreateOptionsMenu does
     * not restart the spinner.
     */
    final void hideRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshing = false;
    }

    /**
     * Refreshes title, time and buttons from the service, but only while it plays this playlist;
     * otherwise the UI is left as it is.
     */
    final void updatePlaybackState() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isPrepared()) {
                if (titleView == null) {
                    setTitleText(audioService.getTrackTitle());
                }
                int position = audioService.getCurrentPosition();
                // -1 from the service means no position and is shown as 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                // Removing before posting keeps one pending progress update even when this runs
                // repeatedly, as it does from onStart and from each Playing broadcast.
                if (audioService.isPlaying() && timeCurrent != null) {
                    timeCurrent.removeCallbacks(progressRunnable);
                    timeCurrent.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist reaches the manager through setCurrentPlaylist before the SAVE intent, since
     * the intent itself carries only the file name.
     */
    final void savePlaylistFile() {
        Intent saveIntent = new Intent("com.mivorio.dev315366.app339320.Radio56893.PlaylistManager.action.SAVE", null, this,
                Radio56893_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56893_playlist.json");
        Radio56893_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Starts the ticker's blink; used when playback pauses or a reloaded playlist finds the
     * service paused.
     */
    void stopTicker() {
        if (progressTicker != null) {
            progressTicker.startBlink();
        }
    }

    /**
     * No request codes are handled here; every result goes to the superclass.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Reports the back press to LifecycleTracker before the default handling finishes the
     * activity.
     */
    public void onBackPressed() {
        LifecycleTracker.trackBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes taps on the control views by id; play, pause and stop need a connected service, while
     * prev and next fall back to moving this playlist's cursor.
     */
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play installs this playlist in the service and resumes at its current index,
                    // or 0 without a playlist; PLAYER_TYPE 3 is the same value onStart binds with.
                    audioService.setPlaylist(playlist);
                    audioService.resetPlayer();
                    Intent playAudio = new Intent(audioService.getPlayAction(), null, Radio56893.this, audioService.getClass());
                    playAudio.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playAudio.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(playAudio);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseAudio = new Intent(audioService.getPauseAction(), null, Radio56893.this, audioService.getClass());
                    startService(pauseAudio);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopAudio = new Intent(audioService.getStopAction(), null, Radio56893.this, audioService.getClass());
                    startService(stopAudio);
                }
            } else if (id == R.id.prev) {
                // When the service plays another playlist, prev and next only move this playlist's
                // cursor and redraw the rows, without starting playback.
                if (isPlayingThisPlaylist()) {
                    Intent prevAudio = new Intent(audioService.getPreviousAction(), null, Radio56893.this, audioService.getClass());
                    startService(prevAudio);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio56893.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextAudio = new Intent(audioService.getNextAction(), null, Radio56893.this, audioService.getClass());
                    startService(nextAudio);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio56893.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so one tap always returns it to
                // SEQUENTIAL.
                if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to
                // OFF; without a playlist the cycle starts from OFF.
                final RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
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

    }

    /**
     * The item id holds the row's visible position, as set by onCreateContextMenu, and listOffset
     * turns it into a playlist index; the group id picks the action. Each recognised group returns
     * true even when its feature is off or its checks fail, and unknown groups go to the
     * superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != -1) {
            menuItemIndex += listOffset;
            int groupId = item.getGroupId();
            // onCreateContextMenu in this class adds only groups 1, 2, 3, 4 and 6.
            switch (groupId) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(menuItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(menuItemIndex, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;
                case 4:
                    // Share builds its text with describeItem; a missing playlist or item shows a
                    // toast and starts no activity.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem songItem = playlist.getItem(menuItemIndex);
                            if (songItem != null) {
                                String summary = describeItem(songItem);
                                if (summary.length() == 0) {
                                    summary = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, summary);
                            } else {
                                Toast.makeText(Radio56893.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Radio56893.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;
                case 6:
                    // Track info only records the item and opens dialog 3; onPrepareDialog then
                    // starts the fetch.
                    if (playlist != null) {
                        AudioItem songItem = playlist.getItem(menuItemIndex);
                        if (songItem != null) {
                            trackItem = songItem;
                            // show the "getting track info" progress dialog
                            showDialog(3);
                        }
                    }
                    result = true;
                    break;
                case 11:
                    // download and play
                    if (playlist != null) {
                        AudioItem songItem = playlist.getItem(menuItemIndex);
                        if (songItem != null) {
                            // Live or non-downloadable items are skipped. With the cache service
                            // bound, download is called directly; otherwise an explicit DOWNLOAD
                            // intent carries the URI and AUTOPLAY true to start the cache service
                            // without a binding.
                            if (songItem.isDownloadable() && !songItem.getSourceType().isLive()) {
                                if (cacheService != null) {
                                    cacheService.download(songItem.getUri(), false, true);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", songItem.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                case 12:
                    // download without playing
                    if (playlist != null) {
                        AudioItem songItem = playlist.getItem(menuItemIndex);
                        if (songItem != null) {
                            // Same as group 11 except that autoplay is false in both the direct
                            // call and the intent.
                            if (songItem.isDownloadable() && !songItem.getSourceType().isLive()) {
                                if (cacheService != null) {
                                    cacheService.download(songItem.getUri(), false, false);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", songItem.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                case 13:
                    // Cancel download
                    if (playlist != null) {
                        // Cancelling needs a bound cache service; there is no intent route for it.
                        if (cacheService != null) {
                            AudioItem songItem = playlist.getItem(menuItemIndex);
                            if (songItem != null) {
                                cacheService.cancelDownload(songItem.getUri());
                            }
                        }
                    }
                    result = true;
                    break;
                case 14:
                    // Start
                    playTrack(menuItemIndex);
                    result = true;
                    break;
                case 15:
                    // Resume
                    playTrack(menuItemIndex);
                    result = true;
                    break;
                case 16:
                    // Pause
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the service plays this playlist and the row
                        // is its current index; other rows are ignored without a message.
                        boolean playing = playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex);
                        if (playing) {
                            // only perform this command if we are playing this track
                            audioService.resetPlayer();
                            audioService.setAutoplay(false);
                            Intent pauseAudio = new Intent(audioService.getPauseAction(), null, Radio56893.this, audioService.getClass());
                            startService(pauseAudio);
                        }
                    }
                    result = true;
                    break;
                case 17:
                    // Stop
                    if (audioService != null && playlist != null) {
                        boolean playing = playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex);
                        if (playing) {
                            // only perform this command if we are playing this track
                            audioService.resetPlayer();
                            audioService.setAutoplay(false);
                            Intent stopAudio = new Intent(audioService.getStopAction(), null, Radio56893.this, audioService.getClass());
                            startService(stopAudio);
                        }
                    }
                    result = true;
                    break;
                case 18:
                    // Reset progress
                    if (audioService != null && playlist != null) {
                        // For the playing row the player is reset and its playback cleared before
                        // the stored progress is set to 0; for other rows only the stored progress
                        // is reset, and only with a bound cache service. Rows are redrawn when
                        // something changed.
                        boolean playing = playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex);
                        boolean removed = false;
                        if (playing) {
                            audioService.resetPlayer();
                            audioService.setAutoplay(false);
                            audioService.clearPlayback();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(menuItemIndex), 0);
                            }
                            removed = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(menuItemIndex), 0);
                                removed = true;
                            }
                        }
                        if (removed) {
                            // refresh the view
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;
                case 19:
                    // Delete cache
                    if (playlist != null) {
                        AudioItem songItem = playlist.getItem(menuItemIndex);
                        if (songItem != null) {
                            // Deletion uses the bound cache service directly, or a DELETE intent
                            // carrying the URI when unbound.
                            if (cacheService != null) {
                                cacheService.deleteCache(songItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", songItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    result = true;
                    break;
            }
        }
        if (!result) {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the controls and action bar, restores saved state, then chooses how the playlist is
     * obtained.
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);
        // The controls come from a ViewStub filled with the radio_controls layout;
        // setInflatedId(NO_ID) keeps the inflated root's own id.
        final ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View view = musicControlsStub.inflate();
            if (view == null) {
                // we couldn't inflate the view
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) view.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                        // invalid color parse request
                    }
                }
            }
        }
        // Only play, pause and stop get this activity as click listener here.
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
        // The theme is resolved once; a value already set is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {

            ActionBarHelper.setupActionBar(supportActionBar, false, themeHelper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, supportActionBar, themeId);
        }
        // Becomes true when the bundle held an item whose info was being fetched, which makes the
        // playlist load accept no saved file age.
        boolean restoreInfoDialog = false;
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            Resources resources = getResources();
            BitmapLoader.loadBitmapInto(backgroundImage, resources, R.drawable.radio56893_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        // State written by onSaveInstanceState is read back; a restored status text is written to
        // the title view at once.
        if (icicle != null) {
            showingInfo = icicle.getBoolean("ShowingTrackInfo");
            trackItem = icicle.getParcelable("GettingTrackInfo");
            if (trackItem != null) {
                restoreInfoDialog = true;
            }
            trackTitle = icicle.getString("TrackInfoTitle");
            trackAlbum = icicle.getString("TrackInfoAlbum");
            trackArtist = icicle.getString("TrackInfoArtist");
            trackYear = icicle.getString("TrackInfoYear");
            trackShoutcast = icicle.getString("TrackInfoShoutcast");
            trackDescription = icicle.getString("TrackInfoDescription");
            scrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTitleText(statusText);
            }
            refreshing = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        needsSync = false;
        // Without a running load or expand, the code picks between the manager path and a direct
        // build; otherwise the playlist is left to arrive through PlaylistManagerReceiver.
        boolean loading = Radio56893_PlaylistManager.isLoadingOrExpanding(this);
        if (!loading) {
            playlistExpandable = Playlist.canExpand(this, R.array.Radio56893_track_types, R.array.Radio56893_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // a saved playlist up to one day old is used unless a track info dialog is being restored
                loadPlaylist(!showingInfo && !restoreInfoDialog ? 86400000L : 0L);
            } else {
                // Not expandable: the playlist is built synchronously from the four resource
                // arrays and shown at once.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio56893/radio_playlist_339320_315366_56893")
                        .setResources(this, R.array.Radio56893_track_files,
                                R.array.Radio56893_track_titles, R.array.Radio56893_track_descriptions, R.array.Radio56893_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setMode(currentPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setTag(getClass().getName())
                        .build();
                updateList(listView);
            }
        } else {
            // Only a fresh start recomputes expandability; after recreation the saved
            // PlaylistIsExpandable value is kept.
            if (icicle == null) {
                playlistExpandable = Playlist.canExpand(this, R.array.Radio56893_track_types, R.array.Radio56893_track_files);
                if (playlistExpandable) {
                    needRefreshAction = true;
                }
            }
            // An expansion already in progress gets its spinner back.
            if (Radio56893_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // Volume keys on this screen adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.trackCreate(this);
        AnalyticsHelper.trackScreen(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Entries carry the visible row position as item id, not the playlist index. The header uses
     * the item's title, track info is offered only when the item exists, ringtone also needs
     * telephony, and an invalid position gets no entries.
     */
    public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        AudioItem item = null;
        boolean isValid = false;
        if (playlist != null) {
            isValid = playlist.isValidIndex(position);
            if (isValid) {
                item = playlist.getItem(position);
            }
        }
        if (isValid) {
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneAvailable()) {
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

    /**
     * Dialog ids: 0 comes from DialogFactory, 3 is the indeterminate progress shown while track
     * info is fetched, with cancellation handled by CancelTaskOnCancelListener6, and 2 is the
     * track-info view, kept in trackInfoView so onPrepareDialog can fill it.
     */
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 3: {
                // getting track info
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskOnCancelListener6(Radio56893.this));
            }
            break;
            case 2: {
                // track info
                Context context = Radio56893.this;
                LayoutInflater factory = LayoutInflater.from(context);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                dialog = builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissOnClickListener2(Radio56893.this))
                        .setOnCancelListener(new DismissOnCancelListener(Radio56893.this))
                        .create();
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Two menus are inflated in turn. share stays only with historyEnabled, in which case its
     * ShareActionProvider stores history in share_history.xml and gets the current share text;
     * refresh stays only with needRefreshAction, and its item is kept so the spinner can attach,
     * starting at once when requested earlier.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (historyEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent intent = buildShareIntent();
                provider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showRefreshSpinner();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch, drops the service and item references, and clears both
     * drawables of the background image so the view stops holding its bitmap.
     */
    protected void onDestroy() {
        LifecycleTracker.trackDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays it: row 3 with listOffset 2 plays index 5. Indexes below zero are
     * ignored.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items not consumed by the switch go to ActionBarHelper and then to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopAudio = new Intent(audioService.getStopAction(), null, Radio56893.this, audioService.getClass());
                    startService(stopAudio);
                }
                result = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so updateList can restore it once the
                // expanded playlist arrives.
                savePreferences();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                Intent sendIntent = buildShareIntent();
                startActivity(sendIntent);
                result = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Repeat items need a playlist; without one they are not consumed here.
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
                // The current row is selected only when the service plays this playlist and its
                // index is valid: index 7 with listOffset 2 selects row 5.
                if (isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                } else {
                    Toast.makeText(Radio56893.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
        }
        if (!result) {
            result = ActionBarHelper.handleMenuItem(this, item);
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Saves scroll position and playlist state each time the activity leaves the foreground.
     */
    protected void onPause() {
        LifecycleTracker.trackPause(this);
        super.onPause();
        savePreferences();
        retainingInstance = false;
    }

    /**
     * Dialog 2 is filled only while showingInfo is set; dialog 3 starts the background fetch that
     * suits the item's source.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // track info
            if (showingInfo && trackInfoView != null) {
                // The title is always shown, using track_has_no_title when empty, while each of
                // the four sections below is shown or hidden as a group.
                TextView textField = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textField != null) {
                    if (trackTitle != null && trackTitle.length() > 0) {
                        textField.setText(trackTitle);
                    } else {
                        textField.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textField = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textField != null) {
                        textField.setText(trackArtist);
                        textField.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textField != null) {
                        textField.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textField = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textField != null) {
                        textField.setText(trackAlbum);
                        textField.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textField != null) {
                        textField.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textField = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textField != null) {
                        textField.setText(trackYear);
                        textField.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textField != null) {
                        textField.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textField = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textField != null) {
                        textField.setText(trackShoutcast);
                        textField.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textField != null) {
                        textField.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textField = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textField != null) {
                        textField.setText(trackDescription);
                        textField.setVisibility(View.VISIBLE);
                        // The scroll restore is posted so it runs on the UI thread after this
                        // preparation pass.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToRunnable3(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textField != null) {
                        textField.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // getting track info
            if (trackItem != null) {
                final AudioItem item = trackItem;
                // Live sources go to RemoteInfoTask with a MetadataResultHandler; others share a
                // TrackInfoResultHandler, using an AssetInfoTask on the asset's file descriptor or
                // RemoteInfoTask2 on the URI. Each branch stores its task in trackInfoTask so
                // onDestroy can cancel it.
                if (item.getSourceType().isLive()) {
                    trackItem = item;
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(new MetadataResultHandler(this, item));
                    trackInfoTask = remoteInfoTask;
                    remoteInfoTask.execute(item.getUri());
                } else {
                    trackItem = item;
                    final TrackInfoResultHandler resultHandler = new TrackInfoResultHandler(this, item);
                    if (item.isAsset()) {
                        final AssetInfoTask assetInfoTask = new AssetInfoTask(resultHandler);
                        trackInfoTask = assetInfoTask;
                        try {
                            String fileName = item.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // The playlist folder is prefixed: folder "audio" with URI "a.mp3"
                            // opens "audio/a.mp3"; a null or empty folder uses the URI alone.
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                fileName = audioFolder + '/' + fileName;
                            }
                            assetInfoTask.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable5(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask2 infoTask = new RemoteInfoTask2(resultHandler);
                        trackInfoTask = infoTask;
                        infoTask.execute(item.getUri());
                    }
                }
            } else {
                // Dialog 3 without an item posts TrackInfoErrorRunnable10.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable10(this));
                }
            }
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For manager-backed playlists the stored status decides: EXPANDED expands again, SAVED
     * reloads a file up to one day old, and any other status does nothing.
     */
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.trackRestart();
            PlaylistStatus status = Radio56893_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                final long maxAgeMilliseconds = 86400000;
                loadPlaylist(maxAgeMilliseconds);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
        // Kept until onResume applies and clears it.
        listState = icicle.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.trackResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining this instance; onPause clears the mark.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list state, the pending info item, the dialog fields and scroll offset, the spinner
     * and refresh flags, expandability and status text; onCreate reads all but listState, which
     * onRestoreInstanceState takes.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        final ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (trackItem != null) {
            bundle.putParcelable("GettingTrackInfo", trackItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingInfo);
        // The scroll offset is captured only while the info dialog shows; otherwise the value held
        // in scrollY is written unchanged.
        if (showingInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", scrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackTitle);
        bundle.putString("TrackInfoAlbum", trackAlbum);
        bundle.putString("TrackInfoArtist", trackArtist);
        bundle.putString("TrackInfoYear", trackYear);
        bundle.putString("TrackInfoShoutcast", trackShoutcast);
        bundle.putString("TrackInfoDescription", trackDescription);
        bundle.putBoolean("StartProgressWhenActionReady", refreshing);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Each binding and receiver set up here is released in onStop; the flag and null checks stop a
     * second registration when a binding or receiver is still in place.
     */
    protected void onStart() {
        super.onStart();
        LifecycleTracker.trackStart(this);
        ActionBarHelper.applyBarTheme(getSupportActionBar(), themeId);
        // The default play mode is read again on every start.
        SourceType defaultSourceType = PodcastPreferences.getDefaultPlayMode(this);
        this.sourceType = defaultSourceType;
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The playback service is bound with the START action and PLAYER_TYPE 3.
            Intent startIntent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(startIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!connected) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56893.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56893.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56893.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56893.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56893.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Refreshes from the service at once; with no service connected yet this does nothing.
        updatePlaybackState();
    }

    /**
     * Saves an expandable playlist, cancels the sync task, unbinds both services, unregisters the
     * three receivers and stops progress updates.
     */
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // Saving is skipped while the manager is already saving or expanding.
            if (!Radio56893_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistFile();
            }
        }
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (connected) {
            unbindService(cacheConnection);
            connected = false;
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

        if (timeCurrent != null) {
            timeCurrent.removeCallbacks(progressRunnable);
        }
        // Cached views are dropped so the next start looks them up again; the spinner is hidden
        // and its pending flag cleared.
        titleView = null;
        seekBar = null;
        hideRefreshSpinner();
        LifecycleTracker.trackStop(this);
    }

    protected void onUserLeaveHint() {
        // nothing to do when the user leaves
    }

    /**
     * Stores the first visible row and the pixel offset of its top edge, for example 12 and -30
     * for a row partly scrolled off, plus the player state name and current track when a playlist
     * exists; commit writes synchronously.
     */
    private void savePreferences() {
        int idx = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", idx);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * onReceive takes no action for any broadcast.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio56893 radio;

        public void onReceive(Context context, Intent intent) {
            // cache broadcasts need no update here
        }
    }

    /**
     * Installs playlists delivered by the manager and reacts to its status broadcasts.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio56893 radio;

        public PlaylistManagerReceiver(Radio56893 radio) {
            this.radio = radio;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app339320.Radio56893.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before radio.playlist is replaced, so it compares the service's
                // playlist with the old one; a service with no playlist also counts as playing it.
                boolean playlistIsPlaying = (radio.audioService != null) &&
                        (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameSource(radio.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                // Read before the replacement too, so the old shuffle mode carries over while
                // repeat is reset to OFF.
                PlaylistMode playlistMode = radio.currentPlaylistMode();
                Playlist loaded = Radio56893_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    radio.playlist = loaded;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setMode(playlistMode);
                    // Order matters: sync with the service first, then rebind the list, then save
                    // the loaded playlist back to the file.
                    syncPlaylist(radio, radio.playlist);
                    radio.updateList(radio.getListView());
                    radio.savePlaylistFile();
                    if (playlistIsPlaying) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.resetPlayer();
                    }
                    radio.updatePlaybackState();
                    // A paused service starts the ticker's blink so the paused state shows after
                    // the reload.
                    if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
                        if (radio.audioService.getPlayerState() == PlayerState.Paused) {
                            radio.stopTicker();
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app339320.Radio56893.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the playlist is rebuilt by expanding.
                radio.expandPlaylist();
            } else if ("com.mivorio.dev315366.app339320.Radio56893.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playlistIsPlaying = (radio.audioService != null) &&
                        (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameSource(radio.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = radio.currentPlaylistMode();
                Playlist expanded = Radio56893_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    radio.playlist = expanded;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setMode(playlistMode);
                    syncPlaylist(radio, radio.playlist);
                    radio.updateList(radio.getListView());
                    if (playlistIsPlaying) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.resetPlayer();
                    }
                }
                // The spinner is hidden even when the manager returned no playlist.
                radio.hideRefreshSpinner();
            } else if ("com.mivorio.dev315366.app339320.Radio56893.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do
            } else if ("com.mivorio.dev315366.app339320.Radio56893.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // Only ERROR_EXPANDING is acted on; valueOf needs the STATUS extra to be an
                    // exact PlaylistStatus name.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            radio.hideRefreshSpinner();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Both actions are received and neither leads to any action.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio56893 radio;

        public SetRingtoneReceiver(Radio56893 radio) {
            this.radio = radio;
        }

        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // nothing to report
            } else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
                // nothing to report
            }
        }
    }

    /**
     * Updates the controls from service broadcasts, ignoring all of them unless the service plays
     * this activity's playlist.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio56893 radio;

        public AudioServiceReceiver(Radio56893 radio) {
            this.radio = radio;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (radio.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                    PlayerState state = PlayerState.valueOf(stateName);
                    switch (state) {
                        // Paused shows play and starts the ticker's blink.
                        case Paused:
                            radio.updatePlayButtons(false);
                            radio.stopTicker();
                            break;
                        case Preparing:
                            // Preparing shows the new title and pause, ends the blink and rewinds
                            // the seek bar and time to zero.
                            if (radio.audioService != null) {
                                radio.setTitleText(radio.audioService.getTrackTitle());
                            }
                            radio.updatePlayButtons(true);
                            radio.showProgress();
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setTimeText("0:00");
                            break;
                        case Playing:
                            radio.updatePlaybackState();
                            radio.updatePlayButtons(true);
                            radio.showProgress();
                            break;
                        case Stopped:
                            // Stopped rewinds progress and shows play; the title is blanked unless
                            // it is null or already the no_track text.
                            radio.resetProgress();
                            radio.updatePlayButtons(false);
                            radio.showProgress();
                            // blank track title
                            if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))) {
                            } else {
                                radio.setTitleText("");
                            }
                            break;
                    }

                    // Rows are redrawn after any state change so each row reflects the new state.
                    BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                    if (radio.seekBar != null) {
                        // SEEK_POSITION defaults to 0 when absent; the seek bar moves only if
                        // already looked up, while the time label is set either way.
                        final int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(position);
                        radio.setTimeText(TimeFormatter.format(position));
                    } else {
                        final int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String title = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                    // An empty text shows no_track; a non-empty one is blanked while the service
                    // is stopped and the title is neither null nor no_track.
                    if ((title == null) || (title.length() == 0)) {
                        title = radio.getString(R.string.no_track);
                    } else {
                        if (radio.audioService != null) {
                            if (radio.audioService.getPlayerState() == PlayerState.Stopped) {
                                if (radio.statusText == null || radio.statusText
                                        .equals(radio.getString(R.string.no_track))) {
                                } else {
                                    title = "";
                                }
                            }
                        }
                    }
                    radio.setTitleText(title);
                } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
                    // ignored
                } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                    final String status = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                    // A non-null error message replaces the title.
                    if (status != null) {
                        radio.setTitleText(status);
                    }
                }
            }
        }
    }
}
