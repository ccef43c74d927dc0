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
 * Activity that shows the radio playlist, drives the bound AudioService through start intents and
 * mirrors its state in the controls, list and track info dialog.
 */
public class Radio56911 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * The theme resolver used by this activity.
	 */
	private static ThemeHelper themeResolver = new ThemeHelper();

	/**
	 * The ID for theme used by this activity.
	 */
	private int themeIndex = -1;

	/**
	 * Preference keys for the activity's private preferences. The first two restore the list
	 * scroll position, the last two record the player state name and the current track index.
	 */
	private static final String PREFS_LIST_INDEX = "listIndex";
	private static final String PREFS_LIST_TOP = "listTop";
	private static final String PREFS_PLAYER_STATE = "playerState";
	private static final String PREFS_CURRENT_TRACK = "currentTrack";
	/**
	 * Bundle keys for instance state. They must match between onSaveInstanceState and onCreate or
	 * onRestoreInstanceState.
	 */
	private static final String BUNDLE_LIST_STATE = "listState";
	private static final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String BUNDLE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String BUNDLE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String BUNDLE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String BUNDLE_STATUS_TEXT = "StatusText";
	private static final String BUNDLE_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";

	/**
	 * The {@link SourceType} to use for audio playback.
	 */
	private SourceType sourceType = SourceType.STREAM;

	/**
	 * Offset added to a list position to get the playlist index.
	 */
	private int positionOffset;
	
	/**
	 * The {@link Playlist} object which holds the list of tracks
	 */
	Playlist playlist;

	/**
	 * The reference to the AudioService object
	 */
	AudioService audioService;
	/**
	 * Receivers are created and registered in onStart and unregistered and nulled in onStop. A
	 * null field means the receiver is not registered.
	 */
	private Radio56911$AudioServiceReceiver audioReceiver;
	private Radio56911$SetRingtoneReceiver ringtoneReceiver;
	private Radio56911$PlaylistManagerReceiver playlistReceiver;
	
	
	/**
	 * The connection to the player Service.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);

	/**
	 * Whether the activity is bound to the player service.
	 */
	boolean serviceBound = false;

	/**
	 * The connection to the cache Service.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

	/**
	 * The bound AudioCacheService, if any.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Used to tell if the Activity requested the player to bind to the service.
	 */
	private boolean bindRequested = false;
	
	/**
	 * The blink phase of the elapsed time while paused, flipped by VisibilityToggler.
	 */
	boolean timeVisible = false;

	/**
	 * Whether to show the menu item for setting ringtones.
	 */
	private boolean ringtoneAllowed = false;

	/**
	 * Whether to show the menu item for setting notification sounds.
	 */
	private boolean notificationAllowed = false;

	/**
	 * Whether to show the menu item for setting alarm sounds.
	 */
	private boolean alarmAllowed = false;

	/**
	 * Whether to show the menu item for sharing a track.
	 */
	private boolean shareAllowed = true;

	/**
	 * Whether to show the share provider icon on the actionbar.
	 */
	private boolean shareProviderEnabled = false;

    
	/**
	 * Toast used to show messages to the user quickly.
	 */
	private Toast toast = null;

	/**
	 * Context menu group id for setting the track as a ringtone.
	 */
	private static final int OFFSET_RINGTONE = 1;

	/**
	 * Context menu group id for setting the track as a notification sound.
	 */
	private static final int OFFSET_NOTIFICATION = 2;

	/**
	 * Context menu group id for setting the track as an alarm sound.
	 */
	private static final int OFFSET_ALARM = 3;

	/**
	 * Context menu group id for sharing the track.
	 */
	private static final int OFFSET_SHARE = 4;

	/**
	 * Context menu group id for track info.
	 */
	private static final int OFFSET_INFO = 6;

	/**
	 * Context menu group id for downloading a track and autoplaying it.
	 */
	private static final int OFFSET_DOWNLOAD_AND_PLAY = 11;

	/**
	 * Context menu group id for downloading a track.
	 */
	private static final int OFFSET_DOWNLOAD = 12;

	/**
	 * Context menu group id for canceling a download.
	 */
	private static final int OFFSET_CANCEL = 13;

	/**
	 * Context menu group id for playing a track.
	 */
	private static final int OFFSET_PLAY = 14;

	/**
	 * Context menu group id for pausing a track.
	 */
	private static final int OFFSET_PAUSE = 16;

	/**
	 * Context menu group id for stopping a track.
	 */
	private static final int OFFSET_STOP = 17;

	/**
	 * Context menu group id for restarting a track.
	 */
	private static final int OFFSET_RESTART = 18;

	/**
	 * Context menu group id for deleting a cached track.
	 */
	private static final int OFFSET_DELETE = 19;

	/**
	 * The handler used to post track info results back to the activity.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * ID for the dialog created by the DialogFactory.
	 */
	private static final int DIALOG_ABOUT = 0;

	/**
	 * Whether we are currently retaining this activity when
	 * onRetainNonConfigurationInstance is called.
	 */
	private boolean retainingConfig = false;

	/**
	 * ID for track info dialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	
	/**
	 * ID for progress dialog for retrieving track info.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * The item whose track info is being retrieved.
	 */
	AudioItem pendingItem;

	/**
	 * The task which retrieves track info for the pending item.
	 */
	TrackInfoTask infoTask;

	/**
	 * Started at the end of each list refresh, cancelled and cleared in onStop.
	 */
	private CacheSyncTask2 backgroundTask;
	
	/**
	 * The view containing the UI for the track info dialog.
	 */
	private View trackInfoView;

	/**
	 * Whether the track info dialog is showing.
	 */
	boolean showingTrackInfo;

	/**
	 * The track info title retrieved for the pending track.
	 */
	String trackInfoTitle;

	/**
	 * The track info album retrieved for the pending track.
	 */
	String trackInfoAlbum;

	/**
	 * The name of the artist for the pending track.
	 */
	String trackInfoArtist;
	
	/**
	 * The year for an album of the pending track.
	 */
	String trackInfoYear;

	/**
	 * The shoutcast title in the case of a remote source.
	 */
	String trackInfoShoutcast;

	/**
	 * The description of the pending track.
	 */
	String trackInfoArt;
	
	/**
	 * The scroll position of the track info dialog.
	 */
	int trackInfoScrollY;
	
	/**
	 * The text last shown in the track title view.
	 */
	String statusText;
	
	/**
	 * Whether we should start showing progress on the refresh action when the
	 * refresh button becomes available.
	 */
	private boolean progressWhenReady;

	/**
	 * Whether the actionbar should have a refresh action for reloading the
	 * playlist.
	 */
	private boolean needsRefreshAction;

	/**
	 * The menu item which represents the refresh playlist action.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Whether we need to sync the activity playlist with the service playlist
	 * when the list adapter is refreshed.
	 */
	boolean pendingPlaylistSync;

	/**
	 * Whether the playlist was loaded from the resources (and is expandable).
	 */
	private boolean playlistExpandable;

	/**
	 * Set while the cache service is connected.
	 */
	boolean cacheBound;

	/**
	 * Ticker driving the elapsed time display.
	 */
	ProgressTicker2 progressTimer = new ProgressTicker2(new VisibilityToggler(this));

	/**
	 * Posted to update the elapsed time while playing.
	 */
	Runnable progressRunnable = new ProgressUpdater(this);

	/**
	 * The play button.
	 */
	private ImageButton playButton;

	/**
	 * The pause button.
	 */
	private ImageButton pauseButton;

	/**
	 * The view which represents the button to stop play.
	 */
	private ImageButton stopButton;

	/**
	 * The view which displays the track title.
	 */
	private TextView trackTitleText;

	/**
	 * The view showing the elapsed time on the track.
	 */
	TextView timeCurrentView;

	/**
	 * The seek bar showing the playback position.
	 */
	SeekBar seekBar;
	
	/**
	 * The saved state of the list view.
	 */
	private Parcelable listState;

	/**
	 * Released in onDestroy so the bitmap is not held after the activity ends.
	 */
	private ImageView backgroundImage;

	/**
	 * Display rotation captured at the end of onCreate. It stays -1 if no display was returned.
	 */
	private int rotation = -1;

	
	/**
	 * Builds the "listening to" text for an item. The result is "Title (album, artist, year)",
	 * with only the non-empty fields included, and for URL items the path is added after a space.
	 * For example, title "Song" with artist "X" and year "1999" gives "Song (X, 1999)". Without a
	 * title the path alone is used, and a null item still yields the format string with an empty
	 * argument.
	 */
	private String describeItem(AudioItem item) {
		
		String trackTitle = "";
		if (item != null) {
			trackTitle = item.getTitle();
			// The album/artist/year suffix and the URL path are only added when a title exists.
			// Otherwise the path stands in for the title.
			if (trackTitle != null && trackTitle.length() > 0) {
				// build a title with the track info
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					trackTitle += " (";
					if (hasAlbum) {
						trackTitle += album;
						if (hasArtist) {
							trackTitle += ", " + artist;
						}
						if (hasYear) {
							trackTitle += ", " + year;
						}
					} else if (hasArtist) {
						trackTitle += artist;
						if (hasYear) {
							trackTitle += ", " + year;
						}
					} else if (hasYear) {
						trackTitle += year;
					}
					trackTitle += ")";
				}
				// URL items also get their path after a space. For example, title "Song" with year
				// "1999" becomes "Song (1999)", then a space and the path.
				if (item.isUrl()) {
					String description = item.getPath();
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += description;
				}
			} else {
				// use the path
				trackTitle = item.getPath();
				// A null or empty path leaves the title empty, so the result is the listening_to
				// format with an empty argument.
				if (trackTitle == null || trackTitle.length() <= 0) {
					trackTitle = "";
				} else {
					trackTitle = item.getPath();
				}
			}
		}
		
		// The result is never empty, because it is always wrapped in the listening_to format. A
		// caller checking for an empty result will therefore never see one.
		trackTitle = getString(R.string.listening_to, trackTitle);
		return trackTitle;
	}
	

	/**
	 * Called to set an item to be a ringtone.
	 * 
	 * @param listPosition
	 *            The position in the list of the item to be set as a ringtone.
	 * @param ringtoneType
	 *            The type of sound to set, ringtone, notification, or alarm.
	 */
	private void setAsRingtone(final int listPosition, final int ringtoneType) {

		// Setting a tone needs external storage mounted. Otherwise the user gets a message naming
		// the tone type.
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range position leaves item null, which leads to the could-not-get-item
				// message.
				if (playlist.isValidIndex(listPosition)) {
					item = playlist.getItem(listPosition);
				}

				if (item != null) {
					// This local shadows the activity's sourceType field.
					SourceType sourceType = item.getSourceType();
					// Live streams have no finite file, so they cannot become a tone.
					if (sourceType.isLiveStream()) {
						// ringtoneTypeName throws for any type other than the three
						// RingtoneManager types. Every caller in this class passes one of those.
						String message = getString(
								R.string.unable_to_set_live_stream,
								ringtoneTypeName(ringtoneType));
						Toast.makeText(this, message,
								Toast.LENGTH_LONG).show();
						return;
					}

					// devices without telephony can't set a ringtone
					if (!isTelephonyAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						return;
					}
					
					// start a service which will set the tone
					Intent intent = new Intent(this,
							SetRingtoneService.class);
					// The service receives the item, the asset folder and the tone type. These
					// extra keys must match what SetRingtoneService reads.
					intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
					intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

					startService(intent);
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast
						.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(
					R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Asks the playlist manager service to load the saved playlist.
	 * 
	 * @param maxAgeMillis
	 *            The maximum age the saved playlist can be before it will be
	 *            loaded.
	 */
	private void loadPlaylist(long maxAgeMillis) {

		// The file name must match the one used by savePlaylist and expandPlaylist, so all three
		// requests work on the same saved file.
		Intent intent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.action.LOAD", null, this,
				Radio56911_PlaylistManager.class);
		intent
				.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
						"Radio56911_playlist.json");
		// onCreate passes 0 here while track info is being restored, and one day otherwise.
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);

		startService(intent);
	}

	/**
	 * Connect the list array to the list view which displays the list.
	 * 
	 * @param listView
	 *            The list which will show the playlist.
	 */
	void refreshListAdapter(ListView listView) {

		// A null list view skips everything, including the pending sync and the cache sync task.
		if (listView != null) {
			// The adapter is created only once. Later refreshes reuse it and just hand it the
			// current playlist object.
			if (getListAdapter() == null) {
				// create the adapter
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio56911));
			} else {
				// the list should already know about the same array instance,
				// but
				// adding it again won't hurt and will make sure it is correct
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the position saved by savePlaybackState. Both values default to 0, so the
			// first run starts at the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(PREFS_LIST_INDEX, 0);
				int top = prefs.getInt(PREFS_LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, top);
			}

			// A pending sync is consumed only once audioService is bound. Until then the flag
			// stays set and is retried on the next refresh.
			if (pendingPlaylistSync && playlist != null) {

				// sync the activity playlist with the service playlist
				if (audioService != null) {

					boolean serviceUsesMyPlaylist = playlist.hasSameSource(audioService
							.getPlaylist());
					// Auto-play starts at track 0 only when the service is idle, or stopped on
					// some other playlist. A stopped service already on this playlist is left
					// alone.
					if (audioService.isIdle()
							|| (audioService.isStopped() && !serviceUsesMyPlaylist)) {
						// start playing the first track
						int trackIndex = 0;
						// The adapter was set above, so the getListAdapter call inside playTrack
						// does not see null here.
						playTrack(trackIndex);
					}
					pendingPlaylistSync = false;
				}
			}
			// Each refresh starts a new task and stores it in backgroundTask. onStop cancels only
			// the one stored last.
			backgroundTask = new CacheSyncTask2();
			backgroundTask.radio = this;
			backgroundTask.execute();
		}
	}


	/**
	 * Writes out the mode to use for the seekable sources.
	 * 
	 * @param mode
	 *            The mode to use for the playlist.
	 * @param toastMessage
	 *            The message to display when the mode is updated, if null the
	 *            Toast will not show.
	 */
	private void setPlaybackMode(PlaylistMode mode, String toastMessage) {

		// The mode goes to both the activity's playlist and the service's playlist, which may be
		// different objects. It is then persisted under the AudioActivity preferences.
		if (playlist != null) {
			playlist.setPlaybackMode(mode);
		}

		Playlist p;
		if (audioService != null) {
			p = audioService.getPlaylist();
		} else {
			p = null;
		}
		if (p != null) {
			p.setPlaybackMode(mode);
		}

		// Shared preferences file named after AudioActivity rather than this class. The
		// PLAYLIST_MODE key stores the enum name.
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor
						.putString(
								"PLAYLIST_MODE",
								mode
										.name());
				// commit writes synchronously on the calling thread.
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}


	/**
	 * Sets the mode for repeating the playlist.
	 * 
	 * @param mode
	 *            The mode for repeat to set.
	 * @param toastMessage
	 *            The message to display when the mode is updated, if null the
	 *            Toast will not show.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {

		// Repeat is set on the service itself rather than on its playlist, unlike setPlaybackMode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor
						.putString(
								"REPEAT_MODE",
								mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}


	/**
	 * A convenience method to show Toast notifications.
	 * 
	 * @param messageString
	 *            The message that is to be shown.
	 */
	private void showToast(String messageString) {

		if (messageString != null && messageString.length() > 0) {
			// A single Toast is reused, so a new message replaces the text of one still on screen.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(messageString);
				toast.show();
			}
		}
	}


	/**
	 * Sets what the enabled status of the play / pause buttons should be.
	 * 
	 * @param isPlaying
	 *            Whether the player is currently playing.
	 */
	void updatePlayButtons(boolean isPlaying) {

		// Pause shows only when playing and the service is on this playlist. A service playing
		// another playlist leaves Play visible.
		if (isPlaying && isPlaybackActive()) {

			if (playButton == null) {
				playButton = (ImageButton) findViewById(R.id.play);
			}
			if (playButton != null) {
				playButton.setVisibility(View.GONE);
			}

			if (pauseButton == null) {
				pauseButton = (ImageButton) findViewById(R.id.pause);
			}
			if (pauseButton != null) {
				pauseButton.setVisibility(View.VISIBLE);
			}
		} else {

			if (playButton == null) {
				playButton = (ImageButton) findViewById(R.id.play);
			}
			if (playButton != null) {
				playButton.setVisibility(View.VISIBLE);
			}

			if (pauseButton == null) {
				pauseButton = (ImageButton) findViewById(R.id.pause);
			}
			if (pauseButton != null) {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Whether the cache service holds a cached file for the given path.
	 */
	boolean isTrackProtected(String path) {
		// Returns false without a bound cache service or for a null or empty path. Otherwise it
		// checks the file system on the calling thread.
		return audioCacheService != null && path != null && path.length() > 0
				&& new File(audioCacheService.getCachedFilePath(path)).exists();
	}


	/**
	 * Plays the track in the current playlist which is found at the specified
	 * index in the playlist.
	 * 
	 * @param trackIndex
	 *            The index (position) in the current playlist of the item which
	 *            is to be played.
	 */
	private void playTrack(int trackIndex) {

		// The selection is set on the playlist before the playlist is handed to the service below.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		// The adapter index equals the playlist index here. getListAdapter() must be non-null, or
		// this throws.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		// Without a bound service, only the playlist's current index changes and no play request
		// is sent.
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			// Playback is told not to continue automatically before the explicit play request is
			// sent.
			audioService.setContinuePlaying(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent
					.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
							trackIndex);
			// TRACK_INDEX uses the same extra key as the play button in onClick.
			startService(intent);

			// Clearing the cached view makes updatePlaybackUi re-read the now playing text instead
			// of keeping the old title.
			trackTitleText = null;

			if (!serviceBound) {
				// Setting bindRequested stops onStart from issuing a second bind while this one is
				// pending.
				bindRequested = true;
				// When bound, the UI update happens in the connection callback. Only an already
				// bound activity refreshes immediately.
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}


	/**
	 * Syncs the given playlist with the playlist used by the player service
	 * and hands it to the service.
	 */
	void syncWithServicePlaylist(Playlist updated) {
		if (audioService != null && updated != null) {
			Playlist playing = audioService.getPlaylist();
			if (playing != null) {
				Playlist.prepareSync();
				// Both callers shown pass the activity's own playlist field, so playlist and
				// updated are the same object. Index matching runs only when the service holds a
				// different Playlist object.
				if (!playing.isSamePlaylist((Object) playlist)) {
					// The service is playing something unrelated, so it must not be switched to
					// this playlist.
					if (!playing.hasSameSource(updated)) {
						return;
					}

					// find the track in the updated playlist which the
					// service is playing
					int trackIndex = playing.getCurrentIndex();
					// The stored index is trusted only if it still points at the service's current
					// item. Otherwise the item is searched for, first by identity and then by
					// path.
					if (trackIndex == -1
							|| !AudioItem.isSameItem(playing.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = updated.indexOfItem(currentItem);
							if (trackIndex == -1) {
								// look the track up by its path
								trackIndex = updated.indexOfPath(currentItem.getPath());
							}
						} else {
							trackIndex = -1;
						}
					}

					// -1, or any index outside the updated list, leaves the updated playlist's
					// current index unchanged.
					if (updated.isValidIndex(trackIndex)) {
						updated.setCurrentIndex(trackIndex);
					}
				}
				// The updated playlist inherits the live player state so the list shows the right
				// now-playing status.
				updated.setState(audioService.getState());
			}
			// Reached whenever the service has no playlist, or has one from the same source. The
			// early return above is the only path that leaves the service's playlist untouched.
			audioService.setPlaylist(updated);
			audioService.syncPlaylist();
		}
	}


	/**
	 * Stops the ticker and leaves the time text visible. It does nothing if the time view has not
	 * been looked up yet.
	 */
	void stopProgressTicker() {
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Resets the seek bar to 0 and the time text to "0:00". Both views are looked up lazily,
	 * because onStop clears the seek bar reference.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrentText("0:00");
	}


	/**
	 * The ticker's VisibilityToggler flips timeVisible, which makes the elapsed time blink while
	 * paused.
	 */
	void startProgressTicker() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}


	/**
	 * The view is looked up lazily. The call does nothing if the layout has no time_current view.
	 */
	void setTimeCurrentText(String timeString) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeString);
		}
	}

	/**
	 * Gets a text representation of the ringtone code supplied. For example if
	 * RingtoneManager.TYPE_RINGTONE was supplied it would return "Ringtone".
	 */
	private String ringtoneTypeName(final int ringtoneType) {

		String ringtoneName = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneName = getString(R.string.alarm_sound);
			break;
		default:
			// Only ringtone, notification and alarm are accepted. Any other code throws rather
			// than returning an empty name.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneName;
	}

	/**
	 * Records the text in statusText so it survives instance state saving, then shows it if the
	 * title view exists.
	 */
	void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleText  == null) {
			trackTitleText = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleText != null) {
			trackTitleText.setText(trackTitle);
		}
	}

	
	/**
	 * Rebuilds the playlist from the resource arrays in the playlist manager service. The service
	 * saves the result to the JSON file and announces it with PLAYLIST_EXPANDED. Progress is shown
	 * on the refresh action until then.
	 */
	final void expandPlaylist() {
		
		Intent intent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio56911_PlaylistManager.class);

		// Unlike the non-expandable path in onCreate, no tracks are added here. The track array
		// ids travel to the service as extras instead.
		Playlist updatedPlaylist = new PlaylistBuilder(this)
			.setPath("Radio56911/radio_playlist_339320_315366_56911")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaybackMode(getPlaybackMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerName(getClass().getName())
			.build();
		if (updatedPlaylist != null) {

			// The built playlist is passed through a static holder rather than the intent. The
			// receiver reads it back from the same holder.
			Radio56911_PlaylistManager.setCurrentPlaylist(updatedPlaylist);

			intent.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio56911_track_files);
			intent.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio56911_track_titles);
			intent.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio56911_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio56911_track_types);

			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
					"Radio56911_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			// start expanding the playlist in the service
			startService(intent);
			// Progress stays up until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// On a build failure the list is still refreshed, so the current playlist stays shown.
			refreshListAdapter(getListView());
		}
	}

	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaybackMode() {

		PlaylistMode mode = null;
		if (mode == null) {
			// A playlist whose mode is null returns null, and the service and the default are not
			// consulted.
			if (playlist != null) {
				mode = playlist.getPlaybackMode();
			} else if (audioService != null) {
				mode = audioService.getPlaybackMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Persists the list scroll position, and the player state and current index when a playlist
	 * exists. Called from onPause and before refresh, so refreshListAdapter can restore the
	 * position.
	 */
	private void savePlaybackState() {

		// save the state of the list
		int listIndex = getListView().getFirstVisiblePosition();
		View listTop = getListView().getChildAt(0);
		// With no visible child the pixel offset falls back to 0.
		int listTopOffset = listTop == null ? 0 : listTop.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(PREFS_LIST_INDEX, listIndex);
				editor.putInt(PREFS_LIST_TOP, listTopOffset);
			
				// save the state of the player
				if (playlist != null) {
					// The playlist's state must be non-null, or name() throws.
					editor.putString(PREFS_PLAYER_STATE, playlist
							.getState().name());
					// A playlist with no selection stores -1 here.
					editor.putInt(PREFS_CURRENT_TRACK, playlist
							.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	/**
	 * True only when both objects exist and the service playlist has the same source as this
	 * activity's playlist. Receivers and UI updates use this to ignore other players.
	 */
	final boolean isPlaybackActive() {
		if (audioService != null && playlist != null) {
			Playlist p = audioService.getPlaylist();
			return playlist.hasSameSource(p);
		}
		return false;
	}

	private boolean isTelephonyAvailable() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as telephony being available. Only PHONE_TYPE_NONE
		// counts as no telephony.
		if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		}
		return false;
		
	}


	/**
	 * Builds the text share intent. The preferred text is the service's now playing text plus the
	 * URL path. The fallback is the current list item, and the last resort is the app display
	 * name.
	 */
	private Intent createShareIntent() {

		String listeningTo = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			// share the song that is playing
			String songTitle = audioService.getNowPlayingText();
			// The no-track placeholder is never shared, but a URL path may still be appended
			// below.
			if (songTitle != null && songTitle.length() > 0
					&& !songTitle.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to,
						songTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUrl()) {
				String description = item.getPath();
				if (listeningTo.length() > 0) {
					listeningTo += " ";
				}
				listeningTo += description;
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// share the current selection in the list
			AudioItem nowPlaying = playlist.getCurrentItem();
			listeningTo = describeItem(nowPlaying);
		}

		// Empty text is possible only on the service branch, because describeItem never returns an
		// empty string.
		if (listeningTo.length() == 0) {
			// share the current app
			listeningTo = getString(R.string.listening_to,
					ActionBarHelper.getDisplayName(this, themeIndex));
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
		return sendIntent;
	}


	/**
	 * If the options menu has not been created yet, the request is remembered in progressWhenReady
	 * and applied in onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * This also drops any pending request, so an options menu created later does not show
	 * progress.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Refreshes the title, elapsed time and buttons from the service. It does nothing unless the
	 * service is playing this activity's playlist.
	 */
	final void updatePlaybackUi() {

		if (audioService == null || !isPlaybackActive()) {
			return;
		}

		// update the UI
		if (audioService.hasCurrentTrack()) {
			// The title is re-read only when the view reference was cleared. Otherwise the
			// broadcast-driven text is kept.
			if (trackTitleText == null) {
				setTrackTitle(audioService.getNowPlayingText());
			}
			int position = audioService.getPosition();
			// A position of -1 means none is known, and it shows as 0:00.
			if (position != -1) {
				setTimeCurrentText(TimeFormatter.formatTime(position));
			} else {
				setTimeCurrentText("0:00");
			}

			// progressRunnable re-polls after 1000 ms while playing. Whether it keeps rescheduling
			// depends on that runnable.
			if (audioService.isPlaying() && timeCurrentView != null) {
				// check the position again one second from now
				timeCurrentView.removeCallbacks(progressRunnable);
				timeCurrentView.postDelayed(progressRunnable, 1000);
			}
		} else {
			setTimeCurrentText("0:00");
		}

		// set the button state
		updatePlayButtons(audioService.isPlaying());
	}

	
	/**
	 * Publishes the playlist through the manager's static holder and asks the service to write it
	 * to the JSON file.
	 */
	final void savePlaylist() {

		Intent intent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.action.SAVE", null, this,
				Radio56911_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
				"Radio56911_playlist.json");
		Radio56911_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	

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

		if (view == null) {
			return;
		}

		int targetId = view.getId();
		// Views are matched by id. A click on any other id does nothing.
		if (targetId == R.id.play) {
			if (audioService != null) {
				// This playlist is handed to the service before every play request, even if the
				// service was playing another one.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();

				Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				// Without a playlist, playback starts at index 0.
				if (playlist != null) {
					serviceIntent
							.putExtra(
									"com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
									playlist.getCurrentIndex());
				} else {
					serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
							0);
				}
				// PLAYER_TYPE 3 matches the value sent when binding in onStart.
				serviceIntent.putExtra(
						"com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
						3);
				startService(serviceIntent);
			}
		} else if (targetId == R.id.pause) {
			// Pause and stop go to the service whatever playlist it holds. The context menu
			// versions check the row first.
			if (audioService != null) {

				Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			}
		} else if (targetId == R.id.stop) {
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			}
		} else if (targetId == R.id.prev) {
			// When the service is on this playlist, the service steps tracks. Otherwise only the
			// local selection moves and the list is redrawn.
			if (isPlaybackActive()) {
				// isPlaybackActive is true only with a non-null audioService, so it is safe to
				// dereference here.
				Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			} else {
				if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (targetId == R.id.next) {
			if (isPlaybackActive()) {
				Intent serviceIntent = new Intent(audioService.getNextAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			} else {
				if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}

		} else if (targetId == R.id.indicator_shuffle_box) {
			// The box toggles shuffle on and off.
			if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
				setPlaybackMode(PlaylistMode.SHUFFLE,
						"Shuffle is on.");
			} else {
				// Any mode other than SEQUENTIAL lands here and switches back to sequential.
				setPlaybackMode(PlaylistMode.SEQUENTIAL,
						"Shuffle is off.");
			}
		} else if (targetId == R.id.indicator_repeat_box) {
			// The box cycles the playlist's repeat mode: off, one track, all tracks.
			RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			// The cycle reads the activity's playlist, not the service. Without a playlist it
			// starts from OFF, so the first press turns on ONE_TRACK.
			switch (mode) {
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
			default:
				break;
			}
		}

	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		// The menu item id holds the adapter position, set when the context menu was built. The
		// group id selects the action.
		int selectedItemPosition = item.getItemId();
		boolean handled = false;
		if (selectedItemPosition != -1) {
			// positionOffset converts the adapter position into a playlist index.
			int listPosition = positionOffset + selectedItemPosition;
			int id = item.getGroupId();
			switch (id) {
			case OFFSET_RINGTONE:
				if (ringtoneAllowed) {
					// The allow flags are checked again here as well as when the menu is built.
					setAsRingtone(listPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case OFFSET_NOTIFICATION:
				if (notificationAllowed) {
					setAsRingtone(listPosition,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case OFFSET_ALARM:
				if (alarmAllowed) {
					setAsRingtone(listPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case OFFSET_SHARE:
				if (shareAllowed) {
					Intent sendIntent = null;
					if (playlist != null) {
						// getItem is called without isValidIndex because onCreateContextMenu adds
						// items only for rows that passed that check.
						AudioItem selectedItem = playlist
								.getItem(listPosition);
						String listeningTo = "";
						if (selectedItem != null) {
							listeningTo = describeItem(selectedItem);
							if (listeningTo.length() == 0) {
								// share the current app
								listeningTo = getString(
										R.string.listening_to,
										ActionBarHelper.getDisplayName(this, themeIndex));
							}

							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case OFFSET_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(listPosition);
					if (audioItem != null) {
						SourceType sourceType = audioItem.getSourceType();
						// pendingItem must be set before showDialog, because onPrepareDialog reads
						// it to start the lookup.
						pendingItem = audioItem;
						if (sourceType.isLiveStream()) {
							// Both branches show the progress dialog. onPrepareDialog picks the
							// remote or asset task by source type.
							showDialog(DIALOG_GETTING_TRACK_INFO);
						} else {
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				}
				break;
			case OFFSET_DOWNLOAD_AND_PLAY:
				// download and autoplay
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(listPosition);
					if (audioItem != null) {
						// Downloads apply only to downloadable, non-live items. The service is
						// called directly if bound, otherwise reached through a DOWNLOAD intent.
						if (audioItem.isDownloadable()) {
							SourceType sourceType = audioItem.getSourceType();
							if (!sourceType.isLiveStream()) {
								// The third download argument differs from OFFSET_DOWNLOAD in the
								// same way as the AUTOPLAY extra of the intent fallback.
								if (audioCacheService != null) {
									// download using the cache manager
									audioCacheService.download(audioItem.getPath(),
											false, true);
								} else {
									// open an intent to cache / play the file
									Intent intent = new Intent(
											"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									intent
											.putExtra(
													"com.mivorio.dev315366.app339320.extra.FROM_URI",
													audioItem
															.getPath());
									intent
											.putExtra(
													"com.mivorio.dev315366.app339320.extra.AUTOPLAY",
													true);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			case OFFSET_DOWNLOAD:
				// download only
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(listPosition);
					if (audioItem != null) {
						if (audioItem.isDownloadable()) {
							SourceType sourceType = audioItem.getSourceType();
							if (!sourceType.isLiveStream()) {
								if (audioCacheService != null) {
									// download using the cache manager
									audioCacheService.download(audioItem.getPath(),
											false, false);
								} else {
									// open an intent to cache the file
									Intent intent = new Intent(
											"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									intent
											.putExtra(
													"com.mivorio.dev315366.app339320.extra.FROM_URI",
													audioItem
															.getPath());
									intent
											.putExtra(
													"com.mivorio.dev315366.app339320.extra.AUTOPLAY",
													false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			case OFFSET_CANCEL:
				// Cancelling needs the bound cache service. Unlike download and delete, there is
				// no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist
							.getItem(listPosition);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getPath());
					}
				}
				break;
			case OFFSET_PLAY:
				playTrack(listPosition);
				break;
			// Group 15 has no named constant and behaves like OFFSET_PLAY.
			case 15:
				playTrack(listPosition);
				break;
			case OFFSET_PAUSE:
				// Pause and stop act only when the chosen row is the one the service is currently
				// playing on this playlist.
				if (audioService != null && playlist != null
						&& playlist.hasSameSource(audioService.getPlaylist())
						&& playlist.isCurrent(listPosition)) {
					// the selected track is the one playing, send the pause
					// command to the player service
					audioService.syncPlaylist();
					audioService.setContinuePlaying(false);

					Intent serviceIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(serviceIntent);
				}
				break;
			case OFFSET_STOP:
				if (audioService != null && playlist != null
						&& playlist.hasSameSource(audioService.getPlaylist())
						&& playlist.isCurrent(listPosition)) {
					// the selected track is the one playing, send the stop
					// command to the player service
					audioService.syncPlaylist();
					audioService.setContinuePlaying(false);

					Intent serviceIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(serviceIntent);
				}
				break;
			case OFFSET_RESTART:
				if (audioService != null && playlist != null) {
					boolean updated;
					// If the selected row is playing, the player restarts it. In every case with a
					// bound cache the saved progress is reset to 0.
					if (playlist.hasSameSource(audioService.getPlaylist())
							&& playlist.isCurrent(listPosition)) {
						// the selected track is the one playing, restart it
						// in the player service
						audioService.syncPlaylist();
						audioService.setContinuePlaying(false);
						audioService.restartTrack();
						if (audioCacheService != null) {
							// Progress is keyed by getCacheKey, not by the item path used for
							// downloads and deletes.
							audioCacheService.setProgress(playlist
									.getCacheKey(listPosition), 0);
						}
						updated = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist
								.getCacheKey(listPosition), 0);
						updated = true;
					} else {
						updated = false;
					}

					if (updated) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case OFFSET_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(listPosition);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.delete(audioItem.getPath());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev315366.app339320.extra.FROM_URI",
									audioItem.getPath());
							startService(intent);
						}
					}
				}
				break;
			// Unknown groups go to the superclass without marking the item handled.
			default:
				return super.onContextItemSelected(item);
			}
			// Every matched group reports handled, even when its guard skipped the action.
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// The controls are inflated into the stub before the buttons below are looked up, or
		// findViewById would return null for them.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated view's own id from the layout.
			viewStub.setInflatedId(View.NO_ID);
			View layout = viewStub.inflate();
			if (layout == null) {
				// View is gone, so hide the viewstub too
				viewStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) layout.findViewById(
						R.id.track_title);
				if (titleView != null) {
					// A color parse failure is swallowed, leaving the layout's default title
					// color.
					try {
						titleView.setTextColor(
								ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// keep the default color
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

		// apply the theme
		if (themeIndex == -1) {
			// themeIndex is -1 only on the first creation of this instance, so the theme is
			// resolved once.
			themeIndex = ActionBarHelper.getThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			// set the background
			boolean useLogo = themeResolver.usesLogo(this, "list");
			ActionBarHelper.setBackground(actionBar, false, useLogo);

			// set the action bar theme
			ActionBarHelper.applyActionBarTheme(this, actionBar,
					themeIndex);
		}

		ListView listView = getListView();
		// Registering the list is what makes a long press call onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56911_background_image);
		}

		// tint the background image
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// 0x7f333333 is about 50% alpha dark gray laid over the background image.
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo = false;

		// restore instance state data as required
		if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState
					.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
        	boolean trackInfoLoading = false;
        	pendingItem = (AudioItem) savedInstanceState
					.getParcelable(BUNDLE_GETTING_TRACK_INFO);
        	if (pendingItem != null) {
        		trackInfoLoading = true;
        	}
        	// Track info counts as being restored if a lookup was in progress (a saved pending
        	// item) or the dialog was showing.
        	if (trackInfoLoading || showingTrackInfo) {
        		restoringTrackInfo = true;
        	}

        	trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
      		trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
      		trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
      		trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
      		trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
      		trackInfoArt = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
        	trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLL_Y, 0);
        	statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
        	if (statusText != null) {
        		// The saved title is shown before any playlist loads, so it survives recreation.
        		setTrackTitle(statusText);
        	}
        	progressWhenReady = savedInstanceState.getBoolean(BUNDLE_PROGRESS_WHEN_READY);
        	needsRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);
        	playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE);
		}

		// load the saved playlist if the tracks can be expanded, otherwise
		// build the playlist from the track arrays
		pendingPlaylistSync = false;
		// If the manager is already loading or expanding, no new request is made. The activity
		// waits for its broadcast, and only shows refresh progress when it is expanding.
		if (!Radio56911_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandable playlists come from the saved JSON through the manager service. Other
			// playlists are built synchronously below.
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Radio56911_track_types,
					R.array.Radio56911_track_files);
			if (playlistExpandable) {
				needsRefreshAction = true;
				// 86400000 ms is one day. A saved playlist older than that is not loaded.
				long maxAgeMillis = 86400000L;

				if (showingTrackInfo || restoringTrackInfo) {
					// track info is being restored
					maxAgeMillis = 0L;
				}
				// In this branch the playlist field stays null until the manager's broadcast
				// arrives, so early clicks find no playlist.
				loadPlaylist(maxAgeMillis);
			} else {
				playlist = new PlaylistBuilder(this)
					.setPath("Radio56911/radio_playlist_339320_315366_56911")
					.addTracks(this,
						R.array.Radio56911_track_files,
						R.array.Radio56911_track_titles,
						R.array.Radio56911_track_descriptions,
						R.array.Radio56911_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaybackMode(getPlaybackMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerName(getClass().getName())
					.build();
				// The playlist built here is shown at once, with no round trip to the manager.
				refreshListAdapter(listView);
			}
		} else {
			// After recreation the bundle already holds these flags, so they are recomputed only
			// on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Radio56911_track_types,
						R.array.Radio56911_track_files);
				needsRefreshAction = playlistExpandable;
			}
			if (Radio56911_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);

		AppStartup.onCreate(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info
            = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // menuInfo is assumed to be AdapterContextMenuInfo, which holds for the registered
        // ListView. The adapter position is stored as the item id.
        int selectedItemPosition = info.position;
        // Invalid positions get no menu items at all, so onContextItemSelected only sees positions
        // that passed isValidIndex.
        int listPosition = selectedItemPosition + positionOffset;
        if (playlist != null && playlist.isValidIndex(listPosition)) {
        
	        AudioItem selectedItem = playlist.getItem(listPosition);
			if (selectedItem != null) {
				String description = selectedItem.getTitle();
		        menu.setHeaderTitle(description);
		        // Info is offered only when the item exists. The other entries depend on the allow
		        // flags, and the ringtone entry also needs telephony.
		        menu.add(OFFSET_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	
	        if (ringtoneAllowed && isTelephonyAvailable()) {
				menu.add(OFFSET_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
	
			if (notificationAllowed) {
				menu.add(OFFSET_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
	
			if (alarmAllowed) {
				menu.add(OFFSET_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
	
			if (shareAllowed) {
				menu.add(OFFSET_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
        }       
    }

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		// Managed dialogs are created once per id. Data is bound in onPrepareDialog, which runs on
		// every show.
		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogFactory.createDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(
					trackInfoView).setPositiveButton(android.R.string.ok,
					new DialogClickHandler(this))
					.setOnCancelListener(
							new DialogCancelHandler(this))
					.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTrackLoadHandler(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater effectiveInflater = getSupportMenuInflater();

		effectiveInflater.inflate(R.menu.radio_list_options_menu, menu);

		// show the share provider in the actionbar if it is enabled, otherwise
		// remove it
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
		        // The cast assumes the share item is declared with this ShareActionProvider class.
		        ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
		                .getActionProvider();
		        shareActionProvider.setShareHistoryFileName("share_history.xml");
	
		        // The intent is built when the menu is created, so it describes the track current
		        // at that moment.
		        Intent shareIntent = createShareIntent();
		        shareActionProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		effectiveInflater.inflate(R.menu.default_options_menu, menu);

		// refreshMenuItem is set only when the refresh action applies. A pending progress request
		// is applied here once the item exists.
		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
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

		LifecycleTracker.onDestroy(this);

		super.onDestroy();

		AudioService serviceObj = audioService;

		// Cancel the track info task if it is running
		if (infoTask != null) {
			// Cancelled with interruption so a late result does not reach this destroyed activity.
			infoTask.cancel(true);
			infoTask = null;
		}
		
		pendingItem = null;
		
        audioService = null;
        
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
	}


	@Override
	protected void onListItemClick(ListView l, final View v,
			final int listPosition, long id) {

		final int playListPosition = positionOffset + listPosition;
		// Negative playlist positions are ignored.
		if (playListPosition >= 0) {
			playTrack(playListPosition);
		}

		super.onListItemClick(l, v, listPosition, id);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null,
						Radio56911.this, audioService.getClass());
				startService(serviceIntent);
			}

			handled = true;
			break;
		case R.id.refresh:
			// update the list position to persist it during the playlist update
			savePlaybackState();

			expandPlaylist();
			handled = true;

			break;

		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;

		// The shuffle items leave handled false, so they also fall through to ActivityUtils and
		// super.
		case R.id.shuffle_mode_on:
			setPlaybackMode(
					PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaybackMode(
					PlaylistMode.SEQUENTIAL,
					null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				// Repeat items count as handled only with a playlist. Without one they fall
				// through to ActionBarHelper and super.
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK,
						null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS,
						null);
				handled = true;
			}
			break;
			
		// Selects the row that plays, else reports that there is no current track.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService serviceObj = audioService;
				if (serviceObj != null && isPlaybackActive() && playlist.isValidIndex(playlist.getCurrentIndex())) {
					// Subtracting positionOffset converts the playlist index back into a list row.
					getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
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

		if (!handled) {
			handled = ActionBarHelper.onOptionsItemSelected(this, item);
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}


	@Override
	protected void onPause() {

		LifecycleTracker.onPause(this);

		super.onPause();

		// Saved on every pause, so refreshListAdapter can restore the list position even without a
		// saved bundle.
		savePlaybackState();
		
		// retainingConfig is reset here and set again in onRetainNonConfigurationInstance.
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Fields are bound only while showingTrackInfo is set. Each section is hidden when its
			// value is null or empty.
			if (showingTrackInfo) {
				// trackInfoView is assigned in onCreateDialog, so it is null until the track info
				// dialog has been created once.
				if (trackInfoView != null) {
					TextView titleTextView = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleTextView != null) {
						if (trackInfoTitle != null
								&& trackInfoTitle.length() > 0) {
							titleTextView.setText(trackInfoTitle);
						} else {
							// An empty title shows the no-title string. The other sections below
							// are hidden instead.
							titleTextView.setText(getString(R.string.track_has_no_title));
						}
					}

					// artist
		    		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
		    		View artistLine = trackInfoView.findViewById(R.id.artist_line);
		    		TextView artistTextView = (TextView) trackInfoView
		    				.findViewById(R.id.artist_text);
		    		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
		    			if (artistHeading != null) {
		    				artistHeading.setVisibility(View.VISIBLE);
		    			}
		    			if (artistLine != null) {
		    				artistLine.setVisibility(View.VISIBLE);
		    			}
		    			if (artistTextView != null) {
		    				artistTextView.setText(trackInfoArtist);
		    				artistTextView.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (artistHeading != null) {
		    				artistHeading.setVisibility(View.GONE);
		    			}
		    			if (artistLine != null) {
		    				artistLine.setVisibility(View.GONE);
		    			}
		    			if (artistTextView != null) {
		    				artistTextView.setVisibility(View.GONE);
		    			}
		    		}

					// album
		    		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
		    		View albumLine = trackInfoView.findViewById(R.id.album_line);
		    		TextView albumTextView = (TextView) trackInfoView
		    				.findViewById(R.id.album_text);
		    		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
		    			if (albumHeading != null) {
		    				albumHeading.setVisibility(View.VISIBLE);
		    			}
		    			if (albumLine != null) {
		    				albumLine.setVisibility(View.VISIBLE);
		    			}
		    			if (albumTextView != null) {
		    				albumTextView.setText(trackInfoAlbum);
		    				albumTextView.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (albumHeading != null) {
		    				albumHeading.setVisibility(View.GONE);
		    			}
		    			if (albumLine != null) {
		    				albumLine.setVisibility(View.GONE);
		    			}
		    			if (albumTextView != null) {
		    				albumTextView.setVisibility(View.GONE);
		    			}
		    		}

		    		// year
		    		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
		    		View yearLine = trackInfoView.findViewById(R.id.year_line);
		    		TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
		    		if (trackInfoYear != null && trackInfoYear.length() > 0) {
		    			if (yearHeading != null) {
		    				yearHeading.setVisibility(View.VISIBLE);
		    			}
		    			if (yearLine != null) {
		    				yearLine.setVisibility(View.VISIBLE);
		    			}
		    			if (yearView != null) {
		    				yearView.setText(trackInfoYear);
		    				yearView.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (yearHeading != null) {
		    				yearHeading.setVisibility(View.GONE);
		    			}
		    			if (yearLine != null) {
		    				yearLine.setVisibility(View.GONE);
		    			}
		    			if (yearView != null) {
		    				yearView.setVisibility(View.GONE);
		    			}
		    		}

		    		// shoutcast
		    		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
		    		View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
		    		TextView shoutcastView = (TextView) trackInfoView
		    				.findViewById(R.id.shoutcast_text);
		    		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
		    			if (shoutcastHeading != null) {
		    				shoutcastHeading.setVisibility(View.VISIBLE);
		    			}
		    			if (shoutcastLine != null) {
		    				shoutcastLine.setVisibility(View.VISIBLE);
		    			}
		    			if (shoutcastView != null) {
		    				shoutcastView.setText(trackInfoShoutcast);
		    				shoutcastView.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (shoutcastHeading != null) {
		    				shoutcastHeading.setVisibility(View.GONE);
		    			}
		    			if (shoutcastLine != null) {
		    				shoutcastLine.setVisibility(View.GONE);
		    			}
		    			if (shoutcastView != null) {
		    				shoutcastView.setVisibility(View.GONE);
		    			}
		    		}
	    			
		    		// description
		    		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
		    		View descriptionLine = trackInfoView.findViewById(R.id.description_line);
		    		TextView descriptionView = (TextView) trackInfoView
		    				.findViewById(R.id.description_text);
		    		if (trackInfoArt != null && trackInfoArt.length() > 0) {
		    			if (descriptionHeading != null) {
		    				descriptionHeading.setVisibility(View.VISIBLE);
		    			}
		    			if (descriptionLine != null) {
		    				descriptionLine.setVisibility(View.VISIBLE);
		    			}
		    			if (descriptionView != null) {
		    				descriptionView.setText(trackInfoArt);
		    				descriptionView.setVisibility(View.VISIBLE);
			        		ScrollView scrollView = (ScrollView) trackInfoView
			        				.findViewById(R.id.scrollview);
		    				if (scrollView != null) {
		    					// Posted so scrolling runs after the dialog has been laid out.
		    					scrollView.post(new ScrollToPositionTask(this, scrollView));
		    				}
		    			}
		    		} else {
		    			if (descriptionHeading != null) {
		    				descriptionHeading.setVisibility(View.GONE);
		    			}
		    			if (descriptionLine != null) {
		    				descriptionLine.setVisibility(View.GONE);
		    			}
		    			if (descriptionView != null) {
		    				descriptionView.setVisibility(View.GONE);
		    			}
		    		}	        		
				}
			}	        		
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
			
			// Preparing this dialog is what starts the lookup. Live streams use RemoteInfoTask,
			// assets open a file descriptor, and other sources use RemoteInfoTask2.
			if (pendingItem != null) {
				SourceType sourceType = pendingItem.getSourceType();
				if (sourceType.isLiveStream()) {
					AudioItem item = pendingItem;
					pendingItem = item;
					RadioMetadataListener listener = new RadioMetadataListener(
							this, item);
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
					infoTask = remoteInfoTask;
					// A new lookup starts each time this dialog is prepared and replaces whatever
					// task infoTask held.
					remoteInfoTask.execute(item.getPath());
				} else {
					AudioItem item = pendingItem;
					pendingItem = item;
					TrackInfoListener listener = new TrackInfoListener(
							this, item);
					if (item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
						infoTask = assetInfoTask;
						try {
							String assetPath = item.getPath();
							String assetFolder = playlist != null ? playlist.getAssetFolder() : null;
							String filename = assetPath;
					    	// Asset paths are relative to the playlist's asset folder when one is
					    	// set.
					    	if (assetFolder != null && !"".equals(assetFolder)) {
					    		// For example, folder "a" and path "b.mp3" open "a/b.mp3".
					    		filename = assetFolder + "/" + filename;
					    	}
					    	AssetFileDescriptor afd = getAssets().openFd(
					    			filename);
							assetInfoTask.execute(afd);
						} catch (IOException ex) {
							ex.printStackTrace();
					    	
							// When the asset cannot be opened, the pending state is cleared and
							// the error is posted so the dialog can be closed outside this
							// callback.
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
					        	handler.post(new TrackInfoUpdateTask(this, item));
					        }
						}
					} else {
						RemoteInfoTask2 remoteInfoTask = new RemoteInfoTask2(
								listener);
						infoTask = remoteInfoTask;
						String path = item.getPath();
						remoteInfoTask.execute(path);
					}
				}
			} else {
				if (handler != null) {
	        		// With no pending item (for example after the dialog was restored without one)
	        		// a no-item message is posted.
	        		handler.post(new UnableToGetTrackInfoTask(this));
	        	}
			}

		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	
		boolean prepared = super.onPrepareOptionsMenu(menu);
		
		return prepared;
	}


	@Override
	protected void onRestart() {

		super.onRestart();

		// check to see if the playlist state has changed
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus playlistStatus =
					Radio56911_PlaylistManager.readStatus(this);
			// EXPANDED runs the expansion again, and SAVED reloads with the one-day limit. Any
			// other status leaves the list as it is.
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				long maxAgeMillis = 86400000L;
				loadPlaylist(maxAgeMillis);
			}
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);

		// Held until onResume, after the adapter may have been attached, then applied once.
		listState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		
		// The list state is also kept in the field, so onResume can reapply it if the same
		// instance resumes.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(BUNDLE_LIST_STATE, listState);

		// save the item whose track info is being retrieved
		if (pendingItem != null) {
			// The presence of this entry is what tells onCreate that a lookup was in progress.
			outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, pendingItem);
		}

		outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);

 		// The scroll offset is saved only while the dialog is visible. Otherwise an earlier value
 		// stays in the field.
 		if (showingTrackInfo && trackInfoView != null) {
 			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
	 			trackInfoScrollY = view.getScrollY();

	 			// save the scroll position
	 			outState.putInt(BUNDLE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
 		}

 		// save the data fields
 		outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
 		outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
 		outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
 		outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
 		outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
 		outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoArt);
 		
 		// save the refresh progress and playlist state
 		outState.putBoolean(BUNDLE_PROGRESS_WHEN_READY, progressWhenReady);
 	 	outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, needsRefreshAction);
 		outState.putBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

   		// onCreate reads this back and shows it again through setTrackTitle.
   		outState.putString(BUNDLE_STATUS_TEXT, statusText);
	}


	@Override
	protected void onStart() {

		super.onStart();

		LifecycleTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

		// init sourceType
		sourceType = PodcastPreferences.getDefaultPlayMode(this);

		// bind to the player service if it isn't already bound
		if (!serviceBound && !bindRequested) {
			// onStop clears bindRequested only when the bind completed, so a pending bind is not
			// repeated.
			bindRequested = true;

			Intent serviceIntent = new Intent(
					"com.mivorio.dev315366.app339320.audio.action.START", null,
					Radio56911.this, AudioService.class);
			// PLAYER_TYPE 3 matches the value the play button sends.
			serviceIntent.putExtra(
					"com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
					3);
			
			Radio56911.this.bindService(
					serviceIntent, playerConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start, whatever its state, and unbound in every
		// onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

		// listen for player start, play, stop, and error events
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter
					.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio56911$AudioServiceReceiver(Radio56911.this);
			if (audioReceiver != null) {
				this.registerReceiver(audioReceiver, filter);
			}
		}

		// process ringtone set results while the app is running
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio56911$SetRingtoneReceiver(Radio56911.this);
			if (ringtoneReceiver != null) {
				this.registerReceiver(ringtoneReceiver, filter);
			}
		}

		// listen for playlist manager events
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter
					.addAction("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter
					.addAction("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter
					.addAction("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio56911$PlaylistManagerReceiver(
					Radio56911.this);
			if (playlistReceiver != null) {
				this.registerReceiver(playlistReceiver, filter);
			}
		}

		// Does nothing until audioService is set, so on a first start the UI stays as laid out.
		updatePlaybackUi();
	}


	@Override
	protected void onStop() {

		super.onStop();

		// Saving is skipped while the manager is already saving or expanding, which would
		// overwrite or race that work.
		if (playlistExpandable) {
			if (!Radio56911_PlaylistManager.isSavingOrExpanding(this)) {
				// only save the playlist if it is not being saved or
				// expanded already
				savePlaylist();
			}
		}
		
		if (backgroundTask != null) {
			// Cancelling with interruption may stop the cache sync part way through.
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		// Unbound every time, matching the unconditional bind in onStart.
		unbindService(cacheConnection);

		if (audioReceiver != null) {
			// No broadcast reaches the activity while it is stopped. onStart registers new
			// receiver instances.
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		if (timeCurrentView != null) {
			// Stops the one-second position polling that updatePlaybackUi posts on this view.
			timeCurrentView.removeCallbacks(progressRunnable);
		}
		// Cached view references are cleared so they are looked up again after restart.
		trackTitleText = null;
		seekBar = null;
		
		// Drops the refresh spinner. Ongoing expansion is shown again via isExpanding after
		// recreation.
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService serviceObj = audioService;
	}

}
