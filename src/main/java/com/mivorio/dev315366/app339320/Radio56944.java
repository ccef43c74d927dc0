/*
 * Shows a playlist built from the Radio56944 resource arrays and drives an AudioService through
 * start intents and direct calls, mirroring its state in the play and pause buttons, time text,
 * seek bar and title. onCreate either builds the playlist at once or asks
 * Radio56944_PlaylistManager to load a saved copy. Replies arrive through the three receivers that
 * onStart registers and onStop unregisters, alongside the audio and cache service bindings.
 * playlist, audioService and several views are package-private fields shared with those receivers
 * and helper runnables, so uses check them for null. Menu handlers map ids to playback, caching,
 * ringtone, sharing and mode changes.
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

public class Radio56944 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 marks the theme as not yet resolved; onCreate fills it from ActionBarHelper, and it is
     * passed on wherever the app name or action bar theme is needed.
     */
    private int themeId = -1;
    String trackTitle;
    private static ThemeHelper themeHelper = new ThemeHelper();
    private final Handler handler = new Handler();
    private SourceType streamType = SourceType.STREAM;
    private int rotation = -1;
    private MenuItem refreshMenuItem;
    /**
     * Keeps the refresh item in the options menu; true when the playlist comes from an expandable
     * resource definition, and carried across recreation in the saved bundle.
     */
    private boolean needRefreshAction;
    /**
     * Pending request to show the refresh spinner: showRefreshProgress sets it when no refresh
     * item exists yet, and onCreateOptionsMenu applies it once the item is found.
     */
    private boolean progressShowing;
    /**
     * True when the resource arrays define an expandable playlist; it gates saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * List scroll state taken in onSaveInstanceState or onRestoreInstanceState and applied, then
     * cleared, in onResume.
     */
    private Parcelable savedListState;
    private boolean retainingConfig;
    private Radio56944$AudioServiceReceiver audioReceiver;
    private Radio56944$SetRingtoneReceiver ringtoneReceiver;
    private Radio56944$PlaylistManagerReceiver playlistReceiver;
    private ImageView backgroundImage;
    /**
     * When true, the next refreshListAdapter may start track 0 on the service; it is cleared after
     * that single check.
     */
    boolean restoreFromService;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing so it survives
     * recreation; the receivers compare it with the no_track string.
     */
    String statusText;
    /**
     * Added to list positions to form playlist indices and subtracted when selecting a row by
     * index; at its default of 0 the two coincide.
     */
    private int playlistOffset;
    /**
     * One Toast reused by showToast, so quick repeated taps replace the text instead of queueing
     * several toasts.
     */
    private Toast toast = null;
    Playlist playlist;
    private TextView trackTitleView;
    private ServiceConnection audioConnection = new RadioAudioServiceConnection(this);
    AudioService audioService;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ServiceConnection cacheConnection = new RadioCacheServiceConnection(this);
    AudioCacheService cacheService;
    TextView currentTimeView;
    SeekBar seekBar;
    /**
     * Started by startBlinking when playback pauses and stopped by stopBlinking in the other
     * states.
     */
    ProgressTicker2 positionTicker = new ProgressTicker2(new RadioBlinkRunnable(this));
    /**
     * Posted on currentTimeView one second ahead by refreshNowPlaying while the service plays;
     * onStop removes it.
     */
    Runnable positionUpdater = new RadioProgressUpdater(this);
    boolean cacheBound;
    /**
     * serviceBound and serviceBindRequested together stop onStart from binding the audio service
     * twice: onStart binds only while both are false, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Menu switches checked both when the context menu is built and when an entry is chosen; of
     * these four, only sharing starts enabled.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    /**
     * Controls whether the options menu keeps the share action provider; while false the share
     * item is removed.
     */
    private boolean shareMenuVisible = false;
    PendingTask loadTask;
    /**
     * Track whose information dialog 3 is fetching; saved under GettingTrackInfo and restored in
     * onCreate.
     */
    AudioItem pendingTrackItem;
    boolean trackInfoReady = false;
    /**
     * True while the track information dialog is open; it decides whether onPrepareDialog fills
     * dialog 2 and whether its scroll offset is saved.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    /**
     * Task started on each refreshListAdapter call and cancelled in onStop.
     */
    private RadioCacheSyncTaskAlt trackInfoTask;
    private View trackInfoView;
    /**
     * Information task started by onPrepareDialog for dialog 3; onDestroy cancels it.
     */
    TrackInfoTask activeTask;
    private static boolean sStatusFlag = true;

    public Radio56944() {
    }

    /**
     * Always OFF; the playlist receiver applies this to each loaded or expanded playlist,
     * replacing whatever repeat mode it carried.
     */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Builds the text for an item: the title, then album, artist and track in parentheses joined
     * by commas, then the URI when the item includes it. Title Song, album A, artist B, empty
     * track and URI u give Song (A, B) u. With no title the URI alone is used, and a null item
     * gives an empty string; the result always goes through the listening_to format.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String nowPlayingText;
        if (audioItem != null) {
            nowPlayingText = audioItem.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String track = audioItem.getTrack();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasTrack = track != null && track.length() > 0;
                if (hasAlbum || hasArtist || hasTrack) {
                    nowPlayingText = nowPlayingText + " (";
                    if (hasAlbum) {
                        nowPlayingText = nowPlayingText + album;
                        if (hasArtist) {
                            nowPlayingText = nowPlayingText + ", " + artist;
                        }
                        if (hasTrack) {
                            nowPlayingText = nowPlayingText + ", " + track;
                        }
                    } else if (hasArtist) {
                        nowPlayingText = nowPlayingText + artist;
                        if (hasTrack) {
                            nowPlayingText = nowPlayingText + ", " + track;
                        }
                    } else if (hasTrack) {
                        nowPlayingText = nowPlayingText + track;
                    }
                    nowPlayingText = nowPlayingText + ")";
                }
                if (audioItem.includesUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText = nowPlayingText + " ";
                    }
                    nowPlayingText = nowPlayingText + audioItem.getUri();
                }
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    nowPlayingText = audioItem.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        } else {
            nowPlayingText = "";
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * i is a playlist index and i2 a RingtoneManager type. Checks run in order: external storage
     * mounted, playlist present, valid index, not a live stream, and telephony when a ringtone is
     * asked for; each failure shows its own toast. On success SetRingtoneService gets the item,
     * the playlist folder and the type, and its answer comes back through the ringtone receiver.
     */
    private void setAsSound(int i, int i2) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (this.playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else {
                AudioItem audioItem;
                if (!this.playlist.isValidIndex(i)) {
                    audioItem = null;
                } else {
                    audioItem = this.playlist.getItem(i);
                }
                if (audioItem == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                } else if (audioItem.getTrackType().isLiveStream()) {
                    // getSoundTypeLabel throws for any type other than ringtone, notification or
                    // alarm, so i2 must be one of those three.
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(i2)), Toast.LENGTH_LONG).show();
                } else if (!hasTelephony() && i2 == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                    intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", i2);
                    startService(intent);
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(i2)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * j is the maximum age in milliseconds given to the playlist manager; callers pass 86400000,
     * which is 24 hours, or 0. The manager's loaded or not-loaded reply is handled by the playlist
     * receiver.
     */
    private void loadPlaylistFile(long j) {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.action.LOAD", null, this, Radio56944_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56944_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", j);
        startService(intent);
    }

    /**
     * Does nothing for a null list view. Creates the adapter on first use, otherwise swaps in the
     * current playlist, then restores the scroll position that saveListState wrote.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio56944));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Both default to 0, so with nothing saved the list starts at the top.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Runs once per restore: track 0 starts when the service has autoplay pending, or has
            // autoplay enabled while holding a different playlist; restoreFromService is then
            // cleared either way.
            if (this.restoreFromService && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isAutoPlayPending() || (this.audioService.isAutoPlayEnabled() && !samePlaylist)) {
                    playTrackAt(0);
                }
                this.restoreFromService = false;
            }
            // A new task is started on every call; onStop cancels only the latest one held here.
            this.trackInfoTask = new RadioCacheSyncTaskAlt();
            this.trackInfoTask.radio = this;
            this.trackInfoTask.execute();
        }
    }

    /**
     * Writes the mode to this activity's playlist, the service's playlist and the PLAYLIST_MODE
     * preference. A null or empty message shows no toast, which keeps the options-menu path
     * silent.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist playlist = null;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Mirrors setPlaylistMode, but sets the service through setRepeatMode rather than through its
     * playlist, and stores REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * The pause button shows only when z is true and the service holds this playlist; in every
     * other case the play button shows. Buttons are looked up on first use since they live in the
     * inflated controls.
     */
    void updatePlayPauseButtons(boolean z) {
        boolean z2 = true;
        if (!z || !isPlaylistPlaying()) {
            z2 = false;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (z2) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (z2) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for it.
     */
    boolean isCached(String uri) {
        return this.cacheService != null && uri != null && uri.length() > 0
                && new File(this.cacheService.getCachePath(uri)).exists();
    }

    /**
     * Requires a list adapter, since the item is read from it by position. The service receives
     * this playlist and has autoplay turned off before the play intent carries index i.
     */
    void playTrackAt(int i) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(i);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(i);
        if (!(audioItem == null || this.audioService == null)) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", i);
            startService(intent);
            // Clearing the cached title view makes refreshNowPlaying set the title again from the
            // service.
            this.trackTitleView = null;
            if (this.serviceBound) {
                refreshNowPlaying();
            } else {
                // If not yet bound, binds with the play intent itself; the flag stops onStart from
                // binding a second time.
                this.serviceBindRequested = true;
                this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping the track that is currently playing selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = this.audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                // When the service already holds this very playlist, the index step is skipped and
                // only the player state is copied.
                if (!currentPlaylist.isIdenticalTo(this.playlist)) {
                    // A service playlist that does not match the new one is left in place and
                    // nothing is handed over.
                    if (!currentPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index when it still points at the service's current
                    // item; otherwise looks for that item in the new playlist, first as an item
                    // and then by URI. Index 3 pointing at a different item, with the current item
                    // found at 5 in the new list, gives 5; no current item gives -1.
                    int index = currentPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(this.audioService.getPlayerState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    /**
     * Looks the time view up on first use and skips the update if the layout has none.
     */
    void setCurrentTimeText(String str) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(str);
        }
    }

    /**
     * Label for a RingtoneManager type, used in toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeLabel(int i) {
        switch (i) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + i);
        }
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    /**
     * Treats a missing TelephonyManager as a phone; only PHONE_TYPE_NONE reports no telephony,
     * which blocks ringtone setting.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * statusText is updated before the view lookup, so the saved state and receivers see the new
     * title even when the view is absent.
     */
    void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Acts only when both the ticker and the time view exist, and forces the time text visible
     * once the ticker stops.
     */
    void stopBlinking() {
        if (this.positionTicker != null && this.currentTimeView != null) {
            this.positionTicker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the seek bar to 0 and shows 0:00; the seek bar is looked up again after onStop has
     * cleared it.
     */
    void resetPosition() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    void startBlinking() {
        if (this.positionTicker != null) {
            this.positionTicker.start();
        }
    }

    /**
     * Share text comes from the service when it has a current track: its now-playing text unless
     * that is the no_track placeholder, then the item's URI if included. Otherwise the current
     * item of this playlist is described by buildNowPlayingText, and if the text is still empty
     * the app name is shared instead.
     */
    private Intent buildShareIntent() {
        String nowPlayingText = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String serviceText = this.audioService.getNowPlayingText();
            if (serviceText != null && serviceText.length() > 0 && !serviceText.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, serviceText);
            }
            AudioItem audioItem = this.audioService.getCurrentItem();
            if (audioItem != null && audioItem.includesUri()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText = nowPlayingText + " ";
                }
                nowPlayingText = nowPlayingText + audioItem.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            nowPlayingText = buildNowPlayingText(this.playlist.getCurrentItem());
        }
        String shareText = nowPlayingText.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId)) : nowPlayingText;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Shows the spinner in the refresh item when it exists; otherwise sets progressShowing so
     * onCreateOptionsMenu shows it later, and onSaveInstanceState keeps that request across
     * recreation.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressShowing = false;
        } else {
            this.progressShowing = true;
        }
    }

    /**
     * Builds a named playlist, places it in the manager's shared slot, then asks the manager to
     * fill it from the four resource arrays and save it afterwards; the playlist receiver handles
     * the reply.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56944_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist playlist = builder.setName("Radio56944/radio_playlist_339320_315366_56944").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio56944_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56944_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56944_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56944_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56944_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56944_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
            return;
        }
        // If the builder returns null, a toast is shown and the list is refreshed with the
        // playlist already held.
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        refreshListAdapter(getListView());
    }

    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset so refreshListAdapter can return to the same
     * scroll position, plus the player state and current track when a playlist exists.
     */
    private void saveListState() {
        ListView listView = getListView();
        int index = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);
        // An empty list has no child 0, so the offset falls back to 0.
        int top = view == null ? 0 : view.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True when the service holds a playlist matching this one, whether it is playing, paused or
     * stopped.
     */
    final boolean isPlaylistPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Clears both the spinner and any pending request for it.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressShowing = false;
    }

    /**
     * Works only when the service holds this playlist. The title is taken from the service only
     * when the cached title view is null, which playTrackAt and onStop arrange.
     */
    final void refreshNowPlaying() {
        if (this.audioService != null && isPlaylistPlaying()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    // Removing first keeps at most one pending updater; it fires after 1000 ms.
                    this.currentTimeView.removeCallbacks(this.positionUpdater);
                    this.currentTimeView.postDelayed(this.positionUpdater, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name, so the playlist to save is placed in the manager's
     * shared slot before the service starts.
     */
    final void savePlaylistFile() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.action.SAVE", null, this, Radio56944_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56944_playlist.json");
        Radio56944_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands this playlist to the service and starts it at the current index, or 0
            // with no playlist, with player type 3 as in the bind in onStart.
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    // Pause and stop are sent whatever playlist the service holds.
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Prev and next go to the service only when it holds this playlist; otherwise they
                // move this playlist's index and redraw the rows, or toast when there is no
                // playlist.
                if (isPlaylistPlaying()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so a tap switches it to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves on from the playlist's current repeat mode.
                RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                // Cycle OFF, ONE_TRACK, ALL_TRACKS, OFF. With no playlist the mode is read as OFF,
                // yet setRepeatMode still updates the service and the preference.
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
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // Item ids are list positions set in onCreateContextMenu; adding playlistOffset turns them
        // into playlist indices. An id of -1 goes straight to the superclass.
        int itemId = menuItem.getItemId();
        boolean handled;
        if (itemId != -1) {
            int index = this.playlistOffset + itemId;
            switch (menuItem.getGroupId()) {
                case 1:
                    // The menu switches are checked again here, so a disabled entry does nothing
                    // even if chosen.
                    if (this.ringtoneMenuEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.notificationMenuEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.alarmMenuEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares the chosen row rather than the playing track, with text from
                // buildNowPlayingText.
                case 4:
                    if (this.shareMenuEnabled) {
                        Intent intent;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(index);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                String shareText = text.length() == 0
                                        ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId)) : text;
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
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The chosen item is kept for dialog 3, whose onPrepareDialog starts
                            // the information fetch.
                            this.pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        // Live streams and items not marked downloadable are skipped. With the
                        // cache service bound the download is requested directly; otherwise a
                        // DOWNLOAD intent starts the cache service, here with autoplay on.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.download(audioItem.getUri(), false, true);
                                // This break leaves the switch, so the item still counts as
                                // handled.
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        // Same as group 11 but without autoplay.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.download(audioItem.getUri(), false, false);
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; with none, nothing happens.
                    if (this.playlist != null && this.cacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            this.cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrackAt(index);
                    break;
                case 15:
                    playTrackAt(index);
                    break;
                case 16:
                    // Pause, and stop below, act only on the row that is the current track of the
                    // playlist the service holds.
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean deleted;
                        // For the current track the player is released first; deleted is true in
                        // that case even without a cache service, and false only when neither
                        // branch applies.
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.releasePlayer();
                            if (this.cacheService != null) {
                                this.cacheService.removeEntry(this.playlist.getUriAt(index), 0);
                            }
                            deleted = true;
                        } else if (this.cacheService != null) {
                            this.cacheService.removeEntry(this.playlist.getUriAt(index), 0);
                            deleted = true;
                        } else {
                            deleted = false;
                        }
                        if (deleted) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            if (this.cacheService != null) {
                                this.cacheService.delete(audioItem.getUri());
                                break;
                            }
                            Intent intent2 = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                            startService(intent2);
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly instead of reaching
                    // handled = true.
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls layout is inflated into the stub; if inflation gives nothing the stub is
        // hidden.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) inflated.findViewById(R.id.track_title);
                if (textView != null) {
                    // A colour the parser rejects is ignored, leaving the layout's own text
                    // colour.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar, false, themeHelper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, supportActionBar, this.themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            BitmapLoader.loadBitmapInto(this.backgroundImage, getResources(), R.drawable.radio56944_background_image);
        }
        View findViewById = findViewById(R.id.background_frosting);
        if (findViewById != null) {
            findViewById.setBackgroundColor(2134061875);
        }
        // True when the info dialog was open or an info fetch was pending before recreation; the
        // saved-playlist load then passes 0 instead of a one-day maximum age.
        boolean showingAndToastDialog = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingAndToastDialog = this.showingTrackInfo;
            this.pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrackItem != null) {
                showingAndToastDialog = true;
            }
            this.trackTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackYear = savedInstanceState.getString("TrackInfoYear");
            this.trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // A saved title is put back on screen at once.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        this.restoreFromService = false;
        // When the manager is already loading, no new load starts; the flags are set only on a
        // fresh start, and the spinner comes back if it is expanding.
        if (Radio56944_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                // The track type and file arrays decide whether the playlist is expandable, which
                // also decides whether the refresh action appears.
                boolean hasPlaylistDefinition = Playlist.isExpandable(this, R.array.Radio56944_track_types, R.array.Radio56944_track_files);
                this.playlistExpandable = hasPlaylistDefinition;
                this.needRefreshAction = hasPlaylistDefinition;
            }
            if (Radio56944_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            // An expandable definition loads the saved JSON copy; otherwise the playlist is built
            // directly from the four resource arrays and shown at once.
            boolean hasPlaylistDefinition2 = Playlist.isExpandable(this, R.array.Radio56944_track_types, R.array.Radio56944_track_files);
            this.playlistExpandable = hasPlaylistDefinition2;
            if (hasPlaylistDefinition2) {
                this.needRefreshAction = true;
                loadPlaylistFile(!this.showingTrackInfo && !showingAndToastDialog ? 86400000L : 0L);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                this.playlist = builder.setName("Radio56944/radio_playlist_339320_315366_56944").setTracks(this, R.array.Radio56944_track_files, R.array.Radio56944_track_titles, R.array.Radio56944_track_descriptions, R.array.Radio56944_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshListAdapter(listView);
            }
        }
        // Volume keys then adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this);
        AnalyticsHelper.init(this);
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.rotation = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        // Menu items use the list position as item id and the group id to pick the action in
        // onContextItemSelected; playlistOffset is added only to look up the row here.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = acmi.position + this.playlistOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
                contextMenu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setAsSound.
            if (this.ringtoneMenuEnabled && hasTelephony()) {
                contextMenu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                contextMenu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                contextMenu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareMenuEnabled) {
                contextMenu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int i) {
        Dialog dialog;
        switch (i) {
            // Dialog 2's view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
            // can reach its fields and scroll view; dialog 3 is an indeterminate progress dialog
            // with its own cancel listener.
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new RadioDismissListenerAlt(this)).setOnCancelListener(new RadioCancelListenerAlt(this)).create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new RadioCancelDownloadListenerAlt(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(i);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider is set up only when shareMenuVisible, which starts false; otherwise
        // the item is removed.
        if (this.shareMenuVisible) {
            MenuItem findItem = menu.findItem(R.id.share);
            if (findItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) findItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set, and a spinner request left
        // pending by showRefreshProgress is applied now that the item exists.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressShowing) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService lastAudioService = this.audioService;
        // Cancels the info task and drops the service and pending item; the background image's
        // drawables are cleared so the view no longer holds the bitmap.
        if (this.activeTask != null) {
            this.activeTask.cancel(true);
            this.activeTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int itemIndex = this.playlistOffset + position;
        // Negative indices are ignored; any other is played through playTrackAt.
        if (itemIndex >= 0) {
            playTrackAt(itemIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                // The stop item sends the service's stop action whenever audioService is set.
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so the rebuilt list can return to
                // it.
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            // Shuffle items return false after applying their mode. The item then also goes to
            // ActionBarHelper and super.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only with a playlist; otherwise they fall through
                // to ActionBarHelper and the superclass.
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            // Selects the current row when the service plays this playlist, else shows the toast.
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService currentService = this.audioService;
                    if (currentService != null && isPlaylistPlaying() && this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
                        // Converts the playlist index back to a list position.
                        getListView().setSelection(this.playlist.getCurrentIndex() - this.playlistOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // Evaluation stops at the first true value, so handled items never reach ActionBarHelper
        // or the superclass.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        // Scroll position and playback state are stored each time the activity pauses.
        saveListState();
        // onRetainNonConfigurationInstance sets this flag; pausing resets it.
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView valueView;
        View headingView;
        View lineView;
        // Dialog 2 is filled from the saved track fields only while showingTrackInfo is set. For
        // artist, album, year, Shoutcast and description, an empty value hides its heading,
        // divider and text; a missing title shows track_has_no_title instead.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                valueView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (valueView != null) {
                    if (this.trackTitle == null || this.trackTitle.length() <= 0) {
                        valueView.setText(getString(R.string.track_has_no_title));
                    } else {
                        valueView.setText(this.trackTitle);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.artist_heading);
                lineView = this.trackInfoView.findViewById(R.id.artist_line);
                valueView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackArtist == null || this.trackArtist.length() <= 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(this.trackArtist);
                        valueView.setVisibility(View.VISIBLE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.album_heading);
                lineView = this.trackInfoView.findViewById(R.id.album_line);
                valueView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackAlbum == null || this.trackAlbum.length() <= 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(this.trackAlbum);
                        valueView.setVisibility(View.VISIBLE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.year_heading);
                lineView = this.trackInfoView.findViewById(R.id.year_line);
                valueView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackYear == null || this.trackYear.length() <= 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(this.trackYear);
                        valueView.setVisibility(View.VISIBLE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                valueView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackShoutcast == null || this.trackShoutcast.length() <= 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(this.trackShoutcast);
                        valueView.setVisibility(View.VISIBLE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.description_heading);
                lineView = this.trackInfoView.findViewById(R.id.description_line);
                valueView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                // The description comes last: when it is empty or its text view is missing the
                // method returns, so the saved scroll offset is restored only when a description
                // is shown.
                if (this.trackDescription == null || this.trackDescription.length() <= 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.VISIBLE);
                }
                if (valueView != null) {
                    valueView.setText(this.trackDescription);
                    valueView.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
                ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // Posting runs the scroll restore on a later pass of the UI thread, after the
                    // text set above.
                    scrollView.post(new RadioScrollRunnableAlt(this, scrollView));
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts a fetch for pendingTrackItem: live streams go to RemoteInfoTask by
            // URI, assets to AssetInfoTask by file descriptor, and anything else to FileInfoTask;
            // with no item an error toast is posted.
            AudioItem audioItem = this.pendingTrackItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    this.pendingTrackItem = audioItem;
                    RadioMetadataCallback streamListener = new RadioMetadataCallback(this, audioItem);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(streamListener);
                    this.activeTask = remoteTask;
                    remoteTask.execute(new String[]{audioItem.getUri()});
                    return;
                }
                this.pendingTrackItem = audioItem;
                RadioTrackInfoCallbackAlt fileListener = new RadioTrackInfoCallbackAlt(this, audioItem);
                if (audioItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(fileListener);
                    this.activeTask = assetTask;
                    try {
                        String uri = audioItem.getUri();
                        String folder = this.playlist != null ? this.playlist.getFolder() : null;
                        // Asset paths are joined under the playlist folder: folder music and URI
                        // a.mp3 give music/a.mp3, while a null or empty folder leaves a.mp3.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                    } catch (IOException e) {
                        // If the asset cannot be opened, the task and pending item are cleared and
                        // a runnable for the item is posted instead of the fetch.
                        e.printStackTrace();
                        this.activeTask = null;
                        this.pendingTrackItem = null;
                        if (this.handler != null) {
                            this.handler.post(new RadioPlayRunnableAlt(this, audioItem));
                        }
                    }
                } else {
                    FileInfoTask fileTask = new FileInfoTask(fileListener);
                    this.activeTask = fileTask;
                    fileTask.execute(new String[]{audioItem.getUri()});
                }
                return;
            }
            if (this.handler != null) {
                this.handler.post(new RadioTrackInfoErrorToastAlt(this));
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
        // Only expandable playlists are refreshed on restart: an EXPANDED status expands again and
        // a SAVED status reloads the file with a one-day maximum age; any other status does
        // nothing.
        if (this.playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus playlistStatus = Radio56944_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Held until onResume, which applies it to the list.
        this.savedListState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.savedListState != null) {
            // Applied once and cleared, so a later resume does not scroll the list back.
            getListView().onRestoreInstanceState(this.savedListState);
            this.savedListState = null;
        }
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // it.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is kept in the field too, and each key written below is read back in
        // onCreate.
        this.savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.savedListState);
        if (this.pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is refreshed only while the info dialog is open; otherwise the bundle
        // omits it and onCreate reads 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackTitle);
        outState.putString("TrackInfoAlbum", this.trackAlbum);
        outState.putString("TrackInfoArtist", this.trackArtist);
        outState.putString("TrackInfoYear", this.trackYear);
        outState.putString("TrackInfoShoutcast", this.trackShoutcast);
        outState.putString("TrackInfoDescription", this.trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressShowing);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.refreshActionBar(getSupportActionBar(), this.themeId);
        this.streamType = PodcastPreferences.getStreamType(this);
        // The audio service is bound once per start cycle; onStop resets the flags only when
        // serviceBound is set.
        if (!this.serviceBound && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(startIntent, this.audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start and unbound on every stop, so the calls stay
        // paired.
        bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        // Each receiver is registered only when its field is null, and onStop unregisters and
        // nulls it, so each start registers it once.
        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new Radio56944$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                registerReceiver(this.audioReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter2.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter2.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Radio56944$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, filter2);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter3 = new IntentFilter("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter3.addAction("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter3.addAction("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter3.addAction("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter3.addAction("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.broadcast.ERROR");
            filter3.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new Radio56944$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, filter3);
            }
        }
        // If the service is already bound, the controls are brought up to date straight away.
        refreshNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Expandable playlists are saved on stop unless the manager is already saving.
        if (this.playlistExpandable && !Radio56944_PlaylistManager.isSaving(this)) {
            savePlaylistFile();
        }
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        // Unbinding resets both bind flags so the next onStart binds again.
        if (this.serviceBound) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
        }
        unbindService(this.cacheConnection);
        if (this.audioReceiver != null) {
            unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Removes the pending position update so it does not keep running after stop.
        if (this.currentTimeView != null) {
            this.currentTimeView.removeCallbacks(this.positionUpdater);
        }
        // Dropping these view references makes the next lookups fetch them again and lets
        // refreshNowPlaying set the title from the service.
        this.trackTitleView = null;
        this.seekBar = null;
        // hideRefreshProgress also clears any pending spinner request.
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService usedAudioService = this.audioService;
    }
}
