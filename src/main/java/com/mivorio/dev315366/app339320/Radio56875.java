/*
 * A list screen for a fixed radio playlist that lets the user play, pause, stop, step through,
 * shuffle, repeat, share, cache and inspect tracks. The playlist is either built at once from
 * resource arrays or, when Playlist.isExpandable says so, loaded or expanded by the playlist
 * manager service, whose answers arrive as broadcasts to the playlist manager receiver. Playback
 * runs in AudioService; it and AudioCacheService are bound in onStart and unbound in onStop.
 * Player events come back through the audio service receiver, which calls into this class's
 * package-private fields and methods. isPlayingHere, true only when the service's playlist isSame
 * as this one, decides whether service state is shown here. Track info is fetched by background
 * tasks started from onPrepareDialog, and its values survive recreation through the saved instance
 * state.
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

public class Radio56875
extends SherlockListActivity
implements View.OnClickListener {

	/**
	 * Context menu group ids. onContextItemSelected dispatches on the group, while each item's id
	 * carries the list position of its row.
	 */
	private static final int RINGTONE_ITEM_GROUP_ID = 1;
	private static final int NOTIFICATION_ITEM_GROUP_ID = 2;
	private static final int ALARM_ITEM_GROUP_ID = 3;
	private static final int SHARE_ITEM_GROUP_ID = 4;
	private static final int MUSIC_INFO_ITEM_GROUP_ID = 6;
	private static final int STREAM_AUTOPLAY_ITEM_GROUP_ID = 11;
	private static final int STREAM_NO_AUTOPLAY_ITEM_GROUP_ID = 12;
	private static final int CANCEL_DOWNLOAD_ITEM_GROUP_ID = 13;
	private static final int PLAY_ITEM_GROUP_ID = 14;
	private static final int STREAM_ITEM_GROUP_ID = 15;
	private static final int PAUSE_ITEM_GROUP_ID = 16;
	private static final int STOP_ITEM_GROUP_ID = 17;
	private static final int RESET_CACHE_ITEM_GROUP_ID = 18;
	private static final int CACHE_ITEM_GROUP_ID = 19;

	/**
	 * Dialog ids passed to showDialog, built in onCreateDialog and filled in onPrepareDialog.
	 */
	private static final int NO_EXTERNAL_STORAGE_DIALOG = 0;
	private static final int MUSIC_INFO_DIALOG = 2;
	private static final int DOWNLOADING_STREAM_DIALOG = 3;

	private static boolean enabledFlag = true;

	private static ThemeHelper themeHelper = new ThemeHelper();
	
	  /**
	   * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it is later passed
	   * to the theme and title helpers.
	   */
	  int themeId = -1;
	  /**
	   * Read again from PodcastPreferences in every onStart.
	   */
	  private SourceType sourceType = SourceType.STREAM;
	  /**
	   * One toast is created lazily and reused by showToast, so successive messages update the
	   * same toast instead of creating a new one each time.
	   */
	  private Toast toast = null;  
	  /**
	   * The receivers are created and registered in onStart, then unregistered and set to null in
	   * onStop; the null checks keep onStart from registering a receiver twice.
	   */
	  private Radio56875$PlaylistManagerReceiver playlistManagerReceiver;
	  private Radio56875$AudioServiceReceiver audioServiceReceiver;
	  private Radio56875$SetRingtoneReceiver ringtoneReceiver;  
	  /**
	   * Each refreshListView starts a new sync task, and only the latest one is kept so onStop can
	   * cancel it.
	   */
	  private CacheStateSyncTask infoLoadTask;
	  PendingTask pendingLoad;  
    /**
     * List scroll state. It is captured in onSaveInstanceState or restored from the bundle,
     * applied once in onResume, and then cleared.
     */
    private Parcelable listState;

    /**
     * Content view of the track info dialog; onCreateDialog inflates it and onPrepareDialog fills
     * it.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog, saved as TrackInfoScrollY only while the dialog is
     * showing.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. The context menu sets it, onPrepareDialog reads it to
     * start the matching task, and onSaveInstanceState stores it as GettingTrackInfo for the next
     * onCreate.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info task; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True when the playlist goes through the playlist manager; it decides whether onRestart
     * re-syncs and onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshListView starts track 0 if the service is idle, or active on
     * another playlist, and then clears the flag.
     */
    boolean pendingPlaylistSync;
    private boolean retainingInstance;
    /**
     * Held only while the refresh item is in the menu, so showProgress can put a spinner into it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when showProgress runs before the menu exists, so that onCreateOptionsMenu shows the
     * spinner later; it is also kept across recreation.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh item in the options menu; only expandable playlists set it.
     */
    private boolean refreshNeeded;
    /**
     * onPrepareDialog fills the info views only when this is true; it is also saved and used in
     * onCreate to pick the playlist load age.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices, and subtracted again when scrolling to the
     * current track.
     */
    private int playlistOffset;
    /**
     * The playlist this screen shows. The playlist manager receiver replaces it when a playlist is
     * loaded or expanded.
     */
    Playlist playlist;
    /**
     * Looked up lazily. onStop sets it to null, so the next user looks it up again.
     */
    SeekBar seekBar;
    TextView timeCurrentText;
    /**
     * Cached title view. Setting it to null (in playTrack and onStop) makes updatePlaybackStatus
     * reload the title from the service on its next run.
     */
    private TextView trackTitleText;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The last text given to setTrackTitle, even when no view existed. It is saved across
     * recreation and compared with the no-track text by the receiver.
     */
    String statusText;
    /**
     * Null until a bound service is supplied, and set to null again in onDestroy.
     */
    AudioService audioService;
    boolean hasActivePlayer;
    AudioCacheService audioCacheService;
    /**
     * bindRequested stops onStart and playTrack from binding twice while a bind is pending; onStop
     * resets both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Context menu switches; with these starting values, share is the only one offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action item.
     */
    private boolean showShareAction = false;
    boolean placeholderFlag = false;
    /**
     * Posts the fallback info and error runnables from onPrepareDialog, so they run after the
     * dialog preparation has returned.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int rotation = -1;
    private ServiceConnection playerConnection = new Radio56875PlayerConnection(this);
    private ServiceConnection cacheConnection = new Radio56875CacheConnection(this);
    /**
     * The audio service receiver starts this timer when playback pauses and stops it when playback
     * runs, prepares or stops.
     */
    ProgressTimer loadingIndicator = new ProgressTimer(new Radio56875BlinkTask(this));
    /**
     * updatePlaybackStatus schedules this one second ahead on the time view while playing; onStop
     * removes it.
     */
    Runnable positionUpdater = new Radio56875ProgressUpdateTask(this);
    
    /**
     * Builds the share text for one item: the title, then a parenthesised album, artist and year,
     * then the URI when the item allows it; an untitled item uses just its URI. For example, title
     * 'Song', album 'A', artist 'B' and year '1999' give 'Song (A, B, 1999)'. The result is always
     * passed through the listening_to string, so a null item yields that string with an empty
     * argument.
     */
    private String describeItem(final AudioItem item) {
    	
    	String itemQuery = "";
    	if(item != null) {
    		final String trackName = item.getTitle();
			if((trackName != null) && (trackName.length() > 0)) {
				
	    		final String album = item.getAlbum();
	    		final String artist = item.getArtist();
	    		final String year = item.getYear();
	    		final boolean hasAlbum = ((album != null) && (album.length() > 0))
	    				? true : false;
	    		final boolean hasArtist = ((artist != null) && (artist.length() > 0))
	    				? true : false;
	    		final boolean hasYear = ((year != null) && (year.length() > 0))
	    				? true : false;
	    		
	    		itemQuery = trackName;
	    		if(hasAlbum || hasArtist || hasYear) {
	    			
	    			itemQuery += " (";
	    			// The first entry is album, else artist, else year, and the later appends add
	    			// only what the first did not. For example, artist 'B' and year '1999' without
	    			// an album give 'Song (B, 1999)'; a year alone gives 'Song (1999)'.
	    			if(hasAlbum)
	    				itemQuery += album;
	    			else if(hasArtist)
	    				itemQuery += artist;
	    			else if(hasYear)
	    				itemQuery += year;    			    			
	    			
	    			if(hasArtist && hasAlbum)
	    				itemQuery += ", " + artist;
	    			
	    			if(hasYear && (hasArtist || hasAlbum))
	    				itemQuery += ", " + year;
	    			
	    			itemQuery += ")";    			
	    		}
	    		
	    		// Items that allow it get their URI appended after a space.
	    		if(item.includeUriInShare()) {
					
	    			if(itemQuery.length() > 0)
	    				itemQuery += " ";
	    			itemQuery += item.getUri();
	    		}    			    		
			} else {
				
				final String uri = item.getUri();
				if((uri != null) && (uri.length() > 0))
					itemQuery = item.getUri();	    			
			}	    				
    	}

    	return getString(R.string.listening_to, itemQuery);
    }
    
    /**
     * Checks external storage, the playlist, the item, the track type and telephony in that order,
     * and toasts the first failure. Otherwise it hands the item, the playlist folder and the
     * ringtone type to SetRingtoneService, whose outcome comes back as a broadcast to the ringtone
     * receiver.
     */
    private void setAsRingtone(final int itemId,
							   final int ringtoneType) {
		
		// First make sure that the external storage is mounted.
		final String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) {
		
			// Next get the item if possible.
	    	AudioItem audioItem = null;
	    	if(playlist != null) {
	    		
	    		if(playlist.isValidIndex(itemId))
					audioItem = playlist.getItem(itemId);

				if(audioItem != null) {
		    		
		    		// Live streams cannot be used for this.
		    		if(audioItem.getTrackType().isLiveStream()) {
			    		
			    		Toast.makeText(this,
		    							   getString(R.string.unable_to_set_live_stream,
			    							   getRingtoneTypeName(ringtoneType)),
			    						   Toast.LENGTH_LONG).show();	    			
		    		} else {
			    		
		    			// Only a plain ringtone needs phone hardware; notification and alarm
		    			// sounds are still allowed without it.
		    			if(!hasPhoneHardware() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
		    				
				    		Toast.makeText(this,
	    							   R.string.unable_to_set_ringtone_on_wifi,
	    							   Toast.LENGTH_LONG).show();			    			
		    			} else {
			    		
				    		// Should go ahead and request that the thing be converted to a ringtone.
				    		final Intent intent = new Intent(this,
				    										 SetRingtoneService.class);
				    		intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM",
				    													audioItem);
				    		intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER",
				    						playlist.getFolder());
				    		intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE",
				    					    ringtoneType);
				    		startService(intent);
		    			}
		    		}	    			    		
		    	} else {
		    		
		    		Toast.makeText(this,
		    					   R.string.error_could_not_get_selected_item,
		    					   Toast.LENGTH_LONG).show();	    		
		    	}	    			    			
	    	} else {
	    		
	    		Toast.makeText(this,
	    					   R.string.error_no_playlist,
	    					   Toast.LENGTH_LONG).show();	    		
	    	}
		} else {
			
    		Toast.makeText(this,
    				 getString(R.string.unable_to_set_no_external_storage,
    					   getRingtoneTypeName(ringtoneType)),
					 Toast.LENGTH_LONG).show();			
		}
	}
    
	/**
	 * Asks the playlist manager to load the saved JSON playlist, with maxAge in milliseconds
	 * (86400000 is 24 hours). The answer is PLAYLIST_LOADED, which installs the list, or
	 * PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(final long maxAge) {

		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56875.PlaylistManager.action.LOAD",
    						   null,
    						   this,
    						   Radio56875_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
					    "Radio56875_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAge);		
		startService(intent);
	}

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, so callers pass only the three types used by the context menu.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
    	
    	String typeName = "";
		switch(ringtoneType) {
		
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
			
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return typeName;
	}

    /**
     * Binds the playlist to the list. It creates the adapter on the first call or swaps in the
     * playlist afterwards, restores the scroll position written by saveListPosition, carries out a
     * pending playlist sync, and starts a cache-state sync task. A null list view makes the whole
     * call a no-op.
     */
    void refreshListView(final ListView listView) {
    	
    	if(listView != null) {
    		
    		if(getListAdapter() == null) {
	    		
	    		final PlaylistAdapter adapter = new PlaylistAdapter(this,
																playlist,
																R.layout.audio_list_row_radio56875);
	    		setListAdapter(adapter);
	    	} else {
	    		
	    		final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	    		if(adapter != null)
	    			adapter.setPlaylist(playlist);
	    	}			

			final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if(prefs != null) {
    		
				// These keys are written by saveListPosition; when they are missing, the list
				// opens at the top.
				final int firstVisibleItem = prefs.getInt("listIndex", 0);
				final int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstVisibleItem,
												  listTop);
			}

			if(pendingPlaylistSync && (playlist != null) && (audioService != null)) {
				
				final boolean isSamePlaylist = playlist.isSame(audioService.getPlaylist());
				// Starts track 0 when the service has nothing to do or is busy with another
				// playlist; an active service already on this playlist keeps playing.
				if(audioService.isIdle() || (audioService.isActive() && !isSamePlaylist))
					playTrack(0);
				
				pendingPlaylistSync = false;
			}

			infoLoadTask = new CacheStateSyncTask();
			infoLoadTask.radio = this;
			infoLoadTask.execute();
    	}
	}

    /**
     * True only for a non-empty URI whose cache file, at the path the cache service gives, exists;
     * false while the cache service is not bound.
     */
    boolean isCached(final String uri) {
    	
    	return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
    			&& new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Sets the mode on both this playlist and the service's playlist, which may be separate
     * objects. It then stores the mode name under PLAYLIST_MODE in the AudioActivity preferences
     * and shows the optional message.
     */
    private void setPlaylistMode(final PlaylistMode mode,
    		final String toastMessage) {
    	
    	if(playlist != null)
    		playlist.setPlaylistMode(mode);
    	if(audioService != null) {
    		
    		final Playlist servicePlaylist = audioService.getPlaylist();
    		if(servicePlaylist != null)
    			servicePlaylist.setPlaylistMode(mode);    		
    	}
    	
    	final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity",
																	 Context.MODE_PRIVATE);
    	if(prefs != null) {
    		
    		final SharedPreferences.Editor editor = prefs.edit();
    		if(editor != null) {
    			
    			editor.putString("PLAYLIST_MODE",
    						 	 mode.name());
    			editor.commit();
    		}
    	}
    	
    	if((toastMessage != null) && (toastMessage.length() > 0)) {
    		
    		showToast(toastMessage);
    	}
    }

    /**
     * The repeat mode goes to the service itself as well as to this playlist. It is stored under
     * REPEAT_MODE in the same preferences, and the optional message is shown.
     */
    private void setRepeatMode(final RepeatMode mode,
    		final String toastMessage) {
    	
    	if(audioService != null)
    		audioService.setRepeatMode(mode);
    	if(playlist != null)
    		playlist.setRepeatMode(mode);
    	
    	final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity",
																	 Context.MODE_PRIVATE);
    	if(prefs != null) {
    		
    		final SharedPreferences.Editor editor = prefs.edit();
    		if(editor != null) {
    			
    			editor.putString("REPEAT_MODE",
    						 	 mode.name());
    			editor.commit();
    		}
    	}    	
    	
    	if((toastMessage != null) && (toastMessage.length() > 0)) {
    		
    		showToast(toastMessage);
    	}    		
    }
    
    /**
     * A null or empty message shows nothing.
     */
    private void showToast(final String message) {    	    	
    	
    	if((message != null) && (message.length() > 0)) {
    		
	    	if(toast == null)
	    		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    	
	    	if(toast != null) {
	    		    		
	    		toast.setText(message);
	    		toast.show();
	    	}
    	}
    }
    
	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		
		PlaylistMode mode = null;

		if(mode == null) {
			
			if(playlist != null)
				mode = playlist.getPlaylistMode();
			else {
				
				if(audioService != null)
					mode = audioService.getPlaylistMode();
				else
					mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}
    
    /**
     * Shows exactly one of play and pause. Pause appears only when isPlaying is true and this
     * screen's playlist is the service's, so playback of another list shows play here.
     */
    void updatePlayPauseButtons(final boolean isPlaying) {
    	
    	final boolean playingHere = isPlaying && isPlayingHere();
    	
    	if(playButton == null)
    		playButton = (ImageButton)findViewById(R.id.play);
    	if(playButton != null) {
    		
    		if(playingHere)
    			playButton.setVisibility(View.GONE);
    		else
    			playButton.setVisibility(View.VISIBLE);
    	}
    	
    	if(pauseButton == null)
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	if(pauseButton != null) {

    		if(playingHere)
    			pauseButton.setVisibility(View.VISIBLE);
    		else
    			pauseButton.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Makes the track current, gives this playlist to the service and sends it a play intent with
     * the index. It then binds if no binding exists yet, or otherwise refreshes the status. If the
     * service is not available, only the current track of the playlist moves.
     */
    void playTrack(final int trackIndex) {

    	if(playlist != null)
    		playlist.setCurrentTrack(trackIndex);

    	final AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
    	if(item != null) {
    		
    		if(audioService != null) {
    			
    			// The service is given this playlist directly before the play intent is delivered,
    			// so the index refers to this list.
    			audioService.setPlaylist(playlist);
    			audioService.update();
    			audioService.setShowErrors(false);
    			
		    	final Intent intent = new Intent(audioService.getPlayAction(),
		    								   	 null,
		    								   	 this,
		    								   	 audioService.getClass());		
		    	intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
		    					trackIndex);
		    	startService(intent);

		    	// Clearing the cached view makes updatePlaybackStatus fetch the new now-playing
		    	// text.
		    	trackTitleText = null;
		    	
		    	// The play intent also serves as the bind intent; bindRequested keeps onStart from
		    	// binding again.
		    	if(!serviceBound) {
		    		
		    		bindRequested = true;
		    		bindService(intent,
		    					playerConnection,
		    					Context.BIND_AUTO_CREATE);
		    	} else
		    		updatePlaybackStatus();
    		}
    	}
    }
    
    /**
     * statusText is recorded even when the view is missing, so it can still be saved and compared
     * later.
     */
    void setTrackTitle(String title) {
    	
    	statusText = title;
    	
    	if(trackTitleText == null)
    		trackTitleText = (TextView)findViewById(R.id.track_title);
    	if(trackTitleText != null)
    		trackTitleText.setText(title);
    }
    
    void setElapsedTime(final String elapsedTime) {

    	if(timeCurrentText == null)
    		timeCurrentText = (TextView)findViewById(R.id.time_current);
    	if(timeCurrentText != null)
    		timeCurrentText.setText(elapsedTime);
    }

    /**
     * False while either the service or the playlist is null.
     */
    final boolean isPlayingHere() {
    	
    	return (audioService != null) && (playlist != null) && playlist.isSame(audioService.getPlaylist());
    }

    /**
     * Only a telephony service that reports PHONE_TYPE_NONE gives false; a missing telephony
     * service counts as phone hardware.
     */
    private boolean hasPhoneHardware() {
    	
    	final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) ? true : false;
    }

    /**
     * Prefers the service's now-playing text, unless it equals the no-track text, plus the current
     * item's URI when the item allows it; this branch does not check isPlayingHere. Without a
     * current service track, it describes the playlist's current item. If the status is still
     * empty, it falls back to the listening_to text around the action bar title.
     */
    private Intent createShareIntent() {
		
    	String status = "";
    	
		if((audioService != null) && audioService.hasCurrentTrack()) {
		    		
			final String nowPlaying = audioService.getNowPlayingText();
    		if((nowPlaying != null) && (nowPlaying.length() > 0)) {
    			
    			final String noTrack = getString(R.string.no_track);
    			if(!nowPlaying.equals(noTrack))
    				status = getString(R.string.listening_to, nowPlaying);
    		}
		    		
    		final AudioItem currentItem = audioService.getCurrentItem();
			if((currentItem != null) && currentItem.includeUriInShare()) {
					
		    	if(status.length() > 0)
		    		status += " ";
		    	status += currentItem.getUri();
			}
		} else {
			
			if((playlist != null) && (playlist.getCurrentTrack() != -1))
				status = describeItem(playlist.getCurrentItem());
		}
		
		if(status.length() == 0)
			status = getString(R.string.listening_to,
								   ActionBarHelper.getTitle(this, themeId));

		// Now create the actual intent.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, status);
		
		return intent;
    }
    
    /**
     * Swaps the refresh item for an indeterminate spinner. Before the menu exists, it records
     * progressPending so that onCreateOptionsMenu shows the spinner later.
     */
    private void showProgress() {
    	
    	if(refreshMenuItem != null) {
    		
	        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);    		
	        progressPending = false;	        			
    	} else
			progressPending = true;
    }
    
	/**
	 * Also clears progressPending, so a menu created later shows no spinner.
	 */
	final void hideProgress() {
		
    	if(refreshMenuItem != null)
    		refreshMenuItem.setActionView(null);
    	progressPending = false;
	}
    
    /**
     * Acts only when this playlist is the service's. It reloads the title only if the title view
     * was dropped, shows the position or 0:00 (-1 means no position), and sets the play/pause
     * buttons from the service.
     */
    final void updatePlaybackStatus() {
    	
    	if((audioService != null) && isPlayingHere()) {
    		
			if(audioService.hasCurrentTrack()) {

				if(trackTitleText == null) {
					
			    	final String titleText = audioService.getNowPlayingText();
			    	setTrackTitle(titleText);				
				}    			    		

				final int currentPos = audioService.getCurrentPosition();
				if(currentPos != -1) {
					
					setElapsedTime(TimeFormatter.format(currentPos));
				} else
					setElapsedTime("0:00");
				
				if(audioService.isPlaying() && (timeCurrentText != null)) {
					// Removing first keeps at most one pending copy of the updater, however often
					// this runs.
					timeCurrentText.removeCallbacks(positionUpdater);
					timeCurrentText.postDelayed(positionUpdater, 1000);
				}
			} else
				setElapsedTime("0:00");
			
			updatePlayPauseButtons(audioService.isPlaying());
    	}    		
    }
    
	/**
	 * Builds a playlist shell for the fixed path and publishes it as the manager's current
	 * playlist. It then asks the manager to expand it from the resource arrays and save it
	 * afterwards, and shows the spinner. PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING, later
	 * hides the spinner through the receiver. If the builder returns null, it toasts and shows the
	 * existing playlist instead.
	 */
	final void expandPlaylist() {
		
    	final Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56875.PlaylistManager.action.EXPAND",
			   null,
			   getApplicationContext(),
			   Radio56875_PlaylistManager.class);
		
		// This local variable shadows the field; the field is only replaced when the expanded
		// broadcast arrives.
		final Playlist playlist = new PlaylistBuilder(this)
					.setPath("Radio56875/radio_playlist_339320_315366_56875")
				    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
				    .setPlaylistMode(getPlaylistMode())
				    .setRepeatMode(RepeatMode.OFF)
				    .setActivityClassName(getClass().getName())
				    .build();				    
		if(playlist != null) {
			
			Radio56875_PlaylistManager.setCurrentPlaylist(playlist);
			
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
								R.array.Radio56875_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
									 R.array.Radio56875_track_titles);	
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					     			     R.array.Radio56875_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					     			 R.array.Radio56875_track_types);
					    	
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
							"Radio56875_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			startService(intent);			
			showProgress();
		} else {
			
    		Toast.makeText(this, R.string.unable_to_expand_playlist,
					   Toast.LENGTH_LONG).show();	    		
    		
    		refreshListView(getListView());
		}
	}
    
	/**
	 * The manager reads the playlist from its static current slot, so the playlist is published
	 * before the save intent is sent.
	 */
	final void savePlaylist() {
		
    	Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56875.PlaylistManager.action.SAVE",
    							   null,
    							   this,
    							   Radio56875_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
					    "Radio56875_playlist.json");
		Radio56875_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
    /**
     * Stores the first visible row and its pixel offset, plus the playlist's player state and
     * current track, in this activity's private preferences; refreshListView reads the first two
     * back. For example, row 5 scrolled 12 px above the top stores listIndex 5 and listTop -12.
     */
    private void saveListPosition() {
    	
    	final int firstVisibleItem = getListView().getFirstVisiblePosition();

    	final View v = getListView().getChildAt(0);
        // An empty list has no child row, so the offset defaults to 0.
        final int top = (v == null) ? 0 : v.getTop();
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if(prefs != null) {
    		
			final SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				
				editor.putInt("listIndex",
							  firstVisibleItem);
				editor.putInt("listTop",
							  top);

	    		if(playlist != null) {
	    			
	    			editor.putString("playerState",
	    							playlist.getPlayerState().name());
	    			editor.putInt("currentTrack",
	    						  playlist.getCurrentTrack());
	    		}
				editor.commit();
			}
		}    	    	
    }

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode,
									Intent data) {
		super.onActivityResult(requestCode,
							   resultCode,
							   data);
	}

	@Override
	public void onBackPressed() {
    	LifecycleTracker.onBackPressed(this);	
		super.onBackPressed();
	}
	
    /**
     * Routes the control buttons. Play, pause and stop go to the service. Prev and next go to the
     * service only when it plays this playlist; otherwise they move this playlist's current track
     * and redraw the rows. The shuffle and repeat boxes toggle those modes and show a message.
     */
    @Override
    public void onClick(final View sourceView) {
    	
    	if(sourceView != null) {
    		
	    	final int id = sourceView.getId();
	    	if(id == R.id.play) {
	    		
	    		if(audioService != null) {
	    			
	    			// Play first gives this playlist to the service, so pressing play while
	    			// another list plays switches to this one, starting at its current track, or 0
	    			// without a playlist.
	    			audioService.setPlaylist(playlist);
	    			audioService.update();
			    	final Intent intent = new Intent(audioService.getPlayAction(),
			    								   	 null,
			    								   	 this,
			    								   	 audioService.getClass());
			    	intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
			    					(playlist != null) ? playlist.getCurrentTrack() : 0);
			    	intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
			    					3);
			    	startService(intent);				    	
	    		}
	    	} else if(id == R.id.pause) {
	    		
	    		if(audioService != null) {
	    			
			    	final Intent intent = new Intent(audioService.getPauseAction(),
			    								   	 null,
			    								   	 this,
			    								   	 audioService.getClass());
			    	startService(intent);		    		
	    		}
	    	} else if(id == R.id.stop) {
	    		
	    		if(audioService != null) {
	    			
			    	final Intent intent = new Intent(audioService.getStopAction(),
			    								   	 null,
			    								   	 this,
			    								   	 audioService.getClass());
			    	startService(intent);		    		
	    		}
	    	} else if(id == R.id.prev) {
	    		
	    		if(isPlayingHere()) {
	    			
			    	final Intent intent = new Intent(audioService.getPreviousAction(),
			    								   	 null,
			    								   	 this,
			    								   	 audioService.getClass());
			    	startService(intent);		    		
	    		} else {
	    			
	    			if(playlist != null) {
	    				
	    				playlist.previous();			    			
			    		final BaseAdapter adapter = (BaseAdapter)getListAdapter();
			    		if(adapter != null)
			    			adapter.notifyDataSetChanged();	    				
	    			} else {
	    				
	    				Toast.makeText(this, R.string.error_no_playlist,
	    							   Toast.LENGTH_LONG).show();	    				
	    			}
	    		}
	    	} else if(id == R.id.next) {
	    		
	    		if(isPlayingHere()) {

			    	final Intent intent = new Intent(audioService.getNextAction(),
			    								   	 null,
			    								   	 this,
			    								   	 audioService.getClass());
			    	startService(intent);		    		
	    		} else {
	    			
	    			if(playlist != null) {
	    				
	    				playlist.next(AdvanceReason.MANUAL);
	    				
			    		final BaseAdapter adapter = (BaseAdapter)getListAdapter();
			    		if(adapter != null)
			    			adapter.notifyDataSetChanged();
	    			} else {
	    				
	    				Toast.makeText(this, R.string.error_no_playlist,
	    							   Toast.LENGTH_LONG).show();	    				
	    			}
	    		}
	    	} else if(id == R.id.indicator_shuffle_box) {
	    		
	    		// Any mode other than SEQUENTIAL turns into SEQUENTIAL; SEQUENTIAL turns into
	    		// SHUFFLE.
	    		if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
	    			
	    			setPlaylistMode(PlaylistMode.SHUFFLE,
					   				"Shuffle is on.");
	    		} else {
	    			
	    			setPlaylistMode(PlaylistMode.SEQUENTIAL,
	    							"Shuffle is off.");
	    		}
	    	} else if(id == R.id.indicator_repeat_box) {
	    		
	    		// Each tap moves on from the playlist's repeat mode: off, one track, all tracks.
	    		switch((playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF) {
	    		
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
	    		}
	    	}
    	}
    }
    
	/**
	 * Each menu item's id is the list position, and adding playlistOffset turns it into a playlist
	 * index; the group id picks the action. Every known group counts as handled even when a
	 * disabled flag or a missing service makes it a no-op. Items with id -1 and unknown groups go
	 * to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		boolean processed = false;

		int id = item.getItemId();
		if(id != -1) {
			
			id += playlistOffset;
			
	    	switch(item.getGroupId()) {
	    	
	    	case RINGTONE_ITEM_GROUP_ID:
	    		
	    		if(ringtoneEnabled)
	    			setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
				processed = true;
				break;

	    	case NOTIFICATION_ITEM_GROUP_ID:
	    		
	    		if(notificationEnabled)
	    			setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
				processed = true;
				break;

	    	case ALARM_ITEM_GROUP_ID:
	    		
	    		if(alarmEnabled)
	    			setAsRingtone(id, RingtoneManager.TYPE_ALARM);
				processed = true;
				break;
				
			case SHARE_ITEM_GROUP_ID:
				
				if(shareEnabled) {
					
					Intent intent = null;

					if(playlist != null) {
						
						final AudioItem item2 = playlist.getItem(id);
						if(item2 != null) {
						
							String status = describeItem(item2);
							if(status.length() == 0)
								status = getString(R.string.listening_to,
											   	   ActionBarHelper.getTitle(this, themeId));
							
							// Now create the actual intent.
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, status);
						} else {
							
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
							   			   Toast.LENGTH_LONG).show();						
						}
					} else {
						
						Toast.makeText(this, R.string.error_no_playlist,
						   			   Toast.LENGTH_LONG).show();						
					}

					if(intent != null)
						startActivity(intent);
				}
				processed = true;
				break;
				
			case PAUSE_ITEM_GROUP_ID:
				
				if((audioService != null) && (playlist != null)) {
					
					final boolean activeService = playlist.isSame(audioService.getPlaylist());
					// Pause and stop act only on the track the service is playing from this
					// playlist; other rows are ignored.
					if(activeService && playlist.isCurrentTrack(id)) {
						
						// Should go ahead and request that the thing be paused.
						audioService.update();
						audioService.setShowErrors(false);
						final Intent intent = new Intent(audioService.getPauseAction(),
														 null,
														 this,
														 audioService.getClass());
						startService(intent);
					} 					
				}
				processed = true;
				break;
				
			case STOP_ITEM_GROUP_ID:
				
				if((audioService != null) && (playlist != null)) {
					
					final boolean activeService = playlist.isSame(audioService.getPlaylist());
					if(activeService && playlist.isCurrentTrack(id)) {
						
						// Should go ahead and request that the thing be stopped.
						audioService.update();
						audioService.setShowErrors(false);
						final Intent intent = new Intent(audioService.getStopAction(),
														 null,
														 this,
														 audioService.getClass());
						startService(intent);
					} 					
				}
				processed = true;
				break;
				
			case RESET_CACHE_ITEM_GROUP_ID:

				boolean updateNeeded = false;
				
				if((audioService != null) && (playlist != null)) {

					final boolean activeService = playlist.isSame(audioService.getPlaylist());
					// For the current track, the player is reset before the cache progress is set
					// to 0. Other tracks only lose their cache progress, which needs the bound
					// cache service. Only then are the rows redrawn.
					if(activeService && playlist.isCurrentTrack(id)) {
						
						audioService.update();
						audioService.setShowErrors(false);
						audioService.resetPlayer();

						if(audioCacheService != null)
							audioCacheService.setProgress(playlist.getItemUri(id), 0);
						
						updateNeeded = true;
					} else if(audioCacheService != null) {
						
						audioCacheService.setProgress(playlist.getItemUri(id), 0);
						updateNeeded = true;
					} else
						updateNeeded = false;
				}
				
				if(updateNeeded) {

		    		final BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    		if(adapter != null)
		    			adapter.notifyDataSetChanged();
				}
										    	
				processed = true;
				break;

			case PLAY_ITEM_GROUP_ID:
				
				playTrack(id);
				processed = true;
				break;
				
			case STREAM_ITEM_GROUP_ID:
				
				playTrack(id);
				processed = true;
				break;
				
			case CACHE_ITEM_GROUP_ID:
				
				if(playlist != null) {
					
					final AudioItem audioItem = playlist.getItem(id);
					if(audioItem != null) {
						
						// Without a bound cache service, the delete is sent as an intent, so the
						// request still happens.
						if(audioCacheService != null)
							audioCacheService.deleteCache(audioItem.getUri());
						else {
							
					    	final Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
														     	 null,
														     	 getApplicationContext(),
														     	 AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
											audioItem.getUri());
							startService(intent);
						}
					}
				}
				processed = true;
				break;
				
			case STREAM_NO_AUTOPLAY_ITEM_GROUP_ID:
				
				if(playlist != null) {
					
					final AudioItem audioItem = playlist.getItem(id);
					// Only downloadable, non-live items are fetched; the intent path carries the
					// same autoplay choice as the direct call.
					if(audioItem != null && audioItem.isDownloadable() &&
						!audioItem.getTrackType().isLiveStream()) {
						
						if(audioCacheService != null)
							audioCacheService.download(audioItem.getUri(), false, false);
						else {
							
							final Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
														 	 null,
														 	 getApplicationContext(),
														 	 AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
											audioItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY",
											false);
							startService(intent);						
						}
					}					
				}
				processed = true;
				break;
				
			case STREAM_AUTOPLAY_ITEM_GROUP_ID:
				
				if(playlist != null) {
					
					final AudioItem audioItem = playlist.getItem(id);
					if(audioItem != null && audioItem.isDownloadable() &&
						!audioItem.getTrackType().isLiveStream()) {
						
						if(audioCacheService != null)
							audioCacheService.download(audioItem.getUri(), false, true);
						else {
							
							final Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
														 	 null,
														 	 getApplicationContext(),
														 	 AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
											audioItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY",
											true);
							startService(intent);						
						}
					}					
				}
				processed = true;
				break;				
				
			case CANCEL_DOWNLOAD_ITEM_GROUP_ID:
				
				// Cancelling needs the bound cache service; unlike delete and download, there is
				// no intent fallback.
				if((playlist != null) && (audioCacheService != null)) {
					
					final AudioItem audioItem = playlist.getItem(id);
					if(audioItem != null) {
						
						audioCacheService.cancelDownload(audioItem.getUri());
					}								
				}				
				processed = true;
				break;				
				
			case MUSIC_INFO_ITEM_GROUP_ID:
				
				if(playlist != null) {
					
					final AudioItem audioItem = playlist.getItem(id);
					if(audioItem != null) {
						
						if(audioItem.getTrackType().isLiveStream())
    						pendingTrackInfoItem = audioItem;							
						else
    						pendingTrackInfoItem = audioItem;
			    		
						// The progress dialog's onPrepareDialog starts the lookup for
						// pendingTrackInfoItem.
						showDialog(DOWNLOADING_STREAM_DIALOG);
					}
				}
				processed = true;
				break;				

	    	default:
	    		
	    		processed = super.onContextItemSelected(item);
	    	}
		} else
			processed = super.onContextItemSelected(item);
				
		return processed;
	}

	/**
	 * Inflates the controls into the stub and wires the buttons and the action bar. It restores
	 * dialog and status fields from a saved state, then gets the playlist. If the manager is not
	 * busy, an expandable playlist is loaded asynchronously while a plain one is built from the
	 * resource arrays at once. If the manager is loading, the result arrives later through the
	 * receiver registered in onStart.
	 */
	@Override
    public void onCreate(final Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if(stub != null) {

        	stub.setLayoutResource(R.layout.radio_controls);
        	stub.setInflatedId(View.NO_ID);
        	View inflatedView = stub.inflate();    		
        	if(inflatedView != null) {
        		
        		final TextView trackTitle = (TextView)inflatedView.findViewById(R.id.track_title);
        		if(trackTitle != null) {
        			
        			try {
        				
        				// If the colour cannot be parsed, the layout's own colour is kept.
        				trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
        			} catch(final IllegalArgumentException iae) {
        				
        			}
        		}
        	} else
        		stub.setVisibility(View.GONE);
        }
        
        if(playButton == null)
        	playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
        	playButton.setOnClickListener(this);
        if(pauseButton == null)
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
        	pauseButton.setOnClickListener(this);
        if(stopButton == null)
        	stopButton = (ImageButton)findViewById(R.id.stop);
        if(stopButton != null)
        	stopButton.setOnClickListener(this);
        
		if(themeId == -1)
    		themeId = ActionBarHelper.getThemeId(this);	
        
        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
    		
    		ActionBarHelper.configure(actionBar, false, themeHelper.usesLogo(this, "list"));
    		ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

    	final ListView listView = getListView();        	
    	// The list is the only view registered, which is why onCreateContextMenu can cast its menu
    	// info to the adapter kind.
    	registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null) {
        
    		BitmapLoader.setImage(backgroundImage, getResources(),
    					   R.drawable.radio56875_background_image);
        }

        final View frosting = findViewById(R.id.background_frosting);
        // ARGB colour with alpha 0x7F, about half opacity.
        if(frosting != null)
        	frosting.setBackgroundColor(0x7F333333);
        
        boolean resumeInfoLoad = false;
        if(savedInstanceState != null) {
        	
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	// The lookup counts as resuming if an item was pending or the dialog was showing.
        	resumeInfoLoad = (pendingTrackInfoItem != null) ? true : showingTrackInfo;

        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	
        	statusText = savedInstanceState.getString("StatusText");
        	if(statusText != null)
        		setTrackTitle(statusText);
        	
        	progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else
        	resumeInfoLoad = false;
        
        pendingPlaylistSync = false;
        
		if(!Radio56875_PlaylistManager.isLoading(this)) {
			
			// Check to see if the current playlist is one that can be
			// expanded.  If it cannot be then just go ahead and load
			// it right now.
			playlistExpandable = Playlist.isExpandable(this,
									   R.array.Radio56875_track_types,
									   R.array.Radio56875_track_files);
			if(playlistExpandable) {
				
				refreshNeeded = true;
				// When track info resumes, a max age of 0 is passed; otherwise a saved playlist up
				// to 86400000 ms (24 hours) old is accepted.
				loadPlaylist((showingTrackInfo || resumeInfoLoad) ? 0 : 86400000L);
			} else {
				
				playlist = new PlaylistBuilder(this)
							.setPath("Radio56875/radio_playlist_339320_315366_56875")
							.setTracks(this,
							   R.array.Radio56875_track_files,
							   R.array.Radio56875_track_titles,
							   R.array.Radio56875_track_descriptions,
							   R.array.Radio56875_track_types)
						    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
						    .setPlaylistMode(getPlaylistMode())
						    .setRepeatMode(RepeatMode.OFF)
				            .setActivityClassName(getClass().getName())
				            .build();

				refreshListView(listView);
			}				
		} else {
			
			// After recreation these flags come back from the saved state; only a fresh start
			// computes them again.
			if(savedInstanceState == null) {
				
				// Set the playlist expandable flag based on whether or not it
				// is the type that can be.
				refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
									  R.array.Radio56875_track_types,
									  R.array.Radio56875_track_files);
			}

			// Brings the spinner back if an expansion is still running.
			if(Radio56875_PlaylistManager.isExpanding(this)) {
				
				showProgress();								
			}
		}
		
		// Set the volume control for this activity.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleTracker.onCreate(this);
		AnalyticsHelper.init(this);		
		
        // Store the current rotation position.
        final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if(display != null)
        	rotation = display.getRotation();
    }

	/**
	 * Adds entries only for a valid playlist index, each with the list position as its id. With
	 * the starting flags, only track info (for a non-null item) and share appear, and the ringtone
	 * entry also needs phone hardware.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu,
									View v,
									ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu,
								  v,
								  menuInfo);
    	// The position is relative to the list, so playlistOffset is added to reach the playlist
    	// entry.
    	final AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	final int index = adapterInfo.position + playlistOffset;
    	if((playlist != null) && playlist.isValidIndex(index)) {

    		final AudioItem audioItem = playlist.getItem(index);			
			if(audioItem != null)	{
				
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(MUSIC_INFO_ITEM_GROUP_ID, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
	    	if(ringtoneEnabled && hasPhoneHardware())
	    		menu.add(RINGTONE_ITEM_GROUP_ID, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
	    	if(notificationEnabled)
	    		menu.add(NOTIFICATION_ITEM_GROUP_ID, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
	    	if(alarmEnabled)
	    		menu.add(ALARM_ITEM_GROUP_ID, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			if(shareEnabled)
				menu.add(SHARE_ITEM_GROUP_ID, adapterInfo.position, 0, R.string.audio_context_menu_share);
    	}
	}
	
    @Override
    protected Dialog onCreateDialog(final int dialogId) {
    	
    	Dialog dialogBox = null;
    	
    	switch(dialogId) {
    	
    	case NO_EXTERNAL_STORAGE_DIALOG:

    		dialogBox = DialogFactory.create(this);
    		break;

    	case MUSIC_INFO_DIALOG:
    		
        	LayoutInflater inflater = LayoutInflater.from(this);
        	// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
        	// views.
        	trackInfoView = inflater.inflate(R.layout.audio_track_info,
        										   null);    		
    		dialogBox = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
										   new Radio56875ResetOnClick(this))
				.setOnCancelListener(new Radio56875ResetOnCancel(this))
				.create();    		
    		break;
    		
    	case DOWNLOADING_STREAM_DIALOG: {
    		
    		final ProgressDialog pd = new ProgressDialog(this);

    		dialogBox = pd;
    		pd.setMessage(getString(R.string.getting_track_info));
    		pd.setIndeterminate(true);
    		pd.setOnCancelListener(new Radio56875CancelPlaybackOnCancel(this));
    		break;
    	}
    	    		    	
    	default:
    		
    		dialogBox = super.onCreateDialog(dialogId);
    		break;
    	}
    	
    	return dialogBox;
    }
    
	/**
	 * Inflates the radio menu and keeps share only when showShareAction is set. It then adds the
	 * default menu and keeps refresh only when refreshNeeded is set, replaying a spinner request
	 * that came before the menu existed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu,
						 menu);

		if(showShareAction) {
			
	        final MenuItem item = menu.findItem(R.id.share);
	        if(item != null) {
	        	
	        	final ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
	        	provider.setShareHistoryFileName("share_history.xml");
	        	// The share intent is built when the menu is created, so it reflects the track
	        	// playing at that moment.
	        	provider.setShareIntent(createShareIntent());
	        }
		} else {
			
			menu.removeItem(R.id.share);			
		}

		inflater.inflate(R.menu.default_options_menu,
						 menu);

		if(refreshNeeded) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        
	        if(progressPending)
	        	showProgress();
		} else {
			
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
			
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running info task and drops the references to the service, the pending item and
	 * the background image drawables.
	 */
	@Override
	protected void onDestroy() {

		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		
		// Cancel the info task if it is still running.
		if(trackInfoTask != null) {
			
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingTrackInfoItem = null;
		audioService = null;
						
		if(backgroundImage != null) {
			
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;		
		}
	}
	
	@Override
	protected void onListItemClick(final ListView listView,
								   View v,
								   int position,
								   long id) {

		// A tap plays the tapped row, mapped to its playlist index.
		final int index = position + playlistOffset;
		if(index >= 0)
			playTrack(index);
		
		super.onListItemClick(listView,
							  v,
							  position,
							  id);
	}
	
	/**
	 * Items left unprocessed go to ActionBarHelper and then to the superclass. The shuffle items
	 * leave processed false, so they are passed on as well; repeat items count as handled only
	 * when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		
		boolean processed = false;

		switch(item.getItemId()) {
		case R.id.stop:
			
			if(audioService != null) {
				
		    	final Intent intent = new Intent(audioService.getStopAction(),
		    								   	 null,
		    								   	 this,
		    								   	 audioService.getClass());
		    	startService(intent);
			}
			processed = true;
			break;
			
        case R.id.refresh:
        	
			// Saving the position first lets refreshListView restore it once the expanded playlist
			// arrives.
			saveListPosition();
        	expandPlaylist();
			processed = true;
			break;
        	
        case R.id.share: {
        	
			startActivity(createShareIntent());
			processed = true;
        	break;
        }
			        	
        case R.id.shuffle_mode_on:
        	
        	setPlaylistMode(PlaylistMode.SHUFFLE,
        					null);        		
        	break;
        	
        case R.id.shuffle_mode_off:
        	
        	setPlaylistMode(PlaylistMode.SEQUENTIAL,
        					null);
        	break;
        	
        case R.id.repeat_mode_off:
        	
        	if(playlist != null) {
        		
        		setRepeatMode(RepeatMode.OFF, null);
        		processed = true;
        	}
        	break;
        	
        case R.id.repeat_mode_single:
        	
        	if(playlist != null) {
        		
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
        		processed = true;
        	}
        	break;
        	
        case R.id.repeat_mode_all:
        	
        	if(playlist != null) {
        		
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
        		processed = true;
        	}
        	break;
			   	
        case R.id.goto_current_track: {
        	
        	// Jumps only when this playlist is playing in the service and its current track is
        	// valid; otherwise it toasts.
        	if((playlist != null) && (audioService != null) && isPlayingHere() && playlist.isValidIndex(playlist.getCurrentTrack())) {
        		getListView().setSelection(playlist.getCurrentTrack() - playlistOffset);
        		processed = true;
        		break;
        	}
			Toast.makeText(this, R.string.no_current_track,
								   Toast.LENGTH_LONG).show();
			processed = true;
        	break;
        }
        
        default:
        	
	    	processed = false;
        	break;
		}

		return processed ? true : ActionBarHelper.handleMenuItem(this, item) ? true : super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {

		LifecycleTracker.onPause(this);
		super.onPause();
        // Saves the scroll position and player state every time the screen leaves the foreground.
        saveListPosition();
        retainingInstance = false;
	}
	
	/**
	 * For the info dialog, it fills the title, or the no-title text, and shows artist, album,
	 * year, shoutcast and description, each with its heading and line, only when non-empty. For
	 * the progress dialog, it starts the lookup that suits the pending item: remote metadata for
	 * live streams, an asset read for bundled items, a file read otherwise. A failed asset open,
	 * or a missing item, posts a fallback runnable instead.
	 */
	@Override
	protected void onPrepareDialog(final int dialogId,
								   final Dialog dialog) {
		
		super.onPrepareDialog(dialogId,
							  dialog);

		if(dialogId == MUSIC_INFO_DIALOG) {
			
			if(showingTrackInfo && (trackInfoView != null)) {
				
				TextView infoText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(infoText != null) {
					
					if((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						infoText.setText(trackInfoTitle);
					else
						infoText.setText(getString(R.string.track_has_no_title));
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView valueText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {


					if(heading != null)
						heading.setVisibility(View.VISIBLE);		
					if(line != null)
						line.setVisibility(View.VISIBLE);				
					if(valueText != null) {

						valueText.setText(trackInfoArtist);
						valueText.setVisibility(View.VISIBLE);
					}					
				} else {
					
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(line != null)
						line.setVisibility(View.GONE);	
					if(valueText != null)
						valueText.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				valueText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					
					if(heading != null)
						heading.setVisibility(View.VISIBLE);					
					if(line != null)
						line.setVisibility(View.VISIBLE);
					if(valueText != null) {
						
						valueText.setText(trackInfoAlbum);
						valueText.setVisibility(View.VISIBLE);
					}
				} else {
					
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(line != null)
						line.setVisibility(View.GONE);
					if(valueText != null)
						valueText.setVisibility(View.GONE);
				}				
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				valueText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					
					if(heading != null)
						heading.setVisibility(View.VISIBLE);					
					if(line != null)
						line.setVisibility(View.VISIBLE);
					if(valueText != null) {
						
						valueText.setText(trackInfoYear);
						valueText.setVisibility(View.VISIBLE);
					}
				} else {					

					if(heading != null)
						heading.setVisibility(View.GONE);
					if(line != null)
						line.setVisibility(View.GONE);
					if(valueText != null)
						valueText.setVisibility(View.GONE);					
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				valueText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					
					if(heading != null)
						heading.setVisibility(View.VISIBLE);					
					if(line != null)
						line.setVisibility(View.VISIBLE);
					if(valueText != null) {
						
						valueText.setText(trackInfoShoutcast);
						valueText.setVisibility(View.VISIBLE);
					}
				} else {					

					if(heading != null)
						heading.setVisibility(View.GONE);
					if(line != null)
						line.setVisibility(View.GONE);
					if(valueText != null)
						valueText.setVisibility(View.GONE);					
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				valueText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {

					if(heading != null)
						heading.setVisibility(View.VISIBLE);					
					if(line != null)
						line.setVisibility(View.VISIBLE);
					if(valueText != null) {

						valueText.setText(trackInfoDescription);
						valueText.setVisibility(View.VISIBLE);
						
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(sv != null)
							sv.post(new Radio56875ScrollToPositionTask(this, sv));
					}
				} else {					

					if(heading != null)
						heading.setVisibility(View.GONE);
					if(line != null)
						line.setVisibility(View.GONE);
					if(valueText != null)
						valueText.setVisibility(View.GONE);					
				}								
			}						
		} else if(dialogId == DOWNLOADING_STREAM_DIALOG) {

			if(pendingTrackInfoItem != null) {
				
				if(pendingTrackInfoItem.getTrackType().isLiveStream()) {					

					final AudioItem item = pendingTrackInfoItem;
					pendingTrackInfoItem = item;
					
					final Radio56875MetadataCallback task = new Radio56875MetadataCallback(this,
																	   item);
					final RemoteInfoTask remoteTask = new RemoteInfoTask(task);
					trackInfoTask = remoteTask;
					remoteTask.execute(item.getUri());	
				} else {
		    		
		    		final AudioItem item = pendingTrackInfoItem;
		    		pendingTrackInfoItem = item;
		    		final Radio56875TrackInfoCallback callback = new Radio56875TrackInfoCallback(this,
		    																 item);
		    		if(item.isAsset()) {

		    			final AssetInfoTask assetTask = new AssetInfoTask(callback);
		    			trackInfoTask = assetTask;
		    			try {

		    			    final String fileName = item.getUri();
			    			final String baseDir = (playlist != null) ? playlist.getFolder() : null;
			    			// Assets sit under the playlist folder when one is set. For example,
			    			// folder 'music' and uri 'a.mp3' open 'music/a.mp3'; a null or empty
			    			// folder opens the uri as it is.
			    			final String resourceName = ((baseDir != null) && !"".equals(baseDir)) ?
			    													baseDir + "/" + fileName : fileName;
		    				final AssetFileDescriptor afd = getAssets()
		    						.openFd(resourceName);
		    				assetTask.execute(afd);
		    			} catch(final IOException ioe) {

		    				ioe.printStackTrace();	    				
		    				
							// Both are cleared before the fallback is posted, so no task or
							// pending item is left behind.
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							
							if(handler != null)
								handler.post(new Radio56875TrackInfoTask(this, item));		    				
		    			}
		    		} else {
		    			
		    			final FileInfoTask mdTask = new FileInfoTask(callback);
		        		trackInfoTask = mdTask;
		    			mdTask.execute(item.getUri());
		    		}
				}							
			} else {
				
				if(handler != null)
					handler.post(new Radio56875TrackErrorToast(this));					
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

		// Only expandable playlists re-sync. An EXPANDED status triggers a new expansion, SAVED
		// reloads a saved copy up to 24 hours old, and any other status leaves the playlist alone.
		if(playlistExpandable) {
			
			LifecycleTracker.onRestart();

			final PlaylistStatus status = Radio56875_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if(status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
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
		
        if(listState != null) {
        	
            getListView().onRestoreInstanceState(listState);
            // Restores only once, so a later resume keeps whatever the user scrolled to.
            listState = null;
        }
        
		LifecycleTracker.onResume(this);		
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {

		retainingInstance = true;		
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);
        
        // The state is also kept in the field, so onResume can apply it if the activity resumes
        // without being recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if(pendingTrackInfoItem != null)
        	outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The live offset is read only while the info dialog shows; otherwise no offset is stored,
        // and onCreate falls back to 0.
        if(showingTrackInfo && (trackInfoView != null)) {
        	
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if(sv != null) {
				
				trackInfoScrollY = sv.getScrollY();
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
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player service unless a binding exists or is pending, binds the cache service
	 * every time, registers any receiver not yet registered, and refreshes the playback display.
	 * onStop reverses each step.
	 */
	@Override
    protected void onStart() {
    	
		super.onStart();
		LifecycleTracker.onStart(this);
		
		ActionBarHelper.refresh(getSupportActionBar(), themeId);
		
		// Update the source type and then request that the service
		// be bound if necessary.
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
		
		if(!serviceBound && !bindRequested) {
			
			bindRequested = true;
	    	final Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START",
												 null,
												 this,
												 AudioService.class);
	    	intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
	    					3);
	    	bindService(intent,
	    				playerConnection,
	    				Context.BIND_AUTO_CREATE);
		}
		// The cache binding has no flag; onStop unbinds it unconditionally, to match this
		// unconditional bind.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		if(audioServiceReceiver == null) {

			// Create a filter for the audio service broadcasts.
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Create a receiver for the above notifications.
			audioServiceReceiver = new Radio56875$AudioServiceReceiver(this);
			if(audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);			
		}

		if(ringtoneReceiver == null) {
			
			// Define a filter for messages coming from the SetRingtone service.
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Create the receiver for the above notifications.
			ringtoneReceiver = new Radio56875$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver,
								 intentFilter);
		}
		
		if(playlistManagerReceiver == null) {
			
			// Define a filter for messages coming from the playlist manager.
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56875.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56875.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56875.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56875.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56875.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Create the receiver for the above notifications.
			playlistManagerReceiver = new Radio56875$PlaylistManagerReceiver(this);
			if(playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver,
								 intentFilter);			
		}
		
		// Make sure that the current track information is updated.
		updatePlaybackStatus();
    }   

    /**
     * Saves an expandable playlist unless the manager is already saving, and cancels the cache
     * sync task. It then unbinds both services, unregisters the receivers, stops the position
     * updates, and drops cached views that later code looks up again.
     */
    @Override
    protected void onStop() {
    	
		super.onStop();

		if(playlistExpandable && !Radio56875_PlaylistManager.isSaving(this))
			savePlaylist();		
		
		if(infoLoadTask != null) {
			
        	infoLoadTask.cancel(true);
        	infoLoadTask = null;
		}
		
        if(serviceBound) {
            
            unbindService(playerConnection);
        	serviceBound = false;
        	bindRequested = false;
        }
        unbindService(cacheConnection);
		
		if(audioServiceReceiver != null) {
			
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(ringtoneReceiver != null) {
			
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if(playlistManagerReceiver != null) {
			
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		if(timeCurrentText != null) {
			timeCurrentText.removeCallbacks(positionUpdater);
		}
		// Dropping the title view makes the next updatePlaybackStatus reload the title from the
		// service.
		trackTitleText = null;
		seekBar = null;
		
		hideProgress();
		
    	LifecycleTracker.onStop(this);
    }   

    @Override
    protected void onUserLeaveHint() {
    	
    	// Intentionally does nothing.
    }
}
