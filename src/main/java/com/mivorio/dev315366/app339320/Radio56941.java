/*
 * Activity that lists a radio playlist and drives a bound AudioService through play, pause, stop,
 * previous, next, shuffle and repeat controls and a long-press menu per row. If the playlist
 * manager is already busy, onCreate waits for its broadcasts. When the track resources are
 * expandable, it asks the manager to load a saved JSON copy. Otherwise it builds the playlist
 * straight from resource arrays. Manager and player results come back as broadcasts to the nested
 * receivers, which call the package-visible methods here. onStart binds both services and
 * registers the receivers, and onStop saves, unbinds and unregisters them. The playlist and
 * audioService fields are shared with the receivers and may be null, so callers check them first.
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

public class Radio56941 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids are offsets from DLG_BASE; onCreateDialog also accepts id 0 directly and builds
     * that dialog with DialogFactory.
     */
    private static final int DLG_BASE = 0;
    private static final int DLG_TRACK_INFO = DLG_BASE + 2;
    private static final int DLG_GETTING_TRACK_INFO = DLG_BASE + 3;

    /**
     * Context menu group ids. onContextItemSelected switches on the group and treats the item id
     * as a ListView position. onCreateContextMenu adds only the track info, ringtone,
     * notification, alarm and share groups, and each item's id is the long-pressed position.
     */
    private static final int CTX_SET_AS_RINGTONE_MENU_GROUP = 1;
    private static final int CTX_SET_AS_NOTIFICATION_SOUND_MENU_GROUP = 2;
    private static final int CTX_SET_AS_ALARM_SOUND_MENU_GROUP = 3;
    private static final int CTX_SHARE_MENU_GROUP = 4;
    private static final int CTX_TRACK_INFO_MENU_GROUP = 6;
    private static final int CTX_CACHE_AND_PLAY_MENU_GROUP = 11;
    private static final int CTX_CACHE_MENU_GROUP = 12;
    private static final int CTX_PLAY_FROM_CACHE_MENU_GROUP = 13;
    private static final int CTX_PLAY_MENU_GROUP = 14;
    private static final int CTX_PLAY_FROM_HERE_MENU_GROUP = 15;
    private static final int CTX_PAUSE_MENU_GROUP = 16;
    private static final int CTX_STOP_MENU_GROUP = 17;
    private static final int CTX_TOGGLE_CACHED_STATUS_MENU_GROUP = 18;
    private static final int CTX_CLEAR_CACHE_MENU_GROUP = 19;

    /**
     * Shared by every instance; onCreate asks it whether the list screen shows a logo in the
     * action bar.
     */
    static private ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 marks that no theme is chosen yet; onCreate replaces it with ActionBarHelper's default,
     * which then styles the action bar and supplies the share-text fallback title.
     */
    int theme = -1;

    private View trackInfoView;

    /**
     * Re-read from the podcast preferences in every onStart.
     */
    private SourceType playerType = SourceType.STREAM;

    /**
     * One toast is shared by all showToast calls.
     */
    private Toast toast = null;

    /**
     * Whether the connection to the audio service has been established
     */
    boolean serviceBound = false;

    /**
     * When this is true, binding to the AudioService has been called, but the
     * service hasn't been bound yet.
     */
    private boolean serviceStarting = false;

    /**
     * Whether the ringtone menu item has been enabled.
     */
    private boolean ringtoneAllowed = false;

    /**
     * Whether the notification sound menu item has been enabled.
     */
    private boolean notificationSoundAllowed = false;

    /**
     * Whether the alarm sound menu item has been enabled.
     */
    private boolean alarmSoundAllowed = false;

    /**
     * Whether the share menu item has been enabled.
     */
    private boolean shareAllowed = true;

    /**
     * Whether the share action provider is used in the options menu.
     */
    private boolean shareProviderAvailable = false;

    /**
     * True while the track info dialog is shown; saved in onSaveInstanceState and restored in
     * onCreate, where it also picks the maximum age passed to loadPlaylist.
     */
    boolean showingTrackInfo;
    /**
     * Track whose info is being fetched; set before the progress dialog is shown, read in
     * onPrepareDialog, and saved as a parcelable across recreation.
     */
    AudioItem pendingTrack;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;

    /**
     * Values for the track info dialog. Each empty or null value hides its section, and all of
     * them are saved across recreation.
     */
    String infoTitle, infoAlbum, infoArtist, infoYear, infoShoutcast, pendingDescription;

    /**
     * Vertical scroll of the info dialog; it is saved only while the dialog is shown.
     */
    int trackInfoScrollY;

    static private boolean sAutoPlay = true;

    boolean blinkVisible = false;

    /**
     * Used by onPrepareDialog to post fallback work rather than run it during dialog preparation.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Saves the current display rotation.
     */
    private int displayRotation = -1;

    /**
     * ListView state from onRestoreInstanceState; onResume applies it once and then clears it, so
     * later resumes keep the user's position.
     */
    private Parcelable listState;

    /**
     * Whether the playlist has to be expanded by the playlist manager.
     */
    private boolean playlistExpandable;

    /**
     * Whether this Activity should start the playlist once the audio service
     * is available.
     */
    boolean pendingSync;

    private MenuItem refreshMenuItem;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. Receivers
     * compare it with the no-track placeholder, and it is saved across recreation.
     */
    String statusText;

    /**
     * Whether the refresh progress should be shown as soon as the refresh menu item exists.
     */
    private boolean progressVisible;
    /**
     * Whether the options menu keeps its refresh item; set only when the track resources are
     * expandable, and saved across recreation.
     */
    private boolean refreshNeeded;

    /**
     * Added to ListView positions to get playlist indexes, and subtracted when selecting the
     * current track's row.
     */
    private int listOffset;

    /**
     * Playlist shown in the list. Receivers replace it after a load or expansion, and it may be
     * null until then.
     */
    Playlist playlist;

    PendingTask syncTask;

    private ImageView backgroundImage;

    /**
     * Running track info fetch started by onPrepareDialog; cancelled and cleared in onDestroy.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Looked up lazily and set to null by playTrack and onStop; updateNowPlaying takes the title
     * from the service only while this is null.
     */
    private TextView trackTitleView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Looked up lazily by resetSeekBar and set to null in onStop; the receiver skips seek bar
     * updates while it is null.
     */
    SeekBar seekBar;

    /**
     * Looked up lazily by setCurrentTime; positionUpdater is also posted on this view.
     */
    TextView timeView;

    /**
     * Bound audio service, or null. onDestroy clears it, and callers check it before each use.
     */
    AudioService audioService;

    /**
     * Receives state-changed and other events from AudioService.
     */
    private Radio56941$AudioServiceReceiver audioReceiver;

    /**
     * Receives broadcast from the SetRingtoneService about completion
     * of ringtone setting.
     */
    private Radio56941$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Receives broadcasts from the playlist manager.
     */
    private Radio56941$PlaylistManagerReceiver playlistManagerReceiver;

    boolean cacheReady;

    /**
     * Cache service used by the context menu. Where it is null, the cache actions start
     * AudioCacheService with an intent instead, except play-from-cache, which then does nothing.
     */
    AudioCacheService cacheService;

    /**
     * Bound in onStart, and in playTrack when not yet bound; unbound in onStop.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection5(this);

    /**
     * Connection to the AudioCacheService.
     */
    private ServiceConnection secondaryConnection = new CacheServiceConnection13(this);

    /**
     * Drives the blinking of the time display; startBlinking and stopBlinking start and stop it.
     */
    ProgressTimer ticker = new ProgressTimer(new BlinkRunnable8(this));

    /**
     * Posted on the time view 1000 ms after updateNowPlaying finds the service playing; removed in
     * onStop.
     */
    Runnable positionUpdater = new RadioProgressTicker(this);
    /**
     * Latest CacheSyncTask12 started by bindListAdapter; cancelled in onStop.
     */
    private CacheSyncTask12 playbackTask;

    /**
     * Builds the "listening to" text for a track: its title with artist, album and year,
     * or its URI when it has no title.
     *
     * @param track The track to describe
     * @return The "listening to" text
     */
    private String describeTrack(final AudioItem track) {
        String desc = "";
        boolean hasArtist = false;
        boolean hasAlbum = false;
        boolean hasYear = false;
        String rawTitle, rawArtist, rawAlbum, rawYear;

        // A null track leaves desc empty, which gives the listening-to text with nothing filled
        // in.
        if (track != null) {
            rawTitle = track.getTitle();
            if (rawTitle != null && rawTitle.length() > 0) {
                // The playlist has metadata for the track. Show it, and if the artist and album are
                // present, show them too.
                rawArtist = track.getArtist();
                rawAlbum = track.getAlbum();
                rawYear = track.getYear();
                hasArtist = (rawArtist != null && rawArtist.length() > 0);
                hasAlbum = (rawAlbum != null && rawAlbum.length() > 0);
                hasYear = (rawYear != null && rawYear.length() > 0);

                // Example: title "Song" with artist "A" and year "1999" but no album gives "Song
                // (A, 1999)". With only album "B" it gives "Song (B)", and with none of the three
                // it is just "Song".
                if (hasArtist || hasAlbum || hasYear) {
                    desc = rawTitle + " (";
                    if (hasArtist) {
                        desc += rawArtist;
                        if (hasAlbum) {
                            desc += ", " + rawAlbum;
                        }
                        if (hasYear) {
                            desc += ", " + rawYear;
                        }
                    } else if (hasAlbum) {
                        desc += rawAlbum;
                        if (hasYear) {
                            desc += ", " + rawYear;
                        }
                    } else if (hasYear) {
                        desc += rawYear;
                    }
                    desc += ")";
                } else {
                    desc = rawTitle;
                }
                // The URI is appended after a space, and only for titled tracks that ask for it.
                if (track.showsUri()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += track.getUri();
                }
            } else if (((rawTitle = track.getUri()) != null) && (rawTitle.length() > 0)) {
                // The playlist does not have metadata for the track. Use the URI as a fallback, if it exists.
                desc = track.getUri();
            }
        }
        // The formatted string is returned even when desc is empty.
        return getString(R.string.listening_to, desc);
    }

    /**
     * Sends one playlist track to SetRingtoneService as a ringtone, notification or alarm sound.
     * It checks, in order, that external storage is mounted, a playlist exists, the position is
     * valid, the track is not a live stream, and, for ringtones only, that the device has
     * telephony. Each failed check ends with a long toast and nothing is sent.
     */
    private void setAsRingtone(final int position, final int type) {
        Intent intent;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem track = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    track = playlist.getTrack(position);
                }
                if (track != null) {
                    if (track.getType().isLiveStream()) {
                        // ringtoneTypeName throws for any type outside the three RingtoneManager
                        // types, so these toast paths depend on a valid type.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        boolean ok_to_set = true;

                        // Notification and alarm sounds are still allowed on devices without
                        // telephony; only the ringtone type is blocked there.
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            ok_to_set = false;
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }

                        if (ok_to_set) {
                            // The item, its playlist's asset folder and the type travel as extras;
                            // the service's outcome arrives through SetRingtoneReceiver.
                            intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", track);
                            intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getAssetFolder());
                            intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String msg;

            msg = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, accepting a saved copy up to
     * maxAge milliseconds old. The answer arrives as PLAYLIST_LOADED, which adopts the playlist,
     * or as PLAYLIST_NOT_LOADED, which expands it from resources. Callers pass 86400000, which is
     * 24 × 60 × 60 × 1000, one day, or 0.
     */
    private void loadPlaylist(final long maxAge) {
        final Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.action.LOAD",
                null, this, Radio56941_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56941_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Call this whenever there's a new playlist.
     */
    void bindListAdapter(final ListView listView) {
        // A null list view skips everything, including the pending sync and the cache sync task.
        if (listView == null) {
            return;
        }

        // The first call creates the adapter, and later calls hand the new playlist to the
        // existing one, which must be a PlaylistAdapter for the cast below.
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56941));
        } else {
            // We've got a list adapter. Just let it know that the playlist has
            // changed.
            final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // Restores the scroll position written by saveListPosition; with nothing saved, the
            // list starts at row 0 with no offset.
            final int previousIndex = prefs.getInt("listIndex", 0);
            final int previousTop = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(previousIndex, previousTop);
        }

        // A pending sync starts track 0 when playback is stopped, or when it is paused on a
        // different playlist; a pause on this playlist is left alone. The flag is cleared once the
        // playlist and service are both present, whether or not anything played.
        if (pendingSync && playlist != null && audioService != null) {
            final boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped()
                    || (audioService.isPaused() && !isPlayingThis)) {
                // Playback is stopped, or paused on another playlist.
                playTrack(0);
            }
            pendingSync = false;
        }
        // Each call that gets this far starts a fresh CacheSyncTask12 tied to this activity;
        // onStop cancels the one held in playbackTask.
        playbackTask = new CacheSyncTask12();
        playbackTask.radio = this;
        playbackTask.execute();
    }

    /**
     * Sets the playlist mode shared by the editable playlist and the player.
     *
     * @param mode
     *         Playlist mode
     * @param alert
     *         Alert to pop up, or null for none.
     */
    private void setPlaylistMode(final PlaylistMode mode, String alert) {
        Playlist player;

        // The mode goes to the activity's list and to the service's own playlist, which can be a
        // different list when the service plays something else.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        player = null;
        if (audioService != null) {
            player = audioService.getPlaylist();
        }
        if (player != null) {
            player.setPlaylistMode(mode);
        }

        // Save the current playlist mode in the preferences.
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        // Stored as the enum name under PLAYLIST_MODE in the AudioActivity preferences; commit
        // writes synchronously.
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        // Menu callers pass null, so only the on-screen shuffle and repeat buttons produce a
        // toast.
        if (alert != null && alert.length() > 0) {
            showToast(alert);
        }
    }

    /**
     * Sets the repeat mode shared by the editable playlist and the player.
     *
     * @param mode
     *         Repeat mode
     * @param alert
     *         Alert to pop up, or null for none.
     */
    private void setRepeatMode(final RepeatMode mode, String alert) {

        // Repeat goes to the service itself rather than to its playlist, then to the activity's
        // list, and is stored under REPEAT_MODE in the same way.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Save the current repeat mode in the preferences.
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        if (alert != null && alert.length() > 0) {
            showToast(alert);
        }
    }

    /**
     * Displays a notification message, if it's not empty. No validation is done on the message.
     *
     * @param message
     *         The message to be displayed.
     */
    private void showToast(final String message) {

        // The toast is created once and reused, so a new message replaces the text of the one on
        // screen.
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

    void updatePlayButtons(final boolean isPlaying) {
        boolean playingThis;
        playingThis = isPlaying;
        // A playing service counts only if it plays this playlist. Example: while another playlist
        // plays, isPlaying true still shows the play button and hides pause.
        if (isPlaying && !isPlayingThisPlaylist()) {
            playingThis = false;
        }
        // Buttons are looked up on first use, and a button that cannot be found is skipped.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThis) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThis) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Whether the given URI has a cached file.
     */
    boolean isCached(final String uri) {
        // False when the cache service is missing or the URI is null or empty; otherwise it checks
        // for a file at the path the cache service gives for that URI.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCachedFilePath(uri)).exists();
    }

    void setCurrentTime(final String text) {
        // The view is looked up on first use; if it cannot be found, the call changes nothing.
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * Plays the track with the given track index.
     *
     * @param trackIndex
     *         Index of the track from playlist.getTrack(int), not the position of the item
     *         from the titles in the ListView.
     */
    void playTrack(final int trackIndex) {
        Intent intent;

        if (playlist != null) {
            // The current track is set on the list first, so the list's cursor moves even when
            // there is no service to play it.
            playlist.setCurrentTrack(trackIndex);
        }
        // Requires a list adapter, which is read by playlist index; a null track or a missing
        // service stops here.
        final AudioItem track = (AudioItem) getListAdapter().getItem(trackIndex);
        if (track != null && audioService != null) {
            // The service takes this playlist before the play intent, so TRACK_INDEX refers to
            // this list.
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the view makes the next updateNowPlaying look it up again and take the
            // title from the service.
            trackTitleView = null;
            // Without a bound service this binds with the play intent and sets serviceStarting, so
            // onStart does not bind a second time; when already bound, the now-playing display
            // refreshes at once.
            if (!serviceBound) {
                serviceStarting = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Hands the playlist to the audio service, carrying over the service's current track
     * and state when it plays the same playlist.
     */
    void updatePlaylistState(final Playlist newPlaylist) {
        // Does nothing without a service or a new list. A service that has no playlist gets the
        // new list handed over unchanged.
        if (audioService != null && newPlaylist != null) {
            final Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.beginSync();
                // When the service's list is sameAs the activity's playlist field, the track
                // search is skipped and only the player state is copied.
                if (!current.sameAs(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        // A service that plays a different playlist keeps it, because the method
                        // returns before setPlaylist.
                        return;
                    }
                    // Example: the service list's current index is 3 and its track matches the
                    // service's item, so 3 is used unchanged on the new list. Otherwise the item
                    // is searched for in the new list, first as an item and then by URI, and -1
                    // means not found.
                    int index = current.getCurrentTrackIndex();
                    if (index == -1 || !AudioItem.isSameTrack(current.getTrack(index), audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An invalid index such as -1 leaves the new list's current track unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentTrack(index);
                    }
                }
                // Reached in both the sameAs case and the matched case, so the new list carries
                // the service's player state either way.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    private String ringtoneTypeName(final int type) {
        String result;

        // Maps the three RingtoneManager types to display names; any other value throws
        // IllegalArgumentException.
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

    void setTrackTitle(final String text) {
        // statusText is updated first, so the saved and compared text changes even if the view
        // cannot be found.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds an empty playlist with the radio path, the current shuffle mode, repeat off and this
     * class as owner, and makes it the manager's current playlist. It then sends EXPAND with the
     * ids of the four track resource arrays and a request to save afterwards. The spinner stays
     * until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an expansion error.
     */
    final void expandPlaylist() {
        Intent intent;

        intent = new Intent(
                "com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio56941_PlaylistManager.class);
        // This local playlist shadows the field; the activity's playlist changes only when the
        // expanded broadcast arrives.
        final Playlist playlist = new PlaylistBuilder(this)
                .setPath("Radio56941/radio_playlist_339320_315366_56941")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(currentPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            // Set before startService so the manager finds this list when it handles the intent.
            Radio56941_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio56941_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio56941_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio56941_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio56941_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                    "Radio56941_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // If the build fails, the list is bound with whatever the field already holds.
            bindListAdapter(getListView());
        }
    }

    /**
     * Prefers the activity's playlist mode, then the service's, then SEQUENTIAL; the check on the
     * freshly nulled local passes every time.
     */
    final PlaylistMode currentPlaylistMode() {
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

    private void saveListPosition() {
        // Records the first visible row and its top edge in pixels, which is negative when the row
        // is partly scrolled off. Example: row 5 with 12 pixels hidden stores listIndex 5 and
        // listTop -12, which bindListAdapter passes to setSelectionFromTop. The playlist's player
        // state and current track are stored as well.
        final int listTop = getListView().getFirstVisiblePosition();
        final View first = getListView().getChildAt(0);
        // An empty list has no first child, so an offset of 0 is used.
        final int segmentTop = (first == null) ? 0 : first.getTop();
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", listTop);
                prefsEditor.putInt("listTop", segmentTop);
                if (playlist != null) {
                    prefsEditor.putString("playerState", playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentTrackIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // False when the service or the playlist is missing; otherwise it relies on isSamePlaylist
        // with the service's list, which may itself be null.
        return (audioService != null) && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Determines if the device can be used as a phone.
     *
     * @return <em>false</em> if the device reports no phone type, <em>true</em> otherwise.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE returns false.
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds the plain-text share. With a track on the service it uses the service's now-playing
     * text, unless that text is empty or the no-track placeholder, plus the item's URI when it
     * asks for one. Otherwise it describes the playlist's current track. When all of that is
     * empty, it falls back to a listening-to line with the screen's action bar title.
     */
    private Intent createShareIntent() {
        String desc = "";
        // The service branch is taken whenever the service has a track, even one from another
        // playlist.
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                desc = getString(R.string.listening_to, trackTitle);
            }
            final AudioItem trackInfo = audioService.getCurrentItem();
            if (trackInfo != null && trackInfo.showsUri()) {
                if (desc.length() > 0) {
                    desc += " ";
                }
                desc += trackInfo.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
                desc = describeTrack(playlist.getCurrentItem());
            }
        }
        if (desc.length() == 0) {
            desc = getString(R.string.listening_to, ActionBarHelper.getTitle(this, theme));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        return intent;
    }

    private void showRefreshProgress() {
        // Before the refresh item exists, the request is remembered in progressVisible and
        // replayed by onCreateOptionsMenu; once the spinner is shown, the flag is cleared.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    final void hideRefreshProgress() {
        // The flag is cleared as well, so a menu built later shows no spinner for an expansion
        // that has already ended.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressVisible = false;
    }

    final void updateNowPlaying() {
        final boolean hasTrack;
        int time;
        // Refreshes the title, elapsed time, position updates and buttons, but only while the
        // service plays this playlist.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                // The title comes from the service only while the view has not been looked up, for
                // instance after playTrack or onStop cleared it; otherwise broadcasts keep it
                // current.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                time = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (time != -1) {
                    setCurrentTime(TimeFormatter.format(time));
                } else {
                    setCurrentTime("0:00");
                }
                // hasTrack holds whether the service is playing.
                hasTrack = audioService.isPlaying();
                if (hasTrack && timeView != null) {
                    // Removing the callback first keeps a single pending update, and
                    // positionUpdater then runs after 1000 ms.
                    timeView.removeCallbacks(positionUpdater);
                    timeView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Stops the blinking of the time display and shows it.
     */
    void stopBlinking() {
        // Needs the time view to be known; until setCurrentTime has found it, the ticker is not
        // stopped.
        if (ticker != null && timeView != null) {
            ticker.stop();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    void resetSeekBar() {
        // The seek bar is looked up again after onStop cleared it, and the time text is reset even
        // when no seek bar exists.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Makes this playlist the manager's current one before sending SAVE for the same JSON file
     * that loadPlaylist reads; the PLAYLIST_SAVED reply is ignored by the receiver.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.action.SAVE",
                null, this, Radio56941_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56941_playlist.json");
        Radio56941_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the blinking of the time display.
     */
    void startBlinking() {
        // Called for a paused state and for a newly loaded playlist whose service is paused.
        if (ticker != null) {
            ticker.start();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, which may finish the activity.
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            Intent intent;
            if (id == R.id.play) {
                // Play hands this playlist to the service and starts at its current track index,
                // or at 0 when there is no playlist; PLAYER_TYPE 3 matches the value onStart sends
                // when binding.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentTrackIndex();
                    }
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // Pause and stop only send intents; the buttons and time display change when
                // STATE_CHANGED comes back.
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, the service moves to the previous track.
                // Otherwise only the list's cursor moves and the rows are redrawn, without
                // playback; next behaves the same way.
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle and turns it off.
                if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist it starts
                // from OFF, and the service and preferences are still updated.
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
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        AudioItem track;
        Intent intent;
        boolean handled;

        // The item id is the ListView position set in onCreateContextMenu, and listOffset turns it
        // into a playlist index, so with offset 0, position 4 is track 4. An id of -1 goes
        // straight to super.
        final int index = item.getItemId();
        if (index != -1) {
            final int index2 = index + listOffset;
            handled = true;
            switch (item.getGroupId()) {
                // The ringtone, notification and alarm groups act only while their flag is set,
                // and setAsRingtone then does its own checks.
                case CTX_SET_AS_RINGTONE_MENU_GROUP:
                    if (ringtoneAllowed) {
                        setAsRingtone(index2, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CTX_SET_AS_NOTIFICATION_SOUND_MENU_GROUP:
                    if (notificationSoundAllowed) {
                        setAsRingtone(index2, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CTX_SET_AS_ALARM_SOUND_MENU_GROUP:
                    if (alarmSoundAllowed) {
                        setAsRingtone(index2, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CTX_SHARE_MENU_GROUP:
                    if (shareAllowed) {
                        intent = null;
                        if (playlist != null) {
                            track = playlist.getTrack(index2);
                            if (track != null) {
                                // The shared text describes this row's track rather than the
                                // playing one, as createShareIntent would.
                                String desc = describeTrack(track);
                                if (desc.length() == 0) {
                                    desc = getString(R.string.listening_to, ActionBarHelper.getTitle(this, theme));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, desc);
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
                case CTX_TRACK_INFO_MENU_GROUP:
                    if (playlist != null) {
                        track = playlist.getTrack(index2);
                        if (track != null) {
                            track.getType().isLiveStream();
                            // pendingTrack must be set before showDialog, because onPrepareDialog
                            // reads it to start the fetch.
                            pendingTrack = track;
                            showDialog(DLG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case CTX_CACHE_AND_PLAY_MENU_GROUP:
                    if (playlist != null) {
                        final AudioItem track2 = playlist.getTrack(index2);
                        // Only cacheable tracks that are not live streams are cached. A present
                        // cache service is called directly; otherwise a DOWNLOAD intent with
                        // AUTOPLAY true starts the service.
                        if (track2 != null && track2.isCacheable() && !track2.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(track2.getUri(), false, true);
                            } else {
                                intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", track2.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CTX_CACHE_MENU_GROUP:
                    if (playlist != null) {
                        final AudioItem track2 = playlist.getTrack(index2);
                        // Same checks as cache-and-play, but the intent path sends AUTOPLAY false.
                        if (track2 != null && track2.isCacheable() && !track2.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(track2.getUri(), false, false);
                            } else {
                                intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", track2.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CTX_PLAY_FROM_CACHE_MENU_GROUP:
                    // Play-from-cache has no intent fallback, so nothing happens while
                    // cacheService is null.
                    if (playlist != null && cacheService != null) {
                        final AudioItem track2 = playlist.getTrack(index2);
                        if (track2 != null) {
                            cacheService.playFromCache(track2.getUri());
                        }
                    }
                    break;
                case CTX_PLAY_MENU_GROUP:
                    // Play and play-from-here both start playback at the chosen index.
                    playTrack(index2);
                    break;
                case CTX_PLAY_FROM_HERE_MENU_GROUP:
                    playTrack(index2);
                    break;
                case CTX_PAUSE_MENU_GROUP:
                    // Pause applies only when the row is the current track of the list the service
                    // plays, and other rows are ignored without a message; stop follows the same
                    // rule.
                    if (audioService != null
                            && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentTrack(index2)) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case CTX_STOP_MENU_GROUP:
                    if (audioService != null
                            && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentTrack(index2)) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case CTX_TOGGLE_CACHED_STATUS_MENU_GROUP:
                    if (audioService != null
                            && playlist != null) {
                        boolean redraw = false;
                        // For the playing track, the service is reset before the cache status is
                        // set to 0, and the list is redrawn even without a cache service. For any
                        // other row, both the status change and the redraw need the cache service.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentTrack(index2)) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            audioService.reset();
                            if (cacheService != null) {
                                cacheService.setCacheStatus(playlist.getEntry(index2), 0);
                            }
                            redraw = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setCacheStatus(playlist.getEntry(index2), 0);
                                redraw = true;
                            }
                        }
                        if (redraw) {
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case CTX_CLEAR_CACHE_MENU_GROUP:
                    // Deleting uses the cache service directly when present, or else a DELETE
                    // intent.
                    if (playlist != null) {
                        final AudioItem track2 = playlist.getTrack(index2);
                        if (track2 != null) {
                            if (cacheService != null) {
                                cacheService.delete(track2.getUri());
                            } else {
                                intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", track2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = false;
                    break;
            }

            // Groups not listed above go to super.
            if (!handled) {
                handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the layout and the radio controls, themes the action bar and restores the saved
     * dialog and refresh state. It then sets up the playlist: if the manager is already loading,
     * it waits for its broadcasts; if the track resources are expandable, it asks the manager for
     * a saved copy; otherwise it builds the playlist from resource arrays and binds it at once.
     * Services are bound later, in onStart.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        boolean wasShowingTrackInfo, wasGettingTrackInfo;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The stub becomes the radio controls; with NO_ID as the inflated id, the inflated
            // view keeps the id from its own layout.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            final View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            } else {
                // Replace the font color on the track title, if there is one.
                final TextView trackTitle = (TextView) stubView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // If the color string cannot be parsed, the layout's color stays.
                    try {
                        int textColor = ColorParser.parse("#bebebe");
                        trackTitle.setTextColor(textColor);
                    } catch (final IllegalArgumentException e) {
                        // Leave it alone
                    }
                }
            }
        }

        // Only play, pause and stop get this activity as click listener here.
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

        if (theme == -1) {
            theme = ActionBarHelper.getDefaultTheme(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, themeHelper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, theme);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            BitmapLoader.loadInto(backgroundImage, getResources(), R.drawable.radio56941_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        wasShowingTrackInfo = false;
        wasGettingTrackInfo = false;
        if (savedInstanceState != null) {
            // Restores the dialog and title state that onSaveInstanceState wrote under the same
            // keys; a saved pendingTrack means a fetch was in progress.
            showingTrackInfo = wasShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                wasGettingTrackInfo = true;
            }
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            pendingDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restoring progressVisible lets onCreateOptionsMenu show the spinner for an expansion
            // that is still running.
            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSync = false;
        // While a load is already running, no new one is started; its result reaches the receivers
        // registered in onStart.
        if (!Radio56941_PlaylistManager.isLoading(this)) {
            // Set up a playlist only if the playlist manager isn't busy with one.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio56941_track_types, R.array.Radio56941_track_files);
            if (playlistExpandable) {
                // An expandable playlist gets a refresh item in the options menu.
                refreshNeeded = true;

                // Accept a saved playlist up to a day old, unless track info is being restored.
                if (!showingTrackInfo && !wasShowingTrackInfo && !wasGettingTrackInfo) {
                    loadPlaylist(86400000L);
                } else {
                    loadPlaylist(0L);
                }
            } else {
                // A playlist that is not expandable is built straight from the four resource
                // arrays and bound now, with no round trip through the manager.
                playlist = new PlaylistBuilder(this)
                        .setPath("Radio56941/radio_playlist_339320_315366_56941")
                        .setTracks(this, R.array.Radio56941_track_files,
                                R.array.Radio56941_track_titles,
                                R.array.Radio56941_track_descriptions,
                                R.array.Radio56941_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(currentPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                bindListAdapter(listView);
            }
        } else {
            // On a fresh start during a load, the expandable flag is worked out here; after
            // recreation it came from the saved state.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio56941_track_types, R.array.Radio56941_track_files);
                refreshNeeded = playlistExpandable;
            }
            // A running expansion asks for the spinner, which is applied once the menu exists.
            if (Radio56941_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);
        AnalyticsHelper.start(this);
        // The rotation is read once, at creation.
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        int index;

        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast assumes the menu comes from a list row, the only view registered in onCreate.
        // Position plus listOffset must be a valid index, or the menu gets no items.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem track = playlist.getTrack(index);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                // Item ids carry the ListView position rather than the playlist index;
                // onContextItemSelected adds listOffset back.
                menu.add(CTX_TRACK_INFO_MENU_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone item also needs telephony, the same check setAsRingtone makes.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(CTX_SET_AS_RINGTONE_MENU_GROUP, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundAllowed) {
                menu.add(CTX_SET_AS_NOTIFICATION_SOUND_MENU_GROUP, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundAllowed) {
                menu.add(CTX_SET_AS_ALARM_SOUND_MENU_GROUP, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(CTX_SHARE_MENU_GROUP, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }

    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dlg;
        switch (id) {
            case 0:
                dlg = DialogFactory.create(this);
                break;
            case DLG_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dlg = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickDismissListenerV2(this))
                        .setOnCancelListener(new PlaybackDialogCancelListenerV2(this))
                        .create();
                break;
            case DLG_GETTING_TRACK_INFO:
                // Indeterminate progress dialog whose cancel listener gets this activity.
                dlg = new ProgressDialog(this);
                final ProgressDialog progressDlg = (ProgressDialog) dlg;
                progressDlg.setMessage(getString(R.string.getting_track_info));
                progressDlg.setIndeterminate(true);
                progressDlg.setOnCancelListener(new LoadTaskCancelListenerV2(this));
                break;
            default:
                dlg = super.onCreateDialog(id);
        }

        return dlg;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = this
                .getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share item stays only when the share provider is used, and its intent is then built
        // here from createShareIntent.
        if (shareProviderAvailable) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider share = (ShareActionProvider) shareItem.getActionProvider();
                share.setShareHistoryFileName("share_history.xml");
                share.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default items are appended after the radio items.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when a refresh exists, so showRefreshProgress and
        // hideRefreshProgress can reach it; a spinner requested before the menu existed is shown
        // now.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();

        final AudioService audioService = this.audioService;

        // The info fetch is cancelled and dropped along with its pending track, and the service
        // reference and background drawables are released.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;

        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view,
                                   final int positionInListView, final long id) {
        // Start playback on the selected track.
        final int index = positionInListView + listOffset;
        // A negative index, possible only with a negative listOffset, is skipped.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, positionInListView, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent intent = null;
        boolean handled;

        handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so bindListAdapter can restore it
                // when the expanded list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle cases leave handled false, so the item also reaches ActionBarHelper and
            // super.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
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
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService rservice = this.audioService;
                    // The row is selected only when the service plays this playlist and its
                    // current index is valid; otherwise the no-current-track toast is shown.
                    if (rservice != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        handled = true;
                        // This break leaves the switch and skips the toast below.
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }

        if (!handled) {
            // Unhandled items go first to ActionBarHelper and then to super.
            if (ActionBarHelper.handleMenuItem(this, item)) {
                handled = true;
            }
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
        // The list position is saved on every pause, after super.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DLG_TRACK_INFO:
                ScrollView scrollView;

                // Fills the dialog only while showingTrackInfo is set and the view exists. The
                // heading, rule and text of each section are shown or hidden together, depending
                // on whether the section's value is non-empty.
                if (showingTrackInfo && trackInfoView != null) {
                    String value;

                    final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty title shows the no-title placeholder instead of hiding the
                        // section.
                        if (infoTitle != null && infoTitle.length() > 0) {
                            titleText.setText(infoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View hline = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistText = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if (infoArtist != null && infoArtist.length() > 0) {
                        value = infoArtist;
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (hline != null) {
                            hline.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(value);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (hline != null) {
                            hline.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    hline = trackInfoView.findViewById(R.id.album_line);
                    final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (infoAlbum != null && infoAlbum.length() > 0) {
                        value = infoAlbum;
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (hline != null) {
                            hline.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(value);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (hline != null) {
                            hline.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    hline = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (infoYear != null && infoYear.length() > 0) {
                        value = infoYear;
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (hline != null) {
                            hline.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(value);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (hline != null) {
                            hline.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    hline = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView scText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (infoShoutcast != null && infoShoutcast.length() > 0) {
                        value = infoShoutcast;
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (hline != null) {
                            hline.setVisibility(View.VISIBLE);
                        }
                        if (scText != null) {
                            scText.setText(value);
                            scText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (hline != null) {
                            hline.setVisibility(View.GONE);
                        }
                        if (scText != null) {
                            scText.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    hline = trackInfoView.findViewById(R.id.description_line);
                    final TextView descText = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (pendingDescription != null
                            && pendingDescription.length() > 0) {
                        value = pendingDescription;
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (hline != null) {
                            hline.setVisibility(View.VISIBLE);
                        }
                        if (descText != null) {
                            descText.setText(value);
                            descText.setVisibility(View.VISIBLE);
                            // Scroll once the description has been laid out.
                            scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollToPositionRunnableV2(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (hline != null) {
                            hline.setVisibility(View.GONE);
                        }
                        if (descText != null) {
                            descText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DLG_GETTING_TRACK_INFO:
                final AudioItem track = pendingTrack;
                if (track != null) {
                    // Live streams are read by RemoteInfoTask with a stream metadata callback;
                    // other tracks use a TrackInfoCallbackV2 and are read from assets or remotely.
                    if (track.getType().isLiveStream()) {
                        // It's a stream. Now try to read it and fill metadata.
                        pendingTrack = track;
                        final StreamMetadataCallback parser = new StreamMetadataCallback(this, track);
                        trackInfoTask = new RemoteInfoTask(parser);
                        final String uri = track.getUri();
                        ((RemoteInfoTask) trackInfoTask).execute(new String[]{uri});
                    } else {
                        pendingTrack = track;
                        final TrackInfoCallbackV2 callback = new TrackInfoCallbackV2(this, track);
                        if (track.isAsset()) {
                            trackInfoTask = new AssetInfoTask(callback);
                            try {
                                String filename = track.getUri();
                                // Example: folder "music" and file "a.mp3" give "music/a.mp3"; a
                                // null or empty folder uses the file name alone.
                                String assetFolder = playlist != null ? playlist.getAssetFolder() : null;
                                String filePath;
                                if (assetFolder == null || "".equals(assetFolder)) {
                                    filePath = filename;
                                } else {
                                    filePath = assetFolder + "/" + filename;
                                }
                                final AssetFileDescriptor fd = getAssets().openFd(filePath);
                                final AssetInfoTask task = (AssetInfoTask) trackInfoTask;
                                task.execute(new AssetFileDescriptor[]{fd});
                            } catch (final IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrack = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new TrackInfoFallbackV2(this, track));
                                }
                            }
                        } else {
                            trackInfoTask = new RemoteInfoTask(callback);
                            ((RemoteInfoTask) trackInfoTask).execute(new String[]{track.getUri()});
                        }
                    }
                } else {
                    // Without a pending track, the unable-to-get-info runnable is posted.
                    if (uiHandler != null) {
                        uiHandler.post(new UnableToGetTrackInfoToastV2(this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed. An EXPANDED status expands again, a SAVED
        // status loads the file if it is at most one day old, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            final PlaylistStatus status = Radio56941_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load the saved playlist if it's at most a day old.
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume to apply to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is stored both in the bundle and in listState; the other keys match those
        // onCreate reads.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the dialog is shown and its view exists.
        if (showingTrackInfo && trackInfoView != null) {
            final View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", pendingDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);

        final ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.refreshTheme(actionBar, theme);
        // The play mode is re-read on each start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds the audio service unless it is bound or a bind is already pending; serviceStarting
        // blocks duplicate binds until onStop clears it.
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            final Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start, matching the unbind that onStop makes on
        // every stop.
        bindService(new Intent(this, AudioCacheService.class), secondaryConnection, Context.BIND_AUTO_CREATE);

        // Register to receive AudioService events any time this Activity
        // is visible.
        if (audioReceiver == null) {
            IntentFilter filter;
            // Each receiver is registered only while its field is null; onStop unregisters and
            // clears all three, so each start registers a fresh set.
            filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio56941$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio56941$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Set up the intent filter.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio56941$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Brings the screen up to date with a service that is already bound; before binding this
        // changes nothing.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save any changes to the playlist.
        if (playlistExpandable && !Radio56941_PlaylistManager.isSaving(this)) {
            // Expandable playlists are saved on each stop unless the manager is already saving.
            savePlaylist();
        }

        if (playbackTask != null) {
            playbackTask.cancel(true);
            playbackTask = null;
        }
        if (serviceBound) {
            // serviceStarting is cleared too, so the next onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        // Unbound on every stop, mirroring the bind in every onStart.
        unbindService(secondaryConnection);
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        if (timeView != null) {
            // Stops the position updates while the activity is hidden.
            timeView.removeCallbacks(positionUpdater);
        }
        // The views are dropped so they are looked up again; a null title view also makes
        // updateNowPlaying reload the title from the service.
        trackTitleView = null;
        seekBar = null;
        // Hiding the spinner also clears the pending flag.
        hideRefreshProgress();

        LifecycleTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }
}
