/*
 * Shows a list of radio tracks and drives playback through a bound AudioService: play, pause,
 * stop, skip, shuffle and repeat, plus per-track context actions (set as sound, share, track info,
 * download, cache). For expandable lists the playlist comes from the Radio56888_PlaylistManager
 * service, which answers with broadcasts that PlaylistManagerReceiver turns into a new `playlist`,
 * a service sync and a list refresh; otherwise onCreate builds it straight from resource arrays.
 * onStart binds the audio and cache services and registers three receivers, and onStop unbinds and
 * unregisters them. AudioServiceReceiver turns player broadcasts into control updates only while
 * the service is on this activity's playlist. Track info loads through a task started when its
 * progress dialog is prepared, and the loaded fields survive recreation through the saved-state
 * bundle.
 */
package com.mivorio.dev315366.app339320;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * Also the click listener for the play, pause and stop buttons wired in onCreate; onClick
 * dispatches them by view id.
 */
public class Radio56888 extends SherlockListActivity implements View.OnClickListener {
	// Context menu groups
	private static final int RINGTONE_MENU = 1;
	private static final int NOTIFICATION_MENU = 2;
	private static final int ALARM_MENU = 3;
	private static final int SHARE_MENU = 4;
	/**
	 * onCreateContextMenu adds items only for the details, ringtone, notification, alarm and share
	 * groups; onContextItemSelected switches on all of these group ids, and each item's id carries
	 * the list row position.
	 */
	private static final int TRACK_DETAILS_CONTEXT_MENU = 6;
	private static final int DOWNLOAD_CONTEXT_MENU = 11;
	private static final int DOWNLOAD_ONLY_CONTEXT_MENU = 12;
	private static final int CANCEL_DOWNLOAD_CONTEXT_MENU = 13;
	private static final int PLAY_CONTEXT_MENU = 14;
	private static final int PLAY_ONLY_CONTEXT_MENU = 15;
	private static final int PAUSE_THIS_CONTEXT_MENU = 16;
	private static final int STOP_THIS_CONTEXT_MENU = 17;
	private static final int SEEK_THIS_TO_BEGINNING_CONTEXT_MENU = 18;
	private static final int DELETE_CACHED_CONTEXT_MENU = 19;
	
	// Dialogs
	private static final int DIALOG_ERROR = 0;
	/**
	 * Ids for showDialog; onCreateDialog builds each dialog, and onPrepareDialog fills
	 * DIALOG_TRACK_INFO from the trackInfo fields and starts the loading task when
	 * DIALOG_GETTING_TRACK_INFO is prepared.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	// State
	boolean serviceBound;
	/**
	 * -1 means not yet chosen: onCreate replaces it with the theme index, which then themes the
	 * action bar and names the source in share text.
	 */
	int audioSource = -1;
	// Default play mode from preferences
	private SourceType sourceType = SourceType.STREAM;
	int scrollY;					// Scroll position of the track info dialog
	/**
	 * Set when a refresh spinner is requested before the refresh menu item exists, so
	 * onCreateOptionsMenu can show it later; also saved and restored across recreation.
	 */
	private boolean progressActive;
	
	// Timers
	private final Handler handler = new Handler();
	PendingTask ringtoneTask;
	
	// Receivers
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	
	// Services
	private Toast toast = null;
	/**
	 * Null until the audio service connects, and set back to null in onDestroy; callers check for
	 * null before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	
	/**
	 * serviceBoundFlag tracks the audio service binding and serviceBound the cache service
	 * binding; onStop unbinds each only when its flag is set. serviceStarting marks an audio bind
	 * already requested, so onStart and playTrack don't request a second one before the connection
	 * reports.
	 */
	boolean serviceBoundFlag = false;
	private boolean serviceStarting = false;
	
	/**
	 * Added to a list row position to get the playlist index, in onListItemClick and both context
	 * menu methods, and subtracted again when scrolling to the current track.
	 */
	private int listOffset;

	// Features to enable/disable
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * The ringtone, notification and alarm context items appear only when their flag is true.
	 * shareActionEnabled chooses between attaching a ShareActionProvider to the share menu item
	 * and removing that item.
	 */
	private boolean shareActionEnabled = false;
	
	// The playlist to play
	Playlist playlist;
	
	/**
	 * When true, the next refreshList may move the service to track 0 of the new list; onCreate
	 * clears it, and refreshList clears it once it has acted.
	 */
	boolean needsRestore;
	
	private View trackInfoView;
	
	private MenuItem refreshMenuItem;
	/**
	 * True while the track info dialog is open; saved across recreation, and together with a
	 * pending trackInfoItem it makes onCreate load the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	boolean blinkState = false;
	String trackInfoTitle;		// Title of track info we are loading
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;	// Track for which we are loading info
	TrackInfoTask infoTask;		// Task for loading track info
	
	// Views
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	private TextView trackTitleView;
	TextView timeCurrentView;	// Current position in track
	String statusText;		// Shown in the player controls
	
	// Configuration
	private static boolean firstRun = true;
	private static ThemeHelper helper = new ThemeHelper();

	private ImageView backgroundImage;
	private boolean retainingConfig;
	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared
	 * so a later resume doesn't jump back to it.
	 */
	private Parcelable listState;
	private int displayRotation = -1;
	
	/**
	 * Decides whether onCreate loads the playlist through the manager or builds it from resources;
	 * when true, onStop saves the list and onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it.
	 */
	private boolean needRefreshAction;
	/**
	 * A new RadioCacheTask is started by each refreshList call, and onStop cancels the latest one.
	 */
	private RadioCacheTask playlistTask;

	/**
	 * Each helper receives this activity. progressUpdater is posted on timeCurrentView by
	 * refreshPlaybackUi and removed in onStop, and progressTicker is started and stopped by the
	 * receivers below.
	 */
	private ServiceConnection serviceConnection = new RadioServiceConnection3(this);
	private ServiceConnection cacheServiceConnection = new RadioCacheServiceConnection3(this);
	ProgressTimer progressTicker = new ProgressTimer(new RadioVisibilityBlinker(this));
	Runnable progressUpdater = new RadioProgressUpdater2(this);

	// Used to determine the display label for a track
	private String buildTrackLabel(AudioItem item) {
		String label = "";
		if (item != null) {
			String title = item.getTitle();
			// Without a title only the URI is used, and any artist, album or year is ignored.
			if ((title == null || title.length() == 0)) {
				String name = item.getUri();
				if (name != null && name.length() > 0) {
					label = item.getUri();
				}
			} else {
				label = title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean artistKnown = (artist != null && artist.length() > 0);
				boolean albumKnown = (album != null && album.length() > 0);
				boolean yearKnown = (year != null && year.length() > 0);
				// Present parts go in brackets, joined by commas, in the order artist, album,
				// year. Example: title "Song", artist "A", no album, year "1999" gives "Song (A,
				// 1999)".
				if (artistKnown || albumKnown || yearKnown) {
					label += " (";
					if (artistKnown) {
						label += artist;
						if (albumKnown) {
							label += ", ";
							label += album;
						}
						if (yearKnown) {
							label += ", ";
							label += year;
						}
					} else if (albumKnown) {
						label += album;
						if (yearKnown) {
							label += ", ";
							label += year;
						}
					} else if (yearKnown) {
						label += year;
					}						
					label += ")";
				}
				// The URI is appended after a space for items that ask for it, e.g. "Song (A,
				// 1999) U".
				if (item.showsUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUri();
				}
			}
		}
		// Every path ends here, so a null item still yields the listening_to text with an empty
		// label.
		label = getString(R.string.listening_to, label);
		return label;
	}
	
	/**
	 * Sends the track at index to SetRingtoneService as a ringtone, notification or alarm sound.
	 * Checks run in this order: external storage mounted, playlist present, index valid, track not
	 * a live stream, and for ringtones only, phone service present. Each failed check shows a long
	 * toast and nothing is started. SetRingtoneReceiver is registered for the service's
	 * RINGTONE_SET and ERROR broadcasts.
	 */
	private void setAsSound(int index, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.hasIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// type comes from onContextItemSelected as one of the three
						// RingtoneManager constants; soundTypeName throws for any other value.
						String name = soundTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, name), Toast.LENGTH_LONG).show();
					} else {
						if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// The item, the playlist folder and the sound type travel as extras;
							// the item must be Parcelable-compatible with putExtra.
							Intent i = new Intent(this, SetRingtoneService.class);
							i.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
							i.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							i.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
							startService(i);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String name = soundTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, name), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the manager's LOAD action for the saved JSON playlist, passing maxAge in
	 * milliseconds; onCreate passes one day (24*60*60*1000 = 86,400,000) or 0 while track info is
	 * pending. The answer comes back as PLAYLIST_LOADED, which installs the list, or
	 * PLAYLIST_NOT_LOADED, which makes the receiver expand it instead.
	 */
	private void loadPlaylist(long maxAge) {
		Intent i = new Intent("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.action.LOAD", null, this, Radio56888_PlaylistManager.class);
		i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56888_playlist.json");
		i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(i);
	}

	/**
	 * Binds `playlist` to the list, creating the adapter on the first call and swapping its
	 * playlist afterwards, then restores the saved scroll position, may move the service onto the
	 * new list, and starts a cache task. A null listView skips all of it.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56888));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) (getListAdapter());
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restore scroll position
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Written by saveListPosition; missing keys default to 0, which puts row 0 at the
				// top.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (needsRestore && playlist != null && audioService != null) {
				// Switch to playing the newly loaded playlist if it matches
				boolean match = playlist.matches(audioService.getPlaylist());
				// Restarts at track 0 when the service is still preparing, or is active on a
				// playlist that doesn't match the new one.
				if (audioService.isPreparing() || (audioService.isActive() && !match)) {
					playTrack(0);
				}
				needsRestore = false;
			}
			// A fresh task on every call; the old reference is overwritten, so onStop can only
			// cancel the latest one.
			playlistTask = new RadioCacheTask();
			playlistTask.radio = this;
			playlistTask.execute();
		}
	}

	// Carries the service's current track and state over to a newly loaded playlist
	private void syncWithServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.ensureReady();
				// When the service's playlist isSameAs the activity's, index matching is skipped
				// and only the player state is copied across.
				if (!currentPlaylist.isSameAs(playlist)) {
					// A service playlist that doesn't match the new one is left alone: the method
					// returns without handing the new list to the service.
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					int index = currentPlaylist.getCurrentIndex();
					// The service list's index is trusted only if its item is the track the
					// service is actually playing; otherwise the playing item is looked up in the
					// new list, first as an item, then by URI. Example: the service plays X, which
					// sits at 5 in the new list, so 5 becomes current; if X isn't found the index
					// is -1 and the new list's current index stays as it was.
					if (index == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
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
					if (newPlaylist.hasIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the player state so the new list reports the same playing, paused or
				// stopped state.
				newPlaylist.setState(audioService.getState());
			}
			// Reached whenever the service and new list exist and the early return wasn't taken,
			// including when the service had no playlist at all.
			audioService.setPlaylist(newPlaylist);
			audioService.prepare();
		}
	}

	/**
	 * True only when the cache service is bound, uri is non-empty and a file exists at the path
	 * the cache service gives for it.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedFilePath(uri)).exists();
	}

	/**
	 * Applies the shuffle mode to both the activity's and the service's playlist and stores its
	 * enum name under PLAYLIST_MODE in the shared AudioActivity preferences, so it persists. The
	 * toast appears only for a non-empty message; the options menu passes null.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setMode(mode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setShuffleMode, but the service receives the mode through setRepeatMode and
	 * the activity's playlist through setRepeat; stored under REPEAT_MODE.
	 */
	private void setRepeatMode(final RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeat(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * One Toast is created lazily and reused, so rapid messages update the same toast instead of
	 * stacking new ones.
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
	 * Shows exactly one of play or pause. Buttons are found lazily and cached in the fields.
	 */
	private void updatePlayPauseButtons(boolean playing_this_list) {
		// The caller's flag only counts while the service is on this list. Example: the service is
		// playing another playlist, so true becomes false and play is shown.
		playing_this_list = playing_this_list && isPlayingThisList();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing_this_list) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing_this_list) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes index current, hands the playlist to the service and sends the service's play action
	 * with TRACK_INDEX. If the audio service isn't bound yet, the same intent is also used to bind
	 * it; otherwise the controls are refreshed right away.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item comes from the list adapter; when it is null or the service isn't connected
		// nothing is sent, though the playlist's current index has already changed above.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.prepare();
			audioService.setAutoPlay(false);
			Intent i = new Intent(audioService.getPlayAction(), null, Radio56888.this, audioService.getClass());
			i.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
			// Start playing now
			startService(i);
			// Cause UI elements to update
			trackTitleView = null;
			if (!serviceBoundFlag) {
				serviceStarting = true;
				bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	// Set the status text in the player controls
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	void setTimeText(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String soundTypeName(int type) {
		String result = "";
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}
	
	/**
	 * Builds a playlist without fromResources and publishes it through setCurrentPlaylist, then
	 * asks the manager to fill it from the four resource arrays and save the result to the JSON
	 * file. The refresh spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides
	 * it.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56888_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
				.withFolder("Radio56888/radio_playlist_339320_315366_56888")
				.loadMode(PlaylistLoadMode.AUTOMATIC)
				.withMode(currentShuffleMode())
				.withRepeat(RepeatMode.OFF)
				.withName(getClass().getName())
				.build();
		// If the builder returns null, the existing list is just redrawn after the toast.
		if (playlist != null) {
			Radio56888_PlaylistManager.setCurrentPlaylist(playlist);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56888_track_files);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56888_track_titles);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56888_track_descriptions);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56888_track_types);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56888_playlist.json");
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	// The playlist's mode, else the service's, else SEQUENTIAL.
	final PlaylistMode currentShuffleMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getMode();
			} else {
				// This fallback applies before any playlist exists, as when onCreate builds its
				// first one.
				mode = audioService != null ? audioService.getShuffleMode() : PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset under listIndex and listTop for
	 * refreshList, plus the player state name and current track while a playlist exists. Called
	 * from onPause and before a refresh.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listTop = getListView().getChildAt(0);
		// With no rows laid out the offset is 0; a partly scrolled-off first row gives a negative
		// top.
		int pixel = listTop == null ? 0 : listTop.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", pixel);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Gate for playback UI updates: the service must be connected and its playlist must match this
	 * activity's.
	 */
	final boolean isPlayingThisList() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * Counts as having phone service when no TelephonyManager is available; otherwise true unless
	 * the phone type is PHONE_TYPE_NONE. Only ringtones depend on this.
	 */
	private boolean hasPhoneService() {
		boolean result = true;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			result = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}

	/**
	 * Text for a plain-text ACTION_SEND: the service's current track when it has one, else the
	 * playlist's current item via buildTrackLabel, else a listening_to line naming the audio
	 * source.
	 */
	private Intent buildShareIntent() {
		// Get current track label
		String trackName = "";
		if (audioService != null && audioService.hasTrack()) {
			trackName = audioService.getTrackTitle();
			// The no_track placeholder counts as no title. Example: an empty title with a
			// URI-showing item U gives just "U".
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, trackName);
			} else {
				trackName = "";
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (trackName.length() > 0) {
						trackName += " ";
					}
					trackName += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackName = buildTrackLabel(playlist.currentItem());
		}
		// Falls back to the source name when neither branch produced text.
		if (trackName.length() == 0) {
			trackName = getString(R.string.listening_to, ActionBarHelper.getSourceName(this, audioSource));
		}

		Intent result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, trackName);

		return result;
	}

	/**
	 * Shows the spinner at once if the refresh item exists; otherwise it records the request in
	 * progressActive so onCreateOptionsMenu shows it once the menu is built.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}
	
	/**
	 * Clears progressActive even when no menu item exists, so a queued spinner request is dropped.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActive = false;
	}
	
	/**
	 * Brings title, elapsed time and play/pause buttons in line with the service; does nothing
	 * unless the service is on this list.
	 */
	final void refreshPlaybackUi() {
		if (audioService == null || !isPlayingThisList()) {
			return;
		}
		if (audioService.hasTrack()) {
			// The title is rewritten only after the cached view was cleared, as playTrack does.
			if (trackTitleView == null) {
				setTrackTitle(audioService.getTrackTitle());
			}
			// Reflect current position in text view
			int currentPosition = audioService.getPosition();
			// An unknown position of -1 is shown as 0:00.
			if (currentPosition != -1) {
				setTimeText(TimeFormatter.format(currentPosition));
			} else {
				setTimeText("0:00");
			}
			// While playing, progressUpdater is rescheduled one second out; removing it first
			// keeps at most one copy pending.
			if (audioService.isPlaying()) {
				if (timeCurrentView != null) {
					timeCurrentView.removeCallbacks(progressUpdater);
					timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			}
		} else { // Nothing loaded
			setTimeText("0:00");
		}
		updatePlayPauseButtons(audioService.isPlaying());
	}
	
	/**
	 * Publishes `playlist` through setCurrentPlaylist before starting the manager's SAVE action
	 * with the JSON file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.action.SAVE", null, this, Radio56888_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56888_playlist.json");
		Radio56888_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The tracker is told before super, which may finish the activity.
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Play hands the playlist to the service and starts at its current index, or 0 without a
	 * playlist; pause and stop only send the service's action. Prev and next go through the
	 * service when it is on this list; otherwise they only move the playlist's current index and
	 * redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.prepare();
					Intent i = new Intent(audioService.getPlayAction(), null, Radio56888.this, audioService.getClass());
					i.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					startService(i);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, Radio56888.this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, Radio56888.this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisList()) {
					Intent i = new Intent(audioService.getPrevAction(), null, Radio56888.this, audioService.getClass());
					startService(i);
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
				if (isPlayingThisList()) {
					Intent i = new Intent(audioService.getNextAction(), null, Radio56888.this, audioService.getClass());
					startService(i);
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
				// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL is
				// treated as on and switched off.
				if (currentShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF, starting from OFF when there is no
				// playlist.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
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
	 * Item ids are list row positions set in onCreateContextMenu, and the group id picks the
	 * action. Known groups return true whether or not they acted; unknown groups and an id of -1
	 * go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int itemId = item.getItemId();
		if (itemId != -1) {
			// Example: with listOffset 0, a long press on row 4 acts on playlist index 4.
			int index = listOffset + itemId;
			switch (item.getGroupId()) {
			case RINGTONE_MENU:
				// The feature flags are checked again here, so an item does nothing while its flag
				// is off.
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION_MENU:
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_MENU:
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHARE_MENU:
				if (shareEnabled) {
					Intent shareIntent;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							String trackName = buildTrackLabel(selectedItem);
							if (trackName.length() == 0) {
								trackName = getString(R.string.listening_to, ActionBarHelper.getSourceName(this, audioSource));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case TRACK_DETAILS_CONTEXT_MENU:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// onPrepareDialog reads trackInfoItem to start the load, so it must be set
						// before showDialog.
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case DOWNLOAD_CONTEXT_MENU:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					// Live streams and non-downloadable items are skipped. When the cache service
					// isn't bound, the request goes out as a DOWNLOAD intent with AUTOPLAY true;
					// DOWNLOAD_ONLY below differs only by false in both paths.
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, true);
						} else {
							Intent i = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", selectedItem.getUri());
							i.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
							startService(i);
						}
					}
				}
				break;
			case DOWNLOAD_ONLY_CONTEXT_MENU:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, false);
						} else {
							Intent i = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", selectedItem.getUri());
							i.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
							startService(i);
						}
					}
				}
				break;
			case CANCEL_DOWNLOAD_CONTEXT_MENU:
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			// Both play groups call playTrack the same way.
			case PLAY_CONTEXT_MENU:
				playTrack(index);
				break;
			case PLAY_ONLY_CONTEXT_MENU:
				playTrack(index);
				break;
			case PAUSE_THIS_CONTEXT_MENU:
				if (audioService != null && playlist != null) {
					// Acts only on the current track of the list the service is playing; any other
					// row is ignored.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						Intent i = new Intent(audioService.getPauseAction(), null, Radio56888.this, audioService.getClass());
						startService(i);
					}
				}
				break;
			case STOP_THIS_CONTEXT_MENU:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						Intent i = new Intent(audioService.getStopAction(), null, Radio56888.this, audioService.getClass());
						startService(i);
					}
				}
				break;
			// Resets the row's saved progress to 0 in the cache service; for the service's current
			// track it also clears the service's queue first. Rows are redrawn only when something
			// changed, which needs the cache service for other tracks.
			case SEEK_THIS_TO_BEGINNING_CONTEXT_MENU:
				if (audioService != null && playlist != null) {
					boolean actedOn = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						audioService.clearQueue();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						actedOn = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
							actedOn = true;
						}
					}
					if (actedOn) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached file, directly when the cache service is bound or through a
			// DELETE intent when it isn't.
			case DELETE_CACHED_CONTEXT_MENU:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(selectedItem.getUri());
						} else {
							Intent i = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", selectedItem.getUri());
							startService(i);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Inflates the controls into the stub, wires play, pause and stop, themes the action bar,
	 * restores track-info and refresh state from the bundle, then gets a playlist one of three
	 * ways: load through the manager when expandable, build from resource arrays otherwise, or
	 * wait for a load already running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated layout keeps its own id, so lookups such as R.id.track_title
			// still work.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				// Override some styles
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// If ColorParser rejects the value, the title keeps its layout color.
					try {
						int color = ColorParser.parse("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// Ignore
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
		if (audioSource == -1) {
			audioSource = ActionBarHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.styleActionBar(actionBar, false, helper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, audioSource);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		// Load background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56888_background_image);
		}
		// Tint background image
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);	// ARGB
		}
		// Restore information about track info dialog
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A track info load counts as pending if an item was being fetched or the dialog was
			// open.
			trackInfoPending = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		needsRestore = false;
		if (!Radio56888_PlaylistManager.isLoading(this)) {
			// Example: nothing pending gives a max age of 86,400,000 ms (one day).
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio56888_track_types, R.array.Radio56888_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Reload at once while track info is pending
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 24*60*60*1000 : 0);
			} else {
				// Non-expandable lists are built synchronously and shown at once; no manager
				// broadcast is involved.
				playlist = new PlaylistBuilder(this)
						.withFolder("Radio56888/radio_playlist_339320_315366_56888")
						.fromResources(this,
								R.array.Radio56888_track_files,
								R.array.Radio56888_track_titles,
								R.array.Radio56888_track_descriptions,
								R.array.Radio56888_track_types)
						.loadMode(PlaylistLoadMode.AUTOMATIC)
						.withMode(currentShuffleMode())
						.withRepeat(RepeatMode.OFF)
						.withName(getClass().getName())
						.build();
				refreshList(listView);
			}
		} else {
			// A load is already running, so the playlist arrives later through PLAYLIST_LOADED or
			// PLAYLIST_EXPANDED. Expandability is recomputed only on a fresh start, since a
			// restored bundle already holds it, and the spinner shows if the manager is expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio56888_track_types, R.array.Radio56888_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio56888_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		AnalyticsHelper.track(this);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		if (d != null) {
			// Records the rotation at creation time.
			displayRotation = d.getRotation();
		}
	}
	
	/**
	 * Builds the long-press menu for a row, using the row position as each item's id. Items are
	 * added only when the index is in the playlist; the details item needs a non-null item, and
	 * the ringtone item also needs phone service.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(menu, view, contextMenuInfo);		
		// The cast relies on the menu coming from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo ai = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
		int index = ai.position + listOffset;
		if (playlist != null && playlist.hasIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Add details menu
				menu.add(TRACK_DETAILS_CONTEXT_MENU, ai.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(RINGTONE_MENU, ai.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(NOTIFICATION_MENU, ai.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(ALARM_MENU, ai.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(SHARE_MENU, ai.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Each dialog is built here on first showDialog for its id. The track-info layout is kept in
	 * trackInfoView for onPrepareDialog and onSaveInstanceState, and cancelling the progress
	 * dialog goes to RadioCancelTaskListener3.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ERROR:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new RadioClickDismisser(this))
			.setOnCancelListener(new RadioCancelDismisser(this))
			.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog d = new ProgressDialog(this);
			d.setMessage(getString(R.string.getting_track_info));
			d.setIndeterminate(true);
			d.setOnCancelListener(new RadioCancelTaskListener3(this));
			dialog = d;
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
		// The provider's share text is fixed when the menu is built from buildShareIntent, not
		// when the item is tapped.
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Reset on every build so a removed refresh item is never reused; a queued spinner request
		// is applied once the item exists.
		refreshMenuItem = null;
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				showRefreshProgress();
			}
		} else {
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels a running track info task and drops references to the item, the service and the
		// background drawables.
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService temp = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// Allow this object to be garbage collected
		trackInfoItem = null;
		// Clean up
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap plays the tapped row; a negative index is ignored.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService svc = audioService;
				if (svc != null && isPlayingThisList() && playlist.isValidIndex(playlist.getCurrentIndex())) {
					// Scrolls to the current track's row, its index minus listOffset, only when
					// the service is on this list and the index is valid; otherwise
					// no_current_track is shown.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.refresh:
			// Saves the scroll position first so refreshList can restore it when the expanded list
			// arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent i = new Intent(audioService.getStopAction(), null, Radio56888.this, audioService.getClass());
				startService(i);
			}
			handled = true;
			break;
		// The shuffle items leave handled false, so after the mode changes the item still goes to
		// ActionBarHelper and then super.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items do nothing without a playlist and then fall through to ActionBarHelper
			// and super.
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
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		default:
			break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// Saved on every pause so refreshList can restore the scroll position after a reload.
		saveListPosition();
		retainingConfig = false;
	}
	
	/**
	 * For DIALOG_TRACK_INFO, fills each field from the trackInfo strings, hiding its heading, line
	 * and text when empty; a missing title shows track_has_no_title instead. For
	 * DIALOG_GETTING_TRACK_INFO, starts the loader that fits the item: RemoteInfoTask for live
	 * streams, AssetInfoTask on the asset file, or RemoteInfoTask2 for other URIs; infoTask keeps
	 * it for cancellation.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				if (trackInfoView != null) {
					TextView trackTitleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (trackTitleText != null) {
						// Show metadata if available
						if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
							trackTitleText.setText(getString(R.string.track_has_no_title));
						} else {
							trackTitleText.setText(trackInfoTitle);
						}
					}
					// These artist views are hidden together when trackInfoArtist is empty and
					// shown with its text otherwise; album, year, shoutcast and description below
					// follow the same pattern.
					View titleHeading = trackInfoView.findViewById(R.id.artist_heading);					
					View titleLine = trackInfoView.findViewById(R.id.artist_line);
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
						if (titleHeading != null) {
							titleHeading.setVisibility(View.GONE);
						}
						if (titleLine != null) {
							titleLine.setVisibility(View.GONE);
						}
						if (titleText != null) {
							titleText.setVisibility(View.GONE);
						}
					} else {
						if (titleHeading != null) {
							titleHeading.setVisibility(View.VISIBLE);
						}
						if (titleLine != null) {
							titleLine.setVisibility(View.VISIBLE);
						}
						if (titleText != null) {
							titleText.setText(trackInfoArtist);
							titleText.setVisibility(View.VISIBLE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);					
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					} else {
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
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);					
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() == 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					} else {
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
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);					
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					} else {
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
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);					
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					} else {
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
						    	// Posted to the scroll view rather than run inline, so it runs
						    	// after the dialog content has been laid out.
						    	scrollView.post(new RadioScrollRunnable4(this, scrollView));
						    }
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// Load track info from remote net radio station
					trackInfoItem = item;
					RadioMetadataListener2 listener = new RadioMetadataListener2(this, item);
					RemoteInfoTask task = new RemoteInfoTask(listener);
					infoTask = task;
					task.execute(new String[] { item.getUri() });
				} else {
					trackInfoItem = item;
					RadioTrackInfoListener2 listener = new RadioTrackInfoListener2(this, item);
					if (item.isAsset()) {
						// Load track info from asset file
						AssetInfoTask task = new AssetInfoTask(listener);
						// Remember task so we can cancel it later
						infoTask = task;
						AssetFileDescriptor descriptor = null;
						try {
							String name = item.getUri();
							String path = playlist != null ? playlist.getFolder() : null;
							// The asset name is prefixed with the playlist folder when there is
							// one. Example: folder F and uri a.mp3 open F/a.mp3.
							if (path != null && !"".equals(path)) {
								name = path + "/" + name;
							}
							descriptor = getAssets().openFd(name);
							task.execute(new AssetFileDescriptor[] { descriptor });
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;	// Forget pending task
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new RadioPlayRunnable3(this, item));
							}
						}
					} else {
						// Load track info from remote server
						RemoteInfoTask2 task = new RemoteInfoTask2(listener);
						infoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler != null) {
				// Prepared with no item to look up, so an error toast runnable is posted instead.
				handler.post(new RadioTrackInfoErrorToast2(this));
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
		// Only expandable lists re-run what the manager last reached: EXPANDED expands again,
		// SAVED reloads with a one-day max age (1000*60*60*24 = 86,400,000 ms).
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio56888_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000*60*60*24);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Restore scroll position
		listState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and cleared, so later resumes keep the user's scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);		
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration-change recreation; onPause resets it to false.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		// Saves list scroll, the pending track-info item, the loaded track-info strings and dialog
		// scroll, the refresh flags and status text under the keys onCreate and
		// onRestoreInstanceState read back.
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll is read only while it is open; otherwise no scroll key is written
		// and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScrollView != null) {
				scrollY = trackInfoScrollView.getScrollY();
				state.putInt("TrackInfoScrollY", scrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", progressActive);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.applyActionBarColor(getSupportActionBar(), audioSource);
		// Reread from preferences on each start.
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
		// Bind to the audio service
		if (!serviceBoundFlag && !serviceStarting) {
			serviceStarting = true;
			Intent i = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service binding is requested only while serviceBound is false.
		if (!serviceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Register for updates from audio service
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Returns without changes while audioService is still null, as before the first
		// connection.
		refreshPlaybackUi();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Save the expanded playlist unless a save is already running
		if (playlistExpandable) {
			if (!Radio56888_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		// Cancels the cache task started by the last refreshList.
		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}
		// Disconnect audio service
		if (serviceBoundFlag) {
			unbindService(serviceConnection);
			serviceBoundFlag = false;
			serviceStarting = false;
		}
		if (serviceBound) {
			unbindService(cacheServiceConnection);
			serviceBound = false;
		}
		// Stop listening for audio service events
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		// Stop listening for ringtone events
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		// Stop listening for playlist events
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Stops the one-second progress updates while the activity is not visible.
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(progressUpdater);
		}
		// Release references to views used only when active
		trackTitleView = null;
		seekBar = null;
		// Also clears progressActive, so a spinner request from before the stop isn't replayed
		// when the menu is rebuilt.
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio56888 activity;
		@Override
		public void onReceive(Context context, Intent intent) {
			Radio56888 radio = activity;
		}

	}

	/**
	 * Applies audio service broadcasts to the activity's controls, ignoring every broadcast while
	 * the service is not on this activity's playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio56888 activity;
		public AudioServiceReceiver(final Radio56888 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			Radio56888 radio = activity;
			if (radio.isPlayingThisList()) {
				if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
					intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
					// valueOf throws when the STATE extra is missing or not a PlayerState name.
					PlayerState state = PlayerState.valueOf(stateName);
					switch (state) {
					// Preparing shows the service's title and the pause button, starts the ticker
					// and resets bar and time to zero.
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getTrackTitle());
						}
						radio.updatePlayPauseButtons(true);
						if (radio.progressTicker != null && radio.timeCurrentView != null) {
							radio.progressTicker.start();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					case Paused:
						radio.updatePlayPauseButtons(false);
						if (radio.progressTicker != null) {
							radio.progressTicker.stop();
						}
						break;
					case Playing:
						radio.refreshPlaybackUi();
						radio.updatePlayPauseButtons(true);
						if (radio.progressTicker != null && radio.timeCurrentView != null) {
							radio.progressTicker.start();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					// Stopped finds the seek bar if needed, resets it and the time to zero, shows
					// play, starts the ticker, and clears the title unless it already shows
					// no_track.
					case Stopped:
						if (radio.seekBar == null) {
							radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						radio.updatePlayPauseButtons(false);
						if (radio.progressTicker != null && radio.timeCurrentView != null) {
							radio.progressTicker.start();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					default:
						break;
					}
					// Every state change redraws the rows.
					BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
					// SEEK_POSITION drives both the bar and the time text; without a bar only the
					// time changes.
					if (radio.seekBar != null) {
						int value = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(value);
						radio.setTimeText(TimeFormatter.format(value));
					} else {
						int value = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.format(value));
					}
				} else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
					// An empty text becomes no_track. While stopped, a real text is blanked unless
					// the title already shows no_track. Example: stopped, title "Song", new text
					// "Next" gives "".
					if (message == null || message.length() == 0) {
						message = radio.getString(R.string.no_track);
					} else   {
						if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped) {
							if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
								message = "";
							}
						}
					}
					radio.setTrackTitle(message);
				} else if (!"com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)
						&& "com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
					if (message != null) {
						radio.setTrackTitle(message);
					}
				}
			}
		}		
	}

	/**
	 * Applies PlaylistManager results. LOADED and EXPANDED adopt the manager's current playlist
	 * with repeat OFF and the current shuffle mode, sync it with the service and redraw.
	 * NOT_LOADED starts expansion, and an ERROR with ERROR_EXPANDING status hides the spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio56888 activity;
		public PlaylistManagerReceiver(final Radio56888 activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				Radio56888 radio = activity;
				// Whether the service is already on this playlist
				boolean matches = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				// Also read before the replacement, so the previous playlist's shuffle mode
				// carries over to the new one.
				PlaylistMode shuffleMode = radio.currentShuffleMode();
				Playlist playlist = Radio56888_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					radio.playlist = playlist;
					radio.playlist.setRepeat(repeatMode);
					radio.playlist.setMode(shuffleMode);
					radio.syncWithServicePlaylist(radio.playlist);
					radio.refreshList(radio.getListView());
					// Only LOADED saves back here; EXPANDED doesn't, since the expand request
					// already asked for SAVE_AFTER_EXPANDING.
					radio.savePlaylist();
					if (matches) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.prepare();
					}
					radio.refreshPlaybackUi();
					// A paused service gets its ticker stopped, since refreshPlaybackUi doesn't
					// touch the ticker.
					if (radio.audioService != null && radio.isPlayingThisList() && radio.audioService.getState() == PlayerState.Paused) {
						if (radio.progressTicker != null) {
							radio.progressTicker.stop();
						}
					}
				}
			} else if ("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			} else if ("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				Radio56888 radio = activity;
				// Whether the service is already on this playlist
				boolean matches = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode shuffleMode = radio.currentShuffleMode();
				Playlist playlist = Radio56888_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					radio.playlist = playlist;
					radio.playlist.setRepeat(repeatMode);
					radio.playlist.setMode(shuffleMode);
					radio.syncWithServicePlaylist(radio.playlist);
					radio.refreshList(radio.getListView());
					if (matches) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.prepare();
					}
				}
				// Stop indicating refresh in progress
				radio.hideRefreshProgress();
			} else if (!"com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.broadcast.ERROR".equals(action)) {
				Radio56888 radio = activity;
				String statusName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws for a status name that isn't a PlaylistStatus.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}

	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio56888 activity;
		public SetRingtoneReceiver(final Radio56888 activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
}
