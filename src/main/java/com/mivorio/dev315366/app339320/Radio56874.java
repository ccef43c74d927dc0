/*
 * Shows a list of radio and audio tracks as a playlist, with play, pause and stop controls,
 * track-info dialogs and per-track context actions. Playback runs through a bound AudioService and
 * downloads through a bound AudioCacheService. The playlist is either built straight from resource
 * arrays or, when Playlist.loadFromResources reports it expandable, loaded, expanded and saved by
 * the Radio56874_PlaylistManager service, whose broadcasts reach
 * Radio56874$PlaylistManagerReceiver. That receiver and Radio56874$AudioServiceReceiver work on
 * this activity's package-private fields and methods, such as playlist, audioService, seekBar,
 * setTrackTitle and refreshPlayback. onStart binds the services and registers the receivers, and
 * onStop saves the playlist, unbinds the services and unregisters the receivers, so the receivers
 * act only between those two calls.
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

public class Radio56874 extends SherlockListActivity implements View.OnClickListener {
	private static boolean firstRun = true;
	
	/**
	 * Shared by every instance; onCreate asks it whether the action bar should use a logo for the
	 * list screen.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	private Radio56874$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cache refresh task started by each updateListView call; onStop cancels the one held here and
	 * clears the field.
	 */
	private Radio56874CacheRefreshTask trackInfoTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info description; it is written under TrackInfoScrollY while that
	 * dialog shows and read back in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Track-info values shown by dialog 2, where each null or empty value hides its heading, line
	 * and text. All of them are carried across recreation through the instance-state bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details dialog 3 is fetching. It is kept in the bundle as GettingTrackInfo so a
	 * recreated activity knows a fetch was under way, and it is cleared in onDestroy.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running track-info fetch task; onDestroy cancels it with interruption allowed.
	 */
	TrackInfoTask trackInfoLoader;
	/**
	 * True when Playlist.loadFromResources reports the resource playlist expandable. In that case
	 * the playlist comes from the playlist manager service instead of being built here, onRestart
	 * reloads or re-expands it, and onStop saves it.
	 */
	private boolean playlistExpandable;
	/**
	 * One-shot request read by updateListView, which clears it and may start track 0 once both a
	 * playlist and the audio service exist.
	 */
	boolean needsListRefresh;
	private boolean retainingConfig;
	/**
	 * ListView state from onSaveInstanceState or onRestoreInstanceState; onResume applies it once
	 * and then drops it, so later resumes keep the current scroll.
	 */
	private Parcelable savedListState;
	/**
	 * The refresh action item; it is non-null only after onCreateOptionsMenu kept it, which
	 * happens only when needRefreshAction is set.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made while refreshMenuItem was still null, so onCreateOptionsMenu
	 * can show the spinner once the item exists; it is saved as StartProgressWhenActionReady.
	 */
	private boolean progressVisible;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; onCreate sets it whenever the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
	
	boolean showingTrackInfo;
	/**
	 * Added to list row positions to get playlist indices, and subtracted again when selecting a
	 * row for a playlist index.
	 */
	private int listOffset;
	/**
	 * The playlist shown in the list; the playlist receiver replaces it with each loaded or
	 * expanded playlist.
	 */
	Playlist playlist;
	PendingTask pendingPlaylistLoad;
	
	/**
	 * Shared with the audio receiver. The time view is looked up lazily by setTimeText, and the
	 * seek bar is dropped in onStop and found again by the receiver's Stopped case.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	/**
	 * Looked up lazily by setTrackTitle. playTrackAt and onStop set it back to null, and
	 * refreshPlayback treats null as the cue to reload the title from the service.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists. It is saved as
	 * StatusText, and the audio receiver compares it with the no_track text.
	 */
	String statusText;
	
	/**
	 * Null until a service connection supplies it and again after onDestroy, so playback paths
	 * check it before use.
	 */
	AudioService audioService;
	private Radio56874$AudioServiceReceiver audioServiceReceiver;
	boolean dirty;
	/**
	 * When null, the download and delete actions fall back to starting AudioCacheService with an
	 * intent instead of calling it directly.
	 */
	AudioCacheService audioCacheService;
	private Radio56874$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * -1 means not yet resolved. onCreate fills it from ActionBarHelper, and it is then used for
	 * action bar theming and for the activity title in share text.
	 */
	int themeId = -1;
	private SourceType sourceType = SourceType.STREAM;
	/**
	 * One reused Toast, so a new message replaces the text of the one on screen instead of queuing
	 * another.
	 */
	private Toast toast = null;
	/**
	 * serviceBinding marks a bind already requested. Together with serviceConnected it stops
	 * onStart from binding the audio service twice, and onStop clears both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate both the matching context menu entries and the handlers for their group ids
	 * in onContextItemSelected.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareProviderEnabled = false;
	boolean trackInfoEnabled = false;
	
	/**
	 * Created on the thread that constructs the activity, so track-info tasks posted to it run on
	 * that thread.
	 */
	private final Handler handler = new Handler();
	
	private int rotation = -1;
	
	private ServiceConnection audioServiceConnection = new Radio2PlaybackConnection(this);
	
	private ServiceConnection cacheServiceConnection = new Radio2CacheConnection(this);
	
	/**
	 * Ticker built around Radio2BlinkTask. The audio receiver starts it on pause and stops it when
	 * playback is preparing, playing or stopped.
	 */
	ProgressTicker2 progressTicker  = new ProgressTicker2(new Radio2BlinkTask(this));

	/**
	 * Posted on currentTimeView one second after refreshPlayback sees the service playing; onStop
	 * removes it.
	 */
	Runnable progressUpdater = new Radio2ProgressUpdater(this);
	

	/**
	 * Builds share text for one item: the title, then the non-empty artist, album and year in
	 * parentheses, comma separated, then the URI when the item has a subtitle, all wrapped in the
	 * listening_to string. For a title Song with no artist, album Live and year 1999, the inner
	 * text is Song (Live, 1999).
	 */
	private String describeItem(AudioItem item) {
		String itemText = "";
		
		if (item != null) {
			itemText = item.getTitle();
			if (itemText != null && itemText.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// Parentheses are added only when at least one of artist, album or year is
				// present, so a bare title stays bare.
				if (hasArtist || hasAlbum || hasYear) {
					itemText += " (";
					if (hasArtist) {
						itemText += artist;
						if (hasAlbum) {
							itemText += ", " + album;
						}
						if (hasYear) {
							itemText += ", " + year;
						}
					}
					else if (hasAlbum) {
						itemText += album;
						if (hasYear) {
							itemText += ", " + year;
						}
					}
					else {
						itemText += year;
					}
					itemText += ")";
				}
				
				// For subtitled items, the URI follows the title part after a single space.
				if (item.hasSubtitle()) {
					if (itemText.length() > 0) {
						itemText += " ";
					}
					itemText += item.getUri();
				}
			}
			else {
				// Without a title, the URI alone is used, or an empty inner text when the URI is
				// empty too; the subtitle rule is not applied here.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					itemText = item.getUri();
				}
				else {
					itemText = "";
				}
			}
		}
		
		return getString(R.string.listening_to, itemText);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for ringtones only, that the device has telephony; each
	 * failure shows its own toast. On success, SetRingtoneService is started with the item, the
	 * playlist folder and the type. ringtoneType must be one of the three RingtoneManager types,
	 * because the error branches pass it to ringtoneTypeLabel, which throws otherwise.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range index is treated like a missing item and gets the same toast.
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.getSourceType().isStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// Without telephony only the ringtone type is refused; notification and
						// alarm sounds still go ahead.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * PLAYLIST_FILE_FULL is the file name handed to the playlist manager, while
	 * APP_RELATIVE_FILE_PATH is the path given to PlaylistBuilder for playlists built here.
	 */
	private static final String PLAYLIST_FILE = "radio_playlist_339320_315366_56874";
	private static final String PLAYLIST_FILE_FULL = "Radio56874_playlist.json";
	private static final String APP_FOLDER = "Radio56874";
	private static final String APP_RELATIVE_FILE_PATH = APP_FOLDER + "/" + PLAYLIST_FILE;
	
	/**
	 * Asks the playlist manager to load the saved playlist file, passing the maximum age in
	 * milliseconds it may have. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
	 * in the second case the playlist receiver starts an expansion.
	 */
	private void loadPlaylistFile(long expiryPeriodMilliseconds) {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.action.LOAD", null, this, Radio56874_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_FULL);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", expiryPeriodMilliseconds);
		startService(intent);
	}
	
	/**
	 * Shows the current playlist. On the first call it creates the adapter; on later calls it
	 * swaps the playlist into the existing adapter. It then restores the scroll position saved by
	 * saveListState, may start playback once when needsListRefresh is set, and starts a fresh
	 * cache refresh task. A null listView skips all of it.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56874));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restore last list position 
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
			    // The defaults of 0 put the list at its top when nothing was saved; the keys match
			    // those written by saveListState.
			    int pos = prefs.getInt("listIndex", 0);     
			    int offset = prefs.getInt("listTop", 0);
			    getListView().setSelectionFromTop(pos, offset);
			}
			
			if (this.needsListRefresh && playlist != null && audioService != null) {
				// The flag is cleared before deciding, so the autoplay check runs at most once per
				// request.
				this.needsListRefresh = false;
				boolean playToolsMatch = playlist.matches(audioService.getPlaylist());
				// Starts track 0 if the service is playing anything, or if it is idle with a
				// different playlist; an idle service that already holds this playlist is left
				// alone.
				if (audioService.isServicePlaying() || (audioService.isIdle() && !playToolsMatch)) {
					playTrackAt(0);
				}
			}
			// Each call replaces the field with a new task, and onStop cancels only the one held
			// here.
			this.trackInfoTask = new Radio56874CacheRefreshTask();
			this.trackInfoTask.radio = this;
			this.trackInfoTask.execute();
		}
	}

	// Keeps the service's current track when it already plays a matching playlist
	void applyPlaylistToService(Playlist incomingPlaylist) {
		// Without a service or an incoming playlist nothing happens. If the service has no
		// playlist yet, the incoming one is simply handed over.
		if (this.audioService != null && incomingPlaylist != null) {
			Playlist existingPlaylist = this.audioService.getPlaylist();
			if (existingPlaylist != null) {
				// Playlist.resetCache runs before the comparisons below whenever the service
				// already holds a playlist.
				Playlist.resetCache();
				// When the service's playlist isSameAs the activity's playlist, the track search
				// is skipped and only the player state is copied.
				if (!existingPlaylist.isSameAs(this.playlist)) {
					// If the service's playlist does not match the incoming one, the method
					// returns before touching the service, so that playback continues as it was.
					if (!existingPlaylist.matches(incomingPlaylist)) {
						return;
					}
					int index = existingPlaylist.getCurrentIndex();
					// The service playlist's own index is kept only while it still points at the
					// service's current item. Otherwise the item is looked up in the incoming
					// playlist, first as an item and then by URI. For example, if the service item
					// has URI b, indexOf returns -1 and indexOfUri returns 1, so the incoming
					// playlist moves to index 1.
					if (index == -1 || !AudioItem.isSameItem(existingPlaylist.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem serviceItem = this.audioService.getCurrentItem();
						if (serviceItem != null) {
							index = incomingPlaylist.indexOf(serviceItem);
							if (index == -1) {
								index = incomingPlaylist.indexOfUri(serviceItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// A lookup that found nothing, or found no current item, leaves the incoming
					// playlist's own current index unchanged.
					if (incomingPlaylist.isValidIndex(index)) {
						incomingPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's player state onto the incoming playlist before that
				// playlist replaces the service's.
				incomingPlaylist.setState(this.audioService.getState());
			}
			this.audioService.setPlaylist(incomingPlaylist);
			this.audioService.applyPlaylist();
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache path
	 * for that URI; the existence check touches the file system on the calling thread.
	 */
	boolean cacheExists(String uri) {
		return this.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(this.audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, which may be
	 * different objects. It then stores the mode name under PLAYLIST_MODE in the shared
	 * preferences file and shows message when it is non-empty; the menu actions pass null to stay
	 * silent.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (this.playlist != null) {
			this.playlist.setMode(mode);
		}
		Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToastMessage(message);
		}
	}
	

	/**
	 * Follows the same pattern as setPlaylistMode, except that the repeat mode goes to the service
	 * itself rather than to its playlist, and it is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToastMessage(message);
		}
	}

	private void showToastMessage(String message) {
		if (message != null && message.length() > 0) {
			// The Toast is created once with empty text and only gets new text afterwards.
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * Shows pause and hides play only when isPlaying is true and the service is playing this
	 * activity's playlist; in every other case play is shown and pause is hidden. Both buttons are
	 * looked up lazily, and a missing button is skipped.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean thisIsPlaying = isPlaying && isPlayingPlaylist();

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (thisIsPlaying) {
				this.playButton.setVisibility(View.GONE);
			}
			else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (thisIsPlaying) {
				this.pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Marks index as current, hands the playlist to the service with autoplay off, and sends the
	 * play action with TRACK_INDEX. The item is read from the list adapter, so the adapter must
	 * already be set, as updateListView does; callers pass indices that already include
	 * listOffset. With a null item or service, only the current index moves.
	 */
	void playTrackAt(int index) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.applyPlaylist();
				this.audioService.setAutoPlay(false);
				
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
				startService(playIntent);
				// Dropping the title view makes the next refreshPlayback reload the title from the
				// service.
				this.trackTitleView = null;

				// If there is no connection yet, it binds with the same intent; otherwise it
				// refreshes the controls right away.
				if (!this.serviceConnected) {
					this.serviceBinding = true;
					bindService(playIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					refreshPlayback();
				}
			}
		}
	}

	void setTimeText(String text) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(text);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
	 * any other value.
	 */
	private String ringtoneTypeLabel(int ringtoneType) {
		String label = "";
		
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return label;
	}

	/**
	 * statusText is set before the view lookup, so the title survives in the saved state even
	 * while the view is missing.
	 */
	void setTrackTitle(String title) {
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	/**
	 * Rebuilds the playlist from its file path with the current playlist mode and repeat off. It
	 * publishes that playlist through Radio56874_PlaylistManager.setCurrentPlaylist and only then
	 * starts the EXPAND action, passing the resource array ids and asking for a save afterwards.
	 * The refresh spinner stays until the playlist receiver sees PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56874_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
		.setFilePath(APP_RELATIVE_FILE_PATH)
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setMode(currentPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setTag(getClass().getName())
		.build();
		if (newPlaylist != null) {
			Radio56874_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56874_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56874_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56874_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56874_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_FULL);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
		}
		else {
			// If the build fails, the old playlist stays and is redrawn.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * Used when building a new playlist, so a rebuild keeps the user's shuffle setting.
	 */
	final PlaylistMode currentPlaylistMode() {
		// The playlist's mode, else the service's, else SEQUENTIAL.
		PlaylistMode mode = null;
		
		if (mode == null) {
			mode = playlist != null ? playlist.getMode() : 
				(audioService != null ? audioService.getPlaylistMode() : 
					PlaylistMode.SEQUENTIAL);
		}
		
		return mode;
	}

	/**
	 * Records the first visible row and the pixel offset of its top, which updateListView later
	 * passes to setSelectionFromTop, plus the playlist's state and current index. For row 12
	 * scrolled 30 pixels above the top, it saves listIndex 12 and listTop -30.
	 */
	private void saveListState() {
		int pos = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		int offset = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", pos);
				editor.putInt("listTop", offset);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * False without a service or a playlist; otherwise it reports whether the service's playlist
	 * matches this one. Receivers and controls use it to ignore playback that belongs to another
	 * playlist.
	 */
	final boolean isPlayingPlaylist() {
		boolean appPlaylist = false;
		if (this.audioService != null && this.playlist != null) {
			appPlaylist = this.playlist.matches(this.audioService.getPlaylist());
		}
		return appPlaylist;
	}

	/**
	 * Assumes telephony when no TelephonyManager is available; otherwise any phone type except
	 * PHONE_TYPE_NONE counts.
	 */
	private boolean hasTelephony() {
		boolean present = true;
		
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (manager != null) {
    		present = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		
		return present;
	}

	/**
	 * Builds plain-text share content. It uses, in order, the service's current track title unless
	 * it is the no_track placeholder, then the playlist's current item through describeItem, then
	 * the activity title. A subtitled service item also gets its URI appended after a space.
	 */
	private Intent buildShareIntent() {
		String itemDescription = "";

		if (this.audioService != null && this.audioService.hasTrack()) {
			String trackTitle = this.audioService.getTrackTitle();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				itemDescription = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null) {
				if (item.hasSubtitle()) {
					if (itemDescription.length() > 0) {
						itemDescription += " ";
					}
					itemDescription += item.getUri();
				}
			}
		}
		else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			itemDescription = describeItem(this.playlist.getCurrentItem());
		}
		
		if (itemDescription.length() == 0) {
			itemDescription = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, this.themeId));
		}
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, itemDescription);
		
		return shareIntent;
	}

	/**
	 * When the menu item is present, the spinner replaces its action view; otherwise the request
	 * is remembered in progressVisible for onCreateOptionsMenu.
	 */
	private void showRefreshSpinner() {
		if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressVisible = false;
		}
		else {
			this.progressVisible = true;
		}
	}

	/**
	 * Clears both the action view and any pending request, so a later menu creation shows no
	 * spinner.
	 */
	final void hideRefreshSpinner() {
		if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
		}
		this.progressVisible = false;
	}

	/**
	 * Brings the time text, title and buttons in line with the service, but only while the service
	 * plays this activity's playlist. The title is fetched only when trackTitleView is null, which
	 * playTrackAt and onStop arrange.
	 */
	final void refreshPlayback() {
		if (this.audioService != null && isPlayingPlaylist()) {
    		if (this.audioService.hasTrack()) {
    			if (this.trackTitleView == null) {
    				setTrackTitle(this.audioService.getTrackTitle());
    			}
    	    	int time = this.audioService.getPosition();
        		// A position of -1 shows 0:00.
        		if (time != -1) {
        			setTimeText(TimeFormatter.format(time));
        		}
        		else {
        			setTimeText("0:00");
        		}
        		if (this.audioService.isPlaying() && this.currentTimeView != null) {
        			// Removing before posting keeps at most one pending progressUpdater on the
        			// view.
        			this.currentTimeView.removeCallbacks(this.progressUpdater);
        			this.currentTimeView.postDelayed(this.progressUpdater, 1000);
        		}
    		}
    		else {
    			setTimeText("0:00");
    		}
    		updatePlayButtons(this.audioService.isPlaying());
    	}
	}

	/**
	 * Publishes this.playlist through the manager's static holder before starting SAVE, since the
	 * intent carries only the file name.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.action.SAVE", null, this, Radio56874_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_FULL);
		Radio56874_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.trackBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the playlist to the service before sending the play action at the current index,
	 * or at 0 with no playlist. Prev and next go to the service only while it plays this playlist;
	 * otherwise they move the playlist's own selection and redraw the list without playing.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.applyPlaylist();
					Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					playIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", 
							(this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
					// PLAYER_TYPE 3 is the same value onStart sends when binding the audio
					// service.
					playIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					this.startService(playIntent);	
				}
			}
			else if (id == R.id.pause) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));			
				}
			}
			else if (id == R.id.stop) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));			
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));			
				}
				else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));			
				}
				else if (this.playlist != null) {
					this.playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffled, so the toggle sets it back to
				// SEQUENTIAL.
				if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Each tap moves on from the playlist's repeat mode: off, one track, all tracks.
				switch (this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF) {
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

	/**
	 * The item id carries the list row position and the group id selects the action; adding
	 * listOffset turns the row into a playlist index. An item id of -1 or an unknown group goes to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
		final int index = item.getItemId();
		if (index != -1) {
			handled = true;
			final int position = listOffset + index;
			Intent intent;
			switch (item.getGroupId()) {
			case 1:
				// Groups 1 to 3 set a ringtone, notification or alarm sound, each only when its
				// flag allows.
				if (this.ringtoneAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (this.notificationAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (this.alarmAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareAllowed) {
					if (this.playlist != null) {
						AudioItem shareItem = playlist.getItem(position);
						if (shareItem != null) {
							String itemDescription = describeItem(shareItem);
							if (itemDescription.length() == 0) {
								itemDescription = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, this.themeId));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, itemDescription);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem trackInfoItem = this.playlist.getItem(position);
					if (trackInfoItem != null) {
						boolean playDisabled = false;
						if (trackInfoItem.getSourceType().isStream()) {
							playDisabled = false;
						}
						if (!playDisabled) {
							// Group 6 records the item and shows dialog 3, whose onPrepareDialog
							// starts the fetch.
							pendingTrackInfoItem = trackInfoItem;
							showDialog(3);
						}
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem downloadItem = this.playlist.getItem(position);
					// Groups 11 and 12 download downloadable non-stream items with autoplay on and
					// off respectively; the direct call's third argument carries the same flag as
					// the intent's AUTOPLAY extra.
					if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.getSourceType().isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(downloadItem.getUri(), false, true);
						}
						else {
							intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", downloadItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem downloadItem = this.playlist.getItem(position);
					if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.getSourceType().isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(downloadItem.getUri(), false, false);
						}
						else {
							intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", downloadItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it the action does nothing.
				if (this.playlist != null && this.audioCacheService != null) {
					AudioItem downloadItem = this.playlist.getItem(position);
					if (downloadItem != null) {
						audioCacheService.cancelDownload(downloadItem.getUri());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the item.
				playTrackAt(position);
				break;
			case 15:
				playTrackAt(position);
				break;
			case 16:
				if (this.audioService != null && this.playlist != null) {
					// Groups 16 and 17 pause or stop only when the row is the current track of the
					// playlist the service is playing.
					boolean playToolsMatch = this.playlist.matches(this.audioService.getPlaylist());
					if (playToolsMatch && this.playlist.isCurrentIndex(position)) {
						this.audioService.applyPlaylist();
						this.audioService.setAutoPlay(false);
						intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (this.audioService != null && this.playlist != null) {
					boolean playToolsMatch = this.playlist.matches(this.audioService.getPlaylist());
					if (playToolsMatch && this.playlist.isCurrentIndex(position)) {
						this.audioService.applyPlaylist();
						this.audioService.setAutoPlay(false);
						intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				if (this.audioService != null && this.playlist != null) {
					boolean updateListFlag = false;
					boolean playToolsMatch = this.playlist.matches(this.audioService.getPlaylist());
					// Group 18 resets the service's track when the row is the current one, and
					// sets the cached progress for the URI to 0 whenever the cache service is
					// bound. The list is redrawn only when one of these happened.
					if (playToolsMatch && this.playlist.isCurrentIndex(position)) {
						this.audioService.applyPlaylist();
						this.audioService.setAutoPlay(false);
						this.audioService.resetTrack();
						if (this.audioCacheService != null) {
							audioCacheService.setProgress(this.playlist.getUriAt(position), 0);
						}
						updateListFlag = true;
					}
					else if (this.audioCacheService != null) {
						audioCacheService.setProgress(this.playlist.getUriAt(position), 0);
						updateListFlag = true;
					}
					if (updateListFlag) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (this.playlist != null) {
					AudioItem downloadItem = this.playlist.getItem(position);
					if (downloadItem != null) {
						// Group 19 deletes the cached file directly, or through a DELETE intent
						// when the cache service is not bound.
						if (this.audioCacheService != null) {
							audioCacheService.deleteCache(downloadItem.getUri());
						}
						else {
							intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", downloadItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
			
		return handled;
	}

	/**
	 * Sets up the layout, controls, theme and background, restores the saved track-info and status
	 * values, and then gets a playlist in one of three ways. It leaves a running manager job
	 * alone, asks the manager to load the saved file, or builds the playlist here from resource
	 * arrays.
	 */
	@Override
	public void onCreate(Bundle savedInst) {
		super.onCreate(savedInst);
		
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
    		stub.setLayoutResource(R.layout.radio_controls);
    		// With NO_ID, the inflated controls keep the ids from their own layout, which the
    		// later findViewById calls use.
    		stub.setInflatedId(View.NO_ID);
    		View view = stub.inflate();
    		if (view == null) {
    			stub.setVisibility(View.GONE);
    		}
    		else {
    			TextView textView = (TextView) view.findViewById(R.id.track_title);
    			if (textView != null) {
					// A colour that fails to parse leaves the text colour as it was.
					try {
		    			int color = ColorParser.parse("#bebebe");
		    			textView.setTextColor(color);
					}
					catch (IllegalArgumentException e) {
						// Ignore and leave color unchanged
					}
    			}
    		}
		}

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		if (this.stopButton == null) {
			this.stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}

		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.usesLogo(this, "list"));
			ActionBarHelper.applyThemeToActionBar(this, actionBar, this.themeId);
		}
		
		final ListView listView = this.getListView();

    	registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56874_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		
		boolean reloadTrackInfo = false;
		
		if (savedInst != null) {
			this.showingTrackInfo = savedInst.getBoolean("ShowingTrackInfo");
			this.pendingTrackInfoItem = savedInst.getParcelable("GettingTrackInfo");
			// A fetch that was under way when the activity went away sets the load below to a max
			// age of 0.
			reloadTrackInfo |= (this.pendingTrackInfoItem != null);
			this.trackInfoTitle = savedInst.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInst.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInst.getString("TrackInfoArtist");
			this.trackInfoYear = savedInst.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInst.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInst.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInst.getInt("TrackInfoScrollY", 0);
			statusText = savedInst.getString("StatusText");
			if (statusText != null) {
				// Re-displays the saved title, once the content view is set.
				setTrackTitle(statusText);
			}
			this.progressVisible = savedInst.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInst.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInst.getBoolean("PlaylistIsExpandable");
		}
		
    	// Starts false, so updateListView does not autoplay during this creation.
    	this.needsListRefresh = false;
		
		// If the playlist manager is still loading or expanding, don't start another load
		if (Radio56874_PlaylistManager.isLoadingOrExpanding(this)) {
			// While the manager is busy, a fresh start still works out whether the playlist is
			// expandable, and a recreated activity keeps its saved flags; the spinner returns only
			// for an expansion.
			if (savedInst == null) {
				this.playlistExpandable = Playlist.loadFromResources(this, R.array.Radio56874_track_types, R.array.Radio56874_track_files);
				needRefreshAction = this.playlistExpandable;
			}
			if (Radio56874_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		else {
			this.playlistExpandable = Playlist.loadFromResources(this, R.array.Radio56874_track_types, R.array.Radio56874_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
    			// The max age is 0 while track info is shown or pending, and otherwise 86400000
    			// ms, which is 24 hours.
    			long expiry = showingTrackInfo || reloadTrackInfo ? 0 : 86400000L;
				loadPlaylistFile(expiry);
			}
			else {
	    		// A non-expandable playlist is built directly and shown at once.
	    		this.playlist = new PlaylistBuilder(this)
	    		.setFilePath(APP_RELATIVE_FILE_PATH)
				.addResourceArrays(this, R.array.Radio56874_track_files, R.array.Radio56874_track_titles, R.array.Radio56874_track_descriptions, R.array.Radio56874_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setMode(currentPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setTag(getClass().getName())
				.build();
				
		    	updateListView(listView);
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.trackCreate(this);
		
		AnalyticsHelper.start(this);
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.rotation = display.getRotation();
		}
	}
	
	/**
	 * Adds entries only for a valid playlist index. The item id is the raw row position rather
	 * than the playlist index, because onContextItemSelected adds listOffset again. The track info
	 * entry needs a non-null item, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + listOffset;
		
		if (this.playlist != null && this.playlist.isValidIndex(position)) {
			AudioItem contextItem = this.playlist.getItem(position);
			if (contextItem != null) {
				menu.setHeaderTitle(contextItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (this.ringtoneAllowed) {
				if (hasTelephony()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			
			if (this.notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (this.alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (this.shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 comes from DialogFactory, 2 is the track-info view with OK and cancel listeners,
	 * and 3 is an indeterminate progress dialog whose cancel listener is
	 * Radio56874CancelPlaybackOnCancel. trackInfoView is kept because onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		AlertDialog.Builder builder;

		switch(id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			builder = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new Radio56874ResetOnClick(this))
			.setOnCancelListener(new Radio56874ResetOnCancel(this));
			dialog = builder.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio56874CancelPlaybackOnCancel(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	/**
	 * Keeps the share item only when the share provider is enabled, giving the provider a fresh
	 * share intent each time the menu is created. The refresh item is kept only when
	 * needRefreshAction is set, and a spinner requested before the item existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (this.shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(buildShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		if (this.needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressVisible) {
				showRefreshSpinner();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track-info fetch and drops the references to the service and the background
	 * drawables; unbinding and unregistering happen earlier, in onStop.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.trackDestroy(this);
		
		super.onDestroy();
		
		AudioService retainedAudioService = this.audioService;
		
		if (this.trackInfoLoader != null) {
			this.trackInfoLoader.cancel(true);
			this.trackInfoLoader = null;
		}
		this.pendingTrackInfoItem = null;
		this.audioService = null;
		
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	/**
	 * Only non-negative playlist indices are played.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}
		
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * The repeat items act only when there is a playlist. Items that the switch leaves unhandled,
	 * including the two shuffle items, go on to ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (this.playlist != null) {
				AudioService currentService = this.audioService;
				if (currentService != null && isPlayingPlaylist() && this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
					// Converts the playlist index back to a list row by subtracting listOffset.
					getListView().setSelection(this.playlist.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			// Without a current track of this playlist in the service, it says so.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.refresh:
			// Saving the list state first lets updateListView return to the same scroll position
			// once the expanded playlist is shown.
			this.saveListState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.stop:
			if (this.audioService != null) {
				startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));			
			}
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		}
		
		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
			
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	/**
	 * Stores the scroll position and playback state at every pause, for updateListView to restore.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.trackPause(this);

		super.onPause();
		
		this.saveListState();
		this.retainingConfig = false;
	}

	/**
	 * Runs each time a managed dialog is shown. For dialog 2 it fills the track-info view, showing
	 * each section's heading, line view and text only when its value is non-empty. For dialog 3 it
	 * starts the fetch that fits the pending item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 2:
			if (this.showingTrackInfo) {
				if (this.trackInfoView != null) {
	   				TextView tv;	
	
					tv = (TextView) this.trackInfoView.findViewById(R.id.title_text);
	   				if (tv != null) {
	   					// An empty title shows the track_has_no_title text instead of hiding the
	   					// title row.
	   					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
	   						tv.setText(this.trackInfoTitle);
	   					}
	   					else {
		   					tv.setText(getString(R.string.track_has_no_title));
	   					}
	   				}
	   				
	   				View v1;
	   				View v2;
	   				
	   				v1 = this.trackInfoView.findViewById(R.id.artist_heading);
	   				v2 = this.trackInfoView.findViewById(R.id.artist_line);
	   				tv = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
	   				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
	   					if (v1 != null) {
	   						v1.setVisibility(View.VISIBLE);
	   					}
	   					if (v2 != null) {
	   						v2.setVisibility(View.VISIBLE);
	   					}
	   					if (tv != null) {
	   						tv.setText(this.trackInfoArtist);
	   						tv.setVisibility(View.VISIBLE);
	   					}
	   				}
	   				else {
	   					if (v1 != null) {
	   						v1.setVisibility(View.GONE);
	   					}
	   					if (v2 != null) {
	   						v2.setVisibility(View.GONE);
	   					}
	   					if (tv != null) {
	   						tv.setVisibility(View.GONE);
	   					}
	   				}
	   				
	   				v1 = this.trackInfoView.findViewById(R.id.album_heading);
	   				v2 = this.trackInfoView.findViewById(R.id.album_line);
	   				tv = (TextView) this.trackInfoView.findViewById(R.id.album_text);
	   				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
	   					if (v1 != null) {
	   						v1.setVisibility(View.VISIBLE);
	   					}
	   					if (v2 != null) {
	   						v2.setVisibility(View.VISIBLE);
	   					}
	   					if (tv != null) {
	   						tv.setText(this.trackInfoAlbum);
	   						tv.setVisibility(View.VISIBLE);
	   					}
	   				}
	   				else {
	   					if (v1 != null) {
	   						v1.setVisibility(View.GONE);
	   					}
	   					if (v2 != null) {
	   						v2.setVisibility(View.GONE);
	   					}
	   					if (tv != null) {
	   						tv.setVisibility(View.GONE);
	   					}
	   				}
	   				
	   				v1 = this.trackInfoView.findViewById(R.id.year_heading);
	   				v2 = this.trackInfoView.findViewById(R.id.year_line);
	   				tv = (TextView) this.trackInfoView.findViewById(R.id.year_text);
	   				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
	   					if (v1 != null) {
	   						v1.setVisibility(View.VISIBLE);
	   					}
	   					if (v2 != null) {
	   						v2.setVisibility(View.VISIBLE);
	   					}
	   					if (tv != null) {
	   						tv.setText(this.trackInfoYear);
	   						tv.setVisibility(View.VISIBLE);
	   					}
	   				}
	   				else {
	   					if (v1 != null) {
	   						v1.setVisibility(View.GONE);
	   					}
	   					if (v2 != null) {
	   						v2.setVisibility(View.GONE);
	   					}
	   					if (tv != null) {
	   						tv.setVisibility(View.GONE);
	   					}
	   				}
	   				
	   				v1 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
	   				v2 = this.trackInfoView.findViewById(R.id.shoutcast_line);
	   				tv = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
	   				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
	   					if (v1 != null) {
	   						v1.setVisibility(View.VISIBLE);
	   					}
	   					if (v2 != null) {
	   						v2.setVisibility(View.VISIBLE);
	   					}
	   					if (tv != null) {
	   						tv.setText(this.trackInfoShoutcast);
	   						tv.setVisibility(View.VISIBLE);
	   					}
	   				}
	   				else {
	   					if (v1 != null) {
	   						v1.setVisibility(View.GONE);
	   					}
	   					if (v2 != null) {
	   						v2.setVisibility(View.GONE);
	   					}
	   					if (tv != null) {
	   						tv.setVisibility(View.GONE);
	   					}
	   				}
	   				
	   				v1 = this.trackInfoView.findViewById(R.id.description_heading);
	   				v2 = this.trackInfoView.findViewById(R.id.description_line);
	   				tv = (TextView) this.trackInfoView.findViewById(R.id.description_text);
	   				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
	   					if (v1 != null) {
	   						v1.setVisibility(View.VISIBLE);
	   					}
	   					if (v2 != null) {
	   						v2.setVisibility(View.VISIBLE);
	   					}
	   					if (tv != null) {
	   						tv.setText(this.trackInfoDescription);
	   						tv.setVisibility(View.VISIBLE);
	   						ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
	   						if (scrollView != null) {
	   							// Posted to the scroll view's queue rather than run now, while the
	   							// new text is not yet laid out.
	   							scrollView.post(new Radio56874ScrollToPositionTask(this, scrollView));
	   						}
	   					}
	   				}
	   				else {
	   					if (v1 != null) {
	   						v1.setVisibility(View.GONE);
	   					}
	   					if (v2 != null) {
	   						v2.setVisibility(View.GONE);
	   					}
	   					if (tv != null) {
	   						tv.setVisibility(View.GONE);
	   					}
	   				}
		   		}
			}
	    	break;
	
		case 3:
			final AudioItem trackInfoItem = this.pendingTrackInfoItem;
			if (trackInfoItem != null) {
				// Streams use RemoteInfoTask with a MetadataCallback. Other items use
				// Radio56874TrackInfoCallback, read through an asset file descriptor for assets
				// and through RemoteInfoTask2 otherwise.
				if (trackInfoItem.getSourceType().isStream()) {
					this.pendingTrackInfoItem = trackInfoItem;
					MetadataCallback callback = new MetadataCallback(this, trackInfoItem);
					RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
					this.trackInfoLoader = remoteTask;
					remoteTask.execute(trackInfoItem.getUri());
				}
				else {
					this.pendingTrackInfoItem = trackInfoItem;
					Radio56874TrackInfoCallback callback = new Radio56874TrackInfoCallback(this, trackInfoItem);
					if (trackInfoItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						this.trackInfoLoader = assetTask;
						try {
							String fileName = trackInfoItem.getUri();
							String folder = this.playlist != null ? this.playlist.getFolder() : null;
							// Assets sit under the playlist folder when one is set: folder music
							// and file a.mp3 give music/a.mp3, while a null or empty folder uses
							// the file name alone.
							String path = folder == null || "".equals(folder) ? fileName : folder + "/" + fileName;
							assetTask.execute(getAssets().openFd(path));
						}
						catch (IOException e) {
							// A missing asset clears the fetch state and posts
							// Radio56874TrackInfoTask for the item through the handler.
							e.printStackTrace();
							this.trackInfoLoader = null;
							this.pendingTrackInfoItem = null;
							if (this.handler != null) {
								this.handler.post(new Radio56874TrackInfoTask(this, trackInfoItem));
							}
						}
					}
					else {
						RemoteInfoTask2 remoteTask = new RemoteInfoTask2(callback);
						this.trackInfoLoader = remoteTask;
						remoteTask.execute(trackInfoItem.getUri());					
					}
				}
			}
			else if (this.handler != null) {
				// Without a pending item, an error toast task is posted instead of starting a
				// fetch.
				this.handler.post(new Radio56874TrackErrorToast(this));
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Only expandable playlists are refreshed. An EXPANDED manager status triggers a new
     * expansion, a SAVED one reloads the file with a 24-hour max age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
        if (this.playlistExpandable) {
        	LifecycleTracker.trackRestart();

			PlaylistStatus status = Radio56874_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(86400000L);
			}
        }
    }

    /**
     * Keeps the list state for onResume to apply once.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInst) {
    	super.onRestoreInstanceState(savedInst);
    	
        savedListState = savedInst.getParcelable("listState");
    }

	@Override
	protected void onResume() {
		super.onResume();

		if (this.savedListState != null) {
	        getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
    	LifecycleTracker.trackResume(this);
	}

    /**
     * Marks that a configuration change is retaining the instance; onPause resets the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	this.retainingConfig = true;
    	
    	return super.onRetainNonConfigurationInstance();
    }
    
	/**
	 * Saves the list scroll state and the track-info values and menu flags that onCreate reads
	 * back. The description scroll offset is written only while the track-info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		
	    this.savedListState = getListView().onSaveInstanceState();
	    out.putParcelable("listState", savedListState);
		
		if (this.pendingTrackInfoItem != null) {
			out.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
		}
		out.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View view = this.trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				this.trackInfoScrollY = view.getScrollY();
				out.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		out.putString("TrackInfoTitle", this.trackInfoTitle);
		out.putString("TrackInfoAlbum", this.trackInfoAlbum);
		out.putString("TrackInfoArtist", this.trackInfoArtist);
		out.putString("TrackInfoYear", this.trackInfoYear);
		out.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		out.putString("TrackInfoDescription", this.trackInfoDescription);
    	out.putBoolean("StartProgressWhenActionReady", this.progressVisible);
		out.putBoolean("NeedRefreshAction", this.needRefreshAction);
		out.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		out.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the audio service only when it is neither connected nor already binding, and binds the
	 * cache service on every start to match the unbind in onStop. Each receiver is registered only
	 * if none is held, since onStop nulls them. refreshPlayback runs last, so the controls are
	 * current at once when a service is already present.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleTracker.trackStart(this);
		
    	ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		this.sourceType = PodcastPreferences.getDefaultPlayMode(this);

		if (!this.serviceConnected && !this.serviceBinding) {
			this.serviceBinding = true;
			Intent actionIntent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			actionIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(actionIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Radio56874$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, filter);			
			}
		}

		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Radio56874$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, filter);			
			}
		}

		if (this.playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new Radio56874$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null) {
				registerReceiver(this.playlistReceiver, filter);			
			}
		}
		
		refreshPlayback();
	}

	/**
	 * Saves the playlist unless the manager is already saving or expanding, cancels the cache
	 * refresh task, unbinds both services, unregisters the receivers and stops progress updates.
	 * Dropping trackTitleView and seekBar makes them be looked up again after the next start.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (this.playlistExpandable && !Radio56874_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}
		
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		
		if (this.serviceConnected) {
			unbindService(this.audioServiceConnection);
			this.serviceConnected = false;
			this.serviceBinding = false;
		}
		unbindService(this.cacheServiceConnection);
		
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistReceiver != null) {
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		
		if (this.currentTimeView != null) {
			this.currentTimeView.removeCallbacks(this.progressUpdater);
		}
		this.trackTitleView = null;
		this.seekBar = null;

    	hideRefreshSpinner();

		LifecycleTracker.trackStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = this.audioService;
	}
}
