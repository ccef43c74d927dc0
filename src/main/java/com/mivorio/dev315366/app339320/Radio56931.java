/*
 * Shows a radio playlist in a list and drives playback through a bound AudioService. Playback
 * commands are sent as intents with startService. onCreate builds the playlist straight from
 * resource arrays, or, when the list is expandable, asks the playlist manager service to load or
 * expand it. onStart binds the audio and cache services and registers three receivers; onStop
 * undoes each of these. The receivers write back into shared fields (audioService, playlist,
 * seekBar, timeCurrentView, progressTicker, statusText). List and context-menu actions map row
 * positions to track indices, and a track-info dialog is filled from fields that survive
 * recreation through the saved-instance bundle.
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

public class Radio56931 extends SherlockListActivity implements View.OnClickListener {
	boolean bindingActive;
	/**
	 * Null until the connection supplies it and after onDestroy; the code here checks it, or calls
	 * isPlayingPlaylist, before using it.
	 */
	AudioService audioService;
	
	AudioCacheService audioCacheService;
	/**
	 * Replaced by the playlist manager receiver when a load or expansion finishes.
	 */
	Playlist playlist;
	PendingTask playlistLoader;
	String statusText;
	TextView timeCurrentView;
	SeekBar seekBar;
	/**
	 * Started and stopped by the audio service receiver as playback starts, pauses or stops.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new Radio56931BlinkTask(this));
	/**
	 * Posted on timeCurrentView one second after playback is found to be running, and removed
	 * again in onStop.
	 */
	Runnable progressUpdater = new Radio56931ProgressTask(this);
	/**
	 * serviceBound is reset in onStop together with bindRequested; bindRequested stops onStart and
	 * playTrackAt from binding twice while a connection is pending.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * -1 means the theme index has not been read yet; onCreate fills it from ActionBarHelper.
	 */
	int themeIndex = -1;
	private SourceType sourceType = SourceType.STREAM;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * shows the spinner once the item is created.
	 */
	private boolean progressWhenReady;
	/**
	 * Added to adapter positions to get playlist indices. It keeps its default of 0 in this class,
	 * so for example row 3 is track 3.
	 */
	private int listOffset;
	/**
	 * These flags gate the context-menu entries and their handlers; only sharing is enabled by
	 * default.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareProviderEnabled = false;
	
	/**
	 * Set when the resource arrays describe a playlist that must be loaded or expanded by the
	 * playlist manager instead of built directly.
	 */
	private boolean playlistExpandable;
	// When set, the next list refresh may restart playback from the first track.
	boolean needsPlaylistSync;
	
	// State Preservation
	private boolean needRefreshAction; // preserved
	/**
	 * Scroll state taken in onSaveInstanceState, picked up in onRestoreInstanceState, and applied
	 * once in onResume.
	 */
	private Parcelable listState; // preserved
	
	// Ringtone / Notification Sound / Alarm Sound
	private Radio56931$SetRingtoneReceiver ringtoneReceiver;
	
	// Audio Service Broadcast Receiver
	private Radio56931$AudioServiceReceiver audioServiceReceiver;
	
	// Playlist Manager Broadcast Receiver
	private Radio56931$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Created on the thread that builds the activity; it posts the track-info result runnables
	 * from onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	boolean firstRun = false;
	
	// Show Per-Track Dialog
	private static final int INFO_DIALOG = 2;
	/**
	 * Dialog ids: 0 comes from DialogFactory, INFO_DIALOG shows the fields below, and
	 * FETCH_INFO_DIALOG is the spinner shown while they load.
	 */
	private static final int FETCH_INFO_DIALOG = 3;
	/**
	 * The fields marked preserved are written in onSaveInstanceState and read back in onCreate
	 * under matching keys.
	 */
	boolean showingTrackInfo; // Preserved
	private View trackInfoView;
	AudioItem pendingTrackItem; // preserved
	int trackInfoScrollY; // preserved
	String trackInfoTitle; // preserved
	String trackInfoAlbum; // preserved
	String trackInfoArtist; // preserved
	String trackInfoYear; // preserved
	String trackInfoShoutcast; // preserved
	String trackInfoDescription; // preserved
	TrackInfoTask infoTask;
	private ServiceConnection audioConnection = new PlaybackServiceConnectionLegacy(this);
	private ServiceConnection cacheConnection = new Radio56931CacheConnection(this);
	/**
	 * A new task is started on each refreshListView; the latest one is cancelled in onStop.
	 */
	private Radio56931CacheSyncTask cacheSyncTask;
	private TextView trackTitleView;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private Toast toast = null;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;
	private int displayRotation = -1;
	private static boolean showDefaultInfo = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			
			// The service is handed this playlist first, so the play intent's TRACK_INDEX (the
			// current index, or 0 with no playlist) refers to this list.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					// Player type 3 matches the value sent when onStart binds the service.
					intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// When the service plays this list it moves to the previous track itself.
				// Otherwise only the local pointer moves and the rows are redrawn.
				// isPlayingPlaylist being true also guarantees audioService is non-null.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast msg = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					msg.show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast msg = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					msg.show();
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// With no playlist, the mode is treated as OFF, so the first tap selects
				// ONE_TRACK.
				RepeatMode currentMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				String msg = null;
				switch (currentMode) {
				case OFF:
					msg = getString(R.string.repeating_current_song);
					applyRepeatMode(RepeatMode.ONE_TRACK, msg);
					break;
				case ONE_TRACK:
					msg = getString(R.string.repeating_all_songs);
					applyRepeatMode(RepeatMode.ALL_TRACKS, msg);
					break;
				case ALL_TRACKS:
					msg = getString(R.string.repeat_is_off);
					applyRepeatMode(RepeatMode.OFF, msg);
					break;
				default:
					break;
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL is switched back to SEQUENTIAL.
				PlaylistMode currentMode = getPlaylistMode();
				String msg = null;
				if (currentMode == PlaylistMode.SEQUENTIAL) {
					msg = "Shuffle is on.";
					applyPlaylistMode(PlaylistMode.SHUFFLE, msg);
				} else {
					msg = "Shuffle is off.";
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, msg);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		final int itemId = item.getItemId();

		// Item ids are adapter positions, and listOffset is added back here. An id of -1 carries
		// no row and goes to the superclass.
		if (itemId != -1) {
			int trackIndex = listOffset + itemId;
			
			switch (item.getGroupId()) {
			case 1:
				// The permission flag is checked again here, but the item is consumed (result
				// true) even when the flag is off.
				if (ringtoneAllowed) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				result = true;
				break;
			case 2:
				if (notificationAllowed) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				result = true;
				break;
			case 3:
				if (alarmAllowed) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				result = true;
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// onPrepareDialog reads pendingTrackItem when FETCH_INFO_DIALOG appears,
						// to choose how to fetch its metadata.
						pendingTrackItem = audioItem;
						showDialog(FETCH_INFO_DIALOG);
					}
				}
				result = true;
				break;
			case 4:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(trackIndex);
						if (item2 != null) {
							// The share text comes from describeTrack. An empty result is replaced
							// with a line naming the app.
							String trackText = describeTrack(item2);
	
							if (trackText.length() == 0) {
								trackText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
							}
	
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
	
					if (intent != null) {
						startActivity(intent);
					}
				}
				result = true;
				break;
				
				// Groups 14 and 15 both play the chosen track.
				case 14:
					playTrackAt(trackIndex);
					result = true;
					break;
				case 15:
					playTrackAt(trackIndex);
					result = true;
					break;
				case 16:
					// Pause is sent only when the chosen row is the current track of the list the
					// service is playing. The service is un-suspended first so that it acts on the
					// command.
					if (audioService != null && playlist != null) {
						boolean isCurrentTrack = playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(trackIndex);
						if (isCurrentTrack) {			
							audioService.refreshPlaylist();
							audioService.setSuspended(false);
							
							Intent intent = new Intent(audioService.getPauseAction(), null, Radio56931.this, audioService.getClass());
							startService(intent);
						}
					}
					result = true;
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean isCurrentTrack = playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(trackIndex);
						if (isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setSuspended(false);
	
							Intent intent = new Intent(audioService.getStopAction(), null, Radio56931.this, audioService.getClass());
							startService(intent);	
						}
					}
					result = true;
					break;
				case 18:
					// For the service's current track, the playback position and the cache
					// progress are both reset. For any other track, only the cache progress is
					// reset when the cache service is bound. The rows are redrawn only if
					// something was reset.
					if (audioService != null && playlist != null) {
						boolean isCurrentTrack = playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(trackIndex);
						boolean listChanged = false;
						if (isCurrentTrack) {			
							audioService.refreshPlaylist();
							audioService.setSuspended(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(trackIndex),
										0);
							}
							listChanged = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(trackIndex),
									0);
							listChanged = true;
						}
	
						if (listChanged) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					result = true;
					break;
				case 11:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(trackIndex);
						// Only cacheable, non-live tracks are downloaded. The bound cache service
						// is used when it exists; otherwise a DOWNLOAD intent with AUTOPLAY true
						// starts the service.
						if (trackItem != null && trackItem.isCacheable()
								&& !trackItem.getSourceType().isLiveStream()) {
							boolean current = false;
							if (audioCacheService != null) {
								audioCacheService.download(trackItem.getUri(), current, true);
							} else {	
								Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", trackItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
								startService(intent);
							}	
						}
					}
					result = true;
					break;
				// This is the same as group 11, except that AUTOPLAY is false.
				case 12:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(trackIndex);
						if (trackItem != null && trackItem.isCacheable()
								&& !trackItem.getSourceType().isLiveStream()) {
							boolean current = false;
							if (audioCacheService != null) {
								audioCacheService.download(trackItem.getUri(), current, false);
							} else {	
								Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", trackItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
								startService(intent);
							}	
						}
					}
					result = true;
					break;
				// Cancelling works only through the bound cache service; there is no intent
				// fallback here.
				case 13:
					if (playlist != null) {
						AudioCacheService svcCache = audioCacheService;
						if (svcCache != null) {
							AudioItem trackItem = playlist.getItem(trackIndex);
							if (trackItem != null) {
								svcCache.cancelDownload(trackItem.getUri());
							}
						}
					}
					result = true;
					break;
				// The cache is deleted through the bound service when there is one, otherwise
				// through a DELETE intent naming the track's URI.
				case 19:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(trackIndex);
						if (trackItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(trackItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", trackItem.getUri());
								startService(intent);
							}
						}
					}
					result = true;
					break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
        
        // The radio controls layout is inflated into the stub. An inflatedId of -1 (View.NO_ID)
        // keeps the stub's own id off the inflated view.
        ViewStub stubView = (ViewStub) findViewById(R.id.music_controls);
        if (stubView != null) {
        	stubView.setLayoutResource(R.layout.radio_controls);
        	final int inflatedId = -1;
        	stubView.setInflatedId(inflatedId);
        	View inflatedView = stubView.inflate();
        	if (inflatedView == null) {
        		stubView.setVisibility(View.GONE);
        	} else {
        		TextView trackTitleView = (TextView) inflatedView.findViewById(R.id.track_title);
        		if (trackTitleView != null) {
        			try {
        				// If the colour can't be parsed, the exception is swallowed and the title
        				// keeps its layout colour.
        				trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
        			} catch (IllegalArgumentException e) {
        				
        			}
        		}
        	}
        }
        
        // The buttons are cached here; updatePlayPauseButtons looks them up again if they are
        // still null.
        if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
        	stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
        	stopButton.setOnClickListener(this);
        }
		
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeIndex(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			final boolean useLogo = themeHelper.usesLogo(this, "list");
			ActionBarHelper.setBackground(actionBar, false, useLogo);
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView listView = getListView();
		// The context menu is registered on the list, so onCreateContextMenu gets
		// AdapterContextMenuInfo.
		registerForContextMenu(listView);
		
		View frostView = findViewById(R.id.background_frosting);
		if (frostView != null) {
			// An ARGB colour with alpha 0x7F, which is about half transparent.
			final int frostingColor = 0x7F333333;
			frostView.setBackgroundColor(frostingColor);
		}
		
		// True when an info dialog was pending or shown before recreation. It makes loadPlaylist
		// pass a maximum age of 0 instead of one day.
		boolean revertToDefault = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			revertToDefault = pendingTrackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The restored title is shown at once, before any service broadcast arrives.
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsPlaylistSync = false;
		
		// While the manager is still loading or expanding, no new request is sent. A fresh start
		// only decides whether the refresh action applies, and the spinner is shown only for an
		// expansion.
		if (Radio56931_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio56931_track_types, R.array.Radio56931_track_files);
			}
			
			if (Radio56931_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			// Expandable playlists are loaded asynchronously with a maximum age of
			// DateUtils.DAY_IN_MILLIS (86,400,000 ms), or 0 when restoring an info dialog. Other
			// playlists are built synchronously from the resource arrays below and shown right
			// away.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio56931_track_types, R.array.Radio56931_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist((showingTrackInfo || revertToDefault) ? 0L
						: DateUtils.DAY_IN_MILLIS);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Radio56931/radio_playlist_339320_315366_56931")
						.addTracks(this, R.array.Radio56931_track_files,
								R.array.Radio56931_track_titles,
								R.array.Radio56931_track_descriptions,
								R.array.Radio56931_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

				refreshListView(listView);
			}
		}
		
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleTracker.onCreate(this);
		AnalyticsHelper.init(this);
		
		// The rotation is recorded when the activity is created; it isn't read elsewhere in this
		// class.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		ContextMenu.ContextMenuInfo info = menuInfo;
		// This cast depends on the menu being registered on the list view in onCreate.
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)info;
		int trackIndex = adapterInfo.position + listOffset;
		// An index outside the playlist produces an empty menu.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				
				// Items use the adapter position as their id; onContextItemSelected adds
				// listOffset back, and the group number picks the action.
				menu.add(6,
						adapterInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry needs a phone radio; the notification and alarm entries only need
			// their flags.
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1,
						adapterInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2,
						adapterInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3,
						adapterInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4,
						adapterInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Dialog id 0 comes from DialogFactory. INFO_DIALOG keeps its inflated view in
		// trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can read its scroll
		// position.
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			Dialog d = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio56931ClickListener(this))
				.setOnCancelListener(new Radio56931CancelListener(this))
				.create();
			dialog = d;		
			break;
		// An indeterminate spinner shown while the track metadata is fetched; cancelling it goes
		// through Radio56931CancelTaskListener.
		case FETCH_INFO_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);					
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio56931CancelTaskListener(this));
			
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item is kept only when the share provider is enabled, which it isn't by
		// default. Its intent is built once, at menu creation.
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				Intent intent = createShareIntent();
				actionProvider.setShareIntent(intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The default options are appended after the radio list items.
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists. A spinner requested before the
		// menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
				
		super.onDestroy();

		// A running metadata task is cancelled so it doesn't report to a destroyed activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;

		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The track index is the row position plus listOffset; negative indices are ignored.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop:
			final AudioService svc = audioService;
			if (svc != null) {
				Intent intent = new Intent(svc.getStopAction(), null, Radio56931.this, svc.getClass());
				startService(intent);
			}
			result = true;
			break;
		// The list scroll position is saved before the expansion rebuilds the list, so
		// refreshListView can restore it.
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			result = true;
			break;
		// The repeat items count as handled only when a playlist exists; otherwise they fall
		// through to ActionBarHelper.
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		// The shuffle items apply the mode but leave result false, so ActionBarHelper and the
		// superclass still see the item.
		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.goto_current_track:
			// The list jumps to the current track only when the service plays this list and the
			// index is valid; for example, index 7 with offset 0 selects row 7. In every other
			// case a no-current-track toast is shown.
			if (playlist != null && audioService != null && isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				result = true;
				break;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}

		// Items not handled above go to ActionBarHelper first, then to the superclass.
		if (!result) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				result = true;
			} else {
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}
	
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		
		// The scroll position, player state and current index are saved whenever the activity
		// leaves the foreground.
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section of the info dialog (artist, album, year, shoutcast, description) follows
		// the same rule: an empty field hides its heading, rule and text, and a non-empty one
		// fills and shows them. The title instead falls back to a placeholder string.
		if (id == INFO_DIALOG) {
			// Nothing is filled unless the dialog is flagged as showing and its view was inflated
			// in onCreateDialog.
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackTitleTV = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (trackTitleTV != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
						trackTitleTV.setText(getString(R.string.track_has_no_title));
					} else {
						trackTitleTV.setText(trackInfoTitle);
					}
				}
				View artistHeader = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistRule = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTV = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.GONE);
					}

					if (artistRule != null) {
						artistRule.setVisibility(View.GONE);
					}

					if (artistTV != null) {
						artistTV.setVisibility(View.GONE);
					}
				} else {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.VISIBLE);
					}

					if (artistRule != null) {
						artistRule.setVisibility(View.VISIBLE);
					}

					if (artistTV != null) {
						artistTV.setText(trackInfoArtist);
						artistTV.setVisibility(View.VISIBLE);
					}
				}
				View albumHeader = trackInfoView
						.findViewById(R.id.album_heading);
				View albumRule = trackInfoView.findViewById(R.id.album_line);
				TextView albumTV = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.GONE);
					}

					if (albumRule != null) {
						albumRule.setVisibility(View.GONE);
					}

					if (albumTV != null) {
						albumTV.setVisibility(View.GONE);
					}
				} else {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.VISIBLE);
					}

					if (albumRule != null) {
						albumRule.setVisibility(View.VISIBLE);
					}

					if (albumTV != null) {
						albumTV.setText(trackInfoAlbum);
						albumTV.setVisibility(View.VISIBLE);
					}
				}
				View yearHeader = trackInfoView.findViewById(R.id.year_heading);
				View yearRule = trackInfoView.findViewById(R.id.year_line);
				TextView yearTV = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() == 0) {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.GONE);
					}

					if (yearRule != null) {
						yearRule.setVisibility(View.GONE);
					}

					if (yearTV != null) {
						yearTV.setVisibility(View.GONE);
					}
				} else {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.VISIBLE);
					}

					if (yearRule != null) {
						yearRule.setVisibility(View.VISIBLE);
					}

					if (yearTV != null) {
						yearTV.setText(trackInfoYear);
						yearTV.setVisibility(View.VISIBLE);
					}
				}
				View shoutcastHeader = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastRule = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastTV = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null
						|| trackInfoShoutcast.length() == 0) {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.GONE);
					}

					if (shoutcastRule != null) {
						shoutcastRule.setVisibility(View.GONE);
					}

					if (shoutcastTV != null) {
						shoutcastTV.setVisibility(View.GONE);
					}
				} else {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.VISIBLE);
					}

					if (shoutcastRule != null) {
						shoutcastRule.setVisibility(View.VISIBLE);
					}

					if (shoutcastTV != null) {
						shoutcastTV.setText(trackInfoShoutcast);
						shoutcastTV.setVisibility(View.VISIBLE);
					}
				}
				View descriptionHeader = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionRule = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionTV = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription == null
						|| trackInfoDescription.length() == 0) {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.GONE);
					}

					if (descriptionRule != null) {
						descriptionRule.setVisibility(View.GONE);
					}

					if (descriptionTV != null) {
						descriptionTV.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.VISIBLE);
					}

					if (descriptionRule != null) {
						descriptionRule.setVisibility(View.VISIBLE);
					}

					if (descriptionTV != null) {
						descriptionTV.setText(trackInfoDescription);
						descriptionTV.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (sv != null) {
							// The scroll task is posted instead of run directly, so it executes
							// after the current pass over the dialog's views.
							sv.post(new Radio56931ScrollTask(this, sv));
						}
					}
				}
			}
		} else if (id == FETCH_INFO_DIALOG) {
			// The fetch method depends on the item. Live streams use RemoteInfoTask with a stream
			// listener. Asset tracks open a file descriptor from the app's assets, prefixed with
			// the playlist folder; for example, folder "music" and URI "a.mp3" open "music/a.mp3",
			// and a null or empty folder adds no prefix. Other tracks use RemoteInfoTask2. The
			// running task is kept in infoTask so onDestroy can cancel it.
			AudioItem trackItem = pendingTrackItem;
			
			if (trackItem != null) {
				if (trackItem.getSourceType().isLiveStream()) {
					pendingTrackItem = trackItem;
					StreamMetadataListener meta = new StreamMetadataListener(this, trackItem);
					RemoteInfoTask task = new RemoteInfoTask(meta);
					infoTask = task;
					task.execute(trackItem.getUri());
				} else {
					pendingTrackItem = trackItem;
					Radio56931MetadataCallback callback = new Radio56931MetadataCallback(this, trackItem);
					if (trackItem.isAsset()) {
					// Asset
					AssetInfoTask assetTask = new AssetInfoTask(callback);
					infoTask = assetTask;
					
					try {
						String fn = trackItem.getUri();
						String dir = playlist != null ? playlist.getFolder() : null;
						if (dir != null && !dir.equals("")) {
							fn = dir + '/' + fn;
						}
						AssetFileDescriptor afd = getAssets().openFd(fn);
						assetTask.execute(afd);
					} catch (IOException ex) {
						ex.printStackTrace();
						infoTask = null;
						pendingTrackItem = null;
						if (handler != null) {
							Runnable runnable = new Radio56931ShowItemTask(this, trackItem);
							handler.post(runnable);
						}
					}
					} else {
						// Remote stream
						RemoteInfoTask2 task = new RemoteInfoTask2(callback);
						infoTask = task;
						task.execute(trackItem.getUri());
					}
				}
			} else {
				// With no pending item to fetch, an error runnable is posted.
				if (handler != null) {
					Runnable runnable = new Radio56931ErrorTask(this);
					handler.post(runnable);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		
		result = super.onPrepareOptionsMenu(menu);
		return result;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on restart. An EXPANDED status starts the
		// expansion again, and a SAVED status reloads the saved playlist.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio56931_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Reload if older than 24 hours
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only the list state is restored here; onCreate already reads the other keys, and the
		// list state is applied in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The saved scroll state is applied once and then cleared, so later resumes keep the
		// user's scroll position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The keys written below must match those read in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is saved only while it is showing; otherwise the previously
		// saved value is kept.
		if (showingTrackInfo && trackInfoView != null) {
			View container = trackInfoView.findViewById(R.id.scrollview);
			if (container != null) {
				trackInfoScrollY = container.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
		
		// The default play mode is re-read from preferences on every start.
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
		// Each receiver is registered only when its field is null; onStop unregisters it and nulls
		// the field, so each start/stop pair registers once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio56931$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		// The audio service is bound only if it isn't bound and no bind is pending. The START
		// intent carries player type 3 like the play commands.
		if (!serviceBound && !bindRequested) {
				bindRequested = true;
				Intent serviceIntent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
				serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start and unbound unconditionally in onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio56931$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio56931$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// The UI is refreshed right away; while audioService is still null this does nothing,
		// until the connection and broadcasts fill it in.
		updatePlaybackUi();
	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// The playlist is saved on stop unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio56931_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Both bind flags are cleared so that the next onStart binds the audio service again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		unbindService(cacheConnection);
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		if (timeCurrentView != null) {
			// Pending once-a-second progress updates are removed so they don't run while the
			// activity is stopped.
			timeCurrentView.removeCallbacks(progressUpdater);
		}
		// The view references are dropped; setTrackTitle and the receivers look them up again, and
		// updatePlaybackUi resets the title when trackTitleView is null.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		
		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The result has the form "Title (Album, Artist, Year)", leaving out empty parts, with the URI
	 * appended for web links; for example, title "A", artist "B", year "C" and no album give "A
	 * (B, C)". Without a title the URI alone is used, and the result is always wrapped in the
	 * listening_to string.
	 */
	private String describeTrack(AudioItem audioItem) {
		String result2 = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				result2 = title;
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					result2 += " (";
	
					if (hasAlbum) {
						result2 += album;
						if (hasArtist) {
							result2 += ", " + artist;
						}
						if (hasYear) {
							result2 += ", " + year;
						}
					} else if (hasArtist) {
						result2 += artist;
						if (hasYear) {
							result2 += ", " + year;
						}
					} else if (hasYear) {
						result2 += year;
					}
	
					result2 += ")";
				}
				if (audioItem.isWebLink()) {
					if (result2.length() > 0) {
						result2 += " ";
					}
	
					result2 += audioItem.getUri();
				}
			} else {
				title = audioItem.getUri();
				if (title != null && title.length() > 0) {
					result2 = audioItem.getUri();
				}
			}
		}
	
		String msg = getString(R.string.listening_to, result2);
		return msg;
	}

	/**
	 * Requires mounted external storage and a valid, non-live track. Ringtones also need
	 * telephony, while notification and alarm sounds do not. The item, the playlist folder and the
	 * type are handed to SetRingtoneService; each failure shows a toast instead.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = (playlist.isValidIndex(trackIndex)) ? playlist.getItem(trackIndex)	: null;
				if (audioItem != null) {
					if (audioItem.getSourceType().isLiveStream()) {
						Toast
								.makeText(
										this,
										getString(
												R.string.unable_to_set_live_stream,
												getRingtoneTypeName(ringtoneType)),
										Toast.LENGTH_LONG).show();
					} else if (hasTelephony()
							|| ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(
								this, SetRingtoneService.class);
						intent.putExtra(
								"com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						intent.putExtra(
								"com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast
					.makeText(
							this,
							getString(R.string.unable_to_set_no_external_storage,
									getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Defaults to true when there is no TelephonyManager; returns false only for PHONE_TYPE_NONE.
	 */
	private boolean hasTelephony() {
		boolean result = true;

		TelephonyManager phoneMgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		if (phoneMgr != null)
			result = phoneMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

		return result;
	}

	private String getRingtoneTypeName(int ringtoneType) {
		String result = null;
		// Only the three RingtoneManager types used in this class have names; any other value
		// throws IllegalArgumentException.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return result;
	}

	// True when the cache service holds a file for the given URI
	boolean isCached(String uri) {
		// The checks short-circuit, so getCachedFilePath is never called without a service or with
		// a null or empty URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedFilePath(uri)).exists();
	}

	// Carries the service's current track and state over to the given playlist
	// when the service plays the same list, then hands the playlist to the service.
	void syncWithService(Playlist newPlaylist) {
		// This does nothing when the service or the new playlist is null.
		if (audioService != null && newPlaylist != null) {
			Playlist svcPlaylist = audioService.getPlaylist();
			if (svcPlaylist != null) {
				Playlist.checkState();
				// If the service's list equals the activity's current playlist, the index is not
				// carried over; only the state is. If the service plays a different list, the
				// method returns without handing over the new playlist at all.
				if (!svcPlaylist.isEqualTo((Object) playlist)) {
					if (!svcPlaylist.matches(newPlaylist)) {
						return;
					}
					int idx = svcPlaylist.getCurrentIndex();
					// If the service's index doesn't point at the item it is actually playing,
					// that item is searched for in the new list, first by item and then by URI. A
					// result of -1 leaves the new list's index unchanged.
					if (idx == -1 || !AudioItem.isSameTrack(svcPlaylist.getItem(idx),
							audioService.getCurrentItem())) {
						AudioItem svcAudioItem = audioService.getCurrentItem();
						if (svcAudioItem != null) {
							idx = newPlaylist.indexOf(svcAudioItem);
							if (idx == -1) {
								idx = newPlaylist.indexOfUri(svcAudioItem.getUri());
							}
						} else {
							idx = -1;
						}
					}
					if (newPlaylist.isValidIndex(idx)) {
						newPlaylist.setCurrentIndex(idx);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// This point is also reached when the service had no playlist, so the new list becomes
			// the service's list.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private void loadPlaylist(long maxAge) {
		// This is asynchronous: the manager reads the JSON file only if it isn't older than maxAge
		// milliseconds. The activity's playlist stays unchanged until a PLAYLIST_LOADED broadcast
		// reaches the receiver.
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.action.LOAD",
				null, this, Radio56931_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
				"Radio56931_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio56931_PlaylistManager.class);
		// An empty shell, with no tracks added, is published as the manager's current playlist.
		// The track resource ids are passed so the manager can fill it and save it afterwards.
		// This local variable shadows the field, which is replaced only when PLAYLIST_EXPANDED
		// arrives.
		Playlist playlist = new PlaylistBuilder(this)
				.setName("Radio56931/radio_playlist_339320_315366_56931")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (playlist != null) {
			Radio56931_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio56931_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio56931_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio56931_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio56931_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
					"Radio56931_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.action.SAVE",
				null, this, Radio56931_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
				"Radio56931_playlist.json");
		// The activity's playlist is published as the manager's current playlist before the save
		// request, so the manager saves this list.
		Radio56931_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void refreshListView(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only swap its playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56931));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position that savePlaybackState wrote, defaulting to the top (0,
			// 0).
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// On a pending sync, playback restarts from track 0 when the service is idle, or when
			// it is active on a different list. The flag is then cleared, so this happens at most
			// once per request.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean playlistChanged = !playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && playlistChanged)) {
					// Restart if nothing is playing or the playlist has changed
					playTrackAt(0);
				}
				
				// Sync is complete
				needsPlaylistSync = false;
			}
			// A new cache sync task starts on every refresh; only the latest is kept for onStop to
			// cancel.
			cacheSyncTask = new Radio56931CacheSyncTask();
			cacheSyncTask.radio = this;
			cacheSyncTask.execute();
		}
	}

	private void savePlaybackState() {
		// Saves the first visible row and its pixel offset; for example, row 12 scrolled 30 px up
		// stores listIndex 12 and listTop -30. commit writes synchronously.
		final int idx = getListView().getFirstVisiblePosition();
		final View top = getListView().getChildAt(0);
		final int offset = (top == null) ? 0 : top.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", idx);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	private void showRefreshProgress() {
		// Before the menu exists, the request is only recorded; onCreateOptionsMenu shows the
		// spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}
	
	final void updatePlaybackUi() {
		if (audioService != null) {
			// Only acts while the service plays this list. The title is set only when
			// trackTitleView was cleared, for example by playTrackAt or onStop. A position of -1
			// is shown as 0:00.
			if (isPlayingPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int pos = audioService.getCurrentPosition();
					if (pos != -1) {
						setElapsedTime(TimeFormatter.format(pos));
					} else {
						setElapsedTime("0:00");
					}
					if (audioService.isPlaying()) {
						if (timeCurrentView != null) {
							// Any pending update is removed before posting, so repeated calls keep
							// a single updater due one second later.
							timeCurrentView.removeCallbacks(progressUpdater);
							timeCurrentView.postDelayed(progressUpdater, 1000L);
						}
					}
				} else {
					setElapsedTime("0:00");
				}
				
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The mode goes to both the activity's list and the service's list, and is stored as
	 * PLAYLIST_MODE in the shared AudioActivity preferences.
	 */
	private void applyPlaylistMode(PlaylistMode currentMode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(currentMode);
		}
		
		Playlist svcPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (svcPlaylist != null) {
			svcPlaylist.setPlaylistMode(currentMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", currentMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showMessage(msg);
		}
	}

	private void applyRepeatMode(RepeatMode currentMode, String msg) {
		// The repeat mode goes to the service and the activity's list, and is stored as
		// REPEAT_MODE next to PLAYLIST_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(currentMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(currentMode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", currentMode.name());
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0) {
			showMessage(msg);
		}
	}

	private void showMessage(String msg) {
		if (msg != null && msg.length() > 0) {
			// A single Toast is reused, so quick successive messages replace its text instead of
			// queueing.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(msg);				
				toast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only when playing and the service plays this list; in every other case,
		// play is shown.
		boolean cond = (playing && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (cond) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (cond) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	void playTrackAt(int index) {
		if (playlist != null) {
			// The adapter item is read by list position, so this assumes listOffset is 0 and an
			// adapter is set.
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setSuspended(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, Radio56931.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the view reference makes updatePlaybackUi set the new track's title.
			trackTitleView = null;
			// Without a binding, the play intent itself is used to bind, and the UI is updated
			// when the connection arrives.
			if (!serviceBound) {
				// First time
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		boolean result = false;

		if (audioService != null && playlist != null) {
			// True only when both exist and the service's playlist matches this one.
			result = playlist.matches(audioService.getPlaylist());
		}

		return result;
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode currentMode = null;
		
		// Precedence: the activity's playlist, then the service, then SEQUENTIAL.
		if (currentMode == null) {
			if (playlist != null) {
				currentMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				currentMode = audioService.getPlaylistMode();
			} else {
				currentMode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return currentMode;
	}

	void setElapsedTime(String timeStr) {
		if (timeCurrentView == null) {
			// The view is looked up lazily because onStop can leave it null.
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeStr);
		}
	}
	
	void setTrackTitle(String text) {
		// statusText is recorded even when the view is missing, so onSaveInstanceState keeps the
		// title.
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	private Intent createShareIntent() {
		AudioService audioService = this.audioService;
		String trackText = "";
		// The service's now-playing text is used unless it is the no-track string, with the URI
		// appended for web links. Otherwise the playlist's current item is described. An empty
		// result falls back to a line naming the app.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				trackText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isWebLink()) {
				if (trackText.length() > 0) {
					trackText += " ";
				}
				trackText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackText = describeTrack(playlist.getCurrentItem());
		}

		if (trackText.length() == 0) {
			trackText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackText);
		return intent;
	}

}
