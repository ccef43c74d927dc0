/*
 * Radio station list screen with play, pause and stop controls that drive a separately running
 * AudioService. The playlist is either built directly from resource arrays or loaded and expanded
 * in the background by Radio56936_PlaylistManager. The manager passes its result back through a
 * static current playlist and a broadcast handled by Radio56936$PlaylistManagerReceiver. onStart
 * binds the audio and cache services and registers three receivers, and onStop saves the playlist,
 * unbinds and unregisters them, so the receivers only run between those two calls. The shared
 * state is the playlist and audioService fields, which the receivers and service connections also
 * read and replace. Views are looked up lazily and forgotten on stop.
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

public class Radio56936 extends SherlockListActivity implements View.OnClickListener {
	private static boolean featureEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * The list shown on screen; replaced wholesale by the playlist manager receiver when a load or
	 * expand finishes, and null until the first playlist exists.
	 */
	Playlist playlist;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;

	/**
	 * True when the resource arrays describe a playlist that the manager can expand; it decides
	 * whether onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;
	private SourceType playbackType = SourceType.STREAM;

	/**
	 * Set while the system retains this instance across a configuration change and cleared again
	 * in onPause.
	 */
	private boolean retainingInstance;

    /**
     * Latest background task started by refreshList; onStop cancels it.
     */
    private CacheSyncTask9 trackInfoTask;
	private View trackInfoView;
	/**
	 * When true, the next refreshList that finds a bound service may start track 0 and then clears
	 * it; onCreate resets it to false.
	 */
	boolean pendingPlaylistSync = false;
    /**
     * Methods here check it for null before use; onDestroy drops it.
     */
    AudioService audioService;
	/**
	 * Looked up on first use. Clearing it makes the next updateNowPlaying rewrite the title,
	 * because that method only sets the title while this field is null.
	 */
	private TextView trackTitleView;
	/**
	 * Refresh action item from the options menu; null when the menu has not been built yet or has
	 * no refresh action.
	 */
	private MenuItem refreshMenuItem;
	SeekBar seekBar;
	String trackInfoAlbum;
	TrackInfoTask trackInfoLoader;
	PendingTask pendingRequest;
	/**
	 * Whether the options menu keeps its Refresh item; saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a progress request made before the menu existed, so onCreateOptionsMenu can show
	 * the spinner later.
	 */
	private boolean startProgressWhenReady;
    private final Handler handler = new Handler();
	boolean trackInfoAvailable = false;
	/**
	 * Added to ListView positions to form playlist indexes and subtracted when scrolling to a
	 * playlist index.
	 */
	private int listOffset;
	boolean cacheBound;
    /**
     * A single toast is reused so a new status message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast statusToast = null;
	private ImageButton pauseButton;
	private ImageButton playButton;
	private ImageButton stopButton;
	/**
	 * serviceBound tracks an established binding, while bindRequested stops a second bindService
	 * before the first connection arrives; onStop clears both together.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags decide which context menu entries exist and whether their actions run.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	AudioCacheService audioCacheService;
	/**
	 * ListView state restored by onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Display rotation recorded in onCreate; -1 until then or when there is no display.
	 */
	private int displayRotation = -1;
	private ImageView backgroundImage;
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection3(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection10(this);
	private Radio56936$AudioServiceReceiver audioServiceReceiver;
	private Radio56936$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio56936$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Track info dialog state kept across recreation through onSaveInstanceState and onCreate.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoArtist;
	int trackInfoScrollY;
	String trackInfoDescription;
	/**
	 * Copy of the text last put in the title view, kept even while the view is missing; the
	 * receivers compare it with the "no track" text.
	 */
	String statusText;
	TextView timeCurrentView;
	/**
	 * Ticker the receiver starts on pause and stops on other states.
	 */
	ProgressTicker2 updateTimer = new ProgressTicker2(new ToggleVisibilityRunnable56936(this));
	/**
	 * Posted on the time view one second ahead while the service is playing, to keep the time
	 * label moving.
	 */
	Runnable positionUpdater = new ProgressUpdateTask(this);
	/**
	 * Item whose details the track info progress dialog is loading; saved across recreation so
	 * loading can restart.
	 */
	AudioItem pendingTrackInfoItem;
	String trackInfoYear;
	String trackInfoShoutcast;

	static String formatTime(int position) {
		return TimeFormatter.formatTime(position);
	}

	// Fixed feature settings of the radio list
	static boolean isSeekBarEnabled() {
		return false;
	}

	static boolean isTimeDisplayEnabled() {
		return true;
	}

	static boolean isNowPlayingEnabled() {
		return true;
	}

	static boolean isCacheEnabled() {
		return false;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Check whether the track with the given uri has a cached file
	 */
	boolean isTrackCached(String uri) {
		// False when no cache service is bound or the uri is null or empty; otherwise true only if
		// a file exists at the path the cache service gives for that uri.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

    /**
     * Get text to display short song description
     *
     * @param track The track item to get the text for
     *
     * @return The short song description
     */
    private String describeTrack(AudioItem track) {
    	// Builds "title (album, artist, year)" using only the parts that are present. For example,
    	// title "Song", no album, artist "Band" and year "1999" give "Song (Band, 1999)". A remote
    	// track then gets its uri appended after a space.
    	String trackInfo = "";
    	
		if(track != null) {
			String trackTitle = track.getTitle();
			if(trackTitle != null && trackTitle.length() > 0) {
    			String trackAlbum = track.getAlbum();
    			String trackArtist = track.getArtist();
    			String trackYear = track.getYear();
    			
    			boolean haveAlbum = trackAlbum != null && trackAlbum.length() > 0;
    			boolean haveArtist = trackArtist != null && trackArtist.length() > 0;
    			boolean haveYear = trackYear != null && trackYear.length() > 0;
    			
    			if(haveAlbum || haveArtist || haveYear) {
    				// Append the known details after the title
    				trackTitle += " (";
    				if(haveAlbum) {
    					trackTitle += trackAlbum;
    					
    					if(haveArtist) {
    						trackTitle += ", " + trackArtist;
    					}
    					
    					if(haveYear) {
    						trackTitle += ", " + trackYear;
    					}
    				}
    				else if(haveArtist) {
    					trackTitle += trackArtist;
    					
    					if(haveYear) {
    						trackTitle += ", " + trackYear;
    					}
    				}
    				else if(haveYear) {
    					trackTitle += trackYear;
    				}
    				
    				trackTitle += ")";
    			}
    			
    			if(track.isRemote()) {
    				if(trackTitle.length() > 0) trackTitle += " ";
    				trackTitle += track.getUri();
    			}
    			
    			trackInfo = trackTitle;
			}
			else if(track.getUri() != null && track.getUri().length() > 0) {
				// With no title the uri alone is used; with neither, the description part stays
				// empty.
				trackInfo = track.getUri();
			}
		}
    	
		// The result is always wrapped in the "listening to" string, even when the description is
		// empty.
		return getString(R.string.listening_to, trackInfo);
	}

    /**
     * Set an item in the playlist as the system ringtone or notification sound
     *
     * @param trackIndex The track index
     * @param ringtoneType The type of ringtone
     */
    private void setSystemSound(int trackIndex, int ringtoneType) {
    	// Make sure we have access to external storage
    	String sdCardState = Environment.getExternalStorageState();
    	// The sound is only handed to SetRingtoneService while external storage is mounted.
    	if(Environment.MEDIA_MOUNTED.equals(sdCardState)) {
    		AudioItem item = null;
    		
    		if(playlist != null) {
    			// An out-of-range index leaves item null, which leads to the "could not get
    			// selected item" toast.
    			if(playlist.isValidIndex(trackIndex)) {
    				item = playlist.getItem(trackIndex);
    			}
    			
				if(item != null) {
					// If it's a live stream, show a message informing it's not allowed
					if(item.getCacheMode().isLiveStream()) {
						// Live streams cannot become a ringtone, notification or alarm sound.
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else {
                        // There needs to be telephony hardware to set a ringtone
                        if(!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            // Only the ringtone type needs telephony; notification and alarm
                            // sounds are allowed without it.
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
							// Start SetRingtoneService to set the ringtone or notification sound
							Intent intent = new Intent(this, SetRingtoneService.class);
							// The service gets the item, the playlist folder and the ringtone
							// type; it reports back through broadcasts that
							// Radio56936$SetRingtoneReceiver receives.
							intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
    		}
    		else {
    			// If there's no playlist, there's nothing we can do
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	}
    	else {
    		// ringtones and notification sounds must be in external storage
    		// show the user a message about this
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType))
    				, Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * Start PlaylistManager, which will perform an asynchronous load of the playlist
     *
     * @param maxAge The maximum age the playlist can be in milliseconds
     */
    private void loadPlaylist(long maxAge) {
    	// The manager loads the saved JSON playlist asynchronously and answers with a
    	// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. maxAge is in milliseconds, so
    	// onCreate's 86400000 allows a file up to 24 hours old and 0 asks for a fresh one.
    	Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56936.PlaylistManager.action.LOAD", null, this, Radio56936_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56936_playlist.json");
    	intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    	startService(intent);
    }

    /**
     * Refresh the list from a new playlist
     *
     * @param list The list to be refreshed
     */
    void refreshList(ListView list) {
    	// A null list does nothing at all: no adapter change, no scroll restore and no background
    	// task.
    	if(list != null) {
    		// The first call creates the adapter; later calls reuse it with the new playlist so
    		// the ListView keeps its adapter.
    		if(getListAdapter() == null) {
        		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56936));
    		}
    		else {
    			// Update the existing adapter to the new playlist
    			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    			if(adapter != null) {
    				adapter.setPlaylist(playlist);
    			}
    		}

    		// Restore the saved scroll position
    		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    		// The index and pixel offset come from saveListState; with none saved the list starts
    		// at the top.
    		if(prefs != null) {
    			int index = prefs.getInt("listIndex", 0);
    			int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
    		}
    		
    		// Autoplay runs only once after binding, and only when both the playlist and the
    		// service exist.
    		if(pendingPlaylistSync && playlist != null && audioService != null) {
                // Start the first track if the service asks for it
                boolean sameTrack = playlist.isSameAs(audioService.getPlaylist());
                // Track 0 starts if the service always autoplays, or if it autoplays new playlists
                // and is currently on a different list.
                if (audioService.shouldAlwaysAutoplay() || (audioService.shouldAutoplayNewPlaylist() && !sameTrack)) {
                    playTrack(0);
                }
    			
    			// only do this once after we're bound to the service
    			pendingPlaylistSync = false;
    		}
    		// Each call starts a new task and keeps only the latest in trackInfoTask, which onStop
    		// cancels.
    		trackInfoTask = new CacheSyncTask9();
    		trackInfoTask.radio = this;
    		trackInfoTask.execute();
    	}
    }

    private void setPlaylistMode(PlaylistMode mode, String message) {
    	// keep the new playlist mode in a few places
    	if(playlist != null) playlist.setPlaylistMode(mode);
    	Playlist servicePlaylist = null;
    	if(audioService != null) servicePlaylist = audioService.getPlaylist();
		if(servicePlaylist != null)
			servicePlaylist.setPlaylistMode(mode);
		// The mode is written to the shared "AudioActivity" preferences under PLAYLIST_MODE, using
		// the enum name.
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor ed = settings.edit();
			if(ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		
		// Menu selections pass null and get no toast; the shuffle button passes text.
		if(message != null && message.length() > 0) {
			showToast(message);
		}
    }

    private void setRepeatMode(RepeatMode mode, String message) {
    	// keep the new repeat mode in a few places
    	if(audioService != null) audioService.setRepeatMode(mode);
    	// The repeat mode goes to the service itself, not to the service's playlist, and to this
    	// activity's playlist, then to preferences under REPEAT_MODE.
    	if(playlist != null) playlist.setRepeatMode(mode);
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor ed = settings.edit();
			if(ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		
		if(message != null && message.length() > 0) {
			showToast(message);
		}
    }

    /**
     * Empty or null messages show nothing.
     */
    private void showToast(String message) {
		if(message != null && message.length() > 0) {
			if(statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if(statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

    /**
     * Update the state of the play buttons according to the playback state
     * 
     * @param isPlaying whether or not playback is currently active
     */
    void updatePlayButtons(boolean isPlaying) {
		// Show the pause button only while this playlist is playing
		boolean showPlayer = isPlaying && isPlayingPlaylist();
		
    	// Display the appropriate play/pause button
    	if(playButton == null) {
    		// Play and pause are never both visible: pause shows only while the service is playing
    		// this screen's playlist, so a service playing another list leaves play visible.
    		playButton = (ImageButton)findViewById(R.id.play);
    	}

    	if(playButton != null) {
    		if(showPlayer)
    			playButton.setVisibility(View.GONE);
    		else
    			playButton.setVisibility(View.VISIBLE);
    	}

    	if(pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}

    	if(pauseButton != null) {
    		if(showPlayer)
    			pauseButton.setVisibility(View.VISIBLE);
    		else
    			pauseButton.setVisibility(View.GONE);
    	}
	}

	/**
	 * Expects the list adapter to exist, since the item is fetched from it; refreshList creates
	 * it.
	 */
	void playTrack(int trackIndex) {
    	if(playlist != null) {
    		// The current track is set on the activity's playlist before the service receives that
    		// playlist.
    		playlist.setCurrentTrack(trackIndex);
    	}

    	AudioItem selectedItem = (AudioItem)getListAdapter().getItem(trackIndex);
    	if(selectedItem != null && audioService != null) {
			// Give the audio service the playlist
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setBackgroundMode(false);
			
    		// The service is started with its own play action and the track index, then bound if
    		// this activity is not bound yet.
    		Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    		serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", trackIndex);
    		startService(serviceIntent);
            // Cleared so that updateNowPlaying rewrites the title from the service's now-playing
            // text.
            trackTitleView = null;
            // When binding is still pending, the screen updates later through the connection and
            // the state broadcasts.
            if(!serviceBound) {
				bindRequested = true;
				bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				// if we're already bound to the playback
				// service, update the UI right away
				updateNowPlaying();
			}
		}
	}

    void setTimeText(String timeText) {
		if(timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if(timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

    private String getRingtoneTypeName(int type) {
    	String name = "";
    	
    	switch(type) {
    	case RingtoneManager.TYPE_RINGTONE:
    		name = getString(R.string.ringtone);
			break;
			
    	case RingtoneManager.TYPE_NOTIFICATION:
    		name = getString(R.string.notification_sound);
    		break;
    		
    	case RingtoneManager.TYPE_ALARM:
    		name = getString(R.string.alarm_sound);
    		break;
    		
		default:
			// Only the three RingtoneManager types have names; any other value throws
			// IllegalArgumentException.
			throw new IllegalArgumentException("Invalid type: " + type);
    	}

    	return name;
    }

    void setTrackTitle(String title) {
		// statusText changes even when the view cannot be found, so saved state and the receivers
		// still see the latest title.
		statusText = title;
    	if(trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}

    	if(trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
	}

    /**
     * Show the time again and stop the update timer
     */
	void stopUpdateTimer() {
		// Both the stop and the visibility reset are skipped while timeCurrentView has not been
		// looked up yet.
		if(updateTimer != null && timeCurrentView != null) {
			updateTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void resetSeekBar() {
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		// The time label is reset even when there is no seek bar.
		setTimeText("0:00");
	}

	void startUpdateTimer() {
		if(updateTimer != null) {
			updateTimer.start();
		}
	}

	/**
	 * Hand a newly loaded playlist to the audio service, keeping its current track
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
        // With no service or no new list nothing changes. A service without a playlist just
        // receives the new one.
        if(audioService != null && newPlaylist != null) {
    		Playlist existingPlaylist = audioService.getPlaylist();
    		
    		if(existingPlaylist != null) {
    			// Playlist.checkState is called before the service's list is compared.
    			Playlist.checkState();
    			// Track matching only happens when the service is on a list other than this
    			// activity's; otherwise only the player state is copied.
    			if(!existingPlaylist.isEqualTo(playlist)) {
    				// If the service's list does not match the new one, the method returns early
    				// and the service keeps its own list.
    				if(!existingPlaylist.matches(newPlaylist)) {
    					return;
    				}
    				// compare the playing track to the new list
    				int playingTrack = existingPlaylist.getCurrentIndex();
    				// The service's current index is kept if the item there is the one the service
    				// is playing. For example, index 3 holding the playing item gives the new list
    				// current track 3. If the index is -1 or holds another item, the playing item
    				// is searched for in the new list.
    				if(playingTrack == -1 ||
    						!AudioItem.isSameTrack(existingPlaylist.getItem(playingTrack), audioService.getCurrentItem())) {
    					AudioItem track = audioService.getCurrentItem();
    					if(track != null) {
    						// Search by item first, then by uri; -1 means the track is not in the
    						// new list.
    						playingTrack = newPlaylist.indexOf(track);
    						if(playingTrack == -1) {
    							playingTrack = newPlaylist.indexOfUri(track.getUri());
    						}
    					}
    					else {
    						playingTrack = -1;
    					}
    				}
    				
    				// set the current track without activating it to refresh the ListView
    				if(newPlaylist.isValidIndex(playingTrack)) {
	    				// An index that is out of range for the new list is skipped, leaving its
	    				// current track unchanged.
	    				newPlaylist.setCurrentTrack(playingTrack);
    				}
    			}
				// The new list takes over the service's playback state, so the rows show playing
				// or paused correctly.
				newPlaylist.setPlayerState(audioService.getState());
    		}
    		
			// The service always ends up with the new list whenever an existing list matched or
			// the service had none.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
        }
	}

    final void expandPlaylist() {
    	// The request uses the application context, so it does not hold on to this activity.
    	Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56936.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56936_PlaylistManager.class);

		// This local playlist hides the field; the activity's own playlist stays in place until
		// the PLAYLIST_EXPANDED broadcast replaces it.
		Playlist playlist = new PlaylistBuilder(this)
	        .setPath("Radio56936/radio_playlist_339320_315366_56936")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if(playlist != null) {
			// The empty playlist shell goes to the manager through its static setter; the intent
			// only carries resource ids and the file name.
			Radio56936_PlaylistManager.setCurrentPlaylist(playlist);
	    	intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56936_track_files);
	    	intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56936_track_titles);
	    	intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56936_track_descriptions);
	    	intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56936_track_types);
	    	intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56936_playlist.json");
	    	// The manager is asked to save after expanding, which is why the expanded branch of
	    	// the receiver does not save again.
	    	intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(intent);
	    	
	    	// Show activity indicator in ActionBar
	    	showRefreshProgress();
		}
        else {
        	// If the builder gives no playlist, the list is refreshed with whatever playlist the
        	// activity already has.
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	refreshList(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
    	PlaylistMode mode = null;
    	
		if(mode == null) {
			// Priority: the activity's playlist, then the service, then SEQUENTIAL when neither
			// exists.
			if(playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else {
	    		if(audioService != null)
	    			mode = audioService.getPlaylistMode();
	    		else
	    			mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
    }

    private void saveListState() {
		// Save current scroll position to activity preferences
    	ListView list = getListView();
    	// Saves the first visible row and its top pixel offset; for example index 4 with top -12
    	// is restored later as setSelectionFromTop(4, -12).
    	int index = list.getFirstVisiblePosition();
    	View v = list.getChildAt(0);
    	// An empty list has no child, so the offset defaults to 0.
    	int top = (v == null) ? 0 : v.getTop();

    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if(prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if(editor != null) {
    			editor.putInt("listIndex", index);
    			editor.putInt("listTop", top);

    			if(playlist != null) {
					// The playback state and current track are stored alongside the scroll
					// position in the same preferences.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
    			editor.commit();
    		}
    	}
    }

    final boolean isPlayingPlaylist() {
		// isSameAs decides whether the service's list counts as this screen's; both objects must
		// exist.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
        // A device without a TelephonyManager counts as having telephony; otherwise any phone type
        // other than NONE does.
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

	private Intent createShareIntent()
	{
		// The share text is chosen in order: the service's now-playing text plus a remote uri,
		// then the playlist's current item, then the app title.
		String trackInfo = "";
		if(audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			// The "no track" placeholder is not shared as a title.
			if(trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				trackInfo = getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem track = audioService.getCurrentItem();
			// A remote track's uri is appended, with a space only if text already exists.
			if(track != null && track.isRemote()) {
		    	if(trackInfo.length() > 0) trackInfo += " ";
		    	trackInfo += track.getUri();
			}
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1) {
			// Without a current track in the service, the playlist's current item is described
			// instead, if it has one.
			trackInfo = describeTrack(playlist.getCurrentItem());
		}
		
		// With nothing else to say, the text becomes "listening to" plus the app title.
		if(trackInfo.length() == 0) {
			trackInfo = getString(R.string.listening_to,
				ActionBarHelper.getAppTitle(this, themeId));
		}
		
		String shareText = trackInfo;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	private void showRefreshProgress() {
		// Before the menu is built the request is only remembered; onCreateOptionsMenu replays it.
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if(refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		// Clearing the flag here also cancels any deferred request.
		startProgressWhenReady = false;
	}

	final void updateNowPlaying() {
		// Nothing happens unless the service is playing this screen's playlist.
		if(audioService != null && isPlayingPlaylist()) {
			if(audioService.hasCurrentTrack()) {
				// The title is only written when the title view has not been looked up, for
				// example right after playTrack or onStop cleared it.
				if(trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				int position = audioService.getCurrentPosition();
				
				// A position of -1 shows "0:00".
				if(position != -1) {
					setTimeText(TimeFormatter.formatTime(position));
				}
				else {
					setTimeText("0:00");
				}

				// While playing, keep the time updating
				boolean isPlaying = audioService.isPlaying();
				
				// timeCurrentView is already looked up here by setTimeText; removing first keeps
				// at most one pending update, which repeats every 1000 ms.
				if(isPlaying && timeCurrentView != null) {
					timeCurrentView.removeCallbacks(positionUpdater);
					timeCurrentView.postDelayed(positionUpdater, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}

			// Buttons follow the service's real playing flag even when it has no current track.
			updatePlayButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56936.PlaylistManager.action.SAVE", null, this, Radio56936_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56936_playlist.json");
		// The intent carries only the file name; the playlist itself goes to the manager through
		// setCurrentPlaylist before the save starts.
		Radio56936_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
    	// LifecycleTracker is told first, then the default back handling runs.
    	LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
    }

    @Override
	public void onClick(View view) {
		// Every control is handled by id; anything else does nothing.
		if(view != null) {
			int buttonId = view.getId();

			if(buttonId == R.id.play) {
		    	// Play hands the playlist to the service and resumes at its current index, or 0
		    	// when there is no playlist.
		    	if(audioService != null) {
		    		// Give the audio service the playlist
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
		    		
		    		Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		    		serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
		    		// The same player type value is used when onStart binds the service.
		    		serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
		    		startService(serviceIntent);
		    	}
			}
			else if(buttonId == R.id.pause) {
				if(audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		    		startService(serviceIntent);
				}
			}
			else if(buttonId == R.id.stop) {
				if(audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    		startService(serviceIntent);
				}
			}
			else if(buttonId == R.id.prev) {
				// If the service is playing this list, it changes tracks itself; otherwise only
				// the local current track moves and the rows are redrawn.
				if(isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
		    		startService(serviceIntent);
				}
    			else if(playlist != null) {
    				playlist.previous();
    				
    				// Update the ListView
    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
    				if(adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			}
    			else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
			}
			else if(buttonId == R.id.next) {
				if(isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
		    		startService(serviceIntent);
				}
    			else if(playlist != null) {
    				playlist.next(AdvanceReason.MANUAL);
    				
    				// Update the ListView
    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
    				if(adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			}
    			else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
			}
			else if(buttonId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE with a short toast.
				if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if(buttonId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; with no playlist it
				// counts as OFF, so the first press picks ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	    		switch(repeatMode) {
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
    public boolean onContextItemSelected(android.view.MenuItem aItem) {
        boolean wasHandled = false;
        
        // Menu items carry the list position as their item id and the action as their group id;
        // onCreateContextMenu adds groups 1 to 4 and 6.
        int position = aItem.getItemId();
        if(position != -1) {
        	// The offset turns the ListView position into a playlist index.
        	position += listOffset;
            int itemId = aItem.getGroupId();
            if (itemId == 1)
            {
            	if(ringtoneEnabled)
            		setSystemSound(position, RingtoneManager.TYPE_RINGTONE);
                // An item is reported handled even when its feature flag is off, so it does not
                // reach the default handler.
                wasHandled = true;
            }
            else if(itemId == 2)
            {
            	if(notificationSoundEnabled)
            		setSystemSound(position, RingtoneManager.TYPE_NOTIFICATION);
                wasHandled = true;
            }
            else if(itemId == 3)
            {
            	if(alarmSoundEnabled)
            		setSystemSound(position, RingtoneManager.TYPE_ALARM);
                wasHandled = true;
            }
            else if(itemId == 4)
            {
            	if(shareEnabled)
            	{
            		Intent intent = null;
            		// Sharing a row uses describeTrack for that row, not the service's now-playing
            		// text.
            		if(playlist != null)
            		{
	            		AudioItem item = playlist.getItem(position);
		        		if(item != null)
		        		{
		        			String trackInfo = describeTrack(item);
		        			String shareText = trackInfo;
                            if(trackInfo.length() == 0)
                            {
							    shareText = getString(R.string.listening_to,
						    		    ActionBarHelper.getAppTitle(this, themeId));
                            }
            				intent = new Intent(Intent.ACTION_SEND);
    				    	intent.setType("text/plain");
    				    	intent.putExtra(Intent.EXTRA_TEXT, shareText);
		        		}
		        		else
		        		{
		        			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		        		}
	            	}
		        	else
		        	{
		        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        	}
            		
            		if(intent != null)
            			startActivity(intent);
            	}
                wasHandled = true;
            }
            else if(itemId == 6)
            {
        		if(playlist != null)
        		{
	        		AudioItem item = playlist.getItem(position);
	        		if(item != null)
	        		{
						item.getCacheMode().isLiveStream();
						// The item is stored before showDialog(3), because onPrepareDialog reads
						// it to choose and start the right loader.
						pendingTrackInfoItem = item;
        				showDialog(3);
	        		}
        		}
        		
                wasHandled = true;
            }
            else if(itemId == 11)
            {
				if(playlist != null)
				{
					AudioItem item = playlist.getItem(position);
					// Only cacheable, non-live items are downloaded; group 11 asks for autoplay
					// after download, group 12 does not.
					if(item != null && item.isCacheable() && !item.getCacheMode().isLiveStream()) {
						// A bound cache service is called directly; otherwise a DOWNLOAD intent
						// starts the service with the same uri and autoplay flag.
						if(audioCacheService != null) {
							audioCacheService.download(item.getUri(), false, true);
						}
						else {
							Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					    	intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item.getUri());
					    	intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
					    	startService(intent);
						}
					}
				}
				
                wasHandled = true;
            }
            else if(itemId == 12)
            {
				if(playlist != null)
				{
					AudioItem item = playlist.getItem(position);
					if(item != null && item.isCacheable() && !item.getCacheMode().isLiveStream()) {
						if(audioCacheService != null) {
							audioCacheService.download(item.getUri(), false, false);
						}
						else {
							Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					    	intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item.getUri());
					    	intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
					    	startService(intent);
						}
					}
				}
				
                wasHandled = true;
            }
            else if(itemId == 13)
            {
            	// Cancelling needs a bound cache service; without one nothing happens.
            	if(playlist != null && audioCacheService != null)
				{
					AudioItem item = playlist.getItem(position);
					if(item != null)
					{
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				
                wasHandled = true;
            }
            else if(itemId == 14)
            {
            	// Groups 14 and 15 both start the chosen row.
            	playTrack(position);
                wasHandled = true;
            }
            else if(itemId == 15)
            {
            	playTrack(position);
                wasHandled = true;
            }
            else if(itemId == 16)
            {
            	if(audioService != null && playlist != null) {
    	    		// Pause and stop only act when the row is the current track of the list the
    	    		// service is playing.
    	    		boolean wasPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(position);
	    	    	
    	    		// If the item is currently playing, pause it
	    	    	if(wasPlaying)
	    	    	{
						audioService.syncPlaylist();
						audioService.setBackgroundMode(false);
	    	    		Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	    	    		startService(serviceIntent);
	    	    	}
            	}
            	
                wasHandled = true;
            }
            else if(itemId == 17)
            {
            	if(audioService != null && playlist != null)
				{
	    	    	boolean wasPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(position);
    		    	    	
	    	    	// If the item is currently playing, stop it
					if(wasPlaying)
	    	    	{
						audioService.syncPlaylist();
						audioService.setBackgroundMode(false);
	    	    		Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    	    		startService(serviceIntent);
	    	    	}
                }
            	
                wasHandled = true;
            }
            else if(itemId == 18)
            {
            	if(audioService != null && playlist != null) {
					boolean purgedFromCache = false;
            		boolean wasPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(position);
	    	    	
    	    		// If the item is currently playing, erase it so it starts from the beginning
	    	    	if(wasPlaying)
	    	    	{
						audioService.syncPlaylist();
						audioService.setBackgroundMode(false);
						// Resetting a playing item rewinds the service and sets its cached
						// progress to 0. An item that is not playing only has its cached progress
						// cleared, and only when the cache service is bound.
						audioService.resetPosition();
						
						// clear cache, too
						if(audioCacheService != null) {
							audioCacheService.setProgress(playlist.getTrackKey(position), 0);
						}
						purgedFromCache = true;
	    	    	}
	    	    	else if(audioCacheService != null) {
	    	    		audioCacheService.setProgress(playlist.getTrackKey(position), 0);
						purgedFromCache = true;
	    	    	}
        	    	
					// The rows are redrawn only when progress was actually reset.
					if(purgedFromCache) {
						// Update the ListView
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
            	}
            	
                wasHandled = true;
            }
            else if(itemId == 19)
            {
            	if(playlist != null)
				{
					AudioItem item = playlist.getItem(position);
					if(item != null) {
						if(audioCacheService != null) {
							// Deleting goes to the bound cache service, or otherwise to a DELETE
							// intent for the same uri.
							audioCacheService.deleteCache(item.getUri());
						}
						else {
							Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					    	intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item.getUri());
					    	startService(intent);
						}
					}
				}
				
                wasHandled = true;
            }
        }

        // Unhandled items fall through to the default context menu handling.
        if (!wasHandled) {
            wasHandled = super.onContextItemSelected(aItem);
        }
        
        return wasHandled;
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	// The layout must be set before any findViewById below.
    	setContentView(R.layout.audio_list);
    	
    	// Create music controls
    	ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
    	if(controlsStub != null) {
	    	// The stub is inflated into the radio controls layout; if inflation gives no view, the
	    	// stub is hidden.
	    	controlsStub.setLayoutResource(R.layout.radio_controls);
	    	controlsStub.setInflatedId(View.NO_ID);
	    	View controls = controlsStub.inflate();
	    	if(controls == null) {
	    		controlsStub.setVisibility(View.GONE);
	    	}
	    	else {
	    		// set custom text color
	    		TextView view = (TextView)controls.findViewById(R.id.track_title);
	    		if(view != null) {
					try
					{
						// ColorParser throws IllegalArgumentException for bad input, in which case
						// the title keeps the layout's color.
						view.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch(IllegalArgumentException ex) {
						// keep the default color if the color is invalid
					}
				}
	    	}
    	}
      
  		// Hook up button handlers
		if(playButton == null) {
			// The buttons are cached here and reused by updatePlayButtons.
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) playButton.setOnClickListener(this);

		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) pauseButton.setOnClickListener(this);

		if(stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if(stopButton != null) stopButton.setOnClickListener(this);

        // Only an unresolved theme is looked up.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

		// Style the ActionBar
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.configureTitle(actionBar,
					false,
					themeHelper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		// Register the ListView for the context menu
		ListView list = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null) {
    		BitmapLoader.loadImage(backgroundImage, getResources(), R.drawable.radio56936_background_image);
        }

		// ARGB color with alpha 0x7F (127 of 255), drawn over the background image.
		int color = 0x7F333333;
		View frostingView = findViewById(R.id.background_frosting);
		if(frostingView != null)
		{
			frostingView.setBackgroundColor(color);
		}
		
		// Restore state from the Bundle
		boolean queryTrackInfo = false;
        // Restores the track info dialog fields, title, refresh flags and expandability saved by
        // onSaveInstanceState.
        if(savedInstanceState != null)
		{
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a track info lookup was in progress, which forces a fresh
            // playlist load below.
            if(pendingTrackInfoItem != null) {
            	queryTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		pendingPlaylistSync = false;
		// Starting a second load or expand while the manager is busy is avoided; the running one
		// will broadcast its result.
		if(!Radio56936_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio56936_track_types, R.array.Radio56936_track_files);
			if(playlistExpandable)
			{
				// Set ActionBar to display Refresh action
				needRefreshAction = true;

				// Load playlist
				long maxAge = 86400000;
				// Track info state needs an up-to-date playlist, so the allowed age drops from 24
				// hours to 0.
				if(showingTrackInfo ||
						queryTrackInfo) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			}
			else
			{
				// A playlist that cannot be expanded is built synchronously from the resource
				// arrays and shown at once.
				playlist = new PlaylistBuilder(this)
				.setPath("Radio56936/radio_playlist_339320_315366_56936")
				.setResources(this, R.array.Radio56936_track_files, R.array.Radio56936_track_titles, R.array.Radio56936_track_descriptions, R.array.Radio56936_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();

				refreshList(list);
			}
		}
		else
		{
			// After recreation the saved flags are kept; only a fresh start computes
			// expandability.
			if(savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio56936_track_types, R.array.Radio56936_track_files);
			}
			
			// Another load or expand is running, so show the activity indicator
			if(Radio56936_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);

		AnalyticsHelper.startTracking(this);
		
		// Keep track of rotation of display
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        
        if(display != null) {
        	// A null display leaves the rotation at -1.
        	displayRotation = display.getRotation();
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The ListView position plus offset gives the playlist index.
		int position = info.position + listOffset;
	    
		// Rows outside the playlist get no menu entries at all.
		if(playlist != null && playlist.isValidIndex(position))
		{
	  		AudioItem selectedItem = playlist.getItem(position);
	        if(selectedItem != null)
	        {
	        	menu.setHeaderTitle(selectedItem.getTitle());
	      		// The item id is the raw ListView position; onContextItemSelected adds the offset
	      		// again.
	      		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	        }
	        else
	        {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
	        
	        // The ringtone entry also needs telephony; the other entries only check their flags.
	        if(ringtoneEnabled && hasTelephony())
	        	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if(notificationSoundEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if(alarmSoundEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if(shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog;

    	switch(id)
    	{
    	// Dialog 0 comes from DialogFactory, 2 is the track info dialog and 3 is the progress
    	// dialog shown while track info loads.
    	case 0:
    		dialog = DialogFactory.create(this);
    		break;

    	// Track info dialog
    	case 2:
    		// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
    		// fields.
    		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
     		dialog = new AlertDialog.Builder(this)
    			.setTitle(R.string.track_info_dialog_title)
    			.setView(trackInfoView)
    			.setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
    			.setOnCancelListener(new DialogCancelListener5(this))
    			.create();
            break;
            
    	// Progress dialog while track info is loading
    	case 3:
    		dialog = new ProgressDialog(this);
    		final ProgressDialog progressDialog = (ProgressDialog)dialog;
    		progressDialog.setMessage(getString(R.string.getting_track_info));
    	    progressDialog.setIndeterminate(true);
    	    // Cancelling the progress dialog goes through TaskCancelListener2 with this activity.
    	    progressDialog.setOnCancelListener(new TaskCancelListener2(this));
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

        // With sharing enabled the share item gets a provider and an intent built now; otherwise
        // it is removed.
        if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(createShareIntent());
			}
        }
        else {
			menu.removeItem(R.id.share);
        }

		// The default options are inflated after the screen's own menu.
		inflater.inflate(R.menu.default_options_menu, menu);

		// Display a Refresh icon when the playlist can be updated
    	if(needRefreshAction) {
    		// The refresh item is remembered so progress can be shown; a deferred request is
    		// applied now.
    		refreshMenuItem = menu.findItem(R.id.refresh);
    		if(startProgressWhenReady) {
    			showRefreshProgress();
    		}
    	}
    	else {
    		// Without a refresh action the field is cleared, so show/hide calls only touch the
    		// flag.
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

        AudioService tempAudioService = audioService;

		// A running track info loader is cancelled and dropped.
		if(trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		pendingTrackInfoItem = null;

		// Dropping the service reference makes later calls take their no-service paths.
		audioService = null;

		// The background drawables are released along with the view reference.
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id)
	{
		int trackIndex = position + listOffset;
		// A negative index is ignored; the default handling still runs.
		if (trackIndex >= 0)
			playTrack(trackIndex);
        super.onListItemClick(lv, v, position, id);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean wasHandled = false;
		
        // Handle item selection
        switch (item.getItemId())
        {
        case R.id.stop:
        	if(audioService != null) {
        		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        	}
        	wasHandled = true;
        	break;

        case R.id.refresh:
        	// Refresh saves the scroll position first so refreshList can restore it after the
        	// expanded playlist arrives.
        	saveListState();
    		expandPlaylist();
    		wasHandled = true;
        	break;

        case R.id.share:
			startActivity(createShareIntent());
			wasHandled = true;
        	break;

        // Playlist repeat/shuffle modes
        case R.id.shuffle_mode_on:
        	// Shuffle choices leave wasHandled false, so they also pass to ActionBarHelper and the
        	// superclass.
        	setPlaylistMode(PlaylistMode.SHUFFLE, null);
        	break;
        	
        case R.id.shuffle_mode_off:
        	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        	break;
        	
        case R.id.repeat_mode_off:
        	if(playlist != null) {
        		setRepeatMode(RepeatMode.OFF, null);
				wasHandled = true;
        	}
        	break;
        	
        case R.id.repeat_mode_single:
        	if(playlist != null) {
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
				wasHandled = true;
        	}
        	break;
        	
        case R.id.repeat_mode_all:
        	if(playlist != null) {
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
				wasHandled = true;
        	}
        	break;
        	
        case R.id.goto_current_track:
			// The list scrolls to the current track only when this playlist is playing and its
			// index is valid; otherwise a toast says there is no current track.
			if(playlist != null && audioService != null && isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				wasHandled = true;
				break;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			wasHandled = true;
        	break;
        	
        default:
        	break;
        }
        
        // Returns true if this method, ActionBarHelper or the superclass handled the item.
        if (!wasHandled && !ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
			return false;
		}
        return true;
    }

    @Override
	protected void onPause()
	{
		LifecycleTracker.onPause(this);

		super.onPause();
		
		// The scroll position is stored each time the screen goes to the background.
		saveListState();
		
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch(id)
		{
		case 2:
			// The dialog is only filled while showingTrackInfo is set and its view exists.
			if(showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleTextView != null) {
					// A missing title shows the "no title" text instead of hiding the row.
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					}
					else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist, album, year, Shoutcast and description each show their heading,
				// separator and value only when the value is non-empty, and hide all three
				// otherwise.
				View artistHeaderTextView = trackInfoView.findViewById(R.id.artist_heading);
				View artistSeparatorTextView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(artistHeaderTextView != null)
						artistHeaderTextView.setVisibility(View.VISIBLE);
					if(artistSeparatorTextView != null)
						artistSeparatorTextView.setVisibility(View.VISIBLE);
					if(artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(artistHeaderTextView != null)
						artistHeaderTextView.setVisibility(View.GONE);
					if(artistSeparatorTextView != null)
						artistSeparatorTextView.setVisibility(View.GONE);
					if(artistTextView != null)
						artistTextView.setVisibility(View.GONE);
				}

				View albumHeaderTextView = trackInfoView.findViewById(R.id.album_heading);
				View albumSeparatorTextView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(albumHeaderTextView != null)
						albumHeaderTextView.setVisibility(View.VISIBLE);
					if(albumSeparatorTextView != null)
						albumSeparatorTextView.setVisibility(View.VISIBLE);
					if(albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(albumHeaderTextView != null)
						albumHeaderTextView.setVisibility(View.GONE);
					if(albumSeparatorTextView != null)
						albumSeparatorTextView.setVisibility(View.GONE);
					if(albumTextView != null)
						albumTextView.setVisibility(View.GONE);
				}

				View yearHeaderTextView = trackInfoView.findViewById(R.id.year_heading);
				View yearSeparatorTextView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(yearHeaderTextView != null)
						yearHeaderTextView.setVisibility(View.VISIBLE);
					if(yearSeparatorTextView != null)
						yearSeparatorTextView.setVisibility(View.VISIBLE);
					if(yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(yearHeaderTextView != null)
						yearHeaderTextView.setVisibility(View.GONE);
					if(yearSeparatorTextView != null)
						yearSeparatorTextView.setVisibility(View.GONE);
					if(yearTextView != null)
						yearTextView.setVisibility(View.GONE);
				}

				View shoutcastHeaderTextView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastSeparatorTextView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(shoutcastHeaderTextView != null)
						shoutcastHeaderTextView.setVisibility(View.VISIBLE);
					if(shoutcastSeparatorTextView != null)
						shoutcastSeparatorTextView.setVisibility(View.VISIBLE);
					if(shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(shoutcastHeaderTextView != null)
						shoutcastHeaderTextView.setVisibility(View.GONE);
					if(shoutcastSeparatorTextView != null)
						shoutcastSeparatorTextView.setVisibility(View.GONE);
					if(shoutcastTextView != null)
						shoutcastTextView.setVisibility(View.GONE);
				}

				View descriptionHeaderTextView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionSeparatorTextView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(descriptionHeaderTextView != null)
						descriptionHeaderTextView.setVisibility(View.VISIBLE);
					if(descriptionSeparatorTextView != null)
						descriptionSeparatorTextView.setVisibility(View.VISIBLE);
					if(descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null)
						{
							// Posting runs after layout, so the scroll view can return to its
							// saved offset.
							scrollView.post(
									new ScrollToLastPositionTask(this,
											scrollView));
						}
					}
				}
				else {
					if(descriptionHeaderTextView != null)
						descriptionHeaderTextView.setVisibility(View.GONE);
					if(descriptionSeparatorTextView != null)
						descriptionSeparatorTextView.setVisibility(View.GONE);
					if(descriptionTextView != null)
						descriptionTextView.setVisibility(View.GONE);
				}
			}
			break;
			
		case 3:
			// Dialog 3 starts a loader chosen by item type: live streams, assets and other remote
			// items each use their own task.
			AudioItem selectedItem = pendingTrackInfoItem;
			if(selectedItem != null) {
				if(selectedItem.getCacheMode().isLiveStream()) {
					pendingTrackInfoItem = selectedItem;
					// Live streams get their details through a metadata handler and a remote task
					// on the stream uri.
					RadioMetadataHandler metadataHandler = new RadioMetadataHandler(this, selectedItem);

					RemoteInfoTask remoteTask = new RemoteInfoTask(metadataHandler);
					trackInfoLoader = remoteTask;
    				remoteTask.execute(selectedItem.getUri());
				}
				else {
					pendingTrackInfoItem = selectedItem;
                    TrackInfoHandler trackInfoHandler = new TrackInfoHandler(this, selectedItem);
					if(selectedItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(trackInfoHandler);
                    	trackInfoLoader = assetTask;
                        try {
                        	// The asset path is prefixed with the playlist folder when there is
                        	// one; for example folder "radio" and uri "a.mp3" open "radio/a.mp3".
                        	String trackPath = selectedItem.getUri();
	                		// The playlist may still be loading, in which case no folder is used.
	                		String playlistPath = playlist != null ? playlist.getFolder() : null;
                        	if(playlistPath != null && !"".equals(playlistPath)) {
                        		trackPath = playlistPath + "/" + trackPath;
                        	}
                            AssetFileDescriptor afd = getAssets().openFd(trackPath);

            				assetTask.execute(afd);
                        }
                        catch (IOException e1)
                        {
							// If the asset cannot be opened, the loader and pending item are
							// cleared and a reset task is posted to the handler.
							e1.printStackTrace();
        					trackInfoLoader = null;
        					pendingTrackInfoItem = null;

        					if(handler != null) {
        						handler.post(new PlaybackResetTask(this, selectedItem));
        					}
                        }
                    }
					else {
                    	// Any other non-live item is fetched through a second remote task.
                    	RemoteInfoTask2 remoteTask = new RemoteInfoTask2(trackInfoHandler);
						trackInfoLoader = remoteTask;

        				remoteTask.execute(selectedItem.getUri());
                    }
                }
			}
			else if(handler != null) {
				// With no pending item, a task is posted that reports that track info is
				// unavailable.
				handler.post(new UnableToGetTrackInfoTask2(this));
			}
			break;
		}
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// Only expandable playlists are refreshed on restart.
		if(playlistExpandable)
		{
			LifecycleTracker.onRestart();

			PlaylistStatus status = Radio56936_PlaylistManager.getStatus(this);
			// An expanded status asks for a fresh expansion, while a saved file is reloaded if it
			// is at most 24 hours old; other statuses leave the list alone.
			if(status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState)
	{
		super.onRestoreInstanceState(savedState);
		
		// Kept until onResume applies it.
		listState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			// Cleared after use so later resumes keep the user's current scroll position.
			listState = null;
		}

		LifecycleTracker.onResume(this);
	}


	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks the instance as retained across a configuration change; onPause clears the mark.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		
		// The same list state is kept in the field and in the bundle.
		listState = getListView().onSaveInstanceState();
		
		bundle.putParcelable("listState", listState);
		
		// The keys here must match the ones onCreate reads back.
		if(pendingTrackInfoItem != null) bundle.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is only refreshed while the dialog is showing; otherwise the bundle
		// has no TrackInfoScrollY and onCreate restores 0.
		if(showingTrackInfo) {
			if(trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if(scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleTracker.onStart(this);
		
		// Set ActionBar theme
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// The default play mode is re-read on every start.
		playbackType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to the audio service
		if(!serviceBound && !bindRequested) {
			// The flag is set before binding so a second start cannot request another binding
			// before the connection reports.
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
		// The cache service is rebound on each start while not bound.
		if(!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register to receive service notifications
		if(audioServiceReceiver == null) {
			// Receivers are registered here and unregistered in onStop; a null field means not
			// registered, which keeps the two calls paired.
			IntentFilter filter =
				new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// The receiver gets this activity so it can update its views and fields.
			audioServiceReceiver = new Radio56936$AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Register to receive ringtone notifications
		if(ringtoneReceiver == null) {
			IntentFilter filter =
				new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio56936$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		// Register to receive playlist manager notifications
		if(playlistManagerReceiver == null) {
			IntentFilter filter =
				new IntentFilter("com.mivorio.dev315366.app339320.Radio56936.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56936.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56936.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56936.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56936.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio56936$PlaylistManagerReceiver(this);
			if(playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Pre-populate the view with service state
		updateNowPlaying();
	}

    @Override
    protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if(playlistExpandable && !Radio56936_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();

		// Background work tied to this screen stops with it.
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Unbinding only happens if the connection was made; both bind flags reset so onStart
		// binds again.
		if(serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if(cacheBound) {
			unbindService(audioCacheConnection);
			cacheBound = false;
		}
		
		// Each receiver is unregistered and nulled so onStart can register a new one.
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
		
		// Stops the once-per-second position updates started by updateNowPlaying.
		if(timeCurrentView != null) {
			timeCurrentView.removeCallbacks(positionUpdater);
		}
		// Forgetting the views makes the next start look them up again and rewrite the title.
		trackTitleView = null;
		seekBar = null;
		// The spinner and any deferred spinner request are cleared while stopped.
		hideRefreshProgress();

		LifecycleTracker.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    	AudioService tempAudioService = audioService;
    }
}
