/*
 * List screen for a fixed set of radio tracks that drives a bound AudioService and
 * AudioCacheService. onCreate either builds the playlist directly from resource arrays or, when
 * the tracks are expandable, asks Radio56925_PlaylistManager to load or expand it. Those results
 * come back as broadcasts to the three receivers registered in onStart, which call into this
 * activity's package-private methods. Playback commands reach the service as started-service
 * intents, and its state broadcasts update the title, time text, play/pause buttons and list rows.
 * onStart binds and registers; onStop saves, unbinds, unregisters and drops the cached view
 * references.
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

public class Radio56925 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugFlag = true;
    /**
     * Shared by every instance; onCreate only asks it whether the action bar should show a logo.
     */
    private static ThemeHelper helper = new ThemeHelper();

    /**
     * -1 means not yet known; onCreate fills it from ActionBarHelper once, and the action bar and
     * share fallback text use it afterwards.
     */
    private int themeColor = -1;

    /**
     * Refreshed from the podcast preferences on every onStart.
     */
    private SourceType playbackSource = SourceType.STREAM;

    private View trackInfoView;

    private Toast toast = null;

    /**
     * Added to list-row positions to get playlist indexes. Being private and never assigned in
     * this class, it stays 0, so a row position equals its playlist index.
     */
    private int listOffset;

    /**
     * True while a bind request is outstanding, so onStart does not bind a second time before the
     * connection reports back; onStop clears it after unbinding.
     */
    private boolean serviceBinding = false;

    /**
     * The ringtone, notification and alarm flags gate both the context-menu entries and their
     * handlers; all three are false, so those entries are not added.
     */
    private boolean ringtoneEnabled = false;

    private boolean notificationSoundEnabled = false;

    private boolean alarmSoundEnabled = false;

    /**
     * Share is the only optional context-menu action that is on.
     */
    private boolean shareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share action-provider item.
     */
    private boolean shareProviderEnabled = false;

    /**
     * True when the tracks must be built by the playlist manager service rather than directly from
     * resource arrays; saved across recreation and checked in onRestart and onStop.
     */
    private boolean playlistExpandable;

    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int screenRotationValue = -1;

    /**
     * Set when a progress spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu shows the spinner once the item is created.
     */
    private boolean progressWhenActionReady;

    /**
     * Decides whether the options menu keeps the refresh item; it is true for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    /**
     * List scroll state captured in onSaveInstanceState and reapplied once in onResume, then
     * cleared.
     */
    private Parcelable listState;

    /**
     * Holds the refresh item only while needRefreshAction kept it; the spinner is drawn as its
     * action view.
     */
    private MenuItem refreshMenuItem;

    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfiguration;

    private ImageView backgroundImage;

    /**
     * Each receiver field is null while unregistered; onStart only registers when null and onStop
     * nulls it after unregistering, so a receiver is never registered twice.
     */
    private Radio56925$AudioServiceReceiver audioServiceReceiver;

    private Radio56925$SetRingtoneReceiver ringtoneReceiver;

    private Radio56925$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Found lazily. playTrack and onStop set it to null, and updateNowPlaying only rewrites the
     * title while it is null, so a title refresh follows a track change.
     */
    private TextView trackTitleView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Also hosts the delayed timeUpdater posts, so onStop removes those callbacks through this
     * view.
     */
    TextView timeCurrentView;

    /**
     * This class only ever clears it (in onDestroy), so every use checks it for null first.
     */
    AudioService audioService;

    AudioCacheService audioCacheService;

    /**
     * onStop only unbinds the audio service when this is true, and then resets it together with
     * serviceBinding.
     */
    boolean serviceBound = false;

    boolean cacheServiceBound;

    boolean hasPendingPlaylist = false;

    /**
     * The trackInfo fields hold the details shown by dialog 2; they are saved in
     * onSaveInstanceState and restored in onCreate, so the dialog survives recreation.
     */
    int trackInfoScrollY;

    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. The receivers
     * compare it with the no-track string, and it is saved and restored with the instance state.
     */
    String statusText;

    /**
     * True while the track-info dialog is meant to be visible; a restored true value makes
     * onCreate load the playlist with a zero maximum age.
     */
    boolean showingTrackInfo;

    /**
     * A new task is created and started on every refreshList; onStop cancels the latest one.
     */
    private CacheSyncTaskB2 trackInfoLoader;

    /**
     * Item whose details dialog 3 is currently fetching; onSaveInstanceState and onDestroy also
     * use it, and onDestroy clears it.
     */
    PendingTask pendingPlaylistLoad;

    /**
     * Looked up lazily by resetProgress and cleared in onStop, so the receivers treat null as
     * having no seek bar.
     */
    SeekBar seekBar;

    /**
     * Posts track-info results and errors from onPrepareDialog to run after the current call
     * returns.
     */
    private final Handler uiHandler = new Handler();

    /**
     * refreshList only considers auto-playing while this is true and then clears it; onCreate
     * starts it at false.
     */
    boolean refreshPending;

    /**
     * Playlist this screen lists; the service may hold a different one, which isPlaylistActive
     * detects.
     */
    Playlist playlist;

    AudioItem gettingTrackInfo;

    /**
     * Running metadata task started by onPrepareDialog for dialog 3; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;

    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);

    /**
     * Drives the blinking of the paused time text; startBlinking and stopBlinking start and stop
     * it.
     */
    ProgressTicker2 progressController = new ProgressTicker2(new BlinkRunnable4(this));

    /**
     * Rescheduled by updateNowPlaying 1000 ms after each update while the service is playing.
     */
    Runnable timeUpdater = new ProgressUpdater4(this);

    // Fixed player settings for this radio screen.
    static boolean usesSeekBar() {
        return false;
    }

    static boolean showsTimeText() {
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static boolean usesAudioCache() {
        return false;
    }

    /**
     * The receivers apply this fixed OFF mode to every loaded or expanded playlist, replacing
     * whatever setRepeatMode chose before.
     */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    boolean isCached(String uri) {
        // True only when the cache service is bound, the URI is non-empty and a file exists at the
        // cache service's path for it; the && order keeps getCachedPath from seeing a null service
        // or an empty URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedPath(uri)).exists();
    }

    /**
     * Builds the text of a share message from an item's title, artist, album and year, then wraps
     * it in the listening_to format string.
     */
    private String buildShareText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)";
                // with only an album "B" it gives "Song (B)"; with none of the three the
                // parentheses are left out.
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                // A space separates the title part from the URI; the check on length guards that
                // separator.
                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                // Without a title the URI alone is used, or an empty string when there is no URI.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Asks SetRingtoneService to install a playlist track as a ringtone, notification or alarm
     * sound of the given RingtoneManager type.
     */
    private void setAsRingtone(int position, int type) {
        // External storage must be mounted, otherwise the user gets a toast naming the sound type
        // and nothing is requested.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams have no file that can become a sound, so they are refused with
                    // a toast.
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        boolean ok = true;
                        // A ringtone needs a phone radio; notification and alarm sounds are
                        // allowed without one.
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            ok = false;
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        if (ok) {
                            // The service gets the item, the playlist folder and the type; its
                            // outcome arrives as a broadcast to SetRingtoneReceiver.
                            final Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
                            i.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            i.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(i);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager's LOAD action for the saved playlist JSON file, passing the maximum age
     * in milliseconds. The reply comes back as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which then
     * triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        final Intent i = new Intent("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.action.LOAD", null, this, Radio56925_PlaylistManager.class);
        i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56925_playlist.json");

        i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    /**
     * Shows the current playlist in the list, creating the adapter on first use and otherwise
     * swapping its playlist. It restores the scroll position saved by savePlaybackState, possibly
     * auto-plays the first track, and starts a CacheSyncTaskB2. Nothing happens when the list view
     * is null.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56925));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The listIndex and listTop values are written by savePlaybackState, so a refresh
            // returns to the row and pixel offset the user left; the defaults of 0 put the first
            // row at the top.
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                int listIndex = state.getInt("listIndex", 0);
                int listTop = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (refreshPending && playlist != null && audioService != null) {
                final boolean active = playlist.isSameAs(audioService.getPlaylist());
                // Auto-plays track 0 when the service asks for auto-play, or when it is idle and
                // holds another playlist; an idle service already on this playlist is left alone.
                if (audioService.shouldAutoPlay() || (audioService.isIdle() && !active)) {
                    playTrack(0);
                }

                // Cleared after one check, so later refreshes do not restart playback.
                refreshPending = false;
            }
            trackInfoLoader = new CacheSyncTaskB2();
            trackInfoLoader.radio = this;
            trackInfoLoader.execute();
        }
    }

    /**
     * Sets shuffle or sequential order on both the local playlist and the service's playlist,
     * which may be separate objects. It then stores the mode name under PLAYLIST_MODE in the
     * shared preferences file.
     */
    private void setPlaylistMode(PlaylistMode newMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }

        final Playlist currentPlaylist = audioService != null
                ? audioService.getPlaylist() : null;
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(newMode);
        }

        final SharedPreferences p = getSharedPreferences(
                "com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
        if (p != null) {
            final SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putString("PLAYLIST_MODE",
                        newMode.name());
                // commit() writes synchronously, so the stored mode is on disk before any toast
                // appears.
                e.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Repeat-mode counterpart of setPlaylistMode: it updates the service and the local playlist
     * and stores the name under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode newMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        final SharedPreferences p = getSharedPreferences(
                "com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
        if (p != null) {
            final SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putString("REPEAT_MODE",
                        newMode.name());
                e.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * One Toast is reused and its text replaced, so quick repeated toggles update a single message
     * instead of queuing several.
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

    /**
     * Shows pause only when playing is true and this screen's playlist is the service's; otherwise
     * play is shown. For example, when another screen's playlist is playing, the play button stays
     * visible here.
     */
    void updatePlayPauseButtons(boolean playing) {
        final boolean active = playing && isPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (active) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (active) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the service play the track at the given index of this screen's playlist. It needs the
     * list adapter to be set, because the item is read from the adapter and not from the playlist.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            // The service is switched to this playlist before the play intent, so TRACK_INDEX is
            // resolved against the same list the user tapped.
            audioService.setPlaylist(playlist);

            audioService.refresh();

            audioService.setAutoResume(false);

            final Intent i = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            i.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
            // Starting the service, not only binding it, keeps it alive through the unbind in
            // onStop.
            startService(i);

            // Clearing the cached view makes the next updateNowPlaying write the new track's
            // title.
            trackTitleView = null;

            // Without a bound service, updateNowPlaying could not read its state, so the screen
            // binds now and the connection handles the update.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Makes the service use the given playlist, keeping its current track where it matches.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens unless both the service and the new playlist exist. When the service has
        // no playlist yet, the new one is handed over directly.
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();

                // When the service's playlist is equal to this screen's current playlist, no index
                // needs to be recovered and only the player state is copied.
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    // A service playlist that does not match the new one is left in place and the
                    // method returns before any hand-over.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // The service's index is kept unless it is -1 or points at a different item
                    // than the one playing. In that case the playing item is searched in the new
                    // playlist, first as an item and then by URI; for example, a re-expanded list
                    // with new item objects is still found by URI.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.matches(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        final AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            index = newPlaylist.indexOf(serviceItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(serviceItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Copying the state lets list rows show playing or paused right away.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    void stopBlinking() {
        // Does nothing until the time view has been found; it ends the blinking with the time text
        // set visible.
        if (progressController != null && timeCurrentView != null) {
            progressController.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startBlinking() {
        if (progressController != null) {
            progressController.start();
        }
    }

    /**
     * Finds the seek bar on first use, moves it to zero and resets the time text to 0:00.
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
     * The time view is found on first use and cached; a layout without it makes this a no-op.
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
     * Only the three RingtoneManager types have a name; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String typeName;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

    private boolean hasTelephony() {
        final TelephonyManager t = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
        // having none.
        return t == null ||
                t.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds an ACTION_SEND text intent about what is playing or selected.
     */
    private Intent createShareIntent() {
        String intentString = "";

        // While the service has a track, its now-playing text is used unless it is the no-track
        // placeholder, followed by the current item's URI when that item allows sharing it.
        if (audioService != null && audioService.hasTrack()) {
            final String titleText = audioService.getNowPlayingText();
            if (titleText != null
                    && titleText.length() > 0
                    && !titleText.equals(getString(R.string.no_track))) {
                intentString += getString(R.string.listening_to, titleText);
            }

            final AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (audioItem.shouldShareUri()) {
                    if (intentString.length() > 0) {
                        intentString += " ";
                    }

                    intentString += audioItem.getUri();
                }
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                intentString = buildShareText(playlist.getCurrentItem());
            }
        }

        // Example fallback: with nothing playing or selected, the text becomes the listening_to
        // format applied to the app's display name.
        if (intentString.length() == 0) {
            intentString = getString(R.string.listening_to,
                    ActionBarHelper.getDisplayName(this, themeColor));
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, intentString);

        return shareIntent;
    }

    /**
     * The spinner can only be drawn on the refresh menu item. When the menu does not exist yet,
     * the request is recorded and onCreateOptionsMenu applies it later.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenActionReady = false;
        } else {
            progressWhenActionReady = true;
        }
    }

    /**
     * Also drops any pending request, so a spinner requested before the menu existed does not
     * appear after the work has finished.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenActionReady = false;
    }

    /**
     * Brings the title, time text, buttons and the periodic time update in line with the service,
     * but only while the service plays this screen's playlist.
     */
    final void updateNowPlaying() {
        if (audioService != null) {
            if (isPlaylistActive()) {
                if (audioService.hasTrack()) {
                    // The title is only rewritten after the cached view was cleared, so a title
                    // set by a broadcast is not overwritten on each update.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the service has none, and it is shown as 0:00.
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        if (timeCurrentView != null) {
                            // Removing before posting keeps a single pending timeUpdater, so
                            // repeated calls do not speed up the ticking.
                            timeCurrentView.removeCallbacks(timeUpdater);
                            timeCurrentView.postDelayed(timeUpdater, 1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    final boolean isPlaylistActive() {
        // Compares this screen's playlist with the service's using isSameAs; false whenever either
        // is missing.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    void setTrackTitle(String title) {
        // Stored first so the text survives even when the view is not found, for example before
        // the controls are inflated.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Asks the manager service to build the playlist from the track resource arrays and save it
     * after expanding. The finished playlist comes back through the PLAYLIST_EXPANDED broadcast.
     */
    final void expandPlaylist() {
        final Intent i = new Intent("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56925_PlaylistManager.class);

        final Playlist pl = new PlaylistBuilder(this)
                .setSavePath("Radio56925/radio_playlist_339320_315366_56925")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (pl != null) {
            // The empty shell is placed in the manager's static slot before the service starts,
            // because the manager fills the playlist it finds there.
            Radio56925_PlaylistManager.setCurrentPlaylist(pl);

            i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56925_track_files);
            i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56925_track_titles);
            i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56925_track_descriptions);
            i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56925_track_types);
            i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56925_playlist.json");
            i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            // The spinner is hidden again by the receiver on PLAYLIST_EXPANDED or ERROR_EXPANDING.
            showProgressIndicator();
        } else {
            // When no shell could be built, the list is redrawn with whatever playlist the screen
            // already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The mode of this playlist, else of the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode m = null;
        if (m == null) {
            if (playlist != null) {
                m = playlist.getPlaylistMode();
            } else if (audioService != null) {
                m = audioService.getPlaylistMode();
            } else {
                m = PlaylistMode.SEQUENTIAL;
            }
        }

        return m;
    }

    /**
     * Stores the first visible row and its top pixel offset, plus the player state and current
     * index when a playlist exists. For example, row 5 scrolled up by 30 px is stored as listIndex
     * 5 and listTop -30, which refreshList passes to setSelectionFromTop.
     */
    private void savePlaybackState() {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View view = getListView().getChildAt(0);
        if (view != null) {
            listTop = view.getTop();
        }

        final SharedPreferences p = getPreferences(MODE_PRIVATE);
        if (p != null) {
            final SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putInt("listIndex", listIndex);
                e.putInt("listTop", listTop);
                if (playlist != null) {
                    e.putString("playerState", playlist.getPlayerState().name());
                    e.putInt("currentTrack", playlist.getCurrentIndex());
                }
                e.commit();
            }
        }
    }

    /**
     * Starts the manager's SAVE action for the playlist JSON file.
     */
    final void savePlaylist() {
        final Intent i = new Intent("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.action.SAVE", null, this, Radio56925_PlaylistManager.class);
        i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56925_playlist.json");
        // Publishes the playlist in the static slot before starting the service, so the save
        // writes this screen's current playlist.
        Radio56925_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.activityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Dispatches the control buttons by view id: play, pause, stop, previous, next, shuffle
        // and repeat.
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always switches the service to this playlist and resumes at its current
                    // index, or at 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent i = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    i.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
                            3);
                    startService(i);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop go to whatever the service is playing, even when it holds
                    // another screen's playlist.
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When this playlist is not the one playing, previous and next only move the local
                // selection and redraw the rows, without starting playback.
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SHUFFLE and SEQUENTIAL based on getPlaylistMode and
                // shows a short toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycle from the current mode: off, one track, all tracks.
                final RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (repeatMode) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retVal = true;
        // The item id is the list-row position that onCreateContextMenu gave to menu.add; the
        // group id selects the action.
        final int position = item.getItemId();
        // A -1 id cannot be a row, so the item goes to the default handling.
        if (position != -1) {
            // listOffset turns the row position back into a playlist index, matching
            // onCreateContextMenu.
            final int playlistPosition = position + listOffset;
            switch (item.getGroupId()) {
                case 1:
                    // Each sound action checks its flag again, so it does nothing unless that
                    // option is on.
                    if (ringtoneEnabled) {
                        setAsRingtone(playlistPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationSoundEnabled) {
                        setAsRingtone(playlistPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmSoundEnabled) {
                        setAsRingtone(playlistPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    // Shares the long-pressed item rather than the playing one, with the
                    // display-name text as fallback.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        AudioItem item1 = null;
                        if (playlist != null) {
                            item1 = playlist.getItem(playlistPosition);

                            if (item1 != null) {
                                String shareText = buildShareText(item1);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            ActionBarHelper.getDisplayName(this, this.themeColor));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        final AudioItem item1 = playlist.getItem(playlistPosition);
                        if (item1 != null) {
                            item1.getSource().isLiveStream();

                            // Dialog 3 shows a progress indicator, and its onPrepareDialog starts
                            // fetching details for this item.
                            this.gettingTrackInfo = item1;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        final AudioItem item1 = playlist.getItem(playlistPosition);
                        // Groups 11 and 12 download an item, with and without auto-play. They call
                        // the cache service directly when it is bound, and otherwise send it a
                        // DOWNLOAD intent; live streams and items that cannot be downloaded are
                        // skipped.
                        if (item1 != null && item1.isDownloadable()) {
                            if (!item1.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item1.getUri(), false, true);
                                } else {
                                    final Intent i = new Intent(
                                            "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class
                                    );
                                    i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item1.getUri());
                                    i.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                    startService(i);
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        final AudioItem item1 = playlist.getItem(playlistPosition);
                        if (item1 != null && item1.isDownloadable()) {
                            if (!item1.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item1.getUri(), false, false);
                                } else {
                                    final Intent i = new Intent(
                                            "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class
                                    );
                                    i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item1.getUri());
                                    i.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                    startService(i);
                                }
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        final AudioItem item1 = playlist.getItem(playlistPosition);
                        if (item1 != null) {
                            // Deletes the cached copy directly when the cache service is bound,
                            // otherwise through a DELETE intent.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(item1.getUri());
                            } else {
                                final Intent i = new Intent(
                                        "com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class
                                );
                                i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item1.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs the bound cache service; without it the request is dropped.
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem item1 = playlist.getItem(playlistPosition);
                        if (item1 != null) {
                            audioCacheService.cancelDownload(item1.getUri());
                        }
                    }
                    break;

                case 14:
                    playTrack(playlistPosition);
                    break;

                case 15:
                    playTrack(playlistPosition);
                    break;

                case 16:
                    // Pause and stop only act when the long-pressed row is the current track of
                    // the playlist the service is playing.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(playlistPosition)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass()));
                        }
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(playlistPosition)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass()));
                        }
                    }
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        // Resetting progress clears the service bookmark only for the active
                        // current track, but zeroes the cache progress for any row while the cache
                        // service is bound; the rows are redrawn only when something was reset.
                        boolean handled = false;
                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(playlistPosition)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.resetBookmark();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                        playlist.getItemUri(playlistPosition), 0);
                            }
                            handled = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getItemUri(playlistPosition), 0);
                            handled = true;
                        }

                        if (handled) {
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                default:
                    retVal = super.onContextItemSelected(item);
                    break;
            }
        } else {
            retVal = super.onContextItemSelected(item);
        }

        return retVal;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The controls are inflated into the music_controls stub before any buttons are looked up;
        // otherwise findViewById would not find play, pause or stop.
        setContentView(R.layout.audio_list);

        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated controls keep their own ids such as R.id.play.
            stub.setInflatedId(View.NO_ID);
            final View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView view = (TextView) controls.findViewById(R.id.track_title);
                if (view != null) {
                    try {
                        // ColorParser may reject the text, and then the catch keeps the layout's
                        // default color.
                        view.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color.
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

        if (this.themeColor == -1) {
            this.themeColor = ActionBarHelper.getThemeColor(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.configure(bar, false, helper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, bar, themeColor);
        }

        final ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadBitmapInto(
                    backgroundImage,
                    getResources(),
                    R.drawable.radio56925_background_image
            );
        }

        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // The frosting layer over the background image gets a fixed ARGB color.
            frosting.setBackgroundColor(2134061875);
        }

        boolean expandNeeded = false;
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            // A restored track-info request or open dialog makes the playlist load with a zero
            // maximum age instead of the usual one.
            expandNeeded = gettingTrackInfo != null || showingTrackInfo;

            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                // The restored title is shown at once instead of waiting for the service.
                setTrackTitle(statusText);
            }
            progressWhenActionReady = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        refreshPending = false;

        // While the manager is not already loading or expanding, this screen decides how to get
        // its tracks; otherwise it waits for the running job's broadcast.
        if (!Radio56925_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this, R.array.Radio56925_track_types, R.array.Radio56925_track_files
            );
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours; that limit is used unless track info is being restored,
                // in which case 0 is passed.
                loadPlaylist(!showingTrackInfo && !expandNeeded ? 86400000L : 0L);
            } else {
                // Tracks that need no expansion are built synchronously from the four resource
                // arrays and shown right away.
                playlist = new PlaylistBuilder(this)
                        .setSavePath("Radio56925/radio_playlist_339320_315366_56925")
                        .setTracks(
                                this,
                                R.array.Radio56925_track_files,
                                R.array.Radio56925_track_titles,
                                R.array.Radio56925_track_descriptions,
                                R.array.Radio56925_track_types
                        )
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // On a fresh start during a running job the flags are recomputed, because there is no
            // saved state to restore them from.
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio56925_track_types, R.array.Radio56925_track_files);
                needRefreshAction = playlistExpandable;
            }

            // A running expansion shows its spinner again, immediately or once the menu exists.
            if (Radio56925_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // The hardware volume keys control music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.activityCreated(this);
        AnalyticsHelper.init(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.screenRotationValue = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast assumes the menu comes from the list view registered in onCreate.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Example: row 3 with listOffset 0 is playlist index 3. Entries store info.position, not
        // the playlist index, because onContextItemSelected adds the offset itself.
        final int playlistPosition = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(playlistPosition)) {
                final AudioItem item = playlist.getItem(playlistPosition);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }

                if (notificationSoundEnabled) {
                    menu.add(2,
                            info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }

                if (alarmSoundEnabled) {
                    menu.add(3, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }

                if (shareEnabled) {
                    menu.add(4, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it each
                // time the dialog opens.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
                        .setOnCancelListener(new ResetFlagOnCancelListener(this))
                        .create();
                break;

            case 3:
                final ProgressDialog d = new ProgressDialog(this);
                dialog = d;

                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                // Cancelling the progress dialog runs CancelTaskOnCancelListener3 with this
                // activity.
                d.setOnCancelListener(new CancelTaskOnCancelListener3(this));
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
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // Only reached when shareProviderEnabled is true; the provider gets a fresh share
                // intent built now.
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only for expandable playlists; keeping it lets a deferred
        // spinner request be honoured here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenActionReady) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.activityDestroyed(this);
        super.onDestroy();

        final AudioService serviceCopy = audioService;

        // The fetch is cancelled so its result is not delivered to a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        gettingTrackInfo = null;

        audioService = null;

        if (backgroundImage != null) {
            // Clearing both drawables releases the background image loaded in onCreate.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int itemIndex,
                                   long id) {

        final int playlistPosition = itemIndex + listOffset;
        // A negative playlist position is ignored, but the event still reaches the superclass.
        if (playlistPosition >= 0) {
            playTrack(playlistPosition);
        }

        super.onListItemClick(listView, view, itemIndex, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            Radio56925.this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so that refreshList can restore it after the
                // expansion.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            // The shuffle entries leave handled false, so they also pass to ActionBarHelper and
            // the superclass after changing the mode.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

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

            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService serviceCopy = audioService;
                    // The break inside the if skips the toast; every other path, including an
                    // inactive playlist, reports that there is no current track.
                    if (serviceCopy != null && isPlaylistActive() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        // The row is the playlist index minus listOffset, the inverse of the
                        // mapping used for clicks.
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        handled = true;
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
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.activityPaused(this);
        super.onPause();
        // The scroll position is saved on every pause, so it is stored even if the activity is
        // later killed.
        savePlaybackState();
        retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // A missing title shows a placeholder, while the other sections are hidden
                        // entirely.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // The artist, album, year, Shoutcast and description sections each show or
                    // hide their heading, divider line and text together, based on whether the
                    // value is empty.
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Scrolling is posted so it runs after layout, when the restored
                                // trackInfoScrollY can be applied.
                                scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Picks the metadata task by source: live streams use StreamInfoTask, bundled assets
            // use AssetInfoTask on an opened file descriptor, and everything else uses
            // RemoteInfoTask; the task is stored in trackInfoTask.
            final AudioItem gettingTrackInfo = this.gettingTrackInfo;
            if (gettingTrackInfo != null) {
                if (gettingTrackInfo.getSource().isLiveStream()) {
                    this.gettingTrackInfo = gettingTrackInfo;
                    final MetadataResultListener streamListener = new MetadataResultListener(this, gettingTrackInfo);
                    final StreamInfoTask streamTask = new StreamInfoTask(streamListener);

                    trackInfoTask = streamTask;
                    streamTask.execute(new String[]{gettingTrackInfo.getUri()});
                } else {
                    this.gettingTrackInfo = gettingTrackInfo;

                    final TrackInfoListener3 listener =
                            new TrackInfoListener3(this, gettingTrackInfo);

                    if (gettingTrackInfo.isAsset()) {
                        final AssetInfoTask assetTask = new AssetInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String fileName = gettingTrackInfo.getUri();
                            final String folderName = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder; for example folder
                            // "radio" and URI "a.mp3" open "radio/a.mp3".
                            if (folderName != null && !"".equals(folderName)) {
                                fileName = folderName + "/" + fileName;
                            }
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
                        } catch (final IOException e) {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and ShowTrackInfoRunnable2 is posted with the item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            this.gettingTrackInfo = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ShowTrackInfoRunnable2(this, gettingTrackInfo));
                            }
                        }
                    } else {
                        final RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{gettingTrackInfo.getUri()});
                    }
                }
            } else {
                // Without a pending item, TrackInfoErrorRunnable2 is posted instead of starting a
                // task.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorRunnable2(this));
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
        // Coming back to an expandable screen repeats the manager's last step: EXPANDED expands
        // again, SAVED loads the file with a 24-hour limit, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleTracker.restarted();
            final PlaylistStatus status = Radio56925_PlaylistManager.readStatus(this);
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
        // Kept until onResume, where it is applied to the list and then dropped.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is both kept in the field and written to the bundle under listState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (gettingTrackInfo != null) {
            outState.putParcelable(
                    "GettingTrackInfo",
                    gettingTrackInfo
            );
        }

        outState.putBoolean(
                "ShowingTrackInfo",
                showingTrackInfo
        );

        // The dialog's scroll offset is only captured while the dialog is shown; otherwise the
        // last stored value is not written to the bundle.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt(
                            "TrackInfoScrollY",
                            trackInfoScrollY
                    );
                }
            }
        }

        outState.putString(
                "TrackInfoTitle",
                trackInfoTitle
        );

        outState.putString(
                "TrackInfoAlbum",
                trackInfoAlbum
        );

        outState.putString(
                "TrackInfoArtist",
                trackInfoArtist
        );

        outState.putString(
                "TrackInfoYear",
                trackInfoYear
        );

        outState.putString(
                "TrackInfoShoutcast",
                trackInfoShoutcast
        );

        outState.putString(
                "TrackInfoDescription",
                trackInfoDescription
        );

        outState.putBoolean(
                "StartProgressWhenActionReady",
                progressWhenActionReady
        );

        outState.putBoolean(
                "NeedRefreshAction",
                needRefreshAction
        );

        outState.putBoolean(
                "PlaylistIsExpandable",
                playlistExpandable
        );

        outState.putString(
                "StatusText",
                statusText
        );
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.activityStarted(this);

        ActionBarHelper.applyColor(getSupportActionBar(), this.themeColor);

        playbackSource = PodcastPreferences.getDefaultPlayMode(this);

        // Binding is skipped while already bound or while a bind is pending, so the service
        // connection is not bound twice.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            final Intent i = new Intent("com.mivorio.dev315366.app339320.audio.action.START",
                    null, this, AudioService.class);
            i.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
                    3);
            bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start and unbound on every stop.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // The audio receiver listens for the five playback broadcasts that
        // Radio56925$AudioServiceReceiver handles.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio56925$AudioServiceReceiver(Radio56925.this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio56925$SetRingtoneReceiver(Radio56925.this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio56925$PlaylistManagerReceiver(Radio56925.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Syncs the screen at once if the service is already bound; otherwise audioService is null
        // here and nothing changes.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Radio56925_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        // The audio service is only unbound when bound, and both flags are reset so the next
        // onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        unbindService(cacheServiceConnection);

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

        // Stops the periodic time updates posted by updateNowPlaying.
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(timeUpdater);
        }
        // Cached views are dropped so the next start looks them up again, and the title is
        // refreshed on the next updateNowPlaying.
        trackTitleView = null;

        seekBar = null;

        // Any spinner is removed, including a deferred request.
        hideProgressIndicator();

        LifecycleTracker.activityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService serviceCopy = audioService;
    }
}
