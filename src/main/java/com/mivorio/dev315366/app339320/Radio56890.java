/*
 * Runs the list screen of one radio playlist and steers playback in AudioService. onCreate either
 * asks Radio56890_PlaylistManager to load or expand the playlist, whose result comes later through
 * a broadcast, or builds it at once from resource arrays. onStart binds the audio and cache
 * services and registers three receivers, which onStop unregisters and unbinds again. Commands
 * reach the service as startService intents named by its own action getters, while the playlist,
 * audioService and cached view fields are shared with the receivers. Track info, refresh progress
 * and title survive recreation through the instance bundle, and the scroll position survives
 * through private preferences.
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

/**
 * A SherlockListActivity that shows a list of audio tracks together with
 * buttons and other UI for playback control and status.
 * 
 * Playback runs in AudioService. The activity binds to the service and
 * listens to its broadcasts through Radio56890$AudioServiceReceiver; playlist
 * loading, expanding and saving is handled by Radio56890_PlaylistManager,
 * whose broadcasts arrive in Radio56890$PlaylistManagerReceiver.
 */
public class Radio56890 extends SherlockListActivity implements View.OnClickListener {
	@SuppressWarnings("unused")
	static boolean debugEnabled = true;
	/**
	 * Shared by every instance; it is only asked whether the list screen uses a logo.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Scroll offset of the track info dialog; it is saved only while the dialog is showing and is
	 * restored from the bundle with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * Fields of the last fetched track info, shown by dialog 2 in onPrepareDialog and kept across
	 * recreation in the instance bundle; an empty title shows the no-title text, and any other
	 * empty field hides its section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	// Variables used for displaying track info
	AudioItem pendingTrackItem;
	/**
	 * The running fetch for dialog 3; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoLoader;
	/**
	 * onPrepareDialog fills dialog 2 only while this is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved in
	 * the bundle and compared with the no-track string by the service receiver.
	 */
	String statusText;
	private View trackInfoView;

	Playlist playlist;
	private Radio56890$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cleared in onDestroy; callers check it, directly or through isPlayingThisPlaylist, before
	 * sending commands.
	 */
	AudioService audioService;
	private Radio56890$AudioServiceReceiver audioServiceReceiver;
	/**
	 * When null, the cache actions of the context menu send intents to AudioCacheService instead,
	 * except cancelling, which then does nothing.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Started by updateListAdapter and cancelled in onStop.
	 */
	private CacheRefreshTaskB pendingLoadTask;
	/**
	 * The value -1 means unresolved; onCreate then reads the id from ActionBarHelper once.
	 */
	int themeId = -1;

	/**
	 * Restored from the bundle; it decides whether onStop saves the playlist and whether onRestart
	 * reloads or expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next updateListAdapter call with a service present starts track 0 if the
	 * service is stopped or busy with another playlist, then clears the flag.
	 */
	boolean needsPlaylistSync;
	private boolean retainingConfig;
	/**
	 * List scroll state from the bundle, held from onRestoreInstanceState until onResume applies
	 * it once.
	 */
	private Parcelable listState;
	PendingTask playlistLoader;
	private SourceType playerType = SourceType.STREAM;
	/**
	 * Started while playback is paused and stopped in the other handled states; its runnable is
	 * given this activity.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new ToggleVisibilityRunnable2(this));
	/**
	 * Posted one second ahead by updateNowPlaying while the service plays; onStop removes it.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable7(this);
	/**
	 * One Toast reused by showToast, so a new message replaces the text of the previous one.
	 */
	private Toast statusToast = null;

	/**
	 * The view references below are looked up lazily; onStop drops seekBar and trackTitleView so
	 * that they are found again later.
	 */
	SeekBar seekBar;
	private TextView trackTitleView;
	TextView currentTimeView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * serviceBound marks a live binding; onStop unbinds only when it is set and then clears both
	 * flags.
	 */
	boolean serviceBound = false;
	/**
	 * While set, onStart does not bind the audio service again.
	 */
	private boolean bindRequested = false;

	boolean trackInfoRequested = false;
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds it only while
	 * it is true, then resets it.
	 */
	boolean autoPlayEnabled;
	/**
	 * These flags gate the matching context menu entries and their actions; the ringtone entry
	 * also needs a phone radio.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareProviderEnabled = false;
	private Radio56890$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * onPrepareDialog posts its follow-up work through this handler instead of running it during
	 * dialog preparation.
	 */
	private final Handler uiHandler = new Handler();
	private MenuItem refreshMenuItem;
	/**
	 * Added to list positions to get playlist indices, and subtracted again when scrolling to a
	 * track.
	 */
	private int listOffset;
	/**
	 * Set when progress should show before the refresh item exists; onCreateOptionsMenu shows it
	 * then.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the refresh item stays in the options menu; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	private int rotation = -1;
	private ServiceConnection serviceConnection = new RadioServiceConnection4(
			this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection21(
			this);

	/**
	 * Builds the text that describes a track: the title with artist, album and year in brackets
	 * and the URI if the item asks for it, all wrapped in the listening_to string. Example: title
	 * Song, artist A, no album and year 1999 give Song (A, 1999). Without a title the URI alone is
	 * used, and a null item gives an empty string, which is still formatted.
	 */
	private String getDisplayTitle(AudioItem paramAudioItem) {
		String strA;
		if (paramAudioItem != null) {
			strA = paramAudioItem.getTitle();
			if ((strA != null) && (strA.length() > 0)) {
				String artist = paramAudioItem.getArtist();
				String album = paramAudioItem.getAlbum();
				String year = paramAudioItem.getYear();
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				// The bracket opens only when at least one detail exists, and each later detail is
				// preceded by a comma.
				if ((hasArtist) || (hasAlbum) || (hasYear)) {
					strA = strA + " (";
					if (hasArtist) {
						strA = strA + artist;
						if (hasAlbum)
							strA = strA + ", " + album;
						if (hasYear)
							strA = strA + ", " + year;
					} else if (hasAlbum) {
						strA = strA + album;
						if (hasYear)
							strA = strA + ", " + year;
					} else if (hasYear) {
						strA = strA + year;
					}
					strA = strA + ")";
				}
				// The URI is appended only to titled items; an untitled item already uses the URI.
				if (paramAudioItem.shouldShowUri()) {
					if (strA.length() > 0)
						strA = strA + " ";
					strA = strA + paramAudioItem.getUri();
				}
			} else {
				String strD = paramAudioItem.getUri();
				if ((strD != null) && (strD.length() > 0))
					strA = paramAudioItem.getUri();
				else
					strA = "";
			}
		} else {
			strA = "";
		}
		return getString(R.string.listening_to, new Object[] { strA });
	}

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
	 * and for ringtones a phone radio. Each failure shows its own Toast, and success hands the
	 * item, the playlist folder and the type to SetRingtoneService. The type must be one
	 * getTypeName accepts, since the failure Toasts call it.
	 */
	private void setAsRingtone(int paramInt1, int paramInt2) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem localAudioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(paramInt1))
					localAudioItem = playlist.getItem(paramInt1);
				if (localAudioItem != null) {
					if (localAudioItem.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										new Object[] { getTypeName(paramInt2) }),
								Toast.LENGTH_LONG).show();
					} else if ((!hasPhoneService()) && (paramInt2 == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent localIntent = new Intent(this,
								SetRingtoneService.class);
						localIntent.putExtra(
								"com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM",
								localAudioItem);
						localIntent
						.putExtra(
								"com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						localIntent
						.putExtra(
								"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE",
								paramInt2);
						startService(localIntent);
					}
				} else
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							new Object[] { getTypeName(paramInt2) }),
					Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks Radio56890_PlaylistManager to load the saved playlist file, if it
	 * is no older than the given age.
	 */
	private void loadPlaylist(long paramLong) {
		// The file name is the one savePlaylist and expandPlaylist use, and the age limit is
		// passed on unchanged.
		Intent localIntent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56890.PlaylistManager.action.LOAD",
				null, this, Radio56890_PlaylistManager.class);
		localIntent
		.putExtra(
				"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
				"Radio56890_playlist.json");
		localIntent
		.putExtra(
				"com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
				paramLong);
		startService(localIntent);
	}

	/**
	 * Does nothing if listView is null;
	 * otherwise, assigns a PlaylistAdapter instance to listView and
	 * restores last-viewed position.
	 */
	void updateListAdapter(ListView paramListView) {
		if (paramListView != null) {
			// The first call creates the adapter; later calls point the existing one at the
			// current playlist object.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio56890));
			} else {
				PlaylistAdapter localAdapter = (PlaylistAdapter) getListAdapter();
				if (localAdapter != null)
					localAdapter.setPlaylist(playlist);
			}
			SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
			if (localSharedPreferences != null) {
				// Restores the row and pixel offset written by saveListPosition, defaulting to the
				// top.
				int i = localSharedPreferences.getInt("listIndex", 0);
				int j = localSharedPreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(i, j);
			}
			if ((this.needsPlaylistSync) && (playlist != null)
					&& (this.audioService != null)) {
				// Example: a stopped service, or one playing another playlist, starts track 0 of
				// this one; a service already playing this playlist is left as it is.
				boolean bPlayingThisPlaylist = playlist
						.matches(this.audioService.getPlaylist());
				if ((this.audioService.isStopped())
						|| ((this.audioService.isPlaybackActive()) && (!bPlayingThisPlaylist)))
					playTrack(0);
				this.needsPlaylistSync = false;
			}
			// A new cache refresh task starts on every call that has a list view.
			this.pendingLoadTask = new CacheRefreshTaskB();
			this.pendingLoadTask.radio = this;
			this.pendingLoadTask.execute();
		}
	}

	/**
	 * Saves playlistMode preference and sets mode in playlist and audioService.
	 * If message is non-null, shows message as a Toast.
	 */
	private void setPlaylistMode(PlaylistMode paramPlaylistMode, String paramString) {
		// Both the activity's playlist and the service's playlist are set, since they may be
		// different objects.
		if (playlist != null)
			playlist.setPlaylistMode(paramPlaylistMode);
		Playlist localPlaylist = null;
		if (this.audioService != null)
			localPlaylist = this.audioService.getPlaylist();
		if (localPlaylist != null)
			localPlaylist.setPlaylistMode(paramPlaylistMode);
		SharedPreferences localSharedPreferences = getSharedPreferences(
				"com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor;
		if (localSharedPreferences != null) {
			localEditor = localSharedPreferences.edit();
			if (localEditor != null) {
				localEditor.putString("PLAYLIST_MODE",
						paramPlaylistMode.name());
				// commit writes synchronously before it returns; the same preference file holds
				// REPEAT_MODE.
				localEditor.commit();
			}
		}
		if ((paramString != null) && (paramString.length() > 0))
			showToast(paramString);
	}

	/**
	 * Sets repeatMode in audioService and playlist, saves repeatMode
	 * preference, shows message as Toast if message is non-null.
	 */
	private void setRepeatMode(RepeatMode paramRepeatMode, String paramString) {
		// Unlike setPlaylistMode, this tells the service itself the mode rather than its playlist.
		if (this.audioService != null)
			this.audioService.setRepeatMode(paramRepeatMode);
		if (playlist != null)
			playlist.setRepeatMode(paramRepeatMode);
		SharedPreferences localSharedPreferences = getSharedPreferences(
				"com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor;
		if (localSharedPreferences != null) {
			localEditor = localSharedPreferences.edit();
			if (localEditor != null) {
				localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
				localEditor.commit();
			}
		}
		if ((paramString != null) && (paramString.length() > 0))
			showToast(paramString);
	}

	/**
	 * If message is not null or zero-length, show it on screen in a Toast.
	 */
	private void showToast(String paramString) {
		if ((paramString != null) && (paramString.length() > 0)) {
			// Created once with empty text; later calls only swap the text and show it again.
			if (this.statusToast == null)
				this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (this.statusToast != null) {
				this.statusToast.setText(paramString);
				this.statusToast.show();
			}
		}
	}

	/**
	 * Shows the pause button while this playlist is playing and the play
	 * button otherwise.
	 */
	void updatePlayPauseButtons(boolean paramBoolean) {
		// The flag counts only when the service plays this playlist; for example, true while
		// another playlist plays still shows the play button.
		boolean playingThisPlaylist = (paramBoolean) && (isPlayingThisPlaylist());
		if (this.playButton == null)
			this.playButton = ((ImageButton) findViewById(R.id.play));
		if (this.playButton != null)
			if (playingThisPlaylist) {
				this.playButton.setVisibility(View.GONE);
			} else
				this.playButton.setVisibility(View.VISIBLE);
		if (this.pauseButton == null)
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		if (this.pauseButton != null) {
			if (playingThisPlaylist) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else
				this.pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets trackIndex as current in the playlist and plays it in the audio
	 * service, binding to the service if necessary.
	 */
	void playTrack(int paramInt) {
		if (playlist != null)
			playlist.setCurrentIndex(paramInt);
		// The item is read from the list adapter, so the adapter must be set before this is
		// called; nothing is sent when the item or the service is missing.
		AudioItem localAudioItem = (AudioItem) getListAdapter().getItem(
				paramInt);
		if ((localAudioItem != null) && (this.audioService != null)) {
			// The service gets this playlist first, so the index in the play intent refers to it.
			this.audioService.setPlaylist(playlist);
			this.audioService.notifyPlaylistChanged();
			this.audioService.setAutoStop(false);
			Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this,
					this.audioService.getClass());
			localIntent.putExtra(
					"com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
					paramInt);
			startService(localIntent);
			// Dropping the cached title view makes the next updateNowPlaying set the title from
			// the service again.
			this.trackTitleView = null;
			// When not bound yet, the same play intent is used to bind; otherwise the screen is
			// refreshed at once.
			if (!(this.serviceBound)) {
				this.bindRequested = true;
				bindService(localIntent,this.serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Shows the given text in the current-time view.
	 */
	void setCurrentTime(String paramString) {
		if (this.currentTimeView == null)
			this.currentTimeView = ((TextView) findViewById(R.id.time_current));
		if (this.currentTimeView != null)
			this.currentTimeView.setText(paramString);
	}

	/**
	 * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException.
	 */
	private String getTypeName(int paramInt) {
		String str = null;
		switch (paramInt) {
		case RingtoneManager.TYPE_RINGTONE:
			str = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			str = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			str = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + paramInt);
		}
		return str;
	}

	void setTrackTitle(String paramString) {
		// statusText is stored before the view lookup, so the text survives in the bundle even
		// without a view.
		this.statusText = paramString;
		if (this.trackTitleView == null)
			this.trackTitleView = ((TextView) findViewById(R.id.track_title));
		if (this.trackTitleView != null)
			this.trackTitleView.setText(paramString);
	}

	final void updateNowPlaying() {
		// Does nothing unless the service plays this playlist.
		if ((this.audioService != null) && (isPlayingThisPlaylist())) {
			if (this.audioService.hasCurrentTrack()) {
				// The title is set only after playTrack or onStop dropped the view reference;
				// otherwise the now-playing text broadcasts keep it current.
				if (this.trackTitleView == null) {
					setTrackTitle(this.audioService.getNowPlayingText());
				}
				int intPosition = this.audioService.getPosition();
				// A position of -1 shows 0:00.
				if (intPosition != -1)
					setCurrentTime(TimeFormatter.format(intPosition));
				else
					setCurrentTime("0:00");
				if ((this.audioService.isPlaying()) && (this.currentTimeView != null)) {
					// Removing first leaves at most one pending update, so repeated calls do not
					// make the updates come faster.
					this.currentTimeView.removeCallbacks(this.positionUpdater);
					this.currentTimeView.postDelayed(this.positionUpdater, 1000L);
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}

	/**
	 * Returns true if the cache service holds a cached file for the given URI.
	 */
	boolean isTrackCached(String uri) {
		// The order of the checks keeps getCacheFilePath from seeing a null or empty URI.
		return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(this.audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Hands newPlaylist to the audio service. If the service already plays a
	 * matching playlist, its current track and player state are carried over;
	 * if it plays an unrelated one, nothing is changed.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((this.audioService != null) && (newPlaylist != null)) {
			Playlist oldPlaylist = this.audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.validateState();
				// When the service's playlist equals the activity's current one, only the player
				// state is copied; otherwise the current track is recovered below.
				if (!(oldPlaylist.isEqualTo(this.playlist))) {
					if (!(oldPlaylist.matches(newPlaylist)))
						return;
					// The old index is kept only when it still points at the service's current
					// item; otherwise the service's item is looked up in the new playlist, first
					// as an item and then by URI. Example: the service plays URI x at old index 4
					// and the new playlist has x at 2, so the new current index becomes 2.
					int oldIndex = oldPlaylist.getCurrentIndex();
					if ((oldIndex == -1)
							|| (!(AudioItem.isSameItem(
									oldPlaylist.getItem(oldIndex),
									this.audioService.getCurrentItem())))) {
						AudioItem oldItem = this.audioService.getCurrentItem();
						if (oldItem != null) {
							oldIndex = newPlaylist.indexOf(oldItem);
							if (oldIndex == -1)
								oldIndex = newPlaylist.indexOfUri(oldItem.getUri());
						} else {
							oldIndex = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// as it was.
					if (newPlaylist.isValidIndex(oldIndex))
						newPlaylist.setCurrentIndex(oldIndex);
				}
				// Runs for any old playlist that was not rejected above.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			// Also reached when the service had no playlist, which simply installs the new one.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.notifyPlaylistChanged();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		LifecycleTracker.backPressed(this);
		super.onBackPressed();
	}

	public void onClick(View v) {
		if (v == null)
			return;
		// Play, pause and stop need the service and become startService intents built from its
		// action getters.
		int viewId = v.getId();
		if (viewId == R.id.play) {
			if (this.audioService != null) {
				// The service gets this playlist before play, so pressing play switches it away
				// from any other playlist.
				this.audioService.setPlaylist(playlist);
				this.audioService.notifyPlaylistChanged();
				Intent localIntent = new Intent(this.audioService.getPlayAction(), null,
						this, this.audioService.getClass());
				// The index is the playlist's current index, or 0 without a playlist; PLAYER_TYPE
				// 3 is the value onStart also binds with.
				int index = 0;
				if (playlist != null) {
					index = playlist.getCurrentIndex();
				}
				localIntent
						.putExtra(
								"com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
								index);
				localIntent
						.putExtra(
								"com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
								3);
				startService(localIntent);
			}
		} else if (viewId == R.id.pause) {
			if (this.audioService != null) {
				Intent localIntent = new Intent(this.audioService.getPauseAction(), null,
						this, this.audioService.getClass());
				startService(localIntent);
			}
		} else if (viewId == R.id.stop) {
			if (this.audioService != null) {
				Intent localIntent = new Intent(this.audioService.getStopAction(), null,
						this, this.audioService.getClass());
				startService(localIntent);
			}
		} else if (viewId == R.id.prev) {
			// While the service plays this playlist, the service changes the track; otherwise only
			// the activity's playlist cursor moves and the list is redrawn, with no playback
			// started.
			if (isPlayingThisPlaylist()) {
				Intent localIntent = new Intent(this.audioService.getPreviousAction(), null,
						this, this.audioService.getClass());
				startService(localIntent);
			} else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter localAdapter = (BaseAdapter) getListAdapter();
				if (localAdapter != null)
					localAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else if (viewId == R.id.next) {
			if (isPlayingThisPlaylist()) {
				Intent localIntent = new Intent(this.audioService.getNextAction(), null,
						this, this.audioService.getClass());
				startService(localIntent);
			} else if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter localAdapter = (BaseAdapter) getListAdapter();
				if (localAdapter != null)
					localAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else if (viewId == R.id.indicator_shuffle_box) {
			// Any mode other than SEQUENTIAL counts as on, so the tap turns shuffle off.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
		} else if (viewId == R.id.indicator_repeat_box) {

			// Each tap moves the playlist on from its current repeat mode.
			RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			// The cycle runs from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a
			// playlist it starts at OFF, and setRepeatMode still updates the service and the
			// preferences.
			switch (repeatMode) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default:
				// Do nothing
				break;
			}
		}
	}

	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean returnValue = true;
		int itemId = menuItem.getItemId();
		// -1 is not a list position, so such items go to the default handler.
		if (itemId == -1)
			return super.onContextItemSelected(menuItem);
		// Item ids carry the list position set in onCreateContextMenu; adding listOffset gives the
		// playlist index, and the group id picks the action.
		int trackIndex = this.listOffset + itemId;
		switch (menuItem.getGroupId()) {
		case 6:
			if (playlist != null) {
				AudioItem localAudioItem = playlist.getItem(trackIndex);
				if (localAudioItem != null) {
					localAudioItem.getTrackType().isLiveStream();
					this.pendingTrackItem = localAudioItem;
					// Dialog 3 is the progress dialog, and onPrepareDialog starts fetching info
					// for pendingTrackItem.
					showDialog(3);
				}
			}
			break;
		case 1:
			// Groups 1 to 3 check the same flags that onCreateContextMenu checks when it adds the
			// entries.
			if (this.ringtoneAllowed)
				setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			if (this.notificationAllowed)
				setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			if (this.alarmAllowed)
				setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
			break;
		case 4:
			if (this.shareAllowed) {
				Intent localIntent = null;
				if (playlist != null) {
					AudioItem localAudioItem = playlist.getItem(trackIndex);
					if (localAudioItem != null) {
						String str = getDisplayTitle(localAudioItem);
						if ((str == null) || (str.length() == 0))
							str = getString(R.string.listening_to,
									new Object[] { ActionBarHelper.getAppName(this,
											this.themeId) });
						localIntent = new Intent(Intent.ACTION_SEND);
						localIntent.setType("text/plain");
						localIntent.putExtra(Intent.EXTRA_TEXT, str);
					} else {
						Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				if (localIntent != null)
					startActivity(localIntent);
			}
			break;
		case 11:
			if (playlist != null) {
				AudioItem localAudioItem = playlist.getItem(trackIndex);
				// Groups 11 and 12 differ only in the auto-play flag, true for 11 and false for
				// 12. Live streams and items that cannot be cached are skipped, and without a
				// cache service the request goes out as a DOWNLOAD intent.
				if ((localAudioItem != null) && (localAudioItem.isCacheable()))
					if (!localAudioItem.getTrackType().isLiveStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.download(localAudioItem.getUri(), false,
									true);
						} else {
							Intent localIntent = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							localIntent
									.putExtra(
											"com.mivorio.dev315366.app339320.extra.FROM_URI",
											localAudioItem.getUri());
							localIntent
									.putExtra(
											"com.mivorio.dev315366.app339320.extra.AUTOPLAY",
											true);
							startService(localIntent);
						}
					}
			}
			break;
		case 12:
			if (playlist != null) {
				AudioItem localAudioItem = playlist.getItem(trackIndex);
				if ((localAudioItem != null) && (localAudioItem.isCacheable()))
					if (!localAudioItem.getTrackType().isLiveStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.download(localAudioItem.getUri(), false,
									false);
						} else {
							Intent localIntent = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							localIntent
									.putExtra(
											"com.mivorio.dev315366.app339320.extra.FROM_URI",
											localAudioItem.getUri());
							localIntent
									.putExtra(
											"com.mivorio.dev315366.app339320.extra.AUTOPLAY",
											false);
							startService(localIntent);
						}
					}
			}
			break;
		case 13:
			// Cancelling needs the cache service; there is no intent for it.
			if ((playlist != null) && (this.audioCacheService != null)) {
				AudioItem localAudioItem = playlist.getItem(trackIndex);
				if (localAudioItem != null)
					this.audioCacheService.cancelDownload(localAudioItem.getUri());
			}
			break;
		case 14:
			playTrack(trackIndex);
			break;
		case 15:
			playTrack(trackIndex);
			break;
		case 16:
			if ((this.audioService != null) && (playlist != null)) {
				boolean bool = false;
				// Groups 16 and 17 act only on the current track of the playlist the service is
				// playing; any other row is ignored but still reported as handled.
				if (playlist.matches(this.audioService.getPlaylist()))
					if (playlist.isCurrentIndex(trackIndex))
						bool = true;
				if (bool) {
					this.audioService.notifyPlaylistChanged();
					this.audioService.setAutoStop(false);
					Intent localIntent = new Intent(
							this.audioService.getPauseAction(), null, this,
							this.audioService.getClass());
					startService(localIntent);
				}
			}
			break;
		case 17:
			if ((this.audioService != null) && (playlist != null)) {
				boolean bool = false;
				if (playlist.matches(this.audioService.getPlaylist()))
					if (playlist.isCurrentIndex(trackIndex))
						bool = true;
				if (bool) {
					this.audioService.notifyPlaylistChanged();
					this.audioService.setAutoStop(false);
					Intent localIntent = new Intent(
							this.audioService.getStopAction(), null, this,
							this.audioService.getClass());
					startService(localIntent);
				}
			}
			break;
		case 18:
			if ((this.audioService != null) && (playlist != null)) {
				boolean bool = false;
				// For the playing track the player is released before its cache entry is reset to
				// 0; other tracks only get the reset. The release works without the cache service,
				// the reset needs it, and the list is redrawn whenever either happened.
				if ((playlist.matches(this.audioService.getPlaylist()))
						&& (playlist.isCurrentIndex(trackIndex))) {
					this.audioService.notifyPlaylistChanged();
					this.audioService.setAutoStop(false);
					this.audioService.releasePlayer();
					if (this.audioCacheService != null)
						this.audioCacheService.updateEntry(
								playlist.getEntry(trackIndex), 0);
					bool = true;
				} else if (this.audioCacheService != null) {
					this.audioCacheService.updateEntry(
							playlist.getEntry(trackIndex), 0);
					bool = true;
				}
				if (bool) {
					BaseAdapter localAdapter = (BaseAdapter) getListAdapter();
					if (localAdapter != null)
						localAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 19:
			if (playlist != null) {
				AudioItem localAudioItem = playlist.getItem(trackIndex);
				if (localAudioItem != null) {
					if (this.audioCacheService != null) {
						this.audioCacheService.deleteCachedFile(localAudioItem.getUri());
					} else {
						Intent localIntent = new Intent(
								"com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
								null, getApplicationContext(),
								AudioCacheService.class);
						localIntent
								.putExtra(
										"com.mivorio.dev315366.app339320.extra.FROM_URI",
										localAudioItem.getUri());
						startService(localIntent);
					}
				}
			}
			break;
		default:
			returnValue = super.onContextItemSelected(menuItem);
			break;
		}
		// Every listed group returns true, even when its checks stopped it from doing anything.
		return returnValue;
	}

	/**
	 * Sets up the playback controls and the action bar, restores the saved
	 * track info state and then either loads the playlist through
	 * Radio56890_PlaylistManager or builds it directly from resources.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls are inflated from a stub into the list layout; if no view comes back, the
		// stub is hidden.
		ViewStub localViewStub = (ViewStub) findViewById(R.id.music_controls);
		if (localViewStub != null) {
			localViewStub.setLayoutResource(R.layout.radio_controls);
			localViewStub.setInflatedId(View.NO_ID);
			View localView = localViewStub.inflate();
			if (localView == null) {
				localViewStub.setVisibility(View.GONE);
			} else {
				TextView localTextView = (TextView) localView
						.findViewById(R.id.track_title);
				if (localTextView != null) {
					// parse may throw IllegalArgumentException, which leaves the default text
					// color.
					try {
						localTextView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Do nothing
					}
				}
			}
		}
		if (this.playButton == null)
			this.playButton = ((ImageButton) findViewById(R.id.play));
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);
		if (this.pauseButton == null)
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);
		if (this.stopButton == null)
			this.stopButton = ((ImageButton) findViewById(R.id.stop));
		if (this.stopButton != null)
			this.stopButton.setOnClickListener(this);
		// -1 is the unset value, so a theme id that is already set is kept.
		if (this.themeId == -1)
			this.themeId = ActionBarHelper.getThemeId(this);
		ActionBar localActionBar = getSupportActionBar();
		if (localActionBar != null) {
			ActionBarHelper.setupActionBar(localActionBar, false,
					themeHelper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, localActionBar, this.themeId);
		}
		ListView localListView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		this.registerForContextMenu(localListView);
		this.backgroundImage = ((ImageView) findViewById(R.id.background_image));
		if (this.backgroundImage != null)
			BitmapLoader.loadBitmapInto(this.backgroundImage, this.getResources(),
					R.drawable.radio56890_background_image);
		View localFrost = findViewById(R.id.background_frosting);
		if (localFrost != null)
			localFrost.setBackgroundColor(0x7F333333);
		// Set when the restored state shows or is fetching track info.
		boolean needVisibleList = false;
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			needVisibleList = this.showingTrackInfo;
			this.pendingTrackItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (this.pendingTrackItem != null)
				needVisibleList = true;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			// Restores the title text before any service broadcast arrives.
			if (this.statusText != null)
				setTrackTitle(this.statusText);
			this.refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		this.needsPlaylistSync = false;
		// If the manager is already loading, the playlist comes later by broadcast; otherwise an
		// expandable playlist is requested from the manager, and a fixed one is built now from the
		// resource arrays and bound to the list.
		if (!Radio56890_PlaylistManager.isLoading(this)) {
			this.playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio56890_track_types,
					R.array.Radio56890_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				long l = 86400000L; // one day
				// A max age of 0 is passed while track info was showing or being fetched.
				if ((this.showingTrackInfo) || (needVisibleList)) {
					l = 0L;
				}
				loadPlaylist(l);

			} else {
				// The fixed playlist uses the same name, load mode, shuffle mode and owner as
				// expandPlaylist, and starts with repeat off.
				PlaylistBuilder builder = new PlaylistBuilder(
						this);
				playlist = builder
						.setName("Radio56890/radio_playlist_339320_315366_56890")
						.fromResources(this, R.array.Radio56890_track_files,
								R.array.Radio56890_track_titles,
								R.array.Radio56890_track_descriptions,
								R.array.Radio56890_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				updateListAdapter(localListView);
			}
		} else {
			// On a fresh start during a load the flags are computed here; after recreation the
			// bundle has already restored them.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio56890_track_types,
						R.array.Radio56890_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			// Shows progress for an expansion that is still running; showRefreshProgress defers it
			// until the refresh item exists.
			if (Radio56890_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// The volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.activityCreated(this);
		AnalyticsHelper.trackActivity(this);
		Display localDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (localDisplay != null)
			this.rotation = localDisplay.getRotation();
	}

	/**
	 * Builds the context menu for a track: track info, the ringtone,
	 * notification and alarm options that are allowed, and sharing.
	 */
	public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView,
			ContextMenu.ContextMenuInfo paramContextMenuInfo) {
		super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
		AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) paramContextMenuInfo;
		// Rows map to playlist indices by adding listOffset; an invalid index adds no items.
		int trackIndex = this.listOffset + localAdapterContextMenuInfo.position;
		if ((playlist == null) || (!playlist.isValidIndex(trackIndex)))
			return;
		AudioItem localAudioItem = playlist.getItem(trackIndex);
		if (localAudioItem != null) {
			paramContextMenu.setHeaderTitle(localAudioItem.getTitle());
			// Each item id is the list position, not the playlist index; onContextItemSelected
			// adds listOffset back.
			paramContextMenu.add(6, localAdapterContextMenuInfo.position, 0,
							R.string.audio_context_menu_track_info);
		} else {
			paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		// The ringtone entry also needs a phone radio, as setAsRingtone does.
		if ((this.ringtoneAllowed) && (hasPhoneService()))
			paramContextMenu.add(1, localAdapterContextMenuInfo.position,
					0, R.string.audio_context_menu_ringtone);
		if (this.notificationAllowed)
			paramContextMenu.add(2, localAdapterContextMenuInfo.position,
							0, R.string.audio_context_menu_notification_sound);
		if (this.alarmAllowed)
			paramContextMenu.add(3, localAdapterContextMenuInfo.position,
					0, R.string.audio_context_menu_alarm_sound);
		if (this.shareAllowed)
			paramContextMenu.add(4, localAdapterContextMenuInfo.position,
							0, R.string.audio_context_menu_share);
	}

	/**
	 * Creates the dialogs of this activity, among them the track info dialog
	 * and the progress dialog shown while track info is fetched.
	 */
	protected Dialog onCreateDialog(int paramInt) {
		ProgressDialog progressDialog = null;
		switch (paramInt) {
		case 0:
			return DialogFactory.create(this);
		case 2:
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			this.trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(
							android.R.string.ok,
							new ClearFlagOnClickB(this))
					.setOnCancelListener(new ClearFlagOnCancelB(this))
					.create();
		case 3:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelB(this));
			return progressDialog;
		default:
			return super.onCreateDialog(paramInt);
		}
	}

	/**
	 * Inflates the options menus. The share item is kept only when the share
	 * provider is enabled, the refresh item only when a refresh action is
	 * needed; if a refresh is in progress, its progress display is started.
	 */
	public boolean onCreateOptionsMenu(Menu sherlockMenu) {
		MenuInflater localSherlockMenuInflater = getSupportMenuInflater();
		localSherlockMenuInflater.inflate(R.menu.radio_list_options_menu, sherlockMenu);
		if (this.shareProviderEnabled) {
			MenuItem localShareMenuItem = sherlockMenu.findItem(R.id.share);
			if (localShareMenuItem != null) {
				ShareActionProvider localShareActionProvider = (ShareActionProvider) localShareMenuItem.getActionProvider();
				localShareActionProvider.setShareHistoryFileName("share_history.xml");
				// The share intent is built once here, so it holds the text from the moment the
				// menu is created.
				localShareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			sherlockMenu.removeItem(R.id.share);
		}
		localSherlockMenuInflater.inflate(R.menu.default_options_menu, sherlockMenu);
		MenuItem localMenuItem = null;
		// Keeps a reference to the refresh item for showing and hiding progress; a refresh that
		// was requested before the menu existed is shown now.
		if (this.needRefreshAction) {
			localMenuItem = sherlockMenu.findItem(R.id.refresh);
			this.refreshMenuItem = localMenuItem;
			if (this.refreshInProgress)
				showRefreshProgress();
		} else {
			this.refreshMenuItem = null;
			sherlockMenu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(sherlockMenu);
	}

	/**
	 * Cancels a running track info task, drops the references to the pending
	 * track and the audio service and releases the background image.
	 */
	protected void onDestroy() {
		LifecycleTracker.activityDestroyed(this);
		super.onDestroy();
		AudioService localAudioService = this.audioService;
		if (this.trackInfoLoader != null) {
			// cancel(true) may interrupt the fetch, and the reference is cleared so no later code
			// uses it.
			this.trackInfoLoader.cancel(true);
			this.trackInfoLoader = null;
		}
		this.pendingTrackItem = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			// Drops both drawables, so the image view holds no bitmap after destruction.
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	/**
	 * Passes selected track index to playTrack ().
	 */
	protected void onListItemClick(ListView paramListView, View paramView,
			int paramInt, long paramLong) {
		// A negative index, possible only with a negative listOffset, is ignored.
		int trackIndex = paramInt + this.listOffset;
		if (trackIndex >= 0)
			playTrack(trackIndex);
		super.onListItemClick(paramListView, paramView, paramInt, paramLong);
	}

	/**
	 * Handles the stop, refresh, share, shuffle, repeat and current-track
	 * items; everything else is passed to ActionBarHelper and then to the
	 * parent method.
	 */
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		boolean bool = false;
		Intent localIntent;
		switch (paramMenuItem.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				localIntent = new Intent(this.audioService.getStopAction(), null, this,
						this.audioService.getClass());
				startService(localIntent);
			}
			bool = true;
			break;
		case R.id.refresh:
			// Saves the scroll position first, so the rebuilt list can return to it.
			saveListPosition();
			expandPlaylist();
			bool = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			bool = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			// Shuffle items return false here, so ActionBarHelper and the parent still see them.
			bool = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			bool = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only with a playlist.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				bool = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				bool = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				bool = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService localAudioService = this.audioService;
				if (localAudioService != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
					// The list position is the playlist index minus listOffset; the Toast below
					// shows whenever the playing playlist has no valid current track.
					getListView().setSelection(playlist.getCurrentIndex() - this.listOffset);
					bool = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			bool = true;
			break;
		default:
			break;
		}
		// A handled item is not passed on; otherwise ActionBarHelper is tried before the parent.
		if ((bool) || ((ActionBarHelper.handleMenuItem(this, paramMenuItem)) || (super.onOptionsItemSelected(paramMenuItem))))
			return true;
		return false;
	}

	protected void onPause() {
		LifecycleTracker.activityPaused(this);
		super.onPause();
		// Stores the scroll position each time the screen leaves the foreground.
		saveListPosition();
		this.retainingConfig = false;
	}

	/**
	 * For the track info dialog, fills in the stored title, artist, album,
	 * year, shoutcast and description fields and hides the empty ones. For the
	 * progress dialog, starts the task that fetches the pending track's info:
	 * from the stream for live streams, from the asset file for asset tracks
	 * and from the URI otherwise.
	 */
	protected void onPrepareDialog(int paramInt, Dialog paramDialog) {
		super.onPrepareDialog(paramInt, paramDialog);
		if (paramInt == 2) {
			// Dialog 2 is filled only while showingTrackInfo is set and its view exists.
			if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
				TextView localTextView1 = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (localTextView1 != null) {
					if ((this.trackInfoTitle != null)
							&& (this.trackInfoTitle.length() > 0))
						localTextView1.setText(this.trackInfoTitle);
					else
						localTextView1.setText(getString(R.string.track_has_no_title));
				}
				// Artist, album, year, shoutcast and description each show heading, line and text
				// together, or hide all three when the field is empty.
				View localView1 = this.trackInfoView.findViewById(R.id.artist_heading);
				View localView2 = this.trackInfoView.findViewById(R.id.artist_line);
				TextView localTextView2 = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
					if (localView1 != null)
						localView1.setVisibility(View.VISIBLE);
					if (localView2 != null)
						localView2.setVisibility(View.VISIBLE);
					if (localTextView2 != null) {
						localTextView2.setText(this.trackInfoArtist);
						localTextView2.setVisibility(View.VISIBLE);
					}
				} else {
					if (localView1 != null)
						localView1.setVisibility(View.GONE);
					if (localView2 != null)
						localView2.setVisibility(View.GONE);
					if (localTextView2 != null)
						localTextView2.setVisibility(View.GONE);
				}
				localView1 = this.trackInfoView.findViewById(R.id.album_heading);
				localView2 = this.trackInfoView.findViewById(R.id.album_line);
				localTextView2 = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
					if (localView1 != null)
						localView1.setVisibility(View.VISIBLE);
					if (localView2 != null)
						localView2.setVisibility(View.VISIBLE);
					if (localTextView2 != null) {
						localTextView2.setText(this.trackInfoAlbum);
						localTextView2.setVisibility(View.VISIBLE);
					}
				} else {
					if (localView1 != null)
						localView1.setVisibility(View.GONE);
					if (localView2 != null)
						localView2.setVisibility(View.GONE);
					if (localTextView2 != null)
						localTextView2.setVisibility(View.GONE);
				}
				localView1 = this.trackInfoView.findViewById(R.id.year_heading);
				localView2 = this.trackInfoView.findViewById(R.id.year_line);
				localTextView2 = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
					if (localView1 != null)
						localView1.setVisibility(View.VISIBLE);
					if (localView2 != null)
						localView2.setVisibility(View.VISIBLE);
					if (localTextView2 != null) {
						localTextView2.setText(this.trackInfoYear);
						localTextView2.setVisibility(View.VISIBLE);
					}
				} else {
					if (localView1 != null)
						localView1.setVisibility(View.GONE);
					if (localView2 != null)
						localView2.setVisibility(View.GONE);
					if (localTextView2 != null)
						localTextView2.setVisibility(View.GONE);
				}
				localView1 = this.trackInfoView
						.findViewById(R.id.shoutcast_heading);
				localView2 = this.trackInfoView.findViewById(R.id.shoutcast_line);
				localTextView2 = (TextView) this.trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((this.trackInfoShoutcast != null)
						&& (this.trackInfoShoutcast.length() > 0)) {
					if (localView1 != null)
						localView1.setVisibility(View.VISIBLE);
					if (localView2 != null)
						localView2.setVisibility(View.VISIBLE);
					if (localTextView2 != null) {
						localTextView2.setText(this.trackInfoShoutcast);
						localTextView2.setVisibility(View.VISIBLE);
					}
				} else {
					if (localView1 != null)
						localView1.setVisibility(View.GONE);
					if (localView2 != null)
						localView2.setVisibility(View.GONE);
					if (localTextView2 != null)
						localTextView2.setVisibility(View.GONE);
				}
				localView1 = this.trackInfoView
						.findViewById(R.id.description_heading);
				localView2 = this.trackInfoView.findViewById(R.id.description_line);
				localTextView2 = (TextView) this.trackInfoView
						.findViewById(R.id.description_text);
				if ((this.trackInfoDescription != null)
						&& (this.trackInfoDescription.length() > 0)) {
					if (localView1 != null)
						localView1.setVisibility(View.VISIBLE);
					if (localView2 != null)
						localView2.setVisibility(View.VISIBLE);

					if (localTextView2 != null) {
						localTextView2.setText(this.trackInfoDescription);
						localTextView2.setVisibility(View.VISIBLE);
						ScrollView localScrollView = (ScrollView) this.trackInfoView.
								findViewById(R.id.scrollview);
						if (localScrollView != null) {
							// Posted so that it runs after the dialog has been laid out.
							localScrollView.post(new ScrollToEndRunnableB(this, localScrollView));
						}
					}
				} else {
					if (localView1 != null)
						localView1.setVisibility(View.GONE);
					if (localView2 != null)
						localView2.setVisibility(View.GONE);
					if (localTextView2 != null)
						localTextView2.setVisibility(View.GONE);
				}
			}
		} else if (paramInt == 3) {
			AudioItem localAudioItem = this.pendingTrackItem;
			if (localAudioItem != null) {
				// Live streams use RemoteInfoTask with TrackMetadataCallback; other tracks share
				// TrackInfoCallback14 and use AssetInfoTask for assets or RemoteInfoTask2 for
				// URIs.
				if (localAudioItem.getTrackType().isLiveStream()) {
					this.pendingTrackItem = localAudioItem;
					TrackMetadataCallback caller = new TrackMetadataCallback(this,
							localAudioItem);
					RemoteInfoTask authLoader = new RemoteInfoTask(caller);
					this.trackInfoLoader = authLoader;
					authLoader.execute(new String[] { localAudioItem.getUri() });
				} else {
					this.pendingTrackItem = localAudioItem;
					TrackInfoCallback14 caller = new TrackInfoCallback14(this, localAudioItem);
					if (localAudioItem.isAsset()) {
						AssetInfoTask loader = new AssetInfoTask(caller);
						this.trackInfoLoader = loader;
						try {
							// Asset paths get the playlist folder in front when it is non-empty;
							// for example, folder radio and URI a.mp3 give radio/a.mp3.
							String filename = localAudioItem.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if ((folder != null) && (!("".equals(folder)))) {
								filename = folder + "/" + filename;
							}
							AssetManager am = getAssets();
							AssetFileDescriptor fd = am.openFd(filename);
							loader.execute(fd);
						} catch (IOException ex) {
							// If the asset cannot be opened, the fetch state is cleared and
							// ShowTrackInfoRunnable4 is posted for the item instead.
							ex.printStackTrace();
							this.trackInfoLoader = null;
							this.pendingTrackItem = null;
							if (this.uiHandler != null) {
								uiHandler.post(new ShowTrackInfoRunnable4(this, localAudioItem));
							}
						}
					} else {
						RemoteInfoTask2 authLoader = new RemoteInfoTask2(caller);
						this.trackInfoLoader = authLoader;
						authLoader.execute(new String[] { localAudioItem.getUri() });
					}
				}
			} else if (this.uiHandler != null) {
				// With no pending item there is nothing to fetch, and a runnable is posted
				// instead.
				uiHandler.post(new UnableToGetInfoToastRunnable(this));
			}
		}
	}

	public boolean onPrepareOptionsMenu(Menu paramMenu) {
		return super.onPrepareOptionsMenu(paramMenu);
	}

	/**
	 * For an expandable playlist, expands it again if it was last expanded,
	 * or reloads it if it was last saved.
	 */
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			LifecycleTracker.activityRestarted();
			// The manager's last status picks the action; any other status does nothing.
			PlaylistStatus status = Radio56890_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	/**
	 * Restores listState.
	 */
	protected void onRestoreInstanceState(Bundle paramBundle) {
		super.onRestoreInstanceState(paramBundle);
		this.listState = paramBundle.getParcelable("listState");
	}

	/**
	 * If listState is not null, restores it to the view, and clears it.
	 */
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			// Cleared after use, so it is applied only once per restore.
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		LifecycleTracker.activityResumed(this);
	}

	/**
	 * Sets retainingConfig to true and calls the parent method.
	 */
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the state of this activity. Saves listState which it gets from the
	 * view.
	 */
	public void onSaveInstanceState(Bundle paramBundle) {
		super.onSaveInstanceState(paramBundle);
		// The keys written here are the ones onCreate and onRestoreInstanceState read back.
		this.listState = getListView().onSaveInstanceState();
		paramBundle.putParcelable("listState", this.listState);
		// The pending item is saved only while a fetch runs; onCreate restores it and then
		// requests the playlist with max age 0.
		if (this.pendingTrackItem != null)
			paramBundle.putParcelable("GettingTrackInfo",
					this.pendingTrackItem);
		paramBundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is saved only while the dialog shows; otherwise onCreate restores 0.
		if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				paramBundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		paramBundle.putString("TrackInfoTitle", this.trackInfoTitle);
		paramBundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
		paramBundle.putString("TrackInfoArtist", this.trackInfoArtist);
		paramBundle.putString("TrackInfoYear", this.trackInfoYear);
		paramBundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		paramBundle.putString("TrackInfoDescription", this.trackInfoDescription);
		paramBundle.putBoolean("StartProgressWhenActionReady",
				this.refreshInProgress);
		paramBundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
		paramBundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		paramBundle.putString("StatusText", this.statusText);
	}

	protected void onStart() {
		super.onStart();
		LifecycleTracker.activityStarted(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		this.playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds once per start cycle: bindRequested blocks a second bind until onStop clears it.
		if ((!this.serviceBound) && (!this.bindRequested)) {
			this.bindRequested = true;
			Intent service = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			service.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(service, this.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!this.autoPlayEnabled)
			bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
		IntentFilter localIntentFilter;
		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// sets the field back to null.
		if (this.audioServiceReceiver == null) {
			localIntentFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			localIntentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			localIntentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			localIntentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			localIntentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			localIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Radio56890$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, localIntentFilter);
			}
		}
		if (this.setRingtoneReceiver == null) {
			localIntentFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			localIntentFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			localIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Radio56890$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				registerReceiver(this.setRingtoneReceiver, localIntentFilter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			localIntentFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56890.PlaylistManager.broadcast.PLAYLIST_LOADED");
			localIntentFilter.addAction("com.mivorio.dev315366.app339320.Radio56890.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			localIntentFilter.addAction("com.mivorio.dev315366.app339320.Radio56890.PlaylistManager.broadcast.PLAYLIST_SAVED");
			localIntentFilter.addAction("com.mivorio.dev315366.app339320.Radio56890.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			localIntentFilter.addAction("com.mivorio.dev315366.app339320.Radio56890.PlaylistManager.broadcast.ERROR");
			localIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Radio56890$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, localIntentFilter);
			}
		}
		// Refreshes the title, time and buttons from a service that is already present.
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless it is being saved already, cancels
	 * pendingLoadTask, unbinds from the audio service, unregisters the
	 * receivers, clears trackTitleView and seekBar and hides the refresh
	 * progress.
	 */
	protected void onStop() {
		super.onStop();
		// Expandable playlists are saved on each stop unless the manager is already saving.
		if ((this.playlistExpandable)
				&& (!Radio56890_PlaylistManager.isSaving(this)))
			savePlaylist();
		if (this.pendingLoadTask != null) {
			this.pendingLoadTask.cancel(true);
			this.pendingLoadTask = null;
		}
		// Unbinding resets both flags, so the next onStart binds again.
		if (this.serviceBound) {
			unbindService(this.serviceConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		if (this.autoPlayEnabled) {
			unbindService(this.cacheServiceConnection);
			this.autoPlayEnabled = false;
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// Stops pending position updates while the screen is hidden.
		if (this.currentTimeView != null) {
			this.currentTimeView.removeCallbacks(this.positionUpdater);
		}
		// Dropping these references makes the next setTrackTitle, updateNowPlaying and seek bar
		// use look the views up again.
		this.trackTitleView = null;
		this.seekBar = null;
		hideRefreshProgress();
		LifecycleTracker.activityStopped(this);
	}

	protected void onUserLeaveHint() {
		AudioService localAudioService = this.audioService;
	}

	void expandPlaylist() {
		Intent localIntent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56890.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio56890_PlaylistManager.class);
		// This local shadows the field: a named playlist built without track resources is handed
		// to the manager, which gets the resource ids below. The activity's field changes only
		// when the PLAYLIST_EXPANDED broadcast arrives.
		Playlist playlist = new PlaylistBuilder(
				this)
		.setName("Radio56890/radio_playlist_339320_315366_56890")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Radio56890_PlaylistManager.setCurrentPlaylist(playlist);
			localIntent.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio56890_track_files);
			localIntent.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio56890_track_titles);
			localIntent
			.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio56890_track_descriptions);
			localIntent.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio56890_track_types);
			localIntent
			.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
					"Radio56890_playlist.json");
			// Asks the manager to save the result, which is why the expanded broadcast handler
			// does not save.
			localIntent
			.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(localIntent);
			showRefreshProgress();
		} else {
			// Without a playlist to expand, the list is rebound to the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		{
			// The playlist's mode, else the service's, else SEQUENTIAL.
			PlaylistMode listMode = null;
			// listMode is always null here, so this check always passes; for example, with no
			// playlist but a service present, the service's mode is returned.
			if (listMode == null)
				if (playlist != null)
					listMode = playlist.getPlaylistMode();
				else if (this.audioService != null)
					listMode = this.audioService.getPlaylistMode();
				else
					listMode = PlaylistMode.SEQUENTIAL;
			return listMode;
		}
	}

	private void saveListPosition() {
		// Stores the first visible row and its top pixel offset, the pair that updateListAdapter
		// passes to setSelectionFromTop.
		int listIndex = getListView().getFirstVisiblePosition();
		View childView = getListView().getChildAt(0);
		int listOffset = childView == null ? 0 : childView.getTop();
		SharedPreferences listSettings = getPreferences(Context.MODE_PRIVATE);
		if (listSettings != null) {
			SharedPreferences.Editor listEditor = listSettings.edit();
			if (listEditor != null) {
				listEditor.putInt("listIndex", listIndex);
				listEditor.putInt("listTop", listOffset);
				if (playlist != null) {
					// Player state and current track are saved only when there is a playlist.
					listEditor.putString("playerState", playlist.getPlayerState()
							.name());
					listEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				listEditor.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		boolean bool = false;
		// False whenever the service or the playlist is missing; matches decides whether the
		// service's playlist is this one.
		if ((this.audioService != null) && (playlist != null))
			bool = playlist.matches(this.audioService.getPlaylist());
		return bool;
	}

	private boolean hasPhoneService() {
		// Assumes a phone when no telephony manager is available; only PHONE_TYPE_NONE returns
		// false.
		boolean returnValue = true;
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			if (mgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				returnValue = false;
			}
		}
		return returnValue;
	}

	private Intent createShareIntent() {
		String str = "";
		// With a current track in the service, its now-playing text is wrapped in listening_to, or
		// dropped if it is empty or the no-track text, and the URI is appended when the item asks
		// for it; for example, text X and URI u give the listening_to text for X, then u.
		if ((this.audioService != null) && (this.audioService.hasCurrentTrack())) {
			str = this.audioService.getNowPlayingText();
			if ((str == null) || (str.length() <= 0)
					|| (str.equals(getString(R.string.no_track)))) {
				str = "";
			} else {
				str = getString(R.string.listening_to, new Object[] { str });
			}
			AudioItem localAudioItem = this.audioService.getCurrentItem();
			if ((localAudioItem != null) && (localAudioItem.shouldShowUri())) {
				if (str.length() > 0)
					str = str + " ";
				str = str + localAudioItem.getUri();
			}
		} else {
			// Without a current track in the service, getDisplayTitle describes the activity's
			// current item.
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				AudioItem currentItem = playlist.getCurrentItem();
				str = getDisplayTitle(currentItem);
			}
		}
		// An empty result falls back to listening_to with the app name.
		if (str.length() == 0) {
			str = getString(
					R.string.listening_to,
					new Object[] { ActionBarHelper.getAppName(this, this.themeId) });
		}
		Intent localIntent = new Intent(Intent.ACTION_SEND);
		localIntent.setType("text/plain");
		localIntent.putExtra(Intent.EXTRA_TEXT, str);
		return localIntent;
	}

	/**
	 * If refreshMenuItem is not null, sets a progress bar custom view progress
	 * animation as the refresh menu action; otherwise sets refreshInProgress
	 * true, which will cause the progress display to be shown when actions-bar
	 * items are created.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			// refreshInProgress stays false once the progress is visible, so onCreateOptionsMenu
			// does not show it again.
			this.refreshInProgress = false;
		} else {
			this.refreshInProgress = true;
		}
	}

	/**
	 * If refreshMenuItem is not null, clears its action view; in any case sets
	 * refreshInProgress false.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null)
			this.refreshMenuItem.setActionView(null);
		this.refreshInProgress = false;
	}

	final void savePlaylist() {
		Intent localIntent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56890.PlaylistManager.action.SAVE",
				null, this, Radio56890_PlaylistManager.class);
		localIntent
		.putExtra(
				"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
				"Radio56890_playlist.json");
		// The field is handed to the manager as its current playlist before the SAVE request,
		// which carries only the file name.
		Radio56890_PlaylistManager.setCurrentPlaylist(playlist);
		startService(localIntent);
	}
}
