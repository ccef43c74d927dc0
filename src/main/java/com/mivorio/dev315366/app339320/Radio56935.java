/*
 * Shows a radio playlist as a list, drives playback through a bound AudioService, and keeps the
 * screen in step with that service through broadcasts. The playlist is either built at once from
 * resource arrays or loaded or expanded by the Radio56935_PlaylistManager service. The manager
 * hands playlists back and forth through its static setCurrentPlaylist and getCurrentPlaylist,
 * while PlaylistManagerReceiver installs each result and passes it on to the service. onStart
 * binds AudioService and AudioCacheService and registers three receivers, and onStop undoes each
 * of these and saves the playlist. Most playback controls send intents to AudioService; broadcasts
 * from it then redraw the buttons, title, time and list.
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
import android.content.res.AssetManager;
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

public class Radio56935 extends
		SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by every instance; onCreate only asks it whether the "list" screen uses a logo in the
	 * action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	private static boolean debugFlag = true;

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it once from ActionBarHelper,
	 * and later calls reuse that value for the action bar theme and share titles.
	 */
	int themeId = -1;
	/**
	 * Overwritten from PodcastPreferences on every onStart.
	 */
	private SourceType sourceType = SourceType.STREAM;
	/**
	 * The three receivers are null whenever they are unregistered; onStart creates and registers
	 * each one only while it is null, and onStop unregisters it and sets it back to null, so
	 * registrations stay paired.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * One Toast is created lazily and reused by showToast, so each shuffle or repeat message
	 * replaces the text of the same toast instead of stacking new ones.
	 */
	private Toast toast = null;
	/**
	 * Package-private so the service connection can set it; onStop clears it after unbinding.
	 */
	boolean serviceConnected = false;
	/**
	 * Set when a bind to AudioService is issued and cleared in onStop, so onStart does not issue a
	 * second bindService while the first is still pending.
	 */
	private boolean bindRequested = false;

	/**
	 * The three sound flags start false, so the ringtone, notification and alarm entries are
	 * neither added to the context menu nor acted on when selected.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action-bar item and does not set up a
	 * ShareActionProvider.
	 */
	private boolean shareEnabled = false;
	boolean blinkVisible = false;

	/**
	 * Looked up lazily through findViewById by setTimeText; progressRunnable is posted on this
	 * view and removed from it in onStop.
	 */
	TextView timeCurrentView;
	/**
	 * Set to null in onStop, so the Stopped branch of AudioServiceReceiver looks it up again
	 * before resetting it.
	 */
	SeekBar seekBar;
	private TextView trackTitleView;
	/**
	 * The playlist shown in the list; PlaylistManagerReceiver replaces the whole object when a
	 * load or expansion finishes.
	 */
	Playlist playlist;
	PendingTask cacheHelper;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	String statusText;

	private ServiceConnection audioConnection;

	/**
	 * Built in the constructor around a BlinkViewRunnable56935; playback code starts its blinking
	 * when the player is paused and stops it in the other states.
	 */
	ProgressTicker2 progressTimer;
	private MenuItem refreshItem;
	/**
	 * Records that the expanding spinner was asked for before refreshItem existed;
	 * onCreateOptionsMenu shows it once the menu item exists.
	 */
	private boolean progressActive;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is true only when the
	 * playlist can be expanded, and it survives recreation through the saved bundle.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Holds the ListView state from the bundle between onRestoreInstanceState and onResume, which
	 * applies it once and clears it.
	 */
	private Parcelable savedListState;

	/**
	 * Added to adapter positions to get playlist indices; it is private and never assigned in this
	 * class, so it stays 0 and positions equal indices.
	 */
	private int listOffset;

	/**
	 * IDs for the managed dialogs opened with showDialog and built in onCreateDialog.
	 */
	private static final int DIALOG_TROUBLE_INFO_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;
	/**
	 * The running track-info task; onDestroy cancels it, and a failed asset open sets it back to
	 * null.
	 */
	TrackInfoTask trackInfoTask;
	private View trackInfoView;
	/**
	 * The track-info fields are filled by the result handlers, read by onPrepareDialog, and
	 * carried across recreation through the instance-state bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The item whose information is being fetched; it is saved under "GettingTrackInfo" so a
	 * recreated activity can fetch it again.
	 */
	AudioItem pendingTrackItem;

	AudioService audioService;
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	private CacheSyncTask56935 cacheSyncTask;
	private ServiceConnection cacheConnection;

	boolean showingTrackInfo;
	/**
	 * Reset to false in onCreate; refreshListAdapter acts on it only when it is true and then
	 * clears it.
	 */
	boolean pendingListRestore;
	/**
	 * Created with the activity, so its messages run on the thread that created the activity;
	 * onPrepareDialog posts track-info follow-ups through it.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1;

	/**
	 * The connections and runnables receive this activity in the constructor, so they exist before
	 * onStart passes audioConnection and cacheConnection to bindService.
	 */
	public Radio56935() {
        audioConnection = new AudioServiceConnection56935(this);
        cacheConnection = new CacheServiceConnection56935(this);
        progressTimer = new ProgressTicker2(new BlinkViewRunnable56935(this));
        progressRunnable = new ProgressUpdateRunnable56935(this);
	}

	/**
	 * Builds the "listening to" text for an item. Without a display name, the URI is used as is.
	 * With one, the non-empty parts among title, artist and album go in brackets, and a shareable
	 * URI is added at the end. Example: display name "Morning", title "News", artist empty, album
	 * "Live", and no shareable URI give "Morning (News, Live)", which then goes into
	 * R.string.listening_to. A null item still returns that string formatted with an empty text.
	 */
	private String describeItem(AudioItem item) {
		String trackDesc = "";
		if (item != null) {
			trackDesc = item.getDisplayName();
			// The bracketed details and the shareable URI are only added in the else branch, so an
			// item without a display name gets just its URI or nothing.
			if (trackDesc == null || trackDesc.length() <= 0) {
				String titleOrUri = item.getUri();
				if (titleOrUri != null && titleOrUri.length() > 0) {
					trackDesc = item.getUri();
				} else {
					trackDesc = "";
				}
			} else {
				// Describe track, including title, artist and album if
				// they are non-empty

				final String title = item.getTitle();
				final String artist = item.getArtist();
				final String album = item.getAlbum();

				boolean hasTitle = title != null && title.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;

				if (hasTitle || hasArtist || hasAlbum) {
					trackDesc += " (";

					if (hasTitle) {
						trackDesc += title;
						if (hasArtist) {
							trackDesc += ", " + artist;
						}
						if (hasAlbum) {
							trackDesc += ", " + album;
						}
					} else if (hasArtist) {
						trackDesc += artist;
						if (hasAlbum) {
							trackDesc += ", " + album;
						}
					} else if (hasAlbum) {
						trackDesc += album;
					}

					trackDesc += ")";
				}

				if (item.hasShareableUri()) {
					if (trackDesc.length() > 0) {
						trackDesc += " ";
					}
					trackDesc += item.getUri();
				}
			}
		}

		String format = getString(R.string.listening_to, trackDesc);
		return format;
	}

	// Command to set ringtones. Calls SetRingtoneService.
	private void setAsRingtone(final int position, final int ringtoneType) {

		// Ringtone files go to external storage, so every ringtone type is refused with a toast
		// when the storage is not mounted.
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// An out-of-range position gives a null item and ends in the "could not get
				// selected item" toast rather than an exception.
				AudioItem ringtoneItem = playlist.isValidIndex(position) ? playlist.getItem(position)
						: null;

				if (ringtoneItem != null) {
					if (ringtoneItem.getTrackType().isLiveStream()) {
						// Can't set live stream as ringtone
						String type = getRingtoneTypeName(ringtoneType);
						final String msg = getString(
								R.string.unable_to_set_live_stream, type);
						Toast.makeText(Radio56935.this, msg, Toast.LENGTH_LONG)
								.show();
					} else {
						// Only TYPE_RINGTONE needs a phone; notification and alarm sounds are set
						// even on devices without telephony.
						if (isPhoneAvailable()
								|| ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							// Do the work in a service
							final Intent setRingtoneIntent = new Intent(
									Radio56935.this, SetRingtoneService.class);
							setRingtoneIntent.putExtra(
									"com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", ringtoneItem);
							setRingtoneIntent.putExtra(
									"com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER",
									playlist.getAudioFolder());
							setRingtoneIntent.putExtra(
									"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							// SetRingtoneService does the work off this screen; its RINGTONE_SET
							// and ERROR broadcasts come back to SetRingtoneReceiver.
							startService(setRingtoneIntent);
						} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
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
			// getRingtoneTypeName throws IllegalArgumentException for any type other than
			// ringtone, notification or alarm.
			final String type = getRingtoneTypeName(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, type),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Turns AudioService broadcasts into screen updates. Every broadcast is ignored unless the
	 * service is playing this activity's playlist, so a different playlist in the service leaves
	 * this screen alone.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio56935 activity;

		public AudioServiceReceiver(Radio56935 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (this.activity.isPlayingThisPlaylist()) {
				if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent
							.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
					intent.getIntExtra(
							"com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
							0);
					switch (PlayerState.valueOf(state)) {
					// A new track is starting, so the title is refreshed from the service, the
					// buttons show the playing state, blinking stops, and the seek bar and time
					// are reset to zero.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService
									.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.timeCurrentView != null
								&& activity.progressTimer != null) {
							activity.progressTimer.stopBlinking();
							activity.timeCurrentView
									.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					case Playing:
						activity.refreshPlaybackUi();
						activity.updatePlayPauseButtons(true);
						if (activity.timeCurrentView != null
								&& activity.progressTimer != null) {
							activity.progressTimer.stopBlinking();
							activity.timeCurrentView
									.setVisibility(View.VISIBLE);
						}
						break;
					// Only Paused starts the time view blinking; Preparing, Playing and Stopped
					// all stop it and make the view visible again.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
						}
						break;
					case Stopped:
						// onStop sets seekBar to null, so it is looked up again here before it is
						// reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity
									.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.timeCurrentView != null
								&& activity.progressTimer != null) {
							activity.progressTimer.stopBlinking();
							activity.timeCurrentView
									.setVisibility(View.VISIBLE);
						}
						// The title is cleared on stop unless it already shows the "no track"
						// text, so that text stays on screen.
						if (activity.statusText != null
								&& !activity.statusText
										.equals(activity
												.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
					}

					// Any state change redraws the rows, because the adapter's rows may depend on
					// which track is current and on its state.
					@SuppressWarnings("rawtypes")
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
					// Both branches format the same seek position into the time text; only the
					// first also moves the seek bar, which may be null after onStop.
					if (activity.seekBar != null) {
						final int seekPosition = intent.getIntExtra(
								"com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						final String timeCurrentText = TimeFormatter
								.formatTime(seekPosition);
						activity.setTimeText(timeCurrentText);
					} else {
						final int seekPosition = intent.getIntExtra(
								"com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
						final String timeCurrentText = TimeFormatter
								.formatTime(seekPosition);
						activity.setTimeText(timeCurrentText);
					}
				} else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					String trackTitle = intent
							.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
					// An empty or missing text becomes the "no track" string. A non-empty text is
					// blanked while the player is stopped, unless the title already reads "no
					// track".
					if (trackTitle != null && trackTitle.length() != 0) {
						if (activity.audioService != null
								&& activity.audioService
										.getPlayerState() == PlayerState.Stopped
								&& activity.statusText != null
								&& !activity.statusText.equals(activity
										.getString(R.string.no_track))) {
							trackTitle = "";
						}
					} else {
						trackTitle = activity.getString(R.string.no_track);
					}
					activity.setTrackTitle(trackTitle);
				} else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {

				} else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
					// A service error message replaces the track title; an error without a message
					// changes nothing.
					String message = intent
							.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio56935 activity;

		public SetRingtoneReceiver(Radio56935 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {

			}
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio56935 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no UI update here
		}
	}

	/**
	 * Posted on timeCurrentView one second ahead by refreshPlaybackUi and removed from it in
	 * onStop.
	 */
	Runnable progressRunnable;

	/**
	 * Installs playlists that Radio56935_PlaylistManager has loaded or expanded. The new playlist
	 * is read through the static getCurrentPlaylist, not from the intent, and is then passed to
	 * the list adapter and to AudioService.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio56935 activity;

		public PlaylistManagerReceiver(Radio56935 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Playlist has been loaded from the saved file
				boolean isPlayingThisPlaylist = true;
				// Worked out before the playlist is replaced: false when there is no service or
				// the service holds a different playlist, and true when the service holds this
				// playlist or none at all.
				if (activity.audioService == null
						|| activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist()
								.isSamePlaylist(activity.playlist)) {
					isPlayingThisPlaylist = false;
				}
				// The repeat mode always goes back to OFF, while the shuffle mode is carried over
				// from the playlist being replaced.
				RepeatMode oldRepeatMode = RepeatMode.OFF;
				PlaylistMode oldPlaylistMode = activity.getPlaylistMode();

				Playlist list = Radio56935_PlaylistManager.getCurrentPlaylist();
				if (list != null) {
					activity.playlist = list;
					activity.playlist.setRepeatMode(oldRepeatMode);
					activity.playlist.setPlaylistMode(oldPlaylistMode);

					// updateServicePlaylist may return early and keep the service on its old list;
					// the isPlayingThisPlaylist branch below then sets the new list on the service
					// anyway.
					activity.updateServicePlaylist(activity.playlist);

					activity.refreshListAdapter(activity.getListView());

					// Save the loaded playlist
					activity.savePlaylistFile();

					if (isPlayingThisPlaylist) {
						// Hand the new playlist to the service that plays
						// this one
						activity.audioService
								.setPlaylist(activity.playlist);
						activity.audioService
								.playlistChanged();
					}

					activity.refreshPlaybackUi();

					// After reloading, a paused player in this playlist blinks its time view
					// again, as the Paused broadcast would have done.
					if (activity.audioService != null
							&& activity.isPlayingThisPlaylist()
							&& activity.audioService.getPlayerState() == PlayerState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
						}
					}
				}

			} else if ("com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// Playlist file does not exist, expand playlist
				activity.expandPlaylist();

			} else if ("com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Playlist has been expanded; use the results immediately
				boolean isPlayingThisPlaylist = true;
				if (activity.audioService == null
						|| activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist()
								.isSamePlaylist(activity.playlist)) {
					isPlayingThisPlaylist = false;
				}

				RepeatMode oldRepeatMode = RepeatMode.OFF;
				PlaylistMode oldPlaylistMode = activity.getPlaylistMode();

				Playlist list = Radio56935_PlaylistManager.getCurrentPlaylist();
				if (list != null) {
					activity.playlist = list;
					activity.playlist.setRepeatMode(oldRepeatMode);
					activity.playlist.setPlaylistMode(oldPlaylistMode);

					activity.updateServicePlaylist(activity.playlist);

					activity.refreshListAdapter(activity.getListView());

					if (isPlayingThisPlaylist) {
						// Hand the new playlist to the service that plays
						// this one
						activity.audioService
								.setPlaylist(activity.playlist);
						activity.audioService
								.playlistChanged();
					}
				}

				activity.hideExpandingProgress();

			} else if ("com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String statusString = intent
						.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
				// Of the statuses, only ERROR_EXPANDING has a visible effect, namely hiding the
				// spinner; the others are ignored.
				if (statusString != null) {
					final PlaylistStatus status = PlaylistStatus
							.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideExpandingProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	// Passes a newly loaded playlist to the audio service, keeping the
	// current track and player state when it replaces the same playlist
	private void updateServicePlaylist(Playlist list) {
		if (audioService != null && list != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.checkForUpdate();
				// When the service's list does not match the new one, the new list must come from
				// the same source, or the method returns and the service keeps its old list. The
				// current index is then carried over: the old index is used if it still points at
				// the service's current item, otherwise that item is looked up in the new list,
				// first by item and then by URI. Example: old index 3 holds a different item than
				// the one playing, which sits at index 5 of the new list, so the new list gets
				// index 5. If it is found nowhere, the index stays -1 and the new list keeps its
				// own.
				if (!oldPlaylist.matches((Object) playlist)) {
					if (!oldPlaylist.isSamePlaylist(list)) {
						return;
					}
					int currentTrackIndex = oldPlaylist.getCurrentIndex();

					if (currentTrackIndex == -1
							|| !AudioItem.isSameItem(
									oldPlaylist.getItem(currentTrackIndex),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							// Find the corresponding item in the new list
							currentTrackIndex = list.indexOf(currentItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = list.indexOfUri(currentItem
										.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}

					if (list.isValidIndex(currentTrackIndex)) {
						list.setCurrentIndex(currentTrackIndex);
					}
				}
				// Copy player state
				list.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(list);
			audioService.playlistChanged();
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path the service gives for it.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Sets the mode on this activity's playlist and on the service's playlist, which may be the
	 * same object, and saves it under "PLAYLIST_MODE" in the shared preferences file named after
	 * AudioActivity. A null or empty status string skips the toast, so the options-menu items
	 * change the mode without a message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String statusString) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		if (audioService != null) {
			final Playlist playlist = audioService.getPlaylist();
			if (playlist != null) {
				playlist.setPlaylistMode(mode);
			}
		}

		// Save the mode in preferences
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
		    SharedPreferences.Editor editor = settings.edit();
		    if (editor != null) {
		        editor.putString("PLAYLIST_MODE", mode.name());
		        editor.commit();
		    }
		}

		if (statusString != null && statusString.length() > 0) {
			showToast(statusString);
		}
	}

	/**
	 * Like setPlaylistMode, but the service gets the repeat mode through its own setter as well as
	 * through the playlist, and the value is saved under "REPEAT_MODE".
	 */
	private void setRepeatMode(RepeatMode mode, String statusString) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Save the mode in preferences
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
		    SharedPreferences.Editor editor = settings.edit();
		    if (editor != null) {
		        editor.putString("REPEAT_MODE", mode.name());
		        editor.commit();
		    }
		}

		if (statusString != null && statusString.length() > 0) {
			showToast(statusString);
		}
	}

	/**
	 * Ignores null or empty messages; otherwise reuses the single cached Toast.
	 */
	private void showToast(final String message) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks Radio56935_PlaylistManager to expand the playlist. The playlist is built here without
	 * track resources; the IDs of the four resource arrays go in the intent instead. It is
	 * published through setCurrentPlaylist before startService, and the spinner stays until
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING hides it. If build returns null, a toast is shown and
	 * the list is rebound to the current playlist.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio56935_PlaylistManager.class);

		final Playlist playlist = new PlaylistBuilder(this)
		.setPath("Radio56935/radio_playlist_339320_315366_56935")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(this.getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwnerClassName(this.getClass().getName())
		.build();
        if (playlist != null) {
            Radio56935_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio56935_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio56935_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio56935_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio56935_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56935_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			showExpandingProgress();
        } else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
        }
	}

	/**
	 * Asks the manager to load the saved JSON file only if it is younger than maxAge milliseconds.
	 * The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; a maxAge of 0 is passed
	 * while track info is being restored.
	 */
	private void loadPlaylistFile(long maxAge) {
		final Intent intent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.action.LOAD", null,
				this, Radio56935_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56935_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only swaps in the current
	 * playlist. It then scrolls back to the position saved by saveListPosition and starts a new
	 * CacheSyncTask, of which only the latest is kept so that onStop can cancel it.
	 */
	private void refreshListAdapter(ListView listView) {
		if (listView != null) {
			final PlaylistAdapter adapter;
			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_radio56935);
				setListAdapter(adapter);
			} else {
				adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// These come from the activity's own preferences and default to 0, which puts item 0
			// at the top. Example: values 12 and -30 show row 12 with 30 pixels of it scrolled
			// above the top edge.
			final SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
			final int listIndex;
			final int listTop;
			if (settings != null) {
				listIndex = settings.getInt("listIndex", 0);
				listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (pendingListRestore && playlist != null
					&& audioService != null) {
				final boolean isPlayingThisPlaylist = playlist
						.isSamePlaylist(audioService
								.getPlaylist());
				if (audioService.isPausedWhilePreparing()
						|| audioService.isActive() && !isPlayingThisPlaylist) {
					playTrack(0);
				}
				pendingListRestore = false;
			}
			cacheSyncTask = new CacheSyncTask56935();
			cacheSyncTask.radio = this;
			cacheSyncTask.execute();
		}
	}

	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}

		return result;
	}

	/**
	 * Records the first visible row and the pixel offset of its top edge; an empty list gives
	 * offset 0. The player state and current track index are saved as well when a playlist exists.
	 */
	private void saveListPosition() {
		final int firstVisible = getListView().getFirstVisiblePosition();
		final View firstVisibleView = getListView().getChildAt(0);
		final int top = firstVisibleView == null ? 0 : firstVisibleView
				.getTop();

		final SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisible);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist
							.getPlayerState().name());
					editor.putInt("currentTrack", playlist
							.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.backPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			// The service is given this activity's playlist before the play intent, so Play always
			// starts this list at its current index, or at 0 without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService
							.setPlaylist(playlist);
					audioService
							.playlistChanged();
					Intent intent = new Intent(audioService
							.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra(
							"com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
							3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService
							.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService
							.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, the service moves to the previous track;
				// otherwise only the local current index moves and the rows are redrawn, with no
				// playback.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService
							.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						@SuppressWarnings("rawtypes")
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService
							.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						@SuppressWarnings("rawtypes")
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a tap switches it back to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap goes on to the next mode: off, one track, all tracks.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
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
	 * Requires a bound service and a local playlist, and compares them with isSamePlaylist.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null
				&& this.playlist != null
				&& this.playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE returns false.
	 */
	private boolean isPhoneAvailable() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The menu item's ID carries the list position and its group ID selects the action; listOffset
	 * is added to turn the position back into a playlist index. An ID of -1, or a group not
	 * handled here, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = false;
		int index = item.getItemId();
		if (index != -1) {
			processed = true;
			index += listOffset;
			switch (item.getGroupId()) {
			case 1: // Ringtone
				if (ringtoneAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Notification sound
				if (notificationAllowed) {
					setAsRingtone(index,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Alarm sound
				if (alarmAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				Intent intent = null;
				if (shareAllowed) {
					if (playlist != null) {
						final AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							// If the description comes out empty, the share text falls back to the
							// action-bar title inside the same "listening to" string.
							String shareMessage = describeItem(item2);
							if (shareMessage.length() == 0) {
								shareMessage = getString(
										R.string.listening_to,
										ActionBarHelper.getTitle(Radio56935.this,
												themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						this.startActivity(intent);
					}
				}
				break;
			case 6: // Track Info
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						final boolean remote = item2
								.getTrackType().isLiveStream();
						if (remote) {
							pendingTrackItem = item2;
							showDialog(DIALOG_GETTING_TRACK_INFO_ID);
						} else {
							pendingTrackItem = item2;
							showDialog(DIALOG_GETTING_TRACK_INFO_ID);
						}
					}
				}
				break;
			case 11: // Download and play
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						// Live streams and items that cannot be downloaded are skipped. With the
						// cache service bound, the download goes through it directly; otherwise an
						// explicit DOWNLOAD intent starts AudioCacheService with the URI and
						// AUTOPLAY set to true.
						if (item2.isDownloadable()
								&& !item2.getTrackType()
										.isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item2.getUri(), false, true);
							} else {
								final Intent downloadIntent = new Intent(
										"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								downloadIntent
										.putExtra(
												"com.mivorio.dev315366.app339320.extra.FROM_URI",
												item2.getUri());
								downloadIntent
										.putExtra(
												"com.mivorio.dev315366.app339320.extra.AUTOPLAY",
												true);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			case 12: // Download
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						// Same path as download-and-play, but AUTOPLAY is false, so the item is
						// only cached.
						if (item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
							// Download the item
							if (cacheService != null) {
								cacheService.download(item2.getUri(), false, false);
							} else {
								final Intent downloadIntent = new Intent(
										"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								downloadIntent.putExtra(
										"com.mivorio.dev315366.app339320.extra.FROM_URI",
										item2.getUri());
								downloadIntent.putExtra(
										"com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			case 13: // Cancel downloading
				// Cancelling only works through a bound cache service; there is no intent fallback
				// here.
				if (playlist != null && cacheService != null) {
					final AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						cacheService.cancelDownload(item2.getUri());
					}
				}
				break;
			case 14: // Play item
				playTrack(index);
				break;
			case 15: // Restart item
				playTrack(index);
				break;
			case 16: // Pause item if it is the current one
				// Acts only when the chosen row is the current track of the playlist the service
				// is playing; other rows are ignored. setRestorePosition(false) is set before the
				// pause intent is sent.
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService
							.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.playlistChanged();
						audioService
								.setRestorePosition(false);
						Intent intent2 = new Intent(audioService
								.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent2);
					}
				}
				break;
			case 17: // Stop item if it is the current one
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService
							.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.playlistChanged();
						audioService
								.setRestorePosition(false);
						Intent intent2 = new Intent(audioService
								.getStopAction(), null, this,
								audioService.getClass());
						startService(intent2);
					}
				}
				break;
			case 18: // Reset progress
				// For the service's current track, the service's own position is reset as well as
				// the cached progress. For other tracks only the cached progress is set to 0, and
				// only when the cache service is bound. The rows are redrawn only if something
				// changed.
				if (audioService != null && playlist != null) {
					boolean needUpdate = false;
					if (playlist.isSamePlaylist(audioService
							.getPlaylist()) && playlist.isCurrentIndex(index)) {
						needUpdate = true;
						audioService.playlistChanged();
						audioService
								.setRestorePosition(false);
						audioService
								.resetPosition();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(index), 0);
						}
					} else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(index), 0);
							needUpdate = true;
						}
					}
					if (needUpdate) {
						@SuppressWarnings("rawtypes")
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // Delete download
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						if (cacheService != null) {
							cacheService.deleteCache(item2.getUri());
						} else {
							final Intent deleteIntent = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteIntent.putExtra(
									"com.mivorio.dev315366.app339320.extra.FROM_URI",
									item2.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			processed = super.onContextItemSelected(item);
		}

		return processed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Puts the radio controls layout into the stub. View.NO_ID lets the inflated view keep its
		// own ID, and if inflation yields nothing the stub is hidden.
		final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(View.NO_ID);
			final View controlsView = viewStub.inflate();
			if (controlsView == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				final TextView titleView = (TextView) controlsView
						.findViewById(R.id.track_title);
				if (titleView != null) {
					// ColorParser may throw IllegalArgumentException; the title then keeps the
					// layout's color.
					try {
						titleView
							    .setTextColor(ColorParser
								    .parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color
					}
				}
			}
		}

		// The buttons are looked up once here and reused by updatePlayPauseButtons; each click
		// goes to onClick.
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

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(
					actionBar,
					false,
					themeHelper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);
			backgroundImage = (ImageView) findViewById(R.id.background_image);
			if (backgroundImage != null) {
				BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56935_background_image);
			}

			View frostingView = findViewById(R.id.background_frosting);
			if (frostingView != null) {
				final int frostingColorId;
				String frostingColor = "#333333";
				int value = 0;
				// Parses the hex color by hand, and any character that is not a hex digit counts
				// as 0. "#333333" loses its '#', and its six digits give 0x333333. The value only
				// fills the low 24 bits, so adding 0x7f000000 sets the top byte, which
				// setBackgroundColor reads as alpha, giving 0x7f333333.
				if (frostingColor.charAt(0) == '#') {
					frostingColor = frostingColor.substring(1);
				}
				if (frostingColor.length() == 6) {
					int thisDigitValue;
					for (int i = 0; i < 6; ++i) {
						final char c = frostingColor.charAt(i);
						if (c >= '0' && c <= '9') {
							thisDigitValue = c - '0';
						} else if (c >= 'a' && c <= 'f') {
							thisDigitValue = c + 10 - 'a';
						} else if (c >= 'A' && c <= 'F') {
							thisDigitValue = c + 10 - 'A';
						} else {
		                    thisDigitValue = 0;
		                }
						value = value * 16 + thisDigitValue;
					}
				}
				frostingColorId = value + 0x7f000000;

				frostingView.setBackgroundColor(frostingColorId);
			}

		final boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// Track info is being restored if a fetch was pending or the dialog was showing;
			// either way the playlist load below is asked for with a maximum age of 0.
			restoringTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressActive = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		pendingListRestore = false;
		// While the manager is still loading or expanding, no new request is sent; its broadcast
		// will install the playlist. On a first launch the expandable flags are worked out here,
		// because there is no bundle to restore them from.
		if (Radio56935_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this, R.array.Radio56935_track_types,
								R.array.Radio56935_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio56935_PlaylistManager.isExpanding(this)) {
				showExpandingProgress();
			}
		} else {
			playlistExpandable = Playlist
					.isExpandable(this, R.array.Radio56935_track_types,
							R.array.Radio56935_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Reuse a saved playlist for up to 24 hours
				loadPlaylistFile(!showingTrackInfo && !restoringTrackInfo ? 86400000L
						: 0L);
			} else {
				// A playlist that cannot be expanded is built straight from the resource arrays
				// and bound at once, without going through the manager.
				playlist = new PlaylistBuilder(this)
				.setPath("Radio56935/radio_playlist_339320_315366_56935")
				.setTrackResources(this,
						R.array.Radio56935_track_files,
						R.array.Radio56935_track_titles,
						R.array.Radio56935_track_descriptions,
						R.array.Radio56935_track_types)
		        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(this.getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(this.getClass().getName())
				.build();
				refreshListAdapter(listView);
			}
		}

		// Volume keys on this screen control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.activityCreated(this);
		AnalyticsHelper.initialize(this);

		Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (disp != null) {
			rotation = disp.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Entries use the adapter position as their item ID; onContextItemSelected adds listOffset
		// back and uses the group ID to pick the action.
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int index = adapterMenuInfo.position
				+ listOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
			final AudioItem item = this.playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getDisplayName());
				menu.add(MENU_GROUP_TRACK_INFO, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a phone, which matches the check setAsRingtone makes.
			if (ringtoneAllowed && isPhoneAvailable()) {
				menu.add(MENU_GROUP_RINGTONE, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(MENU_GROUP_NOTIFICATION, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(MENU_GROUP_ALARM, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed) {
				menu.add(MENU_GROUP_SHARE, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case DIALOG_TROUBLE_INFO_ID:
			result = DialogFactory.createTroubleInfoDialog(this);
			break;
		case DIALOG_TRACK_INFO_ID:
			final LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so that onPrepareDialog can fill its views and onSaveInstanceState
			// can read its scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

			dialogBuilder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogDismissListener56935(this))
					.setOnCancelListener(
							new LoadingCancelListener56935(this));
			result = dialogBuilder.create();
			break;
		case DIALOG_GETTING_TRACK_INFO_ID:
			// An indeterminate progress dialog shown while the task started in onPrepareDialog
			// runs; cancelling it is handed to CancelTaskDialogListener56935.
			final ProgressDialog progressDialog = new ProgressDialog(this);
			result = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new CancelTaskDialogListener56935(this));
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider gets its intent from buildShareIntent at the time the menu is built.
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider actionProvider = (ShareActionProvider) item
						.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The default items are added after the radio items. The refresh item comes from this
		// second menu, so it is kept or removed only after that inflate.
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			// A spinner that was asked for before the menu existed is shown now that refreshItem
			// is set.
			if (progressActive) {
				showExpandingProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.activityDestroyed(this);
		super.onDestroy();

		final AudioService service = audioService;
		// Any running track-info task is cancelled and the service reference dropped before the
		// activity goes away.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;

		// Clears both drawables of the background image and drops the view, so it no longer holds
		// the bitmap loaded in onCreate.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Turns the row position into a playlist index and plays it; negative indices are ignored.
		final int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
		case R.id.refresh: {
			// Save list position before expanding playlist
			saveListPosition();

			// Fetch the list
			expandPlaylist();

			processed = true;
			break;
		}
		case R.id.stop: {
			if (audioService != null) {
				final Intent stopIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(stopIntent);
			}
			processed = true;
			break;
		}
		case R.id.share: {
			Intent intent = buildShareIntent();
			this.startActivity(intent);
			processed = true;
			break;
		}
		case R.id.shuffle_mode_on: {
			// The shuffle cases leave processed false, so ActionBarHelper and then the superclass
			// still see the item.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		}
		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		}
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				processed = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
			break;
		}
		case R.id.goto_current_track: {
			if (playlist != null) {
				final AudioService service = audioService;
				// Jumps only when the service plays this playlist and its current index is valid;
				// in every other case the toast below is shown.
				if (service != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					processed = true;
					break;
				}
			}
			// Without a current track of this playlist in the service, a toast says so.
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			processed = true;
			break;
		}
		}

		if (!processed) {
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				// Menu row was not processed
				processed = super.onOptionsItemSelected(item);
			} else {
				processed = true;
			}
		}

		return processed;
	}

	@Override
	protected void onPause() {
		LifecycleTracker.activityPaused(this);
		super.onPause();
		// The scroll position is saved on every pause, so the next refreshListAdapter can restore
		// it.
		saveListPosition();

		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Fills the track-info dialog from the stored fields. The title always gets text, with a
		// fallback when it is empty. Artist, album, year, Shoutcast and description each show
		// their heading, line and text only when they have a value, and are hidden otherwise.
		if (id == DIALOG_TRACK_INFO_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = null;

				textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist - show the views only if there is a value
				final View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Album
				final View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView
						.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Year
				final View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView
						.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Shoutcast
				final View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Description
				final View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted to the scroll view instead of being done here,
							// during the dialog's preparation.
							scrollView.post(new ScrollToPositionRunnable56935(
									this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
			// Picks the task by item type: live streams get a RemoteInfoTask on the URI, assets
			// get an AssetInfoTask on an opened file descriptor, and other items get a
			// FileInfoTask on the URI. Each result handler is given this activity and the item.
			final AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					pendingTrackItem = item;
					MetadataResultHandler56935 delegate = new MetadataResultHandler56935(
							Radio56935.this, item);
					final RemoteInfoTask remoteTask = new RemoteInfoTask(delegate);
					trackInfoTask = remoteTask;
					remoteTask.execute(new String[] { item.getUri() });
				} else {
					pendingTrackItem = item;
					TrackInfoResultHandler56935 delegate2 = new TrackInfoResultHandler56935(this, item);
					if (item.isAsset()) {
						// Local asset file
						AssetInfoTask assetTask = new AssetInfoTask(
								delegate2);
						trackInfoTask = assetTask;
						try {
							final AssetManager assetManager = getAssets();
							// Android assets always use forward slashes
							final char separator = '/';
							// The asset path is the playlist's audio folder plus '/' plus the
							// item's URI, or the URI alone without a folder. Example: folder
							// "audio" and URI "a.mp3" give "audio/a.mp3".
							final String folderPath = (playlist != null ? playlist.getAudioFolder() : null);
							final String assetPath;
							if (folderPath != null && !"".equals(folderPath)) {
								assetPath = folderPath + separator
                                        + item.getUri();
							} else {
								assetPath = item.getUri();
							}
							final AssetFileDescriptor afd = assetManager.openFd(assetPath);
							assetTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoUpdater56935(this, item));
							}
						}
					} else {
						final FileInfoTask fileTask = new FileInfoTask(
								delegate2);
						trackInfoTask = fileTask;
						final String uriString = item.getUri();
						fileTask.execute(new String[] { uriString });
					}
				}
			} else {
				// With no pending item there is nothing to fetch, so an error toast is posted
				// through the handler.
				if (handler != null) {
					handler.post(new TrackInfoErrorToast56935(this));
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

		// Lazy load of playlist - see if it has changed
		if (playlistExpandable) {
			LifecycleTracker.activityRestarted();
			PlaylistStatus status = Radio56935_PlaylistManager
					.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Lazy-load every 24 hours
				loadPlaylistFile(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Only stored here; onResume applies it to the ListView and then clears it.
		savedListState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Each key written here is read back under the same name in onCreate or
		// onRestoreInstanceState, so the names must change together.
		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is read from the live dialog only while it is showing; otherwise no
		// scroll key is written and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.activityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// The default play mode is read again on every start, so preference changes made elsewhere
		// take effect.
		sourceType = PodcastPreferences
				.getDefaultPlayMode(this);

		// The audio service is bound with its START action and player type 3 only when it is
		// neither connected nor already being bound.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent startServiceIntent = new Intent("com.mivorio.dev315366.app339320.audio.action.START",
					null, this, AudioService.class);
			startServiceIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
					3);
			bindService(startServiceIntent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// The filters list exactly the actions that AudioServiceReceiver and
		// PlaylistManagerReceiver compare against; an action missing here would never reach them.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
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

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings buttons, title and time up to date in case playback changed while the activity
		// was stopped.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved on stop only if it is expandable and the manager is neither
		// loading nor expanding.
		if (playlistExpandable) {
			if (!Radio56935_PlaylistManager.isLoadingOrExpanding(this)) {
				savePlaylistFile();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinding clears both flags, so the next onStart binds again.
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The pending progress update is removed, and the title view and seek bar are dropped so
		// they are looked up again after the restart.
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(progressRunnable);
		}
		trackTitleView = null;
		seekBar = null;

		// This also clears progressActive, so a stopped activity does not show the spinner later.
		hideExpandingProgress();

		LifecycleTracker.activityStopped(this);
	}

	/**
	 * Looks the time view up lazily, because onStop drops some view references and broadcasts may
	 * arrive before the views are found.
	 */
	void setTimeText(final String timeString) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeString);
		}
	}

	private String getRingtoneTypeName(int type) {
		final String result;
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

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

	/**
	 * Sets the playlist's current index, then reads the item through the list adapter at the same
	 * index. If an item is found and the service is bound, the service gets this playlist and a
	 * play intent with TRACK_INDEX, starting from the beginning since restore-position is turned
	 * off.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem track = (AudioItem) getListAdapter().getItem(
				trackIndex);
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playlistChanged();
				audioService.setRestorePosition(false);

				Intent startItemIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				startItemIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
						trackIndex);
				startService(startItemIntent);

				// Clearing the title view makes refreshPlaybackUi fetch the now-playing text
				// again, because it only sets the title while that view is null.
				trackTitleView = null;

				// If the connection is not up yet, the same play intent is used to bind; otherwise
				// the screen is refreshed at once.
				if (!serviceConnected) {
					bindRequested = true;
					bindService(startItemIntent, audioConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}
	}

	/**
	 * Does nothing unless the service is playing this activity's playlist. A position of -1 shows
	 * "0:00". While playing, the earlier progress update is removed before a new one is posted one
	 * second ahead, so only one is ever queued.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null
				&& isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					final String title = audioService.getNowPlayingText();
					setTrackTitle(title);
				}
				int duration = audioService.getCurrentPosition();
				if (duration != -1) {
					setTimeText(TimeFormatter.formatTime(duration));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.removeCallbacks(progressRunnable);
						timeCurrentView.postDelayed(progressRunnable, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	private void setTrackTitle(final String trackTitle) {
		// Kept in statusText so that onSaveInstanceState can carry the title across recreation.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	private void updatePlayPauseButtons(boolean playing) {
		final boolean isPlaying;
		// Playing counts only for this activity's playlist, so another playlist playing in the
		// service still shows Play here.
		if (playing && isPlayingThisPlaylist()) {
			isPlaying = true;
		} else {
			isPlaying = false;
		}

		// Exactly one of Play and Pause is visible; the stop button is not touched.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				// Switch pause/play
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Without the refresh item, for example before the options menu is built, the request is
	 * remembered in progressActive; onCreateOptionsMenu shows the spinner once the item exists.
	 */
	private void showExpandingProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}

	final void hideExpandingProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
		progressActive = false;
	}

	/**
	 * The playlist is published through setCurrentPlaylist before the SAVE intent is sent, which
	 * is the same order expandPlaylist uses.
	 */
	final void savePlaylistFile() {
		Intent savePlaylistIntent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.action.SAVE", null, this,
				Radio56935_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
				"Radio56935_playlist.json");
        Radio56935_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	/**
	 * These group IDs must equal the case labels in onContextItemSelected, or a chosen entry would
	 * fall through to the superclass.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;

	/**
	 * With a track in the service, the text is "listening to" plus the now-playing text, unless
	 * that text is empty or the "no track" string, followed by the current item's shareable URI.
	 * Without one, it describes this playlist's current item. Example: now-playing "Jazz Hour" and
	 * a shareable URI give the formatted text, a space, then the URI. If everything is empty, the
	 * action-bar title is used.
	 */
	private Intent buildShareIntent() {
		String shareMessage = "";

		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null
					&& trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				shareMessage = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (currentItem.hasShareableUri()) {
					if (shareMessage.length() > 0) {
						shareMessage += " ";
					}
					shareMessage += currentItem.getUri();
				}
			}
		} else {
			AudioItem current = null;
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					current = playlist.getCurrentItem();
					shareMessage = describeItem(current);
				}
			}
		}
		if (shareMessage.length() == 0) {
			shareMessage = getString(R.string.listening_to,
					ActionBarHelper.getTitle(Radio56935.this, themeId));
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareMessage);

		return intent;
	}

}
