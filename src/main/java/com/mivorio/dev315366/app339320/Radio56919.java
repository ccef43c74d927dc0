/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives a bound
 * AudioService through start intents while keeping the list, title, time text and buttons in step
 * with it. The playlist is built straight from resource arrays, or comes from
 * Radio56919_PlaylistManager, which loads a saved JSON file or expands the resources and reports
 * back through Radio56919$PlaylistManagerReceiver. Player events arrive at
 * Radio56919$AudioServiceReceiver. Bindings and receivers are set up in onStart and released in
 * onStop. Package-private fields and static helpers let those receiver classes reach into the
 * activity.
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

public class Radio56919 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Shared by every instance; here it only decides whether the action bar uses a logo.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 means unset; onCreate replaces it with ActionBarHelper's default theme, and it is later
     * used for the app name in share text.
     */
    int actionBarTheme = -1;

    /**
     * The activity's playlist. It stays null until it is built in onCreate or installed by the
     * playlist-manager receiver, and many methods check for null.
     */
    Playlist playlist;

    /**
     * Overwritten on every onStart from PodcastPreferences.
     */
    private SourceType sourceType = SourceType.STREAM;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    private TextView trackTitleView;

    private View trackInfoView;

    /**
     * A new task is started at the end of every setupList call and cancelled in onStop.
     */
    private LoadTask2 loadTask;

    PendingTask listTask;

    SeekBar seekBar;

    private Toast toast = null;

    // Receivers
    private Radio56919$SetRingtoneReceiver ringtoneReceiver;

    private Radio56919$PlaylistManagerReceiver playlistManagerReceiver;

    // Services.
    AudioService audioService;

    AudioCacheService cacheService;

    boolean cacheServiceConnected;

    /**
     * serviceConnected is tested before unbinding in onStop and before binding in playTrack.
     */
    boolean serviceConnected = false;

    /**
     * Set before bindService so that onStart does not issue a second bind while one is pending.
     * onStop clears it together with serviceConnected.
     */
    private boolean serviceBinding = false;

    /**
     * Both connection objects hold this activity, so the service callbacks can update its fields.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection56919(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection56919(this);

    /**
     * With the initial values of these flags, the context menu offers share and track info but not
     * ringtone, notification or alarm entries, and shareVisible false removes share from the
     * options menu.
     */
    private boolean ringtoneAllowed = false;

    private boolean notificationAllowed = false;

    private boolean alarmAllowed = false;

    private boolean shareAllowed = true;

    private boolean shareVisible = false;

    boolean pendingUpdate = false;

    // UI controls.
    TextView timeCurrent;

    private ImageView backgroundImage;

    /**
     * Scroll state of the list, written in onSaveInstanceState, read back in
     * onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;

    /**
     * The action-bar refresh item, or null when the menu is not yet created or refresh was
     * removed. showRefreshing and hideRefreshing work through it.
     */
    private MenuItem refreshMenuItem;

    /**
     * A spinner request made before the menu existed, carried out by onCreateOptionsMenu and kept
     * across recreation in the saved state.
     */
    private boolean startProgressWhenReady;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;

    /**
     * True when the resource arrays describe a playlist the manager must expand. onRestart and
     * onStop act on playlist files only in that case.
     */
    private boolean playlistExpandable;

    /**
     * When set, setupList starts track 0 if the service is idle or busy with another playlist,
     * then clears it. onCreate resets it to false.
     */
    boolean needsSync;

    private boolean retaining;

    /**
     * Added to list positions to turn them into playlist indices, and subtracted when going the
     * other way in goto_current_track.
     */
    private int listOffset;

    /**
     * The last title text, stored even when the title view is missing. The receivers compare it
     * with the no-track string, and it survives recreation through "StatusText".
     */
    String statusText;

    private int displayRotation = -1;

    // Track info.
    static private boolean defaultFlag = true;

    /**
     * The track whose info is being fetched. It is saved as "GettingTrackInfo" so the fetch can
     * resume after recreation.
     */
    AudioItem trackInfoItem;

    TrackInfoTask trackInfoTask;

    /**
     * Scroll offset of the track-info dialog, saved only while the dialog shows.
     */
    int trackInfoScrollY;

    boolean showingTrackInfo;

    /**
     * The trackInfo strings fill the track-info dialog in onPrepareDialog and are saved and
     * restored under matching bundle keys.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    // Service receivers
    private Radio56919$AudioServiceReceiver audioServiceReceiver;

    // Progress updates
    ProgressTimer progressTimer;

    /**
     * Created with the activity, so runnables posted from onPrepareDialog run on that thread after
     * dialog preparation returns.
     */
    private final Handler handler = new Handler();

    Runnable positionUpdater;

    public Radio56919() {
        super();

        // The timer and the position updater are bound to this instance. updateProgress reposts
        // the updater each second while playing, and onStop removes it.
        progressTimer = new ProgressTimer(new TimerCallback(this));
        positionUpdater = new PositionUpdater(this);
    }

    /**
     * Formats a position in seconds for the time text; it is also used by the audio receiver for
     * POSITION_CHANGED.
     */
    static String formatTimeFromSeconds(int timeSeconds) {
        return TimeFormatter.format(timeSeconds);
    }

    /**
     * Builds "title (artist, album, year)" with empty parts left out, adds the URI when the item
     * asks for it, and wraps the result in the listening_to string.
     */
    private String buildTrackText(AudioItem item) {
        String trackText = "";
        String name = null;

        if (item != null) {
            name = item.getTitle();
            if (name != null && name.length() > 0) {
                trackText = name;

                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;

                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }

                // The parentheses appear only when at least one field is present, and the fields
                // are joined by ", " in artist, album, year order. For example, title "Song",
                // album "Live", year "1999" and no artist give "Song (Live, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    trackText += " (";

                    if (hasArtist) {
                        trackText += artist;

                        if (hasAlbum) {
                            trackText += ", " + album;
                        }
                        if (hasYear) {
                            trackText += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        trackText += album;

                        if (hasYear) {
                            trackText += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        trackText += year;
                    }

                    trackText += ")";
                }

                // The URI follows after one space; for example, "Song" with URI "u" gives "Song
                // u".
                if (item.showsUri()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += item.getUri();
                }

            }
            else {
                // Without a title the URI stands alone, and artist, album and year are ignored.
                name = item.getUri();
                if (name != null && name.length() > 0) {
                    trackText = item.getUri();
                }
            }
        }

        // Always wrapped in listening_to, so a null item still yields that string with an empty
        // argument.
        return getString(R.string.listening_to, trackText);
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the track is not a live stream and, for ringtones, that the device has a cell radio. Each
     * failure shows a toast. If all pass, SetRingtoneService is started.
     */
    private void setAsSound(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        boolean showMessage = false;

                        if (!hasCellRadio()) {
                            // Without a cell radio only the ringtone type is refused; notification
                            // and alarm sounds still go ahead.
                            if (type == RingtoneManager.TYPE_RINGTONE) {
                                Toast.makeText(this,
                                        R.string.unable_to_set_ringtone_on_wifi,
                                        Toast.LENGTH_LONG).show();
                            }
                            else {
                                showMessage = true;
                            }
                        }
                        else {
                            showMessage = true;
                        }

                        if (showMessage) {
                            // The service gets the item, the playlist folder and the
                            // RingtoneManager type; the result comes back as a RINGTONE_SET or
                            // ERROR broadcast.
                            Intent service = new Intent(this, SetRingtoneService.class);
                            service.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
                            service.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            service.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(service);
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist no older than the given age. The
     * answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent service = new Intent("com.mivorio.dev315366.app339320.Radio56919.PlaylistManager.action.LOAD", null,
                this, Radio56919_PlaylistManager.class);
        service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56919_playlist.json");
        service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(service);
    }

    /**
     * The first call creates the adapter and later calls only swap its playlist. The list's scroll
     * position is restored from the "listIndex" and "listTop" preferences written by
     * saveListPosition, and a LoadTask2 is started each time. The view argument is only checked
     * for null; getListView() is used throughout.
     */
    private void setupList(ListView view) {
        if (view != null) {
            PlaylistAdapter adapter;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio56919);
                setListAdapter(adapter);
            }
            else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                ListView list = getListView();
                list.setSelectionFromTop(index, top);
            }

            if (needsSync && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean samePlaylist = playlist.isSamePlaylist(servicePlaylist);

                // Starts track 0 when the service is idle, or when it is active with a different
                // playlist, so this playlist takes over playback.
                if (audioService.isIdle() || (audioService.isActive() && !samePlaylist)) {
                    playTrack(0);
                }
                needsSync = false;
            }
            loadTask = new LoadTask2();
            loadTask.radio = this;
            loadTask.execute();
        }
    }

    static void refreshList(Radio56919 radio, ListView view) {
        radio.setupList(view);
    }

    /**
     * Sets the mode on both the local and the service playlist, saves it as "PLAYLIST_MODE" in the
     * shared AudioActivity preferences, and shows the toast when one is given.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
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

        SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Same pattern as setPlaylistMode, but the service takes the mode through setRepeatMode and it
     * is saved as "REPEAT_MODE".
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Creates one Toast and reuses it, setting the text each time. Null or empty messages show
     * nothing.
     */
    private void showToast(String message) {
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
     * The pause button shows only when forcePlaying is true and the service is on this playlist;
     * in every other case the play button shows. Both views are looked up the first time they are
     * needed.
     */
    private void updatePlayButtons(boolean forcePlaying) {
        boolean isPlaying = false;
        if (forcePlaying && isPlayingThisPlaylist()) {
            isPlaying = true;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean seekBarEnabled() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cached file for it
     * exists on disk.
     */
    static boolean isCached(Radio56919 radio, String uri) {
        return radio.cacheService != null && uri != null && uri.length() > 0
                && new File(radio.cacheService.getCachedPath(uri)).exists();
    }

    /**
     * getListAdapter() must already be set by setupList, or this throws; the same position serves
     * as both playlist index and adapter position.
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
                // Auto-advance is turned off before the play intent, and TRACK_INDEX tells the
                // service which entry to start.
                audioService.setAutoAdvance(false);

                Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                service.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);

                startService(service);

                // Dropping the cached title view makes the next updateProgress call setTrackTitle
                // with the service's now-playing text.
                trackTitleView = null;

                // If the service is not bound yet, it binds with the same intent, and progress is
                // updated once the connection arrives instead of now.
                if (!serviceConnected) {
                    serviceBinding = true;
                    bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateProgress();
                }
            }
        }
    }

    /**
     * Hands the given playlist to the service, carrying over the service's
     * current track and player state when both hold the same playlist.
     */
    static void syncPlaylistWithService(Radio56919 radio, Playlist playlist) {
        if (radio.audioService != null && playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.initialize();

                // A playlist that already matches the activity's playlist only has its player
                // state copied. A different playlist that is not the same one leaves the service
                // untouched.
                if (!servicePlaylist.matches((Object) radio.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }

                    // Attempt to match tracks up.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if its item there is the service's
                    // current item; otherwise the track is looked up in the new playlist by item,
                    // then by URI.
                    if (trackIndex == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(trackIndex),
                            radio.audioService.getCurrentItem())) {
                        AudioItem track = radio.audioService.getCurrentItem();
                        if (track != null) {
                            trackIndex = playlist.indexOf(track);
                            if (trackIndex == -1) {
                                trackIndex = playlist.indexOfUri(track.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves the new playlist's current index
                    // as it was.
                    if (playlist.isValidIndex(trackIndex)) {
                        playlist.setCurrentIndex(trackIndex);
                    }
                }

                playlist.setPlayerState(radio.audioService.getState());
            }

            // Also reached when the service has no playlist, so the new playlist is always handed
            // over when the service is bound.
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refresh();
        }
    }

    static void setPlayButtons(Radio56919 radio, boolean forcePlaying) {
        radio.updatePlayButtons(forcePlaying);
    }

    /**
     * Looks up the time view the first time it is needed; the cached reference also lets
     * restartProgressTimer and updateProgress show or reschedule it.
     */
    private void setTimeText(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    static boolean timeDisplayEnabled() {
        return true;
    }

    /**
     * Gets readable sound name.
     *
     * @param type {@link RingtoneManager#TYPE_ALARM},
     *             {@link RingtoneManager#TYPE_NOTIFICATION},
     *             {@link RingtoneManager#TYPE_RINGTONE}).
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
     * statusText is stored before the view lookup, so the text survives even when the title view
     * is missing.
     */
    private void setTrackTitle(String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    static boolean nowPlayingEnabled() {
        return true;
    }

    /**
     * Clears trackInfoItem and returns null, the new value.
     */
    static AudioItem clearTrackInfoItem(Radio56919 radio) {
        radio.trackInfoItem = null;
        return null;
    }

    static boolean cachingEnabled() {
        return false;
    }

    /**
     * Resets the dialog scroll offset and returns 0, the new value.
     */
    static int resetTrackInfoScrollY(Radio56919 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Loaded and expanded playlists get this repeat mode through the playlist-manager receiver.
     */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Clears trackInfoTask and returns null, the new value.
     */
    static TrackInfoTask clearTrackInfoTask(Radio56919 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    /**
     * Stages a fresh playlist without track data in the manager, then asks it to fill the playlist
     * from the resource arrays and save it to the JSON file. PLAYLIST_EXPANDED or ERROR comes back
     * to the receiver. getPlaylistMode is read while the old playlist is still in place, so its
     * shuffle setting carries over.
     */
    final void expandPlaylist() {
        Intent service = new Intent("com.mivorio.dev315366.app339320.Radio56919.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio56919_PlaylistManager.class);

        Playlist playlist = new PlaylistBuilder(this)
                .setName("Radio56919/radio_playlist_339320_315366_56919")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (playlist != null) {
            // The manager reads the staged playlist statically; the intent carries only resource
            // ids and the file name, so this call must come before startService.
            Radio56919_PlaylistManager.setCurrentPlaylist(playlist);

            service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio56919_track_files);
            service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio56919_track_titles);
            service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio56919_track_descriptions);
            service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio56919_track_types);
            service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                    "Radio56919_playlist.json");
            service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(service);
            showRefreshing();
        }
        else {
            // If no playlist could be built, the existing playlist is shown again.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            setupList(getListView());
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
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset from the top, which setupList reads back,
     * plus the playlist's player state and current index.
     */
    private void saveListPosition() {
        // Save list position.
        int index = getListView().getFirstVisiblePosition();
        int top = 0;
        // With no rows laid out, the offset stays 0.
        View rowView = getListView().getChildAt(0);
        if (rowView != null) {
            top = rowView.getTop();
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    static void updateTrackTitle(Radio56919 radio, String text) {
        radio.setTrackTitle(text);
    }

    static void updateTimeText(Radio56919 radio, String text) {
        radio.setTimeText(text);
    }

    /**
     * False whenever the service is unbound or there is no playlist; the receivers and the
     * controls use this as their gate.
     */
    final boolean isPlayingThisPlaylist() {
        boolean isPlaying = false;
        if (audioService != null && playlist != null) {
            Playlist othierPlaylist = audioService.getPlaylist();
            isPlaying = playlist.isSamePlaylist(othierPlaylist);
        }

        return isPlaying;
    }

    static void restartProgressTimer(Radio56919 radio) {
        // Does nothing until setTimeText has looked up the time view; when it runs, it also makes
        // the time visible.
        if (radio.progressTimer != null && radio.timeCurrent != null) {
            radio.progressTimer.restart();
            radio.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a cell radio; only PHONE_TYPE_NONE counts as
     * having none.
     */
    private boolean hasCellRadio() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Shares the service's now-playing text and URI when the service has something playing, or
     * else the playlist's current track, falling back to the app name. The result is a plain-text
     * ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasNowPlaying()) {
            String track = audioService.getNowPlayingText();
            if (track != null && track.length() > 0
                    && !track.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, track);
            }
            AudioItem only = audioService.getCurrentItem();
            if (only != null) {
                if (only.showsUri()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += only.getUri();
                }
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = buildTrackText(playlist.getCurrentItem());
        }

        if (shareText.length() == 0) {
            String appName = ActionBarHelper.getAppName(this, actionBarTheme);
            shareText = getString(R.string.listening_to, appName);
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        return sendIntent;
    }

    /**
     * If the menu does not exist yet, the request is kept and onCreateOptionsMenu starts the
     * spinner.
     */
    private void showRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            // Menu not ready yet; start the progress once it is.
            startProgressWhenReady = true;
        }
    }

    /**
     * Used on Stopped: finds the seek bar if needed, zeroes it and sets the time to "0:00".
     */
    static void resetProgress(Radio56919 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * Also cancels a pending request, so a spinner asked for before the menu existed never
     * appears.
     */
    final void hideRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Does nothing unless the service plays this playlist. The title is set only when the title
     * view was dropped. A position of -1 shows "0:00". While playing, the position updater is
     * removed and reposted one second ahead, so only one is ever pending.
     */
    final void updateProgress() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasNowPlaying()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrent != null) {
                    timeCurrent.removeCallbacks(positionUpdater);
                    timeCurrent.postDelayed(positionUpdater, 1000L);
                }
            }
            else {
                setTimeText("0:00");
            }
            // Buttons follow the service's real isPlaying, not the last broadcast state.
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * The manager reads the playlist from its static slot, so it is staged before the SAVE intent;
     * PLAYLIST_SAVED is acknowledged by the receiver without action.
     */
    final void savePlaylistFile() {
        Intent service = new Intent("com.mivorio.dev315366.app339320.Radio56919.PlaylistManager.action.SAVE", null,
                this, Radio56919_PlaylistManager.class);
        service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56919_playlist.json");
        Radio56919_PlaylistManager.setCurrentPlaylist(playlist);
        startService(service);
    }

    static void pauseProgressTimer(Radio56919 radio) {
        if (radio.progressTimer != null) {
            radio.progressTimer.pause();
        }
    }

    /**
     * Needs the list adapter to be set, like playTrack.
     */
    static void playFirstTrack(Radio56919 radio) {
        radio.playTrack(0);
    }

    static boolean clearNeedsSync(Radio56919 radio) {
        radio.needsSync = false;
        return false;
    }

    static PendingTask clearListTask(Radio56919 radio) {
        radio.listTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands the service this playlist and starts from the playlist's current index,
            // or from 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;

                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    service.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", trackIndex);
                    service.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);

                    startService(service);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(service);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }
            }
            else if (id == R.id.prev) {
                // Previous and next go to the service while it plays this playlist. Otherwise only
                // the local cursor moves and the list is redrawn to highlight the new current row.
                if (isPlayingThisPlaylist()) {
                    Intent service = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(service);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(service);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Toggles between sequential and shuffle using the current mode, and confirms with
                // a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // The box cycles the playlist's repeat mode: off, one track, all tracks.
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
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Item ids are raw list positions set by onCreateContextMenu, and listOffset turns them into
     * playlist indices. The group id selects the action. Known groups return true, unknown groups
     * go to the superclass, and items without an id go to the superclass unchanged.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int which = item.getItemId();
        if (which != View.NO_ID) {
            which += listOffset;
            AudioItem audioItem;

            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        setAsSound(which, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsSound(which, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsSound(which, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // Share
                    // Shares the chosen row's track text, with the app name as a fallback when the
                    // text is empty.
                    Intent sendIntent = null;
                    if (shareAllowed) {
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(which);
                            if (track != null) {
                                String shareText = buildTrackText(track);
                                if (shareText.length() == 0) {
                                    String appName = ActionBarHelper.getAppName(this,
                                            actionBarTheme);
                                    shareText = getString(R.string.listening_to, appName);
                                }

                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem info = playlist.getItem(which);
                        if (info != null) {
                            info.getSource().isLiveStream();
                            // Stores the item and shows dialog 3; onPrepareDialog then starts the
                            // fetch for it.
                            trackInfoItem = info;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        audioItem = playlist.getItem(which);
                        // Groups 11 and 12 download a cacheable, non-live track, with autoplay
                        // true and false respectively. Without the cache service bound, a DOWNLOAD
                        // intent to AudioCacheService carries the same URI and autoplay flag.
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getSource().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, true);
                                }
                                else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        audioItem = playlist.getItem(which);
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getSource().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, false);
                                }
                                else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; otherwise nothing happens.
                    if (playlist != null && cacheService != null) {
                        audioItem = playlist.getItem(which);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(which);
                    break;
                case 15:
                    playTrack(which);
                    break;
                case 16:
                    // Groups 16 and 17 pause or stop only when the chosen row is the current track
                    // of the playlist the service is playing.
                    boolean pause = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(which)) {
                                pause = true;
                            }
                        }

                    }
                    if (pause) {
                        audioService.refresh();
                        audioService.setAutoAdvance(false);

                        Intent service = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(service);
                    }
                    break;
                case 17:
                    boolean stop = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(which)) {
                                stop = true;
                            }
                        }

                    }
                    if (stop) {
                        audioService.refresh();
                        audioService.setAutoAdvance(false);

                        Intent service = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(service);
                    }
                    break;
                case 18:
                    boolean refresh = false;
                    if (audioService != null && playlist != null) {
                        // For the current track of the playing playlist, the player is released
                        // before the cache status is reset to 0. Any other row only has its status
                        // reset, and only when the cache service is bound.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(which)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            audioService.release();
                            if (cacheService != null) {
                                cacheService.setStatus(playlist.getEntry(which), 0);
                            }
                            refresh = true;
                        }
                        else {
                            if (cacheService != null) {
                                cacheService.setStatus(playlist.getEntry(which), 0);
                                refresh = true;
                            }
                        }
                    }

                    if (refresh) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem2 = playlist.getItem(which);
                        if (audioItem2 != null) {
                            // Deletes the cached copy directly when bound, or through a DELETE
                            // intent to AudioCacheService otherwise.
                            if (cacheService != null) {
                                cacheService.delete(audioItem2.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
                                        audioItem2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflates the radio controls into the stub and hides the stub when inflation yields no
        // view.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            }
            else {
                // Fixed color for the status text.
                TextView statusText = (TextView) controls.findViewById(R.id.track_title);
                if (statusText != null) {
                    try {
                        // A bad color string throws IllegalArgumentException, which is caught so
                        // the title keeps its theme color.
                        int defaultColor = ColorParser.parseColor("#bebebe");
                        statusText.setTextColor(defaultColor);
                    }
                    catch (IllegalArgumentException ex) {
                        // Ignore and keep default text color.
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

        if (actionBarTheme == -1) {
            actionBarTheme = ActionBarHelper.getDefaultTheme(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.configure(bar, false, themeHelper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, bar, actionBarTheme);
        }

        ListView list = getListView();

        registerForContextMenu(list);

        boolean restoringTrackInfo = false;

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.setImageResource(backgroundImage,
                    getResources(), R.drawable.radio56919_background_image);
        }

        View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            frost.setBackgroundColor(0x7F333333);
        }

        // Restores the track-info dialog state and the flags saved in onSaveInstanceState. A
        // track-info item or a showing dialog marks restoringTrackInfo.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
                    0);

            // Restore title text
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsSync = false;

        // While the manager is not busy, an expandable playlist is loaded from the saved file, and
        // any other playlist is built from the resource arrays at once.
        if (!Radio56919_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio56919_track_types,
                    R.array.Radio56919_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 1000 × 60 × 60 × 24 = 86,400,000 ms, one day. When track info is being restored,
                // 0 is passed instead.
                long maxAgeMilliseconds = 1000 * 60 * 60 * 24;
                if (showingTrackInfo || restoringTrackInfo) {
                    maxAgeMilliseconds = 0;
                }

                loadPlaylist(maxAgeMilliseconds);
            }
            else {
                playlist = new PlaylistBuilder(this)
                        .setName("Radio56919/radio_playlist_339320_315366_56919")
                        .setResources(this,
                                R.array.Radio56919_track_files, R.array.Radio56919_track_titles,
                                R.array.Radio56919_track_descriptions,
                                R.array.Radio56919_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                setupList(list);
            }
        }
        else {
            // While the manager is still working, no new request is started; the pending broadcast
            // delivers the playlist. Only a fresh start recomputes expandability, and a running
            // expand shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio56919_track_types,
                        R.array.Radio56919_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio56919_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this);
        AnalyticsHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The header and the entries use this offset playlist index, but each item id stays the
        // raw list position; onContextItemSelected adds listOffset back.
        int position = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Cell radio required for setting ringtones.
            if (ringtoneAllowed && hasCellRadio()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Dialog 2 shows track info and keeps its view in trackInfoView for onPrepareDialog.
        // Dialog 3 is the indeterminate progress shown while info is fetched.
        switch (id) {
            case 0:
                dialog = DialogFactory.createLoadingDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                        .setOnCancelListener(new TrackInfoCancelListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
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

        // Share stays in the options menu only when shareVisible is true, and then its provider
        // gets the share intent built at menu creation.
        if (shareVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(buildShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists, and a spinner requested before
        // the menu existed is started now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshing();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        // Cancels any running track-info fetch, drops the service reference and clears the
        // background image's drawables so the activity no longer holds them.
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
        // Converts the clicked position to a playlist index and plays it; negative results are
        // ignored.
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
                    Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The position is saved first so setupList can restore it after the expanded
                // playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            // The shuffle items leave handled false, so they also pass to ActionBarHelper and the
            // superclass after the mode is set.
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
                // Scrolls to the current track only when the service plays this playlist and the
                // index is valid, subtracting listOffset to get the list row; otherwise a toast
                // says there is no current track.
                if (playlist != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    handled = true;
                    break;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();

        // Runs on every pause, so setupList finds a fresh position when the list is rebuilt.
        saveListPosition();

        retaining = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Fills dialog 2 from the stored track-info strings. Each optional field hides its
        // heading, line and text when empty, and a missing title shows the no-title string.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeader != null) {
                        albumHeader.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeader != null) {
                        albumHeader.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeader != null) {
                        yearHeader.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeader != null) {
                        yearHeader.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutCastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutCastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutCastText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutCastHeader != null) {
                        shoutCastHeader.setVisibility(View.VISIBLE);
                    }
                    if (shoutCastLine != null) {
                        shoutCastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutCastText != null) {
                        shoutCastText.setText(trackInfoShoutcast);
                        shoutCastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutCastHeader != null) {
                        shoutCastHeader.setVisibility(View.GONE);
                    }
                    if (shoutCastLine != null) {
                        shoutCastLine.setVisibility(View.GONE);
                    }
                    if (shoutCastText != null) {
                        shoutCastText.setVisibility(View.GONE);
                    }
                }

                View descHeader = trackInfoView.findViewById(R.id.description_heading);
                View descLine = trackInfoView.findViewById(R.id.description_line);
                TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descHeader != null) {
                        descHeader.setVisibility(View.VISIBLE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.VISIBLE);
                    }
                    if (descText != null) {
                        descText.setText(trackInfoDescription);
                        descText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted to the scroll view's queue instead of done now,
                            // so it runs after this preparation returns.
                            scrollView.post(new ScrollToEndRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (descHeader != null) {
                        descHeader.setVisibility(View.GONE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.GONE);
                    }
                    if (descText != null) {
                        descText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Dialog 3 starts the fetch. A live stream goes to RemoteInfoTask by URI, a bundled
            // asset is opened through AssetManager, and anything else goes to LocalInfoTask by
            // URI. The task is kept in trackInfoTask so onDestroy can cancel it.
            final AudioItem item = trackInfoItem;

            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    trackInfoItem = item;
                    RemoteInfoTask remoteTask = new RemoteInfoTask(new TrackInfoFetchCallback(this, item));
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]{item.getUri()});
                }
                else {
                    trackInfoItem = item;
                    TrackInfoResultCallback resultCallback = new TrackInfoResultCallback(this, item);

                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(resultCallback);
                        trackInfoTask = assetTask;
                        try {
                            String localFilename = item.getUri();

                            // A non-empty playlist folder is prefixed to the asset name; folder
                            // "music" and URI "a.mp3" give "music/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                localFilename = folder + "/" + localFilename;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(localFilename);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        }
                        catch (IOException e) {
                            // A failed open clears the task and the item, then posts the error
                            // runnable rather than running it during dialog preparation.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable56919(this, item));
                            }
                        }
                    }
                    else {
                        LocalInfoTask localTask = new LocalInfoTask(resultCallback);
                        trackInfoTask = localTask;
                        localTask.execute(new String[]{item.getUri()});
                    }
                }
            }
            else {
                if (handler != null) {
                    // With no item to look up, a runnable is posted instead of starting a fetch.
                    handler.post(new NoItemRunnable(this));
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

        // Returning to the activity re-expands when the manager's status is EXPANDED, or reloads
        // the saved file with a one-day age when it is SAVED.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Radio56919_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else {
                if (status == PlaylistStatus.SAVED) {
                    loadPlaylist(1000 * 60 * 60 * 24);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The saved list state is applied once and then cleared, so later resumes keep the user's
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retaining = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows; otherwise the key is
        // left out and onCreate defaults it to 0.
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        // Set up action bar for current theme.
        ActionBarHelper.updateTheme(getSupportActionBar(), actionBarTheme);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // The audio service is bound only when neither connected nor already binding, and it is
        // started with the START action.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;

            Intent service = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this,
                    AudioService.class);
            service.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);

            bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start; onStop unbinds it unconditionally, so the two
        // must stay paired.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Set up receivers for player, ringtone and playlist events.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio56919$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio56919$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app339320.Radio56919.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev315366.app339320.Radio56919.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56919.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev315366.app339320.Radio56919.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56919.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio56919$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes title, time and buttons from the service if it is already bound.
        updateProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // An expandable playlist is saved on stop unless the manager is already saving.
            if (!Radio56919_PlaylistManager.isSaving(this)) {
                savePlaylistFile();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // The audio service is unbound only after a connection was made; clearing both flags lets
        // onStart bind again.
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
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

        // The position updater is removed, and the title and seek bar views are dropped so they
        // are looked up again after restart.
        if (timeCurrent != null) {
            timeCurrent.removeCallbacks(positionUpdater);
        }
        trackTitleView = null;
        seekBar = null;

        hideRefreshing();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
