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

public class Radio56948 extends SherlockListActivity implements View.OnClickListener {
    static private boolean autoDismissEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    private Radio56948$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheStateUpdateTask trackInfoTask;
    private View trackInfoView;
    /**
     * Details shown by the track info dialog (id 2); they are kept in fields so
     * onSaveInstanceState and onCreate can carry them across recreation, together with the
     * dialog's scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose details the progress dialog (id 3) is loading; it is saved under
     * GettingTrackInfo and restored in onCreate.
     */
    AudioItem pendingInfoTrack;
    /**
     * Running metadata loader started by onPrepareDialog and cancelled in onDestroy.
     */
    TrackInfoTask infoLoadTask;
    /**
     * True when the resource arrays describe a playlist the manager has to expand; it selects the
     * load path in onCreate and onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Set false in onCreate; when true, the next updateList may start the first track and then
     * clears it.
     */
    boolean pendingAutoPlay;
    private boolean retainingConfig;
    /**
     * List scroll state kept from onRestoreInstanceState until onResume applies it to the list
     * view.
     */
    private Parcelable savedListState;
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the options menu exists; onCreateOptionsMenu replays
     * it.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item, which only expandable playlists get.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indexes and subtracted on the way back; nothing in
     * this class assigns it, so it holds 0.
     */
    private int listOffset;
    Playlist playlist;
    PendingTask pendingLoadTask;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; the receivers
     * compare it with the no_track string to tell the placeholder from a real title.
     */
    String statusText;
    /**
     * No service is assigned to it anywhere in this class and onDestroy clears it, so code here
     * checks it for null before use.
     */
    AudioService audioService;
    private Radio56948$AudioServiceReceiver audioServiceReceiver;
    boolean audioCacheBound;
    AudioCacheService audioCacheService;
    private Radio56948$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 until onCreate asks ActionBarHelper for the theme; the index also picks the title used in
     * fallback share text.
     */
    int themeIndex = -1;
    private SourceType playbackSource = SourceType.STREAM;
    private Toast statusToast = null;
    /**
     * serviceBound and bindPending keep onStart from binding the audio service twice: bindPending
     * is set as soon as a bind is requested, and onStop clears both when it unbinds.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * Context-menu switches: ringtone, notification and alarm entries start off, sharing from the
     * context menu is on, and the share action provider in the options menu is off; nothing in
     * this class changes them.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    boolean trackInfoLoaded = false;
    /**
     * Created with the activity, so posted runnables run on the thread that built it, which for an
     * activity is the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display when onCreate ran.
     */
    private int displayRotation = -1;

    private ServiceConnection audioServiceConnection = new AudioServiceConnectionV3(this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnectionV3(this);

    /**
     * Blinks the elapsed-time view while playback is paused; the receivers start and stop it.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkTask(this));

    /**
     * Posted on currentTimeView one second ahead by updateNowPlaying and removed in onStop.
     */
    Runnable progressUpdater = new ProgressUpdateTask3(this);

    /**
     * Builds the label for a track: its title, then whichever of album, artist and year exist, in
     * that order, inside one pair of parentheses joined by commas, then the URI when the track
     * asks for it, all wrapped in the listening_to string. Example: title Song, no album, artist
     * Band, year 1999 gives Song (Band, 1999). A null track gives an empty label, and a track
     * without a title falls back to its URI alone.
     */
    private String buildTrackLabelText(AudioItem track) {
        String trackLabel = track == null? "" : track.getTitle();
        if (trackLabel != null && trackLabel.length() > 0) {
            String album = track.getAlbum();
            String artist = track.getArtist();
            String year = track.getYear();
            final boolean hasAlbum = album != null && album.length() > 0;
            final boolean hasArtist = artist != null && artist.length() > 0;
            final boolean hasYear = year != null && year.length() > 0;
            if (hasAlbum || hasArtist || hasYear) {
                trackLabel += " (";

                if (hasAlbum) {
                    trackLabel += album;
                    if (hasArtist) {
                        trackLabel += ", " + artist;
                    }
                    if (hasYear) {
                        trackLabel += ", " + year;
                    }
                } else if (hasArtist) {
                    trackLabel += artist;
                    if (hasYear) {
                        trackLabel += ", " + year;
                    }
                } else if (hasYear) {
                    trackLabel += year;
                }
                trackLabel += ")";
            }
            if (track.shouldShareUri()) {
                if (trackLabel.length() > 0) {
                    trackLabel += " ";
                }
                trackLabel += track.getUri();
            }
        } else {
            String trackName = track == null ? "" : track.getUri();
            trackLabel = trackName != null && trackName.length() > 0 ? track.getUri() : "";
        }
        return getString(R.string.listening_to, trackLabel);
    }

    /**
     * Checks run in order and the first failure shows a toast: external storage must be mounted, a
     * playlist must exist, the index must be valid, the track must not be a live stream, and a
     * ringtone also needs a phone. Only then is SetRingtoneService started with the track, the
     * playlist folder and the sound type; SetRingtoneReceiver listens for its RINGTONE_SET and
     * ERROR broadcasts.
     */
    private void setTrackAsSound(int trackIndex, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selectedTrack = null;
                if (playlist.isValidIndex(trackIndex)) {
                    selectedTrack = playlist.getTrack(trackIndex);
                }

                if (selectedTrack == null) {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                } else if (selectedTrack.getType().isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, soundTypeName(type)),
                            Toast.LENGTH_LONG).show();
                } else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                    // isTelephonyAvailable is false only for PHONE_TYPE_NONE, and notification and
                    // alarm sounds skip this check.
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                            .show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", selectedTrack);
                    intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                    intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist JSON, passing maxAgeMillis as its
     * maximum age; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
     * leads to an expansion.
     */
    private void refreshPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.mivorio.dev315366.app339320.Radio56948.PlaylistManager.action.LOAD", null,
                this, Radio56948_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                "Radio56948_playlist.json");
        loadIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Shows the current playlist in the list: the first call creates the adapter and later calls
     * hand it the new playlist. A null list view makes the whole call do nothing.
     */
    void updateList(ListView l) {
        if (l != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio56948));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position that savePlaybackState stored under listIndex and
            // listTop; with nothing saved, both default to 0 and the list goes to the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int lastListIndex = prefs.getInt("listIndex", 0);
                int lastListTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(lastListIndex, lastListTop);
            }
            // Auto-play starts track 0 only when the service is idle, or stopped while holding a
            // playlist from another source, so a stopped session on this list is not restarted;
            // the flag is cleared either way.
            if (pendingAutoPlay && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean needContinue = !playlist.hasSameSource(servicePlaylist);
                if (audioService.isIdle() || (audioService.isStopped() && needContinue)) {
                    playTrack(0);
                }
                pendingAutoPlay = false;
            }
            // A new CacheStateUpdateTask starts on every call; the field keeps the latest one so
            // onStop can cancel it.
            trackInfoTask = new CacheStateUpdateTask();
            trackInfoTask.radio = this;
            trackInfoTask.execute();
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's, which may be a different
     * list, stores its name as PLAYLIST_MODE in the AudioActivity preferences file, and toasts the
     * message when it is not empty.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        if (audioService != null && audioService.getPlaylist() != null) {
            audioService.getPlaylist().setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the mode is stored before the toast shows.
                edit.commit();
            }
        }

        showMessage(message);
    }

    /**
     * Same pattern as setPlaylistMode for the repeat mode, except the service is told directly
     * rather than through its playlist, and the value is stored as REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        showMessage(message);
    }

    /**
     * Reuses one Toast so quick successive toggles replace its text instead of queueing separate
     * toasts; null or empty messages, as the options-menu paths pass, show nothing.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when playing is true and the service is on this playlist,
     * and the reverse otherwise. Each button is looked up lazily and skipped if the layout lacks
     * it.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean ourList = playing && isServicePlayingThisList();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (ourList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (ourList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service has a file on disk for the given track URI.
    boolean isTrackCached(String uri) {
        // Null or empty URIs and an unbound cache service give false before any path lookup.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Looks the view up lazily; onStop does not clear this one, unlike the title view and seek
     * bar.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Plays the track at playlist index idx: the index is marked current, the playlist is handed
     * to the service with auto-resume off, and a play intent carrying TRACK_INDEX is started.
     * Nothing happens without a service.
     */
    void playTrack(int idx) {
        if (playlist != null) {
            playlist.setCurrentIndex(idx);
        }
        // Reads the item through the adapter, so updateList must have created the adapter before
        // any play request.
        AudioItem selectedItem = (AudioItem)getListAdapter().getItem(idx);
        if (selectedItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.linkPlaylist();
                audioService.setAutoResume(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                playIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", idx);
                startService(playIntent);
                // Dropping the cached title view makes the next updateNowPlaying set the title
                // from the service again, because it only writes the title while this field is
                // null.
                trackTitleView = null;
                // If not bound yet, the same intent is used to bind, and bindPending keeps onStart
                // from binding a second time.
                if (!serviceBound) {
                    bindPending = true;
                    bindService(playIntent, audioServiceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Maps a RingtoneManager sound type to its display name; any other type throws
     * IllegalArgumentException, and setTrackAsSound is only called with the three handled types.
     */
    private String soundTypeName(int type) {
        String typeName = "";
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

    /**
     * Starts a rebuild of the playlist from the resource arrays: a named playlist with the current
     * shuffle mode and repeat off, with no tracks set here, is put in the manager's static slot,
     * and the EXPAND intent carries the array ids, the JSON file name and a request to save
     * afterwards. The result arrives as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING, and
     * either hides the spinner shown here.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev315366.app339320.Radio56948.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio56948_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setName("Radio56948/radio_playlist_339320_315366_56948")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setActivityClassName(getClass().getName())
                .build();

        if (playlist != null) {
            Radio56948_PlaylistManager.setCurrentPlaylist(playlist);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio56948_track_files);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio56948_track_titles);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio56948_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio56948_track_types);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                    "Radio56948_playlist.json");
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            // If no playlist could be built, the user is told and the list is redrawn with
            // whatever playlist it already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL when
     * neither exists.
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
     * Stores the first visible row and its top offset so updateList can return the list to the
     * same pixel position, plus the player state and current index. Example: row 5 first visible
     * with its top 20 pixels above the list gives listIndex 5 and listTop -20.
     */
    private void savePlaybackState() {
        int firstVisible = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int firstTop = firstView == null ? 0 : firstView.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
                editor.putInt("listTop", firstTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Sameness is judged by playlist source, not by object; false when the service or the playlist
     * is missing.
     */
    final boolean isServicePlayingThisList() {
        boolean isOurList = false;
        if (audioService != null && playlist != null) {
            isOurList = playlist.hasSameSource(audioService.getPlaylist());
        }
        return isOurList;
    }

    /**
     * A missing TelephonyManager counts as available; only a device reporting PHONE_TYPE_NONE is
     * treated as having no phone.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in order: the service's now-playing text, skipping the no_track
     * placeholder, plus the track URI when shareable; else the label of this playlist's current
     * item; else a generic line with the themed title. The result is a plain-text ACTION_SEND
     * intent.
     */
    private Intent buildShareIntent() {
        String msg = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String serviceTrackTitle = audioService.getNowPlayingText();
            if (serviceTrackTitle != null && serviceTrackTitle.length() > 0
                    && !serviceTrackTitle.equals(getString(R.string.no_track))) {
                msg = getString(R.string.listening_to, serviceTrackTitle);
            }

            AudioItem serviceTrack = audioService.getCurrentTrack();
            if (serviceTrack != null) {
                if (serviceTrack.shouldShareUri()) {
                    if (msg.length() > 0) {
                        msg += " ";
                    }
                    msg += serviceTrack.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            msg = buildTrackLabelText(playlist.getCurrentItem());
        }
        if (msg.length() == 0) {
            msg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, msg);
        return share;
    }

    /**
     * Swaps the refresh item for a spinner; before the options menu exists the request is stored
     * in progressPending and replayed by onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears progressPending even without a menu item, so a request that was never shown is
     * dropped.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Brings title, time and buttons in line with the service, but only when the service is
     * playing this playlist. The title is written only while trackTitleView is null, which is
     * after onStop or playTrack cleared it; a position of -1 shows 0:00.
     */
    final void updateNowPlaying() {
        if (audioService != null && isServicePlayingThisList()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // Removing before posting keeps a single progressUpdater pending however
                        // often this runs.
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name; the playlist travels through the manager's static
     * current slot, filled before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56948.PlaylistManager.action.SAVE", null, this,
                Radio56948_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56948_playlist.json");
        Radio56948_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * LifecycleTracker hears of the back press before the superclass handles it.
     */
    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes taps on the control buttons and the shuffle and repeat indicators; a null view is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // Play hands this playlist to the service and starts its current index, or 0 without a
            // playlist; PLAYER_TYPE is sent as 3, the same value onStart binds with.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.linkPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist
                            .getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService
                            .getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // With the service on this list, previous and next go to the service; otherwise
                // only the list's current index moves and the rows are redrawn, without starting
                // playback.
                if (isServicePlayingThisList()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.movePrevious();
                        BaseAdapter w = (BaseAdapter) getListAdapter();
                        if (w != null) {
                            w.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isServicePlayingThisList()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveNext(AdvanceReason.MANUAL);
                        BaseAdapter w = (BaseAdapter) getListAdapter();
                        if (w != null) {
                            w.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                PlaylistMode oldMode = getPlaylistMode();
                if (oldMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
                // cycle starts from OFF.
                RepeatMode oldMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                RepeatMode newMode;
                switch (oldMode) {
                    case OFF:
                        newMode = RepeatMode.ONE_TRACK;
                        setRepeatMode(newMode, getString(R.string.repeating_current_song));
                        break;

                    case ALL_TRACKS:
                        newMode = RepeatMode.OFF;
                        setRepeatMode(newMode, getString(R.string.repeat_is_off));
                        break;

                    case ONE_TRACK:
                        newMode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(newMode, getString(R.string.repeating_all_songs));
                        break;
                }
            }
        }
    }

    /**
     * onCreateContextMenu stores the adapter position as the item id and the action as the group
     * id, so listOffset is added back here to get the playlist index. An id of -1 and any unknown
     * group go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();
        if (position != -1) {
            int groupId = item.getGroupId();
            position += listOffset;
            switch (groupId) {
                // Groups 1 to 3 count as handled even when their switch is off, so the superclass
                // never sees them.
                case 1:
                    if (ringtoneMenuEnabled) {
                        setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;

                case 2:
                    if (notificationMenuEnabled) {
                        setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;

                case 3:
                    if (alarmMenuEnabled) {
                        setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;

                case 4: {
                    if (shareMenuEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selectedTrack = playlist.getTrack(position);
                            if (selectedTrack == null) {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                String title = buildTrackLabelText(selectedTrack);
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                }

                case 6: {
                    if (playlist != null) {
                        AudioItem selectedTrack = playlist.getTrack(position);
                        if (selectedTrack != null) {
                            selectedTrack.getType().isLiveStream();
                            // Info lookup: the track is remembered and dialog 3 is shown, whose
                            // onPrepareDialog starts the loader for pendingInfoTrack.
                            pendingInfoTrack = selectedTrack;
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                }

                case 11: {
                    if (playlist != null) {
                        AudioItem selectedTrack = playlist.getTrack(position);
                        if (selectedTrack != null) {
                            // Downloads apply only to cacheable tracks that are not live streams.
                            // A bound cache service is called directly; otherwise a DOWNLOAD
                            // intent with the same URI is started. Group 11 passes true where
                            // group 12 passes false, both as the last download argument and as
                            // AUTOPLAY in the intent.
                            if (selectedTrack.isCacheable() && !selectedTrack.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(selectedTrack.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
                                            selectedTrack.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                }

                case 12: {
                    if (playlist != null) {
                        AudioItem selectedTrack = playlist.getTrack(position);
                        if (selectedTrack != null) {
                            if (selectedTrack.isCacheable() && !selectedTrack.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(selectedTrack.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
                                            selectedTrack.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                }

                case 13: {
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedTrack = playlist.getTrack(position);
                        if (selectedTrack != null) {
                            audioCacheService.cancelDownload(selectedTrack.getUri());
                        }
                    }
                    handled = true;
                    break;
                }

                // Groups 14 and 15 both play the chosen track.
                case 14:
                    playTrack(position);
                    handled = true;
                    break;

                case 15:
                    playTrack(position);
                    handled = true;
                    break;

                case 16:
                    // Pause (16) and stop (17) act only when the service holds this playlist and
                    // the chosen row is its current track, so they leave other playback alone.
                    if (audioService != null) {
                        boolean isServiceThisList = false;
                        if (playlist != null) {
                            Playlist servicePlaylist = audioService.getPlaylist();
                            isServiceThisList = playlist.hasSameSource(servicePlaylist)
                                    && playlist.isCurrentIndex(position);
                        }
                        if (isServiceThisList) {
                            audioService.linkPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;

                case 17:
                    if (audioService != null) {
                        boolean isServiceThisList = false;
                        if (playlist != null) {
                            Playlist servicePlaylist = audioService.getPlaylist();
                            isServiceThisList = playlist.hasSameSource(servicePlaylist)
                                    && playlist.isCurrentIndex(position);
                        }
                        if (isServiceThisList) {
                            audioService.linkPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;

                case 18:
                    if (audioService != null) {
                        boolean isServiceThisList = false;
                        boolean progressReset = false;
                        if (playlist != null) {
                            Playlist servicePlaylist = audioService.getPlaylist();
                            isServiceThisList = playlist.hasSameSource(servicePlaylist)
                                    && playlist.isCurrentIndex(position);
                            // Progress reset: for the current track of the service's list the
                            // player position is rewound and the cached progress zeroed; for any
                            // other track only the cached progress is zeroed, which needs the
                            // cache service. The rows are redrawn when something was reset.
                            if (isServiceThisList) {
                                audioService.linkPlaylist();
                                audioService.setAutoResume(false);
                                audioService.resetPosition();
                                progressReset = true;
                                if (audioCacheService != null) {
                                    audioCacheService
                                            .setProgress(playlist.getTrackUri(position), 0);
                                }
                            } else {
                                if (audioCacheService != null) {
                                    audioCacheService
                                            .setProgress(playlist.getTrackUri(position), 0);
                                    progressReset = true;
                                }
                            }
                            if (progressReset) {
                                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    handled = true;
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem selectedTrack = playlist.getTrack(position);
                        if (selectedTrack != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(selectedTrack.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
                                        selectedTrack.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the screen, restores saved state and starts getting the playlist, either from the
     * manager or straight from resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls stub is replaced with the radio controls layout; NO_ID lets the inflated
        // view keep its own id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) controls.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // A parse failure only leaves the default text color.
                        int color = ColorParser.parse("#bebebe");
                        trackTitleView.setTextColor(color);
                    } catch (IllegalArgumentException ignored) {
                        // OK -- Just don't set the text color.
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean useLogo = themeHelper.usesLogo(this, "list");
            ActionBarHelper.setupActionBar(actionBar, false, useLogo);
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView l = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(l);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadBitmapInto(backgroundImage, getResources(),
                    R.drawable.radio56948_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean needRetrieveInfo = false;
        // Restores the dialog, title, spinner and expansion state written by onSaveInstanceState;
        // an open or loading info dialog makes the playlist load below pass a maximum age of 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            if (showingTrackInfo) {
                needRetrieveInfo = true;
            }

            pendingInfoTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoTrack != null) {
                needRetrieveInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Spinner and refresh-item state survive recreation so onCreateOptionsMenu can rebuild
            // them.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingAutoPlay = false;

        // When the manager is idle the playlist is requested now; while it is busy, the receiver
        // registered in onStart takes its reply, and only a fresh start recomputes expandability
        // because saved state already holds it.
        if (!Radio56948_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio56948_track_types,
                    R.array.Radio56948_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Maximum age is 0 when restoring track info, else 24 * 60 * 60 * 1000 =
                // 86,400,000 ms, one day.
                refreshPlaylist(needRetrieveInfo ? 0 : (24 * 60 * 60 * 1000));
            } else {
                // A non-expandable playlist is built directly from the four resource arrays and
                // shown at once, with no manager round trip.
                playlist = new PlaylistBuilder(this).setName("Radio56948/radio_playlist_339320_315366_56948")
                        .setTracks(this, R.array.Radio56948_track_files,
                                R.array.Radio56948_track_titles,
                                R.array.Radio56948_track_descriptions,
                                R.array.Radio56948_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setActivityClassName(getClass().getName())
                        .build();
                updateList(l);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio56948_track_types,
                        R.array.Radio56948_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already running shows the spinner now, or once the menu exists.
            if (Radio56948_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onActivityCreated(this);

        AnalyticsHelper.start(this);

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a row of the playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Entries are created only for valid playlist indexes; each uses the unadjusted adapter
        // position as item id and its action number as group id, which onContextItemSelected reads
        // back.
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem selectedTrack = playlist.getTrack(position);
            if (selectedTrack != null) {
                menu.setHeaderTitle(selectedTrack.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone, matching the check in setTrackAsSound.
            if (ringtoneMenuEnabled && isTelephonyAvailable()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Dialog 0 comes from DialogFactory, 3 is the indeterminate progress shown while track
        // info loads, and 2 is the info dialog whose view is kept in trackInfoView for
        // onPrepareDialog to fill.
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new TaskCancelListener3(this));
                break;

            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogClickListener4(this))
                        .setOnCancelListener(new DialogCancelListener6(this))
                        .create();
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share action provider is used only when shareActionEnabled; otherwise the share item
        // is removed from the menu.
        if (shareActionEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)share
                        .getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // refreshMenuItem is set before replaying a pending spinner so showRefreshProgress takes
        // its menu-item branch; without the refresh action the item is removed and the field
        // cleared.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the metadata loader, drops the pending track and the service reference, and releases
     * the background image drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onActivityDestroyed(this);
        super.onDestroy();
        AudioService service = audioService;
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingInfoTrack = null;

        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Row position plus listOffset gives the playlist index; negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService
                            .getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so the updateList that follows the expansion
                // puts the list back where it was.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            // The shuffle entries leave handled false, so after the mode change the item still
            // goes to ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            // Repeat entries need a playlist; without one they fall through unhandled.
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
                    AudioService service = audioService;
                    // Scrolling happens only for a valid current index of a list the service is
                    // playing; every other case ends in the no-current-track toast.
                    if (isServicePlayingThisList() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        return handled || ActionBarHelper.handleMenuItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /**
     * Saves scroll position and player state each time the screen leaves the foreground, and
     * resets the retainingConfig flag set by onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
        LifecycleTracker.onActivityPaused(this);
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled from the trackInfo fields: each optional field's heading, divider
        // line and value are shown together when it has text and hidden together otherwise, and a
        // missing title shows track_has_no_title.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView value = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (value != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        value.setText(trackInfoTitle);
                    } else {
                        value.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
                View artistSeparator = trackInfoView.findViewById(R.id.artist_line);
                TextView artistValue = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (artistSeparator != null) {
                        artistSeparator.setVisibility(View.VISIBLE);
                    }
                    if (artistValue != null) {
                        artistValue.setText(trackInfoArtist);
                        artistValue.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if (artistSeparator != null) {
                        artistSeparator.setVisibility(View.GONE);
                    }
                    if (artistValue != null) {
                        artistValue.setVisibility(View.GONE);
                    }
                }
                View albumLabel = trackInfoView.findViewById(R.id.album_heading);
                View albumSeparator = trackInfoView.findViewById(R.id.album_line);
                TextView albumValue = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.VISIBLE);
                    }
                    if (albumSeparator != null) {
                        albumSeparator.setVisibility(View.VISIBLE);
                    }
                    if (albumValue != null) {
                        albumValue.setText(trackInfoAlbum);
                        albumValue.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.GONE);
                    }
                    if (albumSeparator != null) {
                        albumSeparator.setVisibility(View.GONE);
                    }
                    if (albumValue != null) {
                        albumValue.setVisibility(View.GONE);
                    }
                }
                View yearLabel = trackInfoView.findViewById(R.id.year_heading);
                View yearSeparator = trackInfoView.findViewById(R.id.year_line);
                TextView yearValue = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.VISIBLE);
                    }
                    if (yearSeparator != null) {
                        yearSeparator.setVisibility(View.VISIBLE);
                    }
                    if (yearValue != null) {
                        yearValue.setText(trackInfoYear);
                        yearValue.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.GONE);
                    }
                    if (yearSeparator != null) {
                        yearSeparator.setVisibility(View.GONE);
                    }
                    if (yearValue != null) {
                        yearValue.setVisibility(View.GONE);
                    }
                }
                View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastValue = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastSeparator != null) {
                        shoutcastSeparator.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastValue != null) {
                        shoutcastValue.setText(trackInfoShoutcast);
                        shoutcastValue.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.GONE);
                    }
                    if (shoutcastSeparator != null) {
                        shoutcastSeparator.setVisibility(View.GONE);
                    }
                    if (shoutcastValue != null) {
                        shoutcastValue.setVisibility(View.GONE);
                    }
                }
                View descriptionLabel = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionSeparator = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionValue = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.VISIBLE);
                    }
                    if (descriptionSeparator != null) {
                        descriptionSeparator.setVisibility(View.VISIBLE);
                    }
                    if (descriptionValue != null) {
                        descriptionValue.setText(trackInfoDescription);
                        descriptionValue.setVisibility(View.VISIBLE);
                        ScrollView scroll = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scroll != null) {
                            // Posting defers the scroll restore until the dialog's text has been
                            // laid out.
                            scroll.post(new ScrollToLastPosition(this, scroll));
                        }
                    }
                } else {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.GONE);
                    }
                    if (descriptionSeparator != null) {
                        descriptionSeparator.setVisibility(View.GONE);
                    }
                    if (descriptionValue != null) {
                        descriptionValue.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts loading details for pendingInfoTrack: live streams through
            // RemoteInfoTask, assets through AssetInfoTask on an opened file descriptor, and other
            // tracks through RemoteInfoTask2, each callback being given the track.
            AudioItem track = pendingInfoTrack;
            if (track != null) {
                if (track.getType().isLiveStream()) {
                    pendingInfoTrack = track;
                    RemoteInfoTask task = new RemoteInfoTask(
                            new MetadataLoadedCallbackV3(this, track));
                    infoLoadTask = task;
                    task.execute(track.getUri());
                } else {
                    pendingInfoTrack = track;
                    TrackInfoCallback9 callback = new TrackInfoCallback9(this, track);
                    if (track.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoLoadTask = task;
                        try {
                            String fileName = track.getUri();
                            String playlistFolder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder when it has one:
                            // folder radio and URI a.mp3 open radio/a.mp3.
                            if (playlistFolder != null && !"".equals(playlistFolder)) {
                                fileName = playlistFolder + "/" + fileName;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(fileName);
                            task.execute(descriptor);
                        } catch (IOException e) {
                            // When the asset cannot be opened, the loader and pending track are
                            // cleared and TrackInfoUpdateTask56948 is posted with the track
                            // instead.
                            e.printStackTrace();
                            infoLoadTask = null;
                            pendingInfoTrack = null;
                            if (handler != null) {
                                handler.post(new TrackInfoUpdateTask56948(this, track));
                            }
                        }
                    } else {
                        RemoteInfoTask2 task = new RemoteInfoTask2(callback);
                        infoLoadTask = task;
                        task.execute(track.getUri());
                    }
                }
            } else if (handler != null) {
                // Without a pending track an error toast task is posted.
                handler.post(new TrackInfoErrorToast3(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react: after EXPANDED the list is expanded again, after SAVED the
     * saved copy is reloaded with a one-day maximum age (1000 * 60 * 60 * 24 = 86,400,000 ms), and
     * other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.onActivityRestarted();
            PlaylistStatus status = Radio56948_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                refreshPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    /**
     * Holds the list state until onResume, when the list view takes it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        LifecycleTracker.onActivityResumed(this);
    }

    /**
     * Marks that the activity is being retained across a configuration change; onPause resets the
     * flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back; GettingTrackInfo is
     * written only when a track is pending, and the info dialog's scroll offset only while it is
     * showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingInfoTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoTrack);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onActivityStarted(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

        playbackSource = PodcastPreferences.getDefaultPlayMode(this);

        // The audio service is bound only when no bind is active or pending, using the START
        // action and PLAYER_TYPE 3.
        if (!serviceBound && !bindPending) {
            bindPending = true;

            Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start, matching the unconditional unbind in onStop.
        bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is registered only while its field is null; onStop unregisters it and
        // clears the field, so each start adds each receiver once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio56948$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio56948$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app339320.Radio56948.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56948.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56948.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56948.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56948.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio56948$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Covers a service that is already bound, whose broadcasts were not received while the
        // receivers were unregistered.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving.
        if (playlistExpandable && !Radio56948_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinding clears both bind flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindPending = false;
        }
        unbindService(audioCacheConnection);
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
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressUpdater);
        }
        // Cached views are dropped so they are looked up again after a restart, and a null
        // trackTitleView also lets updateNowPlaying rewrite the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
