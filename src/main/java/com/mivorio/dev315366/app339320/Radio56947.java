/*
 * A list screen for a radio playlist that ties together the playlist, an audio playback service
 * and an audio cache service. On start it binds both services and registers receivers for
 * playback, ringtone and playlist-manager broadcasts; on stop it saves the playlist, unbinds,
 * unregisters and drops cached views, so all of these are set up again for each visible period.
 * The playlist is loaded from a cached JSON file, expanded from resource arrays by the playlist
 * manager service, or built directly from those arrays, and the receivers then install it and hand
 * it to the audio service. Buttons, list clicks and the context and options menus become intents
 * to the services or changes of playlist and repeat mode, which are kept in shared preferences.
 * List scroll position, track-info dialog content and the status text survive restarts through
 * preferences and the saved instance state.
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
import android.widget.ListAdapter;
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

public class Radio56947
	extends SherlockListActivity
	implements View.OnClickListener
{
	/**
	 * Registered in onStart and unregistered and set to null in onStop; null means not registered.
	 */
	private Radio56947$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Set when the track types and files allow expansion; it decides loading in onCreate, saving
	 * in onStop and reloading in onRestart, and is kept in the saved state.
	 */
	private boolean playlistExpandable;
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * True after onRetainNonConfigurationInstance until the next onPause sets it back to false.
     */
    private boolean retainingConfig;
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * shows the spinner then.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item; it follows playlistExpandable and is kept
     * in the saved state.
     */
    private boolean needRefreshAction;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog, saved and restored with the instance state.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched or shown; saved under GettingTrackInfo so a restart
     * treats the fetch as pending.
     */
    AudioItem trackInfoItem;
    /**
     * Task started on each refreshList call and cancelled in onStop.
     */
    private CacheRefreshTaskV2 trackInfoTask;
    /**
     * Metadata loader started in onPrepareDialog; cancelled in onDestroy.
     */
    TrackInfoTask trackInfoLoader;
    PendingTask playlistTask;
    /**
     * onPrepareDialog fills the track-info dialog only while this is set.
     */
    boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices, and subtracted when scrolling to the
	 * current track.
	 */
	private int listOffset;
    /**
     * -1 until onCreate asks ActionBarHelper for the list type.
     */
    int listType = -1;
    AudioService audioService;
    Playlist playlist;
    /**
     * When true, the next refreshList may start track 0; it is cleared there and in onCreate.
     */
    boolean refreshPending;
    
    private SourceType playerType = SourceType.STREAM;
	private Toast statusToast = null;
    
    private Radio56947$AudioServiceReceiver audioServiceReceiver;
    /**
     * serviceBindRequested keeps onStart and playTrack from binding again while a bind is pending;
     * onStop resets both flags after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBindRequested = false;
    
	/**
	 * Gates for the context-menu entries; ringtone, notification and alarm start false and share
	 * starts true, and each is checked again when its entry is chosen.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	
	/**
	 * When true the share menu item uses a ShareActionProvider; otherwise the item is removed.
	 */
	private boolean shareProviderEnabled = false;

	private static ThemeHelper themeHelper = new ThemeHelper();
	
	boolean shuffleEnabled = false;
	
	/**
	 * Assigned lazily by the audio receiver and cleared in onStop.
	 */
	SeekBar seekBar;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle, kept even without a view and restored from the saved
	 * state.
	 */
	String statusText;
	
	/**
	 * Handler on the thread that creates the activity, used to post track-info results and errors.
	 */
	private final Handler uiHandler = new Handler();
	private static boolean fallbackFlag = true;
	
	/**
	 * Display rotation recorded at the end of onCreate; -1 until then.
	 */
	private int lastRotation = -1;

	private Radio56947$SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Builds the share text for one item: the title followed by any artist, album and year in
	 * parentheses and the public URI, or just the URI when the title is empty, always formatted
	 * through the listening_to string. For title Song, artist A, no album, year 1999 and no public
	 * URI, the inner text is Song (A, 1999).
	 */
	private String describeItem(AudioItem item)
	{
		String description = "";
		if (item != null)
		{
			description = item.getTitle();
			if (description == null || description.length() == 0)
			{
				// Without a title no metadata is added; the URI stands alone, or an empty string
				// when it is missing.
				String trackTitle = item.getUri();
				if (trackTitle == null || trackTitle.length() == 0)
					description = "";
				else
					description = item.getUri();
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0); 
				boolean hasYear = (year != null && year.length() > 0);
				
				if (hasArtist || hasAlbum || hasYear)
				{
					description += " (";
					if (hasArtist)
					{
						description += artist;
						if (hasAlbum)
							description += ", " + album;
						if (hasYear)
							description += ", " + year;
					} else if (hasAlbum)
					{
						description += album;
						if (hasYear)
							description += ", " + year;
					} else if (hasYear)
						description += year;
					description += ")";
				}
				
				// The URI is appended only when the item reports a public URI, separated by one
				// space.
				if (item.hasPublicUri())
				{
					if (description.length() > 0)
						description += " ";
					description += item.getUri();
				}
			}
		}
		
    	// A null item also reaches this format call, with an empty inner text.
    	description = this.getString(R.string.listening_to, description);
    	return description;
	}

	/**
	 * Checks run in order: external storage mounted, a playlist present, a valid index with an
	 * item, not a live stream, and for ringtones the isPhoneIdle result; each failure shows its
	 * own toast. On success SetRingtoneService is started with the item, the playlist folder and
	 * the type.
	 */
	private void setAsRingtone(int trackIndex, int type)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex))
					item = playlist.getItem(trackIndex);
				if (item != null)
				{
					if (item.getSourceType().isLiveStream())
					{
						// getTypeLabel throws for any type other than ringtone, notification or
						// alarm, so only those three may be passed here.
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtoneService = new Intent(this, SetRingtoneService.class);
						setRingtoneService.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneService.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneService.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtoneService);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else
				Toast.makeText(this, R.string.error_no_playlist , Toast.LENGTH_LONG).show();
		} else { 
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist with the given maximum age
	 * in milliseconds; onCreate passes one day, or 0 when track info was showing or pending.
	 */
	private void loadPlaylist(long maximumCacheAge)
	{
		Intent loadPlaylistIntent = new Intent("com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.action.LOAD", null, this, Radio56947_PlaylistManager.class);
    	loadPlaylistIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56947_playlist.json");
    	loadPlaylistIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maximumCacheAge);
    	startService(loadPlaylistIntent);
	}
	
	/**
	 * Shows the current playlist in the list: creates the adapter on first use, otherwise swaps
	 * its playlist, then restores the scroll position stored by savePlaybackPosition. A null
	 * listView does nothing.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
	        ListAdapter currentAdapter = this.getListAdapter();
	        if (currentAdapter == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56947);
				this.setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

	        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
	        if (prefs != null)
	        {
				// listIndex and listTop are the first visible row and its pixel offset, so
				// setSelectionFromTop puts the list back where it was; both default to 0.
				int selectedIndex = prefs.getInt("listIndex", 0);
				int selectedY = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(selectedIndex, selectedY);
	        }
	        
	        // A pending refresh starts track 0 if the service is idle or active on another
	        // playlist, and the flag is cleared either way so this happens only once.
	        if (refreshPending && playlist != null && audioService != null)
	        {
	        	Playlist servicePlaylist = audioService.getPlaylist();
	        	boolean samePlaylist = playlist.isSame(servicePlaylist);
	        	if (audioService.isIdle() || (audioService.isActive() && !samePlaylist))
	        		playTrack(0);
	        	refreshPending = false;
	        }
	        // A new task is started with this activity attached on every refresh, replacing the
	        // reference; onStop cancels the latest one.
	        trackInfoTask = new CacheRefreshTaskV2();
	        trackInfoTask.radio = this;
	        trackInfoTask.execute();
		}
	}
	
	/**
	 * Both playlists are updated because the service may hold a different Playlist object than the
	 * activity.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String toastMessage)
	{
		// set the playlist mode in the current playlist...
    	if (playlist != null)
			playlist.setPlaylistMode(newMode);
    	
    	// set the playlist mode in the service playlist, if there is one
    	Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(newMode);
		
    	// persist the mode preference
    	android.content.SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
    	if (preferences != null)
    	{
	    	android.content.SharedPreferences.Editor editor = preferences.edit();
	    	if (editor != null)
	    	{
	    		editor.putString("PLAYLIST_MODE", newMode.name());
	    		// commit writes the preference before returning.
	    		editor.commit();
	    	}
    	}

		// show a toast with a confirmation
		if (toastMessage != null && toastMessage.length() > 0)
			showStatusToast(toastMessage);
	}
	
	/**
	 * Sets the mode through the service's own setter, then on the activity playlist, and stores
	 * REPEAT_MODE in the same preferences file as PLAYLIST_MODE.
	 */
	private void setRepeatMode(RepeatMode newMode, String toastMessage)
	{
		if (audioService != null)
			audioService.setRepeatMode(newMode);
		
		if (playlist != null)
			playlist.setRepeatMode(newMode);
		
    	SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
    	if (preferences != null)
    	{
	    	SharedPreferences.Editor editor = preferences.edit();
	    	if (editor != null)
	    	{
	    		editor.putString("REPEAT_MODE", newMode.name());
	    		editor.commit();
	    	}
    	}

    	// show a toast with a confirmation
		if (toastMessage != null && toastMessage.length() > 0)
			showStatusToast(toastMessage);
	}
	
	/**
	 * One Toast is created lazily and reused, so quick repeated toggles replace the shown text
	 * instead of queuing toasts; a null or empty message shows nothing.
	 */
	private void showStatusToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null)
			{
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	/**
	 * When both buttons exist exactly one is visible: pause only when the caller reports playback
	 * and the service holds this playlist. Buttons are found lazily, so calls before the controls
	 * are inflated change nothing.
	 */
	void updatePlayPauseButtons(boolean playingCurrentPlaylist)
	{
		playingCurrentPlaylist = playingCurrentPlaylist && this.isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton)this.findViewById(R.id.play);
		if (playButton != null)
		{
			if (playingCurrentPlaylist)
				playButton.setVisibility(View.GONE);
            else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (playingCurrentPlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	// true when the cache service holds a local file for the given uri
	boolean isCached(String uri)
	{
		// False whenever the cache service is not bound yet or the URI is null or empty; otherwise
		// the file at the path given by the cache service is checked.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * Plays one playlist index: the index becomes current, the service gets this playlist and a
	 * play intent with TRACK_INDEX, and the display is updated now or, when not connected, after
	 * binding with the same intent.
	 */
	void playTrack(int index)
	{
    	if (playlist != null)
			playlist.setCurrentTrackIndex(index);
		
		// The adapter item is checked before the service is touched, so an index without an item
		// leaves the service alone, though the playlist's current index has already changed.
		AudioItem item = (AudioItem)this.getListAdapter().getItem(index);
		if (item == null)
			return;
		
		if (audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.commitPlaylist();
			audioService.setContinuePlaying(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
			startService(serviceIntent);
			// updateNowPlaying sets the title only while trackTitleView is null, so clearing it
			// makes the new track's text appear.
			trackTitleView = null;
			if (!serviceConnected)
			{
				serviceBindRequested = true;
				// serviceBindRequested keeps onStart from binding a second time while this bind is
				// pending.
				bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}
	
	/**
	 * The same connection instance must be passed to unbindService in onStop as was given to
	 * bindService.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection15(this);
	boolean cacheServiceConnected;
	/**
	 * Null until the cache connection delivers the service; download and delete then fall back to
	 * service intents.
	 */
	AudioCacheService audioCacheService;
	
	private ServiceConnection audioConnection = new AudioServiceConnection7(this);
	
	/**
	 * Hands newPlaylist to the audio service while keeping what is playing. If the service
	 * playlist does not match this.playlist it must be isSame with newPlaylist, else the method
	 * returns and the service keeps its own. The service index is kept if its item is still the
	 * service's current item, otherwise that item is found in newPlaylist by item, then by URI.
	 * Example: service index 3 now holds another item and the current item is found at 5, so
	 * newPlaylist's current index becomes 5.
	 */
	void adoptPlaylist(Playlist newPlaylist)
	{
		if (audioService == null || newPlaylist == null)
			return;
		
		Playlist servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
		{
			Playlist.prepare();
			if (!servicePlaylist.matches((Object) this.playlist))
			{
				if (!servicePlaylist.isSame(newPlaylist))
					return;
				int nowPlayingIndex = servicePlaylist.getCurrentTrackIndex();
	    		if (nowPlayingIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(nowPlayingIndex), audioService.getCurrentItem()))
	    		{
	    			AudioItem nowPlayingItem = audioService.getCurrentItem();
	    			if (nowPlayingItem != null)
	    			{
	    				nowPlayingIndex = newPlaylist.indexOf(nowPlayingItem);
	    				if (nowPlayingIndex == -1)
	    					nowPlayingIndex = newPlaylist.indexOfUri(nowPlayingItem.getUri());
	    			} else
	    				nowPlayingIndex = -1;
	    		}
	    		
	    		// An index that stays -1 or is out of range leaves newPlaylist's current index
	    		// unchanged.
	    		if (newPlaylist.isValidIndex(nowPlayingIndex))
	    			newPlaylist.setCurrentTrackIndex(nowPlayingIndex);
			}
    	
    		// Whenever the service already had a playlist, newPlaylist takes over the service's
    		// player state.
    		newPlaylist.setPlayerState(audioService.getState());
		}
		
		audioService.setPlaylist(newPlaylist);
		audioService.commitPlaylist();
	}
	
	/**
	 * Looks up the time view on first use and does nothing when the layout has none.
	 */
	void setTimeText(String timeText)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(timeText);
	}
	
	/**
	 * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type)
	{
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				return this.getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return this.getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return this.getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}
	
	/**
	 * statusText is stored even when no view exists, so the title is kept in the saved state.
	 */
	void setTrackTitle(String newTitle)
	{
		statusText = newTitle;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(newTitle);
	}

	/**
	 * Builds a playlist with no track resources and places it in the manager's static slot before
	 * starting the service; the intent carries the resource IDs of the file, title, description
	 * and type arrays plus the JSON file name.
	 */
	final void expandPlaylist()
	{
		// create an intent to send to the playlist manager service
		Intent playlistManagerIntent = new Intent("com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio56947_PlaylistManager.class);
		// build the playlist that the manager will expand
		Playlist playlist = new PlaylistBuilder(this)
			.setName("Radio56947/radio_playlist_339320_315366_56947").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
		if (playlist != null)
		{
			// hand the playlist to the playlist manager and configure the intent
			Radio56947_PlaylistManager.setCurrentPlaylist(playlist);
			playlistManagerIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56947_track_files);
			playlistManagerIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56947_track_titles);
			playlistManagerIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56947_track_descriptions);
			playlistManagerIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56947_track_types);
			playlistManagerIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56947_playlist.json");
			playlistManagerIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistManagerIntent);
			// The spinner shows now, or is deferred until the refresh menu item exists.
			showRefreshing();
		} else {
    		// tell the user that expanding failed
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// On failure the list is refreshed with the playlist the activity already holds.
			refreshList(this.getListView());
		}
	}
	
	/**
	 * Returns the activity playlist's mode, else the service's, else SEQUENTIAL; mode starts null,
	 * so the fallback chain always runs.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		// fall back to the mode of the playlist or the service
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top offset, which refreshList reads back, plus the
	 * playlist's player state and current index; an empty list saves offset 0.
	 */
	private void savePlaybackPosition()
	{
		int index = this.getListView().getFirstVisiblePosition();
		View firstRow = this.getListView().getChildAt(0);
		int top = firstRow == null ? 0 : firstRow.getTop();
		
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null)
        	{
        		editor.putInt("listIndex", index);
        		editor.putInt("listTop", top);
        		if (playlist != null)
        		{
        			editor.putString("playerState", playlist.getPlayerState().name());
        			editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
        		}
        		editor.commit();
        	}
        }
	}
	
    /**
     * False when either side is missing; otherwise isSame decides, so a service playing another
     * playlist counts as not playing this one.
     */
    final boolean isPlayingThisPlaylist()
    {
		if (audioService == null || playlist == null)
			return false;
		Playlist servicePlaylist = audioService.getPlaylist();
        return playlist.isSame(servicePlaylist);
    }
	
    /**
     * True without a TelephonyManager and otherwise true exactly when the phone type is not
     * PHONE_TYPE_NONE; it gates ringtone setting and the ringtone menu entry.
     */
    private boolean isPhoneIdle()
    {
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
	
	/**
	 * Message priority: while the service is started, the formatted now-playing text unless it is
	 * the no-track placeholder, plus the current item's public URI; otherwise the description of
	 * the playlist's current item; if still empty, listening_to with the action bar title. Always
	 * returns a text/plain ACTION_SEND intent.
	 */
	private Intent createShareIntent()
	{
		Intent shareIntent = null;
		String message = "";
		boolean serviceRunning = audioService != null && audioService.isStarted();
		if (serviceRunning)
		{
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(this.getString(R.string.no_track)))
			{
				message = this.getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem nowPlayingItem = audioService.getCurrentItem();
			if (nowPlayingItem != null && nowPlayingItem.hasPublicUri())
			{
				if (message.length() > 0)
					message += " ";
				message += nowPlayingItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1)
		{
			message = describeItem(playlist.getCurrentItem());
		}
		if (message.length() == 0)
			message = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, listType));
		
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		
		return shareIntent;
	}

	/**
	 * With the menu item present the spinner shows at once and the deferred flag is cleared;
	 * otherwise the flag records the request for onCreateOptionsMenu.
	 */
	private void showRefreshing()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Clears both the spinner and any deferred request, so a later menu creation does not show it.
	 */
	final void hideRefreshing()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}
	
    final void updateNowPlaying()
    {
		if (audioService == null || !isPlayingThisPlaylist())
			return;
		
		if (audioService.isStarted())
		{
			// The title is written only when the view reference was cleared, as playTrack and
			// onStop do.
			if (trackTitleView == null)
				setTrackTitle(audioService.getNowPlayingText());
			
			int position = audioService.getPosition();
			
			// A position of -1 shows 0:00.
			if (position != -1)
				setTimeText(TimeFormatter.format(position));
			else
				setTimeText("0:00");
			
			if (audioService.isPlaying() && currentTimeView != null)
			{
				// Removing before posting leaves at most one pending time update from this method.
				currentTimeView.removeCallbacks(timeUpdateRunnable);
				currentTimeView.postDelayed(timeUpdateRunnable, 1000L);
			}
		} else {
			setTimeText("0:00");
		}
		
		// Buttons follow isPlaying even when the service is not started.
		updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * The intent carries only the file name; the playlist itself goes through the manager's static
     * slot, set before the service starts.
     */
    final void savePlaylist()
    {
		Intent savePlaylistIntent = new Intent("com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.action.SAVE", null, this, Radio56947_PlaylistManager.class);
    	savePlaylistIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56947_playlist.json");
    	Radio56947_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(savePlaylistIntent);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == null)
			return;
		int id = v.getId();
		if (id == R.id.play)
		{
			// Play hands this playlist to the service and resumes its current index, or 0 without
			// a playlist, with PLAYER_TYPE 3 as in the bind in onStart.
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.commitPlaylist();
				int index = 0;
				if (playlist != null)
					index = playlist.getCurrentTrackIndex();
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
				serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
				startService(serviceIntent);
			}
		} else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev)
		{
			// When the service holds another playlist, previous and next only move this playlist's
			// current index and redraw the rows, without playing.
			if (isPlayingThisPlaylist())
			{
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else {
				if (playlist != null)
				{
					playlist.goToPrevious();
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.next)
		{
			if (isPlayingThisPlaylist())
			{
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else {
				if (playlist != null)
				{
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.indicator_shuffle_box)
		{
			// Any mode other than SEQUENTIAL counts as shuffle on, so the toggle turns it off.
			if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			else
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
		} else if (id == R.id.indicator_repeat_box)
		{
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it
			// starts from OFF.
			RepeatMode newMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			switch (newMode)
			{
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;
		// Entries carry the list row as item id and the action as group id; id -1 is left to the
		// superclass, and the row plus listOffset gives the playlist index, as in
		// onCreateContextMenu.
		int relativePosition = item.getItemId();
		if (relativePosition == -1)
			handled = super.onContextItemSelected(item);
		else
		{
			int absolutePosition = listOffset + relativePosition;
			switch (item.getGroupId())
			{
				// track info
				case 6:
				{
					// Track info stores the item and opens dialog 3, whose onPrepareDialog starts
					// a loader for it.
					AudioItem trackDetailItem = null;
					if (playlist != null)
						trackDetailItem = playlist.getItem(absolutePosition);
					if (trackDetailItem != null)
					{
						trackDetailItem.getSourceType().isLiveStream();
						
						trackInfoItem = trackDetailItem;
						showDialog(3);
					}
					break;
				}
				// ringtone
				case 1:
					if (ringtoneAllowed)
						setAsRingtone(absolutePosition, RingtoneManager.TYPE_RINGTONE);
					break;
				// notification sound
				case 2:
					if (notificationAllowed)
						setAsRingtone(absolutePosition, RingtoneManager.TYPE_NOTIFICATION);
					break;
				// alarm sound
				case 3:
					if (alarmAllowed)
						setAsRingtone(absolutePosition, RingtoneManager.TYPE_ALARM);
					break;
				// play immediately
				case 14:
					playTrack(absolutePosition);
					break;
				// add to playlist
				case 15:
					// Plays the track right away, the same as the play-immediately entry.
					playTrack(absolutePosition);
					break;
				// share
				case 4:
					if (shareAllowed)
					{
						// Shares the chosen row rather than the playing track; an empty
						// description falls back to the action bar title.
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem shareItem = playlist.getItem(absolutePosition);
							if (shareItem != null)
							{
								String description = describeItem(shareItem);
						    	if (description.length() == 0)
									description = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, listType));
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, description);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else
							Toast.makeText(this, R.string.error_no_playlist , Toast.LENGTH_LONG).show();
						
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;
				// pause
				case 16:
					// Pause and stop act only when the row is the current track of the playlist
					// the service holds.
					if (audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(absolutePosition))
					{
						audioService.commitPlaylist();
						audioService.setContinuePlaying(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				// stop
				case 17:
					if (audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(absolutePosition))
					{
						audioService.commitPlaylist();
						audioService.setContinuePlaying(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				// restart
				case 18:
					if (audioService != null && playlist != null)
					{
						BaseAdapter adapter = null;
						// For the service's current track, playback restarts and its cached
						// progress resets; for any other row only the cached progress goes back to
						// 0, and only while the cache service is bound.
						if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(absolutePosition))
						{
							audioService.commitPlaylist();
							audioService.setContinuePlaying(false);
							audioService.restartTrack();
							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getUri(absolutePosition), 0);
							adapter = (BaseAdapter)this.getListAdapter();
						} else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(absolutePosition), 0);
							adapter = (BaseAdapter)this.getListAdapter();
						}
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					break;
				// download and play
				case 11:
				{
					if (playlist != null)
					{
						AudioItem downloadItem = playlist.getItem(absolutePosition);
						if (downloadItem != null)
						{
							// Only downloadable, non-live items are downloaded; the bound service
							// is called directly, otherwise an intent starts AudioCacheService
							// with AUTOPLAY true.
							if (downloadItem.isDownloadable() && !downloadItem.getSourceType().isLiveStream())
							{
								if (audioCacheService != null)
									audioCacheService.download(downloadItem.getUri(), false, true);
								else {
									Intent downloadServiceIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
											null, this.getApplicationContext(), AudioCacheService.class);
									downloadServiceIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", downloadItem.getUri());
									downloadServiceIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
									startService(downloadServiceIntent);
								}
							}
						}
					}
					break;
				}
				// save
				case 12:
				{
					if (playlist != null)
					{
						AudioItem downloadItem = playlist.getItem(absolutePosition);
						if (downloadItem != null)
						{
							// Same as download-and-play except that AUTOPLAY is false.
							if (downloadItem.isDownloadable() && !downloadItem.getSourceType().isLiveStream())
							{
								if (audioCacheService != null)
									audioCacheService.download(downloadItem.getUri(), false, false);
								else {
									Intent downloadServiceIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
											null, this.getApplicationContext(), AudioCacheService.class);
									downloadServiceIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", downloadItem.getUri());
									downloadServiceIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
									startService(downloadServiceIntent);
								}
							}
						}
					}
					break;
				}
				// cancel download
				case 13:
					// Cancelling needs the bound cache service; while it is unbound nothing
					// happens.
					if (playlist != null && audioCacheService != null)
					{
						AudioItem downloadItem = playlist.getItem(absolutePosition);
						if (downloadItem != null)
							audioCacheService.cancelDownload(downloadItem.getUri());
					}
					break;
				// delete
				case 19:
				{
					if (playlist != null)
					{
						AudioItem downloadItem = playlist.getItem(absolutePosition);
						if (downloadItem != null)
						{
							// Without the bound cache service, a DELETE intent carries the URI
							// instead.
							if (audioCacheService != null)
								audioCacheService.deleteCache(downloadItem.getUri());
							else {
								Intent deleteFileServiceIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, 
										this.getApplicationContext(), AudioCacheService.class);
								deleteFileServiceIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", downloadItem.getUri());
								startService(deleteFileServiceIntent);
							}
						}
					}
					break;
				}
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		return handled;
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null)
		{
			final int controlsId = R.layout.radio_controls;

			// With NO_ID the inflated controls keep the ID from their own
			// layout.
			musicControlsStub.setLayoutResource(controlsId);
			musicControlsStub.setInflatedId(View.NO_ID);
			View controlsView = musicControlsStub.inflate();
			// If inflation yields no view the stub is hidden; otherwise the title text gets a
			// light grey and keeps the layout color if parsing fails.
			if (controlsView == null)
				musicControlsStub.setVisibility(View.GONE);
			else {

				TextView textView = (TextView)controlsView.findViewById(R.id.track_title);
				if (textView != null)
				{
					try
					{
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e)
					{
						// keep the default color
					}
				}
			}
		}
		
		// These lookups fill the same fields used later, so buttons found now are not searched
		// again.
		if (playButton == null)
			playButton = (ImageButton)this.findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton)this.findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		
		if (listType == -1)
			listType = ActionBarHelper.getListType(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setBackground(actionBar, false, themeHelper.usesLogo(this, "list"));
			ActionBarHelper.setUp(this, actionBar, this.listType);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
    	
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
			BitmapLoader.loadBitmapInto(backgroundImage, this.getResources(), R.drawable.radio56947_background_image);
    	
		View frosting = this.findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(0x7F333333);
		}
		
		// set when track info was showing or being fetched before the restart
		boolean trackInfoPending = false;
		if (savedInstanceState != null)
		{
			// Keys here match those written in onSaveInstanceState.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved item means a fetch was in progress; without one, the showing flag decides.
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// Restoring statusText puts the last title back before any service broadcast arrives.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		refreshPending = false;
		
		// load the cached playlist, or build it directly when it can't be expanded
		if (!Radio56947_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio56947_track_types, R.array.Radio56947_track_files);
			if (playlistExpandable)
			{
				// start the load cached playlist task
				needRefreshAction = true;
				// The maximum cache age is one day, or 0 when track info was showing or pending
				// before the restart.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {
				// Non-expandable playlists are built straight from the four resource arrays and
				// shown at once, without the manager.
				playlist = new PlaylistBuilder(this)
					.setName("Radio56947/radio_playlist_339320_315366_56947")
					.setTrackResources(this, R.array.Radio56947_track_files, R.array.Radio56947_track_titles, R.array.Radio56947_track_descriptions, R.array.Radio56947_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// While the manager is already loading, the flags are recomputed only on a fresh
			// start, a restart keeps the restored ones, and an expansion in progress shows the
			// spinner again.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio56947_track_types, R.array.Radio56947_track_files);
				needRefreshAction = playlistExpandable; 
			}
			
			if (Radio56947_PlaylistManager.isExpanding(this))
				this.showRefreshing();
		}
    	
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleTracker.onCreate(this);
		AnalyticsHelper.start(this);
		
		Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int relativePosition = adapterMenuInfo.position;
		int fullPosition = listOffset + relativePosition;
		// Entries are added only for a valid playlist index, each with the row as item id and the
		// group that onContextItemSelected switches on; track info needs an item, and the ringtone
		// entry also needs isPhoneIdle.
		if (playlist != null && playlist.isValidIndex(fullPosition))
		{
			AudioItem audioItem = playlist.getItem(fullPosition);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (ringtoneAllowed)
			{
				if (isPhoneIdle())
					menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed)
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		// Dialog 2 shows fetched track info and dialog 3 is the progress dialog shown while
		// fetching; the inflated track-info view is kept for onPrepareDialog and
		// onSaveInstanceState.
		switch (id)
		{
			case 0:
				dialog = DialogFactory.create(this);
			    break;
	
			// track info
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new DialogOkFlagListenerV2(this))
	                .setOnCancelListener(new DialogCancelFlagListenerV2(this))
	            .create();
				break;
			// getting track info
			case 3:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogCancelTaskListenerV2(this));
				break;
			}
			default:
			    dialog = super.onCreateDialog(id);
			    break;
		}
	    return dialog;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
    	
        if (shareProviderEnabled)
        {
	    	// Access the share item defined in menu XML
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null)
	        {
		        // Access the object responsible for
		        // putting together the sharing submenu
		        ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
		    	// Set the share history file and the share intent of the share action provider
		        actionProvider.setShareHistoryFileName("share_history.xml");
		        actionProvider.setShareIntent(this.createShareIntent());
	        }
        } else {
        	menu.removeItem(R.id.share);
        }

		// Default items are added after the share item is resolved, so the menu holds both sets.
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item stays only when needed, and a spinner requested before the menu existed
		// is shown now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshInProgress)
				this.showRefreshing();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

    	return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy()
	{
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		
		// Cancels the metadata loader and drops the service and background image references;
		// unbinding and receivers are handled in onStop.
		AudioService prevAudioService = audioService;
		if (trackInfoLoader != null)
		{
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null)
		{
			// Both drawables are cleared so the view no longer references the bitmap loaded in
			// onCreate.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The row plus listOffset gives the playlist index; negative results are ignored.
		int translatedPosition = listOffset + position;
		if (translatedPosition >= 0)
			playTrack(translatedPosition);
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding so refreshList can restore it on
				// the new playlist.
				savePlaybackPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent shareIntent = this.createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			// Shuffle items leave handled false, so they are also passed to ActionBarHelper and
			// then the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items count as handled only with a playlist; otherwise they go on to the
				// helpers.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService servicePlaylist = audioService;
					// Scrolls only when the service holds this playlist and its index is valid;
					// every other case shows the no-current-track toast.
					if (isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentTrackIndex()))
					{
						getListView().setSelection(playlist.getCurrentTrackIndex() - listOffset);
						handled = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		
		if (!handled)
		{
			handled = ActionBarHelper.onOptionsItemSelected(this, item);
		}
		if (!handled)
			handled = super.onOptionsItemSelected(item);
	    return handled;
	}

	@Override
	protected void onPause()
	{
		LifecycleTracker.onPause(this);
		super.onPause();
		// Saving on each pause lets refreshList restore the scroll after any return.
		savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2)
		{
			// Fields are filled only while showingTrackInfo is set and the dialog view exists.
			if (showingTrackInfo && trackInfoView != null)
			{

				TextView trackTitleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (trackTitleTextView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						trackTitleTextView.setText(trackInfoTitle);
					else
						trackTitleTextView.setText(this.getString(R.string.track_has_no_title));
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Artist, album, year, shoutcast and description each show as a heading, line and
				// text group, all hidden when the value is null or empty.
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0)
				{
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.GONE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.GONE);
					if (artistTextView != null)
						artistTextView.setVisibility(View.GONE);
				} else {
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.VISIBLE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.VISIBLE);
					if (artistTextView != null)
					{
						artistTextView.setText(trackInfoArtist);
		                artistTextView.setVisibility(View.VISIBLE);
					}
				}
				
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
				{
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.GONE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.GONE);
					if (albumTextView != null)
						albumTextView.setVisibility(View.GONE);
				} else {
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.VISIBLE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.VISIBLE);
					if (albumTextView != null)
					{
						albumTextView.setText(trackInfoAlbum);
		                albumTextView.setVisibility(View.VISIBLE);
					}
				}
				
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0)
				{
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.GONE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.GONE);
					if (yearTextView != null)
						yearTextView.setVisibility(View.GONE);
				} else {
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.VISIBLE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.VISIBLE);
					if (yearTextView != null)
					{
						yearTextView.setText(trackInfoYear);
		                yearTextView.setVisibility(View.VISIBLE);
					}
				}
				
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
				{
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.GONE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.GONE);
					if (shoutcastTextView != null)
						shoutcastTextView.setVisibility(View.GONE);
				} else {
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null)
					{
						shoutcastTextView.setText(trackInfoShoutcast);
		                shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0)
				{
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.GONE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.GONE);
					if (descriptionTextView != null)
						descriptionTextView.setVisibility(View.GONE);
				} else {
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.VISIBLE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.VISIBLE);
					if (descriptionTextView != null)
					{
						descriptionTextView.setText(trackInfoDescription);
		                descriptionTextView.setVisibility(View.VISIBLE);
		                
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
			            if (scrollView != null)
			            {
		                	// The scroll runnable is posted rather than run now, so it executes
		                	// after the current layout pass.
		                	scrollView.post(new ScrollToPositionRunnableV22(this, scrollView));
			            }
					}
				}
			}
		} else if (id == 3)
		{
			// Dialog 3 starts a loader chosen by source: live streams use RemoteInfoTask, assets
			// AssetInfoTask with an opened file descriptor, anything else RemoteInfoTask2, and the
			// task is kept in trackInfoLoader for cancelling.
			final AudioItem loadedItem = trackInfoItem; 
			if (loadedItem != null)
			{
				if (loadedItem.getSourceType().isLiveStream())
				{
					trackInfoItem = loadedItem;
					MetadataLoadedCallback taskHandler = new MetadataLoadedCallback(this, loadedItem);
					RemoteInfoTask task = new RemoteInfoTask(taskHandler);
					trackInfoLoader = task;
					task.execute(loadedItem.getUri());
				} else {
					trackInfoItem = loadedItem;
					TrackInfoLoadedCallback taskHandler = new TrackInfoLoadedCallback(this, loadedItem);
					if (loadedItem.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(taskHandler);
						trackInfoLoader = task;
						AssetFileDescriptor afd = null;
						try
						{
							String path = loadedItem.getUri();
							// With folder "music" and uri "a.mp3", the path becomes "music/a.mp3".
							// While the playlist still loads after a restore, the uri is used alone.
							String folder = this.playlist != null ? this.playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
								path = folder + "/" + path;
							afd = this.getAssets().openFd(path);
							task.execute(afd);
						} catch (IOException e)
						{
							// No loader runs in this case; the item is cleared and
							// TrackDetailsRunnable is posted instead.
							e.printStackTrace();
							trackInfoLoader = null;
							trackInfoItem = null;
							if (uiHandler != null)
								uiHandler.post(new TrackDetailsRunnable(this, loadedItem));
						}
					} else {
						RemoteInfoTask2 task = new RemoteInfoTask2(taskHandler);
						trackInfoLoader = task;
						task.execute(loadedItem.getUri());
					}
				}
			} else if (uiHandler != null)
				uiHandler.post(new TrackInfoErrorRunnableV2(this));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// For expandable playlists the manager's saved status decides: EXPANDED expands again,
		// SAVED reloads with a one-day maximum age, and other statuses do nothing.
		if (this.playlistExpandable)
		{
			LifecycleTracker.onRestart();
			PlaylistStatus playlistStatus = Radio56947_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
			{
				this.expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED)
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
        // Applied in onResume, not here.
        this.listState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
        if (listState != null)
        {
            // Applied once and then cleared, so later resumes keep the user's scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
		LifecycleTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration change in progress; onPause sets it back to false.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        // Saved only while a fetch or display is pending, so onCreate sees track info as pending.
        if (trackInfoItem != null)
        	state.putParcelable("GettingTrackInfo", trackInfoItem);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is stored only while the dialog shows; otherwise onCreate reads 0.
        if (showingTrackInfo)
        {
			if (trackInfoView != null)
			{
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
	            if (scrollView != null)
	            {
	            	trackInfoScrollY = scrollView.getScrollY();
	            	state.putInt("TrackInfoScrollY", trackInfoScrollY);
	            }
			}
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        // Saving the deferred spinner flag lets the new instance show the spinner once its menu
        // exists.
        state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		LifecycleTracker.onStart(this);
		ActionBarHelper.update(getSupportActionBar(), listType);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		// The audio service is bound only if neither connected nor already requested, so this bind
		// and the one in playTrack do not overlap; the cache service is bound on every start and
		// unbound on every stop.
		if (!serviceConnected && !serviceBindRequested)
		{
			serviceBindRequested = true;
			Intent serviceIntent = null;
			serviceIntent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		
		// Each receiver is created and registered only when null, and onStop unregisters and
		// clears it, so each start registers one set.
		if (audioServiceReceiver == null)
		{
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
	        
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Radio56947$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null)
	        	this.registerReceiver(audioServiceReceiver, intentFilter);
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio56947$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
	        	this.registerReceiver(setRingtoneReceiver, filter);
		}
		
		if (playlistManagerReceiver == null)
		{
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.broadcast.ERROR");
	        
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Radio56947$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null)
	        	this.registerReceiver(playlistManagerReceiver, intentFilter);
		}

		// Runs last so an already connected service shows its state; it returns early while the
		// service is not yet bound.
		updateNowPlaying();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Expandable playlists are saved on every stop unless the manager is already saving.
		if (this.playlistExpandable)
		{
			if (!Radio56947_PlaylistManager.isSaving(this))
				savePlaylist();
		}
		
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Flags are reset so the next onStart binds again.
		if (serviceConnected)
		{
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}
		unbindService(cacheConnection);
		
		if (audioServiceReceiver != null)
		{
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Pending time updates are removed before the view fields are dropped.
		if (currentTimeView != null)
		{
			currentTimeView.removeCallbacks(timeUpdateRunnable);
		}
		// Cleared view fields are looked up again lazily, and the null title view also makes
		// updateNowPlaying rewrite the title.
		trackTitleView = null;
		
		seekBar = null;

		hideRefreshing();
		
		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService currentService = audioService;
	}
	
	/**
	 * Posted by updateNowPlaying one second ahead and removed in onStop.
	 */
	Runnable timeUpdateRunnable = new ProgressUpdateRunnable5(this);
	/**
	 * Ticker whose blinking the receivers start on pause and stop on play, stop and prepare.
	 */
	ProgressTicker2 timeUpdater = new ProgressTicker2(new BlinkIndicatorRunnable(this));
	
}
