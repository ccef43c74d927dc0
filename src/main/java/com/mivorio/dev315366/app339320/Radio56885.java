/*
 * Shows the radio playlist as a list screen with transport controls and drives a bound
 * AudioService and AudioCacheService from it. The playlist comes either straight from the bundled
 * track arrays or, when those are expandable, from the Radio56885_PlaylistManager service, which
 * loads, expands and saves it; the playlist object passes through that class's static
 * getPlaylist/setPlaylist holder and results return through broadcasts. onStart binds both
 * services and registers three receivers, and onStop saves, unbinds and unregisters them, so
 * service-dependent paths check audioService or cacheService for null first. The receivers and
 * helper classes read and write package-visible fields such as playlist, seekBar, timeUpdater and
 * statusText, so those fields are state shared with them. Playback commands are intents sent to
 * the service's own play, pause, stop, previous and next actions.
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
 * Acts as the click listener for the transport buttons; onClick dispatches on the clicked view's
 * id.
 */
public class Radio56885 extends SherlockListActivity implements
        View.OnClickListener {
    /**
     * Dialog ids passed to showDialog; onCreateDialog also handles id 0 through DialogFactory.
     */
    private static final int DIALOG_SHOW_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Static, so shared by every instance; here it only decides whether the action bar uses the
     * list logo.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper and it is
     * reused for the action bar and share fallback title.
     */
    int themeId = -1;

    private SourceType playerType = SourceType.STREAM;
    /**
     * The playlist behind the list; null until onCreate builds it or the playlist receiver
     * delivers one, and replaced wholesale by that receiver, so callers re-read it instead of
     * keeping a copy.
     */
    Playlist playlist;

    /**
     * ListView state captured in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied, then cleared, in onResume.
     */
    private Parcelable listState;
    /**
     * Added to list positions to turn them into playlist indices, and subtracted again when
     * scrolling to a playlist index.
     */
    private int listOffset;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private ImageButton stopButton;
    private boolean configChanging;

    private TextView trackTitleView;
    TextView currentTimeView;
    private View trackInfoView;
    SeekBar seekBar;
    /**
     * The refresh action item; null before the menu is created or when the item was removed
     * because no refresh action is needed.
     */
    private MenuItem refreshItem;
    private boolean needRefreshAction;
    /**
     * True only while a spinner is owed to a refresh item that does not exist yet:
     * showRefreshSpinner sets it when refreshItem is null and clears it once the action view is
     * set, and onCreateOptionsMenu replays it.
     */
    private boolean refreshSpinning;
    /**
     * True while the track info dialog is shown; restored in onCreate, where it forces a playlist
     * load with a max age of 0.
     */
    boolean showingTrackInfo;
    private ImageView backgroundImage;
    /**
     * Whether the bundled track arrays describe an expandable playlist; when true the playlist
     * goes through the manager service, is saved in onStop and reloaded in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; saved with the
     * instance state and compared with the no-track string by the audio receiver.
     */
    String statusText;

    /**
     * Null until the service connection supplies it and set back to null in onDestroy, so every
     * use checks it first.
     */
    AudioService audioService;
    AudioCacheService cacheService;

    /**
     * One toast reused by showMessage so each new message replaces the text of the same toast.
     */
    private Toast toast = null;

    boolean serviceConnected = false;
    /**
     * Stops onStart from calling bindService again while an earlier bind is still pending; onStop
     * unbinds only when serviceConnected is true and then resets both flags so the next start
     * binds anew.
     */
    private boolean bindRequested = false;

    /**
     * Fixed switches for context menu entries: ringtone, notification and alarm start off and
     * share starts on, and nothing in the class changes them.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * Starts false and is never changed here, so onCreateOptionsMenu removes the share item.
     */
    private boolean shareVisible = false;

    boolean autoPlay = false;
    private static boolean autoStartEnabled = true;

    private Radio56885$PlaylistManagerReceiver playlistReceiver;
    private Radio56885$SetRingtoneReceiver ringtoneReceiver;
    private Radio56885$AudioServiceReceiver audioReceiver;

    /**
     * onStart binds the cache service only while this is false, and onStop unbinds only while it
     * is true, then clears it.
     */
    boolean isCacheBound;

    /**
     * Created at construction with the thread's looper, the main one for an activity; used to post
     * the track info failure runnables so they run after onPrepareDialog returns.
     */
    private final Handler uiHandler = new Handler();

    private int rotation = -1;

    TrackInfoTask infoTask;
    PendingTask pendingTask;
    /**
     * The item whose info is being fetched; it survives recreation under the GettingTrackInfo
     * bundle key, and infoTask is the task fetching it, cancelled in onDestroy.
     */
    AudioItem pendingItem;

    /**
     * When set, the next updateListAdapter call may start track 0 and then clears it; onCreate
     * resets it to false.
     */
    boolean pendingAutoScroll;

    /**
     * Track info shown by the info dialog; saved and restored with the instance state so the
     * dialog can be filled again after recreation.
     */
    String trackInfoDescription;
    String trackInfoShoutcast;
    String trackInfoYear;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;

    /**
     * Scroll offset of the info dialog's scroll view, captured in onSaveInstanceState while the
     * dialog is showing and restored in onCreate.
     */
    int trackInfoScrollY;

    private ServiceConnection audioConnection = new AudioServiceConnection56885(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection56885(this);
    /**
     * A new task is created by each updateListAdapter call and cancelled in onStop.
     */
    private PlaylistLoadTask56885 loadTask;

    /**
     * Ticker driven by ProgressCallback56885; the receivers start it while playback is paused and
     * stop it otherwise.
     */
    ProgressTicker2 timeUpdater = new ProgressTicker2(new ProgressCallback56885(this));

    /**
     * Posted on currentTimeView one second after refreshNowPlaying runs while playing, and removed
     * in onStop.
     */
    Runnable positionUpdater = new PositionUpdater56885(this);

    /**
     * Builds the share line for an item: the title, then a parenthesised, comma-separated list of
     * whichever of year, genre and shoutcast are non-empty, then the URI when it is a web URI, all
     * wrapped by the listening_to string. Example: title "A", year "1999", no genre and shoutcast
     * "S" give "A (1999, S)". Without a title the URI alone is used, and a null item wraps an
     * empty value.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";

        if (item != null) {
            nowPlaying = item.getTitle();

            if (nowPlaying != null && nowPlaying.length() > 0) {
                String year = item.getYear();
                String genre = item.getGenre();
                String shoutcast = item.getShoutcast();

                boolean haveYear = year != null && year.length() > 0;
                boolean haveGenre = genre != null && genre.length() > 0;
                boolean haveShoutcast = shoutcast != null
                        && shoutcast.length() > 0;

                // The parentheses are added only when at least one of the three parts exists, and
                // each later part is preceded by ", " only when something precedes it.
                if (haveYear || haveGenre || haveShoutcast) {
                    String parens = "(";
                    if (haveYear) {
                        parens += year;
                        if (haveGenre) {
                            parens += ", " + genre;
                        }
                        if (haveShoutcast) {
                            parens += ", " + shoutcast;
                        }
                    } else if (haveGenre) {
                        parens += genre;
                        if (haveShoutcast) {
                            parens += ", " + shoutcast;
                        }
                    } else if (haveShoutcast) {
                        parens += shoutcast;
                    }
                    parens += ")";

                    nowPlaying += " " + parens;
                }

                // nowPlaying is non-empty here because a title was present, so a web URI always
                // follows a space.
                if (item.hasWebUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                // Without a title the URI stands in, whether or not it is a web URI, and a null or
                // empty URI becomes an empty string.
                nowPlaying = item.getUri();
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = "";
                } else {
                    nowPlaying = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Asks SetRingtoneService to install a playlist item as the sound of the given RingtoneManager
     * type. It refuses with a toast when external storage is not mounted, there is no playlist,
     * the index is invalid or the item is missing, the item is a live stream, or a ringtone is
     * requested on a device without telephony. type must be one of the three types
     * getSoundTypeName knows, or the refusal toasts throw IllegalArgumentException.
     */
    private void setAsSound(int index, int type) {
        final String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(type)), Toast.LENGTH_LONG)
                                .show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The item, its folder and the sound type travel as extras; the registered
                        // ringtone receiver listens for the RINGTONE_SET and ERROR actions.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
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
                    getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager's LOAD action for the same JSON file that savePlaylist and expandPlaylist
     * name. Callers pass 0 as the max age when track info is pending and one day (1000*60*60*24 =
     * 86,400,000 ms) otherwise; the playlist receiver handles the PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.action.LOAD",
                null,
                this,
                Radio56885_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                "Radio56885_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Points the list at the current playlist, creating a PlaylistAdapter on first use and
     * swapping its playlist afterwards, then restores the scroll position saved by saveListState.
     * A pending auto-scroll request may start track 0, and each call starts a new
     * PlaylistLoadTask56885 bound to this activity. A null listView makes the whole call do
     * nothing.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this,
                        playlist, R.layout.audio_list_row_radio56885);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // getPreferences is private to this activity, so these keys are the ones
                // saveListState wrote; the 0, 0 defaults scroll to the top.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView list = getListView();
                list.setSelectionFromTop(listIndex, listTop);
            }

            if (pendingAutoScroll && playlist != null && audioService != null) {
                boolean playing = playlist.matches(audioService.getPlaylist());
                // Track 0 starts only when the service is idle, or stopped while holding another
                // playlist; a stopped service already on this playlist is left alone.
                if (audioService.isIdle()
                        || (audioService.isStopped() && !playing)) {
                    playTrack(0);
                }

                pendingAutoScroll = false;
            }
            loadTask = new PlaylistLoadTask56885();
            loadTask.radio = this;
            loadTask.execute();
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cache file for it
     * exists on disk; an unbound cache service reads as not cached.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    // Hands a reloaded playlist to the service, keeping the service's current track selected in it.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                // When the service holds a different playlist object, its current track is carried
                // over only if the new playlist matches the service's one; otherwise the method
                // returns without touching the service.
                if (!current.sameAs(playlist)) {
                    if (!current.matches(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is kept only if it points at the item the
                    // service is actually playing; otherwise that item is looked up in the new
                    // playlist with indexOf, then by URI. Example: the service's playlist says 3
                    // but its current item sits at 5 in the new list, so index becomes 5; if
                    // nothing is found, -1 leaves the new playlist's own current index.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service has a playlist, including when
                // it was the same object.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // With no service playlist, the new one is handed over with no index carried across.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Applies the mode to both the activity's and the service's playlist so they agree, and stores
     * its name under PLAYLIST_MODE in the AudioActivity preferences. A null or empty message shows
     * no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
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

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev315366.app339320.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Unlike setPlaylistMode, the service receives the mode through its own setRepeatMode rather
     * than through its playlist; the name is stored under REPEAT_MODE in the same preferences
     * file.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev315366.app339320.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Empty or null messages are dropped; otherwise the shared toast is created on first use and
     * shown with the new text.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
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
     * Shows exactly one of play and pause: pause only when isPlaying is true and the service is on
     * this playlist, so playback of another playlist still shows play here. The buttons are looked
     * up again when their fields are null.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean ourTrack = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (ourTrack) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (ourTrack) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes position the current index, hands the playlist to the service and sends a play intent
     * for that index. getListAdapter() must be non-null, since it is dereferenced unchecked;
     * without a service the index still changes but nothing plays. trackTitleView is cleared so
     * refreshNowPlaying re-reads the title from the service; when not yet connected the same
     * intent is used to bind.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoStart(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
                startService(intent);
                trackTitleView = null;
                if (!serviceConnected) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshNowPlaying();
                }
            }
        }
    }

    void setElapsedTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names and throws
     * IllegalArgumentException for any other value.
     */
    private String getSoundTypeName(int type) {
        String name = "";
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * statusText is updated even when the title view cannot be found, so the saved state and the
     * receiver's no-track comparisons stay current.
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

    /**
     * Builds a playlist from the builder without setting tracks (folder, automatic load mode,
     * current playlist mode, repeat OFF, this class as owner), stores it in the manager's static
     * holder, and starts the EXPAND action with the resource ids of the four track arrays and a
     * request to save afterwards. The spinner is shown right after the request; the playlist
     * receiver hides it. If the builder returns null, a toast is shown and the list is redrawn
     * with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio56885_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this).setFolder(
            "Radio56885/radio_playlist_339320_315366_56885");
        Playlist p = builder.setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(getClass().getName()).build();
        if (p != null) {
            Radio56885_PlaylistManager.setPlaylist(p);

            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio56885_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio56885_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio56885_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio56885_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                    "Radio56885_playlist.json");
            intent.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(intent);

            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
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
     * Records the first visible row and its pixel offset, 0 when the list has no children, under
     * listIndex and listTop for updateListAdapter, plus the playlist's state and current index.
     * Example: row 12 scrolled 30 px up stores 12 and -30.
     */
    private void saveListState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The test the receivers and controls use to decide whether the service's playlist is this
     * screen's; false while no service is set or before a playlist exists.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having telephony, so only a device reporting
     * PHONE_TYPE_NONE is refused a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text from the service's now-playing text when it has a track (skipping the
     * no-track string) plus a web URI, otherwise from the playlist's current item through
     * buildNowPlayingText, and last from the action bar title. Returns a plain-text ACTION_SEND
     * intent.
     */
    private Intent createShareIntent() {
        String shareMessage = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                shareMessage = getString(R.string.listening_to, nowPlaying);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasWebUri()) {
                if (shareMessage.length() > 0) {
                    shareMessage += " ";
                }
                shareMessage += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            shareMessage = buildNowPlayingText(item);
        }

        if (shareMessage.length() == 0) {
            shareMessage = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeId));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
        return intent;
    }

    /**
     * With the item present the spinner replaces it at once; otherwise the request is remembered
     * for onCreateOptionsMenu.
     */
    private void showRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Clears both the action view and any request still waiting for the menu.
     */
    final void hideRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshSpinning = false;
    }

    /**
     * Does nothing unless the service is on this playlist. The title is pulled from the service
     * only when trackTitleView is null, as after playTrack or onStop cleared it, and a position of
     * -1 shows 0:00. While playing, positionUpdater is removed and re-posted one second out, so at
     * most one post from here stays queued.
     */
    final void refreshNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int pos = audioService.getPosition();
                if (pos != -1) {
                    setElapsedTime(TimeFormatter.format(pos));
                } else {
                    setElapsedTime("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.removeCallbacks(positionUpdater);
                    currentTimeView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setElapsedTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Puts the current playlist, which may be null, into the manager's static holder and starts
     * the SAVE action for the same JSON file that loadPlaylist reads.
     */
    final void savePlaylist() {
        Playlist p = playlist;

        Intent intent = new Intent(
                "com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.action.SAVE",
                null,
                this,
                Radio56885_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                "Radio56885_playlist.json");
        Radio56885_PlaylistManager.setPlaylist(p);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play resends the playlist and asks for its current index, or 0 with no playlist; the
            // player type 3 is the same value onStart binds with.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When this playlist is playing, the service moves the track; otherwise only the
                // local playlist's current index moves and the list redraws, without starting
                // playback.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL counts as
                // on and is switched off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves the playlist's repeat mode on: off, one track, all tracks.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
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

    /**
     * The menu item id carries the list position and the group id picks the action; the position
     * becomes a playlist index by adding listOffset. A matched group counts as handled even when a
     * precondition (switch off, no playlist, service unbound) skips its work; an id of -1 or an
     * unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int position = item.getItemId();

        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;

                case 2:
                    if (notificationEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;

                case 3:
                    if (alarmEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String shareMessage = buildNowPlayingText(audioItem);

                                if (shareMessage.length() == 0) {
                                    shareMessage = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }

                                shareIntent = new Intent(
                                        android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(
                                        android.content.Intent.EXTRA_TEXT,
                                        shareMessage);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;

                // Stores the item and opens the progress dialog; onPrepareDialog then starts the
                // info task for pendingItem.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    handled = true;
                    break;

                // Downloads only downloadable, non-live items. Groups 11 and 12 differ only in the
                // last download flag and the AUTOPLAY extra, true for 11; with the cache service
                // unbound, the same request goes to AudioCacheService as a DOWNLOAD intent.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null
                                && audioItem.isDownloadable()
                                && !audioItem.getSource()
                                .isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false,
                                        true);
                            } else {
                                Intent i = new Intent(
                                        "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
                                        audioItem.getUri());
                                i.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }
                    }
                    handled = true;
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null
                                && audioItem.isDownloadable()
                                && !audioItem.getSource()
                                .isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false,
                                        false);
                            } else {
                                Intent i = new Intent(
                                        "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
                                        audioItem.getUri());
                                i.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    handled = true;
                    break;

                // Cancelling needs the cache service bound; otherwise nothing happens.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    handled = true;
                    break;

                case 14:
                    playTrack(position);
                    handled = true;
                    break;

                case 15:
                    playTrack(position);
                    handled = true;
                    break;

                // Pauses only when the service is on this playlist and the chosen row is its
                // current track.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist = playlist
                                .matches(audioService.getPlaylist());
                        boolean isCurrentTrack = isCurrentPlaylist && playlist.isCurrent(position);
                        if (isCurrentPlaylist && isCurrentTrack) {
                            audioService.refresh();
                            audioService.setAutoStart(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist = playlist
                                .matches(audioService.getPlaylist());
                        boolean isCurrentTrack = isCurrentPlaylist && playlist.isCurrent(position);
                        if (isCurrentPlaylist && isCurrentTrack) {
                            audioService.refresh();
                            audioService.setAutoStart(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;

                // Resets the saved position. For the current track of the playing playlist the
                // service position is reset as well as the cache progress; for any other track
                // only the cache service's stored progress goes to 0, which needs the cache
                // service bound. The list redraws only if something was reset.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist = playlist
                                .matches(audioService.getPlaylist());
                        boolean isCurrentTrack = isCurrentPlaylist && playlist.isCurrent(position);
                        boolean reset = false;
                        if (isCurrentPlaylist && isCurrentTrack) {
                            audioService.refresh();
                            audioService.setAutoStart(false);
                            audioService.resetPosition();

                            if (cacheService != null) {
                                cacheService.setProgress(
                                        playlist.getItemUri(position), 0);
                            }
                            reset = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            reset = true;
                        }

                        if (reset) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;

                // Deletes the cached file directly when the cache service is bound, else sends a
                // DELETE intent to AudioCacheService.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent i = new Intent(
                                        "com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(i);
                            }
                        }
                    }
                    handled = true;
                    break;
            }
        }

        if (!handled) {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub; if inflation yields nothing the stub is
        // hidden instead.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controlsView
                        .findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // An unparseable colour is ignored and the title keeps its default colour.
                        int color = ColorParser
                                .parseColor("#bebebe");
                        titleView.setTextColor(color);
                    } catch (IllegalArgumentException ignore) {
                    }
                }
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

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setBackground(bar, false, themeHelper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            BitmapLoader.loadBitmapInto(backgroundImage, getResources(),
                    R.drawable.radio56885_background_image);
        }

        View frostingView;
        frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView
                    .setBackgroundColor(2134061875);
        }

        boolean gettingTrackInfo = false;

        // Dialog and title state are restored first, because the playlist load below depends on
        // whether track info was showing or being fetched.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            pendingItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            gettingTrackInfo = pendingItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshSpinning = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        pendingAutoScroll = false;

        // If the manager is not already loading, either ask it to load the saved playlist
        // (expandable arrays) or build the playlist straight from the resource arrays. While a
        // load is in progress no playlist is built here; only the refresh flags are set on a fresh
        // start and the spinner is shown if it is expanding.
        if (!Radio56885_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio56885_track_types,
                    R.array.Radio56885_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age is 0 when track info was showing or being fetched, and one day
                // (86,400,000 ms) otherwise.
                loadPlaylist(showingTrackInfo || gettingTrackInfo ? 0 : 1000 * 60 * 60 * 24);
            } else {
                PlaylistBuilder plb = new PlaylistBuilder(this).setFolder(
                        "Radio56885/radio_playlist_339320_315366_56885");
                // playlist is still null at this point, so getPlaylistMode falls back to the
                // service's mode or SEQUENTIAL.
                playlist = plb.setTracks(this,
                        R.array.Radio56885_track_files,
                                R.array.Radio56885_track_titles,
                                R.array.Radio56885_track_descriptions, R.array.Radio56885_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName()).build();

                // Set adapter based on the playlist, which has just changed.
                updateListAdapter(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio56885_track_types,
                        R.array.Radio56885_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio56885_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);

        AnalyticsHelper.start(this);

        // The display rotation is stored once at creation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            rotation = d.getRotation();
        }
    }

    /**
     * Adds items whose id is the raw list position, not the playlist index, and whose group id
     * selects the action in onContextItemSelected, which adds listOffset back. Nothing is added
     * without a playlist or for an invalid index; the track info item needs a non-null item, and
     * the ringtone item also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int position = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. The track info dialog keeps its inflated view in
     * trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can read its scroll
     * offset.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progressDialog;

        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            // Cancelling the progress dialog is handled by ProgressCancelListener56885.
            case DIALOG_GETTING_TRACK_INFO:
                progressDialog = new ProgressDialog(this);
                progressDialog
                        .setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener56885(this));
                dialog = progressDialog;
                break;

            case DIALOG_SHOW_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info,
                        null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new TrackInfoOkListener56885(this))
                        .setOnCancelListener(new TrackInfoCancelListener56885(this))
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        MenuItem item;

        // With shareVisible false, as it starts, the share item is removed; otherwise its provider
        // gets a share intent built now.
        if (shareVisible) {
            item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item
                        .getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");

                Intent shareIntent = createShareIntent();
                // Attach an intent to this ShareActionProvider.
                actionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item exists only when a refresh action is needed; a spinner requested before
        // the menu existed is shown now that the item is found.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info task and drops the service reference and the background image's
     * drawables so the destroyed activity no longer holds them.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();

        AudioService svc = audioService;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Clicking a row plays the matching playlist index; negative indices are skipped.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;

        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // Shuffle items set the mode but leave handled false, so the item still goes on to
            // ActionBarHelper and then the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            // Repeat items are handled only when there is a playlist; otherwise they fall through
            // to ActionBarHelper.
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
            // Scrolls to the current track only when this playlist is playing and its current
            // index is valid, using the index minus listOffset as the list position; otherwise a
            // no-current-track toast is shown.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService svc = audioService;
                    if (svc != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();

                handled = true;
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();

        // The list position is saved on every pause so updateListAdapter can restore it later.
        saveListState();

        configChanging = false;
    }

    /**
     * For the info dialog, each optional field (artist, album, year, shoutcast, description) shows
     * its heading, rule and text only when non-empty and hides all three otherwise; a missing
     * title shows a placeholder. For the progress dialog, the fetch for pendingItem starts here:
     * RemoteInfoTask for live streams, AssetInfoTask on the asset file for bundled assets,
     * RemoteInfoTask2 for the rest.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_SHOW_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                View view;
                TextView textView;
                view = trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    textView = (TextView) view;
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                view = trackInfoView.findViewById(R.id.artist_heading);
                View rule = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.album_heading);
                rule = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.year_heading);
                rule = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                rule = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.description_heading);
                rule = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runnable is posted, so it runs after this call returns
                            // and the text is set.
                            scrollView.post(new ScrollRunnable56885(this, scrollView));
                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                if (audioItem.getSource().isLiveStream()) {
                    pendingItem = audioItem;
                    TrackInfoCallback56885 callback = new TrackInfoCallback56885(this, audioItem);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    infoTask = task;
                    task.execute(audioItem.getUri());
                } else {
                    pendingItem = audioItem;
                    AssetInfoCallback56885 callback = new AssetInfoCallback56885(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        try {
                            String fileName = audioItem.getUri();
                            // The asset path is folder + "/" + URI, with the bundled folder when
                            // there is no playlist; an empty folder leaves the URI as the path.
                            String filePath = playlist != null ? playlist.getFolder()
                                    : "Radio56885/radio_playlist_339320_315366_56885";
                            if (filePath != null
                                    && !filePath.equals("")) {
                                fileName = filePath + "/" + fileName;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(
                                    fileName);
                            task.execute(fd);
                        } catch (IOException e) {
                            // If the asset cannot be opened, the pending fetch is dropped and the
                            // failure runnable is posted so it runs after onPrepareDialog returns.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new AssetFailureRunnable(this,
                                        audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask2 task = new RemoteInfoTask2(callback);
                        infoTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                // Opening the progress dialog with no pending item posts a runnable to handle that
                // case instead of starting a task.
                if (uiHandler != null) {
                    uiHandler.post(new NoItemRunnable56885(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, reads the manager's last status: EXPANDED triggers a fresh
     * expansion and SAVED a load of the stored file with a one-day max age; any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio56885_PlaylistManager
                    .readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // listState is applied in onResume, once the list is ready.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and cleared so a later resume does not jump back to the old position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Every key written here is read back in onCreate or onRestoreInstanceState; the info dialog's
     * scroll offset is captured only while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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

        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once per start (bindRequested guards against a second request before
     * it connects), binds the cache service if needed, and registers the three receivers, each
     * only if not already registered. refreshNowPlaying runs last but does nothing while no
     * service is set.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);

        ActionBar bar = getSupportActionBar();
        ActionBarHelper.updateTheme(bar, themeId);

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceConnected && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this,
                    AudioService.class);
            // Player type 3 is the same value the play button sends.
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!isCacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Radio56885$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio56885$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio56885$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        refreshNowPlaying();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving, cancels
     * the load task, unbinds both services, unregisters the receivers, stops the position updates
     * and clears the hide-the-spinner state. The title view and seek bar fields are dropped and
     * looked up again on next use.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio56885_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (isCacheBound) {
            unbindService(cacheConnection);
            isCacheBound = false;
        }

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

        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(positionUpdater);
        }
        trackTitleView = null;
        seekBar = null;

        hideRefreshSpinner();

        LifecycleTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }
}
