/*
 * Shows a radio playlist as a list and drives playback through a bound AudioService, with an
 * AudioCacheService bound alongside for downloads and cached progress. The playlist is either
 * built straight from resource arrays or, when expandable, loaded or expanded by
 * Radio56942_PlaylistManager, which hands it back through its static current playlist and
 * announces results by broadcast. Three receivers registered in onStart and unregistered in onStop
 * carry service, playlist and ringtone events back into this activity and touch its
 * package-private fields directly. List scroll, modes and track-info dialog state survive restarts
 * through preferences and the saved-instance bundle.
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

public class Radio56942 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means not resolved yet; onCreate asks ActionBarHelper for the theme only in that case,
     * and the value is reused for action bar colors and for the app name in share text.
     */
    int themeId = -1;
    private View trackInfoView;
    AudioService audioService;
    AudioCacheService cacheService;
    private SourceType sourceType = SourceType.STREAM;
    Playlist playlist;
    /**
     * Offset between adapter rows and playlist indexes: it is added to row positions before the
     * playlist is touched and subtracted when a row is selected for a playlist index.
     */
    private int listOffset;
    private CacheSyncTaskTwo resolveTask;
    private Toast toast = null;
    /**
     * Checked by onStop before unbinding the audio connection and by playTrack before binding it;
     * onStop clears it.
     */
    boolean serviceBound = false;
    /**
     * Set when a bind to the audio service is requested so that onStart does not request another
     * while that one is pending; onStop clears it.
     */
    private boolean connecting = false;
    private boolean shareMenu = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Posted on timeView one second ahead by updatePlayback while the service plays;
     * updatePlayback and onStop remove any pending copy first.
     */
    Runnable positionUpdater = new ProgressUpdater7(this);
    private Radio56942$PlaylistManagerReceiver playlistReceiver;
    private Radio56942$AudioServiceReceiver audioReceiver;
    private Radio56942$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Remembers a showRefresh request made before the refresh menu item existed;
     * onCreateOptionsMenu replays it, and it is kept in the instance bundle.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists.
     */
    private boolean refreshNeeded;
    /**
     * True when the track resources need the playlist manager; it gates loading in onCreate,
     * reloading in onRestart and saving in onStop.
     */
    private boolean expandable;
    private MenuItem refreshItem;
    /**
     * List view state from the restored bundle; onResume applies it once and then clears it.
     */
    private Parcelable listState;
    boolean bound;
    boolean showingInfo;
    /**
     * Set by onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retaining;
    /**
     * While set, the next refreshList that has both a playlist and a service may start track 0,
     * and then clears the flag.
     */
    boolean pendingSync;
    TrackInfoTask infoTask;
    /**
     * Item whose track info is being fetched for the progress dialog; it is kept in the bundle so
     * that a recreated activity can fetch it again.
     */
    AudioItem pendingItem;
    /**
     * Scroll offset of the track info dialog's scroll view, written to the bundle in
     * onSaveInstanceState and read back in onCreate.
     */
    int scrollY;
    /**
     * Track info fields shown by the track info dialog and carried across recreation in the
     * bundle.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    SeekBar seekBar;
    TextView timeView;
    /**
     * Last text passed to setTrackTitle; the receivers compare it with the no_track string to
     * decide whether to blank the title.
     */
    String statusText;
    private TextView titleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Used the other way round from its method names: stopTicker calls ticker.start() to begin the
     * blink and startTicker calls ticker.stop() to end it.
     */
    ProgressTicker2 ticker = new ProgressTicker2(new BlinkRunnable9(this));
    final private Handler handler = new Handler();
    /**
     * audioConnection is used for every bind and unbind of AudioService; startConnection is bound
     * to AudioCacheService in each onStart and unbound in each onStop.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection6(this);
    private ServiceConnection startConnection = new CacheServiceConnection14(this);
    boolean blinkVisible = false;
    private int rotation = -1;
    PendingTask pendingTask;

    /**
     * Builds the listening-to text for an item: its title, then artist, album and year in
     * parentheses joined by commas when present, then the URI when the item shows it. Without a
     * title only the URI is used and no metadata is added; a null item formats an empty title.
     * Example: title Song, no artist, album Live and year 1999 gives Song (Live, 1999).
     */
    private String describeItem(AudioItem item) {
        String addendum;
        String artist;
        String album;
        String year;
        boolean hasArtist;
        boolean hasAlbum;
        boolean hasYear;
        String title = "";
        if (item != null) {
            addendum = item.getTitle();
            if ((addendum == null) || (addendum.length() == 0)) {
                addendum = item.getUri();
                if ((addendum != null) && (addendum.length() > 0)) {
                    title = item.getUri();
                }
            }
            else {
                title = addendum;
                artist = item.getArtist();
                album = item.getAlbum();
                year = item.getYear();
                hasArtist = ((artist != null) && (artist.length() > 0));
                hasAlbum = ((album != null) && (album.length() > 0));
                hasYear = ((year != null) && (year.length() > 0));
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) title += ", " + album;
                        if (hasYear) title += ", " + year;
                    }
                    else if (hasAlbum) {
                        title += album;
                        if (hasYear) title += ", " + year;
                    }
                    else if (hasYear) title += year;
                    title += ")";
                }
                // isUriShown is consulted only for titled items; the untitled branch already uses
                // the URI as the whole title.
                if (item.isUriShown()) {
                    if (title.length() > 0) title += " ";
                    title += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Asks SetRingtoneService to install a track as ringtone, notification or alarm sound. type
     * must be one of the three RingtoneManager constants, since soundTypeName throws for anything
     * else. The checks run in this order, and a failing check shows a toast and returns: external
     * storage mounted, playlist present, valid index, not a live stream, and a phone for
     * ringtones.
     */
    private void setAsSound(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem selectedItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        if (selectedItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, android.widget.Toast.LENGTH_LONG).show();
            return;
        }

        if (selectedItem.getTrackType().isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        // Only the ringtone needs telephony; notification and alarm sounds are allowed on devices
        // without a phone.
        if (!hasPhone() && (type == android.media.RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, android.widget.Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", selectedItem);
        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAge in milliseconds;
     * onCreate passes 0 or 86400000 and onRestart passes 86400000. The playlist receiver handles
     * the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts, and on the latter it falls back to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56942.PlaylistManager.action.LOAD", null, this, Radio56942_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56942_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the current playlist: creates the PlaylistAdapter on first use and afterwards swaps
     * the playlist into the existing adapter. It then restores the scroll that savePosition
     * stored, may start playback for a pending sync, and starts a new CacheSyncTaskTwo that
     * receives this activity through its radio field; onStop cancels the most recent task. Nothing
     * happens when listView is null.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56942));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Written by savePosition: the first visible row and its top pixel offset, both
                // defaulting to 0.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Track 0 is played when the service reports isIdle, or when it is stopped, not idle
            // and holding a playlist that does not match this one; pendingSync stays set until
            // both the playlist and the service exist.
            if (pendingSync) {
                boolean canStart;
                if ((playlist != null) && audioService != null) {
                    boolean same = playlist.matches(audioService.getPlaylist());
                    boolean playing = audioService.isIdle();
                    canStart = !playing && (audioService.isStopped() && !same);
                    if (playing || canStart) {
                        playTrack(0);
                    }

                    pendingSync = false;
                }
            }
            resolveTask = new CacheSyncTaskTwo();
            resolveTask.radio = this;
            resolveTask.execute();
        }
    }

    /**
     * Hands playlist to the audio service, unless the service already holds a different playlist
     * that does not match, in which case it returns and leaves the service alone. Identity is
     * checked against the playlist field and matching against the argument, and both callers pass
     * the field itself. When the service's playlist is not the same object, the current index is
     * carried over before the handover. Nothing happens without a service or a playlist.
     */
    void attachPlaylist(Playlist playlist) {
        if (audioService != null) {
            if (playlist != null) {
                Playlist oldPlaylist = audioService.getPlaylist();
                if (oldPlaylist != null) {
                    Playlist.beginComparison();
                    if (!oldPlaylist.isIdenticalTo(this.playlist)) {
                        if (!oldPlaylist.matches(playlist)) return;
                        int currentTrack = oldPlaylist.getCurrentIndex();
                        // Example: old index 2 whose item equals the service's current item keeps
                        // index 2. If the index is -1 or the items differ, the service's current
                        // item is looked up in the new playlist, first by item and then by URI,
                        // and an index that fails isValidIndex leaves the new playlist's index as
                        // it was.
                        if ((currentTrack == -1) || (!AudioItem.isSame(oldPlaylist.getItem(currentTrack), audioService.getCurrentItem()))) {
                            AudioItem selectedItem = audioService.getCurrentItem();
                            currentTrack = selectedItem != null ? playlist.indexOf(selectedItem) : -1;
                            if ((currentTrack == -1) && (selectedItem != null))
                                currentTrack = playlist.indexOfUri(selectedItem.getUri());
                        }

                        if (playlist.isValidIndex(currentTrack)) playlist.setCurrentIndex(currentTrack);
                    }

                    // The service's player state is copied whether or not the index was carried
                    // over.
                    playlist.setPlayerState(audioService.getPlayerState());
                }

                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
            }
        }
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    // The time ticks on, shown steadily: the blink stops.
    void startTicker() {
        // Also forces the time text visible in case the blink left it hidden; nothing happens
        // until timeView has been looked up.
        if ((ticker != null) && (timeView != null)) {
            ticker.stop();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    // The time stops while paused: it blinks.
    void stopTicker() {
        if (ticker != null) ticker.start();
    }

    /**
     * Looks the seek bar up again after onStop has cleared it, then sets it and the time text to
     * zero.
     */
    void resetSeekBar() {
        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) seekBar.setProgress(0);
        setTimeText("0:00");
    }

    /**
     * Applies the mode to this activity's playlist and to the service's playlist, which may be the
     * same object. It stores the mode name under PLAYLIST_MODE in the preferences file named after
     * AudioActivity with a synchronous commit, and shows the toast only when it is non-empty.
     */
    private void setPlaylistMode(PlaylistMode mode, String toast) {
        if (playlist != null) playlist.setPlaylistMode(mode);
        Playlist p = audioService != null ? audioService.getPlaylist() : null;
        if (p != null) p.setPlaylistMode(mode);
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((toast != null) && (toast.length() > 0)) showToast(toast);
    }

    /**
     * Works like setPlaylistMode, but the service gets the mode through its own setRepeatMode
     * rather than through its playlist, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeat, String toast) {
        if (audioService != null) audioService.setRepeatMode(repeat);
        if (playlist != null)
            playlist.setRepeatMode(repeat);
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }

        if ((toast != null) && (toast.length() > 0)) showToast(toast);
    }

    /**
     * Reuses one Toast, so a new message changes the text of that instance instead of building
     * another each time; null or empty messages are ignored.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) toast = Toast.makeText(this, "", android.widget.Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows exactly one of play and pause: pause only when playing is true and the service holds
     * this activity's playlist, play otherwise. The buttons are looked up lazily, so calls made
     * before the controls exist change nothing.
     */
    void updatePlayButtons(boolean playing) {
        boolean playingHere = playing && isPlayingHere();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            int visibility = playingHere ? View.GONE : View.VISIBLE;
            playButton.setVisibility(visibility);
        }

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            int visibility = playingHere ? View.VISIBLE : View.GONE;
            pauseButton.setVisibility(visibility);
        }
    }

    /**
     * True only with a bound cache service and a non-empty URI whose cache file exists on disk.
     */
    boolean isCached(String uri) {
        return (cacheService != null) && (uri != null) && (uri.length() > 0) && new File(cacheService.getCachePath(uri)).exists();
    }

    /**
     * Makes position the current track and asks the service to play it: the playlist is handed
     * over and refreshed, autoplay is turned off, and a play intent carries the index. The item
     * comes from the list adapter, so the adapter must already be set. Without a bound connection
     * the same intent is also used to bind. Nothing is sent while audioService is null.
     */
    void playTrack(int position) {
        if (playlist != null) playlist.setCurrentIndex(position);

        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
        if (selectedItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
                startService(intent);

                // updatePlayback sets the title only while titleView is null, so clearing it here
                // makes the new track's title appear.
                titleView = null;
                if (!serviceBound) {
                    connecting = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlayback();
                }
            }
        }
    }

    void setTimeText(String text) {
        if (timeView == null) timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) timeView.setText(text);
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String soundTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case android.media.RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case android.media.RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case android.media.RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Records the text in statusText before showing it, so the title is kept for the bundle and
     * the receivers even when the view cannot be found.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) titleView.setText(title);
    }

    /**
     * Starts an expansion from the track resource arrays. A playlist with the fixed id, the
     * current playlist mode and repeat OFF is built without a setTracks call and published as the
     * manager's current playlist. The EXPAND request then names the arrays and the file name and
     * asks for a save afterwards. The playlist receiver picks the result up on PLAYLIST_EXPANDED
     * and hides the spinner shown here. If the builder returns null the user sees a toast and the
     * list is redrawn with the playlist already held.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56942.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56942_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setId("Radio56942/radio_playlist_339320_315366_56942").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio56942_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56942_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56942_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56942_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56942_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56942_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefresh();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, android.widget.Toast.LENGTH_LONG).show();
            refreshList(getListView());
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
            else {
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                }
                else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }

        return mode;
    }

    /**
     * Records the first visible row and its top pixel offset (0 when the list has no children) so
     * that refreshList can restore the scroll with setSelectionFromTop, plus the playlist's player
     * state name and current index. It uses the activity's own preferences, not the AudioActivity
     * file that holds the modes.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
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
     * True when the service holds a playlist that matches this activity's playlist; the receivers
     * and controls use it to ignore playback of any other playlist.
     */
    final boolean isPlayingHere() {
        return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means there is
     * none.
     */
    private boolean hasPhone() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds a plain-text ACTION_SEND intent. With a current track in the service, the text is the
     * now-playing line, skipped when empty or equal to no_track, plus the item's URI when the item
     * shows it. Otherwise the playlist's current item is described when an index is set. If the
     * text is still empty the app name is used.
     */
    private Intent createShareIntent() {
        String message = "";
        if ((audioService != null) && (audioService.hasCurrentTrack())) {
            String addendum = audioService.getNowPlayingText();
            if ((addendum != null) && (addendum.length() > 0) && (!addendum.equals(getString(R.string.no_track))))
                message = getString(R.string.listening_to, addendum);
            AudioItem current = audioService.getCurrentItem();
            if ((current != null) && current.isUriShown()) {
                if (message.length() > 0) message += " ";
                message = message + current.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
            message = describeItem(playlist.getCurrentItem());
        if (message.length() == 0)
            message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Puts the progress action view on the refresh item; if the menu has not been created yet, the
     * request is kept in progressWhenReady for onCreateOptionsMenu.
     */
    private void showRefresh() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }

    /**
     * Also drops any deferred request, so a spinner asked for before the menu existed is not shown
     * later.
     */
    final void hideRefresh() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        progressWhenReady = false;
    }

    /**
     * Syncs title, time and buttons with the service, but only while it holds this activity's
     * playlist. A position of -1 is shown as 0:00, and so is the case with no current track. While
     * the service plays, positionUpdater is rescheduled one second ahead, and any pending copy is
     * removed first so that only one stays queued.
     */
    final void updatePlayback() {
        if ((audioService != null) && isPlayingHere()) {
            if (audioService.hasCurrentTrack()) {
                if (titleView == null) setTrackTitle(audioService.getNowPlayingText());

                int position = audioService.getPosition();
                if (position != -1)
                    setTimeText(TimeFormatter.format(position));
                else
                    setTimeText("0:00");

                if (audioService.isPlaying() && (timeView != null)) {
                    timeView.removeCallbacks(positionUpdater);
                    timeView.postDelayed(positionUpdater, 1000L);
                }
            }
            else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist goes to the manager through its static current playlist, which is set before
     * the SAVE request is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56942.PlaylistManager.action.SAVE", null, this, Radio56942_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56942_playlist.json");
        Radio56942_PlaylistManager.setCurrentPlaylist(playlist);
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

    /**
     * Handles the control buttons. Play, pause and stop go to the service by intent and need a
     * service; play first hands over this playlist and sends its current index, or 0 without a
     * playlist. Previous and next go to the service only when it holds this playlist; otherwise
     * they move this playlist's cursor and redraw the list. The shuffle box turns any mode other
     * than SEQUENTIAL back to SEQUENTIAL.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    // The same PLAYER_TYPE value that onStart puts on its bind intent.
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingHere()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingHere()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves on from the playlist's current repeat mode.
                RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                // Cycle: OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the
                // first tap picks ONE_TRACK.
                switch (repeat) {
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
     * The menu item id is the long-pressed list row, because onCreateContextMenu passes
     * info.position, and the group id picks the action. An id of -1 goes straight to the
     * superclass; any other id is shifted by listOffset into a playlist index. onCreateContextMenu
     * adds only groups 1, 2, 3, 4 and 6, but the other groups are handled here too, and unknown
     * groups fall back to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int position = item.getItemId();
        boolean handled = position != -1;
        if (handled) {
            position += listOffset;
            switch (item.getGroupId()) {
                case 4: // Share
                    if (shareEnabled) {
                        Intent intent = null;
                        String message;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null) {
                                message = describeItem(selectedItem);
                                if (message.length() == 0)
                                    message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, android.widget.Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) startActivity(intent);
                    }
                    break;
                case 3: // Alarm
                    if (alarmEnabled)
                        setAsSound(position, android.media.RingtoneManager.TYPE_ALARM);
                    break;
                case 2: // Notification
                    if (notificationEnabled)
                        setAsSound(position, android.media.RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 1: // Ringtone
                    if (ringtoneEnabled)
                        setAsSound(position, android.media.RingtoneManager.TYPE_RINGTONE);
                    break;
                case 6: // Track Info
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            boolean remote = selectedItem.getTrackType().isLiveStream();
                            // The progress dialog shown next starts the fetch in onPrepareDialog
                            // by reading pendingItem.
                            pendingItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11: // Download and Play
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if ((selectedItem != null) && (selectedItem.isDownloadable()) && (!selectedItem.getTrackType().isLiveStream())) {
                            // Only downloadable items that are not live streams qualify. A bound
                            // cache service is called directly; otherwise the cache service is
                            // started with a DOWNLOAD intent whose AUTOPLAY extra carries the same
                            // value as the direct call's last argument.
                            if (cacheService != null)
                                cacheService.download(selectedItem.getUri(), false, true);
                            else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12: // Download
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if ((selectedItem != null) && (selectedItem.isDownloadable()) && (!selectedItem.getTrackType().isLiveStream())) {
                            if (cacheService != null)
                                cacheService.download(selectedItem.getUri(), false, false);
                            else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13: // Cancel Download
                    // Cancelling needs a bound cache service; there is no intent fallback here.
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) cacheService.cancelDownload(selectedItem.getUri());
                    }
                    break;
                case 14: // Play
                    playTrack(position);
                    break;
                case 15: // Play
                    playTrack(position);
                    break;
                case 16: // Pause
                    if ((audioService != null) && (playlist != null)) {
                        // Pause and stop act only when the service holds this playlist and the
                        // long-pressed row is its current track.
                        boolean playing = (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(position));
                        if (playing) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17: // Stop
                    if ((audioService != null) && (playlist != null)) {
                        boolean playing = (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(position));
                        if (playing) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18: // Reset
                    // Reset rewinds the service when the row is the current playing track and,
                    // with a cache service, stores progress 0 for the row's URI; the list is
                    // redrawn only when one of these happened.
                    boolean changed = false;
                    if ((audioService != null) && (playlist != null)) {
                        boolean playing = (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(position));
                        if (playing) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (cacheService != null) cacheService.setProgress(playlist.getUriAt(position), 0);
                            changed = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUriAt(position), 0);
                            changed = true;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19: // Delete
                    // Removes the row's cached copy, either directly or through a DELETE intent to
                    // the cache service.
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (cacheService != null)
                                cacheService.deleteCache(selectedItem.getUri());
                            else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

	/**
	 * Builds the screen, restores saved state and starts getting the playlist. With no manager
	 * load in progress, an expandable playlist is loaded through the manager and any other
	 * playlist is built at once from the resource arrays and shown. While the manager is loading,
	 * a fresh start only sets the flags and shows the spinner if expansion is running, and the
	 * playlist receiver later supplies the playlist.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            // With NO_ID as the inflated id, the inflated panel keeps the id from its own layout.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View controlsPanel = stub.inflate();
            if (controlsPanel == null) stub.setVisibility(View.GONE);
            else {
                TextView titleText = (TextView) controlsPanel.findViewById(R.id.track_title);
                if (titleText != null) {
                    try {
                        titleText.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException iae) {
                        // Keep the default text color if the color can't be parsed.
                    }
                }
            }
        }

		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);

		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);

        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

	    if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
	    ActionBar bar = getSupportActionBar();
	    if (bar != null) {
	        ActionBarHelper.setup(bar, false, themeHelper.usesLogo(this, "list"));
	        ActionBarHelper.applyTheme(this, bar, themeId);
	    }

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) ImageHelper.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56942_background_image);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) frosting.setBackgroundColor(0x7F333333);

		boolean needsInfo = false;
		// Reads back what onSaveInstanceState wrote; a pending track info item means a fetch was
		// under way, which also forces a load with no age allowance below.
		if (icicle != null) {
			showingInfo = icicle.getBoolean("ShowingTrackInfo");
			pendingItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
			if (pendingItem != null) needsInfo = true;
			infoTitle = icicle.getString("TrackInfoTitle");
			infoAlbum = icicle.getString("TrackInfoAlbum");
			infoArtist = icicle.getString("TrackInfoArtist");
			infoYear = icicle.getString("TrackInfoYear");
			infoShoutcast = icicle.getString("TrackInfoShoutcast");
			infoDescription = icicle.getString("TrackInfoDescription");
			scrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);

			progressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = icicle.getBoolean("NeedRefreshAction");
			expandable = icicle.getBoolean("PlaylistIsExpandable");
		}

		// Cleared on each create; refreshList starts track 0 only while this is set.
		pendingSync = false;
		if (!Radio56942_PlaylistManager.isLoading(this)) {
			expandable = Playlist.isExpandable(this, R.array.Radio56942_track_types, R.array.Radio56942_track_files);
			if (expandable) {
				refreshNeeded = true;
				// A max age of 0 is passed while track info is shown or being fetched, and
				// 86400000 ms otherwise.
				loadPlaylist((showingInfo) || (needsInfo) ? 0L : 86400000L);
			}
			else {
				playlist = new PlaylistBuilder(this).setId("Radio56942/radio_playlist_339320_315366_56942").setTracks(this, R.array.Radio56942_track_files, R.array.Radio56942_track_titles, R.array.Radio56942_track_descriptions, R.array.Radio56942_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		}
		else {
			// Only a fresh start recomputes expandable here; a recreated activity keeps the values
			// from the bundle.
			if (icicle == null) {
				expandable = Playlist.isExpandable(this, R.array.Radio56942_track_types, R.array.Radio56942_track_files);
				refreshNeeded = expandable;
			}
			// showRefresh may run before the menu exists, in which case it is deferred through
			// progressWhenReady.
			if (Radio56942_PlaylistManager.isExpanding(this)) showRefresh();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		AnalyticsHelper.start(this);
        // Keeps the display rotation at creation time in rotation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) rotation = display.getRotation();
	}

	/**
	 * Adds the row's actions with the adapter row as item id and the action as group id, which
	 * onContextItemSelected decodes. Rows outside the playlist get no items. Track info needs a
	 * non-null item, the ringtone also needs a phone, and the other actions follow their enabled
	 * flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		if ((playlist == null) || (!playlist.isValidIndex(position))) {
			return;
		}
        AudioItem selectedItem = playlist.getItem(position);
        if (selectedItem != null) {
            menu.setHeaderTitle(selectedItem.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        } else
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        if ((ringtoneEnabled) && (hasPhone()))
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        if (notificationEnabled) menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        if (alarmEnabled) menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        if (shareEnabled) menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	}

	/**
	 * Creates dialogs by id. 2 is the track info dialog, whose inflated view is kept in
	 * trackInfoView for onPrepareDialog and onSaveInstanceState. 3 is an indeterminate progress
	 * dialog shown while track info is fetched. 0 comes from DialogFactory, and other ids go to
	 * the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
		switch (id) {
    		case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
    			dialog = new AlertDialog.Builder(this)
    					.setTitle(R.string.track_info_dialog_title)
    					.setView(trackInfoView)
    					.setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener2(this))
    					.setOnCancelListener(new ResetFlagOnCancelListener2(this))
    					.create();
    		}
    		break;
    		case 3: {
        		ProgressDialog progressDialog = new ProgressDialog(this);
        		dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
    			progressDialog.setIndeterminate(true);
    			progressDialog.setOnCancelListener(new CancelTaskOnCancelListener5(this));
    		}
    		break;
    		case 0: {
                dialog = DialogFactory.create(this);
    		}
    		break;
    		default: dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Inflates the radio menu, then the default menu. The share item stays only when shareMenu is
	 * set, and its provider gets a share intent built once here from the state at that moment. The
	 * refresh item stays only when refreshNeeded is set; it is kept in refreshItem so that
	 * showRefresh can reach it, and any deferred spinner is replayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenu) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent intent = createShareIntent();
                provider.setShareIntent(intent);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) showRefresh();
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track info fetch, drops the service and pending item references, and clears both
	 * drawables of the background image.
	 */
	@Override
	protected void onDestroy() {
	    LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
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
	 * A row click plays the matching playlist index; negative indexes are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items not consumed here go to ActionBarHelper and then to the superclass. The two shuffle
	 * items leave consumed false, so they are passed on as well, and the repeat items count as
	 * consumed only with a playlist. Refresh saves the scroll position before expanding so that
	 * refreshList can restore it.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean consumed = false;
		switch (item.getItemId()) {
		    case R.id.stop:
		        if (audioService != null) {
		            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		            startService(intent);
		        }

		        consumed = true;
		        break;
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                consumed = true;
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
	    			consumed = true;
			    }
			    break;
			case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
			// Selects the current row when the service plays this playlist, else shows the toast.
			case R.id.goto_current_track:
	            if (playlist != null) {
	                AudioService service = audioService;
	                if (service != null && isPlayingHere() && playlist.isValidIndex(playlist.getCurrentIndex())) {
	                    // Subtracting listOffset turns the playlist index back into a list row.
	                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
	                    consumed = true;
	                    break;
	                }
	            }
	            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

	            consumed = true;
				break;
			case R.id.share: {
			    startActivity(createShareIntent());
			    consumed = true;
			}
			break;
		}

		if (!consumed) {
			consumed = ActionBarHelper.handleOptionsItem(this, item);
			if (!consumed) {
				consumed = super.onOptionsItemSelected(item);
			}
		}

		return consumed;
	}

	/**
	 * Saves the list scroll on every pause so that refreshList can restore it, and resets
	 * retaining to false.
	 */
	@Override
	protected void onPause() {
	    LifecycleTracker.onPause(this);
		super.onPause();
		savePosition();
		retaining = false;
	}

	/**
	 * Fills the track info dialog from the info fields and, for the progress dialog, starts the
	 * fetch for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: {
                // Each of the artist, album, year, shoutcast and description sections shows its
                // heading, line and text only when its value is non-empty, and hides all three
                // otherwise; a missing title shows track_has_no_title.
                if (showingInfo && (trackInfoView != null)) {
                    View dividerView;
                    View dividerLine;
                    TextView contentView;

                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if ((infoTitle != null) && (infoTitle.length() > 0)) titleView.setText(infoTitle);
                        else
                            titleView.setText(getString(R.string.track_has_no_title));
                    }

                    dividerView = trackInfoView.findViewById(R.id.artist_heading);
                    dividerLine = trackInfoView.findViewById(R.id.artist_line);
                    contentView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    if ((infoArtist != null) && (infoArtist.length() > 0)) {
                        if (dividerView != null) dividerView.setVisibility(View.VISIBLE);
                        if (dividerLine != null) dividerLine.setVisibility(View.VISIBLE);
                        if (contentView != null) {
                            contentView.setText(infoArtist);
                            contentView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (dividerView != null) dividerView.setVisibility(View.GONE);
                        if (dividerLine != null) dividerLine.setVisibility(View.GONE);
                        if (contentView != null) contentView.setVisibility(View.GONE);
                    }

                    dividerView = trackInfoView.findViewById(R.id.album_heading);
                    dividerLine = trackInfoView.findViewById(R.id.album_line);
                    contentView = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if ((infoAlbum != null) && (infoAlbum.length() > 0)) {
                        if (dividerView != null) dividerView.setVisibility(View.VISIBLE);
                        if (dividerLine != null) dividerLine.setVisibility(View.VISIBLE);
                        if (contentView != null) {
                            contentView.setText(infoAlbum);
                            contentView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (dividerView != null) dividerView.setVisibility(View.GONE);
                        if (dividerLine != null) dividerLine.setVisibility(View.GONE);
                        if (contentView != null) contentView.setVisibility(View.GONE);
                    }

                    dividerView = trackInfoView.findViewById(R.id.year_heading);
                    dividerLine = trackInfoView.findViewById(R.id.year_line);
                    contentView = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if ((infoYear != null) && (infoYear.length() > 0)) {
                        if (dividerView != null) dividerView.setVisibility(View.VISIBLE);
                        if (dividerLine != null) dividerLine.setVisibility(View.VISIBLE);
                        if (contentView != null) {
                            contentView.setText(infoYear);
                            contentView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (dividerView != null) dividerView.setVisibility(View.GONE);
                        if (dividerLine != null) dividerLine.setVisibility(View.GONE);
                        if (contentView != null) contentView.setVisibility(View.GONE);
                    }

                    dividerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    dividerLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    contentView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if ((infoShoutcast != null) && (infoShoutcast.length() > 0)) {
                        if (dividerView != null) dividerView.setVisibility(View.VISIBLE);
                        if (dividerLine != null) dividerLine.setVisibility(View.VISIBLE);
                        if (contentView != null) {
                            contentView.setText(infoShoutcast);
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (dividerView != null) dividerView.setVisibility(View.GONE);
                        if (dividerLine != null) dividerLine.setVisibility(View.GONE);
                        if (contentView != null) contentView.setVisibility(View.GONE);
                    }

                    dividerView = trackInfoView.findViewById(R.id.description_heading);
                    dividerLine = trackInfoView.findViewById(R.id.description_line);
                    contentView = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if ((infoDescription != null) && (infoDescription.length() > 0)) {
                        if (dividerView != null) dividerView.setVisibility(View.VISIBLE);
                        if (dividerLine != null) dividerLine.setVisibility(View.VISIBLE);
                        if (contentView != null) {
                            contentView.setText(infoDescription);
                            contentView.setVisibility(View.VISIBLE);
                            ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            // The scroll restore is posted, so it runs after this method has
                            // returned and the description text is in place.
                            if (scroller != null) scroller.post(new ScrollToPositionRunnable8(this, scroller));
                        }
                    } else {
                        if (dividerView != null) dividerView.setVisibility(View.GONE);
                        if (dividerLine != null) dividerLine.setVisibility(View.GONE);
                        if (contentView != null) contentView.setVisibility(View.GONE);
                    }
                }
            }
            break;
            case 3: {
                // Picks a fetcher by item kind: live streams use RemoteInfoTask with
                // MetadataCallback3, assets use AssetInfoTask on an asset file descriptor, and
                // other items use RemoteInfoTask2, and the last two report to TrackInfoCallback8.
                // The running task is kept in infoTask so that onDestroy can cancel it.
                AudioItem item = pendingItem;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        pendingItem = item;
                        MetadataCallback3 callback = new MetadataCallback3(this, item);
                        RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                        infoTask = remoteTask;
                        remoteTask.execute(new String[]{item.getUri()});
                    }
                    else {
                        pendingItem = item;
                        TrackInfoCallback8 callback = new TrackInfoCallback8(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            infoTask = task;
                            try {
                                String folder = playlist != null ? playlist.getFolder() : null;
                                String name = item.getUri();
                                // The asset path is folder/name, or just the URI when the folder
                                // is null or empty; for example, folder audio with URI a.mp3 gives
                                // audio/a.mp3.
                                String path = folder != null ? !"".equals(folder) ? folder + "/" + name : name : name;
                                AssetFileDescriptor fd = getAssets().openFd(path);
                                task.execute(new AssetFileDescriptor[] { fd });
                            }
                            catch (IOException ioe) {
                                // If the asset cannot be opened, the fetch state is cleared and
                                // ResetInfoRunnable2 is posted to run after onPrepareDialog
                                // returns.
                                ioe.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) handler.post(new ResetInfoRunnable2(this, item));
                            }
                        }
                        else {
                            RemoteInfoTask2 remoteTask2 = new RemoteInfoTask2(callback);
                            infoTask = remoteTask2;
                            remoteTask2.execute(new String[]{item.getUri()});
                        }
                    }
                }
                else {
                    if (handler != null) handler.post(new TrackInfoErrorRunnable5(this));
                }
            }
            break;
        }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, asks the manager again according to its stored status: EXPANDED
	 * triggers a new expansion, and SAVED triggers a load with an 86400000 ms max age; other
	 * statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (expandable) {
		    LifecycleTracker.onRestart();
			PlaylistStatus status = Radio56942_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) expandPlaylist();
			else if (status == PlaylistStatus.SAVED) loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// Only the list state is taken here; onResume applies it.
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so a later resume does not jump back to it.
		if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that this instance is being handed over across a configuration change; onPause
		// clears the flag.
		retaining = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back. The track info scroll offset is written only while
	 * that dialog is showing and its scroll view exists; otherwise no offset is stored and
	 * onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

        if (pendingItem != null) outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putBoolean("ShowingTrackInfo", showingInfo);
        // The offset is read from the live view so that the dialog reopens at the same place.
        if (showingInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }

        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", expandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is bound or a bind is pending, binds the cache service
	 * every time, and registers each of the three receivers that is missing; onStop undoes each
	 * step. The default play mode is read from the podcast preferences, and updatePlayback then
	 * refreshes the controls from the service state already known.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
        ActionBarHelper.applyColors(getSupportActionBar(), themeId);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound && !connecting) {
			connecting = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), startConnection, Context.BIND_AUTO_CREATE);

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio56942$AudioServiceReceiver(this);
			if (audioReceiver != null) registerReceiver(audioReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio56942$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56942.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    filter.addAction("com.mivorio.dev315366.app339320.Radio56942.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56942.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56942.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction("com.mivorio.dev315366.app339320.Radio56942.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistReceiver = new Radio56942$PlaylistManagerReceiver(this);
		    if (playlistReceiver != null) registerReceiver(playlistReceiver, filter);
		}

		updatePlayback();
	}

	/**
	 * Undoes onStart: it saves an expandable playlist unless the manager is already saving,
	 * cancels the cache sync task, unbinds both services, unregisters the receivers and stops the
	 * position updater. The cached title view and seek bar are cleared so that they are looked up
	 * again, which also makes updatePlayback rewrite the title, and the spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();

        if (expandable) {
            if (!Radio56942_PlaylistManager.isSaving(this)) savePlaylist();
        }

		if (resolveTask != null) {
			resolveTask.cancel(true);
			resolveTask = null;
		}

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            connecting = false;
        }
        // Unbound without a check because onStart binds the cache service every time.
        unbindService(startConnection);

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

        if (timeView != null) {
            timeView.removeCallbacks(positionUpdater);
        }
        titleView = null;
        seekBar = null;
        hideRefresh();

        LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		if (audioService != null) {
		}
	}
}
