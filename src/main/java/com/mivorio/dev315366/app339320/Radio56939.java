/*
 * List screen for one built-in radio playlist that drives a bound audio playback service. onCreate
 * either builds the playlist straight from resource arrays or, when it is expandable, asks the
 * playlist manager service to load a saved copy, which arrives later by broadcast. onStart binds
 * the playback and cache services and registers three receivers; onStop saves, unbinds and
 * unregisters, so service fields are only live between them. Taps and menu items become intents to
 * the playback, ringtone or cache services, while AudioServiceReceiver keeps buttons, title and
 * time in step.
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

public class Radio56939 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means not yet resolved; onCreate asks ActionBarHelper once, and the id is then reused for
     * theming and for the fallback share text.
     */
    int themeId = -1;
    private SourceType sourceType = SourceType.STREAM;
    /**
     * showMessage reuses this one Toast, so quick taps on shuffle or repeat replace its text
     * instead of queueing several toasts.
     */
    private Toast toast = null; // a single shared Toast
    private ImageButton playButton, pauseButton, stopButton;
    /**
     * Shared with the receivers, which replace it wholesale after a load or expansion; isSameAs
     * against the service's playlist decides whether this screen owns the current playback.
     */
    Playlist playlist;
    /**
     * Null until the playback connection supplies the service and again after onDestroy; methods
     * here test it for null before calling it.
     */
    AudioService audioService; // Local proxy for audio service
    private Radio56939$AudioServiceReceiver audioServiceReceiver;
    AudioCacheService audioCacheService; // Local proxy for audio cache service
    private CacheSyncTaskAlt cacheSyncTask;
    private Radio56939$SetRingtoneReceiver ringtoneReceiver;
    // Controls for the player
    TextView timeCurrentView;
    /**
     * onStart binds the cache service while this is false; onStop unbinds only while it is true
     * and then clears it.
     */
    boolean cacheReady;
    /**
     * Together with bindRequested this keeps onStart from binding twice: bindRequested covers the
     * time between bindService and the connection callback, and onStop clears both.
     */
    boolean bound = false; //whether or not we're connected to the service
    private boolean bindRequested = false; // whether or not a bind to the service has been requested.
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean playlistExpandable;
    private boolean showShare = false;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists and saved with
     * instance state.
     */
    private boolean needRefreshAction;
    AudioItem trackInfoItem;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    TrackInfoTask trackInfoTask;
    boolean showingTrackInfo;
    /**
     * Set when showRefreshAction runs before the refresh menu item exists, so onCreateOptionsMenu
     * can show the spinner once the item is created.
     */
    private boolean refreshPending;
    boolean blinkVisible = false;
    private int rotation = -1; // Display rotation
    private boolean retainingInstance;
    private final Handler handler = new Handler();
    private ServiceConnection audioConnection = new PlaybackServiceConnection5(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection12(this);
    /**
     * Added to list row positions to get playlist indexes and subtracted when scrolling to a
     * playlist index. It starts at 0, where row positions and playlist indexes coincide.
     */
    private int positionOffset;
    /**
     * Carries the ListView's saved scroll state from onRestoreInstanceState to onResume, where it
     * is applied once and dropped.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * onCreate sets it false; when true, the next updateList may start playback and then clears
     * it, so the check happens once.
     */
    boolean pendingRestore;
    private Radio56939$PlaylistManagerReceiver playlistReceiver;
    private View trackInfoView;
    int trackInfoScrollY;
    private TextView trackTitleView;
    SeekBar seekBar;
    /**
     * Mirrors the last text passed to setTrackTitle, even when no title view was found; saved with
     * instance state and compared with the no-track string by the receiver.
     */
    String statusText;
    private ImageView backgroundImage;
    TrackInfoTask backgroundTask;

    /**
     * showProgress stops the ticker and hideProgress starts it, so the elapsed-time view blinks
     * only while paused or stopped.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnable7(this));

    // Posted periodically while playing.
    Runnable progressRefresh = new ProgressTimerRunnable(this);


    // Builds track description that includes track info, if any, in parentheses.
    // The same format is used when sharing a track.
    // Sample format: Title (Artist, Album, Year)
    private String buildTrackDescription(AudioItem audioItem) {
        // Example: title "Song", no artist, album "LP", year "1999" gives "Song (LP, 1999)" before
        // the listening_to wrapper. A null item gives an empty description.
        String trackDescription;
        if (audioItem != null) {
            trackDescription = audioItem.getTitle();
            if (trackDescription != null && trackDescription.length() > 0) {
                String artist = audioItem.getArtist(), album = audioItem.getAlbum(), year = audioItem.getYear();
                boolean haveArtist = (artist != null && artist.length() > 0), haveAlbum = (album != null && album.length() > 0), haveYear = (year != null && year.length() > 0);
                // Only present fields appear, joined by ", " in artist, album, year order; with
                // none present no parentheses are added.
                if (haveArtist || haveAlbum || haveYear) {
                    trackDescription += " (";
                    if (haveArtist) {
                        trackDescription += artist;
                        if (haveAlbum) {
                            trackDescription += ", " + album;
                        }
                        if (haveYear) {
                            trackDescription += ", " + year;
                        }
                    } else if (haveAlbum) {
                        trackDescription += album;
                        if (haveYear) {
                            trackDescription += ", " + year;
                        }
                    } else if (haveYear) {
                        trackDescription += year;
                    }
                    trackDescription += ")";
                }
                // The URI is appended after a single space only when the item asks for it, e.g.
                // "Song (LP) " followed by the item's URI.
                if (audioItem.shouldAppendUri()) {
                    if (trackDescription.length() > 0) {
                        trackDescription += " ";
                    }
                    trackDescription += audioItem.getUri();
                }
            } else {
                // Without a title the URI alone is used, with no track info and no second copy of
                // the URI; with neither title nor URI the description is empty.
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    trackDescription = audioItem.getUri();
                } else {
                    trackDescription = "";
                }
            }
        } else {
            trackDescription = "";
        }
        // Even an empty description is passed through the listening_to format string, so the
        // caller gets the formatted text rather than an empty string.
        return getString(R.string.listening_to, trackDescription);
    }

    // Sets the selected track as ringtone, notification or alarm sound.
    private void setAsSound(int selectedId, int type) {
        // Checks run in order: external storage mounted, playlist present, index valid, item not a
        // live stream, and for ringtones a phone-capable device; each failure shows a long toast
        // and starts nothing. Only then does SetRingtoneService receive the item, the playlist's
        // audio folder and the RingtoneManager type.
        String sdState = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(sdState)) {
            AudioItem audioItem = null;
            if (playlist != null) {
                // An invalid index leaves audioItem null, which leads to the could-not-get-item
                // toast rather than an exception.
                if (playlist.isValidIndex(selectedId)) {
                    audioItem = playlist.getItem(selectedId);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds are still allowed on devices without
                        // telephony; only the ringtone type is refused there.
                        if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent svc = new Intent(this, SetRingtoneService.class);
                            svc.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", audioItem);
                            svc.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                            svc.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(svc);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();

                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    // Initiates playlist load from audio playlist manager.
    private void loadPlaylist(long maxAgeMillis) {
        // Uses the same file name that savePlaylistToFile and expandPlaylist write, so the saved
        // copy is what gets reloaded; maxAgeMillis is 0 or 86400000 (24 hours) from onCreate and
        // onRestart.
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56939.PlaylistManager.action.LOAD", null, this, Radio56939_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56939_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
        // Continue when the playlist receiver gets a successful completion event from manager.
     }

    // Updates the view with current playlist
    void updateList(ListView listView) {
        // Does nothing when listView is null. The first call creates the adapter; later calls hand
        // the current playlist to the existing adapter.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56939));
            } else {
                // Signal view to re-read current context
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore position, if available
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int pos = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(pos, top);
            }
            // Begin playback if the service should be playing, or if it has a current track
            // that is not from this playlist.
            if (pendingRestore && playlist != null && audioService != null) {
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.shouldResumePlayback() || (audioService.hasCurrentTrack() && !sameList)) {
                    playTrack(0);
                }
                pendingRestore = false;
            }
            // A fresh cache sync task runs after every list update; owner is set before execute,
            // and onStop cancels the most recent task.
            cacheSyncTask = new CacheSyncTaskAlt();
            cacheSyncTask.owner = this;
            cacheSyncTask.execute();
        }
    }

    /**
     * Applied to both the activity's and the service's playlist, since those may be different
     * objects, then committed under PLAYLIST_MODE in the preferences file that setRepeatMode also
     * uses. A null or empty message shows no toast, which the options menu relies on.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * The service gets the mode through its own setter rather than through its playlist; it is
     * saved under REPEAT_MODE next to PLAYLIST_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Empty or null messages are ignored; otherwise the shared toast is created on first use and
     * its text replaced.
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
     * Pause is shown only when isCurrent is true and the service holds this playlist; otherwise
     * play is shown. The two are set opposite, so at most one is visible when both views exist.
     */
    void updatePlayButtons(boolean isCurrent) {
        boolean isPlaying = isCurrent && isPlayingThisPlaylist();
        if (playButton == null) { playButton = (ImageButton) findViewById(R.id.play);}
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
                }
        if (pauseButton == null) { pauseButton = (ImageButton) findViewById(R.id.pause);}
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
                }
    }

    // Starts playback of a track in the list.
    // Note; This method differs from push button in that it updates playlist position to picked track.
    void playTrack(int pos) {
        // The current index is set even when the service is not bound, so a later Play tap starts
        // from the picked track.
        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }
        // Requires the list adapter that updateList creates; the playlist index is also used as
        // the adapter position.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(pos);
        if (audioItem != null && audioService != null) {
            // Save the current playlist on the service and start play
            audioService.setPlaylist(playlist);
            audioService.savePlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass()); // Service start;
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", pos);
            startService(intent);
            // Activate UI for play mode
            trackTitleView = null;
            // Bind to service, if not bound. Otherwise, update UI for current state
            if (!bound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE); // onServiceConnected will be called
            } else {
                updatePlaybackState();
            }
        }
    }

    // Carries the service's current track and state over into the given playlist.
    void mergePlaylist(Playlist mergeFrom) {
        // With a bound service, gives mergeFrom the service's current position and player state,
        // then hands it to the service and saves it. When the service has no playlist, mergeFrom
        // is installed as is.
        if (audioService != null && mergeFrom != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                // When the service playlist differs from the activity's and does not match
                // mergeFrom, the method returns and the service keeps its playlist.
                if (!current.isIdenticalTo(playlist)) {
                    if (current.matches(mergeFrom)) {
                        int currentIndex = current.getCurrentIndex();
                        // The service's index is reused only while its item is still the service's
                        // current item. Otherwise the item is searched in mergeFrom, first by
                        // equality and then by URI: if the service sits at index 4 but that track
                        // is now at 6, mergeFrom's current index becomes 6.
                        if (currentIndex == -1 || !AudioItem.isSameItem(current.getItem(currentIndex), audioService.getCurrentItem())) {
                            AudioItem oldAudioItem = audioService.getCurrentItem();
                            if (oldAudioItem != null) {
                                currentIndex = mergeFrom.indexOf(oldAudioItem);
                                if (currentIndex == -1) {
                                    currentIndex = mergeFrom.indexOfUri(oldAudioItem.getUri());
                                }
                            } else {
                                currentIndex = -1;
                            }
                        }
                        // A -1 or out-of-range result leaves mergeFrom's own current index
                        // untouched.
                        if (mergeFrom.isValidIndex(currentIndex)) {
                            mergeFrom.setCurrentIndex(currentIndex);
                        }
                    } else {
                        return;
                    }
                }
                // Reached both after a merge and when the service playlist is identical to the
                // activity's, in which case no index search is done.
                mergeFrom.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(mergeFrom);
            audioService.savePlaylist();
        }
    }

    /**
     * The time view is looked up on first use; onStop does not clear it, unlike the title view and
     * seek bar.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {timeCurrentView = (TextView) findViewById(R.id.time_current);}
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Only the three RingtoneManager types have labels; any other value throws
     * IllegalArgumentException, so callers must pass one of those constants.
     */
    private String getTypeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    // Shows the given text in the track title view and remembers it as status text.
    void setTrackTitle(String text) {
        // statusText is updated before the view lookup, so the text survives in instance state
        // even when no title view exists.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    // Stops the ticker and shows the elapsed time view.
    void showProgress() {
        // Has no effect until setTimeText has looked up timeCurrentView; before that the ticker is
        // left running.
        if (progressTicker != null && timeCurrentView != null) {
            progressTicker.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    // Resets seek bar for new track.
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    // Starts the ticker, which blinks the elapsed time view.
    void hideProgress() {
        if (progressTicker != null) {
            progressTicker.startBlinking();
        }
    }

    // Returns true if the given track has a cached file.
    boolean isCached(String uri) {
        // False when the cache service is not bound or the URI is null or empty; otherwise it
        // checks for the file at the service's cache path for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    // Expand playlist
    final void expandPlaylist() {
        // The playlist manager expands the playlist asynchronously; the playlist receiver continues once it is done.
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56939.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56939_PlaylistManager.class);
        // An empty playlist with this screen's name, the current shuffle mode and repeat off is
        // placed in the manager's static slot, and the intent carries the resource array ids for
        // the manager to fill it from, saving afterwards.
        Playlist temp = new PlaylistBuilder(this).setName("Radio56939/radio_playlist_339320_315366_56939").
                setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        if (temp != null) {
            Radio56939_PlaylistManager.setCurrentPlaylist(temp);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56939_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56939_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56939_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56939_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56939_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner runs until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showRefreshAction();
            // Continue when the playlist receiver gets a successful completion event from manager.
        } else {
            // If no empty playlist could be built, the list is redrawn with the existing playlist
            // and no spinner is shown.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Example: with row 12 at the top scrolled up by 30 pixels, listIndex 12 and listTop -30 are
     * stored, which setSelectionFromTop in updateList restores. An empty list stores top 0. Player
     * state and current index are added only when a playlist exists.
     */
    private void savePositionState() {
        // Save list position
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null ? 0 : v.getTop());
        // Save index and top offset.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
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
     * True only when the service is bound, a playlist exists and it isSameAs the service's;
     * receivers and controls use it to decide whether this screen owns the playback.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    // Returns false only if the device reports no phone support (e.g. Wi-Fi only devices)
    private boolean isPhoneCapable() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // Builds share intent for calling activity or context menu.
    private Intent buildShareIntent() {
        // Text priority: an active service's now-playing text (unless it is the no-track string)
        // plus the item's URI when requested; otherwise the playlist's current item through
        // buildTrackDescription; otherwise empty.
        String trackInfo;
        if (audioService != null && audioService.isActive()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                trackInfo = getString(R.string.listening_to, trackTitle);
            } else {
                trackInfo = "";
            }
            // Append URI if any
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldAppendUri()) {
                if (trackInfo.length() > 0) {
                    trackInfo += " ";
                }
                trackInfo += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackInfo = buildTrackDescription(playlist.getCurrentItem());
        } else {
            trackInfo = "";
        }
        // An empty result falls back to listening_to with the action bar title, so the shared text
        // is not empty.
        if (trackInfo.length() == 0) {
            trackInfo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
        return intent;
    }

    /**
     * With the menu item present the spinner layout is shown immediately; otherwise refreshPending
     * defers it to onCreateOptionsMenu.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Clears refreshPending too, so a menu created later does not show a stale spinner.
     */
    final void hideRefreshAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Does nothing unless the service is bound and holds this playlist.
     */
    final void updatePlaybackState() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                // The title is only refreshed after the cached title view was cleared, by
                // playTrack or onStop, so the receiver's title updates are not overwritten here.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPos = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (seekPos != -1) {
                    setTimeText(TimeFormatter.formatTime(seekPos));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Removing before posting keeps at most one pending refresh, so repeated calls
                    // do not stack one-second ticks.
                    timeCurrentView.removeCallbacks(progressRefresh);
                    timeCurrentView.postDelayed(progressRefresh, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            // Buttons follow the service's isPlaying rather than the last broadcast state.
            updatePlayButtons(audioService.isPlaying());
        }
    }

    final void savePlaylistToFile() {
        // The intent carries only the file name; the playlist itself goes to the manager through
        // its static current-playlist slot, set just before the start.
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56939.PlaylistManager.action.SAVE", null, this, Radio56939_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56939_playlist.json");
        Radio56939_PlaylistManager.setCurrentPlaylist(playlist);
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

    // OnClickListener to handle button presses
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    // Play hands this playlist to the service, saves it and starts from the
                    // playlist's current index, or 0 when there is no playlist.
                    if (audioService != null) {
                        // Save the current playlist on the service and start play
                        audioService.setPlaylist(playlist);
                        audioService.savePlaylist();
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass()); // Service start;
                        intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass())); // Service start;
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass())); // Service start;
                    }
                    break;
                case R.id.prev:
                    // When the service is on another playlist, prev and next only move this
                    // playlist's cursor and redraw the list; no playback starts.
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass())); // Service start;
                    } else {
                        if (playlist != null) {
                            playlist.moveToPrevious();
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass())); // Service start;
                    } else {
                        if (playlist != null) {
                            playlist.moveToNext(AdvanceReason.MANUAL);
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    // Any mode other than SEQUENTIAL counts as on, so the tap turns shuffle off.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                    }
                    break;
                case R.id.indicator_repeat_box:
                    // Each tap goes on to the next mode: off, one track, all tracks.
                    switch(playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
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
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Item ids are list row positions set in onCreateContextMenu; positionOffset turns them
        // into playlist indexes, and the group id picks the action. An id of -1 leaves handled
        // false and goes to the superclass.
        boolean handled = false;
        int selectedId = item.getItemId();
        if (selectedId != -1) {
            handled = true;
            selectedId += positionOffset;
            switch (item.getGroupId()) {
                case RingtoneManager.TYPE_RINGTONE:
                    // The enabled flags are tested again here, so a disabled action does nothing
                    // even if its item was shown.
                    if (ringtoneEnabled) {
                        setAsSound(selectedId, RingtoneManager.TYPE_RINGTONE); // Service start;
                    }
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsSound(selectedId, RingtoneManager.TYPE_NOTIFICATION); // Service start;
                    }
                    break;
                case 3: // Alarm sound
                    if (alarmEnabled) {
                        setAsSound(selectedId, RingtoneManager.TYPE_ALARM); // Service start;
                    }
                    break;
                case 4: // Share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(selectedId);
                            if (audioItem != null) {
                                String trackDescription = buildTrackDescription(audioItem);
                                // This shouldn't happen, but just in case.
                                if (trackDescription.length() == 0) {
                                    trackDescription = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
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
            case 6: // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedId);
                    if (audioItem != null) {
                        audioItem.getTrackType().isStream();
                        // trackInfoItem tells onPrepareDialog for dialog 3 which track to fetch
                        // info for.
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11: // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedId);
                    // Streams and non-downloadable items are skipped silently. A bound cache
                    // service is called directly; otherwise the cache service is started with a
                    // DOWNLOAD intent, with AUTOPLAY true for this item and false for plain
                    // download.
                    if (audioItem != null && audioItem.isDownloadable()) {
                        // Validate that audio item is not a stream
                        if (!audioItem.getTrackType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent svc = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                svc.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                svc.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                startService(svc);
                            }
                        }
                    }
                }
                break;
            case 12: // Download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedId);
                    if (audioItem != null && audioItem.isDownloadable()) {
                        // Validate that audio item is not a stream
                        if (!audioItem.getTrackType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent svc = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                svc.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                svc.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                startService(svc);
                            }
                        }
                    }
                }
                break;
            case 13: // Cancel download
                // Cancelling needs a bound cache service; with none the item is ignored.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItemObj = playlist.getItem(selectedId);
                    if (audioItemObj != null) {
                        audioCacheService.cancelDownload(audioItemObj.getUri());
                    }
                }
                break;
            case 14: // Play from here
                // Both play items call playTrack the same way.
                playTrack(selectedId);
                break;
            case 15: // Play from here once downloaded
                playTrack(selectedId);
                break;
            case 16: // Pause
                if (audioService != null && playlist != null) {
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service holds; other rows do nothing.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedId)) { // Current
                        audioService.savePlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            case 17: // Stop
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedId)) { // Current
                        audioService.savePlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            case 18: // Play next
                if (audioService != null && playlist != null) {
                    // The row's cache progress is reset to 0 whether or not it is the current
                    // track; noMatch stays true only for a non-current row with no cache service,
                    // and then the list is not redrawn.
                    boolean noMatch = true;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedId)) { // Current
                        audioService.savePlaylist();
                        audioService.setAutoResume(false);
                        audioService.playNext();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemKey(selectedId), 0);
                        }
                        noMatch = false;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemKey(selectedId), 0);
                            noMatch = false;
                        }
                    }
                    if (noMatch == false) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: // Remove download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedId);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(audioItem.getUri());
                        } else {
                            Intent svc = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            svc.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                            startService(svc);
                        }
                    }
                }
                break;
            default:
                // Unknown groups return the superclass result at once.
                return super.onContextItemSelected(item);
            }
        }
        // Only reached with handled false when the item id was -1.
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);

        // The controls layout is swapped into the stub before inflating; NO_ID lets the inflated
        // view keep its own id. A null inflate result hides the stub.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                // Apply track title color
                TextView trackTitle = (TextView)v.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // Ignore invalid formatting
                    }
                }
            }
        }
        // Only play, pause and stop are wired to this activity as click listener here.
        if (playButton == null) { playButton = (ImageButton) findViewById(R.id.play);}
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) { pauseButton = (ImageButton) findViewById(R.id.pause);}
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) { stopButton = (ImageButton) findViewById(R.id.stop);}
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        // Register the context menu for list long-presses.
        ListView lv = getListView();
        registerForContextMenu(lv);

        // Update the background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        int rid=R.drawable.radio56939_background_image;
        if(backgroundImage != null) {
            BitmapLoader.loadBitmapInto(backgroundImage, getResources(), rid);
        }

        // Apply background color to the frosting view
        View textBox = findViewById(R.id.background_frosting);
        if (textBox != null) {
            textBox.setBackgroundColor(0x7f333333);
        }

        // Check for saved instance state
        boolean continueLast = false;
        // continueLast is true when the track info dialog or its fetch was in progress, which
        // later forces a fresh playlist load with max age 0.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)icicle.getParcelable("GettingTrackInfo");
            continueLast = showingTrackInfo || trackInfoItem != null;
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            // The saved title is shown at once, before the playlist or service is available.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        pendingRestore = false;
        // When the manager is idle: an expandable playlist is loaded from file asynchronously and
        // arrives through PlaylistManagerReceiver, registered in onStart; otherwise it is built
        // from resource arrays and shown at once. When the manager is busy, flags come from the
        // saved state, or are recomputed on a fresh start, and a running expansion shows the
        // spinner.
        if (!Radio56939_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio56939_track_types, R.array.Radio56939_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 forces a reload; 86400000 ms is 24 hours.
                loadPlaylist(showingTrackInfo || continueLast ? 0 : 86400000L);
                // Continue when the playlist receiver gets a successful completion event from manager.
            } else {
                playlist = new PlaylistBuilder(this).setName("Radio56939/radio_playlist_339320_315366_56939").
                        setTrackResources(this, R.array.Radio56939_track_files, R.array.Radio56939_track_titles, R.array.Radio56939_track_descriptions, R.array.Radio56939_track_types).
                        setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
                updateList(lv);
            }
        } else {
            // The playlist manager is busy; restore flags and progress indicator.
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio56939_track_types, R.array.Radio56939_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio56939_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Make sure volume control sticks
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onActivityCreated(this);

        AnalyticsHelper.init(this);

        // The current display rotation is recorded once per creation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // An invalid playlist index leaves only what the superclass adds. Each item's id is the
        // list position, not the playlist index; onContextItemSelected adds positionOffset back.
        int pos = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is added only when the item exists; the other items depend on the
                // enabled flags, and the ringtone item also on phone capability.
                menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info); // Track info is first item
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneCapable()) {
                menu.add(RingtoneManager.TYPE_RINGTONE, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(RingtoneManager.TYPE_NOTIFICATION, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Android creates each dialog id once and reuses it, while onPrepareDialog runs on every
        // show, so content is filled there. trackInfoView is kept for onPrepareDialog and
        // onSaveInstanceState.
        Dialog dialog;
        switch(id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2: // Track info
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).
                        setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).setPositiveButton(android.R.string.ok, new DismissOnClickListener(this)).
                    setOnCancelListener(new ResetOnCancelListener2(this)).create();
                break;
            case 3: // Getting track info
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setOnCancelListener(new CancelTaskOnCancelListener4(this));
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

        // With showShare false the share item is removed; otherwise its provider gets the same
        // intent as the share menu action.
        if (showShare) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needed, and a spinner requested before the menu
        // existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels a running track info fetch and drops the service reference and background
        // drawables so the destroyed activity holds none of them.
        LifecycleTracker.onActivityDestroyed(this);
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

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes, possible only with a negative positionOffset, are ignored.
        int trackIndex = position + positionOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that set handled false also reach ActionBarHelper and the superclass after the
        // change is made.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass())); // Service start;
                }
                break;
            case R.id.refresh:
                // The position is saved first so updateList can restore it once the expanded
                // playlist arrives.
                savePositionState();
                expandPlaylist();
                break;
            case R.id.share:
                Intent intent = buildShareIntent();
                startActivity(intent);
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
                // Repeat items with no playlist change nothing and are passed on.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService svc = audioService;
                    // The break inside the check skips the no-current-track toast; any failed
                    // condition falls through to it.
                    if (svc != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onActivityPaused(this);
        super.onPause();
        // Saving on every pause gives updateList a position to restore later.
        savePositionState();
        retainingInstance = false;
    }

    // Fills in the track info dialog, or starts fetching track info for the progress dialog.
    @Override
    @SuppressWarnings("deprecation")
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 shows fetched info: the title falls back to a no-title string, and each
        // optional field's heading, divider and text are shown only when the text is non-empty.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the saved scroll offset is applied after the text has been
                            // laid out.
                            scrollView.post(new ScrollToPositionDelayedRunnable(this, scrollView));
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
        } else if (id == 3) {
            // Dialog 3 starts the fetch: streams use RemoteInfoTask with a metadata callback,
            // assets use AssetInfoTask on an asset file descriptor, other tracks use
            // RemoteInfoTask2. The task is kept in trackInfoTask so onDestroy can cancel it.
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                trackInfoItem = audioItem;
                if (audioItem.getTrackType().isStream()) {
                    ShowMetadataCallback callback = new ShowMetadataCallback(this, audioItem);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(audioItem.getUri());
                } else {
                    ShowInfoCallback callback = new ShowInfoCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;
                        String fn = null;
                        try {
                            fn = audioItem.getUri();
                            String audioDir = playlist != null ? playlist.getAudioFolder() : null;
                            if (audioDir != null && !audioDir.equals("")) {
                                // Example: audio folder "music" and URI "a.mp3" open the asset
                                // "music/a.mp3"; an empty or missing folder uses the URI alone.
                                fn = audioDir + "/" + fn;
                            }
                            assetTask.execute(getAssets().openFd(fn));
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ResetInfoRunnable(this, audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask2 remoteTask = new RemoteInfoTask2(callback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(audioItem.getUri());
                    }
                }
            } else {
                // With no item to fetch, the error runnable is posted rather than run inside the
                // dialog callback.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable4(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reload or re-expand the playlist depending on the manager's last status.
        if (playlistExpandable) {
            LifecycleTracker.onActivityRestarted();
            PlaylistStatus status = Radio56939_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept and applied in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.onActivityResumed(this);
    }

    // Remembers that the instance is retained across a configuration change.
    @Override
    public Object onRetainNonConfigurationInstance() {
        // onPause clears this flag again.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            // The scroll offset is only saved while the info dialog shows; otherwise onCreate
            // reads the default 0.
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
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onActivityStarted(this);
        // Enforce theme across lifecycle states
        ActionBarHelper.reapplyTheme(getSupportActionBar(), themeId);
        // The default play mode is reread from preferences on every start.
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        // Connect to the mediaplayer service
        if (!bound && !bindRequested) {
            bindRequested = true;
            Intent service = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            service.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(service, audioConnection, Context.BIND_AUTO_CREATE); //onServiceConnected will be called
        }
        if (!cacheReady) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
		// Register broadcast receivers
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio56939$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
		if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio56939$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
		if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56939.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56939.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56939.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56939.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56939.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio56939$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // If the service is not connected yet this does nothing; the state is refreshed later by
        // service broadcasts.
        updatePlaybackState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Save the playlist to file only if expandable and not already in middle of saving or expanding
        if (playlistExpandable && !Radio56939_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Disconnect the mediaplayer service
        if (bound) {
            unbindService(audioConnection);
            bound = false;
            bindRequested = false;
        }
        if (cacheReady) {
            unbindService(cacheConnection);
            cacheReady = false;
        }
        // Unregister broadcast receivers
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver=null;
        }
		if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
		if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Stops the periodic progress refresh while the activity is not visible.
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressRefresh);
        }
        // Clearing these views makes the next updatePlaybackState take the title from the service
        // and the seek bar be looked up again.
        trackTitleView = null;
        seekBar = null;
        // Remove any pending progress indicators
        hideRefreshAction();
        LifecycleTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }

}
