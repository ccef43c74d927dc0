/*
 * Shows a radio playlist in a list and drives playback through AudioService, which it binds in
 * onStart and commands with start-service intents carrying the service's play, pause, stop,
 * previous and next actions. The playlist is built straight from resource arrays, or, when those
 * arrays list tracks, kept in a JSON file that the Radio56917_PlaylistManager service loads,
 * expands and saves. Results come back through three broadcast receivers registered in onStart,
 * which write package-visible fields such as playlist, seekBar and progressTimer. Most UI updates
 * run only while isPlayingPlaylist reports that the service holds this screen's playlist. Scroll
 * position, shuffle and repeat modes persist in shared preferences, and the long-press menu offers
 * sharing, ringtones, a track-info lookup and cache actions.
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

public class Radio56917 extends SherlockListActivity implements View.OnClickListener {

	View trackInfoView;
	PendingTask playlistLoadTask;
	/**
	 * The list this screen shows; the playlist receiver replaces it after each load or expansion,
	 * and it is handed to the service before every play request.
	 */
	Playlist playlist;
	/**
	 * When true, the next refreshList with a bound service may start track 0; onCreate clears it
	 * and refreshList clears it after checking.
	 */
	boolean restorePending;
	SeekBar seekBar;
	AudioService audioService;

	/**
	 * Track-info texts shown by dialog 2, saved to and restored from the instance bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;

	String trackInfoShoutcast;
	String trackInfoDescription;
	TrackInfoTask trackInfoTask;
	/**
	 * True while the track-info dialog is showing; onCreate then loads the playlist with a zero
	 * max age.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the info dialog, read from its scroll view in onSaveInstanceState.
	 */
	int trackInfoScrollY;

	/**
	 * Set by onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List-view state taken from the restored bundle and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean progressOnReady;
	/**
	 * True when the resource arrays list tracks, which makes the playlist file-backed: loaded in
	 * onCreate and onRestart, saved in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh item in the options menu; otherwise onCreateOptionsMenu removes it.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Added to a list position to get a playlist index and subtracted for the reverse; no code in
	 * this class assigns it, so it stays 0.
	 */
	private int listOffset;

	/**
	 * Last title given to setTrackTitle, kept even without a view; the audio receiver compares it
	 * with the no-track text.
	 */
	String statusText;
	boolean infoEnabled = false;
	/**
	 * Switches that gate the ringtone, notification, alarm and share entries of the long-press
	 * menu and their handlers; with these values only sharing is on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action.
	 */
	private boolean shareAvailable = false;

	private ImageView backgroundImage;
	/**
	 * Stays -1 unless onCreate can read the default display.
	 */
	private int displayRotation = -1;

	private ImageButton pauseButton;
	private ImageButton playButton;
	private ImageButton stopButton;

	private TextView trackTitleView;

	TextView timeCurrentView;

	/**
	 * Keeps onStart from binding the audio service again while an earlier bind is pending; onStop
	 * resets it together with serviceBound.
	 */
	private boolean bindRequested = false;
	/**
	 * Set outside this class; onStop unbinds the audio connection only when it is true.
	 */
	boolean serviceBound = false;
	boolean serviceActive;
	/**
	 * Posts the info-lookup error handling so it runs after onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Connection for AudioService, used by onStart and by playTrack when the service is not yet
	 * bound.
	 */
	private ServiceConnection audioConnection = new AudioConnection56917(this);
	private Radio56917$AudioServiceReceiver audioServiceReceiver;
	private Radio56917$SetRingtoneReceiver setRingtoneReceiver;
	private Radio56917$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Bound through playerConnection; while it is null the cache actions fall back to
	 * start-service intents.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Item whose info is being fetched: stored by the track-info menu entry, consumed by dialog
	 * 3's preparation and saved in the bundle.
	 */
	AudioItem pendingTrackItem;
	private SourceType sourceType = SourceType.STREAM;
	private Toast toast = null;
	TrackInfoTask infoTask;
	private static boolean sUseDefaults = true;
	int themeId = -1;
	private static ThemeHelper themeHelper = new ThemeHelper();

	private ServiceConnection playerConnection = new PlayerConnection56917(this);

	/**
	 * Ticker that the audio receiver pauses and resumes with the player state.
	 */
	ProgressTicker2 progressTimer = new ProgressTicker2(new TickerCallback(this));
	
	/**
	 * Posted on the time view one second ahead in updatePlaybackUi and removed in onStop.
	 */
	Runnable positionUpdater = new PositionRunnable(this);

	/**
	 * Builds the text for an item: its title, then whichever of artist, album and year are
	 * non-empty, comma separated in parentheses, then the URI when the item shows it. For example
	 * title "Song", artist "A", no album and year "1999" gives "Song (A, 1999)". An item without a
	 * title falls back to its URI alone and ignores the extras; a null item gives an empty
	 * description. The result always passes through the listening_to format string.
	 */
	private String describeItem(AudioItem item) {
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description == null || description.length() <= 0) {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			} else {
				String artistName = item.getArtist();
				String albumName = item.getAlbum();
				String yearText = item.getYear();
				boolean hasArtist = artistName != null && artistName.length() > 0;
				boolean hasAlbum = albumName != null && albumName.length() > 0;
				boolean hasYear = yearText != null && yearText.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					description += " (";
					if (hasArtist) {
						description += artistName;
						if (hasAlbum) {
							description += ", " + albumName;
						}
						if (hasYear) {
							description += ", " + yearText;
						}
					} else if (hasAlbum) {
						description += albumName;
						if (hasYear) {
							description += ", " + yearText;
						}
					} else if (hasYear) {
						description += yearText;
					}
					description += ")";
				}
				if (item.showsUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for the ringtone type, that the device has a phone; the first
	 * failed check shows a long toast. When all pass, SetRingtoneService is started with the item,
	 * the playlist folder and the type.
	 */
	private void setRingtone(int index, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getSourceType().isStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getTypeLabel throws for anything but the ringtone, notification and alarm types, so
			// only those three may be passed in.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the JSON file with the given max age; callers pass
	 * 86400000 ms, which is 24 hours, or 0 from onCreate when track info was showing or pending.
	 */
	private void loadPlaylist(long captureTimeMillis) {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.action.LOAD", null, this, Radio56917_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56917_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", captureTimeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then scrolls
	 * back to the row and offset savePosition stored. With restorePending set and a bound service,
	 * track 0 starts when the service is running, or when it is loaded with a different playlist.
	 * A null list view makes the call do nothing.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56917));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (restorePending && playlist != null && audioService != null) {
				Playlist audioPlaylist = audioService.getPlaylist();
				boolean samePlaylist = playlist.matches(audioPlaylist);
				if (audioService.isRunning()
						|| (audioService.isLoaded() && !samePlaylist)) {
					playTrack(0);
				}
				// Cleared after a single check so later refreshes never start playback on their
				// own.
				restorePending = false;
			}
		}
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, which may be a
	 * separate object, and stores its name under PLAYLIST_MODE. A null or empty message, as the
	 * options menu passes, shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setMode(mode);
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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
	 * Follows setPlaylistMode, except that the service takes the repeat mode itself rather than
	 * through its playlist; the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * One Toast is created once and reused, so quick successive messages replace the text instead
	 * of queuing.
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
	 * Pause is offered only when playing and the service holds this screen's playlist, and exactly
	 * one of play and pause ends up visible. For example the Paused state passes false, so play
	 * shows and pause hides. Buttons are looked up lazily.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean canPause = false;
		if (isPlaying && isPlayingPlaylist()) {
			canPause = true;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (canPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (canPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * cache service maps that URI to.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * Selects the index in the local playlist, gives that playlist to the service and sends the
	 * play action with the index. The item is read through the list adapter, so the index serves
	 * both as playlist index and adapter position while listOffset is 0.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reload();
			audioService.setResumable(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the reference makes the next updatePlaybackUi set the title again, since it
			// sets the title only when this reference is null.
			trackTitleView = null;
			// When unbound, the play intent doubles as the bind intent; otherwise the controls
			// refresh at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	// Keeps the service's track position and state when its playlist is replaced by a matching one.
	void updateServicePlaylist(Playlist newPlaylist) {
		// A null service or null new list leaves everything unchanged.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepare();
				// When the service already holds this screen's playlist, the new list's index is
				// left as is and only the state is copied; otherwise a service list that does not
				// match the new one makes the method return without touching the service.
				if (!serviceList.isSameAs(playlist)) {
					if (!serviceList.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept if it still points at the service's current
					// item; otherwise the current item is looked up in the new list, first as an
					// item and then by URI, giving -1 when absent. For example, a service index of
					// -1 with current item X, which sits at 5 in the new list, yields index 5.
					int index = serviceList.getIndex();
					if (index == -1 ||
							!AudioItem.isSameItem(serviceList.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An invalid index such as -1 leaves the new list's own index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setIndex(index);
					}
				}
				newPlaylist.setState(audioService.getState());
			}
			// Also reached when the service had no playlist, which then takes the new list
			// directly.
			audioService.setPlaylist(newPlaylist);
			audioService.reload();
		}
	}

	void setTrackTitle(String title) {
		// Stored even when no view is found, so onSaveInstanceState still keeps the title; the
		// view is found lazily because onStop drops the reference.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	void setTimeText(String timeString) {
		// The view is found lazily and kept; if the layout lacks it the call changes nothing.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeString);
		}
	}

	private String getTypeLabel(int ringtoneType) {
		String label = null;
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	/**
	 * Builds a playlist with this screen's file name, current mode and repeat off, publishes it as
	 * the manager's current playlist and starts the EXPAND action with the resource array ids, so
	 * the manager fills it and saves it to the JSON file. The refresh spinner shows until the
	 * playlist receiver gets PLAYLIST_EXPANDED or an expansion error. If the builder returns null,
	 * a toast appears and the existing playlist is redrawn.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56917_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this); 
		builder.setFileName("Radio56917/radio_playlist_339320_315366_56917");
		builder.setLoadMode(PlaylistLoadMode.AUTOMATIC);

		PlaylistMode mode = getPlaylistMode();
		builder.setMode(mode);
		
		builder.setRepeatMode(RepeatMode.OFF);
		builder.setOwner(getClass().getName());
		Playlist newPlaylist = builder.build();
		if (newPlaylist != null) {
			// Must come before startService, since the EXPAND intent carries no playlist of its
			// own.
			Radio56917_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56917_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56917_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56917_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56917_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56917_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getMode();
			} else if (audioService != null) {
				playlistMode = audioService.getMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel top so refreshList can restore the scroll with
	 * setSelectionFromTop; a list without children stores a top of 0. The playlist's state and
	 * current index are stored alongside.
	 */
	private void savePosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listView = getListView().getChildAt(0);
		int listTop = (listView == null) ? 0 : listView.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// False without a bound service or a local playlist; otherwise true only when the
		// service's playlist matches this one.
		boolean playing = false;
		if (audioService != null) {
			if (playlist != null) {
				Playlist audioPlaylist = audioService.getPlaylist();
				playing = playlist.matches(audioPlaylist);
			}
		}
		return playing;
	}

	/**
	 * A device whose telephony service cannot be obtained counts as having a phone; only
	 * PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasPhone() {
		boolean hasPhone = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			hasPhone = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasPhone;
	}

	/**
	 * Prefers the service's now-playing text, skipping the no-track text, and appends the current
	 * item's URI when it shows one. Without a service track it describes the playlist's current
	 * item through describeItem, and an empty result falls back to the app name. For example,
	 * now-playing "Station" gives the listening_to text for "Station".
	 */
	private Intent createShareIntent() {
		String snippet = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlayingText = audioService.getNowPlaying();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
				snippet = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				if (snippet.length() > 0) {
					snippet += " ";
				}
				snippet += currentItem.getUri();
			}
		} else {
			if (playlist != null) {
				int index = playlist.getIndex();
				if (index != -1) {
					AudioItem currentItem = playlist.getCurrentItem();
					snippet = describeItem(currentItem);
				}
			}
		}
		if (snippet.length() == 0) {
			snippet = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, snippet);
		return intent;
	}

	/**
	 * Before the options menu exists the request is remembered in progressOnReady and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressOnReady = false;
		} else {
			progressOnReady = true;
		}
	}

	/**
	 * Also drops any remembered request, so a later onCreateOptionsMenu does not start the spinner
	 * again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressOnReady = false;
	}

	/**
	 * Runs only while the service holds this playlist. The title is set only when trackTitleView
	 * is null, a position of -1 shows "0:00", and while playing any pending positionUpdater is
	 * removed before it is posted again one second out, so at most one update is queued.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlaying());
				}
				int pos = audioService.getPosition();
				if (pos != -1) {
					setTimeText(TimeFormatter.formatTime(pos));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.removeCallbacks(positionUpdater);
					timeCurrentView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes this playlist as the manager's current one before starting SAVE, since the intent
	 * carries only the file name.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.action.SAVE", null, this, Radio56917_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56917_playlist.json");
		Radio56917_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle tracker is told before the superclass finishes the activity.
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Dispatches the control buttons and indicator boxes by view id; a null view is ignored.
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reload();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play resumes at the playlist's current index, or 0 without a playlist;
					// PLAYER_TYPE 3 matches the value onStart binds with.
					intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// With the service on this playlist the service changes tracks; otherwise only the
				// local index moves and the list is redrawn, with nothing played.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();
				// Toggles between sequential and shuffle; any mode other than SEQUENTIAL is
				// treated as shuffle on.
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The box cycles the playlist's repeat mode: off, one track, all tracks.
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
	 * Menu item ids are the list positions onCreateContextMenu used, so adding listOffset gives
	 * the playlist index, and the group id picks the action. An id of -1 and unknown groups go to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = -1;
		int instanceId = item.getItemId();
		if (instanceId != -1) {
			handled = true;

			index = listOffset + instanceId;
			int groupId = item.getGroupId();

			switch (groupId) {
			// Groups 1 to 3 set the item as ringtone, notification or alarm sound, each only when
			// its switch is on.
			case 1:
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				// Shares the long-pressed item rather than the track now playing.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String snippet1 = describeItem(audioItem);
							if (snippet1.length() == 0) {
								snippet1 = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, snippet1);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getSourceType().isStream();
						// onPrepareDialog reads the stored item when dialog 3 is shown and starts
						// the info lookup for it.
						pendingTrackItem = audioItem;
						showDialog(3);
					}
				}
				break;

			// Groups 11 and 12 download a cacheable, non-stream item, with autoplay true and false
			// respectively; without a bound cache service the request goes out as a DOWNLOAD
			// intent.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.canCache() && !audioItem.getSourceType().isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
						
					}
				}
				break;

			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.canCache() && !audioItem.getSourceType().isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;

			case 13:
				// Cancelling needs a bound cache service; without one nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			// Groups 14 and 15 both play the long-pressed item.
			case 14:
				playTrack(index);
				break;

			case 15:
				playTrack(index);
				break;

			// Groups 16 and 17 pause or stop only when the item is the current track of the
			// playlist the service holds; any other item is left alone.
			case 16:
				if (audioService != null && playlist != null) {
					boolean serviceQueued = false;
					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrent(index)) {
							serviceQueued = true;
						}
					}
					if (serviceQueued) {
						audioService.reload();
						audioService.setResumable(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null) {
					boolean serviceQueued = false;
					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrent(index)) {
							serviceQueued = true;
						}
					}
					if (serviceQueued) {
						audioService.reload();
						audioService.setResumable(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

			// Resets the item's stored playback progress to 0, stopping the track first when the
			// service is playing that item. The list is redrawn only when a reset happened, which
			// needs a bound cache service unless the item was the current track.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed = false;
					boolean serviceQueued = false;
					boolean samePlaylist = playlist.matches(audioService.getPlaylist());
					if (samePlaylist) {
						if (playlist.isCurrent(index)) {
							serviceQueued = true;
						}
					}
					if (serviceQueued) {
						audioService.reload();
						audioService.setResumable(false);
						audioService.stopTrack();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						changed = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
							changed = true;
						}
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				// Deletes the item's cached file through the bound cache service, or with a DELETE
				// intent when none is bound.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(audioItem.getUri());
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;

			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// NO_ID lets the inflated controls keep their own ids, which the lookups below rely on.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View inflated = controlsStub.inflate();
			if (inflated == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// ColorParser throws IllegalArgumentException for an unparseable string;
						// the title then keeps its layout color.
						int titleColor = ColorParser.parse("#bebebe");
						trackTitle.setTextColor(titleColor);
					} catch (IllegalArgumentException e) {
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
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.usesLogo(this, "list"));
			ActionBarHelper.setupActionBar(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56917_background_image);
		}
		View frostView = findViewById(R.id.background_frosting);
		if (frostView != null) {
			frostView.setBackgroundColor(2134061875);
		}
		boolean trackInfoPending = false;
		// trackInfoPending is true when an info lookup was running or the info dialog was showing
		// at save time.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				trackInfoPending = true;
			} else {
				trackInfoPending = showingTrackInfo;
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
			progressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Cleared so refreshList does not start track 0 on its own during creation.
		restorePending = false;
		// With the manager idle, arrays that list tracks make the playlist file-backed and loaded
		// with a 24-hour max age, or 0 when track info is involved; otherwise the playlist is
		// built from the resources and shown at once.
		if (!Radio56917_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.hasTracks(this, R.array.Radio56917_track_types, R.array.Radio56917_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long captureTimeMillis = 86400000;
				if (showingTrackInfo || trackInfoPending) {
					captureTimeMillis = 0;
				}
				loadPlaylist(captureTimeMillis);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this); 
				builder.setFileName("Radio56917/radio_playlist_339320_315366_56917");
				builder.setResources(this, R.array.Radio56917_track_files, R.array.Radio56917_track_titles, R.array.Radio56917_track_descriptions, R.array.Radio56917_track_types);
				builder.setLoadMode(PlaylistLoadMode.AUTOMATIC);
				
				PlaylistMode mode = getPlaylistMode();
				builder.setMode(mode);
				
				builder.setRepeatMode(RepeatMode.OFF);
				builder.setOwner(getClass().getName());
				playlist = builder.build();
				refreshList(listView);
			}
		} else {
			// While the manager is busy the flags are recomputed only on a fresh start, since a
			// restored bundle already carries them; the spinner shows if an expansion is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.hasTracks(this, R.array.Radio56917_track_types, R.array.Radio56917_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio56917_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		AnalyticsHelper.trackActivity(this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Offers entries only for a valid playlist index. Each entry uses its action as group id and
	 * the list position as item id, which onContextItemSelected turns back into an index; the
	 * track-info entry needs a non-null item and the ringtone entry also needs a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
		AudioItem selectedItem = null;
		int index = -1;
		index = listOffset + menuInfo.position;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				selectedItem = playlist.getItem(index);
				if (selectedItem != null) {
					menu.setHeaderTitle(selectedItem.getTitle());
					menu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled) {
					if (hasPhone()) {
						menu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationEnabled) {
					menu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState to fill and read; dialog 3 is an indeterminate progress dialog shown
	 * during an info lookup. Their contents are set in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;

		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new OkListener56917(this))
					.setOnCancelListener(new CancelListener56917(this))
					.create();
			break;

		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogCancelListener56917(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider, when shareAvailable is on, gets its intent once at menu creation. The
	 * refresh item is kept only when needRefreshAction is set, and a spinner request made earlier
	 * is replayed on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareAvailable) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressOnReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info lookup and drops the service and background references so the
	 * background bitmap can be released.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService localBinder = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A negative index is ignored; otherwise the row plays before the superclass handles the
		// click.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Unhandled ids fall through to ActionBarHelper and then the superclass. The repeat entries
	 * count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;

		case R.id.refresh:
			// The position is saved first so refreshList restores the scroll after the expansion.
			savePosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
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

		// Selects the row that plays, else shows the "no current track" toast.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService localService = audioService;
				if (localService != null && isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
					// Subtracting listOffset turns the playlist index back into a list position.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			break;
		}
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// Saved on every pause so refreshList restores the scroll later.
		savePosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2 each field's heading, line and text are all shown when the field is non-empty
	 * and all hidden otherwise; an empty title shows the no-title text instead. For dialog 3 the
	 * info lookup for pendingTrackItem starts here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll is applied after the view is laid out.
							scrollView.post(new ScrollRunnable56917(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Streams use RemoteInfoTask on the URI, asset items use AssetInfoTask on an opened
			// asset descriptor, and other items use RemoteInfoTask2; each task is kept in infoTask
			// so onDestroy can cancel it.
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getSourceType().isStream()) {

					pendingTrackItem = item;
					InfoCallback callback = new InfoCallback(this, item);
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
					infoTask = remoteInfoTask;
					remoteInfoTask.execute(item.getUri());
				} else {

					pendingTrackItem = item;
					
					InfoCallbackAlt callbackAlt = new InfoCallbackAlt(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(callbackAlt);
						infoTask = assetInfoTask;
						try {
							// A non-empty playlist folder prefixes the asset path, for example
							// folder "music" with URI "a.mp3" opens "music/a.mp3".
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							AssetFileDescriptor assetDescriptor = getAssets().openFd(uri);
							assetInfoTask.execute(assetDescriptor);
						} catch (IOException e) {
							// A failed open clears the task and pending item and posts the error
							// runnable so it runs after dialog preparation.
							e.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new InfoErrorRunnable(this, item));
							}
						}
					} else {
						RemoteInfoTask2 remoteInfoTask2 = new RemoteInfoTask2(callbackAlt);
						infoTask = remoteInfoTask2;
						remoteInfoTask2.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item the null-item runnable is posted instead.
				if (handler != null) {
					handler.post(new NullItemRunnable56917(this));
				}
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
		// Only file-backed playlists reload: a stored EXPANDED status expands again, SAVED reloads
		// with a 24-hour max age, and other statuses do nothing.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio56917_PlaylistManager.readStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume, which applies it once.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// The keys written here must match the ones onCreate reads back; the dialog scroll is
		// saved only while the info dialog shows.
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			state.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", progressOnReady);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binds the services and registers the receivers that onStop undoes, then refreshes the
		// controls.
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.setupActionBar(getSupportActionBar(), themeId);
		// Read on every start so changes made elsewhere take effect.
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
		
		// bindRequested stops a second bind while the first is pending.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Bound on every start, paired with the unconditional unbind in onStop.
		bindService(new Intent(this, AudioCacheService.class), playerConnection, Context.BIND_AUTO_CREATE);
		// Each receiver is registered only while its field is null, and onStop nulls them, so each
		// start registers each receiver once.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio56917$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio56917$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio56917$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// Refreshes the controls for whatever the service is doing now.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The file is saved only when the manager is not already saving or expanding.
		if (playlistExpandable && !Radio56917_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinding resets both flags so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		unbindService(playerConnection);
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(positionUpdater);
		}
		// View references are dropped and looked up again lazily on next use.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService localBinder = audioService;
	}
}
