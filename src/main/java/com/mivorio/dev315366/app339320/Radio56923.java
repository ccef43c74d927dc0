/*
 * Shows a radio playlist as a list with play, pause and stop buttons, a long-press menu for each
 * track and an options menu, and sends playback commands to AudioService as intents. The playlist
 * is either built straight from resource arrays or, when it can be expanded, loaded or expanded by
 * Radio56923_PlaylistManager, whose result arrives later through
 * Radio56923_PlaylistManagerReceiver. onStart binds AudioService and AudioCacheService and
 * registers three receivers, and onStop undoes each of these, so the two methods must stay paired.
 * The receivers read and update the package-private fields here (playlist, audioService, seekBar,
 * statusText) and call refreshList, refreshPlaybackUi and setTrackTitle. Dialog, title and list
 * state are kept across recreation through the saved Bundle and the activity's preferences.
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

@SuppressWarnings("unused")
public class Radio56923 extends SherlockListActivity implements View.OnClickListener{
	
	private static ThemeHelper sActionBarStyler = new ThemeHelper();
	/**
	 * Passed to bindService in onStart and playTrackAt, and to unbindService in onStop only while
	 * isBound is set.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection22(this);
	/**
	 * Bound on every onStart and unbound on every onStop without a flag, so the two calls must
	 * stay balanced.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection22(this);
	/**
	 * The audio service receiver starts this ticker on Preparing and Playing and stops it on
	 * Paused and Stopped.
	 */
	ProgressTicker2 progressTicker	= new ProgressTicker2(new BlinkRunnable22(this));
	/**
	 * refreshPlaybackUi posts this on currentTimeView with a one-second delay while playing, and
	 * onStop removes it.
	 */
	Runnable positionUpdater		= new PositionUpdater56923(this);

    /**
     * These flags control which entries onCreateContextMenu adds and whether onContextItemSelected
     * acts on them. As set here, only the share and track info entries appear.
     */
    private boolean ringtoneEnabled  = false;
    private boolean notificationEnabled  = false;
    private boolean alarmEnabled  = false;
    private boolean shareEnabled  = true;
	/**
	 * Unless this is true, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareAvailable = false;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int rotation = -1;
    boolean mediaAvailable 			= false;
    boolean isBound 			= false;
    boolean cacheBound;
    /**
     * Keeps onStart from binding the audio service a second time while a bind is still pending;
     * onStop clears it together with isBound.
     */
    private boolean serviceBindRequested	= false;
    
	/**
	 * Added to a list position to get a playlist index, and subtracted to go back. It stays 0 in
	 * this class, so list row and playlist index are equal.
	 */
	private int listOffset = 0;
	/**
	 * Inflated once when dialog 2 is created, then filled on each show by onPrepareDialog; its
	 * scroll position is saved in onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * -1 means not yet resolved; onCreate resolves it once, and it is used for the action bar
	 * style and the share fallback text.
	 */
	int themeId = -1;
	private SourceType sourceType = SourceType.STREAM;

    private Radio56923_AudioServiceReceiver audioServiceReceiver;
    private Radio56923_SetRingtoneReceiver setRingtoneReceiver;
    private Radio56923_PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * True when the playlist comes through the playlist manager rather than straight from
	 * resources; it decides whether onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;
	
	// UI

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	
	// models
	String statusText; // last text shown as the track title

	
	// dialogs
		boolean showingTrackInfo;
		/**
		 * The track info dialog's text, saved and restored under the matching Bundle keys so the
		 * dialog can be rebuilt after recreation.
		 */
		String trackInfoTitle;
		String trackInfoAlbum;
		String trackInfoArtist;
		String trackInfoYear;
		String trackInfoShoutcast;
		String trackInfoDescription;
		/**
		 * Vertical scroll of the track info dialog, captured in onSaveInstanceState and applied
		 * again by the runnable posted in onPrepareDialog.
		 */
		int trackInfoScrollY;  

	
	// other
	private ImageView backgroundImage;
    /**
     * Created once by showToast and then reused, so a new message replaces the old text instead of
     * queuing a second toast.
     */
    private Toast statusToast = null;
    /**
     * Filled in onRestoreInstanceState and applied once in onResume, then cleared so it is not
     * applied again.
     */
    private Parcelable savedListState;
    /**
     * onCreate clears this; when it is true, refreshList restarts from the first track if the
     * service is preparing or holds another playlist.
     */
    boolean resyncPending;
    private boolean refreshPending; // whether the refresh action is shown
    /**
     * Non-null only while the options menu kept its refresh item; showRefreshProgress and
     * hideRefreshProgress put the spinner on it.
     */
    private MenuItem refreshMenuItem;
    private boolean progressPending; // set when progress is requested before the refresh item exists

	/**
	 * Item whose track info is being loaded; set before showDialog(3) and saved in the Bundle
	 * under "GettingTrackInfo".
	 */
	AudioItem pendingTrackItem;
    /**
     * Current track info loader; onDestroy cancels it.
     */
    TrackInfoTask trackInfoLoader;
    
    private final Handler uiHandler = new Handler();
    /**
     * A new task is started by every refreshList call, and onStop cancels the last one.
     */
    private TaskHandle pendingTask;
    
	PendingTask pendingLoader;
	
	// services
    Playlist playlist;
    /**
     * Each use is guarded by a null check, since this is null until the connection supplies it and
     * onDestroy clears it.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
 
    private static boolean sEnabled = true;
	
	public Radio56923() {
		super();
	}
	
	/**
	 * With a title, the present parts of artist, album and year follow in parentheses, then the
	 * file name. For title "Song", artist "A", no album and year "1999", the text is "Song (A,
	 * 1999)" plus " " and the file name when there is one. With no title the file name is used
	 * alone. Either way the text is wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if( item != null ) {
			text = item.getTitle();
			if( text == null || text.length() == 0 ) {
				String fileName = item.getFileName();
				if( fileName != null && fileName.length() > 0 ) {
					text = item.getFileName();
				}
				else {
					text = "";
				}
			}
			else {					
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if( hasArtist || hasAlbum || hasYear ) {
					text += " (";
					if( hasArtist ) {
						text += artist;
						if( hasAlbum ) {
							text += ", " + album;
						}
						if( hasYear ) {
							text += ", " + year;
						}
					}
					else if( hasAlbum ) {
						text += album;
						if( hasYear ) {
							text += ", " + year;
						}
					}
					else if( hasYear ) {
						text += year;
					}
					text += ")";
				}
				// Only the titled branch appends the file name; the untitled branch has already
				// used it as the whole text.
				if( item.hasFileName() ) {
					if( text.length() > 0 ) {
						text += " ";
					}
					text += item.getFileName();
				}
			}
		}
		String listeningTo = getString(R.string.listening_to, text);
		return listeningTo;
	}
	
	/*
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
	/*
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
        
        super.onBackPressed();
    }

    /**
     * Sets the track at the given index as ringtone, notification sound or alarm sound.
     */
	private void setTrackAsSound(int index, int ringtoneType) {
        // Tracks are only sent to SetRingtoneService when external storage is mounted. Streams are
        // refused, and a ringtone is refused on a device with no phone radio. Notification and
        // alarm sounds are still allowed there. The service's result comes back as a broadcast to
        // Radio56923_SetRingtoneReceiver.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if( playlist != null ) {
				AudioItem item;
				// An index outside the playlist gives a null item, so the user gets the "could not
				// get selected item" toast.
				if( playlist.hasIndex(index) ) {
					item = playlist.getItem(index);
				}
				else {
					item = null;
				}
				if( item != null ) {
					if( item.getSourceType().isStream() ) {
						// getTypeLabel throws for any type other than the three RingtoneManager
						// constants; every caller here passes one of them.
						Toast.makeText(Radio56923.this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else {
				        if( !isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE ) {
							Toast.makeText(Radio56923.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				        }
				        else {
	        				Intent intent = new Intent(Radio56923.this, SetRingtoneService.class);
	        				intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
	        				// The playlist folder goes along with the item so the service can
	        				// locate the file.
	        				intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	        				intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	        				startService(intent);
				        }
					}
				}
				else {
					Toast.makeText(Radio56923.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(Radio56923.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}		
        }
        else {
			Toast.makeText(Radio56923.this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
	}
	
	/*
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
    	if( view != null ) {
        	int id = view.getId();
    		// Play first gives the service this activity's playlist and reloads it, then starts
    		// from the playlist's current index, or 0 with no playlist.
    		if( id == R.id.play ) {
    			if( audioService != null ) {
    				audioService.setPlaylist(playlist);
    				audioService.reload();
            		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            		intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            		startService(intent);
    			}
    		}
    		else if( id == R.id.pause) {
				if( audioService != null ) {
					Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(service);
				}
    		}
    		else if( id == R.id.stop ) {
				if( audioService != null ) {
					Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(service);
				}
        	}
			else if( id == R.id.prev ) {
				// When the service is playing this playlist, the step is done by the service.
				// Otherwise only the local cursor moves, and the adapter is told so the
				// highlighted row follows.
				if( isPlayingThisPlaylist() ) {
					Intent service = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(service);
				}
				else if( playlist != null ) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if( adapter != null ) {
					    adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Radio56923.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if( id == R.id.next ) {
				if( isPlayingThisPlaylist() ) {
					Intent service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(service);
				}
				else if( playlist != null ) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if( adapter != null ) {
					    adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Radio56923.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
    		else if( id == R.id.indicator_shuffle_box ) {
    			// Only SEQUENTIAL switches to SHUFFLE; any other mode goes back to SEQUENTIAL.
    			if( getPlaylistMode() == PlaylistMode.SEQUENTIAL ) {
    				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
    			}
    			else {
    				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
    			}
    		}
    		else if( id == R.id.indicator_repeat_box ) {
    			// Cycle from the current mode: off, one track, all tracks.
    			RepeatMode repeat = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
    			switch(repeat) {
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
    		}
    	}
    }
    
    /*
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Menu item ids are list positions (see onCreateContextMenu), so listOffset is added back
        // to get the playlist index. The group id picks the action, and unknown groups or an id of
        // -1 go to the superclass.
        boolean handled = true;
		int itemId = item.getItemId();
        if( itemId != -1 ) {
	        itemId += listOffset;
	        switch( item.getGroupId() ) {
	        case 1: // ringtone
	        	if( ringtoneEnabled ) {
	        		setTrackAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
	        	}
	        	break;
	        case 2: // notification sound
	        	if( notificationEnabled ) {
	        		setTrackAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
	        	}
	        	break;
	        case 3: // alarm sound
	        	if( alarmEnabled ) {
	        		setTrackAsSound(itemId, RingtoneManager.TYPE_ALARM);
	        	}
	        	break;
	        case 4: { // share
	        	if( shareEnabled ) {
	        		// Share opens the system chooser with plain text. When the built text is
	        		// empty, it names the theme label instead.
	        		Intent shareIntent = null;
					if( playlist != null ) {
						AudioItem audioItem = playlist.getItem(itemId);
							
						if( audioItem != null ) {
							String nowPlaying = buildNowPlayingText(audioItem);
							if( nowPlaying.length() == 0 ) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getThemeLabel(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						}
						else {
							Toast.makeText(Radio56923.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(Radio56923.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if( shareIntent != null ) {
						startActivity(shareIntent);
					}
				}
	        	}
	        	break;
	        case 6: // track info
               	if( playlist != null ) {
            		AudioItem audioItem = playlist.getItem(itemId);
                	if( audioItem != null ) {
            			audioItem.getSourceType().isStream();
            			// The item is kept for onPrepareDialog(3), which starts the info loader
            			// when the progress dialog appears; the result then fills dialog 2.
            			pendingTrackItem = audioItem;
            			showDialog(3);
                	}
               	}
	        	break;
	        case 11: // download with autoplay
	        {
				if( playlist != null ) {
					AudioItem audioItem = playlist.getItem(itemId);
					// Downloads are offered only for cacheable items that are not streams. They go
					// through the bound cache service when there is one, otherwise through a
					// DOWNLOAD intent that starts AudioCacheService. The last argument, or the
					// AUTOPLAY extra, separates group 11 from group 12.
					if( audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isStream() ) {
						if( audioCacheService != null ) {
							audioCacheService.download(audioItem.getFileName(), false, true);
						}
						else {
					        Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					        intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getFileName());
					        intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
					        startService(intent);
						}
					}
				}
				break;
	        }
	        case 12: // download without autoplay
			{
				if( playlist != null ) {
					AudioItem audioItem = playlist.getItem(itemId);
					if( audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isStream() ) {
						if( audioCacheService != null ) {
							audioCacheService.download(audioItem.getFileName(), false, false);
						}
						else {
					        Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					        intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getFileName());
					        intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
					        startService(intent);
						}
					}
				}
				break;
			}
	        case 13: // delete cached file
				if( playlist != null && audioCacheService != null ) {
					AudioItem audioItem = playlist.getItem(itemId);
					if( audioItem != null ) {
						audioCacheService.deleteCache(audioItem.getFileName());
					}
				}
				break;
	        case 14: // play
			{
				playTrackAt(itemId);
				break;
			}
			case 15: // play
				playTrackAt(itemId);
				break;
			case 16: // pause
			{
				if( audioService != null && playlist != null ) {
					// Pause and stop act only when the service's playlist is compatible with this
					// one and the index can be played, so another screen's playback is left alone.
					boolean playlistMatches = playlist.isCompatibleWith(audioService.getPlaylist());
					if( playlistMatches && playlist.isPlayable(itemId) ) {
						audioService.reload();
						audioService.setAutoPlay(false);
						Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(service);
					}
				}
				break;
			}
			case 17: // stop
			{
				if( audioService != null && playlist != null ) {
					boolean playlistMatches = playlist.isCompatibleWith(audioService.getPlaylist());
					if( playlistMatches && playlist.isPlayable(itemId) ) {
						audioService.reload();
						audioService.setAutoPlay(false);
						Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(service);
					}
				}
				break;
			}
			case 18: // stop playback and reset cache progress
			{
				if( audioService != null && playlist != null ) {
					boolean playlistMatches = playlist.isCompatibleWith(audioService.getPlaylist());
					// Set when playback was stopped or cached progress was reset, so the list is
					// only redrawn after a change.
					boolean deleted = false;
					if( playlistMatches && playlist.isPlayable(itemId) ) {
						audioService.reload();
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if( audioCacheService != null ) {
							// Cached progress for the file is reset to 0 whether or not this
							// playlist is the one playing.
							audioCacheService.setProgress(playlist.getFileName(itemId), 0);
						}
						deleted = true;
					}
					else {
						if( audioCacheService != null ) {
							audioCacheService.setProgress(playlist.getFileName(itemId), 0);
							deleted = true;
						}
					}
					if( deleted ) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if( adapter != null ) {
						    adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case 19: // delete download
			{
				if( playlist != null ) {
					AudioItem audioItem = playlist.getItem(itemId);
					if( audioItem != null ) {
						if( audioCacheService != null ) {
							// Cancels the item's download through the bound cache service, or
							// sends a DELETE intent when the service is not bound.
							audioCacheService.cancelDownload(audioItem.getFileName());
						}
						else {
							Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					        intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getFileName());
					        startService(intent);
						}
					}
				}
				break;
			}
			default:
				handled = super.onContextItemSelected(item);
			}
        }
        else {
        	handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }
    
	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        setContentView(R.layout.audio_list);
        
		// inflate the radio controls
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		View controlsView = null;
		if( controlsStub != null ) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID); // needs this, or it uses the id from the XML
			// The radio control layout replaces the stub; if inflation gives nothing, the stub is
			// hidden so it takes no space.
			controlsView = controlsStub.inflate();
			if( controlsView == null ) {
				controlsStub.setVisibility(View.GONE);
			}
			else {
		        TextView trackTitleView = (TextView)controlsView.findViewById(R.id.track_title);
		        if( trackTitleView != null ) {
		        	try {
		        		// If the colour string cannot be parsed, the exception is ignored and the
		        		// layout's own colour stays.
		        		trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
		        	}
		        	catch( IllegalArgumentException ex ) {
		        		// Ignore
		        	}
		        }				
			}
		}
		
        // Each button is looked up once and routed to onClick, which tells the buttons apart by
        // view id.
        if( playButton == null ) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if( playButton != null ) {
        	playButton.setOnClickListener(this);
        }

        if( pauseButton == null ) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if( pauseButton != null ) {
        	pauseButton.setOnClickListener(this);
        }
        
        if( stopButton == null ) {
        	stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if( stopButton != null ) {
        	stopButton.setOnClickListener(this);
        }
        
    	if( themeId == -1 ) {
    		themeId = ActionBarHelper.resolveThemeId(this);
    	}
    	ActionBar actionBar = getSupportActionBar();
		if( actionBar != null ) {
			boolean isHome = false;
			boolean useLogo = sActionBarStyler.usesLogo(this, "list");
			ActionBarHelper.styleActionBar(actionBar, isHome, useLogo);
			ActionBarHelper.applyActionBarStyle(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Registering the list makes a long press call onCreateContextMenu for the row pressed.
		registerForContextMenu(listView);
		
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if( backgroundImage != null ) {
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56923_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if( backgroundFrosting != null ) {
	        backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		 
		// Playlist file name used when the playlist is built from resources; expandPlaylist uses
		// the same name.
		String fileName = "Radio56923/radio_playlist_339320_315366_56923";
		boolean hasTrackInfo;
		
		// Dialog and title state is restored before the playlist is loaded, because a pending or
		// shown track info dialog changes the load age below.
		if( savedInstanceState != null ) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
	        pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
	        // A pending info request counts as having track info even when the dialog was not yet
	        // showing.
	        hasTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
			trackInfoTitle		= savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum 		= savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist 	= savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear 		= savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast	= savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY 	= savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText 			= savedInstanceState.getString("StatusText");
			if( statusText != null ) {
				setTrackTitle(statusText);
			}
			progressPending		= savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshPending		= savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable	= savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			hasTrackInfo = false;
		}
		
		resyncPending = false;
		// When the manager is idle, an expandable playlist is loaded through it, and a plain one
		// is built here from the resource arrays and shown at once. When the manager is busy, its
		// broadcast will deliver the playlist later, so only the refresh flags and spinner are
		// set.
		if( !Radio56923_PlaylistManager.isLoadingOrExpanding(this) ) {
			playlistExpandable = Playlist.hasTrackResources(this, R.array.Radio56923_track_types, R.array.Radio56923_track_files);
			if( playlistExpandable ) {
				refreshPending = true;
				// 60 × 60 × 24 × 1000 = 86,400,000 ms, one day, passed as the maximum age of the
				// saved playlist.
				long maxAge = 60l * 60l * 24l * 1000l; // One day
				// With track info showing or pending, 0 is passed as the maximum age instead of
				// one day.
				if( showingTrackInfo || hasTrackInfo ) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			}
			else {
				playlist = new PlaylistBuilder(this).setFileName(fileName).withResources(this, R.array.Radio56923_track_files, R.array.Radio56923_track_titles, R.array.Radio56923_track_descriptions, R.array.Radio56923_track_types)
							.setLoadMode(PlaylistLoadMode.AUTOMATIC).setMode(getPlaylistMode()).setRepeat(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
		        refreshList(listView);
			}
		}
		else {
    		// After recreation these flags were already restored from the Bundle, so they are only
    		// worked out on a fresh start.
    		if( savedInstanceState == null ) {
    			playlistExpandable = Playlist.hasTrackResources(this, R.array.Radio56923_track_types, R.array.Radio56923_track_files);
    			refreshPending = playlistExpandable;
    		}
			if( Radio56923_PlaylistManager.isExpanding(this) ) {
				showRefreshProgress();
			}
		}
		
		// Lets the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		AnalyticsHelper.trackActivity(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if( display != null ) {
			rotation = display.getRotation();
		}
    }
    
    /*
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The position plus listOffset is the playlist index; menu item ids keep the bare
        // position, and onContextItemSelected adds the offset back. No entries are added when the
        // index is outside the playlist.
        int index = info.position + listOffset;
        if( playlist != null && playlist.hasIndex(index) ) {
	        AudioItem item = playlist.getItem(index);
	        if( item != null ) {
	           	menu.setHeaderTitle(item.getTitle());
	            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	        }
	        else {
	        	menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
	        if( ringtoneEnabled ) {
	        	// The ringtone entry also needs a phone radio, because setTrackAsSound refuses
	        	// ringtones without one.
	        	if( isPhoneAvailable() ) {
	        		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	        	}
	        }
	        if( notificationEnabled ) {
	        	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	        }
	        if( alarmEnabled ) {
	        	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
	        if( shareEnabled ) {
	        	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        }
        }
    }
    
	/*
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // This runs once per id; dialog 2's content and dialog 3's loader are set up in
        // onPrepareDialog each time the dialog is shown.
        switch( id ) {
        case 0:
        	dialog = DialogFactory.create(this);
        	break;
        case 2:
			trackInfoView = (LayoutInflater.from(this).inflate(R.layout.audio_track_info, null));

        	dialog = new AlertDialog.Builder(this)
        		.setTitle(R.string.track_info_dialog_title)
        		.setView(trackInfoView)
        		.setPositiveButton(android.R.string.ok, new OkClickListener56923(this))
        		.setOnCancelListener(new DismissListener(this))
        		.create();
        	break;
        case 3:
        {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog calls the listener built around this activity.
            progressDialog.setOnCancelListener(new ProgressCancelListener56923(this));
            dialog = progressDialog;
        	break;
        }
        default:
        	dialog = super.onCreateDialog(id);
        }
        
		return dialog;
    }
    
	/*
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider gets its intent now, so the shared text is the track at the moment
        // the menu is built.
        if( shareAvailable ) {
         	MenuItem item = menu.findItem(R.id.share);
        	if( item != null ) {
                ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
        		shareProvider.setShareHistoryFileName("share_history.xml");
        		shareProvider.setShareIntent(buildShareIntent());
        	}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only for an expandable playlist. If progress was asked for before
        // the item existed, the spinner is started now.
        if( refreshPending ) {
        	MenuItem refreshItem = menu.findItem(R.id.refresh);
			refreshMenuItem = refreshItem;
    		if( progressPending ) {
    			showRefreshProgress();
    		}
        }
        else {
			refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    /*
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		
		AudioService audioService = this.audioService;
        
        // Cancelling the loader keeps its callback from updating a destroyed activity.
        if( trackInfoLoader != null ) {
        	trackInfoLoader.cancel(true);
        	trackInfoLoader = null;
        }
        pendingTrackItem = null;

        this.audioService = null;
        
		// Both drawables are cleared and the field dropped so the background bitmap is not held by
		// the destroyed activity.
		if( backgroundImage != null ) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }
    
    /*
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int index, long rowId) {
        // List position plus listOffset gives the playlist index; negative results are ignored.
        int trackIndex = index + listOffset;
        if (trackIndex >= 0) {
        	playTrackAt(trackIndex);
        }
        super.onListItemClick(listView, view, index, rowId);
    }
    
    /*
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
        switch( item.getItemId() ) {
            case R.id.refresh:
            {
            	// The scroll position is saved first so refreshList can restore it once the
            	// expanded playlist arrives.
            	saveListPosition();
            	expandPlaylist();
            	handled = true;
            	break;
            }
            case R.id.stop: 
				if( audioService != null ) {
					Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(service);
				}
            	handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break; 
            case R.id.shuffle_mode_on: 
            	setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off: 
            	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off: 
            	if( playlist != null ) {
	            	setRepeatMode(RepeatMode.OFF, null);
	                handled = true;
            	}
                break;
            case R.id.repeat_mode_single: 
            	if( playlist != null ) {
            		setRepeatMode(RepeatMode.ONE_TRACK, null);
	                handled = true;
            	}
                break;
            case R.id.repeat_mode_all:
            	if( playlist != null ) {
            		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	                handled = true;
            	}
            	break;
            case R.id.goto_current_track:
            	if( playlist != null ) {
            		AudioService service = audioService;
            		// The list jumps to the current track only when the service is playing this
            		// playlist and the index is valid; every other case ends in the "no current
            		// track" toast.
            		if( service != null && isPlayingThisPlaylist() && playlist.hasIndex(playlist.getCurrentIndex()) ) {
            			getListView().setSelection(playlist.getCurrentIndex() - listOffset);
            			handled = true;
            			break;
            		}
            	}
        		Toast.makeText(Radio56923.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            	handled = true;
               	break;
        }
        // Unhandled items are offered to ActionBarHelper first and then to the superclass.
        if( !handled ) {
        	handled = ActionBarHelper.handleMenuItem(this, item);
        }
        if( !handled ) {
        	handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    /*
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
    	
    	// Saving here lets refreshList restore the same rows when the list is rebuilt.
    	saveListPosition();
		
		retainingConfig = false;
    }

	/*
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	switch( id ) {
	    	case 2: {
        		// Every section is filled only when its text is non-empty; otherwise its heading,
        		// divider and text are hidden, so empty fields leave no gap.
        		if( showingTrackInfo ) {
        			if( trackInfoView != null ) {
            			TextView titleText	= (TextView)trackInfoView.findViewById(R.id.title_text);
        				if( titleText != null ) {
        					if( trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
        						titleText.setText(trackInfoTitle);
        					}
        					else {
        						// An empty title shows the track_has_no_title string instead of a
        						// blank line.
        						titleText.setText(getString(R.string.track_has_no_title));
        					}
        				}
        				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        				View artistLine = trackInfoView.findViewById(R.id.artist_line);
        				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
        				if( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
        					if( artistHeading != null ) {
        						artistHeading.setVisibility(View.VISIBLE);
        					}
        					if( artistLine != null ) {
        						artistLine.setVisibility(View.VISIBLE);
        					}
        					if( artistText != null ) {
        						artistText.setText(trackInfoArtist);
        						artistText.setVisibility(View.VISIBLE);
        					}
        				}
        				else {
        					if( artistHeading != null ) {
        						artistHeading.setVisibility(View.GONE);
        					}
        					if( artistLine != null ) {
        						artistLine.setVisibility(View.GONE);
        					}
        					if( artistText != null ) {
        						artistText.setVisibility(View.GONE);
        					}
        				}

        				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        				View albumLine = trackInfoView.findViewById(R.id.album_line);
        				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
        				if( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
        					if( albumHeading != null ) {
        						albumHeading.setVisibility(View.VISIBLE);
        					}
        					if( albumLine != null ) {
        						albumLine.setVisibility(View.VISIBLE);
        					}
        					if( albumText != null ) {
        						albumText.setText(trackInfoAlbum);
        						albumText.setVisibility(View.VISIBLE);
        					}
        				}
        				else {
        					if( albumHeading != null ) {
        						albumHeading.setVisibility(View.GONE);
        					}
        					if( albumLine != null ) {
        						albumLine.setVisibility(View.GONE);
        					}
        					if( albumText != null ) {
        						albumText.setVisibility(View.GONE);
        					}
        				}

        				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        				View yearLine = trackInfoView.findViewById(R.id.year_line);
        				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
        				if( trackInfoYear != null && trackInfoYear.length() > 0 ) {
        					if( yearHeading != null ) {
        						yearHeading.setVisibility(View.VISIBLE);
        					}
        					if( yearLine != null ) {
        						yearLine.setVisibility(View.VISIBLE);
        					}
        					if( yearText != null ) {
        						yearText.setText(trackInfoYear);
        						yearText.setVisibility(View.VISIBLE);
        					}
        				}
        				else {
        					if( yearHeading != null ) {
        						yearHeading.setVisibility(View.GONE);
        					}
        					if( yearLine != null ) {
        						yearLine.setVisibility(View.GONE);
        					}
        					if( yearText != null ) {
        						yearText.setVisibility(View.GONE);
        					}
        				}

        				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        				if( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
        					if( shoutcastHeading != null ) {
        						shoutcastHeading.setVisibility(View.VISIBLE);
        					}
        					if( shoutcastLine != null ) {
        						shoutcastLine.setVisibility(View.VISIBLE);
        					}
        					if( shoutcastText != null ) {
        						shoutcastText.setText(trackInfoShoutcast);
        						shoutcastText.setVisibility(View.VISIBLE);
        					}
        				}
        				else {
        					if( shoutcastHeading != null ) {
        						shoutcastHeading.setVisibility(View.GONE);
        					}
        					if( shoutcastLine != null ) {
        						shoutcastLine.setVisibility(View.GONE);
        					}
        					if( shoutcastText != null ) {
        						shoutcastText.setVisibility(View.GONE);
        					}
        				}
        				
        				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
        				if( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
        					if( descriptionHeading != null ) {
        						descriptionHeading.setVisibility(View.VISIBLE);
        					}
        					if( descriptionLine != null ) {
        						descriptionLine.setVisibility(View.VISIBLE);
        					}
        					if( descriptionText != null ) {
        						descriptionText.setText(trackInfoDescription);
        						descriptionText.setVisibility(View.VISIBLE);
            	            	ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            	            	if( scrollView != null ) {
            	            		// Posted so the saved scroll position is applied after the
            	            		// dialog has been laid out with its new text.
            	            		scrollView.post(new ScrollRestoreRunnable56923(this, scrollView));
            	            	}
        					}
        				}
        				else {
        					if( descriptionHeading != null ) {
        						descriptionHeading.setVisibility(View.GONE);
        					}
        					if( descriptionLine != null ) {
        						descriptionLine.setVisibility(View.GONE);
        					}
        					if( descriptionText != null ) {
        						descriptionText.setVisibility(View.GONE);
        					}
        				}		            	
        			}
        		}
	    		break;
	    	}
	    	case 3: {
	    		AudioItem item = pendingTrackItem;
	    		if( item != null ) {
	    			// Streams go to RemoteInfoTask. Other items go to AssetInfoTask when they are
	    			// bundled assets and to RemoteInfoTask2 otherwise, each with a callback that
	    			// fills the track info fields.
	    			if( item.getSourceType().isStream() ) {
	    				pendingTrackItem = item;
		    	    	TrackInfoCallback2 callback = new TrackInfoCallback2(Radio56923.this, item);
		    	    	RemoteInfoTask remoteInfoLoader = new RemoteInfoTask(callback);
                    	trackInfoLoader = remoteInfoLoader;
		    			remoteInfoLoader.execute(item.getFileName());
	    			}
	    			else {
		    	    	pendingTrackItem = item;
		    	    	TrackInfoCallback56923 callback = new TrackInfoCallback56923(Radio56923.this, item);
		    	        if( item.isAsset() ) {
					    	AssetInfoTask loader = new AssetInfoTask(callback);
	                    	trackInfoLoader = loader;
		    	        	try {
		    	        		String assetFileName = item.getFileName();
		    	        		String assetFolder = playlist != null ? playlist.getFolder() : null;
		    	        		// With folder "music" and file "a.mp3", the asset opened is
		    	        		// "music/a.mp3"; a null or empty folder leaves the name as it is.
		    	        		if( assetFolder != null && !"".equals(assetFolder) ) {
		    	        			assetFileName = assetFolder + "/" + assetFileName;
		    	        		}
		    	        		AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetFileName);
		    			    	loader.execute(assetFileDescriptor);
					    	} catch (IOException e) {
								// If the asset cannot be opened, the loader and pending item are
								// cleared and an error is reported on a later turn of the main
								// loop, after dialog preparation has finished.
								e.printStackTrace();
								trackInfoLoader = null;
								pendingTrackItem = null;
								if( uiHandler != null ) {
									uiHandler.post(new ReportErrorRunnable(Radio56923.this, item));
								}
					    	}
		    	        }
		    	        else {
			    	    	RemoteInfoTask2 remoteInfoLoader = new RemoteInfoTask2(callback);
                        	trackInfoLoader = remoteInfoLoader;
			    			remoteInfoLoader.execute(item.getFileName());
		    	        }
	    			}
	    		}
	    		else {
    				if (uiHandler != null) {
    					// With no item to look up, a runnable built around this activity is posted
    					// for a later turn of the main loop.
    					uiHandler.post(new NoItemRunnable56923(Radio56923.this));
    				}
	    		}
	    		break;
	    	}
    	}
    }
    
	/*
     * @see com.actionbarsherlock.app.SherlockListActivity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
	}
    
	/*
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	
        // Coming back to the screen, an expandable playlist is expanded again if the manager last
        // expanded it, or reloaded with the one-day age if it was last saved.
        if( playlistExpandable ) {
    	    LifecycleTracker.onRestart();
    		PlaylistStatus status = Radio56923_PlaylistManager.getStatus(this);
    		if( status == PlaylistStatus.EXPANDED ) {
    			expandPlaylist();
    		}
    		else if( status == PlaylistStatus.SAVED ) {
    			long maxAge = 60l * 60l * 24l * 1000l; // One day
    			loadPlaylist(maxAge);
    		}
        }
    }
    
    /*
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list.
        savedListState = savedInstanceState.getParcelable("listState");
    }
    
	/*
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
		if( savedListState != null ) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
		LifecycleTracker.onResume(this);
   }
    
	/*
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
    }
    
    /*
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        
        // The list's scroll state is saved under "listState" for onRestoreInstanceState. The other
        // keys match the ones onCreate reads.
        savedListState = getListView().onSaveInstanceState();
    	bundle.putParcelable("listState", savedListState);

    	if( pendingTrackItem != null ) {
    		bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
    	}
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
	 	// The scroll offset is only read while the dialog is showing; otherwise the last captured
	 	// value is saved again.
	 	if( showingTrackInfo && trackInfoView != null ) {
	 		View scrollView = trackInfoView.findViewById(R.id.scrollview);
	 		if( scrollView != null ) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
	 		}
	 	} 
	 	bundle.putString("TrackInfoTitle", trackInfoTitle);
	 	bundle.putString("TrackInfoAlbum", trackInfoAlbum);
	 	bundle.putString("TrackInfoArtist", trackInfoArtist);
	 	bundle.putString("TrackInfoYear", trackInfoYear);
	 	bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
	 	bundle.putString("TrackInfoDescription", trackInfoDescription);
    	bundle.putBoolean("StartProgressWhenActionReady", progressPending);
    	bundle.putBoolean("NeedRefreshAction", refreshPending);
    	bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	bundle.putString("StatusText", statusText);
    }
    
	/*
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        
		LifecycleTracker.onStart(this);
		
		ActionBarHelper.applyTheme(getSupportActionBar(), themeId);
		
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
		
		// The audio service is bound at most once per start, with the START action and the same
		// player type the play button uses.
		if( !isBound && !serviceBindRequested ) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
	        intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		
		// Each receiver is registered only when its field is null. onStop unregisters it and sets
		// the field to null, so the next onStart registers it again.
		if( audioServiceReceiver == null ) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Radio56923_AudioServiceReceiver(this);
	        if( audioServiceReceiver != null ) {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
		}
        
		if( setRingtoneReceiver == null ) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Radio56923_SetRingtoneReceiver(this);
	        if( setRingtoneReceiver != null ) {
	        	registerReceiver(setRingtoneReceiver, filter);
	        }
		}
        
		if( playlistManagerReceiver == null ) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Radio56923_PlaylistManagerReceiver(this);
	        if( playlistManagerReceiver != null ) {
	        	registerReceiver(playlistManagerReceiver, filter);
	        }
		}
		
		// Updates the controls from the service's state; this does nothing until audioService has
		// been set.
		refreshPlaybackUi();
    }
    
    /*
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
		super.onStop();
				
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if( playlistExpandable && !Radio56923_PlaylistManager.isSavingOrExpanding(this) ) {
			savePlaylist();
		}
		
		if( pendingTask != null ) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
		if( isBound ) {
			unbindService(audioConnection);
			isBound = false;
			serviceBindRequested = false;
		}
		// Matches the unconditional cache bind in onStart.
		unbindService(cacheConnection);
		
		if( audioServiceReceiver != null ) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if( setRingtoneReceiver != null ) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if( playlistManagerReceiver != null ) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if( currentTimeView != null ) {
			currentTimeView.removeCallbacks(positionUpdater);
		}
		// The cached title and seek bar views are dropped, so later calls look them up again; a
		// null title view also makes refreshPlaybackUi reload the title.
		trackTitleView = null;
		seekBar = null;
	   			
		hideRefreshProgress();
		
        LifecycleTracker.onStop(this);
	}
    
	@Override
	protected void onUserLeaveHint() {

		AudioService service = audioService;

	}
	
    /**
     * Only a phone type of NONE counts as unavailable; if the telephony service is missing, a
     * phone is assumed.
     */
    private boolean isPhoneAvailable() {
        boolean available = true;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if( telephonyManager != null ) {
            int phoneType = telephonyManager.getPhoneType();
            if( phoneType == TelephonyManager.PHONE_TYPE_NONE ) {
                available = false;
            }
        }
        return available;
    }
    
    /**
     * Uses the service's current title unless it is the no_track text, followed by the file name.
     * With no track in the service, it uses the local playlist's current item. If the text is
     * still empty, it names the theme label.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";
        if( audioService != null && audioService.hasTrack() ) {
            String title = audioService.getCurrentTrackTitle();
            if( title != null && title.length() > 0 ) {
                String noTrack = getString(R.string.no_track);
                if( !title.equals(noTrack) ) {
                    nowPlaying = getString(R.string.listening_to, title);
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if( item != null && item.hasFileName() ) {
                if( nowPlaying.length() > 0 ) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getFileName();
            }
        }
        else if( playlist != null && playlist.getCurrentIndex() != -1 ) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        if( nowPlaying.length() == 0 ) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getThemeLabel(this, themeId));
        }
        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        
        return shareIntent;
    }
    
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio56923_PlaylistManager.class);
		// The playlist handed to the manager has no tracks of its own; the intent carries the
		// resource ids the manager expands from, and it saves the result afterwards. The result
		// comes back as a PLAYLIST_EXPANDED broadcast to Radio56923_PlaylistManagerReceiver.
		Playlist playlist = new PlaylistBuilder(this).setFileName("Radio56923/radio_playlist_339320_315366_56923").setLoadMode(PlaylistLoadMode.AUTOMATIC).setMode(getPlaylistMode())
				.setRepeat(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
		if( playlist != null ) {
			Radio56923_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56923_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56923_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56923_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56923_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56923_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			// If no playlist could be built, the current list is shown again as it is.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
    
	private void loadPlaylist(long maxAgeMillis) {
		// The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; the
		// receiver starts an expansion on the second.
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.action.LOAD", null, this, Radio56923_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56923_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
    
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		// The mode comes from the local playlist, then the service, and falls back to SEQUENTIAL
		// when neither exists.
		if( mode == null ) {
			if( playlist != null ) {
				mode = playlist.getMode();
			}
			else {
				if( audioService != null ) {
					mode = audioService.getPlaylistMode();
				}
				else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}
	
	/**
	 * True only when both objects exist and the service's playlist is compatible with this
	 * activity's one. Most playback controls and every receiver action depend on this check.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean result = false;
		if( audioService != null && playlist != null ) {
			if( playlist.isCompatibleWith(audioService.getPlaylist()) ) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Whether a cached copy of the given file exists.
	 */
	boolean isCached(String fileName) {
		// False for a null or empty name or an unbound cache service; otherwise it checks that the
		// cache path exists on disk.
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getCachedFilePath(fileName)).exists();
	}
	
	/**
     * Activates a progress indicator in the title bar
     */
    private void showRefreshProgress() {
		// If the refresh item is not there yet, the request is remembered in progressPending and
		// carried out by onCreateOptionsMenu.
		if( refreshMenuItem != null ) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
    }
    
    /**
     * Stops the progress indicator in the title bar
     */
    final void hideRefreshProgress() {
		if( refreshMenuItem != null ) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
    }
    
    void refreshList(ListView listView) {
    	if( listView != null ) {
    		// The first call creates the adapter; later calls only give the existing adapter the
    		// new playlist.
    		if( getListAdapter() == null ) {
    			// initial
    			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56923));
    		}
    		else {
    			// reloaded
    			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    			if( adapter != null ) {
        			adapter.setPlaylist(playlist);
    			}
    		}
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if( settings != null ) {
            	// Restores the position saved by saveListPosition; the first time, both default to
            	// 0, the top of the list.
            	int listIndex = settings.getInt("listIndex", 0);
            	int listTop = settings.getInt("listTop", 0);
            	ListView list = getListView();
            	list.setSelectionFromTop(listIndex, listTop);
            }
            
            // After a resync, the first track is started when the service is still preparing, or
            // when it has something loaded from a different playlist.
            if( resyncPending && playlist != null && audioService != null ) {
            	boolean playlistMatches = playlist.isCompatibleWith(audioService.getPlaylist());
            	// restart from the first track when the service is preparing or holds another playlist
            	if( audioService.isPreparing() || (audioService.isLoaded() && !playlistMatches) ) {
            		playTrackAt(0);
            	}
            	resyncPending = false;
            }
            // A new task is started on every refresh, and onStop cancels the latest one.
            pendingTask = new TaskHandle(this);
            pendingTask.execute();
    	}
    }
    
	final void refreshPlaybackUi() {
		if( audioService != null && isPlayingThisPlaylist() ) {
        	if( audioService.hasTrack() ) {
            	// The title is fetched only when the title view is unset, which happens after
            	// playTrackAt or onStop clears it.
            	if( trackTitleView == null ) {
            		setTrackTitle(audioService.getCurrentTrackTitle());
            	}
    			int time = audioService.getPosition();
    			// A position of -1 means the service has none, so "0:00" is shown.
    			if( time != -1 ) {
    				setTimeText(TimeFormatter.format(time));
    			}
    			else {
    				setTimeText("0:00");
    			}
            	if( audioService.isPlaying() ) {
    				if( currentTimeView != null ) {
    					// Removing the callback first keeps at most one position update waiting.
    					currentTimeView.removeCallbacks(positionUpdater);
    					currentTimeView.postDelayed(positionUpdater, 1000);
    				}
            	}
        	}
        	else {
        		setTimeText("0:00");
        	}
        	updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	void playTrackAt(int index) {
    	if( playlist != null ) {
        	// The playlist's cursor moves first, so the service sees the chosen index when the
        	// playlist is handed over.
        	playlist.setCurrentIndex(index);
    	}
    	
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if( item != null ) {
        	if( audioService != null ) {
        		audioService.setPlaylist(playlist);
        		audioService.reload();
        		audioService.setAutoPlay(false);
        		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        		intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
        		startService(intent);
        		trackTitleView = null;
        		// If the service is not bound yet, the same play intent is used for binding, and
        		// the screen updates once the connection arrives; otherwise it updates now.
        		if( !isBound ) {
        			serviceBindRequested = true;
        			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        		}
        		else {
        			refreshPlaybackUi();
        		}
        	}
        }
	}
	
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.action.SAVE", null, this, Radio56923_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56923_playlist.json");
		// The manager takes the playlist through its static setter, not through the intent.
		Radio56923_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	private void saveListPosition() {
        ListView list = getListView();
    	// The first visible row and its top edge in pixels are stored. With row 5 scrolled 20 px
    	// above the top, this gives listIndex 5 and listTop -20, and refreshList's
    	// setSelectionFromTop(5, -20) puts the list back there.
    	int listIndex = list.getFirstVisiblePosition();
    	int listTop = 0;
    	View v = list.getChildAt(0);
    	if( v != null ) {
    		listTop = v.getTop();
    	}
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if( settings != null ) {
            SharedPreferences.Editor editor = settings.edit();
            if( editor != null ) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if( playlist != null ) {
                	editor.putString("playerState", playlist.getPlayerState().name());
                	editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
	}
	
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// The mode is applied to both the local playlist and the service's playlist, then stored
		// under PLAYLIST_MODE in the shared "AudioActivity" preferences.
		if( playlist != null ) playlist.setMode(mode);
		Playlist pl = null;
		if( audioService != null ) {
			pl = audioService.getPlaylist();
		}
		if( pl != null ) {
			pl.setMode(mode);
		}
    	SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
        if( settings != null ) {
            SharedPreferences.Editor editor = settings.edit();
            if( editor != null ) {
            	editor.putString("PLAYLIST_MODE", mode.name());
            	editor.commit();
            }
        }
        if( message != null && message.length() > 0 ) {
            showToast(message);
        }
   }
	
	private void setRepeatMode(RepeatMode repeat, String message) {
		if( audioService != null ) {
	    	// The repeat mode goes to the service and to the local playlist, then is stored under
	    	// REPEAT_MODE in the same preferences as the playlist mode.
	    	audioService.setRepeatMode(repeat);
		}
		if( playlist != null ) playlist.setRepeat(repeat);
    	SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
        if( settings != null ) {
            SharedPreferences.Editor editor = settings.edit();
            if( editor != null ) {
            	editor.putString("REPEAT_MODE", repeat.name());
            	editor.commit();
            }
        }
        if( message != null && message.length() > 0 ) {
            showToast(message);
        }
    }

	
	void setTimeText(String text) {
		// The view is looked up the first time it is needed and kept after that.
		if( currentTimeView == null ) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if( currentTimeView != null ) {
			currentTimeView.setText(text);
		}
	}
	
    private void showToast(String text) {
        if( text != null && text.length() > 0 ) {
            if( statusToast == null ) {
                statusToast = Toast.makeText(Radio56923.this, "", Toast.LENGTH_SHORT);
            }
            if( statusToast != null ) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }
	
	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause is shown only while this playlist is the one playing; in every other case play is
		// shown.
		boolean visible = isPlaying && isPlayingThisPlaylist();
		if( playButton == null ) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
    	if( playButton != null ) {
            if( visible ) {
            	playButton.setVisibility(View.GONE);
            }
            else {
            	playButton.setVisibility(View.VISIBLE);
            }
    	}
		if( pauseButton == null ) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}		
    	if( pauseButton != null ) {
            if( visible ) {
            	pauseButton.setVisibility(View.VISIBLE);
            }
            else {
            	pauseButton.setVisibility(View.GONE);
            }
    	}
	}

	private String getTypeLabel(int typeId) {
		String label = "";
		switch( typeId ) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + typeId);
		}
		return label;
	}
	
    void setTrackTitle(String text) {
		// Stored first so the title survives recreation through the "StatusText" key even when no
		// title view exists yet.
		statusText = text;
		if( trackTitleView == null ) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if( trackTitleView != null ) {
			trackTitleView.setText(text);
		}
    } 
}
