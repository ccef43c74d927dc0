/*
 * A list screen for one fixed radio playlist that controls a separately running AudioService and
 * AudioCacheService. onCreate either builds the playlist from resource arrays or, for an
 * expandable playlist, asks Radio56937_PlaylistManager to load a saved JSON copy. Those replies
 * come back through PlaylistManagerReceiver. onStart binds both services and registers three
 * receivers, and onStop reverses each step and saves the playlist. Player broadcasts reach
 * AudioServiceReceiver, which updates the buttons, seek bar and title through the package-visible
 * helpers here. Taps, menus and context items send started intents carrying a track index to the
 * service.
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

public class Radio56937 extends SherlockListActivity
        implements View.OnClickListener
{
    private static boolean isFirstTrackInfo;
    /**
     * Gates the filling of dialog 2 and is kept across recreation; when it is set, onCreate loads
     * the saved playlist with a maximum age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Refreshed from PodcastPreferences on every onStart, replacing the STREAM default.
     */
    private SourceType sourceType;

    /**
     * A single Toast that showToast reuses, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast;

    private static ThemeHelper themeHelper;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    private TextView trackTitleView;
    TextView timeCurrent;
    /**
     * -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper, and it is
     * then used for theming and for the app title in share text.
     */
    int actionBarTheme;
    private ImageView backgroundImage;
    /**
     * These four flags decide which context menu entries exist and whether their handlers act; the
     * constructor leaves only sharing on.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    /**
     * Off by default, which makes onCreateOptionsMenu remove the share action.
     */
    private boolean showShareAction;
    boolean blinkVisible;

    /**
     * Stays -1 until onCreate reads the display rotation.
     */
    private int rotation;
    private final Handler handler;
    /**
     * The list scroll state from the saved bundle, held until onResume applies it to the ListView
     * and clears it.
     */
    private Parcelable listState;
    private boolean retainingInstance;

    /**
     * The refresh menu item, kept only while needRefreshAction holds; it is null before the menu
     * is built or when refresh was removed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made before refreshItem existed, so onCreateOptionsMenu can show
     * the spinner once the menu is built; it is also kept across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Set for expandable playlists; decides whether the refresh action stays in the menu.
     */
    private boolean needRefreshAction;

    /**
     * Whether the playlist goes through the playlist manager rather than being built directly;
     * saving in onStop and reloading in onRestart happen only when it is true.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshList may start track 0; onCreate resets it, and refreshList
     * clears it after one use.
     */
    boolean pendingRestore;

    /**
     * Given to bindService in onStart and playTrack, and to unbindService in onStop.
     */
    private ServiceConnection playerConnection;
    private ServiceConnection cacheConnection;
    /**
     * Null while the player service is not connected, so code that uses it checks first or goes
     * through isPlayingThisPlaylist.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    PendingTask pickNextTask;
    Playlist playlist;
    /**
     * Added to list positions to get playlist indices, and subtracted going back; it keeps its
     * default of 0 here, so both numberings coincide.
     */
    private int listOffset;
    /**
     * Track details shown by dialog 2 and carried through the saved bundle; a null or empty one
     * hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is saved under GettingTrackInfo so a recreated
     * activity knows a fetch was under way, and it is cleared when an asset fetch fails.
     */
    AudioItem trackInfoItem;
    /**
     * The info view that onCreateDialog(2) inflates once and each onPrepareDialog(2) refills.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the info text; onSaveInstanceState captures it while the dialog shows and
     * onCreate reads it back.
     */
    int trackInfoScrollY;

    /**
     * The latest cache sync started by refreshList; onStop cancels it.
     */
    private CacheSyncTask10 cacheSyncTask;
    /**
     * The running track info fetch, cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Blinks the time through ButtonBlinkTask: pauseProgressTimer starts the blinking and
     * showProgressTime stops it.
     */
    ProgressTimer progressTimer;
    /**
     * Posted on timeCurrent one second ahead by updateNowPlaying while playing; onStop removes it.
     */
    Runnable progressUpdater;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing.
     * AudioServiceReceiver compares it with the no-track string, and onSaveInstanceState saves it.
     */
    String statusText;
    /**
     * Together these keep onStart and playTrack from binding twice; onStop clears them after
     * unbinding.
     */
    boolean cacheServiceBound;
    boolean serviceConnected;
    private boolean serviceBinding;

    /**
     * Each receiver is non-null exactly while registered: onStart creates and registers it when it
     * is null, and onStop unregisters it and sets it to null.
     */
    private Radio56937$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio56937$AudioServiceReceiver audioServiceReceiver;
    private Radio56937$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * themeHelper is shared by every instance and is asked in onCreate whether the action bar uses
     * a logo.
     */
    static
    {
        isFirstTrackInfo = true;
        themeHelper = new ThemeHelper();
    }

    /**
     * Sets defaults before onCreate runs. The connections and the blink and progress tasks receive
     * this activity up front, and both service flags start false so that onStart binds.
     */
    public Radio56937()
    {
        super();
        this.actionBarTheme = -1;
        this.sourceType = SourceType.STREAM;
        this.ringtoneEnabled = false;
        this.notificationEnabled = false;
        this.alarmEnabled = false;
        this.shareEnabled = true;
        this.showShareAction = false;
        this.blinkVisible = false;
        this.handler = new Handler();
        this.rotation = -1;
        this.playerConnection = new PlayerServiceConnection4(this);
        this.cacheConnection = new CacheServiceConnection11(this);
        this.progressTimer = new ProgressTimer(new ButtonBlinkTask(this));
        this.progressUpdater = new ProgressUpdateTask2(this);
        this.toast = null;
        this.serviceConnected = false;
        this.serviceBinding = false;
    }

    /**
     * Builds share text for one item. The title comes first, followed in parentheses by whichever
     * of program, host and genre are non-empty, then the URI when the item shows it. With no title
     * the URI alone is used, and with no item or URI an empty string. For example, title Morning
     * Mix, program Breakfast, no host and genre Pop give Morning Mix (Breakfast, Pop). The result
     * is placed into the listening_to resource string.
     */
    private String buildNowPlayingText(AudioItem audioItem)
    {
        String nowPlayingText;
        if (audioItem != null) {
            nowPlayingText = audioItem.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                String programName = audioItem.getProgram();
                String hostName = audioItem.getHost();
                String genreName = audioItem.getGenre();
                boolean hasProgramName = programName != null && programName.length() > 0;
                boolean hasHostName = hostName != null && hostName.length() > 0;
                boolean hasGenre = genreName != null && genreName.length() > 0;
                // Parentheses are added only when at least one extra is present, with commas only
                // between the present ones.
                if (hasProgramName || hasHostName || hasGenre) {
                    nowPlayingText += " (";
                    if (hasProgramName) {
                        nowPlayingText += programName;
                        if (hasHostName) {
                            nowPlayingText += ", " + hostName;
                        }
                        if (hasGenre) {
                            nowPlayingText += ", " + genreName;
                        }
                    } else if (hasHostName) {
                        nowPlayingText += hostName;
                        if (hasGenre) {
                            nowPlayingText += ", " + genreName;
                        }
                    } else if (hasGenre) {
                        nowPlayingText += genreName;
                    }
                    nowPlayingText += ")";
                }
                if (audioItem.showsUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.getUri();
                }
            } else {
                // Without a title the extras are ignored and the URI stands alone.
                String audioUri = audioItem.getUri();
                if (audioUri != null && audioUri.length() > 0) {
                    nowPlayingText = audioItem.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        } else {
            nowPlayingText = "";
        }
        return this.getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid
     * and the item is not a live stream, and toasts the reason at the first failure. Ringtones
     * need a phone device, while notification and alarm sounds do not. SetRingtoneService does the
     * work, and its broadcasts reach SetRingtoneReceiver. ringtoneType must be one of the three
     * RingtoneManager types, because getRingtoneTypeName throws for any other value.
     */
    private void setRingtone(int trackIndex, int ringtoneType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem audioItem = null;
                if (this.playlist.isValidIndex(trackIndex)) {
                    audioItem = this.playlist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLive()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (this.isPhoneDevice() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist if it is no older than
     * maxFileAgeMillisecs; callers pass 86400000, which is 24 hours, or 0. The answer arrives as a
     * broadcast handled by PlaylistManagerReceiver.
     */
    private void requestPlaylistLoad(long maxFileAgeMillisecs)
    {
        Intent intent;
        intent = new Intent("com.mivorio.dev315366.app339320.Radio56937.PlaylistManager.action.LOAD", null, this, Radio56937_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56937_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxFileAgeMillisecs);
        this.startService(intent);
    }

    /**
     * Shows this.playlist in the list, then restores the scroll position, may start playback, and
     * starts a cache sync; a null list does nothing. The adapter is created once and is afterwards
     * only given the new playlist.
     */
    void refreshList(ListView list)
    {
        if (list != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio56937));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            // The scroll position comes from listIndex and listTop, written by saveListState, and
            // defaults to the top.
            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }
            // A pending restore starts track 0 when the player is idle, or when it is stopped
            // while holding another playlist. Because && binds before ||, an idle player starts
            // whatever playlist it holds. The flag is cleared either way once the service and the
            // playlist exist.
            if (this.pendingRestore && this.playlist != null && this.audioService != null) {
                boolean isBoundPlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || this.audioService.isStopped() && !isBoundPlaylist) {
                    this.playTrack(0);
                }
                this.pendingRestore = false;
            }
            // Each call starts a fresh CacheSyncTask10 and keeps only the latest one in
            // cacheSyncTask.
            this.cacheSyncTask = new CacheSyncTask10();
            this.cacheSyncTask.radio = this;
            this.cacheSyncTask.execute();
        }
    }

    /**
     * Applies the mode to this playlist and to the service's playlist so both agree, then persists
     * it as PLAYLIST_MODE. Only a non-empty message is toasted, so menu calls passing null stay
     * silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage)
    {
        Playlist boundPlaylist;
        if (this.playlist != null) {
            this.playlist.setMode(mode);
        }
        boundPlaylist = null;
        if (this.audioService != null) {
            boundPlaylist = this.audioService.getPlaylist();
        }
        if (boundPlaylist != null) {
            boundPlaylist.setMode(mode);
        }
        // A named preferences file, unlike the activity-private getPreferences used for scroll
        // state; commit writes it before returning.
        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    /**
     * Same pattern as setPlaylistMode, for repeat: service first, then playlist, then REPEAT_MODE
     * in the same preferences file.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage)
    {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences;
        preferences = this.getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    private void showToast(String message)
    {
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
     * The pause button shows only when isPlaying is true and the service holds this playlist; in
     * every other case the play button shows. Each button is looked up on first use when onCreate
     * did not find it.
     */
    void updatePlayButtons(boolean isPlaying)
    {
        boolean showPauseOnPlayingLive;
        if (isPlaying && this.isPlayingThisPlaylist()) {
            showPauseOnPlayingLive = true;
        } else {
            showPauseOnPlayingLive = false;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPauseOnPlayingLive) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPauseOnPlayingLive) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False with no bound cache service or with an empty URI; otherwise true when the cache
     * service's path for the URI exists as a file.
     */
    boolean isCached(String uri)
    {
        return this.cacheService != null && uri != null && uri.length() > 0
                && new File(this.cacheService.getCachePath(uri)).exists();
    }

    /**
     * Starts the given playlist index. It marks the index current, gives the service this playlist
     * with auto-resume off, and sends the play action with TRACK_INDEX. The list adapter must
     * already be set, as refreshList does, because the item is read from it. Nothing is sent when
     * that item or the service is null.
     */
    void playTrack(int trackIndex)
    {
        if (this.playlist != null) {
            this.playlist.setCurrentTrack(trackIndex);
        }
        AudioItem item = (AudioItem) this.getListAdapter().getItem(trackIndex);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoResume(false);

            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", trackIndex);
            this.startService(intent);
            // Clearing the cached title view makes updateNowPlaying write the service's
            // now-playing text, because it sets the title only when this view is null.
            this.trackTitleView = null;
            // Without a connection the same play intent is also bound, with serviceBinding set so
            // that onStart does not bind a second time.
            if (!this.serviceConnected) {
                this.serviceBinding = true;
                this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
            } else {
                this.updateNowPlaying();
            }
        }
    }

    // Hands the new playlist to the service, keeping its current track when both lists match.
    void mergeWithServicePlaylist(Playlist newPlaylist)
    {
        if (this.audioService != null && newPlaylist != null) {
            Playlist boundPlaylist = this.audioService.getPlaylist();
            if (boundPlaylist != null) {
                Playlist.prepare();
                // This compares this.playlist, which callers have already set to newPlaylist; when
                // the service holds the same list, its track position is left as it is.
                if (!boundPlaylist.isSameAs(this.playlist)) {
                    // A service list that does not match the new one stays in place, and nothing
                    // is handed over.
                    if (!boundPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service list's current index is trusted only if it points at the item
                    // the service is playing. Otherwise the playing item is looked up in the new
                    // list, first by equality and then by URI. For example, a current index of -1
                    // and a playing item found at 5 in the new list make 5 current.
                    int newIndex = boundPlaylist.getCurrentTrack();
                    if (newIndex == -1 || !AudioItem.areEqual(boundPlaylist.getItem(newIndex), this.audioService.getCurrentItem())) {
                        AudioItem audioItem = this.audioService.getCurrentItem();
                        if (audioItem != null) {
                            newIndex = newPlaylist.indexOf(audioItem);
                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // When no match is found, -1 fails isValidIndex and the new list keeps its own
                    // current track.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentTrack(newIndex);
                    }
                }
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            // Also reached when the service had no playlist; in that case the new list is handed
            // over unchanged.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    /**
     * Looks the time view up on first use; if the layout has no such view, the text is dropped.
     */
    void setTimeText(String timeText)
    {
        if (this.timeCurrent == null) {
            this.timeCurrent = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.timeCurrent != null) {
            this.timeCurrent.setText(timeText);
        }
    }

    /**
     * Stops the blinking and shows the time steadily; if setTimeText has never looked up
     * timeCurrent, it does nothing.
     */
    void showProgressTime()
    {
        if (this.progressTimer != null && this.timeCurrent != null) {
            this.progressTimer.stopBlinking();
            this.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Zeroes the seek bar, if one is found, and the clock.
     */
    void resetProgress()
    {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setTimeText("0:00");
    }

    /**
     * Starts blinking the time as the paused indicator; showProgressTime stops it.
     */
    void pauseProgressTimer()
    {
        if (this.progressTimer != null) {
            this.progressTimer.startBlinking();
        }
    }

    /**
     * Names a RingtoneManager type for toast messages; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String typeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeName = this.getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                typeName = this.getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeName = this.getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        return typeName;
    }

    /**
     * statusText is updated before the view lookup, so the text is kept for saving and comparison
     * even when no title view exists.
     */
    void setTrackTitle(String title)
    {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if(this.trackTitleView != null)
        {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Rebuilds the playlist from the resource arrays through the playlist manager service. An
     * empty playlist carrying the folder, current mode and owner is first published through
     * setCurrentPlaylist. The EXPAND intent then names the four resource arrays and asks for a
     * save afterwards. PlaylistManagerReceiver later reads the result back through
     * getCurrentPlaylist. The spinner shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
     * arrives. If the builder returns null, a toast appears and the existing playlist is shown
     * again.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56937.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio56937_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist thisPlaylist = builder
                .setFolder("Radio56937/radio_playlist_339320_315366_56937")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setMode(this.getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();
        if (thisPlaylist != null) {
            Radio56937_PlaylistManager.setCurrentPlaylist(thisPlaylist);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56937_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56937_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56937_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56937_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56937_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
    }

    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getMode();
            } else if (this.audioService != null) {
                mode = (this.audioService.getPlaylistMode());
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Saves the first visible row and its top pixel offset, 0 when the list has no children, for
     * refreshList to restore; with a playlist it also stores the player state name and the current
     * track.
     */
    private void saveListState()
    {
        int listIndex = this.getListView().getFirstVisiblePosition();
        View listView = this.getListView().getChildAt(0);
        int offset = (listView == null) ? 0 : listView.getTop();
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", offset);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentTrack());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the bound service holds a playlist that isSameAs this one, whether it is playing,
     * paused or stopped.
     */
    final boolean isPlayingThisPlaylist()
    {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Assumes a phone unless a TelephonyManager reports PHONE_TYPE_NONE, so a missing manager
     * still counts as a phone.
     */
    private boolean isPhoneDevice()
    {
        boolean phoneDevice;
        TelephonyManager manager;
        phoneDevice = true;
        manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            phoneDevice = false;
        }
        return phoneDevice;
    }

    /**
     * The share text comes from the first source that has something. First is an active service's
     * now-playing text, skipped when it equals the no-track string, plus the current item's URI
     * when shown. Next is this playlist's current item through buildNowPlayingText, then
     * listening_to with the app title. The playlist branch runs only when the service is not
     * active.
     */
    private Intent buildShareIntent()
    {
        String nowPlaying = "";
        if (this.audioService != null && this.audioService.isActive()) {
            String nowPlayingText = this.audioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(this.getString(R.string.no_track))) {
                nowPlaying = this.getString(R.string.listening_to, nowPlayingText);
            }
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.showsUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += currentItem.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentTrack() != -1) {
            AudioItem nowPlayingItem = this.playlist.getCurrentItem();
            nowPlaying = this.buildNowPlayingText(nowPlayingItem);
        }
        if(nowPlaying.length() == 0)
        {
            String appName = ActionBarHelper.getTitle(this, this.actionBarTheme);
            nowPlaying = this.getString(R.string.listening_to, appName);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    /**
     * Before the menu exists refreshItem is null, so the request is remembered in
     * startProgressWhenReady and replayed by onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if(this.refreshItem != null)
        {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        }
        else
        {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Clears both the spinner and any deferred request, so a later menu build does not show it
     * again.
     */
    final void hideRefreshProgress()
    {
        if(this.refreshItem != null)
        {
            this.refreshItem.setActionView(null);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Does nothing unless the service holds this playlist. The title is written only when
     * trackTitleView is null, which holds after playTrack or onStop, so text set by the receiver
     * is not overwritten on every call. A position of -1 shows 0:00, and the buttons follow
     * isPlaying.
     */
    final void updateNowPlaying()
    {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.isActive()) {
                if(this.trackTitleView == null)
                {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int seekPosition = this.audioService.getPosition();
                if (seekPosition != -1) {
                    this.setTimeText(TimeFormatter.formatTime(seekPosition));
                } else {
                    this.setTimeText("0:00");
                }
                // Calling removeCallbacks first keeps at most one progressUpdater pending on the
                // time view.
                if (this.audioService.isPlaying() && this.timeCurrent != null) {
                    this.timeCurrent.removeCallbacks(this.progressUpdater);
                    this.timeCurrent.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }
            this.updatePlayButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Publishes this.playlist through setCurrentPlaylist before starting SAVE, because the SAVE
     * intent carries only the file name, not the playlist.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56937.PlaylistManager.action.SAVE", null, this, Radio56937_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56937_playlist.json");
        Radio56937_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onBackPressed()
    {
        // LifecycleTracker is told before the default back handling runs.
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and the shuffle and repeat indicators. The play, pause and stop
     * buttons do nothing without a bound service, and a null view is ignored.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null) {
            switch (view.getId()) {
                // Play hands this playlist to the service and starts its current track, or index 0
                // without a playlist, with the same PLAYER_TYPE 3 that onStart uses.
                case R.id.play: {
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int trackIndex;
                        if (playlist != null) {
                            trackIndex = playlist.getCurrentTrack();
                        } else {
                            trackIndex = 0;
                        }
                        intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                        startService(intent);
                        break;
                    }
                    break;
                }
                case R.id.pause: {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                        break;
                    }
                    break;
                }
                case R.id.stop: {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                        break;
                    }
                    break;
                }
                // Previous and next go to the service when it holds this playlist. Otherwise only
                // this list's current track moves and the rows are redrawn, with no playback
                // started.
                case R.id.prev: {
                    if (this.isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.next: {
                    if (this.isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.indicator_shuffle_box: {
                    // Any mode other than SEQUENTIAL counts as on, so a tap then switches it to
                    // SEQUENTIAL.
                    PlaylistMode playlistMode = this.getPlaylistMode();
                    if (playlistMode == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                    }
                    break;
                }
                case R.id.indicator_repeat_box: {
                    // Without a playlist, the cycle starts from OFF.
                    RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                    // Each tap goes on to the next mode: off, one track, all tracks.
                    switch (repeatMode) {
                        case OFF: {
                            setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK: {
                            setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS: {
                            setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Context items carry the list position as their item id and the action as their group id, as
     * onCreateContextMenu adds them; listOffset turns the position into a playlist index. Each
     * case checks its own preconditions and does nothing when they fail, while still reporting the
     * item as handled. Group ids without a case, and item id -1, go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean isHandled;
        int trackIndex = menuItem.getItemId();
        if (trackIndex != -1) {
            isHandled = true;
            int groupId = menuItem.getGroupId();
            int playlistIndex = trackIndex + this.listOffset;
            switch (groupId) {
                case 1: {
                    // The enable flags are checked again here, not only when the menu is built.
                    if (this.ringtoneEnabled) {
                        this.setRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 3: {
                    if (this.alarmEnabled) {
                        this.setRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 2: {
                    if (this.notificationEnabled) {
                        this.setRingtone(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                // Shares the chosen row rather than the playing track, and falls back to the app
                // title when the text is empty.
                case 4: {
                    if (this.shareEnabled) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(playlistIndex);
                            if (audioItem != null) {
                                String nowPlaying = this.buildNowPlayingText(audioItem);
                                if(nowPlaying.length() == 0)
                                {
                                    String appName = ActionBarHelper.getTitle(this, this.actionBarTheme);
                                    nowPlaying = this.getString(R.string.listening_to, appName);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
                }
                // A download needs a cacheable, non-live item. With the cache service bound the
                // call is direct; otherwise a DOWNLOAD intent starts the service. AUTOPLAY is true
                // here and false in group 12.
                case 11: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(playlistIndex);
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getType().isLive()) {
                                if (this.cacheService != null) {
                                    this.cacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                    this.startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(playlistIndex);
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getType().isLive()) {
                                if (this.cacheService != null) {
                                    this.cacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                    this.startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                // Cancelling needs the bound cache service; there is no intent fallback here, as
                // there is for download and delete.
                case 13: {
                    if (this.playlist != null && this.cacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(playlistIndex);
                        if (audioItem != null) {
                            this.cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                // Stores the item and opens progress dialog 3; onPrepareDialog then starts the
                // info fetch for trackInfoItem.
                case 6: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(playlistIndex);
                        if (audioItem != null) {
                            audioItem.getType().isLive();
                            this.trackInfoItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                case 14: {
                    this.playTrack(playlistIndex);
                    break;
                }
                case 15: {
                    this.playTrack(playlistIndex);
                    break;
                }
                // Pause and stop act only when the row is the current track of the playlist the
                // service holds.
                case 16: {
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentTrack(playlistIndex)) {
                        this.audioService.refresh();
                        this.audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentTrack(playlistIndex)) {
                        this.audioService.refresh();
                        this.audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                // For the service's current track, the service drops the track and, if the cache
                // is bound, the cache entry is updated with 0. For any other row only the cache
                // update happens, and without a bound cache nothing happens. The rows are redrawn
                // only when one of these branches ran.
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean removedCurrentTrack = false;
                        if (this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentTrack(playlistIndex)) {
                            removedCurrentTrack = true;
                            this.audioService.refresh();
                            this.audioService.setAutoResume(false);
                            this.audioService.clearCurrentTrack();
                            if (this.cacheService != null) {
                                this.cacheService.updateEntry(this.playlist.getEntry(playlistIndex), 0);
                            }
                        } else if (this.cacheService != null) {
                            this.cacheService.updateEntry(this.playlist.getEntry(playlistIndex), 0);
                            removedCurrentTrack = true;
                        }
                        if(removedCurrentTrack)
                        {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the item's URI from the cache, directly when the cache service is bound
                // and through a DELETE intent otherwise.
                case 19: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(playlistIndex);
                        if (audioItem != null) {
                            if (this.cacheService != null) {
                                this.cacheService.delete(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    isHandled = super.onContextItemSelected(menuItem);
                    break;
                }
            }
        } else {
            isHandled = super.onContextItemSelected(menuItem);
        }
        return isHandled;
    }

    /**
     * Builds the screen, restores saved state and starts getting a playlist. The control bar is
     * inflated into the music_controls stub, and the play, pause and stop buttons are wired to
     * onClick. Saved state, when present, brings back the track info, the title and the refresh
     * flags. Then, unless the playlist manager is already loading or expanding, an expandable
     * playlist is requested from the manager, and a fixed one is built from resources and shown at
     * once.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        this.setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView;
                trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // An unparsable color is ignored, and the layout's own text color stays.
                    try {
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }

            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        boolean useLogo;
        if (this.actionBarTheme == -1) {
            this.actionBarTheme = ActionBarHelper.getTheme(this);
        }
        ActionBar actionbar = this.getSupportActionBar();
        if (actionbar != null) {
            useLogo = themeHelper.usesLogo(this, "list");
            ActionBarHelper.configure(actionbar, false, useLogo);
            ActionBarHelper.applyTheme(this, actionbar, actionBarTheme);
        }
        ListView list;
        list = this.getListView();
        this.registerForContextMenu(list);
        backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadBitmapInto(backgroundImage, this.getResources(), R.drawable.radio56937_background_image);
        }
        View candyStripeView = this.findViewById(R.id.background_frosting);
        if (candyStripeView != null) {
            candyStripeView.setBackgroundColor(0x7F333333);
        }
        boolean justStartedRotating = false;
        // A saved trackInfoItem means an info fetch was running when the activity was recreated.
        if (icicle != null) {
            this.showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                justStartedRotating = true;
            }
            this.trackInfoTitle = icicle.getString("TrackInfoTitle");
            this.trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            this.trackInfoArtist = icicle.getString("TrackInfoArtist");
            this.trackInfoYear = icicle.getString("TrackInfoYear");
            this.trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = icicle.getString("TrackInfoDescription");
            this.trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            this.statusText = icicle.getString("StatusText");
            if(statusText != null) {
                setTrackTitle(statusText);
            }
            this.startProgressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        this.pendingRestore = false;

        if(!Radio56937_PlaylistManager.isLoadingOrExpanding(this)) {

            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio56937_track_types, R.array.Radio56937_track_files);

            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // While track info is showing or was being fetched, a maximum age of 0 is passed
                // instead of 86400000, which is 24 hours.
                long maxFileAgeMillisecs = (this.showingTrackInfo || justStartedRotating) ? 0L : 86400000L;
                this.requestPlaylistLoad(maxFileAgeMillisecs);
            } else {
                PlaylistMode playlistMode = this.getPlaylistMode();
                PlaylistBuilder builder = new PlaylistBuilder(this);
                this.playlist = builder
                        .setFolder("Radio56937/radio_playlist_339320_315366_56937")
                        .setResources(this, R.array.Radio56937_track_files, R.array.Radio56937_track_titles, R.array.Radio56937_track_descriptions, R.array.Radio56937_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setMode(playlistMode)
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                this.refreshList(list);
            }
        }
        else
        {
            // A busy manager means no new request is made. A fresh start recomputes expandability,
            // while a restored start already has it from the bundle. An expansion in progress gets
            // its spinner back.
            if(icicle == null)
            {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio56937_track_types, R.array.Radio56937_track_files);
                this.needRefreshAction = playlistExpandable;
            }
            if(Radio56937_PlaylistManager.isExpanding(this))
            {
                this.showRefreshProgress();
            }
        }

        // The volume keys then adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);
        AnalyticsHelper.init(this);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Adds one entry per enabled action for a valid playlist row. Each entry takes the action's
     * group id and the row's list position as its item id, so onContextItemSelected can read both.
     * Track info is offered only for a non-null item, and ringtone only on phone devices.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = adapterMenuInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.isPhoneDevice()) {
                menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 3 is the indeterminate wait while info is fetched, and cancelling it goes to
     * CancelTrackInfoListener. Dialog 2 inflates the info view once and keeps it in trackInfoView,
     * since onPrepareDialog fills it each time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id) {
            case 3: {
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(this.getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new CancelTrackInfoListener(this));
                break;
            }
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }
            case 2: {
                LayoutInflater inflater;
                inflater = LayoutInflater.from(this);
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new OkDialogFlagListener(this))
                        .setOnCancelListener(new CancelDialogFlagListener(this))
                        .create();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * The share action stays only when showShareAction is set, and it then gets a share intent
     * built now. The refresh item stays only while needRefreshAction holds, and a spinner deferred
     * before the menu existed is shown here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater;
        inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = this.buildShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if(this.needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if(this.startProgressWhenReady)
            {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info fetch, drops the service and item references, and detaches the background
     * drawables before releasing the view.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * A tap plays that row; with listOffset at 0, the playlist index equals the position.
     */
    @Override
    protected void onListItemClick(ListView list, View item, int position, long id)
    {
        int playlistIndex = position + this.listOffset;
        if (playlistIndex >= 0) {
            this.playTrack(playlistIndex);
        }
        super.onListItemClick(list, item, position, id);
    }

    /**
     * The shuffle menu choices leave isHandled false, so they also pass to ActionBarHelper and the
     * superclass. The repeat choices count as handled only when there is a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isHandled;
        isHandled = false;
        switch (item.getItemId()) {
            // Selects the current row while the service plays this playlist, else shows "no current track".
            case R.id.goto_current_track: {
                if(this.playlist != null) {
                    AudioService service = this.audioService;
                    if (service != null && this.isPlayingThisPlaylist() && this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
                        this.getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
                        isHandled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                isHandled = true;
                break;
            }
            case R.id.share: {
                startActivity(this.buildShareIntent());
                isHandled = true;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                isHandled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    isHandled = true;
                }
                break;
            }
            // The scroll position is saved before expanding, so refreshList can restore it when
            // the expanded playlist arrives.
            case R.id.refresh: {
                saveListState();
                expandPlaylist();
                isHandled = true;
                break;
            }
        }
        if (!isHandled) {
            if (!ActionBarHelper.handleOptionsItem(this, item)) {
                isHandled = super.onOptionsItemSelected(item);
            } else {
                isHandled = true;
            }
        }
        return isHandled;
    }

    /**
     * Saves the scroll position and player state each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        this.saveListState();
        this.retainingInstance = false;
    }

    /**
     * Fills dialog 2 from the trackInfo fields each time it appears, and starts the info fetch
     * when dialog 3 appears.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            TextView titleView;
            // Dialog 2 is filled only while showingTrackInfo is set. Each section shows its
            // heading, line and text together when its field is non-empty, and hides all three
            // otherwise. A missing title shows the no-title string.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleView.setText(this.trackInfoTitle);
                    } else {
                        titleView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                View artistDivider = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.VISIBLE);

                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View albumDivider = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumDivider != null) {
                        albumDivider.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumDivider != null) {
                        albumDivider.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View yearDivider = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearDivider != null) {
                        yearDivider.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearDivider != null) {
                        yearDivider.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View shoutCastDivider = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutCastDivider != null) {
                        shoutCastDivider.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutCastDivider != null) {
                        shoutCastDivider.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View descriptionDivider = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionDivider != null) {
                        descriptionDivider.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        // The scroll is posted rather than run now, so it happens after the text
                        // has been laid out.
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionTask2(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionDivider != null) {
                        descriptionDivider.setVisibility(View.GONE);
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
            // Live items use RemoteInfoTask with a metadata handler, asset items read the file
            // from the assets, and other items use RemoteInfoTask2. Without an item,
            // TrackInfoErrorTask is posted instead.
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getType().isLive()) {
                    this.trackInfoItem = audioItem;
                    AlternateRadioMetadataHandler metadataHandler = new AlternateRadioMetadataHandler(this, audioItem);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(metadataHandler);
                    this.trackInfoTask = remoteTask;
                    remoteTask.execute(audioItem.getUri());
                } else {
                    this.trackInfoItem = audioItem;
                    TrackInfoCallback6 callback;
                    callback = new TrackInfoCallback6(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        this.trackInfoTask = assetTask;
                        try {
                            String trackPath = audioItem.getUri();
                            // Asset paths are relative to the playlist folder: a folder
                            // Radio56937/x and a URI a.mp3 open Radio56937/x/a.mp3. A null or
                            // empty folder leaves the URI as it is.
                            String dataDir = this.playlist != null ? this.playlist.getFolder() : null;
                            if (dataDir != null && !"".equals(dataDir)) {
                                trackPath = dataDir + "/" + trackPath;
                            }
                            AssetFileDescriptor assetDesc = this.getAssets().openFd(trackPath);
                            assetTask.execute(assetDesc);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoTask2(this, audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask2 remoteTask2 = new RemoteInfoTask2(callback);
                        trackInfoTask = remoteTask2;
                        remoteTask2.execute(audioItem.getUri());
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new TrackInfoErrorTask(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react here. A stored EXPANDED status expands again, SAVED reloads
     * with a 24-hour maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio56937_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.requestPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Kept until onResume, where the list applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleTracker.onResume(this);
    }

    /**
     * Marks that the instance is being retained for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the keys that onCreate reads back. The info scroll offset is taken from the dialog
     * only while it shows; otherwise no TrackInfoScrollY is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollable = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollable != null) {
                this.trackInfoScrollY = scrollable.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player with the START action and PLAYER_TYPE 3 unless it is connected or already
     * binding, and binds the cache service unless it is bound. Each receiver is registered only
     * when it is null, so a repeated onStart does not register twice. updateNowPlaying runs last
     * to bring the screen in line with a service that is already connected.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), this.actionBarTheme);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        if (!this.serviceConnected && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
        }
        if (!this.cacheServiceBound) {
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioServiceReceiver = new Radio56937$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio56937$SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null)
            {
                this.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if(playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56937.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56937.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56937.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56937.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56937.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio56937$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
            {
                this.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        this.updateNowPlaying();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache sync, unbinds the services, unregisters the receivers and stops
     * progress updates. The cached title and seek bar views are forgotten, so the next updates
     * look them up again.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Radio56937_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceConnected) {
            this.unbindService(this.playerConnection);
            this.serviceConnected = false;
            this.serviceBinding = false;
        }
        if (this.cacheServiceBound) {
            this.unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (this.timeCurrent != null) {
            this.timeCurrent.removeCallbacks(this.progressUpdater);
        }
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {

        AudioService service = this.audioService;
    }
} /* end class Radio56937 */
