/*
 * Shows a fixed radio playlist in a list and drives the audio service from it. onCreate either
 * builds the playlist directly from string-array resources or, when those resources mark it
 * expandable, asks the playlist manager service to load it from a JSON cache file; the result then
 * arrives later through the manager receiver. onStart binds the audio and cache services and
 * registers three broadcast receivers, and onStop saves, unbinds and unregisters them, so service
 * references and cached views are null-checked throughout. Playback commands go to the audio
 * service as start intents, while repeat and shuffle changes are written to the playlist, the
 * service and shared preferences. Track info is fetched by background tasks that start when the
 * progress dialog is prepared.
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

/**
 * Lists the radio streams of this playlist and controls their playback.
 */
public class Radio56908 extends SherlockListActivity implements View.OnClickListener {

	private static boolean enabled = true;
	/**
	 * This is shared by all instances and is used in onCreate to decide whether the action bar
	 * shows a logo.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	// Context menu groups
	private static final int RINGTONE_MENU_ID = 1;
	/**
	 * Each context-menu entry is added with one of these as its group and the list position as its
	 * item id. onContextItemSelected therefore gets the action from the group and the row from the
	 * id.
	 */
	private static final int NOTIFICATION_MENU_ID = 2;
	private static final int ALARM_MENU_ID = 3;
	private static final int SHARE_MENU_ID = 4;
	private static final int TRACK_INFO_MENU_ID = 6;
	private static final int DOWNLOAD_MENU_ID = 11;
	private static final int DOWNLOAD_NOW_MENU_ID = 12;
	private static final int CANCEL_DOWNLOAD_MENU_ID = 13;
	private static final int PLAY_MENU_ID = 14;
	private static final int PLAY_TRACK_MENU_ID = 15;
	private static final int PAUSE_MENU_ID = 16;
	private static final int STOP_MENU_ID = 17;
	private static final int RESET_DOWNLOAD_MENU_ID = 18;
	private static final int DELETE_CACHED_MENU_ID = 19;
	/**
	 * This holds the theme index from ActionBarHelper.getThemeIndex, not a menu offset. It is -1
	 * until onCreate sets it, and it is passed wherever a theme or the default share title is
	 * needed.
	 */
	int selectedContextMenuOffset = -1;

	/**
	 * The cache file name sent to the playlist manager for load, save and expand requests.
	 */
	private static final String PLAYLIST_CACHE_FILENAME = "Radio56908_playlist.json";
	private static final int DIALOG_EXCEPTION = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * The cache age limit is 24 * 60 * 60 * 1000 = 86,400,000 ms. It is sent on normal loads,
	 * while onCreate sends 0 instead when track info is being restored.
	 */
	private static final int MAX_PLAYLIST_AGE_MILLISECS = 24 * 60 * 60 * 1000;
	/**
	 * The id given to every playlist this activity builds, whether from resources or for
	 * expansion.
	 */
	private static final String PLAYLISTKEY = "Radio56908/radio_playlist_339320_315366_56908";
	/**
	 * The delay before progressRunnable runs again while playback is active.
	 */
	private static final int ONE_SEC_MS = 1000;

	// Player state
	private static final String PLAYER_STATE_KEY = "playerState";
	/**
	 * Preference keys that savePlaylistPosition writes next to the list scroll position.
	 */
	private static final String CURRENT_TRACK_KEY = "currentTrack";

	// Track info
	AudioItem pendingTrackInfoItem;
	/**
	 * onPrepareDialog fills trackInfoView only while this is true.
	 */
	boolean showingTrackInfo;
	TrackInfoTask trackInfoTask;
	/**
	 * Inflated in onCreateDialog and reused by onPrepareDialog and onSaveInstanceState. It is null
	 * until the info dialog has been created once.
	 */
	private View trackInfoView;
	/**
	 * The fetched metadata fields are saved and restored with the instance state so the dialog can
	 * be refilled after recreation. A null or empty value hides its row in onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The info dialog's scroll offset. It is written to the bundle only while the dialog is
	 * showing, and it reads back as 0 otherwise.
	 */
	int trackInfoScrollY;

	// Playlist
	private boolean needRefreshAction;
	/**
	 * Decides whether onRestart reloads and onStop saves the playlist through the manager.
	 */
	private boolean playlistExpandable;
	Playlist playlist;
	/**
	 * refreshList starts a new task on every call, and onStop cancels the latest one.
	 */
	private PlaylistLoadTask56908 playlistLoadTask;
	/**
	 * Set when the spinner was requested before the refresh menu item existed. onCreateOptionsMenu
	 * shows it once the item is found.
	 */
	private boolean refreshProgressPending;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume and cleared once applied.
	 */
	private Parcelable savedListState;
	private MenuItem refreshMenuItem;

	// Player
	AudioService audioService;
	/**
	 * Each receiver field is non-null exactly while its receiver is registered: onStart creates
	 * and registers it, and onStop unregisters it and sets the field to null.
	 */
	private Radio56908$AudioServiceReceiver audioServiceReceiver;
	private Radio56908$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio56908$SetRingtoneReceiver setRingtoneReceiver;
	AudioCacheService audioCacheService;
	private SourceType sourceType = SourceType.STREAM;
	/**
	 * A single toast reused by showStatus, with its text replaced on each call.
	 */
	private Toast statusToast = null;
	/**
	 * The last title passed to setTrackTitle. The receivers compare it with the no-track string to
	 * decide whether a real title is showing, and it is saved as StatusText.
	 */
	String statusText;
	/**
	 * Cached views found lazily by the setters. onStop nulls seekBar and trackTitleView so they
	 * are looked up again after a restart.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	/**
	 * This is private and never reassigned in this class, so it stays 0 and list positions equal
	 * playlist indices.
	 */
	private int listOffset;
	TrackInfoTask backgroundTask;

	/**
	 * Together with bindRequested, this guards bindService. onStart binds only when both are
	 * false, playTrack binds only when serviceBound is false, and onStop clears both after
	 * unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Cleared in onStop after the cache service is unbound; onStart binds again while it is false.
	 */
	boolean cacheBound;
	private boolean retainingConfig;
	/**
	 * When set, the next refreshList with a connected service may start track 0 and then clears
	 * the flag. onCreate resets it to false.
	 */
	boolean restoreOnStart;
	private ImageView backgroundImage;

	/**
	 * These are fixed switches. The ringtone, notification and alarm entries are added and acted
	 * on only when their flag is true, so with these values the context menu offers Share, plus
	 * Track info for an existing item.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * While this is false, onCreateOptionsMenu removes the share action from the menu.
	 */
	private boolean shareHistoryEnabled = false;

	boolean blinkVisible = false;

	/**
	 * Created on the thread that builds the activity. onPrepareDialog uses it to post its error
	 * runnables.
	 */
	private final Handler handler = new Handler();

	/**
	 * The display rotation read at the end of onCreate; it is -1 before that.
	 */
	private int displayRotation = -1;

	/** Defines callbacks for service binding, passed to bindService(). */
	private ServiceConnection serviceConnection = new PlayerServiceConnectionV2(
			this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionV22(
			this);

	/*
	 * Runnables
	 */
	ProgressTicker2 progressUpdater = new ProgressTicker2(new BlinkRunnableV22(
			this));
	/**
	 * updatePlaybackUi posts this on timeCurrentView one second ahead while playback is active.
	 * onStop removes any pending post.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnableV2(this);

	/**
	 * Builds the text that is inserted into the listening_to string. A title gets any non-empty
	 * artist, album and year appended in parentheses, separated by commas. Items flagged
	 * hasNowPlayingTitle also get a space and their URI. Without a title the URI alone is used,
	 * and a null item or an empty URI inserts an empty string.
	 */
	private String getNowPlayingText(AudioItem currentItem) {
		String nowPlayingText;

		if (currentItem != null) {
			nowPlayingText = currentItem.getTitle();
			if ((nowPlayingText != null) && (nowPlayingText.length() > 0)) {
				/* Has title. */

				String artist = currentItem.getArtist();
				String album = currentItem.getAlbum();
				String year = currentItem.getYear();
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				// For example, title "Morning" with an empty artist, album "Live" and year "1999"
				// skips the artist branch and yields "Morning (Live, 1999)".
				if (hasArtist || hasAlbum || hasYear) {
					String suffix = " (";

					if (hasArtist) {
						suffix += artist;
						if (hasAlbum) {
							suffix += ", " + album;
						}
						if (hasYear) {
							suffix += ", " + year;
						}
					} else if (hasAlbum) {
						suffix += album;
						if (hasYear) {
							suffix += ", " + year;
						}
					} else if (hasYear) {
						suffix += year;
					}

					nowPlayingText += suffix + ")";
				}

				if (currentItem.hasNowPlayingTitle()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += currentItem.getUri();
				}
			} else {
				String source = currentItem.getUri();
				if ((source != null) && (source.length() > 0)) {
					nowPlayingText = currentItem.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		} else {
			nowPlayingText = "";
		}

		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Checks run in this order: storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and for TYPE_RINGTONE the device has a phone. Each failure shows
	 * a long toast. On success the item, the playlist folder and the type go to
	 * SetRingtoneService, whose result comes back through the ringtone receiver.
	 * getRingtoneTypeName throws for a type outside the three RingtoneManager constants.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		// Check if storage is mounted.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				// item stays null for an out-of-range index, which produces the could-not-get-item
				// toast.
				if (item != null) {
					if (item.getSourceType().isStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent ringtoneIntent = new Intent(this,
								SetRingtoneService.class);
						ringtoneIntent.putExtra(
								"com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(ringtoneIntent);
					}
				} else {
					Toast.makeText(
							this,
							com.mivorio.dev315366.app339320.R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						com.mivorio.dev315366.app339320.R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to read the cached JSON file, sending cacheTimeout as
	 * MAX_AGE_MILLISECS. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast, so nothing is returned here.
	 */
	private void loadPlaylist(long cacheTimeout) {
		Intent loadPlaylistIntent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.action.LOAD",
				null, Radio56908.this, Radio56908_PlaylistManager.class);
		loadPlaylistIntent.putExtra(
				"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
				PLAYLIST_CACHE_FILENAME);
		loadPlaylistIntent.putExtra(
				"com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
				cacheTimeout);
		startService(loadPlaylistIntent);
	}

	/**
	 * Binds the playlist field to the list, creating the adapter on the first call and swapping
	 * its playlist on later calls. It then restores the saved scroll position, may start track 0
	 * once when restoreOnStart is set, and starts a new PlaylistLoadTask56908. A null listView
	 * skips all of this, including the task.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_radio56908);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the position written by savePlaylistPosition. Missing keys give row 0 with
			// offset 0, which is the top of the list.
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			if ((restoreOnStart) && (playlist != null) && (audioService != null)) {
				boolean playingCurrentPlaylist = playlist
						.isSamePlaylist(audioService
								.getCurrentPlaylist());
				// Track 0 is started when the service is playing anything, or when it is paused on
				// a different playlist. A pause on this same playlist is left alone.
				if (audioService.isPlaying() || (audioService.isPaused() && !playingCurrentPlaylist)) {
					playTrack(0);
				}
				restoreOnStart = false;
			}

			// Each call starts a fresh task, and the previous reference is overwritten without
			// being cancelled.
			playlistLoadTask = new PlaylistLoadTask56908();
			playlistLoadTask.radio = this;
			playlistLoadTask.execute();
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's current playlist, which may
	 * be different objects. It then stores the mode under PLAYLIST_MODE in the AudioActivity
	 * preferences. The message is toasted only when non-empty, so menu callers that pass null
	 * change the mode silently.
	 */
	private void setPlaylistMode(PlaylistMode playbackMode,
			String nameKnownMessage) {
		/* Make sure to update the playlist playback mode. */

		if (playlist != null) {
			playlist.setMode(playbackMode);
		}

		/* Try to update the Audio service playlist playback mode. */

		Playlist currentPlaylist = audioService != null ? audioService
				.getCurrentPlaylist() : null;
		if (currentPlaylist != null) {
			currentPlaylist.setMode(playbackMode);
		}

		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						playbackMode.name());
				editor.commit();
			}
		}

		if ((nameKnownMessage != null) && (nameKnownMessage.length() > 0)) {
			showStatus(nameKnownMessage);
		}
	}

	/**
	 * Unlike setPlaylistMode, this tells the service through its own setRepeatMode rather than
	 * through its playlist. The mode is stored under REPEAT_MODE in the same preferences file.
	 */
	private void setRepeatMode(RepeatMode playbackMode, String nameKnownMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(playbackMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(playbackMode);
		}

		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",
						playbackMode.name());
				editor.commit();
			}
		}

		if ((nameKnownMessage != null) && (nameKnownMessage.length() > 0)) {
			showStatus(nameKnownMessage);
		}
	}

	/**
	 * Empty or null status text shows nothing. Otherwise the one toast is created on first use and
	 * then reused.
	 */
	private void showStatus(String status) {
		if ((status != null) && (status.length() > 0)) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(status);
				statusToast.show();
			}
		}
	}

	/**
	 * The playing flag counts only when the service is on this playlist; otherwise the buttons
	 * show the stopped look. When both views exist, exactly one of Play and Pause is visible
	 * afterwards.
	 */
	void updatePlayPauseButtons(boolean playing) {
		if (playing && isPlayingThisPlaylist()) {
			playing = true;
		} else {
			playing = false;
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true only when the cache service is connected and a file exists at the path it maps
	 * the URI to. A null or empty URI returns false without asking the service.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Marks the index as current on the playlist, hands the whole playlist to the service and
	 * sends a play intent carrying TRACK_INDEX. The item is read from the list adapter, so
	 * refreshList must have set the adapter before any call. Without a connected service no intent
	 * is sent, although the playlist index has already moved.
	 */
	void playTrack(int trackIndex) {
		if(playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if(item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.resetPlayback();
				audioService.setAutoPlay(false);

				Intent playIntent = new Intent(
						audioService
								.getPlayIntentAction(),
						null, Radio56908.this,
						audioService.getClass());
				playIntent
						.putExtra(
								"com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
								trackIndex);
				startService(playIntent);

				// Clearing this makes updatePlaybackUi write the title again, because it sets the
				// title only while this reference is null.
				trackTitleView = null;

				// Binds with the play intent when not yet bound; when already bound, the UI is
				// refreshed at once instead.
				if (!serviceBound) {
					bindRequested = true;
					bindService(playIntent,
							serviceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Aligns a newly loaded playlist with what the service is playing. If the service's playlist
	 * differs in content but is the same playlist, the current index is carried over, and the
	 * player state is copied. If the service holds an unrelated playlist, the method returns
	 * without replacing it. Otherwise, including when the service has no playlist, the new one
	 * replaces the service's and playback is reset.
	 */
	void syncPlayerPlaylist(Playlist playlist) {
		if (audioService != null) {
			if(playlist != null) {
				Playlist currentPlaylist = audioService.getCurrentPlaylist();
				if (currentPlaylist != null) {
					Playlist.reset();

					if (!currentPlaylist.equalsPlaylist(this.playlist)) {
						if (!currentPlaylist.isSamePlaylist(playlist)) {
							return;
						}
						// Sync playlist state with media player service.
						int playlistIndex = currentPlaylist.getCurrentIndex();
						// For example, if the service's index is 3 but item 3 no longer matches
						// getCurrentItem, the index is discarded. The current item is then
						// searched by equality and then by URI. If it is not found, the index
						// stays -1 and the isValidIndex check leaves the playlist's current index
						// unchanged.
						if ((playlistIndex == -1)
								|| !AudioItem.isSameItem(currentPlaylist.getItem(playlistIndex), audioService.getCurrentItem())) {
							AudioItem currentItem = audioService
									.getCurrentItem();
							playlistIndex = -1;
							if (currentItem != null) {
								// If item found, then set the new playlist index.
								playlistIndex = playlist.indexOf(currentItem);
								if (playlistIndex == -1) {
									playlistIndex = playlist.indexOfUri(currentItem.getUri());
								}
							}
						}
						if (playlist.isValidIndex(playlistIndex)) {
							playlist.setCurrentIndex(playlistIndex);
						}
					}
					// This runs whenever the service has a current playlist, unless the
					// unrelated-playlist return above was taken.
					playlist.setPlayerState(audioService
							.getPlayerState());
				}

				audioService.setPlaylist(playlist);
				audioService.resetPlayback();
			}
		}
	}

	/**
	 * The view is looked up lazily because onStop does not keep it fresh across restarts; if it is
	 * missing, the text is dropped.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if(timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names. Any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * statusText is updated even when the view cannot be found, so saved state and the receiver
	 * checks still see the latest title.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a playlist with the fixed id, the current mode and repeat off, and publishes it
	 * through the manager's static setter. It then asks the manager to fill the playlist from the
	 * four string-array resources and save it to the cache file. Completion comes back as
	 * PLAYLIST_EXPANDED or an ERROR broadcast, which hides the spinner shown here. If the builder
	 * returns null, the list is refreshed with the existing playlist instead.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio56908_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.withId(PLAYLISTKEY)
				.withLoadMode(PlaylistLoadMode.AUTOMATIC)
				.withMode(getPlaylistMode())
				.withRepeatMode(RepeatMode.OFF).withClassName(getClass().getName()).build();
		if (newPlaylist != null) {
			Radio56908_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
					com.mivorio.dev315366.app339320.R.array.Radio56908_track_files);
			expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
					com.mivorio.dev315366.app339320.R.array.Radio56908_track_titles);
			expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					com.mivorio.dev315366.app339320.R.array.Radio56908_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					com.mivorio.dev315366.app339320.R.array.Radio56908_track_types);
			expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
					PLAYLIST_CACHE_FILENAME);
			expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Priority order: the activity's playlist, then the service, then SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Saves the first visible row and its pixel offset so that refreshList can restore them with
	 * setSelectionFromTop. For example, row 5 scrolled 40 px up stores listIndex 5 and listTop
	 * -40. When a playlist exists, its player state and current index are stored as well.
	 */
	private void savePlaylistPosition() {
		int index = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// With no child views, such as an empty list, the offset is saved as 0.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * isSamePlaylist is called on the activity's playlist, so a null service playlist is passed in
	 * as its argument.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getCurrentPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE returns false.
	 */
	private boolean hasPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's current title, skipping the no-track placeholder, and appends the URI
	 * for items flagged hasNowPlayingTitle. Without a current track in the service, it describes
	 * the playlist's current item instead. If both give an empty string, the default title is
	 * placed inside listening_to.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getCurrentTrackTitle();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.hasNowPlayingTitle()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = getNowPlayingText(playlist.getCurrentItem());
		}
		String text = shareText.length() == 0
				? getString(R.string.listening_to,
						ActionBarHelper.getDefaultTitle(this, selectedContextMenuOffset))
				: shareText;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	/**
	 * When the menu item does not exist yet, the request is remembered and onCreateOptionsMenu
	 * applies it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			// Show the progress once the refresh action exists.
			refreshProgressPending = true;
		}
	}

	/**
	 * Also drops any remembered request, so a spinner asked for before the menu existed will not
	 * appear later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	/**
	 * Does nothing unless the service is playing this playlist. The elapsed time comes from
	 * getCurrentPosition, and -1 is shown as 0:00. While playback is active, progressRunnable is
	 * posted one second ahead after removing any earlier post, so at most one is queued on the
	 * view. The title is written only when trackTitleView is null, that is, after it was cleared
	 * or was never looked up.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getCurrentTrackTitle());
				}
				int position = audioService.getCurrentPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.formatTime(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaybackActive() && timeCurrentView != null) {
					timeCurrentView.removeCallbacks(progressRunnable);
					timeCurrentView.postDelayed(progressRunnable, ONE_SEC_MS);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaybackActive());
		}
	}

	/**
	 * The intent carries only the file name, so the playlist to save is published first through
	 * the manager's static setter.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.action.SAVE",
				null, this, Radio56908_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
				PLAYLIST_CACHE_FILENAME);
		Radio56908_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * LifecycleTracker is notified before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles clicks on the player controls.
	 * 
	 * @param v
	 *            the view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
				// Play sends the whole playlist again and starts its current index, or index 0
				// without a playlist. PLAYER_TYPE 3 matches the value onStart binds with.
				case R.id.play:
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.resetPlayback();

						Intent playIntent = new Intent(audioService.getPlayIntentAction(), null, Radio56908.this, audioService.getClass());
						playIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
						playIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
						startService(playIntent);
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Radio56908.this, audioService.getClass());
						startService(pauseIntent);
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						Intent stopIntent = new Intent(audioService.getStopAction(), null,
								Radio56908.this, audioService.getClass());
						startService(stopIntent);
					}
					break;
				case R.id.prev:
					// Previous and next go through the service only while it plays this playlist.
					// Otherwise the playlist's own index moves and the list redraws, without
					// starting playback.
					if(isPlayingThisPlaylist()) {
						Intent prevIntent = new Intent(audioService.getPreviousAction(), null, Radio56908.this, audioService.getClass());
						startService(prevIntent);
					} else if(playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if(listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								com.mivorio.dev315366.app339320.R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if(isPlayingThisPlaylist()) {
						Intent nextIntent = new Intent(audioService.getNextAction(), null, Radio56908.this, audioService.getClass());
						startService(nextIntent);
					} else if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if(listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								com.mivorio.dev315366.app339320.R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box:
					// Any mode other than SEQUENTIAL counts as shuffle on, so this toggles back to
					// SEQUENTIAL.
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE,
								"Shuffle is on.");
					} else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL,
								"Shuffle is off.");
					}
					break;
				case R.id.indicator_repeat_box:
					// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A missing
					// playlist counts as OFF, so the first tap selects ONE_TRACK.
					switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
						case OFF:
							setRepeatMode(
									RepeatMode.ONE_TRACK,
									getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(
									RepeatMode.ALL_TRACKS,
									getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							setRepeatMode(
									RepeatMode.OFF,
									getString(R.string.repeat_is_off));
							break;
					}
					break;
			}
		}
	}

	/**
	 * The item id is the list position stored by onCreateContextMenu, and the group id picks the
	 * action. Every known group returns true, even when its flag or precondition stops it from
	 * doing anything.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int index = item.getItemId();
		if (index != -1) {
			// Adding listOffset turns the list position into a playlist index. An id of -1 skips
			// the switch and goes to the superclass.
			index += listOffset;

			// Check selected menu.
			int groupId = item.getGroupId();
			switch (groupId) {
				case RINGTONE_MENU_ID:
					if (ringtoneAllowed) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					return true;
				case NOTIFICATION_MENU_ID:
					if (notificationAllowed) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					return true;
				case ALARM_MENU_ID:
					if (alarmAllowed) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					return true;
				case SHARE_MENU_ID:
					if (shareAllowed) {
						Intent androidIntent = null;
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(index);
							if (currentItem != null) {
								String nowPlayingText = getNowPlayingText(currentItem);

								if (nowPlayingText.length() == 0) {
									nowPlayingText = getString(
											R.string.listening_to,
											ActionBarHelper.getDefaultTitle(this,
													selectedContextMenuOffset));
								}

								androidIntent = new Intent(Intent.ACTION_SEND);
								androidIntent.setType("text/plain");
								androidIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast.makeText(
										this,
										com.mivorio.dev315366.app339320.R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									this,
									com.mivorio.dev315366.app339320.R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (androidIntent != null) {
							startActivity(androidIntent);
						}
					}
					return true;
				// Both play groups start the chosen row in the same way.
				case PLAY_MENU_ID:
					playTrack(index);
					return true;
				case PLAY_TRACK_MENU_ID:
					playTrack(index);
					return true;
				case PAUSE_MENU_ID:
					// Pause and stop act only when the service is on this playlist and the row is
					// its current item; other rows are ignored.
					if (audioService != null && playlist != null) {
						boolean pause = playlist.isSamePlaylist(audioService.getCurrentPlaylist());
						if (pause) {
							pause = playlist.isCurrentIndex(index);
						}
						if (pause) {
							audioService.resetPlayback();
							audioService.setAutoPlay(false);

							Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
									this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					return true;
				case STOP_MENU_ID:
					if (audioService != null && playlist != null) {
						boolean reset = playlist.isSamePlaylist(audioService.getCurrentPlaylist());
						if (reset) {
							reset = playlist.isCurrentIndex(index);
						}
						if (reset) {
							audioService.resetPlayback();
							audioService.setAutoPlay(false);

							Intent stopIntent = new Intent(audioService.getStopAction(), null,
									this, audioService.getClass());
							startService(stopIntent);
						}
					}
					return true;
				case RESET_DOWNLOAD_MENU_ID: {
					if (audioService != null && playlist != null) {
						boolean update = false;

						boolean reset = playlist.isSamePlaylist(audioService.getCurrentPlaylist());
						if (reset) {
							reset = playlist.isCurrentIndex(index);
						}
						// For the current item, playback is reset and pending work is cleared
						// before the cached download progress is set to 0. For other rows only the
						// progress is reset, which needs the cache service. The list redraws only
						// when something was reset.
						if (reset) {
							audioService.resetPlayback();
							audioService.setAutoPlay(false);
							audioService.clearPending();
							if(audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUriAt(index), 0);
							}
							update = true;

						} else if(audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(index), 0);
							update = true;
						}

						if(update) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if(listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}

					return true;
				}
				case TRACK_INFO_MENU_ID:
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(index);
						if (currentItem != null) {
							currentItem.getSourceType().isStream();
							// Track info is fetched in the background while the progress dialog shows.
							pendingTrackInfoItem = currentItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					return true;
				case DOWNLOAD_MENU_ID:
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(index);
						// Only cacheable, non-stream items are downloaded. With the cache service
						// connected, the direct call is used. Otherwise an intent starts the
						// service, with AUTOPLAY true for DOWNLOAD and false for DOWNLOAD_NOW.
						if((currentItem != null) && currentItem.canCache()
								&& !currentItem.getSourceType().isStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(currentItem.getUri(),
										false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", currentItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					return true;
				case DOWNLOAD_NOW_MENU_ID:
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(index);
						if((currentItem != null) && currentItem.canCache()
								&& !currentItem.getSourceType().isStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(currentItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", currentItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					return true;
				case CANCEL_DOWNLOAD_MENU_ID:
					// Cancelling needs the connected cache service; unlike download and delete,
					// there is no intent fallback.
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem currentItem = playlist.getItem(index);
						if(currentItem != null) {
							audioCacheService.cancelDownload(currentItem.getUri());
						}
					}
					return true;
				case DELETE_CACHED_MENU_ID:
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(index);
						if(currentItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(currentItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", currentItem.getUri());
								startService(intent);
							}
						}
					}
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restored fields are read from the bundle before any playlist is requested, because the
		// cache age sent to the manager depends on whether track info is being restored.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflates the radio controls into the stub. If inflation returns null, the stub is hidden
		// instead.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);

			View view = stub.inflate();
			if(view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) view.findViewById(R.id.track_title);
				if(titleView != null) {
					int color;
					try {
						// parseColor throws IllegalArgumentException on a bad string, and the
						// title then keeps its layout color.
						color = ColorParser.parseColor("#bebebe");

						titleView.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// Ignore.
					}
				}
			}
		}

		// The buttons are found and wired to onClick here. updatePlayPauseButtons later reuses the
		// same references.
		if(playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if(stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (selectedContextMenuOffset == -1) {
			selectedContextMenuOffset = ActionBarHelper.getThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configureActionBar(actionBar, false, themeHelper
					.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar,
					selectedContextMenuOffset);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(),
					R.drawable.radio56908_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if(backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// Track info counts as being restored when a fetch was pending or the dialog was
			// showing.
			restoringTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshProgressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		restoreOnStart = false;

		// When the manager is not already loading, an expandable playlist is requested from the
		// cache, and a plain one is built from resources and shown at once. When a load is in
		// progress, its broadcast will deliver the playlist, so only the refresh flags and the
		// spinner are set up here.
		if (!Radio56908_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					com.mivorio.dev315366.app339320.R.array.Radio56908_track_types,
					com.mivorio.dev315366.app339320.R.array.Radio56908_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				long cacheTimeout;
				// A restored track-info session asks for maximum age 0 instead of the 24-hour
				// limit.
				if(showingTrackInfo || restoringTrackInfo) {
					cacheTimeout = 0L;
				} else {
					cacheTimeout = MAX_PLAYLIST_AGE_MILLISECS;
				}
				loadPlaylist(cacheTimeout);
			} else {
				playlist = new PlaylistBuilder(this)
						.withId(PLAYLISTKEY)
						.fromResources(
								this,
								com.mivorio.dev315366.app339320.R.array.Radio56908_track_files,
								com.mivorio.dev315366.app339320.R.array.Radio56908_track_titles,
								com.mivorio.dev315366.app339320.R.array.Radio56908_track_descriptions,
								com.mivorio.dev315366.app339320.R.array.Radio56908_track_types)
						.withLoadMode(PlaylistLoadMode.AUTOMATIC)
						.withMode(getPlaylistMode())
						.withRepeatMode(RepeatMode.OFF).withClassName(getClass().getName()).build();

				refreshList(listView);
			}
		} else {
			// Without saved state the expandable flags are computed here; after recreation they
			// come from the bundle above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						com.mivorio.dev315366.app339320.R.array.Radio56908_track_types,
						com.mivorio.dev315366.app339320.R.array.Radio56908_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio56908_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreated(this);
		AnalyticsHelper.trackScreen(this);

		Display defaultDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(defaultDisplay != null) {
			displayRotation = defaultDisplay.getRotation();
		}
	}

	/**
	 * Entries are added only for a valid playlist index. The header falls back to a generic title
	 * when the item is null. Each item id is info.position rather than the playlist index, and
	 * onContextItemSelected adds listOffset again.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem currentItem = playlist.getItem(position);
			if (currentItem != null) {
				String itemName = currentItem.getTitle();
				menu.setHeaderTitle(itemName);
				menu.add(TRACK_INFO_MENU_ID, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasPhone()) {
				menu.add(RINGTONE_MENU_ID, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(NOTIFICATION_MENU_ID, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(ALARM_MENU_ID, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(SHARE_MENU_ID, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * DIALOG_GETTING_TRACK_INFO only creates the progress dialog. The fetch itself starts in
	 * onPrepareDialog, which runs every time the dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progress;

		switch (id) {
			case DIALOG_EXCEPTION:
				return DialogFactory.createDialog(this);
			case DIALOG_TRACK_INFO:
				// Kept in a field so that onPrepareDialog and onSaveInstanceState can reach the
				// dialog's views.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new TrackInfoOkListener56908(this))
						.setOnCancelListener(new TrackInfoCancelListener56908(this))
						.create();

			case DIALOG_GETTING_TRACK_INFO:
				progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new ProgressCancelListener56908(this));
				return progress;

			default:
				return super.onCreateDialog(id);
		}
	}

	/**
	 * The share action is kept only when share history is enabled. The refresh item is kept only
	 * when needRefreshAction is set, and a spinner requested earlier is applied now that the item
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Store a reference to the Share action item, and configure its intent
		if(shareHistoryEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroyed(this);

		super.onDestroy();

		AudioService audioService = this.audioService;

		// Cancels any running info fetch and drops the pending item. Unbinding from the services
		// is done in onStop, so only the service reference is cleared below.
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		this.audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * The playlist index is the list position plus listOffset, and negative indices are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items that leave handled false fall through to ActionBarHelper.handleOptionsItem and then
	 * the superclass. This includes the shuffle items and the repeat items when there is no
	 * playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		switch(itemId) {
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
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding so that refreshList can restore it
				// once PLAYLIST_EXPANDED arrives.
				savePlaylistPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.goto_current_track:
				// isPlayingThisPlaylist also guarantees that playlist is non-null before it is
				// used. The list selection is set to the current index minus listOffset.
				if (isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
				Toast.makeText(this,
						R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}

		return handled || ActionBarHelper.handleOptionsItem(Radio56908.this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll position, player state and current index on every pause so that the next
	 * refreshList can restore them.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onPaused(this);
		super.onPause();

		/*
		 * Save playlist scroll position.
		 */
		savePlaylistPosition();

		retainingConfig = false;
	}


	/**
	 * For DIALOG_TRACK_INFO, the stored metadata fills the inflated view. For
	 * DIALOG_GETTING_TRACK_INFO, a new background fetch for pendingTrackInfoItem starts on every
	 * showing.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if(titleText != null) {
					// The title row is always visible and shows a placeholder when the title is
					// empty. Each other row (heading, divider line and text) is shown only for a
					// non-empty value and hidden otherwise.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistLine != null) {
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
					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if(albumLine != null) {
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
					if(albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if(yearLine != null) {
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
					if(yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if(shoutcastLine != null) {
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
					if(shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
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
							scrollView.post(new ScrollToTopRunnable56908(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Streams use RemoteInfoTask with the metadata callback. Asset files are opened from
			// the app's assets, and other files use RemoteInfoTask2. The running task is kept in
			// trackInfoTask so that onDestroy can cancel it.
			AudioItem currentItem = pendingTrackInfoItem;
			if (currentItem != null) {
				if (currentItem.getSourceType().isStream()) {
					pendingTrackInfoItem = currentItem;
					MetadataDialogCallbackV2 callback = new MetadataDialogCallbackV2(this, currentItem);
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(currentItem.getUri());
				} else {
					pendingTrackInfoItem = currentItem;
					TrackInfoCallback56908 trackInfoCallback = new TrackInfoCallback56908(this, currentItem);
					if(currentItem.isAssetFile()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoCallback);
						trackInfoTask = assetInfoTask;
						try {
							String source = currentItem.getUri();
							String playlistFolder = playlist != null ? playlist.getFolder() : null;
							if(playlistFolder != null && !"".equals(playlistFolder)) {
								// For example, folder "f" and URI "x.mp3" open "f/x.mp3". With a
								// null or empty folder, the URI is opened as it is.
								source = playlistFolder + "/" + source;
							}
							AssetFileDescriptor fd = getAssets().openFd(source);
							assetInfoTask.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if(handler != null) {
								handler.post(new TrackInfoErrorRunnable56908(this, currentItem));
							}
						}
					} else {
						RemoteInfoTask2 remoteInfoTask = new RemoteInfoTask2(trackInfoCallback);
						trackInfoTask = remoteInfoTask;
						remoteInfoTask.execute(currentItem.getUri());
					}
				}
			} else {
				// Without a pending item, such as after onDestroy cleared it, a runnable is posted
				// to report the missing item.
				if(handler != null) {
					handler.post(new NullItemRunnable56908(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists reload. An EXPANDED status re-runs the expansion, and a SAVED
	 * status reloads the cache with the 24-hour limit. Any other status changes nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			LifecycleTracker.onRestarted();

			PlaylistStatus status = Radio56908_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(MAX_PLAYLIST_AGE_MILLISECS);
			}
		}
	}

	/**
	 * The list state is only stored here; onResume applies it to the list and then clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		LifecycleTracker.onResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state, the track-info progress and fields, the refresh flags and the shown
	 * title. onCreate reads all of these back under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if(pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is taken from the live dialog only while it is showing. Otherwise
		// TrackInfoScrollY is not written and reads back as 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to the player and cache services, registers the three receivers and then refreshes the
	 * controls. updatePlaybackUi does nothing while audioService is still null.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStarted(this);

		ActionBarHelper.applyThemeTo(getSupportActionBar(),
				selectedContextMenuOffset);

		sourceType = PodcastPreferences.getDefaultPlayMode(this);

		// onStop clears bindRequested only when serviceBound is set, together with it.
		if (!serviceBound && !bindRequested) {
			// Bind to service.
			bindRequested = true;
			Intent serviceIntent = new Intent(
					"com.mivorio.dev315366.app339320.audio.action.START",
					null, Radio56908.this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		final Radio56908 activity = this;

		// Each receiver is created and registered only while its field is null. The filters add
		// CATEGORY_DEFAULT, so an intent carrying any other category will not match.
		if (audioServiceReceiver == null) {
			final String playerTag = "com.mivorio.dev315366.app339320.broadcast.";
			IntentFilter filter = new IntentFilter(playerTag + "STATE_CHANGED");
			filter.addAction(playerTag + "NOW_PLAYING_TEXT_CHANGED");
			filter.addAction(playerTag + "POSITION_CHANGED");
			filter.addAction(playerTag + "TRACK_CHANGED");
			filter.addAction(playerTag + "ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio56908$AudioServiceReceiver(activity);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			final String playerTag = "com.mivorio.dev315366.app339320.SetRingtoneService.";
			IntentFilter filter = new IntentFilter(playerTag + "RINGTONE_SET");
			filter.addAction(playerTag + "ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio56908$SetRingtoneReceiver(activity);
			if(setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			final String playerTag = "com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.broadcast.";
			IntentFilter filter = new IntentFilter(playerTag + "PLAYLIST_LOADED");
			filter.addAction(playerTag + "PLAYLIST_NOT_LOADED");
			filter.addAction(playerTag + "PLAYLIST_SAVED");
			filter.addAction(playerTag + "PLAYLIST_EXPANDED");
			filter.addAction(playerTag + "ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio56908$PlaylistManagerReceiver(activity);
			if(playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updatePlaybackUi();
	}

	/**
	 * The expandable playlist is saved unless the manager is already saving. Then the load task is
	 * cancelled, both services are unbound and the receivers are unregistered, each guarded by its
	 * own flag or null check.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio56908_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if(playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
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

		// Stops the one-second position refresh and drops cached views, which the lazy setters
		// look up again after the next start.
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(progressRunnable);
		}
		trackTitleView = null;
		seekBar = null;

		// This also clears refreshProgressPending, so no remembered spinner request survives the
		// stop.
		hideRefreshProgress();

		LifecycleTracker.onStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
