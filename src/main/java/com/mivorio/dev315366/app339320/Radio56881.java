/*
 * Radio-style playlist screen. It builds or loads a Playlist, shows it in a list, and drives a
 * bound AudioService and AudioCacheService by sending them action intents through startService.
 * Loading and expanding go through Radio56881_PlaylistManager: the playlist object passes through
 * that class's static setPlaylist and getPlaylist, and the resulting broadcasts reach the playlist
 * receiver, which calls back into refreshList, syncServicePlaylist and savePlaylist. Player
 * broadcasts reach the audio receiver, which updates the title, time, seek bar and buttons through
 * package-visible members. onStart binds and registers everything; onStop saves, unbinds and
 * unregisters, so broadcasts only touch the screen between those calls.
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

/**
 * Implements View.OnClickListener so the inflated play, pause and stop buttons can use the
 * activity itself as their listener. onClick also recognises prev, next, shuffle and repeat view
 * ids.
 */
public class Radio56881 extends SherlockListActivity implements View.OnClickListener {
    /**
     * A value of -1 means not yet resolved; onCreate fills it from ActivityHelper.getThemeId, and
     * it is then used for action bar theming and app-name lookups.
     */
    int themeId = -1;
    /**
     * Static, so one instance is shared by every Radio56881; here it only answers whether the
     * action bar uses a logo.
     */
    private static ThemeHelper styleHelper = new ThemeHelper();

    /**
     * Starts as STREAM and is overwritten from PodcastPreferences in every onStart.
     */
    private SourceType sourceType = SourceType.STREAM;
    /**
     * Null until onCreate builds it inline or a LOADED/EXPANDED broadcast supplies one, so each
     * use checks it. The playlist receiver assigns this field directly.
     */
    Playlist playlist;
    /**
     * A new task is started on each refreshList call; onStop cancels the current one.
     */
    private CacheStateUpdateTaskAlt loadTask;
    /**
     * Chooses between loading through the playlist manager and building the list inline from
     * resource arrays. It is kept across instance-state restores and gates onRestart and the save
     * in onStop.
     */
    private boolean playlistExpandable;
    /**
     * One Toast is reused by showMessage, so a new message replaces the text of the previous one
     * instead of queueing another toast.
     */
    private Toast toast = null;
    /**
     * onCreate clears it. While it is set, the next refreshList may start track 0 on the service,
     * then clears it again.
     */
    boolean needsSync;
    /**
     * Added to list positions to get playlist indices and subtracted going the other way. With 0,
     * list position and playlist index coincide.
     */
    private int listOffset;
    /**
     * onStop unbinds the audio connection only when this is true, then clears it together with
     * binding.
     */
    boolean serviceConnected = false;
    private boolean retainingInstance;
    /**
     * Set when a bind is requested so onStart does not request a second bind while the first is
     * still pending.
     */
    private boolean binding = false;
    /**
     * These capability flags gate both the context-menu entries added in onCreateContextMenu and
     * the matching handlers in onContextItemSelected.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider.
     */
    private boolean hasShareAction = false;
    /**
     * Controls the cache-service binding: onStart binds the cache connection while it is false,
     * and onStop unbinds and clears it while it is true.
     */
    boolean pendingFlag;
    /**
     * A null receiver means it is not registered. onStart registers each one that is null, and
     * onStop unregisters it and sets it back to null.
     */
    private Radio56881$AudioServiceReceiver audioReceiver;
    private Radio56881$SetRingtoneReceiver ringtoneReceiver;
    private Radio56881$PlaylistManagerReceiver playlistReceiver;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, which applies it once and
     * clears it.
     */
    private Parcelable listState;
    /**
     * Null until bound, and set to null again in onDestroy. Each use in this class checks it
     * first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Null before the options menu is created, or when the refresh item was removed;
     * showRefreshing then defers the spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
     * honours it, and it is saved in instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it when the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    TextView currentTimeView;
    /**
     * The last title passed to setTrackTitle, kept even when no title view exists. The receivers
     * compare it with the no_track string, and it survives rotation through instance state.
     */
    String statusText;
    private View trackInfoView;
    /**
     * The running track-info fetch started in onPrepareDialog for dialog 3; onDestroy cancels it.
     */
    TrackInfoTask infoTask;
    /**
     * The track whose info is being fetched. The share/info context entry sets it before showing
     * dialog 3, and it is saved as GettingTrackInfo.
     */
    AudioItem pendingTrack;
    /**
     * These track-info texts fill dialog 2 in onPrepareDialog. All of them go into instance state
     * so the dialog can be rebuilt after a restart.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Dialog 2 is filled only while this is true, and onCreate uses it to choose a zero max age
     * when loading.
     */
    boolean showingTrackInfo;
    boolean pendingDialog = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;
    /**
     * Found lazily and nulled in onStop, so the next state broadcast looks it up again.
     */
    SeekBar seekBar;
    private ImageView backgroundImage;
    /**
     * Started and stopped by the audio receiver on play, pause and stop state changes.
     */
    ProgressTimer positionTimer = new ProgressTimer(new VisibilityToggler56881(this));
    PendingTask pendingLoader;
    static private boolean ringtoneFlagUnused = true;

    private ServiceConnection cacheConnection = new CacheServiceConnection56881(this);

    private ServiceConnection audioConnection = new AudioServiceConnection56881(this);
    /**
     * updateNowPlaying posts it on currentTimeView one second ahead, and onStop removes it.
     */
    Runnable progressRunnable = new ProgressUpdater56881(this);
    
    /**
     * Builds "title (album, artist, year) path" from the non-empty parts and wraps it in the
     * listening_to format. The result always goes through that format, even when the details are
     * empty.
     */
    private String describeTrack(AudioItem item) {
    	String trackDetails = "";
    	
    	if (item != null) {
	    	trackDetails = item.getTitle();
	    	
	    	// Example: title "Song", no album, artist "Ann", year "1999" gives "Song (Ann, 1999)".
	    	// With only an album it gives "Song (Album)".
	    	if (trackDetails != null && trackDetails.length() > 0) {
    			String album = item.getAlbum();
	        	String artist = item.getArtist();
	        	String year = item.getYear();
	        	boolean hasAlbum = album != null && album.length() > 0;
	        	boolean hasArtist = artist != null && artist.length() > 0;
	        	boolean hasYear = year != null && year.length() > 0;
	        	// The parentheses are added only when at least one of album, artist or year is
	        	// non-empty.
	        	if (hasAlbum || hasArtist || hasYear) {
        			trackDetails = trackDetails + " (";
	        		if (hasAlbum) {
	        			trackDetails = trackDetails + album;
	        			if (hasArtist)
	        				trackDetails = trackDetails + ", " + artist;
	        			if (hasYear)
	        				trackDetails = trackDetails + ", " + year;
	        		}
	        		else if (hasArtist) {
	        			trackDetails = trackDetails + artist;
	        			if (hasYear)
	        				trackDetails = trackDetails + ", " + year;
	        		}
	        		else if (hasYear) {
	        			trackDetails = trackDetails + year;
	        		}
		    		trackDetails = trackDetails + ")";
	        	}
	        	// The path follows the details with a space between them only when there is text
	        	// before it.
	        	if (item.isPathShown()) {
	        		if (trackDetails.length() > 0)
	        			trackDetails = trackDetails + " ";
	        		trackDetails = trackDetails + item.getPath();
	        	}
	    	}
	    	else {
	    		// With no title, the path alone is used, or an empty string when the path is empty
	    		// too.
	    		String fileName = item.getPath();
	    		if (fileName != null && fileName.length() > 0)
	    			trackDetails = item.getPath();
	    		else
	    			trackDetails = "";
	    	}
    	}
    	
    	return getString(R.string.listening_to, trackDetails);
    }
    
    /**
     * Checks run in order: external storage mounted, a playlist exists, the index is valid, the
     * track is not a live stream, and, for TYPE_RINGTONE only, the device has telephony. The first
     * failing check shows its toast; passing all of them hands the item, folder and type to
     * SetRingtoneService.
     */
    private void setTrackAsRingtone(int position, int ringtoneType) {
    	// The ringtone file is stored on external storage:
    	String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	if (playlist != null) {
            	AudioItem item = null;
	    		// An invalid index leaves item null, which takes the could-not-get-item toast
	    		// instead of throwing.
	    		if (playlist.isValidIndex(position))
	    			item = playlist.getItem(position);

			    if (item == null) {
	    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    		}
	    		else {
	    			// ringtoneTypeName throws for types other than the three RingtoneManager
	    			// constants, so callers pass only those.
	    			if (item.getType().isLiveStream())
	    				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
	    			else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
	    				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	    			else {
	    				// The work runs in SetRingtoneService; its RINGTONE_SET and ERROR actions
	    				// are the ones SetRingtoneReceiver is registered for.
	    				Intent serviceIntent = new Intent(this, SetRingtoneService.class);
	    				serviceIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
	    				serviceIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	    				serviceIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	    				startService(serviceIntent);
	    			}
	    		}
	    	}
	    	else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
	    }
	    else {
    		// The storage check comes first, so a missing playlist is not reported while external
    		// storage is unmounted.
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
	    }
    }

    /**
     * Asks the playlist manager to read the saved JSON file, passing the maximum age for it to
     * apply. The outcome is handled by the playlist receiver's LOADED and NOT_LOADED branches.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56881.PlaylistManager.action.LOAD",
                null, this, Radio56881_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56881_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Does nothing when list is null. Otherwise it shows the current playlist, restores the saved
	 * scroll position, may start playback when a sync is pending, and then starts a new
	 * cache-state task.
	 */
	void refreshList(ListView list) {
		if (list != null) {
	        // The first call creates the adapter; later calls swap the playlist into the existing
	        // adapter so the list keeps its scroll state.
	        if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56881));
	        }
	        else {
	        	PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	        	if (adapter != null)
	        		adapter.setPlaylist(playlist);
	        }
	        
	        // listIndex and listTop come from saveListState: the first visible row and its pixel
	        // offset from the top.
	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if (prefs != null) {
	            int index = prefs.getInt("listIndex", 0);
	            int top = prefs.getInt("listTop", 0);
	            getListView().setSelectionFromTop(index, top);
	        }
			
			// Needs both a playlist and a bound service; otherwise needsSync stays set for a later
			// call.
			if (needsSync && playlist != null && audioService != null) {
				boolean sameList = playlist.isSameList(audioService.getPlaylist());
				// Example: service idle leads to playTrack(0); service active on this same list
				// leaves playback alone; service active on a different list switches it to track 0
				// here.
				if (audioService.isIdle()
					|| (audioService.isActive() && !sameList)) {
					this.playTrack(0);
				}
				
				needsSync = false;
			}
			// The task gets the activity through its field rather than a constructor, so the field
			// must be set before execute.
			loadTask = new CacheStateUpdateTaskAlt();
			loadTask.activity = this;
			loadTask.execute();
		}
	}

	/**
	 * Applies the mode to the activity's playlist and separately to the service's playlist, which
	 * may be a different object, then persists it. The confirmation is optional: menu callers pass
	 * null, and the shuffle box passes a text.
	 */
	private void setPlaylistMode(PlaylistMode mode, String confirmation) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);

		// When no service is bound, only the activity's playlist and the stored preference change.
		Playlist audioServicePlaylist = null;
		if (audioService != null)
			audioServicePlaylist = audioService.getPlaylist();
		
		if (audioServicePlaylist != null)
			audioServicePlaylist.setPlaylistMode(mode);
		
		// Stored by enum name under PLAYLIST_MODE in the shared AudioActivity preferences file;
		// commit writes synchronously.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edr = prefs.edit();
			if (edr != null) {
				edr.putString("PLAYLIST_MODE", mode.name());
				edr.commit();
			}
		}
		
		// A null or empty confirmation shows no toast.
		if (confirmation != null && confirmation.length() > 0)
			showMessage(confirmation);
	}

	/**
	 * Same pattern as setPlaylistMode, but the service receives the mode directly rather than
	 * through its playlist, and the key is REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String confirmation) {
        if (audioService != null)
        	audioService.setRepeatMode(mode);

        if (playlist != null)
        	playlist.setRepeatMode(mode);

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edr = prefs.edit();
			if (edr != null) {
				edr.putString("REPEAT_MODE", mode.name());
				edr.commit();
			}
		}
		
		if (confirmation != null && confirmation.length() > 0)
			showMessage(confirmation);
	}

	/**
	 * Ignores null or empty messages. The single toast is created once with empty text and
	 * re-texted on each call.
	 */
	private void showMessage(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when playing is true and the service holds this activity's
	 * playlist; in every other case the play button shows.
	 */
	void updatePlayPauseButtons(boolean playing) {
        // Example: the service plays another playlist and playing is true; playingThisPlaylist is
        // false, so the play button is visible.
        boolean playingThisPlaylist = playing && isPlayingThisPlaylist();

        // Buttons are looked up lazily, so this works before or without onCreate's lookups; a
        // missing view is skipped.
        if (playButton == null)
        	playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
        	if (playingThisPlaylist)
        		playButton.setVisibility(View.GONE);
        	else
        		playButton.setVisibility(View.VISIBLE);
        }
        
        if (pauseButton == null)
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
        	if (playingThisPlaylist)
        		pauseButton.setVisibility(View.VISIBLE);
        	else
        		pauseButton.setVisibility(View.GONE);
        }
	}

	/**
	 * False when the cache service is not bound or the uri is null or empty. Otherwise the answer
	 * is whether the file at the cache service's path for that uri exists.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedFilePath(uri)).exists();
	}

	/**
	 * Moves the playlist to the index, hands the playlist to the service, and starts the service's
	 * play action for that index. It needs the list adapter set, which refreshList does. Without a
	 * bound service, only the index changes.
	 */
	void playTrack(int index) {
		// Set before applyPlaylist so the service picks up the new current index.
		if (playlist != null)
			playlist.setCurrentIndex(index);
		
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
       		audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setAutoResume(false);

       		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
       		intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
            startService(intent);

            // updateNowPlaying refreshes the title only while trackTitleView is null, so clearing
            // it forces the new track's title to be read.
            trackTitleView = null;
            // When not yet connected, the play intent is also used to bind. Once connected, the
            // display updates immediately.
            if (!serviceConnected) {
	            binding = true;
	            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
       }
    }

	// Hands the given playlist to the audio service, keeping the service's current track selected.
	void syncServicePlaylist(Playlist newList) {
		// Does nothing without a bound service or a new list. If the service already has a list,
		// it also carries the service's current track and player state onto the new list.
		if (audioService != null && newList != null) {
			Playlist oldList = audioService.getPlaylist();
			if (oldList != null) {
				Playlist.usesStrictMatching();
				// The service is left untouched when its list neither matches the activity's
				// current playlist nor is the same list as newList; setPlaylist below is skipped
				// too.
				if (!oldList.matches(playlist) && !oldList.isSameList(newList))
					return;
				{
					// The old index is reused as an index into newList when it still points at the
					// service's current item; this assumes both lists share an order.
					int currentTrackIndex = oldList.getCurrentIndex();
					// Otherwise the current item is searched in newList, first as an item and then
					// by path. If both searches fail, the index stays -1.
					if (currentTrackIndex == -1 || !AudioItem.isSameTrack(oldList.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							// Match the item first, then the file path:
							currentTrackIndex = newList.indexOf(currentTrack);
							if (currentTrackIndex == -1)
								currentTrackIndex = newList.indexOfPath(currentTrack.getPath());
						}
						else
							currentTrackIndex = -1;
					}
					// An index of -1 or out of range leaves newList's own current index unchanged.
					if (newList.isValidIndex(currentTrackIndex))
						newList.setCurrentIndex(currentTrackIndex);
				}
				// Copies the service's player state so the new list shows the same state as the
				// old.
				newList.setPlayerState(audioService.getPlayerState());
			}
			// Reached after the check above, or directly when the service had no list, in which
			// case newList goes over unchanged.
			audioService.setPlaylist(newList);
			audioService.applyPlaylist();
		}
	}

	/**
	 * The time view is looked up lazily; if the layout has none, the text is dropped.
	 */
	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		    
			if (currentTimeView != null)
			    currentTimeView.setText(time);
		}
		else
			currentTimeView.setText(time);
	}
	
	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * statusText is updated even when no title view exists, so instance state and the receivers'
	 * no_track checks still see the latest title.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Builds an empty playlist shell with folder, modes and owner, and parks it in the manager
	 * through its static setter. It then asks the manager to fill it from the resource arrays and
	 * save it. The local playlist shadows the field, which is replaced only when the EXPANDED
	 * broadcast arrives.
	 */
	final void expandPlaylist() {
		boolean savePlaylist = true;

		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56881.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio56881_PlaylistManager.class);
		// Repeat is forced to OFF here, matching what the playlist receiver applies to loaded
		// lists.
		Playlist playlist = new PlaylistBuilder(this)
	    							.setFolder("Radio56881/radio_playlist_339320_315366_56881")
	    							.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	    							.setPlaylistMode(getPlaylistMode())
	    							.setRepeatMode(RepeatMode.OFF)
	    							.setOwner(this.getClass().getName())
								    .build();
		// A null build skips the service request, shows a toast and refreshes the list with the
		// current playlist.
		if (playlist != null) {
			Radio56881_PlaylistManager.setPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56881_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56881_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56881_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56881_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56881_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", savePlaylist);
			startService(intent);

            // The spinner is hidden again by the playlist receiver on EXPANDED or ERROR_EXPANDING.
            showRefreshing();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			refreshList(getListView());
		}
	}

	/**
	 * The mode is taken from the activity's playlist first, then from the service, and falls back
	 * to SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;

		if (result == null) {
			if (playlist != null)
				result = playlist.getPlaylistMode();
			else if (audioService != null)
				result = audioService.getPlaylistMode();
			else
				result = PlaylistMode.SEQUENTIAL;
		}

		return result;
	}

	/**
	 * Stores the list scroll position for refreshList, plus the playlist's player state name and
	 * current index. All of it goes to the activity's own preferences.
	 */
	private void saveListState() {
    	int index = getListView().getFirstVisiblePosition();
    	View view = getListView().getChildAt(0);
    	// An empty list has no child, so the offset falls back to 0.
    	int top = view == null ? 0 : view.getTop();
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor edr = prefs.edit();
    		if (edr != null) {
    			edr.putInt("listIndex", index);
    			edr.putInt("listTop", top);
    			if (playlist != null) {
    				edr.putString("playerState", playlist.getPlayerState().name());
    				edr.putInt("currentTrack", playlist.getCurrentIndex());
    			}
    			edr.commit();
    		}
    	}
    }

	/**
	 * True only when both the service and the playlist exist and isSameList matches them; the
	 * receivers and the button logic all gate on this.
	 */
	final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
    }
	
	/**
	 * A missing TelephonyManager counts as having telephony. Only a device reporting
	 * PHONE_TYPE_NONE returns false, which blocks ringtone setting.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Picks the share text in priority order: the service's current track, then the playlist's
	 * current item, then the app name.
	 */
	private Intent createShareIntent() {
		String trackInfo = "";
		// The now-playing text is used unless it is empty or the no_track string, and the path is
		// appended when the item shows its path.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
				trackInfo = getString(R.string.listening_to, trackTitle);
			AudioItem trackItem = audioService.getCurrentItem();
			if (trackItem != null && trackItem.isPathShown()) {
				if (trackInfo.length() > 0)
					trackInfo = trackInfo + " ";
				trackInfo = trackInfo + trackItem.getPath();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Used only when the service has no current track and the playlist has a current index
			// other than -1.
			trackInfo = describeTrack(playlist.getCurrentItem());
		}
		
		// Any empty result from the branches above falls back to "listening to" with the app name.
		if (trackInfo.length() == 0) {
			String appName = ActivityHelper.getAppName(this, this.themeId);
			trackInfo = getString(R.string.listening_to, appName);
		}

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
        return shareIntent;
	}

    /**
     * Shows the spinner on the refresh item if it exists; otherwise it records the request so
     * onCreateOptionsMenu can show it later.
     */
    private void showRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears both the spinner and any pending request, so a stale request cannot restart the
     * spinner when the menu is rebuilt.
     */
    final void hideRefreshing() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        startProgressWhenReady = false;
    }

    /**
     * These two are called from the connections and the progress helper without an activity, so
     * they have no screen to touch; the helpers redraw theirs with updateNowPlaying.
     */
    static void syncPlayerState() {
    }

    static void restorePosition() {
    }

    /**
     * Acts only when the service is bound and playing this playlist. It refreshes the title, time
     * and buttons, and keeps a one-second progress tick scheduled while the service is playing.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack())
	        {
                // The title is re-read only when no title view is cached yet; playTrack and onStop
                // clear that cache to force a refresh.
                if (trackTitleView == null) {
	            	String trackTitle = audioService.getNowPlayingText();
		            setTrackTitle(trackTitle);
            	}

				// A position of -1 shows 0:00; any other value is formatted by TimeFormatter.
				int pos = audioService.getCurrentPosition();
                if (pos != -1)
                    setCurrentTime(TimeFormatter.format(pos));
                else
    				setCurrentTime("0:00");
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // Removing before posting keeps at most one pending copy of the runnable,
                        // however often this is called.
                        currentTimeView.removeCallbacks(progressRunnable);
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
            else
				setCurrentTime("0:00");
			
			// Runs whether or not there is a current track, so the buttons always follow the
			// service's playing flag.
			updatePlayPauseButtons(audioService.isPlaying());
        }
    }

	/**
	 * Parks the playlist in the manager through its static setter, then asks the manager to save
	 * it under the JSON file name that loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56881.PlaylistManager.action.SAVE",
                null, this, Radio56881_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56881_playlist.json");
		Radio56881_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
	}
	
	@Override
	public void onBackPressed() {
		// The tracker is told before the default handling, which finishes the activity.
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches by view id; null views and unknown ids do nothing.
	 */
	@Override
	public void onClick(View v) {
        if (v != null) {
        	int id = v.getId();
			
			// Hands this playlist to the service before playing, so Play switches the service over
			// from any other list.
			if (id == R.id.play) {
	            if (audioService != null) {
	            	audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
            		
            		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist, track 0 is requested.
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
					// Uses the same PLAYER_TYPE value as the bind intent in onStart.
					intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					startService(intent);
	            }
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service plays this list, it moves tracks itself. Otherwise only the
				// local current index moves, without starting playback, and the rows redraw.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    			if (adapter != null)
	    				adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    			if (adapter != null)
	    				adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE and confirms with a toast.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
    				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
    			else
    				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
			else if (id == R.id.indicator_repeat_box) {
		        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist the
		        // mode counts as OFF, so the first tap selects ONE_TRACK.
		        RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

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
	}
	
	/**
	 * Context-menu handler. The item id carries the row's list position, as set in
	 * onCreateContextMenu, and the group id selects the action. Each known group returns true;
	 * unknown groups and an id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
        int position = item.getItemId();
        if (position != -1) {
        	position += listOffset;  // position is now relative to the full list
        	handled = true;
        	
            int groupId = item.getGroupId();
            switch (groupId) {
            	// Groups 1, 2 and 3 set ringtone, notification and alarm sounds, each only while
            	// its capability flag is set.
            	case 1:
                    if (canSetRingtone)
			        	setTrackAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                // Builds a plain-text share for the chosen track, falling back to the app name; a
                // missing playlist or item shows a toast instead.
                case 4:
                	if (canShare) {
                    	String trackInfo = "";
                    	Intent shareIntent = null;
                    	if (playlist != null) {
			            	AudioItem track = playlist.getItem(position);
			            	if (track != null) {
			            		trackInfo = describeTrack(track);
			            		
			            		if (trackInfo.length() == 0) {
			            			String appName = ActivityHelper.getAppName(this, this.themeId);
			            			trackInfo = getString(R.string.listening_to, appName);
			            		}

				                shareIntent = new Intent(Intent.ACTION_SEND);
				                shareIntent.setType("text/plain");
				                shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
			            	}
			            	else
			    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    	}
                    	else
				    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    	if (shareIntent != null)
	                    	startActivity(shareIntent);
		        	}		  
                    break;
                // Stores the track for onPrepareDialog and shows progress dialog 3, whose
                // preparation starts the info fetch.
                case 6:
                	if (playlist != null) {
		            	AudioItem track = playlist.getItem(position);
		            	if (track != null) {
		            		track.getType().isLiveStream();
	                        pendingTrack = track;
		                	showDialog(3);
			            }
                    }
                    break;
                // Groups 14 and 15 both simply play the chosen index.
                case 14:
                    playTrack(position);
                    break;
                // Pause (16) or stop (17) is sent only when the chosen index is the current track
                // of the list the service holds; other rows are ignored.
                case 16:
                case 17:
                	if (audioService != null && playlist != null) {
		            	boolean playing = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
	                	if (playing) {
			                audioService.applyPlaylist();
			                audioService.setAutoResume(false);
			                if (groupId == 16) {
			                	Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(intent);
			                }
			                else {
			                	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(intent);
			                }
                		}
                	}
	                break;
                // Resets the cache entry to 0 for the chosen track. If that track is the one
                // playing, the service first releases it. Rows redraw only when something was
                // changed.
                case 18:
                	if (audioService != null && playlist != null) {
                		boolean cacheUpdated = false;
		            	boolean playing = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
	                	if (playing) {
			                audioService.applyPlaylist();
			                audioService.setAutoResume(false);
			                audioService.releaseCurrentTrack();
			                if (audioCacheService != null) {
	                			audioCacheService.updateEntry(playlist.getCacheKey(position), 0);
                			}
			                cacheUpdated = true;
                		}
	                	else {
                			if (audioCacheService != null) {
		                		audioCacheService.updateEntry(playlist.getCacheKey(position), 0);
		                		cacheUpdated = true;
		                	}
                		}

	                	if (cacheUpdated) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    					if (adapter != null)
		    					adapter.notifyDataSetChanged();
						}
                	}
	                break;
                // Deletes the cached file, directly through the bound cache service or through a
                // DELETE intent when it is not bound.
                case 19:
                	if (playlist != null) {
				        AudioItem pendingDeleteItem = playlist.getItem(position);
		            	if (pendingDeleteItem != null) {
				            if (audioCacheService != null) {
		            			audioCacheService.deleteCachedFile(pendingDeleteItem.getPath());
		            		}
				            else {
	                        	Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
	                        			null, getApplicationContext(), AudioCacheService.class);
								String fileUrl = pendingDeleteItem.getPath();
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", fileUrl);
								startService(intent);
				            }
			            }
				    }
                    break;
                case 2:
                	if (canSetNotificationSound)
                		setTrackAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                	break;
                case 3:
                	if (canSetAlarmSound)
                		setTrackAsRingtone(position, RingtoneManager.TYPE_ALARM);
                	break;
                // Groups 11 and 12 download only remote tracks that are not live streams. The
                // third download argument differs between them the same way the AUTOPLAY extra
                // does.
                case 11:
                	if (playlist != null) {
		            	AudioItem track = playlist.getItem(position);
		            	if (track != null) {
			            	boolean remote = track.isRemote();
		            		if (remote) {
			            		if (!track.getType().isLiveStream()) {
				            		if (audioCacheService != null) {
				                		audioCacheService.download(track.getPath(), false, true);
				                	}
				                	else {
			                        	Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
			                        			null, getApplicationContext(), AudioCacheService.class);
        								String fileUrl = track.getPath();
        								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", fileUrl);
        								// Play the track once it has been downloaded:
        								intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
        								startService(intent);
	    	                        }
			            		}
				            }
			        	}
                	}

                	break;
                case 12:
                	if (playlist != null) {
		            	AudioItem track = playlist.getItem(position);
		            	if (track != null) {
			            	boolean remote = track.isRemote();
		            		if (remote) {
			            		if (!track.getType().isLiveStream()) {
				            		if (audioCacheService != null) {
				                		audioCacheService.download(track.getPath(), false, false);
				                	}
				                	else {
			                        	Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
			                        			null, getApplicationContext(), AudioCacheService.class);
        								String fileUrl = track.getPath();
        								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", fileUrl);
        								intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
        								startService(intent);
	    	                        }
			            		}
				            }
			        	}
                	}
                    break;
                // Cancelling needs the bound cache service; there is no intent fallback here.
                case 13:
                	if (playlist != null && audioCacheService != null) {
		            	AudioItem track = playlist.getItem(position);
		            	if (track != null)
		                	audioCacheService.cancelDownload(track.getPath());
                	}
                	break;
                case 15:
                    playTrack(position);
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
        	// An item id of -1 carries no list position, so the superclass handles it.
        	handled = super.onContextItemSelected(item);
        }
        
        return handled;
	}
	
	/**
	 * Sets up the layout, controls, theme and context menu, and restores instance state. It then
	 * either starts a playlist load through the manager, builds the playlist inline, or waits for
	 * a load already running.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        setContentView(R.layout.audio_list);

        // The music_controls stub is replaced by the radio controls layout; a failed inflate hides
        // the stub.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
        	// Populate the ViewStub with our default layout:
        	stub.setLayoutResource(R.layout.radio_controls);
        	// With NO_ID, the inflated view keeps the id from its own layout.
        	stub.setInflatedId(View.NO_ID);
        	View inflated = stub.inflate();
        	if (inflated == null) {
        		stub.setVisibility(View.GONE);
        	}
            else {
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    // If ColorParser rejects the value with IllegalArgumentException, the layout's
                    // own color stays.
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                		// Just don't change the color:
                	}
                }
            }
        }

    	// Only play, pause and stop are wired to this activity here.
    	if (playButton == null)
    		playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        	playButton.setOnClickListener(this);

    	if (pauseButton == null)
    		pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        	pauseButton.setOnClickListener(this);

    	if (stopButton == null)
    		stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
        	stopButton.setOnClickListener(this);
        
        // Keeps a theme id that was already resolved.
        if (themeId == -1) {
			themeId = ActivityHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {		
			ActivityHelper.setupActionBar(actionBar, false, styleHelper.usesLogo(this, "list"));
			ActivityHelper.applyTheme(this, actionBar, themeId);
		}
		
		// Registering for context menus routes long presses to onCreateContextMenu and
		// onContextItemSelected.
		ListView list = getListView();
    	registerForContextMenu(list);
    	
    	backgroundImage = (ImageView)findViewById(R.id.background_image);
    	if (backgroundImage != null) {
    		BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56881_background_image);
    	}

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
            backgroundFrosting.setBackgroundColor(0x7f333333);

        // Restores track-info and title state saved in onSaveInstanceState. A pending info fetch
        // counts as restoring track info, like a visible dialog.
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	restoringTrackInfo = showingTrackInfo;
        	pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null)
                restoringTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            // These three flags restore the menu and spinner state.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
            
       	// Cleared so a new instance does not start playback through refreshList on its own.
       	needsSync = false;
        // If the manager is already loading, the broadcast it sends later supplies the playlist,
        // so no second load starts here.
        if (!Radio56881_PlaylistManager.isLoading(this)) {
	        playlistExpandable = Playlist.isExpandable(this, R.array.Radio56881_track_types, R.array.Radio56881_track_files);
	        if (playlistExpandable) {
	        	long maxAge = 86400000L;  // 1 Day, in milliseconds
	        	// While track info is being restored, a max age of 0 is passed instead of one day.
	        	if (showingTrackInfo || restoringTrackInfo)
	        		maxAge = 0L;
	        	// An expandable playlist keeps the refresh item in the options menu.
	        	needRefreshAction = true;
	        	loadPlaylist(maxAge);
	        }
	        else {
	        	// A playlist that cannot be expanded is built inline from the resource arrays and
	        	// shown at once.
	        	this.playlist = new PlaylistBuilder(this)
	        								.setFolder("Radio56881/radio_playlist_339320_315366_56881")
						        			.addTracks(this, R.array.Radio56881_track_files,
	        								              R.array.Radio56881_track_titles,
						        			              R.array.Radio56881_track_descriptions,
	        								              R.array.Radio56881_track_types)
	        								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	        								.setPlaylistMode(getPlaylistMode())
	        								.setRepeatMode(RepeatMode.OFF)
	        								.setOwner(this.getClass().getName())
	        								.build();
	        	refreshList(list);
	        }
	    }
	    else {
	    	// Recomputed only on a fresh start; after a restore, the saved flags stay as they are.
	    	if (savedInstanceState == null) {
		        playlistExpandable = Playlist.isExpandable(this, R.array.Radio56881_track_types, R.array.Radio56881_track_files);
		        needRefreshAction = playlistExpandable;
		    }
	    	// A running expansion shows the spinner, or defers it until the menu exists.
	    	if (Radio56881_PlaylistManager.isExpanding(this))
	    		showRefreshing();
    	}
    	
        // Assume volume buttons control the music we're playing,
        // not the ring or system stream:
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.activityCreated(this);
        LifecycleTracker.onActivityCreated(this);
        
        // The rotation is read once at creation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
    		displayRotation = display.getRotation();
    	}
    }
	
	/**
	 * Builds the long-press menu for one row. Each item id carries the raw list position, which
	 * onContextItemSelected shifts by listOffset again. An invalid index adds no entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
		int index = info.position;
        index += listOffset;  // position is now relative to the full list
        // The offset index must be valid in the playlist before any entry is added.
        if (playlist != null && playlist.isValidIndex(index)) {
        	AudioItem track = playlist.getItem(index);
 
        	if (track != null) {
	        	menu.setHeaderTitle(track.getTitle());

                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);  // Use position as list index
            }
        	else
	        	menu.setHeaderTitle(R.string.audio_context_menu_title);

            // The ringtone entry additionally needs telephony, matching the check in
            // setTrackAsRingtone.
            if (canSetRingtone && hasTelephony())
            	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            if (canSetNotificationSound)
            	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (canSetAlarmSound)
            	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (canShare)
            	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
	}

	/**
	 * Legacy managed dialogs: 0 comes from DialogFactory, 3 is the progress dialog while info
	 * loads, and 2 shows the info. onPrepareDialog fills 2 and starts the fetch for 3.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return DialogFactory.createDialog(this);

            case 3:  // getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to CancelTaskListenerAlt with this activity.
                progressDialog.setOnCancelListener(new CancelTaskListenerAlt(this));
                return progressDialog;

            case 2:  // track info
                // trackInfoView is replaced whenever dialog 2 is created, and onPrepareDialog and
                // onSaveInstanceState read from it.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, 
                                           new DialogClickHandlerAlt(this))
                        .setOnCancelListener(new DialogCancelHandlerAlt(this))
                        .create();

            default:
                return super.onCreateDialog(id);
        }
    }

	/**
	 * Inflates the radio menu, then the default menu. It keeps or removes the share and refresh
	 * items according to hasShareAction and needRefreshAction.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// The provider gets its share intent now, so the shared text reflects the track at menu
		// creation.
		if (hasShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {					
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                provider.setShareIntent(shareIntent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		menuInflater.inflate(R.menu.default_options_menu, menu);
		
        // A spinner requested before the menu existed is started as soon as the refresh item is
        // found.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshing();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
		
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch, drops the service reference, and detaches the background
     * image's drawables so the view no longer references the bitmap.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
    	
    	super.onDestroy();
    	
        AudioService service = audioService;
        
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrack = null;

        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

	/**
	 * Row clicks play the offset index; a negative index is ignored, and the superclass is still
	 * called.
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
	 * Handles menu actions. Items handled here return true. The shuffle items and repeat items
	 * without a playlist leave processed false, so ActivityHelper.handleOptionsItem and then the
	 * superclass still see them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		
		switch (item.getItemId()) {
			case R.id.stop:
                if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				processed = true;
                break;
			case R.id.refresh:
				// The scroll position is saved first, so refreshList can restore it after the
				// expansion finishes.
				saveListState();
				expandPlaylist();
				processed = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				processed = true;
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
		            processed = true;
			    }
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_all:
			    if (playlist != null) {
		            setRepeatMode(RepeatMode.ALL_TRACKS, null);
		            processed = true;
	            }
				break;
            // Scrolls to the current track only when the service plays this playlist and the index
            // is valid; every other case shows the no-current-track toast.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    if (service != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        processed = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
			default:
				break;
		}
		
		// True when processed; otherwise the helper is asked and then the superclass.
		return (processed ? true : ActivityHelper.handleOptionsItem(this, item)) ||
               super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();
		
		// Saved on every pause, so refreshList and the next start restore the list where it was
		// left.
		saveListState();
		retainingInstance = false;
	}
	
	/**
	 * Dialog 2: fills the info view from the trackInfo fields. Dialog 3: starts the matching fetch
	 * task for pendingTrack, or posts an error toast when there is none.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                // An empty title shows the track_has_no_title text instead of leaving the field
                // blank.
                if (titleText != null) {
                	if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
                		titleText.setText(this.trackInfoTitle);
                	else
                		titleText.setText(getString(R.string.track_has_no_title));
                }

                View artistDivider1 = trackInfoView.findViewById(R.id.artist_heading);
                View artistDivider2 = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each optional field shows its heading, line and text together when its value is
                // non-empty, and hides all three otherwise; album, year, shoutcast and description
                // repeat this.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistDivider1 != null)
                        artistDivider1.setVisibility(View.VISIBLE);
                    if (artistDivider2 != null)
                        artistDivider2.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                		artistText.setText(this.trackInfoArtist);
                		artistText.setVisibility(View.VISIBLE);
                	}
                }
                else {
                    if (artistDivider1 != null)
                        artistDivider1.setVisibility(View.GONE);
                    if (artistDivider2 != null)
                        artistDivider2.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                
                View albumDivider1 = trackInfoView.findViewById(R.id.album_heading);
                View albumDivider2 = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumDivider1 != null)
                        albumDivider1.setVisibility(View.VISIBLE);
                    if (albumDivider2 != null)
                        albumDivider2.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                		albumText.setText(this.trackInfoAlbum);
                		albumText.setVisibility(View.VISIBLE);
                	}
                }
                else {
                    if (albumDivider1 != null)
                        albumDivider1.setVisibility(View.GONE);
                    if (albumDivider2 != null)
                        albumDivider2.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                View yearDivider1 = trackInfoView.findViewById(R.id.year_heading);
                View yearDivider2 = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearDivider1 != null)
                        yearDivider1.setVisibility(View.VISIBLE);
                    if (yearDivider2 != null)
                        yearDivider2.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                		yearText.setText(this.trackInfoYear);
                		yearText.setVisibility(View.VISIBLE);
                	}
                }
                else {
                    if (yearDivider1 != null)
                        yearDivider1.setVisibility(View.GONE);
                    if (yearDivider2 != null)
                        yearDivider2.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                View shoutcastDivider1 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastDivider2 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastDivider1 != null)
                        shoutcastDivider1.setVisibility(View.VISIBLE);
                    if (shoutcastDivider2 != null)
                        shoutcastDivider2.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                		shoutcastText.setText(this.trackInfoShoutcast);
                		shoutcastText.setVisibility(View.VISIBLE);
                	}
                }
                else {
                    if (shoutcastDivider1 != null)
                        shoutcastDivider1.setVisibility(View.GONE);
                    if (shoutcastDivider2 != null)
                        shoutcastDivider2.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                
                View descriptionDivider1 = trackInfoView.findViewById(R.id.description_heading);
                View descriptionDivider2 = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionDivider1 != null)
                        descriptionDivider1.setVisibility(View.VISIBLE);
                    if (descriptionDivider2 != null)
                        descriptionDivider2.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                		descriptionText.setText(this.trackInfoDescription);
                		descriptionText.setVisibility(View.VISIBLE);
            
		                ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
		                if (scrollView != null) {
                            // Posted so it runs after the scroll view has been laid out:
                            scrollView.post(new ScrollToBottomRunnableAlt(this, scrollView));
		            	}                		
                	}
                }
                else {
                    if (descriptionDivider1 != null)
                        descriptionDivider1.setVisibility(View.GONE);
                    if (descriptionDivider2 != null)
                        descriptionDivider2.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
		}
		else if (id == 3) {
            // Live streams use RemoteInfoTask with a stream metadata listener. Assets read their
            // file descriptor, and any other track uses RemoteInfoTask2. The last two report to a
            // TrackDetailsListener.
            AudioItem localItemToRetrieve = pendingTrack;
            if (localItemToRetrieve != null) {
                if (localItemToRetrieve.getType().isLiveStream()) {
                   pendingTrack = localItemToRetrieve;
                   StreamMetadataListenerAlt callback = new StreamMetadataListenerAlt(this, pendingTrack);
                   RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                   infoTask = remoteTask;
	               remoteTask.execute(pendingTrack.getPath());
                   return;
                }

                pendingTrack = localItemToRetrieve;
                TrackDetailsListener callback = new TrackDetailsListener(this, pendingTrack);
                if (pendingTrack.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(callback);
                    infoTask = assetTask;
                    try {
                        String fileName = pendingTrack.getPath();
                        // Asset paths are relative to the playlist folder: folder "F" and path
                        // "a.mp3" open "F/a.mp3". An empty or absent folder opens the path as
                        // given.
                        String relativeFolder = playlist != null ? playlist.getFolder() : null;
                        if (relativeFolder != null && !"".equals(relativeFolder))
                            fileName = relativeFolder + "/" + fileName;
                        AssetFileDescriptor descriptor = getAssets().openFd(fileName);
                        assetTask.execute(descriptor);
                    } catch (IOException e) {
                        // On a failed open, the task and pending track are cleared and
                        // TrackInfoApplierAlt is posted with the item, so the dialog is not left
                        // waiting.
                        e.printStackTrace();
                        infoTask = null;
                        pendingTrack = null;
                    	if (handler != null) {
							handler.post(new TrackInfoApplierAlt(this, localItemToRetrieve));
						}
                    }
                }
                else {
                    RemoteInfoTask2 remoteTask = new RemoteInfoTask2(callback);
                    infoTask = remoteTask;
                    remoteTask.execute(pendingTrack.getPath());
	            }
            }
            else {
            	// No pending track means there is nothing to fetch, so an error toast is posted
            	// instead.
            	if (handler != null) {
			    	handler.post(new TrackInfoErrorToastAlt56881(this));
			    }
            }
        }
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only for expandable playlists: an EXPANDED status re-expands, SAVED reloads with a one-day
	 * max age, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
    		ActivityTracker.restarted();
    		
    		PlaylistStatus status = Radio56881_PlaylistManager.readStatus(this);
    		
    		if (status == PlaylistStatus.EXPANDED) {
    			this.expandPlaylist();
    		}
    		else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(/* long maxAgeMillisecs=*/86400000L);
    		}
    	}
	}

	/**
	 * The list state is only stored here; onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
    protected void onResume() {
		super.onResume();

		// The state is applied once and then cleared, so later resumes keep the live scroll
		// position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
        ActivityTracker.activityResumed(this);
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration-change retain was requested; onPause clears the mark.
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys onCreate reads back. The info dialog's scroll offset is captured only while
	 * that dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
        // GettingTrackInfo is written only for a pending fetch, so its absence restores as null.
        if (pendingTrack != null)
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the audio and cache services, registers the three receivers if they are not
	 * registered, and refreshes the display from any service already bound.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	
		ActivityTracker.activityStarted(this);

        ActionBar actionBar = getSupportActionBar();
		ActivityHelper.applyActionBarTheme(actionBar, this.themeId);
        
        // The stored default play mode is re-read on every start.
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
		
		// Skipped when already connected or a bind is pending, so returning to the screen does not
		// bind twice.
		if (!serviceConnected && !binding) {
			binding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache connection is bound on each start while pendingFlag is false.
		if (!pendingFlag) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
        
        if (audioReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
        	intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
        	// The filters include CATEGORY_DEFAULT alongside their actions.
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        	audioReceiver = new Radio56881$AudioServiceReceiver(this);
        	if (audioReceiver != null)
        		registerReceiver(audioReceiver, intentFilter);
        }
		
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        	ringtoneReceiver = new Radio56881$SetRingtoneReceiver(this);
        	if (ringtoneReceiver != null)
        		registerReceiver(ringtoneReceiver, intentFilter);
		}

        if (playlistReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56881.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56881.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56881.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56881.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56881.PlaylistManager.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        	playlistReceiver = new Radio56881$PlaylistManagerReceiver(this);
        	if (playlistReceiver != null)
        		registerReceiver(playlistReceiver, intentFilter);
		}
	
		// Runs after binding is requested; before the connection completes, audioService is null
		// and nothing changes.
		updateNowPlaying();
	}
	
	/**
	 * Saves the playlist if needed, cancels the cache-state task, unbinds, unregisters, and drops
	 * cached view references. The order mirrors onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Skipped while the manager is already saving, so two saves are not requested at once.
		if (playlistExpandable && !Radio56881_PlaylistManager.isSaving(this))
			savePlaylist();
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// Both flags are reset, so the next onStart binds again.
		if (serviceConnected) {
			this.unbindService(audioConnection);
			serviceConnected = false;
			binding = false;
		}
		// Unbinds the cache connection only while pendingFlag is set, then clears it.
		if (pendingFlag) {
			this.unbindService(cacheConnection);
			pendingFlag = false;
		}
		
		if (audioReceiver != null) {
			this.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

        if (playlistReceiver != null) {
			this.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Removes the pending progress tick so it does not run while stopped.
		if (currentTimeView != null) {
			currentTimeView.removeCallbacks(progressRunnable);
		}
		// Dropping the cached title view and seek bar makes the next updates look them up again.
		if (trackTitleView != null)
			trackTitleView = null;
		
		if (seekBar != null)
			seekBar = null;
		
        // Also clears any deferred spinner request.
        hideRefreshing();

        ActivityTracker.activityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
