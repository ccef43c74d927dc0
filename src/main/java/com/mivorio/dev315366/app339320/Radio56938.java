/*
 * Activity that shows a fixed radio playlist as a list with a player panel and controls the audio
 * and cache services from it. onStart binds both services and registers three receivers, and
 * onStop saves the playlist, unbinds and unregisters, so fields that reach the services may be
 * null. The playlist is either built directly from resource arrays or, when expandable, loaded or
 * expanded by a playlist manager service that returns it through a static slot and a broadcast.
 * Buttons, menus and the context menu become intents or calls to the services, and preferences
 * keep the list scroll position and the shuffle and repeat modes.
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

public class Radio56938 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sFirstLaunch = true;
	
	/**
	 * Static, so one instance serves every activity instance; onCreate asks it whether the list
	 * screen's action bar uses a logo.
	 */
	private static ThemeHelper styleHelper = new ThemeHelper();

	// Toast
	private Toast toast = null;
	
	/**
	 * True while the player service is bound. onStop unbinds only when it is set and then clears
	 * it together with serviceBinding; nothing in this class sets it to true.
	 */
	boolean serviceBound = false;
	/**
	 * Set when a player bind is requested. onStart skips its own bind while it is set, while
	 * playTrack checks only serviceBound, and only onStop clears it.
	 */
	private boolean serviceBinding = false;
	
	// Context menu options.
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * Only sharing starts enabled. Each flag adds its entry in onCreateContextMenu and gates the
	 * matching action in onContextItemSelected.
	 */
	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action item, though onOptionsItemSelected
	 * still handles the share id.
	 */
	private boolean showShareAction = false;

	// Set while the activity is handing over its state for a configuration change.
	private boolean retainingConfig;

	// Current track info
	AudioItem trackInfoItem;
	/**
	 * The track-info lookup started by onPrepareDialog for dialog 3, kept so onDestroy can cancel
	 * it; it is reset to null when an asset cannot be opened.
	 */
	TrackInfoTask infoTask;
	
	/**
	 * Values shown by dialog 2 in onPrepareDialog. They are written to the saved state bundle and
	 * read back in onCreate, and a null or empty value hides that field's row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * When restored as true, onCreate loads the playlist with a maximum age of 0 instead of one
	 * day; onPrepareDialog fills dialog 2 only while it is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the info dialog's scroll view, refreshed from the view just before it is
	 * saved.
	 */
	int trackInfoScrollY;
	/**
	 * Inflated when dialog 2 is created and reused each time onPrepareDialog fills it or
	 * onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;
	boolean blinkVisible = false;
	
	// Data
	Playlist playlist;
	PendingTask pendingTask;
	
	/**
	 * Added to list rows to get playlist indices and subtracted when scrolling to the current
	 * track. Nothing in this class changes it from 0, so rows and indices coincide.
	 */
	private int listOffset;
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	
	/**
	 * Non-null only after onCreateOptionsMenu kept the refresh item; while null,
	 * showRefreshProgress records the request in refreshInProgress instead.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Created on the UI thread with the activity, so runnables posted from onPrepareDialog run on
	 * that thread after the current callback returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Taken from the bundle in onRestoreInstanceState and applied once in onResume, then cleared
	 * so a later resume does not jump back.
	 */
	private Parcelable listState;

	/**
	 * A refresh progress request that could not be shown because the menu item did not exist yet.
	 * It is saved across recreation and replayed by onCreateOptionsMenu.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps its refresh item; it follows playlistExpandable.
	 */
	private boolean needsRefreshAction;
	/**
	 * True when the resource arrays describe a playlist that the manager loads or expands. It
	 * chooses between the manager path and direct building in onCreate, and gates the work in
	 * onRestart and onStop.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Replaced at the end of each refreshList call that has a list view, and cancelled in onStop.
	 */
	private CacheSyncTask11 loadTask;
	
	// Services
	private ServiceConnection playerConnection = new PlayerServiceConnectionAlt(this);
	
	/**
	 * Bound in onStart while cacheServiceBound is false, and unbound in onStop when it is true.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt2(this);
	
	/**
	 * Package-visible so the receivers can reach it. This class only clears it, in onDestroy, so
	 * callers test it for null either directly or through isServicePlayingPlaylist.
	 */
	AudioService audioService;

	/**
	 * Not assigned in this class and may be null. Pin, download and delete then fall back to
	 * intents sent to AudioCacheService, while un-marking and caching from the start are skipped.
	 */
	AudioCacheService cacheService;
	
	private Radio56938$AudioServiceReceiver audioServiceReceiver;

	private Radio56938$SetRingtoneReceiver ringtoneReceiver;
	
	private Radio56938$PlaylistManagerReceiver playlistReceiver;

	// UI
	int actionBarTheme = -1;
	
	/**
	 * Re-read from preferences on every onStart.
	 */
	private SourceType sourceType = SourceType.STREAM;
	
	/**
	 * Posted on currentTimeView one second ahead by updateNowPlaying while the service plays;
	 * onStop removes it.
	 */
	Runnable timeUpdater = new ProgressUpdateTaskAlt(this);
	
	private TextView trackTitleView;
	private ImageView artworkView;
	SeekBar seekBar;
	TextView currentTimeView;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * Copy of the last text passed to setTrackTitle, kept even when the title view is missing. The
	 * receivers compare it with the no-track string, and onSaveInstanceState saves it.
	 */
	String statusText;

	/**
	 * When set, the next refreshList that has a service starts track 0 if the service is stopped,
	 * or paused on another playlist, and then clears the flag; onCreate resets it to false.
	 */
	boolean needsPlaybackSync;
		
	/**
	 * Guards the cache bind in onStart and the unbind in onStop; within this class only onStop
	 * writes it.
	 */
	boolean cacheServiceBound;
	
	/**
	 * Started by startTicker and stopped by stopTicker; the service receiver starts it for Paused
	 * and stops it for every other state.
	 */
	ProgressTicker2 cacheStatusHelper = new ProgressTicker2(new ButtonBlinkTaskAlt(this));
	
	// METHODS ***************************************************************************

	private String describeItem(AudioItem item) {
		// Builds share text for one item: its title, then any of artist, album and year in
		// parentheses, separated by commas; a shared URI is added after a space only when a title
		// exists. Without a title the URI is used alone, with no details. For example, title
		// "Song", artist "Band" and year "1999" give "Song (Band, 1999)". The text is then
		// formatted into the listening_to string, so a null item still yields that string with an
		// empty part.
		String description = "";

		if (item != null) {
			description = item.getTitle();
			if (description == null || description.length() <= 0) {
				description = item.getUri();
				if (description == null || description.length() <= 0) {
					description = "";
				} else {
					description = item.getUri();
				}
			} else {
				// Append artist, album, year
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					description += " (";
					if (hasArtist) {
						description += artist;
						if (hasAlbum) {
							description += (", " + album);
						}
						if (hasYear) {
							description += (", " + year);
						}
					} else if (hasAlbum) {
						description += album;
						if (hasYear) {
							description += (", " + year);
						}
					} else if (hasYear) {
						description += year;
					}
					description += ")";
				}

				if (item.isUriShared()) {
					if (description.length() > 0) {
						description = description + " ";
					}
					description = description + item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Checks in order before handing a track to SetRingtoneService: external storage is mounted, a
	 * playlist exists, the position is a valid index, and the item is not a stream. A phone
	 * ringtone also needs telephony. Each failed check shows a long toast instead, and
	 * ringtoneTypeName throws for any type other than the three RingtoneManager constants. The
	 * service receives the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);					
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isStream()) {
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream,
								ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
							.show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the playlist manager's LOAD action for the fixed JSON file, passing maxAge as the
	 * maximum age in milliseconds; callers pass one day or 0. The playlist receiver handles the
	 * PLAYLIST_LOADED and PLAYLIST_NOT_LOADED results.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
			"com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.action.LOAD", null, this,
			Radio56938_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
			"Radio56938_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxAge);
		startService(intent);
	}

	/**
	 * Shows the current playlist: the first call creates the PlaylistAdapter and later calls swap
	 * its playlist. It then scrolls back to the position stored by savePlaybackPosition,
	 * optionally starts playback once, and starts a new CacheSyncTask11. A null list view makes it
	 * do nothing.
	 */
	void refreshList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_radio56938));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			// Restore selection
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// With no saved position, both default to 0, which puts the first row at the top.
				int itemNum = preferences.getInt("listIndex", 0);
				int totalTop = preferences.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(itemNum, totalTop);
			}

			if (needsPlaybackSync && playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Examples: a stopped service plays track 0; a service paused on this same
				// playlist stays paused; a service paused on another playlist switches to track 0
				// of this one.
				if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
					// Start playing from the first item on the list.
					playTrack(0);
				}

				// Cleared whether or not playback started, so each request syncs at most once.
				needsPlaybackSync = false;
			}
			loadTask = new CacheSyncTask11();
			loadTask.owner = this;
			loadTask.execute();
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, which may be
	 * separate objects. It then stores the mode's name under PLAYLIST_MODE in the AudioActivity
	 * preferences file. A null or empty message skips the toast, which is how the options-menu
	 * items call it.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences opts = getSharedPreferences(
			"com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (opts != null) {
			SharedPreferences.Editor ed = opts.edit();
			if (ed != null) {
				// Save the state
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}

	}

	/**
	 * Sets repeat on the service, then the playlist, and stores it under REPEAT_MODE in the same
	 * preferences file. A later playlist load or expansion sets the playlist back to OFF.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences opts = getSharedPreferences(
			"com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (opts != null) {
			SharedPreferences.Editor ed = opts.edit();
			if (ed != null) {
				// Save the state
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Creates a single Toast on first use and then only replaces its text, so successive mode
	 * messages reuse it.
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

	/**
	 * Keeps exactly one of play and pause visible. Pause shows only when the argument is true and
	 * the service holds this playlist, so both updateNowPlaying, which passes isPlaying(), and the
	 * receiver, which passes true, go through that check. Buttons are looked up lazily and skipped
	 * if they are missing from the layout.
	 */
	void updatePlayButtons(boolean fromNotify) {
		// Show pause instead of play while the service plays this playlist.
		boolean showPauseButton = fromNotify && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes the position current, gives the whole playlist to the service, clears its cellular
	 * pause and sends the play action with TRACK_INDEX. If the service is not bound yet, the same
	 * intent is used to bind; otherwise the panel is refreshed at once.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// The item is taken from the list adapter at the same position. When it is null nothing is
		// sent, although the playlist's current index has already moved.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);

		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);

			audioService.resetState();
			audioService.setPausedForCellular(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
				audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
			startService(intent);

			// Dropping the cached title view makes updateNowPlaying set the title from the service
			// again, since it only does so while trackTitleView is null.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	// Adjust position index in given playlist.
	void syncServicePlaylist(Playlist playlist) {
		// When the service holds a different object for the same playlist, its current item is
		// carried over. The service playlist's index is kept if it still points at the service's
		// current item; otherwise the item is searched here, first as an item, then by URI.
		// Example: the service plays X, and its copy's index is -1; X is found here at 2, so 2
		// becomes current. Finally the service is given this playlist with its state reset.
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			
			if (servicePlaylist != null) {
				Playlist.prepareSync();
				// matches compares with the field this.playlist, not the parameter; the callers
				// here pass that field, so both are the same object.
				if (!servicePlaylist.matches((Object) this.playlist)) {
					// A different playlist leaves everything unchanged, and the early return also
					// skips handing it to the service below.
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						// Don't attempt sync.
						return;
					}
					int targetIndex = servicePlaylist.getCurrentIndex();
					if (targetIndex == -1
						|| !AudioItem.isSame(servicePlaylist.getItem(targetIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							// Find the item as stored in the given playlist.
							targetIndex = playlist.indexOfItem(currentItem);
							if (targetIndex == -1) {
								// Fall back to matching by URI.
								targetIndex = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							targetIndex = -1;
						}
					}
					if (playlist.isValidIndex(targetIndex)) {
						// Set current item in synced playlist.
						playlist.setCurrentIndex(targetIndex);
					}
				}
				// The service's player state is copied even when the two playlists match.
				playlist.setPlayerState(audioService.getPlayerState());
			}

			audioService.setPlaylist(playlist);
			audioService.resetState();
		}
	}

	/**
	 * Looks the view up lazily and ignores layouts that have no time view.
	 */
	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Accepts only the three RingtoneManager types; any other value throws
	 * IllegalArgumentException, so callers must pass one of them.
	 */
	private String ringtoneTypeName(int type) {
		String name = "";
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				name = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				name = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				name = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return name;
	}

	/**
	 * statusText is updated even when the view is missing, so the saved state and the receivers'
	 * comparisons follow the requested text.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * True only when the cache service reference is set, the URI is non-empty, and a file exists
	 * at the path the service maps the URI to.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * The ticker is stopped only when the time view has been found, and the time view is then
	 * forced visible again.
	 */
	void stopTicker() {
		if (cacheStatusHelper != null && currentTimeView != null) {
			cacheStatusHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTicker() {
		if (cacheStatusHelper != null) {
			cacheStatusHelper.start();
		}
	}

	/**
	 * Looks the seek bar up lazily, then sets both the bar and the time text back to zero.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Builds an empty playlist with the fixed id, the current playlist mode and repeat OFF, and
	 * places it in the manager's static slot. It then starts the EXPAND action with the four
	 * resource arrays and asks for a save afterwards. The receiver hides the progress shown here
	 * on PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If building fails, a toast is shown and
	 * the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
			"com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Radio56938_PlaylistManager.class);

		Playlist makePlaylist = new PlaylistBuilder(this)
			.setId("Radio56938" + "/" + "radio_playlist_339320_315366_56938")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
		if (makePlaylist != null) {
			Radio56938_PlaylistManager.setCurrentPlaylist(makePlaylist);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
				R.array.Radio56938_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Radio56938_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio56938_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Radio56938_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
				"Radio56938_playlist.json");
			intent.putExtra(
				"com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast
				.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		// The playlist's mode, else the service's, else SEQUENTIAL.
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

	/**
	 * Stores the first visible row and its pixel offset. For example, row 12 with its top at -30
	 * gives listIndex 12 and listTop -30, which refreshList passes to setSelectionFromTop. It also
	 * stores the playlist's player state and current index. These go to the activity's own
	 * preferences, not to the AudioActivity file used for the modes.
	 */
	private void savePlaybackPosition() {
		// Find out how the list is currently scrolled.
		int scrollItem = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int totalTop = (itemView == null ? 0 : itemView.getTop());

		// Save the scroll state and the player state and current track being
		// listened to.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", scrollItem);
				editor.putInt("listTop", totalTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState()
						.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Compares playlists only, not playback: a stopped or paused service that holds the same
	 * playlist also returns true.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as telephony; only a reported PHONE_TYPE_NONE counts as
	 * none. That case hides the ringtone menu entry and blocks setting a phone ringtone.
	 */
	private boolean hasTelephony() {
		TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tMgr == null || tMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Takes the share text from the active service's now-playing text, excluding the no-track
	 * string, plus any shared URI. Otherwise it uses the playlist's current item through
	 * describeItem, and as a last resort the action bar title. The result is a plain-text
	 * ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String description = "";

		if (audioService != null && audioService.isActive()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null
				&& nowPlaying.length() > 0
				&& !nowPlaying.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isUriShared()) {
					if (description.length() > 0) {
						description = description + " ";
					}
					description = description + item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			description = describeItem(playlist.getCurrentItem());
		}

		if (description.length() == 0) {
			description = getString(R.string.listening_to,
				ActionBarHelper.getTitle(this, actionBarTheme));
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, description);
		return sendIntent;
	}	

	/**
	 * With the refresh item present, the progress view is shown and the pending flag is cleared.
	 * Otherwise the request is recorded in refreshInProgress, so onCreateOptionsMenu can show it
	 * once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Clears the pending flag even without a menu item, so a refresh that ended before the menu
	 * existed shows no progress later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Refreshes the panel only while the service holds this playlist. The title is set only when
	 * the title view has not been looked up yet, and a position of -1 shows 0:00. While playing,
	 * timeUpdater is removed and reposted one second ahead, so repeated calls keep a single
	 * pending update. Play and pause follow isPlaying().
	 */
	final void updateNowPlaying() {
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int duration = audioService.getCurrentPosition();
				if (duration != -1) {
					setTimeText(TimeFormatter.format(duration));
				} else {
					setTimeText("0:00");
				}
				
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.removeCallbacks(timeUpdater);
						currentTimeView.postDelayed(timeUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist is placed in the manager's static slot before the SAVE action starts, because
	 * the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
			"com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.action.SAVE", null, this,
			Radio56938_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56938_playlist.json");
		Radio56938_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	// EVENT HANDLERS *********************************************************************

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the buttons in the player panel. Mode changes are saved in
	 * preferences.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Play or resume using player
				if (audioService != null) {
					// Play gives the whole playlist to the service and resumes at the playlist's
					// current index, or 0 without a playlist; PLAYER_TYPE 3 is the same value
					// onStart sends.
					audioService.setPlaylist(playlist);
					
					audioService.resetState();
					Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
						"com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// While the service holds this playlist, previous and next go through the service.
				// Otherwise only the local current index moves, and the list is redrawn so its
				// selected row follows.
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter l = (BaseAdapter) getListAdapter();
					if (l != null) {
						l.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
						audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter l = (BaseAdapter) getListAdapter();
					if (l != null) {
						l.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Set shuffle on if not on and save the settings change.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves repeat OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no
				// playlist, the cycle starts from OFF.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default:
						break;
				}
			}
		}
	}

	/**
	 * The item id carries the list row, and the group id chooses the action. onCreateContextMenu
	 * adds groups 1 to 4 and 6, and groups 11 to 19 are handled here as well. Every handled group
	 * reports the item as consumed, even when its flag is off or a lookup fails, while unknown
	 * groups return the superclass result.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		boolean consumed = false;
		int position = aItem.getItemId();
		if (position != -1) {
			// Turns the row into a playlist index; see listOffset.
			position += listOffset;
			switch (aItem.getGroupId()) {
				case 1: {
					if (ringtoneEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					consumed = true;
					break;
				}
				case 2: {
					if (notificationEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					consumed = true;
					break;
				}
				case 3: {
					if (alarmEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					consumed = true;
					break;
				}
				case 4: {
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String description = describeItem(audioItem);
								if (description.length() == 0) {
									description = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, actionBarTheme));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, description);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							}
						} else {
							Toast
								.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					consumed = true;
					break;
				}
				case 6: {
					// Track info...
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							if (item.getTrackType().isStream()) {
								// Remote file...
							} else {
								// Local file...
							}
							
							trackInfoItem = item;
							// Dialog 3 is the progress dialog, whose onPrepareDialog starts the
							// lookup for trackInfoItem.
							showDialog(3);
						}
					}
					consumed = true;
					break;
				}
				case 11: {
					// Pin track
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null && item.isCacheable()) {
							if (!item.getTrackType().isStream()) {
								// Only cacheable, non-stream items are downloaded. Without a cache
								// service reference, the request goes out as an intent whose
								// AUTOPLAY is true for pinning and false for a plain download.
								if (cacheService != null) {
									cacheService.download(
										item.getUri(), false, true);
								} else {
									Intent intent = new Intent(
										"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra(
										"com.mivorio.dev315366.app339320.extra.FROM_URI", item.getUri());
									intent.putExtra(
										"com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					consumed = true;
					break;
				}
				case 12: {
					// Download track
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null && item.isCacheable()) {
							if (!item.getTrackType().isStream()) {
								if (cacheService != null) {
									cacheService.download(
										item.getUri(), false, false);
								} else {
									Intent intent = new Intent(
										"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra(
										"com.mivorio.dev315366.app339320.extra.FROM_URI", item.getUri());
									intent.putExtra(
										"com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					consumed = true;
					break;
				}
				case 13: {
					// Un-mark an item.
					if (playlist != null && cacheService != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							cacheService.unmark(item.getUri());
						}
					}
					consumed = true;
					break;
				}
				case 14: {
					// Play now...
					playTrack(position);
					consumed = true;
					break;
				}
				case 15: {
					playTrack(position);
					consumed = true;
					break;
				}
				case 16: {
					// Pause...
					if (audioService != null && playlist != null) {
						// If service is playing this track, pause.
						boolean isSamePlaylist = false;
						isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						// Acts only when the chosen row is the current track of a playlist the
						// service also holds; any other row is ignored.
						if (isSamePlaylist && playlist.isCurrentIndex(position)) {
							audioService.resetState();
							audioService.setPausedForCellular(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
							startService(intent);
						}
					}
					consumed = true;
					break;
				}
				case 17: {
					// Stop...
					if (audioService != null && playlist != null) {
						// If service is playing this track, stop.
						boolean isSamePlaylist = false;
						isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (isSamePlaylist && playlist.isCurrentIndex(position)) {
							audioService.resetState();
							audioService.setPausedForCellular(false);
							Intent intent = new Intent(
								audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					consumed = true;
					break;
				}
				case 18: {
					if (audioService != null && playlist != null) {
						// If service is playing this track, rewind it before
						// caching from the start.
						boolean playedTrack = false;
						boolean isSamePlaylist = false;
						isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (isSamePlaylist && playlist.isCurrentIndex(position)) {
							audioService.resetState();
							audioService.setPausedForCellular(false);
							audioService.rewind();
							
							// Start downloading from beginning of file.
							if (cacheService != null) {
								cacheService.cacheFrom(
									playlist.getItemUri(position), 0);
							}
							// Marks that caching restarted from the beginning, so the list is
							// redrawn to reflect it.
							playedTrack = true;
						} else if (cacheService != null) {
							cacheService.cacheFrom(
								playlist.getItemUri(position), 0);
							playedTrack = true;
						}
						if (playedTrack) {
							BaseAdapter l = (BaseAdapter) getListAdapter();
							if (l != null) {
								l.notifyDataSetChanged();
							}
						}
					}
					consumed = true;
					break;
				}
				case 19: {
					// Un-cache track
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							if (cacheService != null) {
								cacheService.deleteCached(item.getUri());
							} else {
								Intent intent = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra(
									"com.mivorio.dev315366.app339320.extra.FROM_URI", item.getUri());
								startService(intent);
							}
						}
					}
					consumed = true;
					break;
				}
				default:
					// Unknown groups return the superclass result directly, without the consumed
					// flag.
					return super.onContextItemSelected(aItem);
			}
		} else {
			consumed = super.onContextItemSelected(aItem);
		}
		return consumed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

        View controls = null;
        int controlsId = -1;
        // The controls layout is put into the music_controls stub and inflated before the play,
        // pause and stop buttons are looked up, so the lookups below can find them. A failed
        // inflation hides the stub.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated controls keep the id from their own layout.
            controlsStub.setInflatedId(controlsId);
            controls = controlsStub.inflate();
            if (controls == null) {
            	controlsStub.setVisibility(View.GONE);
            } else {
            	TextView titleView = (TextView)controls.findViewById(R.id.track_title);
				if (titleView != null) {
				    try {
				        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
				    } catch (IllegalArgumentException badColor) {
				    	// Leave unchanged.
				    }
				}
            }
        }
		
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
		
		// Set the custom theme...
		if (actionBarTheme == -1) {
			// -1 means no theme has been chosen yet; the helper's theme id is read once and then
			// kept.
			actionBarTheme = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean useLogo = styleHelper.usesLogo(this, "list");
			ActionBarHelper.setHomeIcon(actionBar, false, useLogo);
			ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
		}

		ListView lv = getListView();

		// Register for context menu
		registerForContextMenu(lv);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean resumeInfoTask = false;
		// Restores the dialog texts, the refresh flags and the title. A saved trackInfoItem means
		// a lookup was pending, and it also shortens the playlist load below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
				.getBoolean("ShowingTrackInfo");

			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				resumeInfoTask = true;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");

			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");

			trackInfoYear = savedInstanceState.getString("TrackInfoYear");

			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			// Reset state of action bar indicator, if it is showing.
			refreshInProgress = savedInstanceState.getBoolean(
				"StartProgressWhenActionReady");
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsPlaybackSync = false;

		// While the manager is already loading or expanding, this instance starts nothing and
		// leaves the result to the playlist receiver registered in onStart. Otherwise the playlist
		// is loaded through the manager or built right here.
		if (!Radio56938_PlaylistManager.isLoadingOrExpanding(this)) {
			// The playlist manager isn't working on the playlist, so load or build it here.
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Radio56938_track_types, R.array.Radio56938_track_files);

			if (playlistExpandable) {
				// Need expand action for expanding or refreshing
				needsRefreshAction = true;
				// Maximum age 0 is used while track info is showing or pending, otherwise one day:
				// 24 * 60 * 60 * 1000 = 86,400,000 ms.
				loadPlaylist(showingTrackInfo || resumeInfoTask ? 0
					: 24 * 60 * 60 * 1000);
			} else {
				// Set up the playlist
				playlist = new PlaylistBuilder(this)
					.setId(
						"Radio56938" + "/" + "radio_playlist_339320_315366_56938")
					.addTracks(this, R.array.Radio56938_track_files,
						R.array.Radio56938_track_titles,
						R.array.Radio56938_track_descriptions,
						R.array.Radio56938_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();

				refreshList(lv);
			}
		} else {
			// The manager is busy; show the refresh progress if it is expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio56938_track_types, R.array.Radio56938_track_files);
				needsRefreshAction = playlistExpandable;
			}
			if (Radio56938_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Set up the life cycle tracker and analytics helper.
		LifecycleTracker.onCreate(this);
		AnalyticsHelper.init(this);
		
		// Remember the display rotation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Entries use the raw row as their item id, and onContextItemSelected adds listOffset again.
	 * Rows outside the playlist get no entries at all. Track info is offered only for a non-null
	 * item, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int listPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(listPosition)) {
			AudioItem item = playlist.getItem(listPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
					R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
					R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
					R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids: 0 is about, 2 is the track-info sheet whose content onPrepareDialog fills, and 3
	 * is an indeterminate progress dialog with CancelTrackInfoListenerAlt as its cancel listener.
	 * Other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0: {
				dialog = DialogFactory.createAboutDialog(this);
				break;
			}
			case 2: {
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
						new OkDialogFlagListenerAlt(this))
					.setOnCancelListener(new CancelDialogFlagListenerAlt(this))
					.create();
				break;
			}
			case 3: {
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new CancelTrackInfoListenerAlt(this));
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}

	/**
	 * The radio menu is inflated first, then the default menu is appended. The share item is set
	 * up only when showShareAction, with an intent built now, so it reflects the track at menu
	 * creation. The refresh item is kept only when needsRefreshAction, and progress requested
	 * before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info lookup, allowing interruption, and drops the references to the
	 * pending item, the service and the artwork drawables. Unbinding and receiver removal happen
	 * in onStop.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		
		AudioService playerService = audioService;
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		trackInfoItem = null;
		
		audioService = null;

		if (artworkView != null) {
			artworkView.setImageDrawable(null);
			artworkView.setBackgroundDrawable(null);
			artworkView = null;
		}
	}
	
	/**
	 * Any non-negative row starts playback of the matching playlist index before the superclass is
	 * notified.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int itemPosition = position + listOffset;
		// Select, prepare and then play item at position.
		if (itemPosition >= 0) {
			playTrack(itemPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService playerService = audioService;
					// Scrolls only when the service holds this playlist and its current index is
					// valid, turning the index back into a row with listOffset. Every other case
					// reaches the no-current-track toast.
					if (playerService != null && isServicePlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						consumed = true;
						break;
					}
				}
				
				Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
				consumed = true;
				break;
			}
			case R.id.stop: {
				// Stop if playing.
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
					startService(intent);
				}
				consumed = true;
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved first, so refreshList, which runs when the expanded
				// playlist arrives, can scroll back to it.
				savePlaybackPosition();
				
				// Manually refresh the playlist
				expandPlaylist();
				consumed = true;
				break;
			}
			case R.id.share: {
				startActivity(createShareIntent());
				consumed = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				// Set shuffle on and save the settings change
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				// The shuffle items leave consumed false, as do the repeat items without a
				// playlist, so the item is then also offered to ActionBarHelper and the
				// superclass.
				break;
			}
			case R.id.shuffle_mode_off: {
				// Set shuffle off and save the settings change
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					// Repeat nothing and save the settings change
					setRepeatMode(RepeatMode.OFF, null);
					consumed = true;					
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					// Repeat one and save the settings change
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					consumed = true;					
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					// Repeat all and save the settings change
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;					
				}
				break;
			}
		}

		if (!consumed) {
			consumed = ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
		}
		return (consumed);
	}

	/**
	 * Saves the scroll position and player state on every pause so refreshList can restore them.
	 * retainingConfig is cleared here and set only in onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		
		super.onPause();
		
		// Save the scroll so we can bring us back to the same place when we run
		// again.
		savePlaybackPosition();
		
		retainingConfig = false;
	}
	
	/**
	 * Dialog 2 is refilled from the trackInfo fields each time it is shown, and dialog 3 starts
	 * the lookup for trackInfoItem. Other ids get only the superclass preparation.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Artist, album, year, Shoutcast and description are handled the same way: heading,
			// divider and text show only for a non-empty value and are all hidden otherwise. A
			// missing title shows the no-title string instead.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}	
				}
							
				View headingView;
				View lineView;
				
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						// If a previous instance, restore scroll state.
						ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted rather than run now, so the scroll restore runs after this
							// preparation has finished.
							scroller.post(new ScrollToPositionRunnable6(this, scroller));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Get track info if any
			AudioItem audioItem = trackInfoItem;
			// The task depends on the track type: streams use RemoteInfoTask with the metadata
			// callback, assets open a file descriptor for AssetInfoTask, and other local items use
			// RemoteInfoTask2. The running task goes into infoTask so onDestroy can cancel it.
			// Without an item, an error dialog is posted.
			if (audioItem != null) {
				if (audioItem.getTrackType().isStream()) {
					// Update via remote task...
					trackInfoItem = audioItem;
					TrackInfoMetadataCallbackAlt callback = new TrackInfoMetadataCallbackAlt(
						this, audioItem);
					RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
					infoTask = remoteTask;
					remoteTask.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
					TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(
						this, audioItem);
					if (audioItem.isAsset()) {
						infoTask = new AssetInfoTask(callback);
						try {
							String filePath = audioItem.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							if (assetFolder != null && !"".equals(assetFolder)) {
								// Example: folder "music" and URI "a.mp3" open "music/a.mp3"; a
								// null or empty folder leaves the URI unchanged.
								filePath = assetFolder + "/" + filePath;
							}
	
							AssetFileDescriptor afd = getAssets().openFd(filePath);
							((AssetInfoTask) infoTask).execute(afd);
						} catch (IOException ioe) {
							ioe.printStackTrace();
							// Clearing both fields means a later onSaveInstanceState records no
							// pending lookup.
							infoTask = null;
	
							trackInfoItem = null;
							// Show error message dialog (since this is
							// not cancellable)
							if (handler != null) {
								handler.post(new ShowTrackInfoTaskAlt(this, audioItem));
							}
						}
					} else {
						RemoteInfoTask2 remoteTask = new RemoteInfoTask2(callback);
						infoTask = remoteTask;
						remoteTask.execute(audioItem.getUri());
					}
				}
			} else {
				// Show error message dialog (since this is
				// not cancellable)
				if (handler != null) {
					handler.post(new TrackInfoErrorTaskAlt(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Applies only to expandable playlists. A stored EXPANDED status starts a new expansion, and
	 * SAVED reloads with the one-day maximum age; any other status, including null, changes
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Pick up the playlist the manager expanded or saved in the meantime.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio56938_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}
	
	/**
	 * Runs after onStart; the list state is held in listState until onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Save list position, view state later.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Restore list position.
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

	/**
	 * Every key here except listState is read back in onCreate; listState is read in
	 * onRestoreInstanceState and is also kept in the field.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save list state.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Remember a pending track info request.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// TrackInfoScrollY is written only while the dialog is showing with its view, so otherwise
		// onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scroll = trackInfoView.findViewById(R.id.scrollview);
			if (scroll != null) {
				// Save scroll position so we can return to it.
				trackInfoScrollY = scroll.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		// Track details shown in the info dialog.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needsRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player service unless a bind is done or pending, binds the cache service unless it
	 * is marked bound, and registers each of the three receivers only if its field is null. It
	 * then refreshes the panel, using any service reference left from before, since onStop does
	 * not clear audioService.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), actionBarTheme);
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound && !serviceBinding) {
			// Make sure player is running...
			serviceBinding = true;
			// bindService with BIND_AUTO_CREATE creates the service if needed but does not deliver
			// this START action through onStartCommand; PLAYER_TYPE 3 matches what the play button
			// sends.
			Intent playerIntent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this,
				AudioService.class);
			playerIntent.putExtra(
				"com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(playerIntent, playerConnection,
				Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Listen for player service updates.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			Radio56938$AudioServiceReceiver receiver = new Radio56938$AudioServiceReceiver(this);
			audioServiceReceiver = receiver;
			if (receiver != null) {
				registerReceiver(receiver, intentFilter);
			}
		}
		
		// Need to know about ringtone results
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			Radio56938$SetRingtoneReceiver receiver = new Radio56938$SetRingtoneReceiver(this);
			ringtoneReceiver = receiver;
			if (receiver != null) {
				registerReceiver(receiver, intentFilter);
			}
		}

		// Be informed when the playlist has been loaded or expanded
		// to refresh the display.
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
				"com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			Radio56938$PlaylistManagerReceiver receiver = new Radio56938$PlaylistManagerReceiver(
				this);
			playlistReceiver = receiver;
			if (receiver != null) {
				registerReceiver(receiver, intentFilter);
			}
		}

		// Update player panel
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it, then
	 * cancels the cache sync task. It unbinds whichever services are marked bound and unregisters
	 * the receivers onStart registered. Finally it removes pending time updates and hides the
	 * refresh progress.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist unless the manager is already saving or expanding it.
		if (playlistExpandable) {
			if (!Radio56938_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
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
		
		if (currentTimeView != null) {
			currentTimeView.removeCallbacks(timeUpdater);
		}
		// The title view and seek bar are dropped, so setTrackTitle and resetProgress look them up
		// again; currentTimeView is kept.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService playerService = audioService;
	}
	
}
