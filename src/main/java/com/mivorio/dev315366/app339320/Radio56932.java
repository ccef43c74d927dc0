/*
 * Runs a list screen for a fixed radio playlist, binding to AudioService for playback and
 * AudioCacheService for downloads and saved positions. On create it either builds the playlist
 * directly from resource arrays or, when the playlist is expandable, asks
 * Radio56932_PlaylistManager to load or expand it in the background; that manager's broadcasts
 * later install the result. Playback requests go to the audio service as intents, and its
 * broadcasts come back through a receiver that updates the seek bar, time and title fields kept
 * here. Bindings and receivers are set up in onStart and released in onStop, while shuffle, repeat
 * and list position live in shared preferences.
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
import android.content.res.Resources;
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
 * Radio-style audio activity.
 */
public class Radio56932 extends SherlockListActivity implements View.OnClickListener {
	private static boolean logEnabled=true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar should use a logo.
	 */
	private static ThemeHelper themeHelper=new ThemeHelper();
	
	// Theme data.
	int themeId=-1;
	
	// Playlist data.
	private Radio56932$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * True when the resource arrays describe a playlist the manager must load or expand; saved
	 * across recreation and consulted by onRestart and onStop before talking to the manager.
	 */
	private boolean playlistExpandable;
	
	// Source type.
	private SourceType sourceType=SourceType.STREAM;	
	
	// Audio-service binding data.
	AudioService audioService;
	/**
	 * Checked with binding in onStart so only one bind to the audio service is requested; onStop
	 * unbinds only while it is true.
	 */
	boolean bound=false;
	/**
	 * Set when a bind to the audio service is requested and reset in onStop; keeps onStart from
	 * issuing a second bindService while one is pending.
	 */
	private boolean binding=false;
	private Radio56932$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Null when no cache service is available; several context-menu actions then fall back to
	 * starting AudioCacheService with an intent instead of calling it.
	 */
	AudioCacheService audioCacheService;
	
	// Background task.
	private CacheSyncTask8 syncTask;
	
	// Pending items to reflect play state/restore position.
	boolean pendingSync;
		
	// Track-loading data.
	PendingTask pendingLoad;
    /**
     * The same connection is used for the bind in onStart and the bind in playTrack, so it is also
     * the one passed to unbindService in onStop.
     */
    private ServiceConnection playlistConnection=new Radio56932PlaylistConnection(this);
	
	// Caching/download data.
    private ServiceConnection cacheConnection=new Radio56932CacheConnection(this);
    boolean bindingActive;

    // Ringtone data.
    private Radio56932$SetRingtoneReceiver setRingtoneReceiver;

    // Track-info dialog data.
    private View trackInfoView;
    /**
     * True while the track-info dialog shows fetched details; saved and restored with the
     * trackInfo strings below.
     */
    boolean showingTrackInfo;
    /**
     * Item whose details are fetched for dialog 3; a non-null value at save time makes onCreate
     * treat the recreation as restoring track info.
     */
    AudioItem trackInfoItem;    
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;    
    /**
     * Vertical scroll of the info dialog, captured in onSaveInstanceState and reapplied by a task
     * posted on the scroll view.
     */
    int trackInfoScrollY;
    /**
     * The running metadata fetch; replaced each time dialog 3 is prepared and cancelled in
     * onDestroy.
     */
    TrackInfoTask infoTask;
    
	// Indefinite progress indicator data.
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made before the options menu created refreshItem;
     * onCreateOptionsMenu replays it, and it is saved across recreation.
     */
    private boolean progressPending;		
	
	// State data.
	private Parcelable listState;
    private boolean configChanging;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
    private int rotation=-1;
	private ImageView backgroundImage;
	/**
	 * Added to adapter positions to get playlist indexes and subtracted when scrolling to a
	 * playlist index; it is private and stays 0 throughout this class, so the two index spaces
	 * coincide.
	 */
	private int listOffset=0;
	
	// UI-control data.
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView titleView;
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists; the service receiver
	 * compares it with the no-track string and it is saved across recreation.
	 */
	String statusText;
	/**
	 * Looked up lazily by setTimeText; it is also the view on which progressRunnable is posted and
	 * removed.
	 */
	TextView timeView;
	/**
	 * Package-visible so the service receiver can look it up and set its progress; onStop clears
	 * it.
	 */
	SeekBar seekBar;
    /**
     * Created with the activity on the main thread, so tasks posted to it run on the UI thread.
     */
    private final Handler handler=new Handler();
	/**
	 * One toast reused by showToast, so repeated mode changes replace the visible message instead
	 * of queueing several toasts.
	 */
	private Toast toast=null;
	
	// Actions-menu data.
	private boolean ringtoneEnabled=false;
	private boolean notificationEnabled=false;
	private boolean alarmEnabled=false;
	private boolean shareEnabled=true;
	private boolean shareMenuEnabled=false;
	boolean firstRun=false;
	
	// Playlist data.
	Playlist playlist;

	// Progress timer/task for updating the seek bar and time indicator.
	ProgressTimer progressTimer=new ProgressTimer(new Radio56932BlinkTask(this));
	/**
	 * Posted on timeView one second after updatePlaybackUi sees the service playing; onStop
	 * removes it so it cannot run while stopped.
	 */
	Runnable progressRunnable=new Radio56932ProgressTask(this);

	/**
	 * Builds the listening-to text for an item: its title, or its URI when the title is empty,
	 * followed by album, artist and year in parentheses and the URI when the item asks for it.
	 * E.g. title "Intro", album "Live", no artist, year "1999" gives "Intro (Live, 1999)" inside
	 * the listening_to format; a null item yields the format with an empty label.
	 */
	private String buildTrackLabel(AudioItem trackInfo) {
		String trackLabel;
		
		if(trackInfo!=null) {
			// Use item details to build track label.
			trackLabel=trackInfo.getTitle(); // Show title as short form.
			
			// With no title the URI stands in, and the album, artist and year suffix is skipped
			// entirely.
			if(trackLabel==null || trackLabel.length()<=0) {
				String title;
				
				// Show the URI as short form if the track info contains no title.
				title=trackInfo.getUri();
				
				if(title!=null && title.length()>0) {
					trackLabel=trackInfo.getUri();
				} else {
					trackLabel="";
				}
			} else {
				// trackTitle holds the album; album comes first inside the parentheses, then
				// artist, then year, each separated by a comma and space.
				String trackTitle=trackInfo.getAlbum();
				String artist=trackInfo.getArtist();
				String year=trackInfo.getYear();
				boolean hasTitle=trackTitle!=null && trackTitle.length()>0; 
				boolean hasArtist=artist!=null && artist.length()>0;
				boolean hasYear=year!=null && year.length()>0;
				
				if(hasTitle || hasArtist || hasYear) {
					trackLabel+=" (";
					if(hasTitle) {
						trackLabel+=trackTitle;
						if(hasArtist) {
							trackLabel+=", "+artist;
						}
						if(hasYear) {
							trackLabel+=", "+year;
						}
					} else if(hasArtist) {
						trackLabel+=artist;
						if(hasYear) {
							trackLabel+=", "+year;
						}
					} else if(hasYear) {
						trackLabel+=year;
					}
					trackLabel+=")";
				}
				// The URI is appended after a space, e.g. "Intro (Live)" becomes "Intro (Live) "
				// followed by the URI.
				if(trackInfo.showsUri()) {
					if(trackLabel.length()>0) {
						trackLabel+=" ";
					}
					trackLabel+=trackInfo.getUri();
				}
			}
		} else {
			trackLabel="";
		}
		return getString(R.string.listening_to, trackLabel);
	}
	
	/**
	 * Checks that a track can become a system sound and hands it to SetRingtoneService; each
	 * refusal is shown as a long toast. Checks run in order: external storage mounted, playlist
	 * present, valid index, item not a live stream and, for ringtones only, a device with
	 * telephony. The outcome comes back later as a broadcast to the ringtone receiver.
	 */
	private void setAsSound(int position, int ringtoneType) {
		String storageState;
		
		storageState=Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(storageState)) {
			if(playlist!=null) {
				AudioItem audioItem;
				
				if(playlist.isValidIndex(position)) {
					audioItem=playlist.getItem(position);
				} else {
					audioItem=null;
				}
				if(audioItem!=null) {
					if(audioItem.getType().isLiveStream()) {
						// ringtoneTypeName throws IllegalArgumentException for anything other than
						// the three RingtoneManager types, so callers must pass one of those.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if(!hasTelephony() && ringtoneType==RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// Start the ringtone service.
						{
							Intent intent=new Intent(this, SetRingtoneService.class);
							
							intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks Radio56932_PlaylistManager to read the saved playlist file; maxLoadAge is in
	 * milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which the
	 * playlist manager receiver turns into an installed playlist or an expand request.
	 */
	private void loadPlaylist(long maxLoadAge) {
		Intent intent;
		
		// Load playlist on background thread.
		intent=new Intent("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.action.LOAD", null, this, Radio56932_PlaylistManager.class);		
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56932_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxLoadAge);
		startService(intent);
	}
	
	/**
	 * Updates the list adapter with our playlist and restores the list position.
	 */
	void updateListAdapter(ListView listView) {
		// A null list view makes the whole call a no-op, including the pending-sync check and the
		// cache sync task.
		if(listView!=null) {
			SharedPreferences prefs;
			
			// The first call creates the adapter; later calls swap the playlist into the existing
			// adapter instead of replacing it.
			if(getListAdapter()==null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56932));
			} else {
				PlaylistAdapter adapter;
				
				adapter=(PlaylistAdapter)getListAdapter();
				if(adapter!=null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restore playlist position.
			prefs=getPreferences(MODE_PRIVATE);
			if(prefs!=null) {
				int lastIndex;
				int lastTop;
				
				// Index and top offset come from savePreferencesState; both default to 0, which
				// scrolls to the top on first use.
				lastIndex=prefs.getInt("listIndex", 0);
				lastTop=prefs.getInt("listTop", 0);
							
				getListView().setSelectionFromTop(lastIndex, lastTop);
			}
			
			// pendingSync is consumed only here, once a playlist, a service and a list view all
			// exist; clearing it means the autoplay check runs once per request.
			if(pendingSync && playlist!=null && audioService!=null) {
				boolean samePlaylist;
				
				samePlaylist=playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts track 0 when the service has autoplay pending, or when it is idle and
				// holds a different playlist; a service already busy with this playlist is left
				// alone.
				if(audioService.isAutoplayPending() || (audioService.isIdle() && !samePlaylist) ) {
					playTrack(0);
				}
				pendingSync=false;
			}
			// A new CacheSyncTask8 starts on every call; onStop cancels only the one last stored
			// in syncTask.
			syncTask=new CacheSyncTask8();
			syncTask.radio=this;
			syncTask.execute();
		}
	}
	
	/**
	 * Sets the playlist mode.
	 * @param playlistMode The new playlist mode.
	 * @param alertMessage If non-null, shows a toast with the message.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String alertMessage) {
		// Applies the mode to the activity's playlist and to the service's playlist, then persists
		// it under PLAYLIST_MODE in the AudioActivity preferences, which getPlaybackMode does not
		// read back.
		SharedPreferences preferences;
				
		// Update current playlist and the audio service's playlist.
		if(playlist!=null) {
			playlist.setPlaylistMode(playlistMode);
		}
		if (audioService!=null) {
			Playlist servicePlaylist=audioService.getPlaylist();
			
			if(servicePlaylist!=null) {
				servicePlaylist.setPlaylistMode(playlistMode);
			}
		}
			
		// Save the mode to a preference.
		preferences=getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if(preferences!=null) {
			SharedPreferences.Editor editor;
			
			editor=preferences.edit();	
			if(editor!=null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes synchronously, so the value is stored before the toast is shown.
				editor.commit();
			}
		}
		
		// Show alert message.
		if(alertMessage!=null && alertMessage.length()>0) {			
			showToast(alertMessage);
		}
	}
	
	/**
	 * Sets the repeat mode.
	 * @param repeatMode The new state of the repeat mode.
	 * @param alertMessage If non-null, shows a toast with the message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String alertMessage) {
    	SharedPreferences preferences;
		
		// Unlike setPlaylistMode, the service is told through its own setRepeatMode rather than
		// through its playlist.
		if(audioService!=null) {
			audioService.setRepeatMode(repeatMode);
		}
    	if (playlist!=null) {
    		playlist.setRepeatMode(repeatMode);
    	}
    	
    	// Save repeat mode to preference.
    	preferences=getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
    	if(preferences!=null) {
    		SharedPreferences.Editor editor;
			
			editor=preferences.edit();	
			if(editor!=null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
    	}
    	
    	if(alertMessage!=null && alertMessage.length()>0) {
    		showToast(alertMessage);
    	}
	}
	
	/**
	 * Null or empty messages are ignored; the shared toast is created lazily on first use.
	 */
	private void showToast(String message) {
    	if(message!=null && message.length()>0) {
			if(toast==null) {
				toast=Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast!=null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Updates play/pause button states according to status.
	 */
	void updatePlayPauseButtons(boolean playing) {
        // Show play or pause button based on Playing boolean.
        boolean showPlayButton;
        // showPlayButton true actually shows the pause button and hides play; it is true only when
        // playing and the service holds this playlist, so playback of another playlist appears as
        // stopped here.
        showPlayButton=playing && isPlayingPlaylist();
        if(playButton==null) {
        	playButton=(ImageButton)findViewById(R.id.play);
        }
        if(playButton!=null) {
	        if(showPlayButton) {
	    		playButton.setVisibility(View.GONE);
	    	} else {
	    		playButton.setVisibility(View.VISIBLE);
	    	}
        }
        if(pauseButton==null) {
        	pauseButton=(ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton!=null) {
	        if(showPlayButton) {
	    		pauseButton.setVisibility(View.VISIBLE);
	    	} else {
	    		pauseButton.setVisibility(View.GONE);
	    	}
        }
	}
	
	/**
	 * Checks whether the audio cache holds a file for the given URI.
	 */
	boolean isCachedFile(String uri) {
		// True only when a cache service exists, the URI is non-empty and the file at that URI's
		// cache path exists on disk.
		return audioCacheService!=null && uri!=null && uri.length()>0 && new File(audioCacheService.getCacheFilePath(uri)).exists();
	}
	
	/**
	 * Makes trackIndex current, hands the playlist to the service and starts playback with a play
	 * intent carrying TRACK_INDEX. The index goes straight to the adapter, so an adapter must
	 * already be set and trackIndex must be a valid position.
	 */
	void playTrack(int trackIndex) {
		AudioItem audioItem;
		
		if(playlist!=null) {
			playlist.setCurrentIndex(trackIndex);
		}
		audioItem=(AudioItem)getListAdapter().getItem(trackIndex);
		if(audioItem!=null && audioService!=null) {
			Intent intent;
			
			audioService.setPlaylist(playlist);
    		audioService.refresh();			
    		audioService.setAutoplay(false);
    		
			intent=new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", trackIndex);		
			startService(intent);

			// Clearing titleView makes updatePlaybackUi reload the title from the service's
			// now-playing text, since it only sets the title when this field is null.
			titleView=null;
			if(!bound) {
				Intent bindIntent;
				
				// Bind to the AudioService to listen to it.
				binding=true;
				// Binds with the same play intent; setting binding first stops onStart from
				// issuing another bind.
				bindIntent=intent;
				bindService(bindIntent, playlistConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}
	
	/**
	 * Hands the given playlist to the audio service, keeping the service's current track and player state.
	 */
	void syncServicePlaylist(Playlist playlist) {
		// Keeps the service's place when a reloaded playlist arrives: if the service's playlist
		// differs but is the same logical playlist, the service's current track is located in the
		// new one by item, then by URI. A playlist from a different logical playlist makes it
		// return early, leaving the service untouched.
		if(audioService!=null && playlist!=null) {
			Playlist servicePlaylist;
			
			servicePlaylist=audioService.getPlaylist();
			if(servicePlaylist!=null) {
				Playlist.prepareCompare();
				if(!servicePlaylist.matches((Object)this.playlist)) {
					int trackIndex;
					
					// A different logical playlist: return without replacing the service's
					// playlist or copying its state.
					if(!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// Get the current track in the old playlist so we can
					// get the position in the new one.
					trackIndex=servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when it still points at the item the
					// service is playing; e.g. if the service sits on index 4 but its current item
					// is at index 2 of the reloaded list, indexOf finds 2.
					if(trackIndex==ListView.INVALID_POSITION || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem oldTrack;
						
						oldTrack=audioService.getCurrentItem();
						if(oldTrack!=null) {
							trackIndex=playlist.indexOf(oldTrack);
							// Falls back to comparing URIs when the item itself is not found.
							if(trackIndex==ListView.INVALID_POSITION) {
								trackIndex=playlist.indexOfUri(oldTrack.getUri());
							}
						} else {
							trackIndex=ListView.INVALID_POSITION;
						}
					}
					// An index not found in the new playlist leaves that playlist's current index
					// unchanged.
					if(playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				// The service's player state is copied so the list rows reflect what the service
				// is doing.
				playlist.setPlayerState(audioService.getPlayerState());
			}
			// Also runs when the service had no playlist, so afterwards the service always holds
			// this playlist.
			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}
	
	/**
	 * Sets the current progress time text.
	 */
	void setTimeText(String timeText) {
        // Looked up lazily because the view may be missing from the layout; a missing view makes
        // the call a no-op.
        if(timeView==null) {
        	timeView=(TextView)findViewById(R.id.time_current);
        }
        if(timeView!=null) {
        	timeView.setText(timeText);
        }    		
	}
	
	/**
	 * Gets the given ringtone type as a string.
	 * @param ringtoneType One of the RingtoneManager.TYPE_ values.
	 * @return The ringtone type string.
	 * @throws IllegalArgumentException If the ringtone type was not a valid type.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name;
		
		switch(ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name=getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name=getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name=getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: "+ringtoneType);
		}
		
		return name;
	}
	
	void setTrackTitle(String title) {
		// statusText is stored even when no title view is found, so it can still be saved and
		// compared by the receivers.
		this.statusText=title;
		if(titleView==null) {
			titleView=(TextView)findViewById(R.id.track_title);
		}
		if(titleView!=null) {
			titleView.setText(title);
		}
	}
	
	/**
	 * Builds an empty named playlist shell with the current shuffle mode, publishes it as the
	 * manager's current playlist and asks the manager to fill it from the four resource arrays and
	 * save it. Completion arrives as PLAYLIST_EXPANDED, which installs the playlist and hides the
	 * spinner shown here; an ERROR with ERROR_EXPANDING also hides it.
	 */
	final void expandPlaylist() {
		Intent intent;
		
		// Expand playlist on background thread.
		intent=new Intent("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56932_PlaylistManager.class);
		
		// Save current playlist so we know what data to use.
		{
			PlaylistBuilder builder;
			// This local shadows the field; the activity's own playlist is not replaced until the
			// expanded broadcast arrives.
			Playlist playlist;
			
			builder=new PlaylistBuilder(this);
			builder.setName("Radio56932/"+"radio_playlist_339320_315366_56932");
			builder.setLoadMode(PlaylistLoadMode.AUTOMATIC);
			builder.setPlaylistMode(getPlaybackMode());
			builder.setRepeatMode(RepeatMode.OFF);
			builder.setOwnerClass(getClass().getName());
			
			playlist=builder.build();
			if(playlist!=null) {
				Radio56932_PlaylistManager.setCurrentPlaylist(playlist);
				intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56932_track_files);
				intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56932_track_titles);		
				intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56932_track_descriptions);
				intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56932_track_types);
				intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56932_playlist.json");
				intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
				startService(intent);
				showRefreshProgress();
			} else {
				Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
				updateListAdapter(getListView());
			}			
		}						
	}
	
	/**
	 * Prefers the activity's playlist, then the service's mode, and defaults to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaybackMode() {
		PlaylistMode playlistMode;
		
		playlistMode=null;
    	if (playlistMode==null) {
    		if(playlist!=null) {
    			playlistMode=playlist.getPlaylistMode();
    		} else if(audioService!=null) {
    			playlistMode=audioService.getPlaylistMode();
    		} else {
    			playlistMode=PlaylistMode.SEQUENTIAL;
    		}
    	}
    	
    	return playlistMode;
	}
	
	/**
	 * Records the first visible row and its pixel offset for updateListAdapter, plus the
	 * playlist's player state and current track. E.g. row 7 scrolled 20 pixels off the top stores
	 * listIndex 7 and listTop -20. These go to this activity's own preferences, separate from the
	 * AudioActivity file holding shuffle and repeat.
	 */
	private void savePreferencesState() {
		SharedPreferences prefs;
		int index, top;
		
		index=getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		top = (v == null) ? 0 : v.getTop();
		
		// Save list position.
		prefs=getPreferences(MODE_PRIVATE);
		if(prefs!=null) {
			SharedPreferences.Editor editor;
			
			editor=prefs.edit();
			if(editor!=null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if(playlist!=null) {
					// getPlayerState must not return null here, since name() is called on it
					// directly.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when a service is bound and holds the same logical playlist as this screen; most
	 * UI updates driven by the service are gated on it.
	 */
	final boolean isPlayingPlaylist() {		
		return audioService!=null && playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean hasTelephony() {
		TelephonyManager telephonyManager;
		boolean hasTelephony;
		
		// Without a TelephonyManager the device is treated as having telephony; only
		// PHONE_TYPE_NONE blocks setting a ringtone.
		telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager!=null) {
			hasTelephony=telephonyManager.getPhoneType()!=TelephonyManager.PHONE_TYPE_NONE;
		} else {
			hasTelephony=true;
		}
		return hasTelephony;
	}
	
	private android.content.Intent buildShareIntent() {
		// Build a string to share using the currently playing track,
		// if the audio service has a track.
		// Otherwise, build a string to share using the current track
		// in this activity's playlist.
		AudioItem audioItem;
		String message;
		
		message="";
		if(audioService!=null && audioService.hasTrack()) {
			// Show title from shoutcast info.
			String nowPlaying;
			
			nowPlaying=audioService.getNowPlayingText();
			if(nowPlaying!=null && nowPlaying.length()>0) {
				// The no-track placeholder is treated like empty text, so it is never shared as a
				// title.
				if(!nowPlaying.equals(getString(R.string.no_track))) {
					message=getString(R.string.listening_to, nowPlaying);
				}
			}	
			
			// Append the track's URI if the item asks for it.
			audioItem=audioService.getCurrentItem();
			if(audioItem!=null) {
				if(audioItem.showsUri()) {
					if(message.length()>0) {
						message+=" ";
					}
					message+=audioItem.getUri();
				}
			}		
		} else {
			if(playlist!=null) {
				int currentTrackIndex;
				
				currentTrackIndex=playlist.getCurrentIndex();
				if(currentTrackIndex!=ListView.INVALID_POSITION) {
					message=buildTrackLabel(playlist.getCurrentItem());									
				}
			}				
		}
		// Builds a plain-text ACTION_SEND; the caller decides whether to launch it directly or
		// give it to the share provider.
		if(message.length()==0) {
			// Couldn't get a message to send, so share the app's name.
			String packageName;
			
			packageName=ActionBarHelper.getAppName(this, themeId);
			message=getString(R.string.listening_to, packageName);
		}
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        
        return shareIntent;
	}
	
	private void showRefreshProgress() {
		// Before the menu exists the request is stored in progressPending and applied by
		// onCreateOptionsMenu.
		if(refreshItem!=null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending=false;
		} else {
			progressPending=true;
		}				
	}
	
	final void hideRefreshProgress() {
		if(refreshItem!=null) {
			refreshItem.setActionView(null);
		}
		// Always clears the pending flag so an earlier request cannot show a spinner once the menu
		// is created.
		progressPending=false;
	}
	
	/**
	 * Redraws title, time and buttons from the service's state, only when the service holds this
	 * playlist. While playing, the progress runnable is removed and reposted one second ahead, so
	 * however often this runs only one copy stays pending.
	 */
	final void updatePlaybackUi() {
		// Update play/pause buttons.
		if(audioService!=null && isPlayingPlaylist()) {
			// Show the title and the time if the service has a track.
			boolean playing;
			int trackDuration;
			
			if (audioService.hasTrack()) {
				// The title is taken from the service only after the cached view was cleared, as
				// playTrack and onStop do, so titles set by the receivers are not overwritten on
				// each call.
				if(this.titleView==null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				// trackDuration holds the current playback position; -1 is shown as 0:00.
				trackDuration=audioService.getPosition();					
				if(trackDuration!=-1) {
					setTimeText(TimeFormatter.format(trackDuration));
				} else {
					setTimeText("0:00");
				}
				if(audioService.isPlaying() && timeView!=null) {					
					timeView.removeCallbacks(progressRunnable);
					timeView.postDelayed(progressRunnable, 1000);
				}
			} else {
				setTimeText("0:00");
			}

			playing=audioService.isPlaying();
        	updatePlayPauseButtons(playing);
		}
	}
	
	/**
	 * Publishes the activity's playlist to the manager and asks it to write the playlist file; the
	 * PLAYLIST_SAVED broadcast that follows is ignored by the receiver.
	 */
	final void savePlaylist() {
		Intent intent;
		
		intent=new Intent("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.action.SAVE", null, this, Radio56932_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56932_playlist.json");
		Radio56932_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int aRequestCode, int anErrorCode, Intent someData) {
		super.onActivityResult(aRequestCode, anErrorCode, someData);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons. Play, pause and stop go to the service as intents, so they do
	 * nothing before the service is bound. Prev and next go to the service when it holds this
	 * playlist; otherwise they only move this playlist's current index and redraw the rows. The
	 * shuffle and repeat boxes cycle modes and show a toast.
	 */
	@Override
	public void onClick(View v) {

		if(v!=null) {
			int id;
			
			id=v.getId();
			if(id==R.id.play) {
				if(audioService!=null) {
					Intent i;
					int startTrack;
					
					// Play always hands this playlist to the service first, taking it over from
					// any other playlist.
					audioService.setPlaylist(playlist);					
		    		audioService.refresh();
					i=new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Resumes from the playlist's current index, or requests track 0 when there is
					// no playlist.
					startTrack=playlist!=null ? playlist.getCurrentIndex() : 0;
					i.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", startTrack);
					i.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					startService(i);
				}
			} else if(id==R.id.pause) {
				if(audioService!=null) {
		    		Intent i;
		    		
		    		i=new Intent(audioService.getPauseAction(),  null, this, audioService.getClass());
		    		startService(i);
		    	}
			} else if(id==R.id.stop) {
				if(audioService!=null) {
		    		Intent i;
		    		
		    		i=new Intent(audioService.getStopAction(),  null, this, audioService.getClass());
		    		startService(i);
		    	}
			} else if(id==R.id.prev) {
				if(isPlayingPlaylist()) {
		    		Intent intent;
		    		
		    		intent=new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if(playlist!=null) {
					// Show the previous track.
	    			playlist.movePrevious();    			
	    			// Update the list.
	    			{    				
	    				BaseAdapter adapter;
	    				
	    				adapter=(BaseAdapter)getListAdapter();
	    				if(adapter!=null) {
	    					adapter.notifyDataSetChanged();
	    				}
	    			}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id==R.id.next) {
				if(isPlayingPlaylist()) {
		    		Intent intent;
		    		
		    		intent=new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if(playlist!=null) {
		    		// Skip to the next track.
	    			playlist.moveNext(AdvanceReason.MANUAL);    			
	    			// Update the list.
	    			{    				
	    				BaseAdapter adapter;
	    				
	    				adapter=(BaseAdapter)getListAdapter();
	    				if(adapter!=null) {
	    					adapter.notifyDataSetChanged();
	    				}
	    			}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id==R.id.indicator_shuffle_box) {
				PlaylistMode playlistMode;
				
				playlistMode=getPlaybackMode();
				// Any mode other than SEQUENTIAL is switched back to SEQUENTIAL.
				if (playlistMode==PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}				
	        } else if(id==R.id.indicator_repeat_box) {
	        	RepeatMode repeatMode;
	        	
	        	// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
	        	// cycle starts from OFF.
	        	repeatMode=playlist!=null ? playlist.getRepeatMode() : RepeatMode.OFF;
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

	/**
	 * The item id carries the row position and the group id selects the action, matching how
	 * onCreateContextMenu adds items. That method adds only groups 1 to 4 and 6; the other groups
	 * decode the position the same way.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		final int trackIndex;
		boolean handled;
		
		handled=false;
		trackIndex=item.getItemId();
		if(trackIndex!=ListView.INVALID_POSITION) {
			int listIndex;
			
			handled=true;
			// Adds listOffset to turn the row position into a playlist index.
			listIndex=trackIndex+listOffset;
			switch(item.getGroupId()) {
			case 1:
				if(ringtoneEnabled) {
					setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if(notificationEnabled) {
					setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if(alarmEnabled) {
					setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if(shareEnabled) {
					Intent intent;
					
					intent=null;
					if(playlist!=null) {
						AudioItem trackItem;
						
						trackItem=playlist.getItem(listIndex);
						if(trackItem!=null) {
							String message;
							
							message=buildTrackLabel(trackItem);
							if(message.length()==0) {
								// Couldn't get a message to send, so share the app's name.
								String packageName;
								
								packageName=ActionBarHelper.getAppName(this, themeId);
								message=getString(R.string.listening_to, packageName);
							}
							
							intent = new Intent(android.content.Intent.ACTION_SEND);
					        intent.setType("text/plain");
					        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
	
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}						
					} else {						
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}        
					if(intent!=null) {
						startActivity(intent);
					}
				}				
				break;
			// Stores the item and shows progress dialog 3; onPrepareDialog then starts the info
			// task for the stored item.
			case 6:
				if(playlist!=null) {
					AudioItem trackItem;
					
					trackItem=playlist.getItem(listIndex);
					if(trackItem!=null) {
						trackItem.getType().isLiveStream();
						// Fetch the track info while showing a progress dialog.
						trackInfoItem=trackItem;
						showDialog(3);
					}
				}
				break;
			// Downloads only downloadable, non-live items; a bound cache service is called
			// directly, otherwise a DOWNLOAD intent carrying the URI and autoplay flag starts the
			// service.
			case 11:
				if(playlist!=null) {
					AudioItem trackItem;
					
					trackItem=playlist.getItem(listIndex);
					if(trackItem!=null && trackItem.isDownloadable() && !trackItem.getType().isLiveStream()) {
						// Download with autoplay enabled.
						if(audioCacheService!=null) {
							audioCacheService.download(trackItem.getUri(), false, true);
						} else {
							Intent intent;
							
							intent=new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if(playlist!=null) {
					AudioItem trackItem;
					
					trackItem=playlist.getItem(listIndex);
					if(trackItem!=null && trackItem.isDownloadable() && !trackItem.getType().isLiveStream()) {
						// Download with autoplay disabled.
						if(audioCacheService!=null) {
							audioCacheService.download(trackItem.getUri(), false, false);
						} else {
							Intent intent;
							
							intent=new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
							startService(intent);
						}
					}						
				}
				break;
			case 13:
				// Deleting a cached file needs a bound cache service; without one the action does
				// nothing.
				if(playlist!=null && audioCacheService!=null) {
					AudioItem trackItem;
					
					trackItem=playlist.getItem(listIndex);
					if(trackItem!=null) {
						// Delete the cached file.
						audioCacheService.deleteCacheFile(trackItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the selected row through playTrack.
			case 14:
				// Play track.
				playTrack(listIndex);	
				break;
			case 15:
				playTrack(listIndex);
				break;
			// Pause and stop act only when the row is the current track of the playlist the
			// service is playing; any other row is ignored.
			case 16:					
				if(audioService!=null && playlist!=null) {
					boolean sync;
					
					sync=playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
					if(sync) {
						// Pause the current track.
						audioService.refresh();
						audioService.setAutoplay(false);
						Intent intent=new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if(audioService!=null && playlist!=null) {
					boolean sync;
					
					sync=playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
					if(sync) {
						// Stop the current track.
						audioService.refresh();
						audioService.setAutoplay(false);
						Intent intent=new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}				
				break;
			// Resets the saved position of the row's track to 0. For the playing track the service
			// position is reset too; for another track only the cache position is reset, and
			// without a cache service nothing changes and no redraw happens.
			case 18:
				if(audioService!=null && playlist!=null) {
					// Reset the track so it plays from the beginning.
					boolean woundClock, sync;
					
					sync=playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
					if(sync) {
						// Stop and reset.
						audioService.refresh();
						audioService.setAutoplay(false);
						audioService.resetPosition();
						woundClock=true;
						if(audioCacheService!=null) {
							audioCacheService.setPosition(playlist.getTrackUri(listIndex), 0);
						}
					} else { if(audioCacheService!=null) {
						audioCacheService.setPosition(playlist.getTrackUri(listIndex), 0);
						woundClock=true;
					} else {
						woundClock=false;
					}}
										
					// Repaint the list.
					if(woundClock) {
						BaseAdapter adapter;
						
						adapter=(BaseAdapter)getListAdapter();
						if(adapter!=null) {
							adapter.notifyDataSetChanged();
						}					
					}					
				}
				break;
			case 19:
				// Removal goes to a bound cache service directly, otherwise through a DELETE
				// intent with the track URI.
				if(playlist!=null) {
					AudioItem trackItem;
					
					trackItem=playlist.getItem(listIndex);
					if(trackItem!=null) {
						if(audioCacheService!=null) {
							audioCacheService.delete(trackItem.getUri());
						} else {
							Intent intent;
							
							intent=new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", trackItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups return the superclass result directly instead of the handled
				// flag.
				return super.onContextItemSelected(item);
			}
		} else {
			handled=super.onContextItemSelected(item);
		}
		
	    return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.audio_list);
    	
    	{
    		ViewStub controlsStub;
    		
    		controlsStub=(ViewStub)findViewById(R.id.music_controls);
    		if(controlsStub!=null) {
    			View controlsBase;
    			
    			// NO_ID keeps the inflated layout root's own id; an inflate returning null hides
    			// the stub.
    			controlsStub.setLayoutResource(R.layout.radio_controls);
    			controlsStub.setInflatedId(View.NO_ID);
	    		controlsBase=controlsStub.inflate();
				if(controlsBase==null) {
	    			controlsStub.setVisibility(View.GONE);
	    		}  else { {
	    			TextView titleView;
	    			
	    			titleView=(TextView)controlsBase.findViewById(R.id.track_title);
	    			if(titleView!=null) {
	    				// A color that fails to parse leaves the default text color.
	    				try {
		    				int color;
		    				
		    				color=ColorParser.parseColor("#bebebe");
		    				titleView.setTextColor(color);
	    				} catch(IllegalArgumentException fccae) {
	    					// Bad color.
	    				}
	    			}
	    		}}
    		}
    	}
    	
    	// Only play, pause and stop get click listeners in this method.
    	if (playButton==null) {
    		playButton=(ImageButton)findViewById(R.id.play);
    	}
    	if (playButton!=null) {
    		playButton.setOnClickListener(this);
    	}
    	if (pauseButton==null) {
    		pauseButton=(ImageButton)findViewById(R.id.pause);
    	}
    	if (pauseButton!=null) {
    		pauseButton.setOnClickListener(this);
    	}
    	if (stopButton==null) {
    		stopButton=(ImageButton)findViewById(R.id.stop);
    	}
    	if (stopButton!=null) {
    		stopButton.setOnClickListener(this);
    	}
    	
    	// -1 marks a theme not yet read, so the lookup happens once per instance.
    	if(themeId==-1) {
			// Get ActionBar theme.
    		themeId=ActionBarHelper.getThemeId(this);
		}
		{
			ActionBar actionBar;
			
			// Set the theme.
			actionBar=getSupportActionBar();
			if(actionBar!=null) {
				ActionBarHelper.setBackground(actionBar, false, themeHelper.usesLogo(this, "list"));
				ActionBarHelper.applyTheme(this, actionBar, themeId);
			}
		}
		
		ListView listView;
		
		listView=getListView();
		// Long presses on rows now reach onCreateContextMenu.
		registerForContextMenu(listView);	
		
		{
			backgroundImage=(ImageView)findViewById(R.id.background_image);
			if(backgroundImage!=null) {
				Resources res;
				int resId;	
				
				res=getResources();
				resId=R.drawable.radio56932_background_image;
				ImageHelper.loadBitmapInto(backgroundImage, res, resId);
			}
		}
		
		{
			View view;
			
			view=findViewById(R.id.background_frosting);
			if(view!=null) {
				// ARGB value with alpha 0x7F, about half opacity, over dark grey.
				view.setBackgroundColor(0x7F333333);
			}
		}
		
		boolean restoringTrackInfo;
		
		// Restores dialog state, title and refresh flags written by onSaveInstanceState; the list
		// position is restored separately through onRestoreInstanceState and onResume.
		if(savedInstanceState!=null) {
			showingTrackInfo=savedInstanceState.getBoolean("ShowingTrackInfo");
			
			trackInfoItem=(AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Either a fetch in progress or a dialog already showing counts as restoring track
			// info.
			restoringTrackInfo=trackInfoItem!=null || showingTrackInfo;
	        trackInfoTitle=savedInstanceState.getString("TrackInfoTitle");
	        trackInfoAlbum=savedInstanceState.getString("TrackInfoAlbum");
	        trackInfoArtist=savedInstanceState.getString("TrackInfoArtist");
	        trackInfoYear=savedInstanceState.getString("TrackInfoYear");
	        trackInfoShoutcast=savedInstanceState.getString("TrackInfoShoutcast");
	        trackInfoDescription=savedInstanceState.getString("TrackInfoDescription");
	        trackInfoScrollY=savedInstanceState.getInt("TrackInfoScrollY", 0);
	        statusText=savedInstanceState.getString("StatusText");
	        if(statusText!=null) {
	        	setTrackTitle(statusText);
	        }
	        progressPending=savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        needRefreshAction=savedInstanceState.getBoolean("NeedRefreshAction");
	        playlistExpandable=savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo=false;
		}
		
		pendingSync=false;
		
		// Read playlist.
		if(!Radio56932_PlaylistManager.isLoadingOrExpanding(this)) {
	        playlistExpandable=Playlist.isExpandable(this, R.array.Radio56932_track_types, R.array.Radio56932_track_files);
	        
	        if(playlistExpandable) {
	        	needRefreshAction=true;
	        	
	        	// Load playlist with an age check unless track info is being shown or fetched.
	        	{
	        		long maxLoadAge;
	        		
	        		if(showingTrackInfo || restoringTrackInfo) {
	        			maxLoadAge=0;
	        		} else {
	        			// 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	        			maxLoadAge=24*60*60*1000;
	        		}
	        		loadPlaylist(maxLoadAge);
	        	}
	        } else {
	        	// Read playlist and use it to create the list adapter.
	        	PlaylistBuilder builder;
	        	
	        	builder=new PlaylistBuilder(this);
				builder.setName("Radio56932/"+"radio_playlist_339320_315366_56932");
				builder.setResources(this, R.array.Radio56932_track_files, R.array.Radio56932_track_titles, R.array.Radio56932_track_descriptions, R.array.Radio56932_track_types);
				builder.setLoadMode(PlaylistLoadMode.AUTOMATIC);
				builder.setPlaylistMode(getPlaybackMode());
				builder.setRepeatMode(RepeatMode.OFF);
				builder.setOwnerClass(getClass().getName());
				
				// A playlist that is not expandable is built synchronously from the resource
				// arrays and bound at once.
				playlist=builder.build();
				updateListAdapter(listView);
	        }
		} else {
			// On a fresh start expandability is recomputed; after recreation the saved flags are
			// kept.
			if(savedInstanceState==null) {
				playlistExpandable=Playlist.isExpandable(this, R.array.Radio56932_track_types, R.array.Radio56932_track_files);
				needRefreshAction=playlistExpandable;
			}
			if(Radio56932_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Let user adjust playback volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this);
		AnalyticsHelper.init(this);
		{
			Display display;
			
			display=((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			if(display!=null) {
				// Display rotation captured once creation is done; -1 until then.
				rotation=display.getRotation();
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		{
			AdapterView.AdapterContextMenuInfo info;
			int trackIndex;
			
			info=(AdapterView.AdapterContextMenuInfo)menuInfo;
			// Item ids below use info.position, not this index; onContextItemSelected adds
			// listOffset back.
			trackIndex=info.position+listOffset;
			
			// Show context menu only if clicked on a real entry.
			if (playlist!=null && playlist.isValidIndex(trackIndex)) {
				AudioItem trackItem;
	            
				trackItem=playlist.getItem(trackIndex);
				if (trackItem!=null) {
					menu.setHeaderTitle(trackItem.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				
				// The ringtone entry also requires telephony, matching the check in setAsSound.
				if(ringtoneEnabled && hasTelephony()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);	
				}
				if(notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if(alarmEnabled) {
		        	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		        }
				if(shareEnabled) {
		            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Dialog ids: 0 comes from DialogFactory, 2 is the track-info dialog whose inflated view is
	 * kept in trackInfoView for onPrepareDialog, and 3 is the indeterminate progress shown while
	 * details are fetched.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;		
		switch (id) {
		case 0:
        	dialog=DialogFactory.create(this);
        	break;
		case 2:
	        {	 
	            // Use inflater to create view from layout.
	            LayoutInflater inflater; 
	            AlertDialog.Builder builder;

	            inflater=LayoutInflater.from(this);
	            trackInfoView=inflater.inflate(R.layout.audio_track_info, null);

	            // Create alert Dialog.
	            builder=new AlertDialog.Builder(this); 
	            builder.setTitle(R.string.track_info_dialog_title);
	            builder.setView(trackInfoView);
	            builder.setPositiveButton(android.R.string.ok, new Radio56932ClickListener(this));
	            builder.setOnCancelListener(new Radio56932CancelListener(this));
	            dialog=builder.create();
	          }
	          break;
		case 3:
			{
		        ProgressDialog progressDialog;
		        
		        progressDialog=new ProgressDialog(this);
		        dialog=progressDialog;
		        progressDialog.setMessage(getString(R.string.getting_track_info));
		        progressDialog.setIndeterminate(true);
		        progressDialog.setOnCancelListener(new Radio56932CancelTaskListener(this));
			}
	        break;
		default:
			dialog=super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	/**
	 * Two menu resources are inflated in order. The share item is removed because shareMenuEnabled
	 * is false; the refresh item is kept only when needRefreshAction is set, and a pending spinner
	 * request is applied once refreshItem exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater;
		
		inflater=getSupportMenuInflater();
    	inflater.inflate(R.menu.radio_list_options_menu, menu);
    	if(shareMenuEnabled) {
    		MenuItem item;
    	
    		item=menu.findItem(R.id.share);
    		if(item!=null) {
    			ShareActionProvider provider;
    		
    			provider=(ShareActionProvider)item.getActionProvider();
    			provider.setShareHistoryFileName("share_history.xml");	
    			provider.setShareIntent(buildShareIntent());		
    		}
    	} else {
    		menu.removeItem(R.id.share);
    	}
    	inflater.inflate(R.menu.default_options_menu, menu);
    	if(!needRefreshAction) {
    		// With refreshItem null, later show and hide calls only toggle progressPending.
    		refreshItem=null;
    		menu.removeItem(R.id.refresh);
    	} else {
    		// Find Refresh menu item.
        	refreshItem=menu.findItem(R.id.refresh);
        	
        	// Prepare indeterminate-progress view if progress indicator is pending.
        	if(progressPending) {
        		showRefreshProgress();
    		}
    	}	
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any running track-info fetch with interruption and drops the service and background
	 * image references, detaching drawables from the image view before releasing it.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		{
			AudioService tmp;
			
			tmp=audioService;
		}
		
		// Cancel track info task.
		if(infoTask!=null) {
			infoTask.cancel(true);
			infoTask=null;
		}
		trackInfoItem=null;
		
		audioService=null;
		if(backgroundImage!=null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage=null;
		}
	}

	@Override	
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int trackIndex;
		
		// A tap plays the tapped row; negative indexes are ignored.
		trackIndex=listOffset+position;
		if(trackIndex>=0) {		
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		
		handled=false;
		// Shuffle items leave handled false, so after changing mode the item is still offered to
		// ActionBarHelper and the superclass.
		switch (item.getItemId()) {
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if(playlist!=null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled=true;
			}
			break;
		case R.id.repeat_mode_single:
			if(playlist!=null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled=true;
			}
			break;
		case R.id.repeat_mode_all:
			if(playlist!=null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled=true;
			}
			break;
		case R.id.goto_current_track:
			// Scrolls to the current track only when the service is playing this playlist and its
			// index is valid; otherwise a toast reports no current track.
			if(playlist!=null && audioService!=null && isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
				getListView().setSelection(playlist.getCurrentIndex()-listOffset);
				handled=true;
				break;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled=true;
			break;
		case R.id.stop:
			if(audioService!=null) {
	    		Intent i;
	    		
	    		i=new Intent(audioService.getStopAction(),  null, this, audioService.getClass());
	    		startService(i);
	    	}
			handled=true;
			break;
		case R.id.refresh:
			// The list position is saved before expanding so updateListAdapter can restore it on
			// the rebuilt list.
			savePreferencesState();
			expandPlaylist();
			handled=true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled=true;
	        break;
		default:
			break;
		}
		
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		
        // List position and play state are persisted every time the activity leaves the
        // foreground.
        savePreferencesState();
        configChanging=false;
	}

	/**
	 * For dialog 2 each optional field, artist, album, year, stream info and description, shows
	 * its heading, divider and text only when non-empty, otherwise all three are hidden; an empty
	 * title shows a placeholder. For dialog 3 it starts the info task suited to the stored item:
	 * remote for live streams, asset for packaged files, local otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if(id==2) {
	        if(showingTrackInfo && trackInfoView!=null) {
	        	// Show track title.
		        {
		            TextView textView;
	
		            textView=(TextView)trackInfoView.findViewById(R.id.title_text);
		            if (textView!=null) {
		            	// Update the text.
		            	if(trackInfoTitle!=null && trackInfoTitle.length()>0) {
		            		textView.setText(trackInfoTitle);
		            	} else {
		            		textView.setText(getString(R.string.track_has_no_title));
		            	}
		        	}
		        }
		        {
		            View heading;
		            View line;
		            TextView textView;
		        
		            heading=trackInfoView.findViewById(R.id.artist_heading);
		            line=trackInfoView.findViewById(R.id.artist_line);
		            textView=(TextView)trackInfoView.findViewById(R.id.artist_text);	
		            
		            if(trackInfoArtist!=null && trackInfoArtist.length()>0) {
		            	if(heading!=null) {
			            	heading.setVisibility(View.VISIBLE);
			            }
		            	if(line!=null) {
			            	line.setVisibility(View.VISIBLE);
			            }
		            	if (textView!=null) {
		            		textView.setText(trackInfoArtist);
		            		textView.setVisibility(View.VISIBLE);
		            	}
		            } else {
		            	if(heading!=null) {
			            	heading.setVisibility(View.GONE);
			            }
		            	if(line!=null) {
			            	line.setVisibility(View.GONE);
			            }
		            	if(textView!=null) {
		            		textView.setVisibility(View.GONE);
		            	}
		            }
	        	}
		        {
		            View heading;
		            View line;
		            TextView textView;

		            heading=trackInfoView.findViewById(R.id.album_heading);
		            line=trackInfoView.findViewById(R.id.album_line);
		            textView=(TextView)trackInfoView.findViewById(R.id.album_text);	
		            
		            if(trackInfoAlbum!=null && trackInfoAlbum.length()>0) {
		            	if(heading!=null) {
			            	heading.setVisibility(View.VISIBLE);
			            }
		            	if(line!=null) {
			            	line.setVisibility(View.VISIBLE);
			            }
		            	if (textView!=null) {
		            		textView.setText(trackInfoAlbum);
		            		textView.setVisibility(View.VISIBLE);
		            	}
		            } else {
		            	if(heading!=null) {
			            	heading.setVisibility(View.GONE);
			            }
		            	if(line!=null) {
			            	line.setVisibility(View.GONE);
			            }
		            	if(textView!=null) {
		            		textView.setVisibility(View.GONE);
		            	}
		            }
	        	}
		        {
		            View heading;
		            View line;
		            TextView textView;

		            heading=trackInfoView.findViewById(R.id.year_heading);
		            line=trackInfoView.findViewById(R.id.year_line);
		            textView=(TextView)trackInfoView.findViewById(R.id.year_text);	
		            
		            if(trackInfoYear!=null && trackInfoYear.length()>0) {
		            	if(heading!=null) {
			            	heading.setVisibility(View.VISIBLE);
			            }
		            	if(line!=null) {
			            	line.setVisibility(View.VISIBLE);
			            }
		            	if (textView!=null) {
		            		textView.setText(trackInfoYear);
		            		textView.setVisibility(View.VISIBLE);
		            	}
		            } else {
		            	if(heading!=null) {
			            	heading.setVisibility(View.GONE);
			            }
		            	if(line!=null) {
			            	line.setVisibility(View.GONE);
			            }
		            	if(textView!=null) {
		            		textView.setVisibility(View.GONE);
		            	}
		            }
	        	}
		        {
		            View heading;
		            View line;
		            TextView textView;

		            heading=trackInfoView.findViewById(R.id.shoutcast_heading);
		            line=trackInfoView.findViewById(R.id.shoutcast_line);
		            textView=(TextView)trackInfoView.findViewById(R.id.shoutcast_text);	
		            
		            if(trackInfoShoutcast!=null && trackInfoShoutcast.length()>0) {
		            	if(heading!=null) {
			            	heading.setVisibility(View.VISIBLE);
			            }
		            	if(line!=null) {
			            	line.setVisibility(View.VISIBLE);
			            }
		            	if (textView!=null) {
		            		textView.setText(trackInfoShoutcast);
		            		textView.setVisibility(View.VISIBLE);
		            	}
		            } else {
		            	if(heading!=null) {
			            	heading.setVisibility(View.GONE);
			            }
		            	if(line!=null) {
			            	line.setVisibility(View.GONE);
			            }
		            	if(textView!=null) {
		            		textView.setVisibility(View.GONE);
		            	}
		            }
	        	}
		        {
		            View heading;
		            View line;
		            TextView textView;

		            heading=trackInfoView.findViewById(R.id.description_heading);
		            line=trackInfoView.findViewById(R.id.description_line);
		            textView=(TextView)trackInfoView.findViewById(R.id.description_text);	
		            
		            if(trackInfoDescription!=null && trackInfoDescription.length()>0) {
		            	if(heading!=null) {
			            	heading.setVisibility(View.VISIBLE);
			            }
		            	if(line!=null) {
			            	line.setVisibility(View.VISIBLE);
			            }
		            	if(textView!=null) {
		            		textView.setText(trackInfoDescription);
		            		textView.setVisibility(View.VISIBLE);
		            		
			            	// Restore the scroll position.
			                {
			                    ScrollView scrollView;
			                    
			                    scrollView=(ScrollView)trackInfoView.findViewById(R.id.scrollview);
			                    if(scrollView!=null) {
			                    	// Posted so the stored scroll offset is applied after the new
			                    	// text has been handled by the view.
			                    	scrollView.post(new Radio56932ScrollTask(this, scrollView));
			                	}
		                	}
		            	}
		            } else {
		            	if(heading!=null) {
			            	heading.setVisibility(View.GONE);
			            }
		            	if(line!=null) {
			            	line.setVisibility(View.GONE);
			            }
		            	if(textView!=null) {
		            		textView.setVisibility(View.GONE);
		            	}
		            }
	        	}
			}						
		} else if(id==3) {
			AudioItem trackItem;
			
			trackItem=trackInfoItem;
			
			if(trackItem!=null) {
				trackInfoItem=trackItem;
		    	if(trackItem.getType().isLiveStream()) {
		        	Radio56932StreamCallback callback;
		        	RemoteInfoTask task;
		        	
		        	callback=new Radio56932StreamCallback(this, trackItem);
		        	task=new RemoteInfoTask(callback);
		        	infoTask=task;
		            task.execute(trackItem.getUri());
		    	} else {
		    		Radio56932MetadataCallback callback;
		    		
		        	callback=new Radio56932MetadataCallback(this, trackItem);
		        	if(trackItem.isAsset()) {
		        		AssetInfoTask task;

		        		task=new AssetInfoTask(callback);
			        	infoTask=task;
		        		try {
				            {
				        		String fileName;
				        		
				        		fileName=trackItem.getUri();
				        		{
				        			// Add directory.
				        			String folder;
				        			
				        			// Asset paths are relative to the playlist folder when one is
				        			// set, e.g. folder "tracks" and URI "a.mp3" open
				        			// "tracks/a.mp3".
				        			folder=playlist!=null ? playlist.getFolder() : null;
				        			if(folder!=null && !"".equals(folder)) {
				        				fileName=folder+"/"+fileName;
				        			}
				        		}
				        		
				        		task.execute(getAssets().openFd(fileName));
				        	}
		        		} catch (IOException e) {
		    				e.printStackTrace();
		    				infoTask=null;
		    				trackInfoItem=null;
		    				if(handler!=null) {
								handler.post(new Radio56932ShowItemTask(this, trackItem));
							}
		    			}
	        		} else {
	        			LocalInfoTask task;
	        			
			        	task=new LocalInfoTask(callback);
			        	infoTask=task;
			            task.execute(trackItem.getUri());
	        		}
		    	}
			} else if(handler!=null) {
				handler.post(new Radio56932ErrorTask(this));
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
        
        // Re-syncs with the manager's stored status: EXPANDED triggers a fresh expand, SAVED a
        // load limited to one day, and any other status does nothing.
        if(playlistExpandable) {
        	// Verify that we're using the correct playlist state (state could have
        	// changed while activity was stopped).
        	PlaylistStatus status;
        	
			LifecycleHelper.clearConfigChanges();
			status=Radio56932_PlaylistManager.readStatus(this);
			if(status==PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(status==PlaylistStatus.SAVED) {
				// Update the playlist if it's older than one day.
				loadPlaylist(24*60*60*1000);
			}
        }
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Get the list view's saved position.
		listState=savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        // Applied once and cleared, so later resumes keep the user's own scroll.
        if(listState!=null) {
        	getListView().onRestoreInstanceState(listState);
        	listState=null;
        }
        
        LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only written here and in onPause.
		configChanging=true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Store the list view's position.
		listState=getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if(trackInfoItem!=null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);									
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is stored only while the info dialog shows; otherwise the key is
		// absent and onCreate reads 0.
		if(showingTrackInfo && trackInfoView!=null) {
			View scrollView;
			
			scrollView=trackInfoView.findViewById(R.id.scrollview);
			if(scrollView!=null) {
				trackInfoScrollY=scrollView.getScrollY();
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

	/**
	 * Binds the audio service unless a bind is done or pending, always binds the cache service,
	 * and registers each receiver only while its field is null, which onStop restores, so every
	 * start is matched by one release in onStop. It ends by refreshing the controls from the
	 * service.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
        LifecycleHelper.onStart(this);
        
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        sourceType=PodcastPreferences.getSourceType(this);
        
        if(!bound && !binding) {
			Intent intent;
			
        	binding=true;
			intent=new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(intent, playlistConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if(audioServiceReceiver==null) {
    		IntentFilter filter;
    		
    		filter=new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
    		filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
    		filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
    		filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver=new Radio56932$AudioServiceReceiver(this);
    		if(audioServiceReceiver!=null) {
    			registerReceiver(audioServiceReceiver, filter);
    		}
        }
        if(setRingtoneReceiver==null) {
    		IntentFilter filter;
    		
    		filter=new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		setRingtoneReceiver=new Radio56932$SetRingtoneReceiver(this);
    		if(setRingtoneReceiver!=null) {
    			registerReceiver(setRingtoneReceiver, filter);
    		}
        }
        if(playlistManagerReceiver==null) {
    		IntentFilter filter;
    		
    		filter=new IntentFilter("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistManagerReceiver=new Radio56932$PlaylistManagerReceiver(this);
    		if(playlistManagerReceiver!=null) {
    			registerReceiver(playlistManagerReceiver, filter);
    		}
        }
        
        // If the service is not yet bound, isPlayingPlaylist fails and the controls stay as they
        // are.
        updatePlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache sync task, and undoes each binding and receiver from onStart. Widget references are
	 * dropped so they are looked up again, and the progress runnable is removed so it cannot fire
	 * while stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if(playlistExpandable && !Radio56932_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if(syncTask!=null) {
			// Cancel task.
			syncTask.cancel(true);
			syncTask=null;
		}
		if(bound) {
			// Unbind from service.
			unbindService(playlistConnection);
			bound=false;
			binding=false;
		}
		// Unbound unconditionally, matching the unconditional bind in onStart.
		unbindService(cacheConnection);
		if(audioServiceReceiver!=null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver=null;
		}
		if(setRingtoneReceiver!=null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver=null;
		}
		if(playlistManagerReceiver!=null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver=null;
		}
		if(timeView!=null) {
			timeView.removeCallbacks(progressRunnable);
		}
		titleView=null;
		seekBar=null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService tmp;
		
		tmp=audioService;
	}

}
