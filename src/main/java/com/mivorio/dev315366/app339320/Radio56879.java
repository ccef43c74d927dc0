/*
 * Shows a radio playlist in a list and drives a bound playback service and a bound cache service
 * from it, for playing, skipping, sharing, caching and inspecting tracks. The playlist is either
 * built at once from resource arrays or, when those arrays can expand, requested from
 * Radio56879_PlaylistManager, whose broadcasts return it through that manager's static
 * current-playlist slot. Commands go to the playback service as intents. Its broadcasts update the
 * title, elapsed time, seek bar and buttons, but only while it holds this activity's playlist.
 * onStart binds and registers, and onStop saves, unbinds and unregisters, so callbacks must allow
 * audioService and audioCacheService to be null.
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
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

public class Radio56879 extends SherlockListActivity implements View.OnClickListener {
    private static boolean useLegacyPlayer = true;
    /**
     * Theme index for the action bar, where -1 means not chosen yet; onCreate replaces -1 with
     * ActionBarHelper.getThemeId. onStart reapplies the theme from it, and share text falls back
     * to the theme name it selects when no track text exists.
     */
    int sourceIndex = -1;
    private SetRingtoneReceiver ringtoneReceiver;
    private SourceType sourceType = SourceType.STREAM;
    /**
     * Created lazily by showMessage and then reused, so a new message replaces the text of the
     * same Toast instead of a fresh Toast being built each time.
     */
    private Toast toast = null;
    private ImageButton playButton; // #play
    private ImageButton pauseButton; // #pause
    
    private ImageButton stopButton; // #stop
    /**
     * Cached title view. playTrack and onStop set it to null: syncPlaybackUi only copies the
     * service's track title while this is null, so clearing it makes the next sync refresh the
     * title and look the view up again.
     */
    private TextView trackTitleView;
    /**
     * Looked up lazily by setElapsedText. It also hosts the posted progressUpdater, which onStop
     * removes from it.
     */
    TextView timeCurrentView; // #time_current
    SeekBar seekBar; // #seekbar
    AudioService audioService;
    /**
     * Bind flags. bindRequested stops onStart from calling bindService again while a playback bind
     * is pending. onStop clears it together with serviceBound, but only when the service was
     * bound; cacheBound alone guards the cache binding.
     */
    boolean cacheBound = false;
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches for the context menu and its handler. They are private and never changed in
     * this class, so with these values the context menu offers track info and share, and
     * selections in groups 1 to 3 are ignored.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item and its action provider from the
     * menu.
     */
    private boolean showShareAction = false;
    Playlist playlist;
    AudioCacheService audioCacheService;
    boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, so runnables that the track info dialog
     * posts to it run on that thread's message loop.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Last text given to setTrackTitle. It is kept even when no title view exists, so
     * onSaveInstanceState can store it and the stop handling can compare it with the no_track
     * string.
     */
    String statusText;
    /**
     * Refresh item found in the last created options menu, or null when the refresh action was
     * removed. While it is null, showRefreshProgress sets progressWhenReady instead of touching
     * the item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that refresh progress was requested before the menu item existed.
     * onCreateOptionsMenu shows the spinner at that point, and the flag survives recreation
     * through the instance state.
     */
    private boolean progressWhenReady;
    /**
     * True when the track arrays can be expanded by the playlist manager. It selects the load and
     * expand path over the static build, makes onStop save the playlist and makes onRestart reload
     * it.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether the refresh item stays in the options menu. onCreate sets it whenever the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Cache sync task from the last refreshList call. onStop cancels it with interruption allowed
     * and drops the reference.
     */
    private CacheSyncTask13 playlistTask;
    private boolean retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;

    /**
     * Both connection helpers are given the activity. Binding happens in onStart and playTrack,
     * and unbinding happens in onStop.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection8(this);
    
    private ServiceConnection cacheConnection = new CacheServiceConnection19(this);
    /**
     * Progress timer that blinks the elapsed time through ScreenBlinker. pauseProgressTimer starts
     * the blinking and showProgressTime stops it.
     */
    ProgressTimer progressTimer = new ProgressTimer(new ScreenBlinker(this));
    /**
     * syncPlaybackUi posts this on timeCurrentView one second ahead while the service plays. Each
     * post first removes any pending copy, so only one update is queued at a time.
     */
    Runnable progressUpdater = new ProgressUpdater9(this);
    /**
     * Shared by all instances. It is only asked whether the list screen uses a logo in the action
     * bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Content of the track info dialog. onCreateDialog(2) inflates it once, and onPrepareDialog(2)
     * fills it on every show; its scroll position is saved with the instance state.
     */
    private View trackInfoView;
    /**
     * Running track info lookup, which is one of RemoteInfoTask, AssetInfoTask or LocalInfoTask.
     * onDestroy cancels it.
     */
    TrackInfoTask loadTask;
    CacheSyncTask13 infoLoadTask;
    /**
     * Item whose info is being fetched. Context group 6 sets it before showing dialog 3, and
     * onPrepareDialog(3) reads it to start the lookup. It is saved so that a recreated activity
     * knows a lookup was pending.
     */
    AudioItem gettingTrackItem;
    /**
     * refreshOnAttach makes refreshList start the first track when the service is stopped or is
     * playing another playlist. onCreate sets it false, and refreshList clears it after use.
     */
    boolean showingTrackInfo, refreshOnAttach;
    /**
     * Values shown in the track info dialog. They are saved to and restored from the instance
     * state under matching keys.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Offset from a list row to a playlist index. It is added on clicks and context menus and
     * subtracted when scrolling to the current track. It is private and never assigned, so it
     * holds 0 and rows and indexes match.
     */
    private int listOffset;
    private ImageView backgroundImage;
    
    /**
     * Builds "title (artist, album, year)" with only the non-empty parts, e.g. title="Song",
     * album="A" and year="B" gives "Song (A, B)". When hasStreamUrl() is true the URI is added
     * after a space. With an empty title the URI is used on its own.
     */
    private String describeTrack(AudioItem item) {
        // Starts empty, so a null item yields the listening_to text with an empty name.
        String trackName = "";
        if (item != null) {
            trackName = item.getTitle();
            if (trackName != null && trackName.length() > 0) {
                // The three parts are read from getArtist, getAlbum and getYear in that order and
                // fill the parentheses in that order, each only when non-empty. For example, an
                // empty artist with album A and year B gives "Song (A, B)", and three empty parts
                // leave just "Song".
                String audioTitle = item.getArtist();
                String audioAlbum = item.getAlbum();
                String audioArtist = item.getYear();
                boolean hasTitle = (audioTitle != null && audioTitle.length() > 0);
                boolean hasAlbum = (audioAlbum != null && audioAlbum.length() > 0);
                boolean hasArtist = (audioArtist != null && audioArtist.length() > 0);
                if (hasTitle || hasAlbum || hasArtist) {
                    trackName += " (";
                    if (hasTitle) {
                        trackName += audioTitle;
                        if (hasAlbum) {
                            trackName += ", " + audioAlbum;
                        }
                        if (hasArtist) {
                            trackName += ", " + audioArtist;
                        }
                    } else if (hasAlbum) {
                        trackName += audioAlbum;
                        if (hasArtist) {
                            trackName += ", " + audioArtist;
                        }
                    } else if (hasArtist) {
                        trackName += audioArtist;
                    }
                    trackName += ")";
                }
                // The stream URI is appended only on this non-empty title branch. With title Song,
                // no other parts and a stream URL, the name becomes "Song" plus a space and the
                // URI.
                if (item.hasStreamUrl()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += item.getUri();
                }
            } else {
                // Without a title the URI stands alone, and a null URI becomes the empty string,
                // so the format argument is never null.
                trackName = item.getUri();
                if (trackName == null || trackName.length() <= 0) {
                    trackName = "";
                } else {
                    trackName = item.getUri();
                }
            }
        }
        // The assembled name fills the listening_to string resource as its format argument.
        return getString(R.string.listening_to, trackName);
    }
    
    /**
     * Checks run in a fixed order, and the first failure shows a long toast. External storage must
     * be mounted, a playlist must exist, the position must give an item, and the item must not be
     * a live stream; a ringtone also needs a phone-capable device. Only then is SetRingtoneService
     * started with the item, the playlist folder and the ringtone type. ringtoneType must be one
     * of the three types soundTypeName maps, since it throws for any other whenever a message is
     * built.
     */
    private void setAsSound(int position, int ringtoneType) {
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    boolean isLiveStream = item.getSourceType().isLive(); 
                    if (isLiveStream) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!isVoiceCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // SetRingtoneReceiver, registered in onStart, listens for this service's
                        // RINGTONE_SET and ERROR actions.
                        Intent servIntent = new Intent(this, SetRingtoneService.class);
                        servIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
                        servIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        servIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(servIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing maxTime as
     * MAX_AGE_MILLISECS. onCreate passes 0 when track info is being shown and one day otherwise;
     * onRestart passes one day. The answer comes back asynchronously as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast. PlaylistManagerReceiver handles it and falls back to
     * expandPlaylist when nothing was loaded.
     */
    private void loadPlaylist(long maxTime) {
        Intent loadIntent = new Intent(
            "com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.action.LOAD", 
            null,
            this,
            Radio56879_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56879_playlist.json");
        loadIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxTime);
        startService(loadIntent);
    }

    /**
     * Binds the current playlist to the list. The first call creates the PlaylistAdapter, and
     * later calls swap the playlist into the existing adapter. It then restores the scroll
     * position written by saveListPosition, optionally starts playback when refreshOnAttach is
     * set, and starts a fresh CacheSyncTask13. A null list argument skips all of this; otherwise
     * the argument is only used for that check and the list view is fetched again.
     */
    private void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56879));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // Restore saved list position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 put the first row at the top when no position has been saved yet.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                list = getListView();
                list.setSelectionFromTop(index, top);
            }
            if (refreshOnAttach && playlist != null && audioService != null) {
                // Worked out before the isStopped() and isActive() checks, which decide whether to start from the
                // first track.
                boolean equalPlaylist = playlist.containsPlaylist(audioService.getPlaylist());
                // A stopped service, or an active one holding another playlist, restarts from
                // track 0. A service already playing this playlist is left alone.
                if (audioService.isStopped()) {
                    playTrack(0);
                } else if (audioService.isActive() && !equalPlaylist) {
                    //a different playlist is currently playing, need to switch over to this one
                    playTrack(0);
                }
                refreshOnAttach = false;
            }
            // The task gets a back reference to the activity through its radio field before
            // execute. onStop cancels whichever task was started last.
            playlistTask = new CacheSyncTask13();
            playlistTask.radio = this;
            playlistTask.execute();
        }
    }

    /**
     * Applies the play order to the activity's playlist and to the service's playlist, which can
     * be different objects. It then stores the enum name under PLAYLIST_MODE in the shared
     * AudioActivity preferences with a synchronous commit. A null or empty message, which the
     * options menu passes, skips the toast.
     */
    private void setPlayOrder(PlaylistMode playMode, String successMsg) {
        if (playlist != null) {
            playlist.setPlaylistMode(playMode);
        }
        Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(playMode);
        }
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", playMode.name());
                ed.commit();
            }
        }
        if (successMsg != null && successMsg.length() > 0) {
            showMessage(successMsg);
        }
    }

    /**
     * Follows the same pattern as setPlayOrder for the repeat mode, which is stored under
     * REPEAT_MODE. The service gets the mode directly rather than through its playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String successMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }
        if (successMsg != null && successMsg.length() > 0) {
            showMessage(successMsg);
        }
    }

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
     * Shows exactly one of play and pause. The flag is ANDed with isPlaybackActive, so the play
     * button shows whenever no service is bound or the service holds another playlist, even if
     * something is playing.
     */
    private void updatePlayPauseButtons(boolean playingOrPreparing) {
        playingOrPreparing = playingOrPreparing && isPlaybackActive();
        if (playButton==null) {
            playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingOrPreparing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton==null) {
            pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingOrPreparing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for it. An unbound cache always reads as not cached.
     */
    boolean isCachedFile(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Starts the track at a playlist index. The index is set on the playlist first, and the item
     * is then taken from the list adapter, so refreshList must already have set one. Nothing is
     * sent unless both the item and the service exist. The service receives this playlist with
     * autoplay off and a play intent carrying TRACK_INDEX.
     */
    void playTrack(int position) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(position);
    	}
    	
        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
            startService(playIntent);
            
            // Clearing the cached title view makes syncPlaybackUi copy the new track title. If the
            // service is not bound yet, the same play intent is used to bind; otherwise the screen
            // syncs at once.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                syncPlaybackUi();
            }
        }
    }

    // Hands the given playlist to the audio service, carrying over the
    // current track and player state from the service's own playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.clearCache();
                // Index carry-over happens only when the service's playlist is not the activity's
                // current playlist object. A service playlist that does not contain the new one
                // stays in place, and the method returns without handing anything over.
                if (!audioPlaylist.isSameAs((Object) playlist)) {
                    if (!audioPlaylist.containsPlaylist(newPlaylist)) {
                        return;
                    }
                    //update audio playlist index to the destination item
                    int trackPosition = audioPlaylist.getCurrentIndex();
                    // The service's index is trusted only when it is set and points at the item
                    // the service is actually playing. Otherwise the playing item is looked up in
                    // the new playlist, first as an object and then by URI. For example, a service
                    // at index 4 whose item is found at index 2 of the new list by URI gives 2,
                    // and no playing item gives -1.
                    if (trackPosition == -1 || !AudioItem.isSame(audioPlaylist.getItem(trackPosition), audioService.getCurrentItem())) {
                        AudioItem trackItem = audioService.getCurrentItem();
                        if (trackItem != null) {
                            trackPosition = newPlaylist.indexOf(trackItem);
                            if (trackPosition == -1) {
                                trackPosition = newPlaylist.indexOfUri(trackItem.getUri());
                            }
                        } else {
                            trackPosition = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackPosition)) {
                        newPlaylist.setCurrentIndex(trackPosition);
                    }
                }
                // Copied even when the service already holds the same object, so the new playlist
                // reports the service's player state.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Looks the view up once and skips silently when the layout has no time_current view.
     */
    void setElapsedText(String elapsedText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(elapsedText);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings for messages. Any other value
     * throws IllegalArgumentException.
     */
    private String soundTypeName(int ringtoneType) {
        String soundName;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            soundName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            soundName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            soundName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return soundName;
    }

    /**
     * statusText is updated before the view lookup, so the text is remembered even when no title
     * view exists.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Always returns OFF. Both playlist broadcasts apply it, so a newly loaded or expanded
     * playlist starts with repeat off.
     */
    private RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * progressTimer.stopBlinking() is called before the time view is shown, and only when the view
     * is already found.
     */
    void showProgressTime() {
        if (progressTimer != null && timeCurrentView != null) {
            progressTimer.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the seek bar and elapsed text back to zero. It looks the seek bar up first because
     * onStop clears the cached reference.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setElapsedText("0:00");
    }

    /**
     * Paused playback is shown by letting the progress timer blink. showProgressTime stops the
     * blinking when playback shows time again.
     */
    private void pauseProgressTimer() {
        if (progressTimer != null) {
            progressTimer.startBlinking();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper is told before the superclass handles the press, which by default
        // finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the buttons wired to this listener. A null view or an id not listed does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
            // Sends this playlist to the service and starts it at the playlist's current index, or
            // at 0 without a playlist. PLAYER_TYPE 3 is the same value onStart binds with.
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist!=null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                }
                break;
            // Pause and stop only send intents. The screen changes when the service broadcasts its
            // new state.
            case R.id.pause:
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            // When the service plays this playlist, the skip goes to the service. Otherwise only
            // the playlist's cursor moves, and the list is redrawn so the highlighted row follows
            // it.
            case R.id.prev:
                if (isPlaybackActive()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                if (isPlaybackActive()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            // Toggles shuffle: SEQUENTIAL turns shuffle on, and any other mode turns it off.
            case R.id.indicator_shuffle_box:
                if (currentPlayOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlayOrder(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlayOrder(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
                break;
            case R.id.indicator_repeat_box:
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. It reads the playlist's
                // mode and treats a missing playlist as OFF.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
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
                break;
            }
        }

    }  

    /**
     * Context menu items carry the list row as their item id and the action as their group id.
     * Adding listOffset turns the row into a playlist index, so with listOffset 0 the third row
     * gives item id 2 and index 2. onCreateContextMenu only adds groups 1, 2, 3, 4 and 6, but
     * groups 11 to 19 are handled here as well. An id of -1 and unknown groups go to the
     * superclass, and handled stays true for every known group even when its action was skipped.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int position = item.getItemId();
        if (position != -1) {
            position+=listOffset;
            switch (item.getGroupId()) {
            case 1:
                // Groups 1 to 3 run only while their feature switch is on. setAsSound does the
                // remaining checks.
                if (ringtoneEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationSoundEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmSoundEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                // Sharing uses describeTrack for the selected item and falls back to the theme
                // name when that text is empty. The ACTION_SEND intent is started only when an
                // item was found.
                if (shareEnabled) {
                    String shareText = "";
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            shareText = describeTrack(audioItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, sourceIndex));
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
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        final boolean isLive = audioItem.getSourceType().isLive(); 
                        // Remembers the item for onPrepareDialog(3), which starts the lookup when
                        // the progress dialog is shown.
                        gettingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Downloading only applies to cacheable items that are not live streams; the
                    // third argument of download() is the same as the AUTOPLAY extra in the
                    // intent.
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLive()) {
                        // A bound cache service is called directly. Otherwise the request goes as
                        // a DOWNLOAD intent that starts the cache service with the URI.
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                            final Intent downloadIntent = new Intent(
                                    "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            // Works like group 11, but autoplay is false in both the direct call and the intent.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                            final Intent downloadIntent = new Intent(
                                    "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; without a binding the selection does
                // nothing.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            // Groups 14 and 15 both start the track at the selected index.
            case 14:
                playTrack(position);
                break;
            case 15:
            	playTrack(position);
                break;
            case 16:
                //pause track
                if (audioService != null && playlist != null && playlist.containsPlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    // Only the track the service is on, within this playlist, can be paused from
                    // here; other rows are ignored.
                    audioService.notifyPlaylistChanged();
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case 17:
                //stop track
                if (audioService != null && playlist != null && playlist.containsPlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    // As with pause, the service is notified and autoplay is turned off before the
                    // stop intent, and only for the service's current track in this playlist.
                    audioService.notifyPlaylistChanged();
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    // When the item is the active one, the service releases the track before the
                    // cache is told.
                    boolean removeItem = playlist.containsPlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    // The list is redrawn only when something was actually done, which needs
                    // either the active-track case or a bound cache service.
                    boolean itemRemoved = false;
                    if (removeItem) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        audioService.releaseCurrentTrack();
                        if (audioCacheService != null) {
                            // getUri(position) is passed to the cache with 0 as the second argument,
                            // in both branches.
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        itemRemoved = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        itemRemoved = true;
                    }
                    if (itemRemoved) {
                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                //delete cached copy
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // A bound cache service deletes the copy directly. Otherwise a DELETE
                        // intent with the URI starts the cache service.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(audioItem.getUri());
                        } else {
                            final Intent deleteIntent = new Intent(
                                    "com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                            startService(deleteIntent);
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
     * Sets up the list screen. It inflates the control bar into its stub, wires play, pause and
     * stop, themes the action bar, registers the list for context menus and loads the background.
     * It then restores saved fields from icicle and chooses how to get the playlist. The choices
     * are: ask the manager to load it, build it at once from the resource arrays, or, while the
     * manager is already loading, wait for its broadcast.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);
        ViewStub controls = (ViewStub) this.findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            // NO_ID makes the inflated layout keep its own id instead of having it replaced.
            controls.setInflatedId(View.NO_ID);
            View controlsView = controls.inflate();
            if (controlsView == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) controlsView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // A parse failure keeps the layout's own text colour.
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        //nothing to do here
                    }
                }
            }
        }
        if (playButton==null) {
            playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton==null) {
            pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton==null) {
            stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // The theme is chosen only once, so an index that is already set is kept.
        if (sourceIndex==-1) {
            sourceIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, sourceIndex);
        }
        ListView list = getListView();
        registerForContextMenu(list);
        backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56879_background_image);
        }
        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB colour with alpha 0x7f: a roughly half-transparent dark grey laid over the
            // background image.
            frosting.setBackgroundColor(0x7f333333);
        }
        boolean showTrackInfo = false;
        if (icicle != null) {
            // Both the local and the field get the saved flag. A pending lookup item also forces
            // the local flag, which later selects a max age of 0 for loading.
            showTrackInfo = showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            gettingTrackItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            if (gettingTrackItem != null) {
                showTrackInfo = true;
            }
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            // The saved status text is shown again before any service is bound.
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        refreshOnAttach = false;
        // When the manager is idle, an expandable playlist is loaded asynchronously. A fixed one
        // is built here from the track arrays with the current play order and repeat off, and is
        // shown at once.
        if (!Radio56879_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.canExpand(this,
                R.array.Radio56879_track_types, 
                R.array.Radio56879_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                boolean refresh = showingTrackInfo || showTrackInfo;
                loadPlaylist(refresh ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                playlist = new PlaylistBuilder(this).
                    setName("Radio56879/radio_playlist_339320_315366_56879").
                    setResources(this,
                        R.array.Radio56879_track_files, 
                        R.array.Radio56879_track_titles, 
                        R.array.Radio56879_track_descriptions, 
                        R.array.Radio56879_track_types ).
                    setLoadMode(PlaylistLoadMode.AUTOMATIC).
                    setPlaylistMode(currentPlayOrder()).
                    setRepeatMode(RepeatMode.OFF).
                    setOwner(getClass().getName()).
                    build();
                refreshList(list);
            }
        } else {
            // While the manager is still loading, the playlist arrives later by broadcast. Only a
            // fresh start recomputes the expandable flags, because a recreation has already
            // restored them from icicle. A running expansion shows the refresh spinner.
            if (icicle == null) { 
                //restore playlist expandable state
                playlistExpandable = Playlist.canExpand(this,
                    R.array.Radio56879_track_types, 
                    R.array.Radio56879_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio56879_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this);
        AnalyticsHelper.track(this);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    /**
     * Builds the menu for one row. Items use the raw row as their id, and onContextItemSelected
     * adds listOffset again, so the offset is applied once on each side. Nothing is added when the
     * row maps to no valid playlist index, and the track info entry appears only when an item
     * exists. The ringtone entry also needs a phone-capable device.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast relies on the menu being registered for the list view in onCreate, because a
        // list view supplies adapter context info.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position+listOffset;
        AudioItem audioItem = null;
        if (playlist != null && playlist.isValidIndex(position)) {
            audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
	        if (ringtoneEnabled && isVoiceCapable()) {
	            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	        }
	        if (notificationSoundEnabled) {
	            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmSoundEnabled) {
	            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
	        if (shareEnabled) {
	            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        }
        }
    }

    /**
     * Creates the managed dialogs once per id. Id 0 comes from DialogFactory, and id 2 is the
     * track info box built on trackInfoView. Id 3 is an indeterminate progress dialog with
     * CancelLoadListener3 attached for cancellation. onPrepareDialog fills their contents on each
     * show, and other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 0:
            dialog = DialogFactory.create(this);
            break;
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(
                    R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title) 
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
            .setOnCancelListener(new DismissCancelListener(this))
            .create();
            break;
        case 3:
            ProgressDialog gettingDialog = new ProgressDialog(this);
            dialog = gettingDialog;
            gettingDialog.setMessage(getString(R.string.getting_track_info));
            gettingDialog.setIndeterminate(true);
            gettingDialog.setOnCancelListener(new CancelLoadListener3(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu, then the default one. The share item either gets an action provider
     * with its own history file and the current share intent, or is removed when showShareAction
     * is false. The refresh item is kept and remembered only when needRefreshAction is set, and a
     * spinner requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareMenuProvider = 
                    (ShareActionProvider) shareMenuItem.getActionProvider();
                // The share intent is built here when the menu is created, so it describes the
                // track at that moment.
                shareMenuProvider.setShareHistoryFileName("share_history.xml");
                shareMenuProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        boolean handled = super.onCreateOptionsMenu(menu);

        return handled;
    }

    /**
     * Cancels the track info lookup with interruption and forgets the pending item and the service
     * reference. It then clears the background image's drawables so the view no longer holds the
     * bitmap. Bindings and receivers were already released in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        gettingTrackItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Converts the row to a playlist index and starts that track; a negative result is ignored.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position,
            long id) {
        int clickPlaylistPos = position+listOffset;
        if (clickPlaylistPos >= 0) {
            playTrack(clickPlaylistPos);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Handles menu ids in a switch, then offers anything still unhandled to ActionBarHelper and
     * finally to the superclass. The shuffle items, and the repeat items when there is no
     * playlist, leave handled false and so continue down that chain.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved first, so refreshList can restore it after the expanded
            // playlist arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            Intent sendIntent = buildShareIntent();
            startActivity(sendIntent);
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlayOrder(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlayOrder(PlaylistMode.SEQUENTIAL, null);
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
                AudioService service = audioService;
                if (service != null && playlist.containsPlaylist(service.getPlaylist()) && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    // Scrolls only when the service plays this playlist and its current index is
                    // valid; otherwise the no_current_track toast is shown. The row to select is
                    // the index minus listOffset.
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    handled = true;
                    break;
                }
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

    /**
     * Saves the list position and current track on every pause, so refreshList can restore them
     * later.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills dialog 2 from the saved track info fields and starts the lookup for dialog 3.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {  
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Runs only while info is meant to be shown and the view exists. Each of artist,
            // album, year, shoutcast and description shows its heading, rule and text when
            // non-empty, and hides all three otherwise. The title always shows, using
            // track_has_no_title when empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLine = trackInfoView
                        .findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView
                        .findViewById(R.id.album_heading);
                View albumLine = trackInfoView
                        .findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView
                        .findViewById(R.id.year_heading);
                View yearLine = trackInfoView
                        .findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                 
                View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView
                            .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog is laid out.
                            // ScrollToRunnable2 gets the activity, which holds trackInfoScrollY.
                            scrollView.post(new ScrollToRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // The lookup type follows the item: live streams use a remote lookup, asset items
            // read from app assets, and all others read their URI locally.
            final AudioItem infoItem = gettingTrackItem;
            if (infoItem != null) {
                final boolean isLive = infoItem.getSourceType().isLive(); 
                if (isLive) {
                    RadioMetadataCallback2 cb = new RadioMetadataCallback2(this, infoItem);
                    
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(cb);
                    loadTask = remoteInfoTask;
                    remoteInfoTask.execute(new String[] {infoItem.getUri()} );
                } else {
                    TrackInfoCallback12 cb = new TrackInfoCallback12(this, infoItem);
                    if (infoItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(cb);
                        loadTask = assetInfoTask;
                        try {
                            String assetFileName = infoItem.getUri();
                            // Asset names are relative to the playlist folder when one is set, so
                            // folder audio with URI a.mp3 opens audio/a.mp3.
                            String assetFolder = (playlist != null) ? playlist.getFolder() : null;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                assetFileName = assetFolder + '/' + assetFileName; 
                            }
                            AssetFileDescriptor assetFile = getAssets().openFd(assetFileName);
                            assetInfoTask.execute(new AssetFileDescriptor[] { assetFile });
                        } catch (IOException ex) {
                            // When the asset cannot be opened, the lookup is abandoned and its
                            // state cleared, and ShowTrackInfoRunnable3 is posted with the item
                            // instead.
                            ex.printStackTrace();
                            loadTask = null;
                            gettingTrackItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable3(this, infoItem));
                            }
                        }
                    } else {
                        LocalInfoTask localInfoTask = new LocalInfoTask(cb);
                        loadTask = localInfoTask;
                        localInfoTask.execute(new String[] {infoItem.getUri()} );
                    }
                }

            } else if (handler != null) {
                // Showing dialog 3 with no pending item posts TrackInfoErrorRunnable8.
                handler.post(new TrackInfoErrorRunnable8(this));
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react. A saved status of EXPANDED expands again, SAVED reloads
     * with a one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Radio56879_PlaylistManager.getSavedStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * Only parks the list state; onResume applies it once the list is ready.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    /**
     * Marks that a configuration change is retaining state; onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate and onRestoreInstanceState read back. The pending item is
     * written only when set. The dialog scroll position is read from the view and written only
     * while track info is showing; otherwise no scroll value is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState",listState);  
        if (gettingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Rebinds and re-registers what onStop released. The playback service is bound with a START
     * intent unless it is already bound or a bind is pending, and the cache service is bound
     * whenever it is not. Each of the three receivers is registered only when its field is null,
     * which onStop restores. A final syncPlaybackUi covers a service that is still connected.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.applyTheme(getSupportActionBar(), sourceIndex);
        // Refreshed from PodcastPreferences on each start.
        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // Binds with PLAYER_TYPE 3, the same value the play button sends.
            Intent playIntent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        syncPlaybackUi(); // in case the service is already bound

    }

    /**
     * Releases everything onStart acquired. An expandable playlist is saved unless the manager is
     * already saving, and the cache sync task is cancelled. Both services are unbound, all
     * receivers are unregistered and set to null, and the pending progress update is removed. The
     * cached title view and seek bar are dropped so they are looked up again, and the refresh
     * spinner is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio56879_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (playlistTask != null) {
            playlistTask.cancel(true);
            playlistTask = null;
        }
        if (serviceBound) {
            // Resetting bindRequested here lets the next onStart bind again.
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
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
        if (timeCurrentView != null) {
            // Removing the posted updater keeps it from running while the activity is stopped.
            timeCurrentView.removeCallbacks(progressUpdater);
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Called from the connection and progress helpers without an activity, so it has no screen to
     * redraw; they redraw theirs with syncPlaybackUi.
     */
    static void refreshPlaybackState() {
    }

    /**
     * Order of preference: the activity's playlist, then the service, then SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode currentPlayOrder() {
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
     * Stores the first visible row and its pixel offset from the list top. A row scrolled 30
     * pixels off the top is saved as its index with top -30, which setSelectionFromTop in
     * refreshList restores exactly. With no rows the offset is 0. When a playlist exists, the
     * player state and current track index are stored alongside.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        //Save the position to your preferences
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are stored before onPause returns.
                ed.commit();
            }
        }
    }

    /**
     * The gate for most screen updates. It is true only when the service is bound and this
     * activity's playlist contains the service's playlist, so broadcasts about other playback are
     * ignored.
     */
    final boolean isPlaybackActive() {
        return audioService != null && playlist != null && playlist.containsPlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE marks a device without
     * voice.
     */
    private boolean isVoiceCapable() {
        TelephonyManager telephony = 
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
        return telephony == null
                || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the plain text ACTION_SEND intent used by the share item and its action provider.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        // The text for the playing track comes from the service and is left out when it is empty
        // or the "no track" text; the URI is added when hasStreamUrl() is true. Otherwise the
        // playlist's current item is described.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName = audioService.getTrackTitle();
            if (trackName != null
                    && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackName);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasStreamUrl()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex()!=-1) {
            // Without a current service track, the playlist's current item is described, but only
            // when an index is set.
            shareText = describeTrack(playlist.getCurrentItem());
        }
        // Empty text falls back to the theme name in the listening_to format.
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, sourceIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }
    
    /**
     * Puts the indeterminate spinner into the refresh item. If the item does not exist yet, it
     * sets progressWhenReady, which onCreateOptionsMenu honours later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }
    
    /**
     * Also clears the deferred request, so a later menu creation does not show the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Redraws title, elapsed time and buttons from the service, but only while it plays this
     * playlist. The title is fetched only when the title view is not cached, and a position of -1
     * shows 0:00. A playing service schedules progressUpdater.
     */
    final void syncPlaybackUi() {
        if (audioService != null) {
            boolean activePlaylist = isPlaybackActive();
            if (activePlaylist) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getTrackTitle());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setElapsedText(TimeFormatter.format(pos));
                    } else {
                        setElapsedText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        if (timeCurrentView != null) {
                            // One progress update is scheduled a second from now while playing.
                            timeCurrentView.removeCallbacks(progressUpdater);
                            timeCurrentView.postDelayed(progressUpdater, 1000);
                        }
                    }
                } else {
                    setElapsedText("0:00");
                }
                boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
            }
        }
    }

    /**
     * The SAVE intent carries only the file name. The playlist itself is handed over through the
     * manager's static slot, which is set before the service is started.
     */
    final void savePlaylist() {
        Intent savePlaylistIntent = new Intent(
                "com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.action.SAVE", 
                null,
                this,
                Radio56879_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56879_playlist.json");
        Radio56879_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    /**
     * Asks the manager to rebuild the playlist from the resource arrays. A fresh playlist with the
     * same name, the current play order and repeat off goes into the manager's static slot. The
     * intent carries the array resource ids and file name with SAVE_AFTER_EXPANDING set. The
     * spinner shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives. If the builder
     * returns null, a toast is shown and the list is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        boolean expanding = true;
        Intent expandIntent = new Intent(
            "com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.action.EXPAND", 
            null,
            getApplicationContext(),
            Radio56879_PlaylistManager.class);
        Playlist p = new PlaylistBuilder(this).
            setName("Radio56879/radio_playlist_339320_315366_56879").
            setLoadMode(PlaylistLoadMode.AUTOMATIC ).
            setPlaylistMode(currentPlayOrder()).
            setRepeatMode(RepeatMode.OFF).
            setOwner(getClass().getName()).
            build();
        if (p != null) {
            Radio56879_PlaylistManager.setCurrentPlaylist(p);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56879_track_files);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56879_track_titles);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56879_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56879_track_types);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56879_playlist.json");
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            expanding = false;
        }
        if (!expanding) {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Turns playback service broadcasts into screen updates. Every action is ignored unless
     * isPlaybackActive, so another playlist's playback never changes this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (isPlaybackActive()) {
                if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(intentAction)) {
                    String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
                    // valueOf needs the STATE extra to be an exact enum name; a missing extra or
                    // an unknown name throws.
                    PlayerState state = PlayerState.valueOf(stateName);
                    switch (state) {
                    // Preparing shows the new title, the pause button and a zeroed position.
                    // Stopped clears progress, and also the title unless it already shows
                    // no_track. Playing resyncs from the service, and Paused shows play and starts
                    // the blinking.
                    case Preparing: 
                        if (audioService != null) {
                            setTrackTitle(audioService.getTrackTitle());
                        }
                        updatePlayPauseButtons(true);
                        showProgressTime();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setElapsedText("0:00");
                        break;
                    case Stopped: 
                        resetProgress();
                        updatePlayPauseButtons(false);
                        showProgressTime();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        syncPlaybackUi();
                        updatePlayPauseButtons(true);
                        showProgressTime();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        pauseProgressTimer();
                        break;
                    default:
                        break;
                    }

                    // Every state change redraws the rows so the playing indicator follows.
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(intentAction)) {
                    if (seekBar != null) {
                        // The position extra, defaulting to 0, goes to the seek bar when it is
                        // cached and always to the elapsed text.
                        int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setElapsedText(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                        setElapsedText(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                    String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes no_track. While the player is stopped, any other text is
                    // blanked unless the title already shows no_track.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = getString(R.string.no_track);
                    } else if (audioService != null && audioService.getPlayerState() == PlayerState.Stopped) {
                        //while stopped, clear any text other than the 'no track' text
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                    setTrackTitle(nowPlayingText);
                } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(intentAction)) {
                } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(intentAction)) {
                    // An error message replaces the title; a missing message leaves the title
                    // unchanged.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (!"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
                "com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(intentAction);
            }
        }

    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio56879 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Applies playlist manager results. LOADED and EXPANDED both adopt the manager's current
     * playlist, and NOT_LOADED falls back to expanding. An ERROR with status ERROR_EXPANDING hides
     * the spinner, and SAVED needs no action.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
                // Computed before the field is replaced, so it tests the old playlist. It is true
                // when the service has no playlist or its playlist contains the old one, in which
                // case the new playlist takes over in the service.
                boolean equalPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().containsPlaylist(playlist));

                Playlist currentPlaylist;
                // Both modes are read before the swap, so the play order carries over from the old
                // playlist while repeat is set to OFF.
                RepeatMode repeatMode = getRepeatMode();
                PlaylistMode playMode = currentPlayOrder();
                currentPlaylist = Radio56879_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playMode);
                    
                    // syncServicePlaylist carries the service's track index and state into the new
                    // playlist before the list is rebuilt and the result saved.
                    syncServicePlaylist(playlist);
                    
                    refreshList(getListView());
                    savePlaylist();

                    if (equalPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.notifyPlaylistChanged();
                    }
                    syncPlaybackUi();
                    // A service paused on this playlist gets the blinking timer back after the
                    // resync.
                    if (audioService !=null && isPlaybackActive() 
                           && audioService.getPlayerState() == PlayerState.Paused) {
                        pauseProgressTimer();
                    }
                }
            } else if ("com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
                // Same takeover test as for LOADED, made before the swap. Unlike LOADED, this path
                // neither saves, since the manager was asked to save after expanding, nor resyncs
                // the playback screen.
                boolean equalPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().containsPlaylist(playlist));

                Playlist currentPlaylist;
                RepeatMode repeatMode = getRepeatMode();
                PlaylistMode playMode = currentPlayOrder();
                currentPlaylist = Radio56879_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playMode);
                    
                    syncServicePlaylist(playlist);
                    
                    refreshList(getListView());

                    if (equalPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.notifyPlaylistChanged();
                    }
                }
                // The spinner is hidden even when the manager returned no playlist.
                hideRefreshProgress();
            } else if ("com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
            } else if ("com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
                String status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The status extra must name a PlaylistStatus constant, otherwise valueOf
                    // throws.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status); 
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
            return;
        }
    }

    
}
