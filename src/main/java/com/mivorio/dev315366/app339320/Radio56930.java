/*
 * Android list activity for one radio playlist that shows its tracks, drives a bound audio service
 * through start-service intents and mirrors the service's state through three broadcast receivers.
 * The playlist is built from resource arrays, or, when those arrays are expandable, comes from a
 * background playlist manager that loads, expands and saves a JSON file and hands the result back
 * through a static holder. onStart binds the audio and cache services and registers the receivers,
 * and onStop saves the playlist, unbinds and unregisters, pairing each registration within one
 * start/stop cycle.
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

public class Radio56930
        extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * Shared by all instances; used only to ask whether the action bar should show a logo for the
     * list screen.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    private Radio56930$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The background cache sync started by the latest refreshList; onStop cancels it.
     */
    private CacheSyncTaskLegacy loadTask;
	private View trackInfoView;
    /**
     * Track info dialog contents and scroll offset, written in onSaveInstanceState and read back
     * in onCreate so the dialog can be refilled after recreation.
     */
    int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The item whose info is being fetched; set when track info is chosen, cleared when the asset
     * cannot be opened or in onDestroy, and saved so a recreated activity knows a fetch was
     * pending.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info task, cancelled in onDestroy.
     */
    TrackInfoTask currentTask;

    /**
     * True when the resource arrays describe an expandable playlist; it decides whether onStop
     * saves through the manager and whether onRestart reloads.
     */
    private boolean playlistExpandable;

    /**
     * When set, the next refreshList starts track 0 if the service is stopped, or paused on
     * another playlist; onCreate clears it.
     */
    boolean needsSync;

    private boolean retainingConfig;

	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then dropped so it is
	 * applied only once.
	 */
	private Parcelable listState;

    /**
     * Exists only after the options menu is built; until then showRefreshProgress records the
     * request in refreshPending, and onCreateOptionsMenu starts the spinner once the item exists.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshPending;
	/**
	 * Decides whether the refresh item stays in the options menu; expandable playlists set it.
	 */
	private boolean needRefreshAction;

	boolean showingTrackInfo;

	/**
	 * Added to each list position to get a playlist index; it starts at 0.
	 */
	private int listOffset;
    Playlist playlist;

    SeekBar seekBar;
	TextView timeCurrentView;
    private TextView trackTitleView;
	private ImageView backgroundImage;

    private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

    /**
     * The last text given to setTrackTitle; the receivers compare it with the no-track string, and
     * it is saved across recreation.
     */
    String statusText;

    /**
     * Null until bound and after onDestroy, so every use checks it first.
     */
    AudioService audioService;
    private Radio56930$AudioServiceReceiver audioServiceReceiver;
	boolean bound;
    AudioCacheService audioCacheService;
	private Radio56930$SetRingtoneReceiver ringtoneReceiver;

    /**
     * -1 means the theme color has not been read; onCreate fetches it once.
     */
    int themeColor = -1;

    private SourceType playerType = SourceType.STREAM;

  private Toast toast = null;

    /**
     * bindRequested keeps onStart and playTrack from binding a second time before serviceBound
     * becomes true; onStop clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Feature switches for the context menu and share action; as initialized, only per-track
     * sharing is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;

    boolean timeVisible = false;

    /**
     * Posts dialog fallback work so it runs after onPrepareDialog returns.
     */
    private final Handler mainHandler = new Handler();

    private int displayRotation = -1;

    /**
     * One connection per service; the same instances must be passed to unbindService in onStop.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection3(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection8(this);

    /**
     * The receiver starts and stops progressTicker; progressUpdater is posted on the elapsed view
     * by updateNowPlaying and removed in onStop.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(new ToggleVisibilityRunnable(this));
	Runnable progressUpdater = new ProgressUpdateRunnable4(this);

    /**
     * Managed dialog ids passed to showDialog and dispatched in onCreateDialog and
     * onPrepareDialog.
     */
    private static final int ABOUT_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;

    /**
     * Shared-preferences file for shuffle and repeat modes; list position and player state go to
     * the activity's own getPreferences store instead.
     */
    private static final String PREFS_NAME = "com.mivorio.dev315366.app339320.AudioActivity";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";

    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";

    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";

	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

    /**
     * Build the "listening to" text for an audio item
     */
    private String getNowPlayingText(AudioItem item) {
        // Builds "title (artist, album, year)" from only the parts present: title Song with album
        // Live alone gives "Song (Live)", and with artist A and year Y gives "Song (A, Y)". An
        // empty title falls back to the URI alone, and a null item leaves the text empty before
        // formatting.
        String nowPlayingText = "";

        if (item != null) {
            // Track title
            String title = item.getTitle();

            if ((title != null) && (title.length() > 0)) {
                nowPlayingText = title;

                // Additional details
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                // The bracket opens only when some detail exists, so a bare title gets no empty
                // "()".
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlayingText = nowPlayingText + " (";

                    // The first present part starts the list without a comma and each later one is
                    // prefixed with ", ".
                    if (hasArtist) {
                        nowPlayingText = nowPlayingText + artist;

                        if (hasAlbum) {
                            nowPlayingText = nowPlayingText + ", " + album;
                        }
                        if (hasYear) {
                            nowPlayingText = nowPlayingText + ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        nowPlayingText = nowPlayingText + album;

                        if (hasYear) {
                            nowPlayingText = nowPlayingText + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        nowPlayingText = nowPlayingText + year;

                    }
                    nowPlayingText = nowPlayingText + ")";
                }

                // Append the URI if the item asks for it
                if (item.shouldShowUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText = nowPlayingText + " ";
                    }
                    nowPlayingText = nowPlayingText + item.getUri();
                }
            }
            else {
                // An untitled item shows its URI alone; a null or empty URI leaves the text empty.
                String fileName = item.getUri();

                if ((fileName != null) && (fileName.length() > 0)) {
                    nowPlayingText = item.getUri();
                }
            }
        }

        // Every result, even an empty one, is wrapped in the listening_to format string.
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Set an audio track as the phone ringtone/notification sound/alarm
     */
    private void setAsRingtone(final int whichTrack, final int ringtoneType) {
        // Checks run in order: external storage mounted, playlist present, valid index, not a live
        // stream, and for ringtones a phone radio; the first failure shows a toast and no service
        // is started.
        String sdCardState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
            if (playlist != null) {
                // Get selected item
                AudioItem selectedItem;

                if (playlist.isValidIndex(whichTrack)) {
                    selectedItem = playlist.getItem(whichTrack);
                }
                else {
                    selectedItem = null;
                }

                if (selectedItem != null) {
                    // Live streams cannot be saved; getTypeLabel names the requested sound type in
                    // the message.
                    if (selectedItem.getTrackType().isLiveStream()) {
                        // Can't save live stream
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneCapable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        // Only the ringtone type needs telephony; notification and alarm sounds
                        // are still allowed on a device without it.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Start background service to do job
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        // The service gets the item, its audio folder and the RingtoneManager
                        // type; its result comes back as a broadcast to the ringtone receiver.
                        ringtoneIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        ringtoneIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                        ringtoneIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(ringtoneIntent);
                    }
                }
                else {
                    // Unable to get selected item from playlist
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                // There is no playlist
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            // External storage is not mounted
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file, passing maxAge as the
     * MAX_AGE_MILLISECS extra: onCreate and onRestart pass one day, and onCreate passes 0 while a
     * track info dialog is being restored. The answer arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.mivorio.dev315366.app339320.Radio56930.PlaylistManager.action.LOAD", null, this,
                Radio56930_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56930_playlist.json");
        loadIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }
	
	/**
	 * Binds the playlist to the list, restores the saved scroll position, optionally starts
	 * playback and starts a cache sync; a null listView makes the call do nothing. The first call
	 * creates the adapter, and later calls only swap its playlist, which requires the adapter to
	 * be a PlaylistAdapter.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			// Set up the list adapter
			if (getListAdapter()==null) 
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56930));
			} 
			else
			{	
				// Update the listview
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter != null) listAdapter.setPlaylist(playlist);
			}
	
			// Restore list position
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			
			// The per-activity preferences are filled by saveListPosition; missing keys restore
			// the list to the top, index 0 offset 0.
			if (settings != null)
			{
				// Restore track list position
				int listIndex = settings.getInt(LIST_INDEX_KEY, 0);
				int listTop = settings.getInt(LIST_TOP_KEY, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
						
			// Auto-plays track 0 when the service is stopped, or paused on a different playlist,
			// then clears the flag so this happens at most once per set.
			if (needsSync && (playlist != null) && (audioService != null))
			{
				boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());

				if (audioService.isStopped())
				{
					playTrack(0);
				}
				else if (audioService.isPaused() && !isCurrentPlaylist)
				{
					playTrack(0);
				}

				needsSync = false;
			}
			// A new sync task starts on every refresh, and onStop cancels only the latest one.
			loadTask = new CacheSyncTaskLegacy();
			loadTask.radio = this;
			loadTask.execute();
		}
	}

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, since they may
     * be different objects, then stores its name under PREF_PLAYLIST_MODE; a null or empty
     * toastMessage shows nothing.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        // Set playlist mode
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        // Set mode of current playlist, if there is one
        Playlist currentPlaylist = (audioService != null) ? audioService.getPlaylist() : null;

        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
        }

        // Try to save in shared preferences as well
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                // commit writes the preference synchronously before the toast is shown.
                editor.commit();
            }
        }

        // Show confirmation message, if there is one
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Same pattern as setPlaylistMode, but the service itself is told first and the playlist
     * second, and the name is stored under PREF_REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        // Set mode of audio service
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        // Set playlist repeat mode
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Save mode in shared preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        // Show confirmation message, if there is one
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Reuses one Toast, so rapid shuffle or repeat taps replace the shown text instead of queueing
     * new toasts; a null or empty message shows nothing.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * Play and pause are mutually exclusive: pause shows only when isPlaying is true and the
     * service is on this playlist, so while the service plays another list the play button stays
     * visible.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPauseButton = isPlaying && isServicePlayingPlaylist();

        // Show/hide play button
        if (playButton == null) {
            // Buttons are looked up on first use and cached, so a call before onCreate's lookup
            // still finds them.
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Show/hide pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the uri is non-empty and a file exists at the
     * cache path the service gives for it.
     */
    boolean isCached(String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Marks the track as current, hands the playlist to the service and sends the play action with
     * TRACK_INDEX. The item is read through the list adapter, which must already be set, and a
     * null item plays nothing; with no service yet only the playlist's current track changes.
     */
    void playTrack(int whichTrack) {
        if (playlist != null) playlist.setCurrentTrack(whichTrack);

        // Get track name
		AudioItem selectedItem = (AudioItem)getListAdapter().getItem(whichTrack);

        if (selectedItem != null)
        {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
				audioService.setAutoResume(false);
				
                Class<?> serviceType = audioService.getClass();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, serviceType);
                intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", whichTrack);

                startService(intent);

                // Dropping the cached title view makes the next updateNowPlaying look it up and
                // set the title again.
                trackTitleView = null;

                // If the service is not bound yet, it is bound with the same play intent;
                // otherwise the display is refreshed now.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                    } else {
                    updateNowPlaying();
                }
			}
		}
    }

    /**
     * Bring the service's playlist in line with a newly loaded playlist
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Carries the service's current track and player state over to newPlaylist, then makes it
        // the service's playlist. When the service's playlist is neither identical to the
        // activity's playlist nor matching newPlaylist, the method returns and the service keeps
        // what it has.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.prepare();

                // When the service already holds the activity's playlist object, no track mapping
                // is needed.
                if (!servicePlaylist.isIdentical((Object) playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // The service's index is kept only while it still points at the item being
                    // played; otherwise that item is searched in newPlaylist, first as an item,
                    // then by URI, so an item moved from index 3 to 5 in a reordered list yields
                    // 5.
                    int currentTrack = servicePlaylist.getCurrentTrack();

                    if ((currentTrack == -1)
                            || !AudioItem.areEqual(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null) {
                            currentTrack = newPlaylist.indexOf(item);

                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOf(item.getUri());
                            }
                        }
                        else {
                            currentTrack = -1;
                        }
                    }

                    // An index of -1 or out of range leaves newPlaylist's current track as it was.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentTrack(currentTrack);
                    }
                }

                // The player state is copied whenever the service has a playlist, even an
                // identical one.
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Starts only when the elapsed view exists, and makes that view visible.
     */
    void startProgressTicker() {
        if ((progressTicker != null) && (timeCurrentView != null)) {
            progressTicker.start();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the seek bar up again if onStop cleared it, then zeroes it and the elapsed label.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        updateElapsed("0:00");
    }

    void stopProgressTicker() {
        if (progressTicker != null) {
            progressTicker.stop();
        }
    }
	
	/**
	 * True only when service and playlist both exist and the service's playlist matches this one;
	 * the receivers use it to ignore broadcasts about other lists.
	 */
	final boolean isServicePlayingPlaylist()
	{
		boolean ret = (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
		
		return ret;
	}

    /**
     * Prefers the activity playlist's mode, then the service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
				
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	
	/**
	 * Saves list scroll state, track info dialog contents, the refresh flags, the expandable flag
	 * and the title, so onCreate can rebuild them after recreation. pendingTrackInfoItem is
	 * written only when non-null, so onCreate reads null otherwise.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
        super.onSaveInstanceState(outState);

		// Save track list position
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

        // Info task
        if (pendingTrackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackInfoItem);
        }

        // Save the state of any track info dialog
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);

        // The dialog scroll offset is written only while the info dialog is shown; otherwise the
        // key is absent and onCreate restores 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

		// Refresh progress action
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		// Playlist status
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);

        outState.putString("StatusText", statusText);
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
	}
	
    /**
     * Applies the list state from onRestoreInstanceState after the rest of the layout is restored,
     * then clears it so later resumes keep the user's own scrolling.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Restore list position (attempt)
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			
			listState = null;
		}
		
		// Tracking: report resuming activity
		LifecycleTracker.onResume(this);
    }

    /**
     * Saves the list position on every pause, so refreshList can restore it when the activity next
     * builds its list.
     */
    @Override
    protected void onPause() {
        // Tracking: report pausing activity
        LifecycleTracker.onPause(this);

        super.onPause();
		
		// Save list position
		saveListPosition();

        retainingConfig = false;
	}

	/**
	 * Stores the first visible row and its pixel offset, so row 12 scrolled 30px out of view gives
	 * index 12 and top -30, plus the playlist's player state and current track. An empty list
	 * gives top 0.
	 */
	private void saveListPosition()
	{
		// Save track list position
		int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View firstChild = getListView().getChildAt(0);

        if (firstChild != null) {
            listTop = firstChild.getTop();
        }

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = null; 
		
		if (settings != null)
			editor = settings.edit();
		
		if (editor != null)
		{
			// Save track list position
			editor.putInt(LIST_INDEX_KEY, listIndex);
			editor.putInt(LIST_TOP_KEY, listTop);

            if (playlist != null) {
                // Save the state of the current player
                editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());

                // Save the current track in the player
                int currentTrack = playlist.getCurrentTrack();

                editor.putInt(CURRENT_TRACK_KEY, currentTrack);
            }

			// Save everything
			editor.commit();
		}
	}
	
	/**
	 * Binds the audio service once per start/stop cycle, binds the cache service, registers the
	 * three receivers that are not yet registered and then refreshes the now-playing display.
	 * onStop undoes each step, so the two callbacks must stay paired.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
        // Tracking: report starting activity
        LifecycleTracker.onStart(this);

        // Set actionbar color
		ActionBarHelper.setBackgroundColor(getSupportActionBar(), themeColor);
		
		// Get default playback mode
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to the audio service
        if (!serviceBound && !bindRequested) {
            // Set before bindService, so a playTrack that runs before serviceBound becomes true
            // does not bind again.
            bindRequested = true;

            Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this,
                    AudioService.class);
            // PLAYER_TYPE 3 is the same value onClick sends with the play action.
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);

            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound on every onStart without a guard, matching the unconditional
        // unbind in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);

        // Set up broadcast receiver to listen for audio service events
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio56930$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
			
		// Set up broadcast receiver to listen for ringtone results
		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Radio56930$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, intentFilter);
		}
			
		// Check on stuff passed along from PlaylistManager
		if (playlistManagerReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56930.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56930.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56930.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56930.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56930.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Radio56930$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, intentFilter);
		}
		
    	// Update display
		updateNowPlaying();
	}

	/**
	 * Only an expandable playlist is rechecked: an EXPANDED status starts a new expansion, a SAVED
	 * status reloads the file with a one-day maximum age, and other statuses do nothing.
	 */
	@Override
    protected void onRestart() {
        super.onRestart();

		// Check playlist status
		if (playlistExpandable)
		{
            // Tracking: report restarting activity
            LifecycleTracker.onRestart();

            PlaylistStatus status = Radio56930_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
		}
    }

	/**
	 * Saves the playlist unless the manager is busy, cancels the cache sync, unbinds and
	 * unregisters everything from onStart and removes the progress callback. The cached title view
	 * and seek bar are dropped, so the next updates look them up again.
	 */
	@Override
    protected void onStop() {
        super.onStop();

        // Save the playlist unless the manager is already saving it
        if (playlistExpandable && !Radio56930_PlaylistManager.isBusy(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
		
		// Clean up
		if (serviceBound)
        {
            // Clearing both flags lets the next onStart bind afresh.
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        unbindService(cacheServiceConnection);

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
		{
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
		
		// Removes the posted progress updater so it does not run while the activity is stopped.
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(progressUpdater);
		}
		trackTitleView = null;
		seekBar = null;
		
		// Clears the spinner and any deferred refresh request, so the next start has none pending.
		hideRefreshProgress();

        // Tracking: report stopping activity
        LifecycleTracker.onStop(this);
    }
	
	/**
	 * Cancels the info task, clears the pending item and the service reference, and releases the
	 * background image's drawables.
	 */
	@Override
	protected void onDestroy() {
        // Tracking: report destroying activity
        LifecycleTracker.onDestroy(this);

        super.onDestroy();
		
		// Clean up
        AudioService pausingService = audioService;

        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        pendingTrackInfoItem = null;

        audioService = null;

        if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onUserLeaveHint() {
        AudioService backgroundService = audioService;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onBackPressed() {
        // Tracking: report leaving activity
        LifecycleTracker.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Builds the controls, wires the buttons, applies the theme, restores saved dialog and title
     * state, then chooses how the playlist is obtained. If the manager is already loading, no new
     * request is made; otherwise an expandable playlist is loaded from file, and a fixed one is
     * built from the resource arrays and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

		// Set up music controls
        ViewStub placeholder = (ViewStub) findViewById(R.id.music_controls);

        // The controls layout is inflated into the stub; a null result hides the stub.
        if (placeholder != null) {
            placeholder.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated layout keep its own id.
			placeholder.setInflatedId(View.NO_ID);
            View container = placeholder.inflate();

            if (container == null) {
                placeholder.setVisibility(View.GONE);
            }
            else {
                TextView titleText = (TextView) container.findViewById(R.id.track_title);

                if (titleText != null) {
                    // ColorParser may throw IllegalArgumentException for the string; the title
                    // then keeps its default color.
                    try
                    {
                        titleText.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Ignored
                    }
                }
            }
        }

        // Register event listeners
        if (playButton == null) {
            playButton = ((ImageButton) findViewById(R.id.play));
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = ((ImageButton) findViewById(R.id.pause));
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = ((ImageButton) findViewById(R.id.stop));
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

		// Read only once; a color already set is kept.
		if (themeColor == -1) themeColor = ActionBarHelper.getThemeColor(this);

    	// Adjust navigation
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null)
		{
			ActionBarHelper.setUpNavigation(actionBar, false, themeHelper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}
		
		// Initialize list
		ListView listView = getListView();
        // A long press on a row opens onCreateContextMenu.
        registerForContextMenu(listView);
		
		// Initialize views
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		
		if (backgroundImage != null)
		{
			ImageHelper.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56930_background_image);
		}
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		
		if (backgroundFrosting != null)
		{
			// ARGB color with alpha 0x7F, a half-transparent dark grey laid over the background
			// image.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
			
		// Restore state
		boolean trackInfoPending = false;
		
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            pendingTrackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            // A dialog counts as pending if info was being fetched or was already on screen.
            trackInfoPending = (pendingTrackInfoItem != null) ? true : showingTrackInfo;

            // Restore info about the track
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Set title
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
			// Playlist status
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }

		// Load playlist
		needsSync = false;
		
		// While the manager is still loading, no new request is made and its broadcast supplies
		// the playlist.
		boolean usingExpandable = Radio56930_PlaylistManager.isLoading(this);
		
		if (!usingExpandable)
		{
			// Check if there is an expandable playlist for this list
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio56930_track_types, R.array.Radio56930_track_files);

			if (playlistExpandable)
			{
				// An expandable playlist always gets the refresh action.
				needRefreshAction = true;

                // A restored info dialog loads with max age 0, a normal start with one day.
                if (!showingTrackInfo && !trackInfoPending) {
                    loadPlaylist(DateUtils.DAY_IN_MILLIS);
                }
                else {
                    loadPlaylist(0);
                }
            }
			else
			{
				// Initialize with baked-in tracks
				playlist = new PlaylistBuilder(this)
				.setName("Radio56930/radio_playlist_339320_315366_56930").addTracks(this,
                        R.array.Radio56930_track_files,
                        R.array.Radio56930_track_titles,
                        R.array.Radio56930_track_descriptions,
                        R.array.Radio56930_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

                // A fixed playlist is shown at once, with no round trip through the manager.
                refreshList(listView);
            }
		}
		else
		{
			// On first creation the expandable flag is recomputed; after recreation the saved flag
			// is kept.
			if (savedInstanceState == null)
			{
				// Check if there is an expandable playlist for this list
				boolean isExpandable = Playlist.isExpandable(this, R.array.Radio56930_track_types, R.array.Radio56930_track_files);
				playlistExpandable = isExpandable;
				
				needRefreshAction = playlistExpandable;
			}
			
			boolean expansionPending = Radio56930_PlaylistManager.isExpanding(this);
			
			if (expansionPending)
			{
				// Shown now, or deferred through refreshPending until the menu exists.
				showRefreshProgress();
			}
		}

		// Set volume control type
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Tracking: report creating activity
		LifecycleTracker.onCreate(this);
		
		AnalyticsHelper.report(this);
		
		// Save initial rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
    }

    /**
     * Adds per-track actions for the long-pressed row: each item's id is the list position and its
     * group selects the action, which onContextItemSelected decodes by adding listOffset back. An
     * invalid index adds no items and leaves the default header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Adding listOffset turns the row's list position into a playlist index, e.g. position 2
        // with an offset of 0 gives index 2.
        int whichTrack = info.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(whichTrack)) {
            AudioItem item = playlist.getItem(whichTrack);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Group 6, track info, is offered only for a non-null item; groups 1 to 4 follow
                // the feature switches.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isPhoneCapable()) {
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
     * Creates each managed dialog once; content that changes per showing is filled in
     * onPrepareDialog. The info dialog's view is kept in trackInfoView so onPrepareDialog and
     * onSaveInstanceState can reach it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case TRACK_INFO_DIALOG_ID:
                LayoutInflater inflater = LayoutInflater.from(this);

                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(
                        trackInfoView).setPositiveButton(android.R.string.ok, new ClearFlagOnClickLegacy(this))
                        .setOnCancelListener(new ClearFlagOnCancelLegacy(this)).create();
                break;
            case GETTING_TRACK_INFO_DIALOG_ID:
                ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelCacheSyncListener(this));
                break;
            case ABOUT_DIALOG_ID:
                dialog = DialogFactory.create(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	/**
	 * The share provider is set up only when shareProviderEnabled, otherwise the share item is
	 * removed. The refresh item is kept only when needRefreshAction, and a refresh requested
	 * before the menu existed starts its spinner here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Share action
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();

                shareProvider.setShareHistoryFileName("share_history.xml");

                Intent shareIntent = createShareIntent();

                shareProvider.setShareIntent(shareIntent);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // Round out menu
        inflater.inflate(R.menu.default_options_menu, menu);

        // Refresh action
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshPending) showRefreshProgress();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Takes the share text from the service's current track, else from the playlist's current
	 * item, else falls back to the app name. For example, with no service and no current track the
	 * text is listening_to around the app name. The no-track placeholder is never shared as a
	 * title.
	 */
	private Intent createShareIntent() {
        String message = "";

        if ((audioService != null) && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();

            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, title);
            }

            AudioItem asset = audioService.getCurrentItem();

            if ((asset != null) && asset.shouldShowUri()) {
                if (message.length() > 0) {
                    message = message + " ";
                }
                message = message + asset.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentTrack() != -1)) {
            message = getNowPlayingText(playlist.getCurrentItem());
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeColor));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        return shareIntent;
    }

	/**
	 * Handles this activity's menu ids; anything left unhandled goes to ActionBarHelper, then to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null)
				{
					// Stop playback
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}

				handled = true;
				break;
            case R.id.refresh:
                // Save current position before refreshing the list
                saveListPosition();

                // Ask service to try expand the playlist
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();

                startActivity(shareIntent);
                handled = true;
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
                AudioService currentService = audioService;
                // Jumps to the current row only when the service plays this list and the index is
                // valid; every other case shows the no-current-track toast.
                if ((currentService != null) && isServicePlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    // The playlist index minus listOffset gives the list position.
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
            if (ActionBarHelper.handleMenuItem(this, item)) {
                handled = true;
            }
            else {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
	}
	
	/**
	 * Decodes the group id set in onCreateContextMenu into an action and the item id back into a
	 * playlist index, listOffset plus position. Every known group returns true; an unknown group
	 * goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean ret = false;
	    
		// Get the selected item
		final int selectedItem = item.getItemId();
			
		// An item id of -1 carries no position, so the superclass handles it.
		if (selectedItem != -1)
		{
			final int whichTrack = listOffset + selectedItem;
			
	        switch (item.getGroupId())
	        {
                case 14:
                    // Play track
                    playTrack(whichTrack);
                    break;
                case 15:
                    // Play track
                    playTrack(whichTrack);
                    break;
                // Group 11 downloads and then plays; non-downloadable items and live streams are
                // skipped, and without a bound cache service the same request goes out as a
                // DOWNLOAD intent.
                case 11:
                    // Start caching the audio item and autoplay after download completes
                    if (playlist != null) {
                        final AudioItem selectedAudioItem = playlist.getItem(whichTrack);

                        if ((selectedAudioItem != null) && selectedAudioItem.isDownloadable()
                                && !selectedAudioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The third argument true corresponds to the AUTOPLAY extra used
                                // in the intent fallback below.
                                audioCacheService.download(selectedAudioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra(
                                        "com.mivorio.dev315366.app339320.extra.FROM_URI",
                                        selectedAudioItem.getUri());
                                downloadIntent.putExtra(
                                        "com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                // Group 12 is the same download with autoplay off.
                case 12:
                    // Start caching audio item
                    if (playlist != null) {
                        final AudioItem selectedAudioItem = playlist.getItem(whichTrack);

                        if ((selectedAudioItem != null) && selectedAudioItem.isDownloadable()
                                && !selectedAudioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedAudioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra(
                                        "com.mivorio.dev315366.app339320.extra.FROM_URI",
                                        selectedAudioItem.getUri());
                                downloadIntent.putExtra(
                                        "com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; there is no intent fallback.
                case 13:
                    // Cancel a running download
                    if ((playlist != null) && (audioCacheService != null)) {
                        final AudioItem selectedAudioItem = playlist.getItem(whichTrack);

                        if (selectedAudioItem != null) {
                            audioCacheService.cancelDownload(selectedAudioItem.getUri());
                        }
                    }
                    break;
                // Pause and stop act only on the track the service is currently playing from this
                // playlist; other rows are ignored, and auto-resume is turned off before the
                // action is sent.
                case 16:
                    // Pause
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
                            boolean playingThisTrack = playingThisPlaylist && playlist.isCurrentTrack(whichTrack);

                            if (playingThisTrack)
                            {
                                audioService.notifyPlaylistChanged();
                                audioService.setAutoResume(false);
                                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    break;
                case 17:
                    // Stop
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
                            boolean playingThisTrack = playingThisPlaylist && playlist.isCurrentTrack(whichTrack);

                            if (playingThisTrack)
                            {
                                audioService.notifyPlaylistChanged();
                                audioService.setAutoResume(false);
                                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    break;
                // Restart rewinds the playing track in the service and zeroes its saved cache
                // progress; for any other row only the cache progress is zeroed, which needs the
                // cache service. The list redraws only if something changed.
                case 18:
                    // Restart from the beginning
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
				            boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
							boolean playingThisTrack = playingThisPlaylist && playlist.isCurrentTrack(whichTrack);
							boolean itemWasUpdated = false;

							if (playingThisTrack)
							{
								audioService.notifyPlaylistChanged();
								audioService.setAutoResume(false);
								audioService.resetPosition();
								
								if (audioCacheService != null)
								{
									audioCacheService.setProgress(playlist.getTrackUri(whichTrack), 0);
								}
								
								itemWasUpdated = true;
							}
							else if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getTrackUri(whichTrack), 0);
								
								itemWasUpdated = true;
							}

							if (itemWasUpdated)
							{
								BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
								
								if (listAdapter != null)
								{
									listAdapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;
                // Each sound action runs only while its feature switch is on.
                case 1:
                    // Set audio item as ringtone
                    if (ringtoneEnabled) setAsRingtone(whichTrack, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    // Set audio item as notification sound
                    if (notificationSoundEnabled) setAsRingtone(whichTrack, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    // Set audio item as alarm sound
                    if (alarmSoundEnabled) setAsRingtone(whichTrack, RingtoneManager.TYPE_ALARM);
                    break;
                // Sharing a row uses that item's own text, not the service's current track.
                case 4:
                    // Share audio item with other apps
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem selectedAudioItem = playlist.getItem(whichTrack);

                            if (selectedAudioItem != null) {
                                // Create text for the message
                                String message = getNowPlayingText(selectedAudioItem);

                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeColor));
                                }

                                // Prepare intent
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                            } else {
                                // Unable to get selected item from playlist
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // There is no playlist
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        // Share audio item with other apps
                        if (intent != null) startActivity(intent);
                    }
                    break;
                // Group 19 deletes the cached file, by a direct call or by a DELETE intent.
                case 19:
                    // Delete cached audio item, should it exist
                    if (playlist != null) {
                        final AudioItem selectedAudioItem = playlist.getItem(whichTrack);

                        if (selectedAudioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(selectedAudioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                deleteIntent.putExtra(
                                        "com.mivorio.dev315366.app339320.extra.FROM_URI",
                                        selectedAudioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                // Records the item and shows the progress dialog; onPrepareDialog then starts the
                // fetch.
                case 6:
                    // Display track info
                    if (playlist != null) {
                        final AudioItem selectedAudioItem = playlist.getItem(whichTrack);

                        if (selectedAudioItem != null) {
                            selectedAudioItem.getTrackType().isLiveStream();

                            // Show progress dialog
                            pendingTrackInfoItem = selectedAudioItem;
                            showDialog(GETTING_TRACK_INFO_DIALOG_ID);
                        }
                    }
                    break;
                default:
					return super.onContextItemSelected(item);
			}
		    
		    ret = true;
		}
		else
		{
			ret = super.onContextItemSelected(item);
		}
		
		return ret;
	}

    /**
     * Any non-negative index plays that row; playTrack then reads the item through the adapter.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int whichTrack = listOffset + position;

        if (whichTrack >= 0) {
            playTrack(whichTrack);
        }

        super.onListItemClick(listView, view, position, id);
    }
	
	/**
	 * Routes the control buttons. Play resends the playlist and its current track; prev and next
	 * go to the service when it plays this list and otherwise only move the playlist's selection
	 * and redraw. Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF,
	 * ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) return;
		
		int id = v.getId();
		
		if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();

                // Set service to play mode to trigger loading the current track
                Class<?> serviceType = audioService.getClass();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, serviceType);
                // With no playlist, track 0 is requested.
                int trackIndex = (playlist != null) ? playlist.getCurrentTrack() : 0;

                intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);

                startService(intent);
            }
        }
		else if (id == R.id.pause) {
			// Pause playback
			if (audioService != null) {
                Class<?> serviceType = audioService.getClass();
                Intent intent = new Intent(audioService.getPauseAction(), null, this, serviceType);
                startService(intent);
            }
		}
		else if (id == R.id.stop) {
			// Stop playback
			if (audioService != null) {
                Class<?> serviceType = audioService.getClass();
                Intent intent = new Intent(audioService.getStopAction(), null, this, serviceType);
                startService(intent);
            }
		}
		else if (id == R.id.prev) {
            if (isServicePlayingPlaylist()) {
                // Skip to previous track
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                // Select the previous track
                playlist.previous();

                // Refresh the display
                BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();

                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else {
                // Show toast saying there's nothing to click on
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
		else if (id == R.id.next) {
            if (isServicePlayingPlaylist()) {
                // Skip to next track
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else {
                if (playlist != null) {
                    // Select the next track
                    playlist.advance(AdvanceReason.MANUAL);

                    // Refresh the display
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();

                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    // Show toast saying there's nothing to click on
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL turns shuffle off.
            PlaylistMode mode = getPlaylistMode();

            if (mode == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            }
            else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
        }
        else if (id == R.id.indicator_repeat_box) {
            // A null playlist counts as OFF, so the first tap sets ONE_TRACK.
            RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

            switch (mode) {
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
	
	/**
	 * Looks the label up on first use; a missing view makes the call a no-op.
	 */
	protected final void updateElapsed(String text)
	{
		// Update time counter
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);

        if (timeCurrentView != null) timeCurrentView.setText(text);
	}

    /**
     * statusText is updated even when the view is missing, so the title still reaches
     * onSaveInstanceState.
     */
    protected final void setTrackTitle(String title) {
        statusText = title;

        // Update track title
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE means no phone.
     */
    private boolean isPhoneCapable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

	/**
	 * Without a menu item yet, the request is kept in refreshPending for onCreateOptionsMenu; with
	 * one, the progress layout replaces the item's action view.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

			refreshPending = false;
		}
		else
		{
			refreshPending = true;
		}
	}
	
	/**
	 * Clears both the spinner and any deferred request.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}

		refreshPending = false;
	}

    /**
     * Refreshes title, elapsed time, progress polling and buttons from the service, but only when
     * the service plays this list. The title is set only when trackTitleView is null, which
     * playTrack and onStop arrange, so repeated calls do not reset it; a position of -1 shows
     * 0:00.
     */
    final void updateNowPlaying() {
        if ((audioService != null) && isServicePlayingPlaylist()) {
            // Update track title
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                // Update time counter
                int pos = audioService.getPosition();

                if (pos != -1) {
                    updateElapsed(TimeFormatter.format(pos));
                }
                else {
                    updateElapsed("0:00");
                }

                // Resume updating seek bar and time counter
                if (audioService.isPlaying() && (timeCurrentView != null)) {
                    // Removing before posting keeps one pending updater, which runs after one
                    // second.
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            }
            else {
                updateElapsed("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Ask the playlist manager to expand the playlist
     */
    final void expandPlaylist()
	{
        // Hands the manager a playlist built with this list's name and modes but no tracks, via
        // the static holder, plus the resource array ids and filename. The manager answers with
        // PLAYLIST_EXPANDED or ERROR.
        Intent expandIntent = new Intent(
                "com.mivorio.dev315366.app339320.Radio56930.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio56930_PlaylistManager.class);

        Playlist sourcePlaylist = new PlaylistBuilder(this)
                .setName("Radio56930/radio_playlist_339320_315366_56930").setLoadMode(
                        PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
                .build();

        if (sourcePlaylist != null) {
            // Pass a reference to the source playlist
            Radio56930_PlaylistManager.setCurrentPlaylist(sourcePlaylist);

            // Ask the Playlist Manager to expand the playlist
            expandIntent.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio56930_track_files);
            expandIntent.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio56930_track_titles);
            expandIntent.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio56930_track_descriptions);
            expandIntent.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio56930_track_types);
            expandIntent
                    .putExtra(
                            "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                            "Radio56930_playlist.json");
            expandIntent
                    .putExtra(
                            "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            true);
            startService(expandIntent);

            // The spinner stays until the expanded or error broadcast hides it.
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // Refresh the list with whatever is in the current playlist
            refreshList(getListView());
        }
    }

    /**
     * Save the state of the current playlist to a file
     */
    final void savePlaylist()
	{
		// Save playlist to disk
		Intent saveIntent = new Intent("com.mivorio.dev315366.app339320.Radio56930.PlaylistManager.action.SAVE", null, this, Radio56930_PlaylistManager.class);
		// The static holder is set before startService, so the manager saves this activity's
		// current playlist.
		saveIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56930_playlist.json");
		
		// Save the current state of the playlist
		Radio56930_PlaylistManager.setCurrentPlaylist(playlist);
		
		// Ask the PlaylistManager to save the playlist
		startService(saveIntent);
	}
	
	/**
	 * Maps RingtoneManager types to labels; any other type throws IllegalArgumentException.
	 */
	private String getTypeLabel(final int ringtoneType)
	{
		String ret = "";
		
		switch (ringtoneType)
		{
        case RingtoneManager.TYPE_RINGTONE:
            ret = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            ret = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            ret = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
		
		return ret;
	}

    /**
     * Fills the info dialog each time it is shown and, for the progress dialog, starts the fetch
     * for pendingTrackInfoItem. Each info section (artist, album, year, shoutcast, description)
     * hides its heading and divider along with its text when its value is empty.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);

        if (dialogId == TRACK_INFO_DIALOG_ID) {
            // Show information about the track in a dialog
            if ((showingTrackInfo) && (trackInfoView != null)) {
                TextView titleText = null;
                View label = null;
                View lineView = null;
                TextView textView = null;

                // Set title text
                titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleText != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        // A missing title shows a placeholder instead of hiding the row.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Set artist info
                label = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (label != null) label.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (label != null) label.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                // Set album info
                label = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (label != null) label.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (label != null) label.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                // Set year info
                label = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (label != null) label.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (label != null) label.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                // Set shoutcast info
                label = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (label != null) label.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (label != null) label.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                // Set description info
                label = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (label != null) label.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Scroll to the saved position
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);

                        // The scroll is posted so it runs after layout, once the description's
                        // height is known.
                        if (scrollView != null) {
                            scrollView.post(new ScrollToBottomRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (label != null) label.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
            }
        }
        else if (dialogId == GETTING_TRACK_INFO_DIALOG_ID) {
            // Start task to get track info
            AudioItem item = pendingTrackInfoItem;

            if (item != null) {
                // Live streams query remote metadata, assets read the bundled file, and anything
                // else is read locally by URI.
                if (item.getTrackType().isLiveStream()) {
                    // Create task to get info about streaming track
                    pendingTrackInfoItem = item;

                    MetadataDialogListener listener = new MetadataDialogListener(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(listener);
                    currentTask = task;

                    // Go
                    task.execute(item.getUri());
                }
                else {
                    pendingTrackInfoItem = item;

                    TrackInfoCallback4 listener = new TrackInfoCallback4(this, item);

                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        currentTask = task;

                        try {
                            // Get asset file path
                            String path = item.getUri();

                            // Asset paths are relative to the playlist's audio folder when one is
                            // set, so folder a and uri b.mp3 open a/b.mp3.
                            String audioFolder = (playlist != null) ? playlist.getAudioFolder() : null;

                            if ((audioFolder != null) && !"".equals(audioFolder)) {
                                path = audioFolder + "/" + path;
                            }

                            // Start task to get track info
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        }
                        catch (IOException ioex) {
                            // On an unreadable asset the task and pending item are dropped, and
                            // the fallback is posted to run after this callback returns.
                            ioex.printStackTrace();

                            currentTask = null;
                            pendingTrackInfoItem = null;

                            if (mainHandler != null) {
                                mainHandler.post(new ShowTrackInfoFallback(this, item));
                            }
                        }
                    }
                    else {
                        LocalInfoTask task = new LocalInfoTask(listener);
                        currentTask = task;

                        // Go
                        task.execute(item.getUri());
                    }
                }
            }
            else if (mainHandler != null) {
                // Without a pending item the user gets a toast instead of a task.
                mainHandler.post(new UnableToGetTrackToastLegacy(this));
            }
		}
	}
}
