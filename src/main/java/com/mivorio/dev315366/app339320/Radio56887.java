/*
 * A list screen for a radio playlist that drives a bound audio playback service and an audio cache
 * service. The playlist is either built directly from resource arrays or, when expandable, loaded
 * and expanded by the Radio56887_PlaylistManager service. That service reports back through
 * broadcasts, handled by receiver classes that call this activity's package-visible fields and
 * static helpers. onStart binds both services and registers the three receivers, and onStop saves
 * the playlist, unbinds the services and unregisters the receivers. Context-menu groups route list
 * rows to playback, caching, sound setting, sharing and track info, while shuffle and repeat modes
 * are written to the playlist, the service and shared preferences together.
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

public class Radio56887 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_COPYING_FILES = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate and
	 * onRestoreInstanceState.
	 */
	private static final String STATE_LIST_STATE = "listState";
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_START_PROGRESS_ACTION = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_STATUS_TEXT = "StatusText";
	/**
	 * File name that the playlist manager is given when saving, loading and expanding this
	 * screen's playlist.
	 */
	private static final String PLAYLIST_NAME = "Radio56887_playlist.json";
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Stays -1 until onCreate asks ActionBarHelper for the theme id.
	 */
	int themeId = -1;
	private Radio56887$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio56887$AudioServiceReceiver audioServiceReceiver;
	private Radio56887$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Overwritten from PodcastPreferences in every onStart.
	 */
	private SourceType playbackSource = SourceType.STREAM;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private static boolean defaultFlag = true;
	private Toast toast = null;
	/**
	 * Decides in onStart whether the cache connection is bound and in onStop whether it is
	 * unbound; onStop resets it to false.
	 */
	boolean cacheFlag;
	private View trackInfoView;
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * When true, onPrepareDialog fills the track info dialog from the trackInfo fields; it is also
	 * saved and restored with the instance state.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	/**
	 * bound and connecting keep onStart from binding the player service twice; onStop clears both
	 * after unbinding.
	 */
	boolean bound = false;
	private boolean connecting = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	/**
	 * True when the resource arrays describe a playlist that the manager must expand. It decides
	 * between a manager load and a direct build in onCreate, and it gates saving in onStop and
	 * reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner requested before the menu existed, so onCreateOptionsMenu can start it
	 * once refreshMenuItem is found.
	 */
	private boolean startProgressWhenReady;
	boolean unusedFlag = false;
	Playlist playlist;
	/**
	 * List scroll state taken from the bundle; the next onResume applies it and clears it.
	 */
	private Parcelable savedListState;
	/**
	 * Added to adapter positions to get playlist indices, and subtracted again when scrolling to
	 * the current track.
	 */
	private int listOffset;
	private final Handler handler = new Handler();
	/**
	 * When set, the next refreshList starts track 0 if the service is idle or busy with another
	 * list; onCreate clears it.
	 */
	boolean pendingPlayerSync;
	@SuppressWarnings("unused")
	private boolean configurationChanging;
	/**
	 * Rotation of the default display, recorded at the end of onCreate.
	 */
	private int displayRotation = -1;
	PendingTask pendingExpandTask;
	/**
	 * Started by each refreshList and cancelled in onStop.
	 */
	private RadioCacheSyncTaskV2 loadPlaylistTask;
	/**
	 * Last text written to the track title. It is kept in the bundle, and the receivers compare it
	 * with the no-track string.
	 */
	String statusText;
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView backgroundImage;
	/**
	 * Connection for the player bind in onStart and playTrackAt and the unbind in onStop; the
	 * cache bind uses unusedConnection.
	 */
	private ServiceConnection playerConnection = new RadioServiceConnection2(this);
	private ServiceConnection unusedConnection = new RadioCacheConnection56887(this);
	/**
	 * Started when playback pauses and stopped on playing, preparing and stopping by the broadcast
	 * handlers.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new RadioBlinkRunnable3(this));
	/**
	 * Posted on the time view one second ahead while playing; onStop removes it.
	 */
	Runnable positionUpdater = new RadioProgressRunnable2(this);
	
	/**
	 * Builds the now-playing line: the title, then album, artist and year joined by commas in
	 * parentheses, then the URI if the item shows it, all wrapped in the listening_to string. For
	 * example, title T with artist A, year Y and no album gives "T (A, Y)". Without a title, the
	 * URI alone is used, and a null item yields the empty string inside the format.
	 */
	private String formatNowPlaying(AudioItem item) {
		String nowPlaying = "";
		
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					nowPlaying += " (";
					if (hasAlbum) {
						nowPlaying += album;
						if (hasArtist) {
							nowPlaying += ", " + artist;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (hasArtist) {
						nowPlaying += artist;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (hasYear) {
						nowPlaying += year;
					}
						
					nowPlaying += ")";
				}
				// The URI follows a single space, so a titled item can end up as "T (A) uri".
				if (item.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
			else {
				// Without a title the album, artist and year are skipped entirely, even when the
				// item has them.
				String path = item.getUri();
				if (path != null && path.length() > 0) {
					nowPlaying = item.getUri();
				}
				else {
					nowPlaying = "";
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper gets the event before the default handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons. Play, pause and stop are sent to the audio service as intents.
	 * Prev and next step the service only when it is playing this playlist; otherwise they just
	 * move the local current index and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service receives this activity's playlist and updates before the play
					// intent, so play starts this list at its current index, or at 0 without a
					// playlist.
					audioService.setPlaylist(playlist);
					audioService.update();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					// PLAYER_TYPE 3 is the same value that onStart sends with the bind.
					intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// isPlayingThisPlaylist is true only when audioService is non-null, which guards
				// the service call.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						// Only the highlighted row changes here; no playback starts while the
						// service is on another list.
						playlist.moveToPrevious();
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffled, so the next tap switches back
				// to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// each tap moves the playlist's repeat mode on: off, one track, all tracks
				final RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				// Without a playlist the cycle starts from OFF, and setRepeatMode still updates
				// the service and the preferences.
				switch (mode) {
					case OFF: setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
					case ONE_TRACK: setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;
					case ALL_TRACKS: setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
					default: break;
				}
			}
		}
	}

	/**
	 * False when either the service or the playlist is missing; otherwise Playlist.matches
	 * decides. The receivers use this check to filter broadcasts.
	 */
	final boolean isPlayingThisPlaylist() {
		if (audioService != null && playlist != null) {
			return playlist.matches(audioService.getPlaylist());
		}
		return false;
	}
	
	/**
	 * The item id carries the adapter row and the group id selects the action. An id equal to
	 * INVALID_POSITION, or an unknown group, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		final int index = item.getItemId();

		if (index != AdapterView.INVALID_POSITION) {
			// listOffset turns the row back into a playlist index, the reverse of the subtraction
			// in goto_current_track.
			final int position = index + listOffset;

			switch (item.getGroupId()) {
			// Groups 1 to 3 act only when their feature flag is set; the same flags decide whether
			// onCreateContextMenu adds these items.
			case 1: if (ringtoneEnabled) {
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
			case 2: if (notificationEnabled) {
						setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
			case 3: if (alarmEnabled) {
						setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
			// Shares the formatted item text, or the listening_to text with the action bar title
			// when the formatted text is empty; a missing playlist or item only shows a toast.
			case 4: if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String trackName = formatNowPlaying(audioItem);
								if (trackName.length() == 0) {
									trackName = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, trackName);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
			// Live streams and other items take the same path here: the item is stored for
			// onPrepareDialog, which picks the fetching task by item type.
			case 6: if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioItem.getType().isLiveStream()) {
								trackInfoItem = audioItem;
								showDialog(DIALOG_GETTING_TRACK_INFO);
							}
							else {
								trackInfoItem = audioItem;
								showDialog(DIALOG_GETTING_TRACK_INFO);
							}
						}
					}
					break;
			case 11: if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						// Only cacheable, non-live items are downloaded. The bound cache service
						// is called directly, otherwise an intent starts the service. Group 11
						// asks for autoplay and group 12 does not.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							}
							else {
								final Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
			case 12: if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							}
							else {
								final Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13: if (playlist != null && audioCacheService != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
			// Groups 14 and 15 both start playback at the chosen index.
			case 14: playTrackAt(position);
					break;
			case 15: playTrackAt(position);
					break;
			// Pause and stop act only when the chosen row is the current track of the playlist the
			// service is playing; autoplay is switched off first.
			case 16: if (audioService != null && playlist != null && (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))) {
						audioService.update();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
			case 17: if (audioService != null && playlist != null && (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))) {
						audioService.update();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
			// Resets the item's cache status to 0, first releasing the player when that row is the
			// track being played. The rows are redrawn only when the player was released or a
			// status was reset.
			case 18: if (audioService != null && playlist != null) {
						boolean doNotify = false;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.update();
							audioService.setAutoPlay(false);
							audioService.release();
							if (audioCacheService != null) {
								audioCacheService.setStatus(playlist.getCacheKey(position), 0);
							}
							doNotify = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setStatus(playlist.getCacheKey(position), 0);
							doNotify = true;
						}
						if (doNotify) {
							final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
			// Deletes the cached copy, directly when the cache service is bound and otherwise
			// through a DELETE intent that starts it.
			case 19: if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.delete(audioItem.getUri());
							}
							else {
								final Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
			default: handled = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the controls, theme and background, and restores dialog and status state from the
	 * bundle. It then obtains a playlist. If the manager is idle, it either asks the manager to
	 * load an expandable list or builds a fixed list from resource arrays. If the manager is
	 * already loading, it only sets the refresh flags and spinner and waits for the broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// With NO_ID the inflated controls root keeps the id from its own layout.
		final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			final View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				final TextView tv = (TextView)inflated.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						tv.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException ex) {
						// keep the default text color
					}
				}
			}
		}
	
		// The buttons are looked up once and use this activity as click listener;
		// updatePlaybackButtons repeats the lookup if they are still null.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {			
			ActionBarHelper.configure(bar, false, themeHelper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}
		
		final ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageHelper.loadBitmapInto(backgroundImage, this.getResources(), R.drawable.radio56887_background_image);
		}
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// An ARGB color with alpha 0x7f, so the background image stays partly visible through
			// the frosting.
			frosting.setBackgroundColor(0x7f333333);
		}
		
		boolean autoExpand = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
			trackInfoItem = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
			// A pending track info fetch or an open info dialog changes the maximum age passed to
			// loadPlaylist below from one day to 0.
			autoExpand = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			if (statusText != null) {
				// Puts the saved text back in the title without asking the service.
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean(STATE_START_PROGRESS_ACTION);
			needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
		}
		// Cleared on every creation, so refreshList does not auto-play a restored list.
		pendingPlayerSync = false;

		// While the manager is loading, its broadcast will deliver the playlist, so no new load or
		// build starts here.
		if (!Radio56887_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio56887_track_types, R.array.Radio56887_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// a saved playlist may be up to one day old, unless track info is being restored
				loadPlaylist(!showingTrackInfo && !autoExpand ? 86400000L : 0);
			}
			else {
				// A non-expandable list is built at once from the resource arrays, with repeat OFF
				// and getPlaylistMode, which falls back to the service mode or SEQUENTIAL because
				// playlist is still null.
				playlist = new PlaylistBuilder(this).setPath("Radio56887/radio_playlist_339320_315366_56887")
							.setTracks(this, R.array.Radio56887_track_files, R.array.Radio56887_track_titles, R.array.Radio56887_track_descriptions, R.array.Radio56887_track_types)
							.setLoadMode(PlaylistLoadMode.AUTOMATIC)
							.setPlaylistMode(getPlaylistMode())
							.setRepeatMode(RepeatMode.OFF)
							.setOwnerClassName(this.getClass().getName())
							.build();
				refreshList(listView);
			}
		}
		else {
			// After a restore the bundle already supplied these flags, so they are recomputed only
			// on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio56887_track_types, R.array.Radio56887_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio56887_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this);
		AnalyticsHelper.onCreate(this);
		final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds the info item and the enabled sound and share items. Each uses the row as item id and
	 * the action as group id, matching onContextItemSelected. An invalid index gets no items, and
	 * the ringtone item also requires a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast assumes the menu comes from the list view registered in onCreate.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		final int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);
			if (item != null) {
				final String title = item.getTitle();
				menu.setHeaderTitle(title);
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled) {
				if (isCellularAvailable()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * DIALOG_TRACK_INFO keeps its inflated view in trackInfoView so that onPrepareDialog and
	 * onSaveInstanceState can reach its fields. DIALOG_GETTING_TRACK_INFO is an indeterminate
	 * progress dialog whose cancel listener receives this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
		case DIALOG_COPYING_FILES:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new RadioDialogClickListenerV2(this))
					.setOnCancelListener(new RadioCancelListenerV2(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			dialog = new ProgressDialog(this);
			final ProgressDialog pd = (ProgressDialog)dialog;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new RadioTaskCancelListenerV2(this));
			break;
		default: dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Two menu resources are inflated into one menu, and the share and refresh items are removed
	 * when their flags are off. A spinner requested before the menu existed starts here through
	 * startProgressWhenReady.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareActionEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				
				Intent shareIntent = createShareIntent();
				shareProvider.setShareIntent(shareIntent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track info task, drops the service reference and clears the background
	 * drawables; unbinding happens earlier, in onStop.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		final AudioService service = audioService;
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;		
				
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A tap starts playback at the matching playlist index; negative indices are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int index = position + listOffset;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Unhandled items fall through to ActionBarHelper and then the superclass. The shuffle items
	 * change the mode but still report unhandled, so the later handlers see them too.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.stop: 
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case R.id.refresh:
			// The position is saved first so refreshList can restore it after the expansion
			// broadcast.
			saveListState();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				final AudioService svc = audioService;
				// Jumps only when this playlist is the one playing and its current index is valid;
				// every other case, including no playlist, ends in the no-current-track toast.
				if (svc != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default: handled = false;
		}
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list position and current track on every pause, and clears the flag that
	 * onRetainNonConfigurationInstance sets.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListState();
		configurationChanging = false;
	}

	/**
	 * For the info dialog, it fills each field and hides its heading, divider and text when the
	 * value is empty. For the fetching dialog, it starts a task chosen by item type, whose
	 * callback gets this activity and the item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Before info has been fetched, or before the view exists, the dialog keeps its
			// previous contents.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					// A missing title shows a placeholder string instead of hiding the row.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					}
					else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				
				final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLineView =  trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				final View albumLineView =  trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				final View yearLineView =  trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLineView =  trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLineView =  trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						
						final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// The runnable is posted to the scroll view rather than run now, so it
							// runs on a later pass of the UI thread.
							sv.post(new RadioScrollRunnableV2(this, sv));
						}
					}
				}
				else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			if (trackInfoItem != null) {
				AudioItem item = trackInfoItem;
				// Live streams fetch metadata remotely from the URI; other items read an asset
				// descriptor or a local path.
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					
					final RemoteInfoTask task = new RemoteInfoTask(new RadioMetadataCallback4(this, item));
					trackInfoTask = task;
					task.execute(item.getUri());					
				}
				else {
					trackInfoItem = item;
					final RadioTrackInfoCallbackV2 callback = new RadioTrackInfoCallbackV2(this, item);
					if (item.isAsset()) {
						final AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String path = item.getUri();
							final String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when one is set;
							// folder f and URI a.mp3 open f/a.mp3.
							if (folder != null && !"".equals(folder)) {
								path = folder + '/' + path;
							}
							task.execute(getAssets().openFd(path));
						}
						catch (IOException ex) {
							ex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new RadioTrackUpdaterV2(this, item));
							}
						}
					}
					else {
						final LocalInfoTask task = new LocalInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				// Without a stored item no task starts, and an error notifier is posted.
				if (handler != null) {
					handler.post(new RadioTrackErrorNotifier(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist it rereads the manager's last status. An expanded list is
	 * expanded again, a saved one is reloaded with the one-day age limit, and any other status
	 * does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus status = Radio56887_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Only the list state is taken here; onResume applies and clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable(STATE_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
		LifecycleHelper.onResume(this);
	}

	/**
	 * Marks a configuration change; onPause clears the flag again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Stores the list scroll state, the track info fields and dialog scroll offset, the refresh
	 * flags and the status text for onCreate and onRestoreInstanceState to read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable(STATE_LIST_STATE, savedListState);
		// The item is stored only when present, so onCreate reads null and keeps the one-day load
		// age.
		if (trackInfoItem != null) {
			outState.putParcelable(STATE_GETTING_TRACK_INFO, trackInfoItem);
		}
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is written only while the dialog shows; otherwise the key is absent
		// and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_START_PROGRESS_ACTION, startProgressWhenReady);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}

	/**
	 * Binds the player service unless it is bound or binding, binds the cache service, registers
	 * each of the three receivers once, and then refreshes the controls from the service state.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
		playbackSource = PodcastPreferences.getPlaybackSource(this);
		
		// connecting is set before the bind so that a later onStart does not bind again while this
		// bind is pending.
		if (!bound && !connecting) {
			connecting = true;
			final Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache bind depends only on cacheFlag, which onStop resets after unbinding.
		if (!cacheFlag) {
			bindService(new Intent(this, AudioCacheService.class), unusedConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			// Each receiver field is null after onStop, so each start registers new receivers that
			// the next onStop unregisters.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio56887$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio56887$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56887.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56887.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56887.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56887.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56887.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio56887$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Returns at once if the service has not been connected yet.
		refreshPlaybackUi();
	}

	/**
	 * Reverses onStart: saves an expandable playlist unless a save is running, cancels the cache
	 * sync task, unbinds, unregisters the receivers and stops position updates. trackTitleView and
	 * seekBar are dropped, so later lookups go through findViewById again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Radio56887_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (loadPlaylistTask != null) {
			loadPlaylistTask.cancel(true);
			loadPlaylistTask = null;
		}
		
		if (bound) {
			unbindService(playerConnection);
			bound = false;
			connecting = false;
		}
		if (cacheFlag) {
			unbindService(unusedConnection);
			cacheFlag = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(positionUpdater);
		}
		trackTitleView = null;
		seekBar = null;
		// Hiding the spinner also clears startProgressWhenReady.
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

	/**
	 * Asks the manager service to load the saved playlist file, with maxAge in milliseconds; its
	 * LOADED and NOT_LOADED broadcasts are handled by Radio56887$PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge) {
		final Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56887.PlaylistManager.action.LOAD", null, this, Radio56887_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Installs or updates the adapter for the current playlist, restores the saved scroll
	 * position, may start the first track, and launches a new cache sync task. A null list view
	 * skips all of it.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			final ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56887));
			}
			else {
				// A non-null adapter is assumed to be the PlaylistAdapter set above; the cast
				// throws for any other adapter type.
				final PlaylistAdapter adapter = (PlaylistAdapter)listAdapter; 
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Uses the values written by saveListState; with nothing saved the list goes to row 0
			// at offset 0.
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				final int index = settings.getInt("listIndex", 0);
				final int top = settings.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(index, top);
			}			

			if (pendingPlayerSync && playlist != null && audioService != null) {
				final Playlist pl = audioService.getPlaylist();
				final boolean playingThisList = playlist.matches(pl); 
				
				// Playback starts at track 0 when the service is idle, or active on another list.
				// The flag is cleared only once playlist and service both exist; otherwise it
				// waits for the next call.
				if (audioService.isIdle() || (audioService.isActive() && !playingThisList)) {
					playTrackAt(0);
				}
				pendingPlayerSync = false;
			}
			// The task receives this activity through its radio field before execute.
			loadPlaylistTask = new RadioCacheSyncTaskV2();
			loadPlaylistTask.radio = this;
			loadPlaylistTask.execute();
		}
	}

	/**
	 * Builds a playlist with the playlist path and no tracks, publishes it as the manager's
	 * current playlist, and asks the manager to fill it from the resource arrays and save it to
	 * PLAYLIST_NAME. The spinner runs until the EXPANDED or ERROR broadcast hides it.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56887.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56887_PlaylistManager.class);
		final Playlist pl = new PlaylistBuilder(this).setPath("Radio56887/radio_playlist_339320_315366_56887")
												.setLoadMode(PlaylistLoadMode.AUTOMATIC)
												.setPlaylistMode(getPlaylistMode())
												.setRepeatMode(RepeatMode.OFF)
												.setOwnerClassName(this.getClass().getName())
												.build();
		if (pl != null) {
			Radio56887_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56887_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56887_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56887_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56887_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			// If the builder returns null, a toast is shown and the list is redrawn with the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Builds an ACTION_SEND text. With a track in the service, it uses the now-playing text plus
	 * the URI when the item shows it. Otherwise it uses the formatted local current item, and it
	 * falls back to the action bar title when the text is empty.
	 */
	private Intent createShareIntent() {
		String trackName = "";
		if (audioService != null && audioService.hasTrack()) {
			trackName = audioService.getNowPlayingText();
			// A now-playing text X becomes listening_to(X), while the no-track text becomes empty
			// so the fallback can apply.
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, trackName);
			}
			else {
				trackName = "";
			}
			
			final AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (trackName.length() > 0) {
					trackName += " ";
				}
				trackName += audioItem.getUri();
			}
		}
		else {
			// A current index of -1 means there is no current item, so only the title fallback
			// remains.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				trackName = formatNowPlaying(playlist.getCurrentItem());
			}
		}

		if (trackName.length() == 0) {
			trackName = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, trackName);
		return intent;
	}

	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode m = null;

		if (m == null) {
			if (playlist != null) {
				m = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				m = audioService.getPlaylistMode();
			}
			else {
				m = PlaylistMode.SEQUENTIAL;
			}
		}
		return m;
	}

	/**
	 * Moves the playlist to index, hands the list to the service and sends a play intent for that
	 * index with autoplay off. The item is read from the adapter, so refreshList must have set one
	 * first. An unbound service is bound with the same intent; otherwise the controls refresh at
	 * once.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		final AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.update();
			audioService.setAutoPlay(false);
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the view makes refreshPlaybackUi rewrite the title, because it only sets
			// the title while trackTitleView is null.
			trackTitleView = null;
			if (!bound) {
				connecting = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Acts only when the service is playing this playlist. It writes the title when the title view
	 * has not been looked up, and sets the time from the service position, or 0:00 when the
	 * position is -1 or there is no track. While playing it schedules positionUpdater one second
	 * ahead, then it sets the buttons.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null) {
			if (isPlayingThisPlaylist()) {
				if (audioService.hasTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
				
					final int secs = audioService.getPosition();
					if (secs != -1) {
						setTimeText(TimeFormatter.format(secs));
					}
					else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying() && timeCurrentView != null) {
						// Removing first leaves a single pending update, however often this runs.
						timeCurrentView.removeCallbacks(positionUpdater);
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
				else {
					setTimeText("0:00");
				}
				updatePlaybackButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Looks the view up lazily, so calls made before the controls exist do nothing.
	 */
	private void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * statusText changes even without a title view, so the text still reaches onSaveInstanceState.
	 */
	private void setTrackTitle(final String name) {
		statusText = name;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(name);
		}
	}

	/**
	 * Play is shown and pause hidden unless the service is playing this playlist; the stop button
	 * is not touched.
	 */
	private void updatePlaybackButtons(boolean isPlaying) {
		final boolean playingIt = isPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingIt) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingIt) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its label and throws for any other value; setAsSound receives
	 * only these three types from the context menu groups.
	 */
	private String getTypeLabel(int ringtoneType) {
		String typeLabel;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: typeLabel = getString(R.string.ringtone); break;
			case RingtoneManager.TYPE_NOTIFICATION: typeLabel = getString(R.string.notification_sound); break;
			case RingtoneManager.TYPE_ALARM: typeLabel = getString(R.string.alarm_sound); break;

			default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeLabel;
	}
	
	/**
	 * Requires mounted external storage, a playlist and a valid index. Live streams, and ringtones
	 * on devices without a phone radio, are refused with a toast. Any other item goes to
	 * SetRingtoneService with the item, folder and type.
	 */
	private void setAsSound(int index, int ringtoneType) {
		final String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index); 
				}

				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!isCellularAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A missing telephony service counts as available; only a phone type of NONE returns false.
	 */
	private boolean isCellularAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Stores the first visible row and its top offset for refreshList's setSelectionFromTop, plus
	 * the player state name and current track. An empty list stores top 0.
	 */
	private void saveListState() {
		final int index = getListView().getFirstVisiblePosition();
		final View firstview = getListView().getChildAt(0);
		final int top = firstview == null ? 0 : firstview.getTop();

		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The playlist is published as the manager's current one before the SAVE intent, since the
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56887.PlaylistManager.action.SAVE", null, this, Radio56887_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
		Radio56887_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * If the menu item does not exist yet, the request is remembered and onCreateOptionsMenu
	 * starts the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Always clears the pending request, even when there is no menu item.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Applies the mode to the local list and to the service's list, which may be a different
	 * object, and stores the mode name under PLAYLIST_MODE. A null or empty message shows no
	 * toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		final AudioService service = audioService;
		final Playlist pl = service != null ? service.getPlaylist() : null;
		if (pl != null) {
			pl.setPlaylistMode(mode);
		}
		
		final SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * The service gets the repeat mode through its own setter rather than through its playlist;
	 * the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		final SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * One Toast is reused, so rapid taps replace its text instead of queueing new toasts.
	 */
	private void showToast(String message) {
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

	static String formatTime(int seconds) {
		return TimeFormatter.format(seconds);
	}

	/**
	 * Package-visible static helpers like this one let the receiver classes reach private members.
	 */
	static void refreshListFor(Radio56887 radio, ListView listView) {
		radio.refreshList(listView);
	}

	static boolean isSeekEnabled() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the cached file path
	 * exists on disk.
	 */
	static boolean isCachedFile(Radio56887 radio, String uri) {
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getCachedFilePath(uri)).exists();
	}

	// Hands a freshly loaded playlist to the service, resuming at the track the service is on.
	static void syncServicePlaylist(Radio56887 radio, Playlist newPlaylist) {
		if (radio.audioService != null && newPlaylist != null) {
			final Playlist currentPl = radio.audioService.getPlaylist();
			// When the service has no playlist, the new list is handed over as it is, without
			// player state.
			if (currentPl != null) {
				Playlist.ensureInitialized();
				// When the service list differs from the activity's list, it must at least match
				// the new one; otherwise the method returns and the service keeps its list.
				if (!currentPl.isEqualTo(radio.playlist)) {
					if (!currentPl.matches(newPlaylist)) {
						return;
					}
					int index = currentPl.getCurrentIndex();
					// The service list's index is kept only if its item is the one the service is
					// on. Otherwise the new list is searched by item and then by URI. A service
					// with no current item leaves -1, and the new list keeps its own index.
					if (index == -1 || !AudioItem.isSame(currentPl.getItem(index), radio.audioService.getCurrentItem())) {
						// Attempt to find the correct index to resume at
						final AudioItem item = radio.audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service had a list, including when the
				// lists are equal.
				newPlaylist.setPlayerState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.update();
		}
	}

	static void updatePlaybackButtonsFor(Radio56887 radio, boolean isPlaying) {
		radio.updatePlaybackButtons(isPlaying);
	}

	static boolean isTimeDisplayEnabled() {
		return true;
	}

	static boolean isNowPlayingTextEnabled() {
		return true;
	}

	/**
	 * Clears the field and returns its new value.
	 */
	static AudioItem clearTrackInfoItem(Radio56887 radio) {
		radio.trackInfoItem = null;
		return null;
	}

	static boolean isCacheEnabled() {
		return false;
	}

	static int resetTrackInfoScroll(Radio56887 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearTrackInfoTask(Radio56887 radio) {
		radio.trackInfoTask = null;
		return null;
	}

	static void setTrackTitleFor(Radio56887 radio, String name) {
		radio.setTrackTitle(name);
	}

	static void setTimeTextFor(Radio56887 radio, String text) {
		radio.setTimeText(text);
	}

	/**
	 * Does nothing until the time view has been looked up; stopping the ticker also makes the time
	 * view visible.
	 */
	static void stopProgressTicker(Radio56887 radio) {
		if (radio.progressTicker != null && radio.timeCurrentView != null) {
			radio.progressTicker.stop();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up lazily, then zeroes it and sets the time text to 0:00.
	 */
	static void resetProgress(Radio56887 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	static void startProgressTicker(Radio56887 radio) {
		if (radio.progressTicker != null) {
			radio.progressTicker.start();
		}
	}

	static void playFirstTrack(Radio56887 radio) {
		radio.playTrackAt(0);
	}

	static boolean clearPendingPlayerSync(Radio56887 radio) {
		radio.pendingPlayerSync = false;
		return false;
	}

	static PendingTask clearPendingExpandTask(Radio56887 radio) {
		radio.pendingExpandTask = null;
		return null;
	}
}
