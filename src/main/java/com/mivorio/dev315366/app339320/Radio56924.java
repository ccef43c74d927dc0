/*
 * Shows a fixed radio playlist as a list, with play, pause and stop controls that drive a bound
 * AudioService. onCreate builds the playlist straight from resource arrays or, when its tracks are
 * expandable, asks the Radio56924_PlaylistManager service to load a saved JSON copy, whose result
 * arrives through the playlist receiver. onStart binds the audio and cache services and registers
 * three receivers, and onStop undoes each. Clicks and menu choices become intents started on the
 * service, whose broadcasts return through the audio receiver into setTrackTitle, setElapsedText,
 * updatePlayPauseButtons and the progress timer; those receivers share playlist, audioService,
 * statusText and seekBar with this activity.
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

public class Radio56924 extends SherlockListActivity implements View.OnClickListener {
	private static boolean isFirstRun = true;
	
	/**
	 * The track info fields fill the info dialog in onPrepareDialog and survive recreation through
	 * the saved-state bundle. A null or empty value hides its section, except the title, which
	 * falls back to a no-title string.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog, captured in onSaveInstanceState only while the dialog is
	 * showing.
	 */
	int trackInfoScrollY;
	/**
	 * When true, onPrepareDialog fills the info dialog, and onCreate loads the playlist with a max
	 * age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched: set by the track info context entry, read by
	 * onPrepareDialog, saved as GettingTrackInfo and cleared in onDestroy or when an asset cannot
	 * be opened.
	 */
	AudioItem pendingTrack;
	/**
	 * The running info fetch, cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * A new task is started by each refreshList, and only the latest one is kept for onStop to
	 * cancel.
	 */
	private CacheSyncTask5 playlistLoadTask;
	private Radio56924$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Chooses between a playlist loaded and expanded by the manager service (true) and one built
	 * directly from resources (false).
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next refreshList with a bound service may start track 0 and then clears the
	 * flag.
	 */
	boolean needsListRefresh;
	private boolean retainingConfig;
	/**
	 * List scroll state taken from the saved bundle; onResume applies it once and then drops it.
	 */
	private Parcelable listState;
	/**
	 * The refresh menu item, or null before the menu exists or when the menu has no refresh item.
	 */
	private MenuItem refreshAction;
	/**
	 * Records a request for the refresh spinner made before refreshAction existed;
	 * onCreateOptionsMenu shows the spinner once the item is there.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps its refresh item; true only for expandable playlists.
	 */
	private boolean refreshNeeded;
	/**
	 * Added to adapter positions to get playlist indexes, and subtracted again for goto current
	 * track; it is never assigned in this class, so positions and indexes coincide.
	 */
	private int listOffset;
	/**
	 * Cached title view; playTrack and onStop set it back to null, and a null value also tells
	 * updateNowPlaying to fetch the title from the service again.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text given to setTrackTitle. It is saved and restored with the instance, and the
	 * receivers compare it with the no-track string.
	 */
	String statusText;
	
	AudioService audioService;
	AudioCacheService audioCacheService;
	Playlist playlist;
	/**
	 * A value of -1 means the theme has not been read yet; onCreate reads it once.
	 */
	int themeId = -1;
	PendingTask trackInfoLoader;
	
	/**
	 * Found lazily by hideProgress and dropped in onStop; the audio receiver writes to it only
	 * when it is non-null.
	 */
	SeekBar seekBar;
	/**
	 * Elapsed-time view found lazily by setElapsedText; restartProgressTimer and the progress
	 * updater act only after it has been found.
	 */
	TextView timeCurrentView;
	boolean stateFlag;
	
	private Radio56924$AudioServiceReceiver audioServiceReceiver;
	private Radio56924$SetRingtoneReceiver ringtoneReceiver;
	
	private SourceType playerType = SourceType.STREAM;
	
	/**
	 * A single toast reused by showToast, so each message replaces the text of the same toast
	 * instead of creating a new one.
	 */
	private Toast toast = null;
	
	/**
	 * Together these keep onStart and playTrack from requesting a second bind; onStop clears both
	 * after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceStarting = false;
	
	/**
	 * These flags decide which context menu entries are added and which selections act; with these
	 * defaults, only track info and share appear.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	
	boolean pendingRefresh = false;
       
	/**
	 * Context menu group ids. Each entry's item id carries the list position, so
	 * onContextItemSelected dispatches on the group and reads the row from the id.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_STREAM = 12;
	private static final int CONTEXT_MENU_REMOVE_CACHE = 13;
	private static final int CONTEXT_MENU_DEFAULT = 14;
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_ERROR_RETRY = 18;
	private static final int CONTEXT_MENU_DELETE_FILE = 19;
	
	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;
	
	/**
	 * Posts error runnables from onPrepareDialog, so they run after dialog preparation returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Rotation of the default display, recorded in onCreate.
	 */
	private int displayRotation = -1;
	
	private ServiceConnection audioConnection = new AudioConnection56924(this);
	private ServiceConnection cacheConnection = new CacheConnection56924(this);
	
	/**
	 * Restarted on Preparing and Playing broadcasts and paused on Paused ones.
	 */
	ProgressTicker2 progressTimer = new ProgressTicker2(new ProgressCallback56924(this));
	
    /**
     * Posted on timeCurrentView 1000 ms ahead by updateNowPlaying, and removed in onStop.
     */
    Runnable progressUpdater = new ProgressUpdater3(this);
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		ViewStub controlsView = (ViewStub)findViewById(R.id.music_controls);
		if (controlsView != null) {
			// With the inflated id set to NO_ID, the inflated controls keep the id given in their
			// own layout.
			controlsView.setLayoutResource(R.layout.radio_controls);
			controlsView.setInflatedId(View.NO_ID);
			View v = controlsView.inflate();
			// A null inflation result hides the stub, so the screen shows no controls row.
			if (v == null) {
				controlsView.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)v.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// parseColor throws IllegalArgumentException on a malformed string; the
						// catch leaves the view's default color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException x) {}
				}
			}
		}

		// Each button is looked up only when not yet cached, and a button missing from the layout
		// is skipped rather than failing.
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);
		
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The "list" key selects whether the action bar shows a logo on this screen.
			boolean useLogo = themeHelper.usesLogo(this, "list");
			ActionBarHelper.initActionBar(actionBar, false, useLogo);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView list = getListView();

		// A long press on a row now calls onCreateContextMenu.
		registerForContextMenu(list);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56924_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB color: an alpha of 0x7F (127 of 255) lays a roughly half-transparent dark grey
			// over the background image.
			frosting.setBackgroundColor(0x7F333333);
		}
		
		boolean loadTrackInfo = false;
		
		// A bundle means the activity is being recreated. loadTrackInfo is true if an info fetch
		// was pending or its dialog was open.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrack = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			loadTrackInfo = pendingTrack != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The restored title is written back to the view, because the view starts out empty
			// after recreation.
			if (statusText != null) setTrackTitle(statusText);
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsListRefresh = false;
		
		// When the manager is idle, this decides how to obtain the playlist. When it is busy, its
		// broadcast will deliver the playlist, so only the flags are restored.
		if (!Radio56924_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio56924_track_types, R.array.Radio56924_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				
				long expiresInMillis;
				
				// A pending or open track info dialog requests the playlist with a max age of 0
				// instead of 24 hours.
				if (showingTrackInfo || loadTrackInfo) {
					expiresInMillis = 0;
				} else {
					expiresInMillis = 86400000L; // 86400 seconds = 24 hours (86400000 milliseconds).
				}
				
				loadPlaylist(expiresInMillis);
			} else {
				// Non-expandable playlists are built synchronously from the four resource arrays,
				// with repeat off and this class as owner, and bound to the list at once.
				playlist = new PlaylistBuilder(this)
					.setPath("Radio56924/radio_playlist_339320_315366_56924")
					.setResources(this, R.array.Radio56924_track_files, R.array.Radio56924_track_titles, R.array.Radio56924_track_descriptions, R.array.Radio56924_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
		        
				refreshList(list);
			}
		} else {
			// Only a fresh start recomputes expandability; on recreation the values saved in the
			// bundle stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio56924_track_types, R.array.Radio56924_track_files);
				refreshNeeded = playlistExpandable;
			}
			
			if (Radio56924_PlaylistManager.isExpanding(this)) {
				// The spinner is requested now; if the menu is not built yet, showRefreshProgress
				// defers it.
				showRefreshProgress();
			}
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);
		
		AnalyticsHelper.onCreate(this);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) displayRotation = display.getRotation();
	}
	
	/**
	 * The pause button shows only when the service plays this playlist; for example, playback of
	 * another playlist leaves play visible and pause gone even when isPlaying is true.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isThisPlaylist = isPlaying && isPlayingThisPlaylist();

		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play); 
		if (playButton != null) {
			if (isThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause); 
		if (pauseButton != null) {
			if (isThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
    void playTrack(int pos) {
    	// The index is set before the playlist is handed to the service, so the service receives
    	// it already pointing at pos.
    	if (playlist != null) playlist.setCurrentIndex(pos);

        AudioItem item = (AudioItem)getListAdapter().getItem(pos);
        if (item != null) {
        	// Without a bound service nothing plays, though the playlist's current index has
        	// already moved.
        	if (audioService != null) {
        		audioService.setPlaylist(playlist);
        		audioService.refresh();
        		audioService.setAutoResume(false);
        		
        		// The play intent targets the service's own class and action and carries the
        		// chosen index.
        		Intent i = new Intent(audioService.getPlayAction(), null, Radio56924.this, audioService.getClass());
                i.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", pos);
                startService(i);
                
                // Clearing the cached view makes the next updateNowPlaying fetch a fresh title.
                trackTitleView = null;
                // An unbound service is bound with the same intent, and serviceStarting blocks a
                // second bind from onStart; a bound service just refreshes the display.
                if (!serviceBound) {
    				serviceStarting = true;
                	bindService(i, audioConnection, BIND_AUTO_CREATE);
                } else {
    	        	updateNowPlaying();
                }
            }
        }
    }

	void refreshList(ListView list) {
		PlaylistAdapter adapter;

		// A null list returns before the adapter is touched or a cache task is started.
		if (list == null) return;
		
		// The adapter is created once and afterwards only given the new playlist, so the list
		// keeps its adapter across reloads.
		if (getListAdapter() == null) {
			adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56924);
			setListAdapter(adapter);
		} else {
			adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null) adapter.setPlaylist(playlist);
		}
		
		// Restores the scroll spot written by saveListPosition; with nothing saved, both values
		// default to 0, the top of the list.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			int firstVisibleItem = preferences.getInt("listIndex", 0);
			int firstVisibleItemTop = preferences.getInt("listTop", 0);
			getListView().setSelectionFromTop(firstVisibleItem, firstVisibleItemTop);
		}
		
		// Starts track 0 when the service has an automatic start pending, or is active on a
		// different playlist; the flag is cleared either way, so this happens at most once per
		// request.
		if (needsListRefresh && playlist != null && audioService != null) {
			boolean playlistDiffers = !playlist.isSameAs(audioService.getPlaylist()); 
	        if (audioService.isAutoStartPending() || (audioService.isActive() && playlistDiffers)) {
	            playTrack(0);
	        }
			
			needsListRefresh = false;
		}
		// Every refresh launches a cache task with a back-reference to this activity.
		playlistLoadTask = new CacheSyncTask5();
		playlistLoadTask.radio = this;
		playlistLoadTask.execute();
	}
	
	// Hands the given playlist to the service, keeping the service's current track if it plays the same playlist.
	void syncWithService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			// A service with no playlist skips the index matching and simply receives the new one.
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.init();
				if (!current.isSameAs(playlist)) {
					// When the service plays a playlist that does not match the new one, the
					// method returns and the service keeps its own playlist.
					if (!current.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept if its item there is the one now playing.
					// Otherwise the playing item is looked up in the new playlist first as an item
					// and then by URI; for example, a playing item that moved from index 3 to 5
					// resolves to 5. No playing item gives -1.
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own current
					// index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's player state is copied, so the list can mark the playing row.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Loaded and expanded playlists are stamped with this value, so they always start with repeat
	 * off.
	 */
	static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}
	
	boolean isTrackCached(String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the cache
		// path the service gives for it.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCachePath(uri)).exists();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);
		
		ActionBarHelper.refreshActionBar(getSupportActionBar(), themeId);
		
		// Reads the default play mode each time the activity becomes visible.
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		// The bind is requested only when neither bound nor already binding; the START intent
		// carries a PLAYER_TYPE of 3, as the play button's intent does.
		if (!serviceBound && !serviceStarting) {
			serviceStarting = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start, matching the unconditional unbind in onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    	
		// Each receiver is registered only while its field is null, and onStop nulls it, so every
		// start and stop pair registers it exactly once.
		if (audioServiceReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
    		filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
    		filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
    		filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Radio56924$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
    	}    

		if (ringtoneReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new Radio56924$SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, filter);
    	}
		
		if (playlistReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    filter.addAction("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    filter.addAction("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    filter.addAction("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistReceiver = new Radio56924$PlaylistManagerReceiver(this);
		    if (playlistReceiver != null) registerReceiver(playlistReceiver, filter);
		}
		
		// Before the service connection completes, audioService is null and this call changes
		// nothing.
		updateNowPlaying();
	}
	
	final void updateNowPlaying() {
		String trackTitle;
		
		// Nothing is shown unless the service is bound and playing this playlist.
		if (audioService != null) {
	        if (isPlayingThisPlaylist()) {
		    	if (audioService.hasCurrentTrack()) {
		    		// The title is fetched only when the cached view is null, which happens after
		    		// playTrack or onStop, or before the first lookup.
		    		if (trackTitleView == null) {
		    			trackTitle = audioService.getNowPlayingText();
		    			setTrackTitle(trackTitle);
		    		}
		    		int position = audioService.getPosition();
		    		// A position of -1 means none is known, so the display shows 0:00.
		    		if (position != -1) {
		    			setElapsedText(TimeFormatter.format(position));
		    		} else {
		    			setElapsedText("0:00");
		    		}
			        if (audioService.isPlaying()) {
			        	// Removing before posting leaves exactly one updater pending, 1000 ms out,
			        	// however often this runs.
			        	if (timeCurrentView != null) timeCurrentView.removeCallbacks(progressUpdater);
			        	if (timeCurrentView != null) timeCurrentView.postDelayed(progressUpdater, 1000);
			        }
		    	} else {
		    		setElapsedText("0:00");
		        }
		        
		        updatePlayPauseButtons(audioService.isPlaying());
	        }
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists react. An EXPANDED status expands again, a SAVED one reloads
		// with a 24-hour max age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus playlistStatus = Radio56924_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L); // 24 hours
			}
		}
	}

	final void expandPlaylist() {
		// The application context is used for the intent's component, which names the manager
		// service class.
		Intent i = new Intent("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56924_PlaylistManager.class);

		// An empty playlist with only path and modes is parked in the manager's static slot before
		// the service starts; the resource array ids travel as extras, and the result is saved to
		// the same JSON file that load and save use.
		Playlist tmpPlaylist = new PlaylistBuilder(this)
			.setPath("Radio56924/radio_playlist_339320_315366_56924")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();

		if (tmpPlaylist != null) {
			Radio56924_PlaylistManager.setCurrentPlaylist(tmpPlaylist);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56924_track_files);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56924_track_titles);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56924_track_descriptions);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56924_track_types);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56924_playlist.json");
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			// The spinner stays until an EXPANDED or ERROR_EXPANDING broadcast hides it.
			showRefreshProgress();
		} else {
			// If the builder gives no playlist, a toast appears and the list is rebound to
			// whatever playlist is currently held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final void savePlaylist() {
		Intent i = new Intent("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.action.SAVE", null, this, Radio56924_PlaylistManager.class);
		i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56924_playlist.json");
		// The playlist is placed in the manager's static slot before the service starts, so the
		// SAVE request has a playlist to act on.
		Radio56924_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}
	
	private void loadPlaylist(long maxAgeInMillis) {
		Intent i = new Intent("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.action.LOAD", null, this, Radio56924_PlaylistManager.class);
		i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56924_playlist.json");
		// The max age in milliseconds travels with the LOAD request; onCreate passes 0 or 24
		// hours, and onRestart passes 24 hours.
		i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
		startService(i);
	}
	
	/**
	 * The mode of this playlist, else of the service's, else SEQUENTIAL.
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

	private void setPlaylistMode(PlaylistMode mode, String msg) {
		// The mode goes to the activity's playlist and to the service's, which can be a different
		// object.
		if (playlist != null) playlist.setPlaylistMode(mode);
		
		Playlist tmpPlaylist = null;
		if (audioService != null) tmpPlaylist = audioService.getPlaylist();
		if (tmpPlaylist != null) tmpPlaylist.setPlaylistMode(mode);
		
		// The mode is stored by name under PLAYLIST_MODE; commit writes it synchronously.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Menu callers pass null to switch silently; the on-screen toggle passes a message.
		if (msg != null && msg.length() > 0) showToast(msg);
	}

	private void setRepeatMode(RepeatMode mode, String msg) {
		// The service receives the repeat mode directly, not through its playlist.
		if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
		if (playlist != null) playlist.setRepeatMode(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored by name under REPEAT_MODE, next to PLAYLIST_MODE in the same preferences
				// file.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0) showToast(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The saved list state is applied once and cleared, so a later resume without saved state
		// keeps the current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleTracker.onResume(this);
	}
	
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		
		super.onPause();
		// The scroll spot is saved on every pause, so refreshList can restore it after a reload.
		saveListPosition();
		
		// Cleared here after onRetainNonConfigurationInstance set it during a configuration
		// change.
		retainingConfig = false;
	}
	
	private void saveListPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// The offset is the pixel top of the first visible row, or 0 for an empty list; for
		// example, row 12 scrolled 30 px up stores 12 and -30.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                // The player state name and current index are stored only when a playlist exists.
                if (playlist != null) {
                	editor.putString("playerState", playlist.getPlayerState().name());
                	editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
                editor.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		// False when either the service or the playlist is missing.
		if (audioService != null && playlist != null) {
			return playlist.isSameAs(audioService.getPlaylist());
		}
		return false;
	}
	
	 @Override
	 protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding it.
		if (playlistExpandable && !Radio56924_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		
		// The audio service is unbound only if bound; the cache service is always unbound,
		// matching onStart.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceStarting = false;
		}
		unbindService(cacheConnection);
		// Receivers are unregistered and nulled, so the next onStart registers fresh ones.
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
		
		// Stops the pending progress updater from running while the activity is stopped.
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(progressUpdater);
		}
		// Cached views are dropped; the next title and seek bar writes look them up again.
		trackTitleView = null;
		seekBar = null;
		
		// Also clears any deferred spinner request.
		hideRefreshProgress();
		
		LifecycleTracker.onStop(this);
	}

	@Override
    protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		
		super.onDestroy();
		
		// Cancels any running info fetch and drops references that outlive the activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingTrack = null;
		
		audioService = null;
		
		// Clearing both drawables lets the loaded background bitmap go.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	private boolean isPhoneSupported() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is counted as phone support; only PHONE_TYPE_NONE reports
		// none.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Adapter position plus listOffset gives the playlist index; entries are added only for a
		// valid index.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getDisplayName());
				// The item id is the adapter position without the offset; onContextItemSelected
				// adds listOffset back.
				menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, since a ringtone is refused without it.
			if (ringtoneEnabled && isPhoneSupported()) menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled) menu.add(CONTEXT_MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled) menu.add(CONTEXT_MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled) menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	// ringtoneType: 1 = ringtone, 2 = notification sound, 4 = alarm sound
	private void setRingtone(int position, int ringtoneType) {
	    // Requires mounted external storage. Live streams are refused, and so is a ringtone
	    // without telephony; every other case asks SetRingtoneService to do the work, and its
	    // result comes back to the ringtone receiver.
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    	if (playlist != null) {
	    		AudioItem track = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
	    		if (track != null) {
	    			if (track.getMediaType().isLiveStream()) {
	    				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
	    			} else if (!isPhoneSupported() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
	    				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	    			} else {
	    				Intent serviceIntent = new Intent(this, SetRingtoneService.class);
	    				serviceIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", track);
	    				serviceIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	    				serviceIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	    				startService(serviceIntent);
	    			}
	    		} else {
	    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    		}
	    	} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
        } else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		
		switch (item.getItemId()) {
		// An item id of -1 belongs to no row and goes to the default handler.
		case -1: // pass the event to the system default handler
			handled = super.onContextItemSelected(item);
			break;
		default: // consume the event unless the group is not handled here
			handled = true;
			// The item id holds the adapter position given in onCreateContextMenu; adding
			// listOffset turns it back into a playlist index.
			int position = listOffset + item.getItemId();
			switch (item.getGroupId()) {
			// Each enabled flag is checked again here, so a stale entry cannot act once its
			// feature is off.
			case CONTEXT_MENU_RINGTONE:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_NOTIFICATION:
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_ALARM:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							String listeningTo = getTrackLabel(track);
							if (listeningTo.length() == 0) {
								listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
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
			// Downloads are offered only for downloadable, non-live items. A bound cache service
			// is called directly; otherwise a DOWNLOAD intent starts it, with AUTOPLAY true here
			// and false for the stream case below.
			case CONTEXT_MENU_DOWNLOAD:
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (track.isDownloadable() && !track.getMediaType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", track.getUri());
								downloadIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			case CONTEXT_MENU_STREAM:
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (track.isDownloadable() && !track.getMediaType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", track.getUri());
								downloadIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			case CONTEXT_MENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						track.getMediaType().isLiveStream();
						// The item is stored before showDialog, because onPrepareDialog reads it
						// to start the fetch.
						pendingTrack = track;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break;
		    case CONTEXT_MENU_REMOVE_CACHE:
		    	if (playlist != null && audioCacheService != null) {
		    		AudioItem track = playlist.getItem(position);
		    		if (track != null) {
		    			audioCacheService.removeFromCache(track.getUri());
		    		}
		    	}
		    	break;
		    // The default and play entries both start the chosen row.
		    case CONTEXT_MENU_DEFAULT:
			case CONTEXT_MENU_PLAY:
		    	{
					playTrack(position);
				}
				break;
			// Pause and stop act only when the service plays this playlist and the row is its
			// current index.
			case CONTEXT_MENU_PAUSE:
				{
					if (audioService != null) {
						if (playlist != null && (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))) {
							audioService.refresh();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getPauseAction(), null, Radio56924.this, audioService.getClass()));
						}
					}
				}
				break;
			case CONTEXT_MENU_STOP:
				{
					if (audioService != null) {
						if (playlist != null && (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))) {
							audioService.refresh();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getStopAction(), null, Radio56924.this, audioService.getClass()));
						}
					}
				}
				break;
			// On the current track the service's error state is reset as well. In either case the
			// item's cache status is set to 0 when the cache service is bound, and the list is
			// redrawn.
			case CONTEXT_MENU_ERROR_RETRY:
				{
					if (audioService != null && playlist != null) {
						boolean needToUpdate = false;
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.resetErrorState();
							if (audioCacheService != null) audioCacheService.setStatus(playlist.getItemUri(position), 0);
							needToUpdate = true;
						} else if (audioCacheService != null) {
							audioCacheService.setStatus(playlist.getItemUri(position), 0);
							needToUpdate = true;
						}
						if (needToUpdate) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case CONTEXT_MENU_DELETE_FILE:
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (audioCacheService != null) {
							audioCacheService.delete(track.getUri());
						} else {
							Intent i = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", track.getUri());
							startService(i);
						}
					}
				}
				break;
			// Groups not handled here go to the default handler.
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		
		return handled;
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				// Plays from the playlist's current index, or from 0 when there is no playlist,
				// after handing the playlist to the service.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, Radio56924.this, audioService.getClass());
					int index = 0;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
				break;
            case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, Radio56924.this, audioService.getClass()));
				}
                break;
            case R.id.stop:
            	if (audioService != null) {
        			startService(new Intent(audioService.getStopAction(), null, Radio56924.this, audioService.getClass()));
        		}
                break;
            case R.id.prev:
            	// While this playlist plays, the service changes tracks. Otherwise only the
            	// playlist's own cursor moves and the list is redrawn, without starting playback.
            	boolean playlistIsPlaying = isPlayingThisPlaylist();
            	if (playlistIsPlaying) {
            		startService(new Intent(audioService.getPreviousAction(), null, Radio56924.this, audioService.getClass()));
            	} else {
            		if (playlist != null) {
		    			playlist.previous();
            			BaseAdapter adapter = (BaseAdapter)getListAdapter();
            			if (adapter != null) adapter.notifyDataSetChanged();
					} else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
            case R.id.next:
            	playlistIsPlaying = isPlayingThisPlaylist();
            	if (playlistIsPlaying) {
            		startService(new Intent(audioService.getNextAction(), null, Radio56924.this, audioService.getClass()));
            	} else {
            		if (playlist != null) {
		    			playlist.next(AdvanceReason.MANUAL);
            			BaseAdapter adapter = (BaseAdapter)getListAdapter();
            			if (adapter != null) adapter.notifyDataSetChanged();
            		} else {
            			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            		}
				}
				break;
			case R.id.indicator_shuffle_box:
				// Any mode other than SEQUENTIAL counts as shuffle on, so the toggle switches it
				// back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
				break;
			case R.id.indicator_repeat_box:
				// Cycle from the current mode: off, one track, all tracks.
				RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				// For example, a missing playlist counts as OFF, so the first press selects
				// ONE_TRACK.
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
				break;
			default:
				break;
			}
		}
	}
	
   	@Override
   	public void onBackPressed() {
   		LifecycleTracker.onBackPressed(this);
   		
		super.onBackPressed();
	}

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes are ignored; the superclass still receives the click.
        int pos = position + listOffset;
        if (pos >= 0) {
        	playTrack(pos);
        }
        
        super.onListItemClick(l, v, position, id);
    }

	private Intent createShareIntent() {
		String listeningTo = "";
		// The service's now-playing text is preferred, even when the service plays another
		// playlist, unless it is empty or the no-track string; the item's URI is appended when the
		// item asks for it. Otherwise the playlist's current item gives the label, and failing
		// both the app title is used.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, trackTitle);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null) {
				if (track.includeUriInLabel()) {
					if (listeningTo.length() > 0) listeningTo += " ";
					listeningTo += track.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listeningTo = getTrackLabel(playlist.getCurrentItem());
		}
		if (listeningTo.length() == 0) {
			listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
		return shareIntent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.refresh:
			// The position is saved first, so the expanded list reopens at the same spot.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, Radio56924.this, audioService.getClass()));
			}
			handled = true;
			break;
		// The shuffle cases leave handled false, so the item is still offered to ActionBarHelper
		// and then to super.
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
			// Scrolls to the current track only when this playlist is playing and its index is
			// valid; otherwise a toast is shown and the item still counts as handled.
			if (playlist != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				handled = true;
				break;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		// ActionBarHelper and then super are consulted only when no case above handled the item.
		return handled || ActionBarHelper.onMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider is set up only when shareMenuEnabled is true, which it is not by
		// default, so the share item is normally removed.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists, and a spinner deferred before
		// the menu existed is shown now.
		if (refreshNeeded) {
			refreshAction = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshAction = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case DIALOG_ERROR:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			// The inflated view is kept in trackInfoView so that onPrepareDialog can fill it on
			// each showing.
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
    		dialog = new AlertDialog.Builder(this)
    			.setTitle(R.string.track_info_dialog_title)
    			.setView(trackInfoView)
    			.setPositiveButton(android.R.string.ok, new OkListener56924(this))
    			.setOnCancelListener(new InfoCancelListener56924(this))
    			.create();
			break;
		case DIALOG_GET_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener56924(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Runs on every showing. The info dialog is filled from the track info fields, while the
		// progress dialog restarts a fetch for pendingTrack.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
			    	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
			    		titleTextView.setText(trackInfoTitle);
			    	} else {
			    		titleTextView.setText(getString(R.string.track_has_no_title));
			    	}
				}
		    	
				// The artist, album, year, trackInfoShoutcast and description sections follow one
				// pattern: heading, line and text are all shown for a non-empty value and all
				// hidden otherwise.
				View labelView = trackInfoView.findViewById(R.id.artist_heading);
				View underlineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
		    	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
		    		if (labelView != null) labelView.setVisibility(View.VISIBLE);
		    		if (underlineView != null) underlineView.setVisibility(View.VISIBLE);
		    		if (artistTextView != null) {
		    			artistTextView.setText(trackInfoArtist);
		    			artistTextView.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		if (labelView != null) labelView.setVisibility(View.GONE);
		    		if (underlineView != null) underlineView.setVisibility(View.GONE);
		    		if (artistTextView != null) artistTextView.setVisibility(View.GONE);
		    	}
		    	
		    	labelView = trackInfoView.findViewById(R.id.album_heading);
				underlineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
		    	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
		    		if (labelView != null) labelView.setVisibility(View.VISIBLE);
		    		if (underlineView != null) underlineView.setVisibility(View.VISIBLE);
		    		if (albumTextView != null) {
		    			albumTextView.setText(trackInfoAlbum);
		    			albumTextView.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		if (labelView != null) labelView.setVisibility(View.GONE);
		    		if (underlineView != null) underlineView.setVisibility(View.GONE);
		    		if (albumTextView != null) albumTextView.setVisibility(View.GONE);
		    	}
		    	
		    	labelView = trackInfoView.findViewById(R.id.year_heading);
				underlineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
		    	if (trackInfoYear != null && trackInfoYear.length() > 0) {
		    		if (labelView != null) labelView.setVisibility(View.VISIBLE);
		    		if (underlineView != null) underlineView.setVisibility(View.VISIBLE);
		    		if (yearTextView != null) {
		    			yearTextView.setText(trackInfoYear);
		    			yearTextView.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		if (labelView != null) labelView.setVisibility(View.GONE);
		    		if (underlineView != null) underlineView.setVisibility(View.GONE);
		    		if (yearTextView != null) yearTextView.setVisibility(View.GONE);
		    	}
		    	
		    	labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
				underlineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
		    	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
		    		if (labelView != null) labelView.setVisibility(View.VISIBLE);
		    		if (underlineView != null) underlineView.setVisibility(View.VISIBLE);
		    		if (shoutcastTextView != null) {
		    			shoutcastTextView.setText(trackInfoShoutcast);
		    			shoutcastTextView.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		if (labelView != null) labelView.setVisibility(View.GONE);
		    		if (underlineView != null) underlineView.setVisibility(View.GONE);
		    		if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
		    	}
		    	
		    	labelView = trackInfoView.findViewById(R.id.description_heading);
				underlineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
		    	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
		    		if (labelView != null) labelView.setVisibility(View.VISIBLE);
		    		if (underlineView != null) underlineView.setVisibility(View.VISIBLE);
		    		if (descriptionTextView != null) {
		    			descriptionTextView.setText(trackInfoDescription);
		    			descriptionTextView.setVisibility(View.VISIBLE);
		    			ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
		    			if (scroller != null) {
		    				// The scroll runs as a posted runnable, so it happens after the dialog
		    				// lays out.
		    				scroller.post(new ScrollToEnd(this, scroller));
		    			}
		    		}
		    	} else {
		    		if (labelView != null) labelView.setVisibility(View.GONE);
		    		if (underlineView != null) underlineView.setVisibility(View.GONE);
		    		if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
		    	}
			}
		} else if (id == DIALOG_GET_TRACK_INFO) {
			AudioItem track = pendingTrack;
			if (track != null) {
				// Live streams are fetched by URI with RemoteInfoTask. Asset items open a file
				// descriptor for AssetInfoTask, and any other item is fetched with
				// RemoteInfoTask2.
				if (track.getMediaType().isLiveStream()) {
					pendingTrack = track;
					RemoteInfoListener56924 remoteListener = new RemoteInfoListener56924(this, track);
					RemoteInfoTask task = new RemoteInfoTask(remoteListener);
					trackInfoTask = task;
					task.execute(new String[] { track.getUri() });
				} else {
					pendingTrack = track;
					TrackInfoListener56924 listener = new TrackInfoListener56924(this, track);
					if (track.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;
						try {
							String fileName = track.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A non-empty folder is prefixed, so folder radio and URI a.mp3 open
							// radio/a.mp3.
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(fileName) });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrack = null;
							if (handler != null) handler.post(new FileErrorRunnable(this, track));
						}
					} else {
						RemoteInfoTask2 task = new RemoteInfoTask2(listener);
						trackInfoTask = task;
						task.execute(new String[] { track.getUri() });
					}
				}
			} else {
				// With no pending item, a runnable is posted instead of starting a fetch.
				if (handler != null) handler.post(new NoItemRunnable56924(this));
			}
		}
	}
	
	private void showToast(String msg) {
		// Empty or null messages are ignored; the toast is created once, with empty text, and
		// reused.
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
	        if (toast != null) {
	        	toast.setText(msg);
	        	toast.show();
	        }
		}
	}
	
	/** Called to retrieve per-instance state from an activity before being killed so that the state can be restored in onCreate(Bundle) or onRestoreInstanceState(Bundle) (the Bundle populated by this method will be passed to both). */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also kept in the field, so onResume can apply it if the activity is
		// not recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
        if (pendingTrack != null) {
        	outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The info dialog's scroll is captured only while the dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
        	View scroller = trackInfoView.findViewById(R.id.scrollview);
        	if (scroller != null) {
        		trackInfoScrollY = scroller.getScrollY();
        		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // The keys match the reads in onCreate; listState is read back separately in
        // onRestoreInstanceState.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept for onResume, which applies it once the list exists.
		listState = savedInstanceState.getParcelable("listState");
	}
	
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
    }
    
	@Override
	protected void onUserLeaveHint() {
	}
	
	final void hideRefreshProgress() {
		// Removes the spinner view and cancels any deferred spinner request.
		if (refreshAction != null) {
			refreshAction.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	private void showRefreshProgress() {
		// With the menu item present, the spinner is shown now; otherwise the request is
		// remembered for onCreateOptionsMenu.
		if (refreshAction != null) {
			refreshAction.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	private String getTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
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
			// Only the three RingtoneManager types are accepted; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	private String getTrackLabel(AudioItem track) {
		String listeningTo = "";
		
		if (track != null) {
			String name = track.getDisplayName();
			if (name != null && name.length() > 0) {
				String title = track.getTitle();
				String album = track.getAlbum();
				String artist = track.getArtist();
				
				// Builds name (title, album, artist) with empty parts omitted; for example, a name
				// Song with title Intro and artist Band but no album gives Song (Intro, Band).
				boolean showTitle = title != null && title.length() > 0;
				boolean showAlbum = album != null && album.length() > 0;
				boolean showArtist = artist != null && artist.length() > 0;
				
				listeningTo = name;
				
				if (showTitle || showAlbum || showArtist) {
					listeningTo += " (";
					if (showTitle) {
						listeningTo += title;
						if (showAlbum) listeningTo += ", " + album;
						if (showArtist) listeningTo += ", " + artist;
					} else if (showAlbum) {
						listeningTo += album;
						if (showArtist) listeningTo += ", " + artist;
					} else if (showArtist) {
						listeningTo += artist;
					}
					listeningTo += ")";
				}
				
				if (track.includeUriInLabel()) {
					if (listeningTo.length() > 0) listeningTo += " ";
					listeningTo += track.getUri();
				}
			} else {
				// An item with no display name falls back to its URI, or to an empty label when
				// the URI is empty too.
				String uri = track.getUri();
				if (uri != null && uri.length() > 0) {
					listeningTo += track.getUri();
				}
			}
		}
		
		// Every label, including an empty one for a null track, is wrapped in the listening_to
		// format string.
		return getString(R.string.listening_to, listeningTo);
	}

	void setTrackTitle(String title) {
		// statusText is updated even when no title view exists, so the saved state still carries
		// the latest title.
		statusText = title;
		TextView trackTitle = trackTitleView;
		if (trackTitle == null) {
			trackTitleView = trackTitle = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(title);
		}
	}

	void setElapsedText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	void hideProgress() {
		// The seek bar is looked up lazily here, as onStop nulls it.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) seekBar.setProgress(0);
		setElapsedText("0:00");
	}
	
	void restartProgressTimer() {
		// Does nothing until timeCurrentView has been found by setElapsedText; otherwise it
		// restarts the timer and makes the elapsed time visible.
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.restart();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	void pauseProgressTimer() {
		if (progressTimer != null) progressTimer.pause();
	}
}
