/*
 * Hosts a radio-style track list screen that keeps one Playlist in step with a bound AudioService,
 * an AudioCacheService and the Radio56913_PlaylistManager service. The playlist is either built at
 * once from string-array resources or, when it is expandable, loaded or expanded by the manager,
 * which hands the result back through its static current-playlist slot and a PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED broadcast. onStart binds both services and registers three receivers; onStop
 * saves, unbinds and unregisters them, so those calls must stay paired. Playback commands go to
 * the service as intents, and state, position and title broadcasts flow back through
 * AudioServiceReceiver into the play/pause buttons, time text and seek bar. Row context menus and
 * the options menu drive ringtones, sharing, cache downloads and a track info dialog that fetches
 * metadata with background tasks.
 */
package com.mivorio.dev315366.app339320;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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

public class Radio56913 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Set in onServiceConnected and cleared on disconnect and in onDestroy; nearly every method
	 * checks it for null because the service may not be bound yet.
	 */
	AudioService audioService;
	AudioCacheService audioCache;
	private View trackInfoView;

	/**
	 * bound is true between onServiceConnected and onStop's unbind; binding covers the gap after
	 * bindService is called but before the connection arrives, so onStart does not bind twice.
	 */
	boolean bound = false;
	private boolean binding = false;
	TextView timeCurrent;
	SeekBar seekBar;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * The list shown on screen; it can differ from the service's own playlist, and
	 * isPlayingPlaylist compares the two to decide whether broadcasts and transport buttons apply
	 * to this screen.
	 */
	Playlist playlist;

	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	boolean unusedFlag = false;
	/**
	 * -1 means no theme has been looked up yet; onCreate fills it from ActionBarHelper once.
	 */
	int themeId = -1;

	private static boolean enabledFlag = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * One Toast is reused so that quick repeated mode changes replace the message on screen rather
	 * than queue new ones.
	 */
	private Toast toast = null;
	boolean startPending;
	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	private SourceType sourceType = SourceType.STREAM;
	/**
	 * Dialog ids passed to showDialog, onCreateDialog and onPrepareDialog.
	 */
	static final int DIALOG_GENERIC = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Metadata of the track info dialog; saved and restored through the instance state bundle so
	 * the dialog can be rebuilt after a configuration change.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * The row whose info is being fetched; non-null while the "getting track info" progress dialog
	 * is up, and saved so onCreate knows a fetch was in progress.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;

	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState and reapplied in
	 * onPrepareDialog after layout.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;

	/**
	 * Mirrors the text last passed to setTrackTitle so it survives recreation and can be compared
	 * against the no-track string.
	 */
	String statusText;

	private final Handler handler = new Handler();

	// True if the playlist has to be expanded by the playlist manager.
	private boolean playlistExpandable;
	// True if the audio service should be switched to this playlist once the
	// list has been bound.
	boolean needsSync;
	/**
	 * True when the refresh spinner was requested before the options menu created refreshItem;
	 * onCreateOptionsMenu replays it.
	 */
	private boolean refreshProgress;
	/**
	 * Whether the options menu keeps its refresh item; set only for expandable playlists.
	 */
	private boolean needsRefreshAction;
	private boolean retainingInstance;
	/**
	 * List scroll state taken in onSaveInstanceState and applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Also holds the background cache sync task started by bindList and cancelled in onStop.
	 */
	PendingTask loaderTask;
	private CacheSyncTask3 cacheSync;
	private MenuItem refreshItem;

	/**
	 * Added to adapter positions to turn them into playlist indices, and subtracted when going
	 * back to a list row.
	 */
	private int offset;

	/**
	 * Display rotation read at the end of onCreate.
	 */
	private int rotation = -1;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		// On connect, the activity's playlist is pushed to the service only when the service has
		// no playlist or already holds the same one; if the service is busy with a different list,
		// needsSync is set instead so bindList can decide whether to start this list. The adapter
		// is refreshed in either case so row highlighting reflects the service.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioService = ((ServiceBinder<AudioService>) service).getService();
			binding = false;
			bound = true;
			boolean syncWithService = true;
			Playlist serviceList = null;
			// When the playlist has not arrived yet (still loading in the manager), nothing is
			// synced here; PlaylistManagerReceiver does it once the list is delivered.
			if (audioService != null && playlist != null) {
				serviceList = audioService.getPlaylist();
				if (serviceList != null) {
					if (!serviceList.isSameAs(playlist)) {
						needsSync = true;
						syncWithService = false;
					}
				}
				if (syncWithService) {
					applyPlaylist(playlist);
					savePlaylist();
					updateNowPlaying();
					// A paused track should not keep the blinking time display running.
					if (isPlayingPlaylist() && audioService.getState() == PlayerState.Paused) {
						stopProgressTimer();
					}
				}
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		// Reset both flags so the next onStart binds again.
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			audioService = null;
			bound = false;
			binding = false;
		}
	};

	/**
	 * The cache service connection only stores the service; isCached and the download, cancel and
	 * delete menu actions fall back to intents while it is null.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioCache = ((ServiceBinder<AudioCacheService>) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			audioCache = null;
		}
	};

	/**
	 * Each expiry flips the time text between visible and invisible, which makes the position
	 * readout blink; stopProgressTimer pauses it and showProgressTimer resumes it and forces the
	 * text visible.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new ProgressTimer.Listener() {
		@Override
		public void onTimerExpired(ProgressTimer timer) {
			if (timeCurrent != null) {
				timeCurrent.setVisibility(timeCurrent.getVisibility() == View.VISIBLE
						? View.INVISIBLE : View.VISIBLE);
			}
		}
	});

	/**
	 * Posted on timeCurrent by updateNowPlaying to re-run it one second later while playing,
	 * giving a self-repeating position refresh.
	 */
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			updateNowPlaying();
		}
	};

	/**
	 * Builds the share text for an item: with a title, the non-empty artist, album and year are
	 * joined in parentheses, then the URI is appended when the item has a link; without a title,
	 * only the URI is used. For example title "Song", artist "A", no album, year "1999", no link
	 * gives "Song (A, 1999)". The result is always wrapped in the listening_to string, even when
	 * empty.
	 */
	private String describeItem(AudioItem item) {
		String text = "";

		if (item != null) {
			text = item.getTitle();
			if (text == null || text.length() <= 0) {
				text = item.getUri();
				if (text == null || text.length() <= 0) {
					text = "";
				} else {
					text = item.getUri();
				}
			} else {
				String part1 = item.getArtist();
				String part2 = item.getAlbum();
				String part3 = item.getYear();
				boolean hasPart1 = part1 != null && part1.length() > 0;
				boolean hasPart2 = part2 != null && part2.length() > 0;
				boolean hasPart3 = part3 != null && part3.length() > 0;
				// The nested branches only place ", " between parts that are present, so no
				// leading or doubled commas appear.
				if (hasPart1 || hasPart2 || hasPart3) {
					text += " (";
					if (hasPart1) {
						text += part1;
						if (hasPart2) {
							text += ", " + part2;
						}
						if (hasPart3) {
							text += ", " + part3;
						}
					} else if (hasPart2) {
						text += part2;
						if (hasPart3) {
							text += ", " + part3;
						}
					} else if (hasPart3) {
						text += part3;
					}
					text += ")";
				}
				if (item.hasLink()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Reports telephony unless a TelephonyManager exists and says the phone type is NONE; a
	 * missing manager counts as having telephony.
	 */
	private boolean hasTelephony() {
		boolean result = false;

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			result = true;
		}

		return result;
	}

	/**
	 * Share text prefers what the service is playing (skipping the no_track placeholder) plus the
	 * current item's link, then the playlist's current item via describeItem, and finally falls
	 * back to "listening to" the app title, so the text is never empty.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0
					&& !nowPlayingText.equals(getString(R.string.no_track))) {
				shareText += getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem sharingItem = audioService.getCurrentItem();
			if (sharingItem != null && sharingItem.hasLink()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += sharingItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem sharingItem = playlist.getCurrentItem();
			shareText = describeItem(sharingItem);
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);

		return intent;
	}

	/**
	 * Clears the spinner and the pending flag together so onCreateOptionsMenu will not replay a
	 * finished refresh.
	 */
	void hideRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshProgress = false;
	}

	/**
	 * Maps a RingtoneManager type to its display name for error toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String typeName(int type) {
		String result = null;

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
	 * Hands the row's item to SetRingtoneService only after checking, in order: external storage
	 * is mounted, a playlist exists, the index is valid, the item is not a live stream, and the
	 * device has telephony unless the type is not a ringtone. Each failed check shows its own
	 * toast; the service's outcome arrives later at SetRingtoneReceiver.
	 */
	private void setRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.hasIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (!item.getType().isLiveStream()) {
						if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										typeName(type)), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							typeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * True only when both sides exist and the service's playlist is the same list as the one shown
	 * here.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Does nothing unless the service is playing this screen's playlist. The title is written only
	 * while trackTitleView is null, which happens after playItem or onStop clear it, so later
	 * calls just refresh the time. A position of -1 shows "0:00". While playing, any pending
	 * progressRunnable is removed before one is posted 1000 ms later, so exactly one refresh stays
	 * queued.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int time = audioService.getPosition();
				if (time != -1) {
					setTimeText(TimeFormatter.formatTime(time));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrent != null) {
						timeCurrent.removeCallbacks(progressRunnable);
						timeCurrent.postDelayed(progressRunnable, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			boolean isPLaying = audioService.isPlaying();
			updatePlayPause(isPLaying);
		}
	}

	/**
	 * Bind the audio track list to the main display.
	 */
	private void bindList(ListView listView) {
		// Reuses the adapter when one exists and only swaps its playlist, so scroll and listeners
		// stay intact, then restores the scroll position that saveListState wrote to the activity
		// preferences.
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio56913);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Set scroll position to what it was when we paused
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int pos = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(pos, top);
			}
			// needsSync comes from onServiceConnected finding the service on another list; the
			// first track is started only if the service is idle, or active on a list other than
			// this one, and the flag is consumed either way.
			if (needsSync && playlist != null && audioService != null) {
				boolean haltAndMissed = playlist.isSameAs(audioService.getPlaylist());
				if ((audioService.isIdle())
						|| (audioService.isActive() && !haltAndMissed)) {
					playItem(0);
				}
				needsSync = false;
			}
			// A fresh cache sync task runs on every bind; onStop cancels the latest one.
			cacheSync = new CacheSyncTask3();
			cacheSync.radio = this;
			cacheSync.execute();
		}
	}

	/**
	 * Move the play/pause graphics around as needed.
	 */
	private void updatePlayPause(boolean playing) {
		// Play is hidden and pause shown only when playing is true and the playing list is this
		// one; otherwise play shows. Buttons are looked up lazily and cached in their fields.
		boolean isPlayingOurList = playing && isPlayingPlaylist();
		ImageButton button = null;

		button = playButton;
		if (button == null) {
			button = (ImageButton) findViewById(R.id.play);
			playButton = button;
		}
		if (button != null) {
			if (isPlayingOurList) {
				button.setVisibility(View.GONE);
			} else {
				button.setVisibility(View.VISIBLE);
			}
		}
		button = pauseButton;
		if (button == null) {
			button = (ImageButton) findViewById(R.id.pause);
			pauseButton = button;
		}
		if (button != null) {
			if (isPlayingOurList) {
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Records the text in statusText before touching the view so the value is kept even when the
	 * view is not inflated.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		TextView trackTitle = trackTitleView;
		if (trackTitle == null) {
			trackTitle = (TextView) findViewById(R.id.track_title);
			trackTitleView = trackTitle;
		}
		if (trackTitle != null) {
			trackTitle.setText(title);
		}
	}

	private void setTimeText(String text) {
		TextView txt = timeCurrent;
		if (txt == null) {
			txt = (TextView) findViewById(R.id.time_current);
			timeCurrent = txt;
		}
		if (txt != null) {
			txt.setText(text);
		}
	}

	/**
	 * Stores the first visible row and its pixel offset so bindList can restore the exact scroll,
	 * for example row 5 scrolled up by 12 px gives listIndex 5 and listTop -12. The player state
	 * and current track go into the same preferences.
	 */
	private void saveListState() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = 0;

		if (view != null) {
			top = view.getTop();
		}

		// Save scroll position in list
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Also save other playlist state
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Resumes the blink timer and makes sure the time text starts visible.
	 */
	private void showProgressTimer() {
		if (progressTimer != null && timeCurrent != null) {
			progressTimer.resume();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	private void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.pause();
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
	 * Applies the mode to both the screen's list and the service's list so shuffling takes effect
	 * whether or not this list is playing, then stores the mode name under PLAYLIST_MODE. A null
	 * or empty msg skips the toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist list = null;
		if (audioService != null) {
			list = audioService.getPlaylist();
		}
		if (list != null) {
			list.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, with the service and the screen's list both updated and the
	 * name stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Start playing the selected item.
	 */
	private void playItem(int position) {
		// The item comes from the list adapter, so this must run only after bindList has set one.
		// The service receives this playlist before the play intent so the TRACK_INDEX extra
		// refers to the right list.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);

			audioService.updatePlaylist();
			audioService.setPaused(false);

			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes the next updateNowPlaying write the new track's
			// title.
			trackTitleView = null;
			// Starting the service alone does not connect it to the activity, so an unbound
			// activity binds here to receive the service instance.
			if (!bound) {
				binding = true;
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * The manager reads the list from its static current-playlist slot, so setCurrentPlaylist must
	 * run before the SAVE intent is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56913.PlaylistManager.action.SAVE", null, this,
				Radio56913_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56913_playlist.json");
		Radio56913_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Reconciles the service's current track with the given playlist when the service holds a
	 * different but matching list: it keeps the service's index if that still points at the
	 * service's current item, otherwise finds the current item by identity and then by URI. A
	 * service list that does not match leaves everything untouched. Note the comparison is with
	 * the field playlist while updates go to the parameter.
	 */
	private void applyPlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepareSync();
				if (!serviceList.isSameAs(Radio56913.this.playlist)) {
					if (serviceList.matches(playlist)) {
						int serviceTrackIndex = serviceList.getCurrentIndex();
						int trackIndex = -1;
						if (serviceTrackIndex == -1
								|| !AudioItem.isSame(serviceList.getItem(serviceTrackIndex),
										audioService.getCurrentItem())) {
							AudioItem currentTrack = audioService.getCurrentItem();
							if (currentTrack != null) {
								trackIndex = playlist.indexOf(currentTrack);
								// Falls back to a URI lookup when the item object itself is not
								// found, for example after the list was reloaded and holds new
								// item instances.
								if (trackIndex == -1) {
									trackIndex = playlist.indexOfUri(currentTrack.getUri());
								}
							}
						} else {
							trackIndex = serviceTrackIndex;
						}
						if (playlist.hasIndex(trackIndex)) {
							playlist.setCurrentIndex(trackIndex);
						}
					} else {
						return;
					}
				}
				// The service's player state is copied so row highlighting shows playing or paused
				// correctly.
				playlist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache path
	 * the service reports for it.
	 */
	boolean isCached(String uri) {
		return audioCache != null && uri != null && uri.length() > 0
				&& new File(audioCache.getCachePath(uri)).exists();
	}

	/**
	 * Builds an empty playlist shell with the folder, mode and owner, publishes it through the
	 * manager's static slot and asks the manager to expand it from the track resource arrays and
	 * save the result; the expanded list comes back as a PLAYLIST_EXPANDED broadcast. If the
	 * builder returns null, the current list is bound as is.
	 */
	final void expandPlaylist() {
		PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
		RepeatMode repeatMode = RepeatMode.OFF;
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56913.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio56913_PlaylistManager.class);
		PlaylistMode playlistMode = getPlaylistMode();
		Playlist playlist = new PlaylistBuilder(this)
				.setFolder("Radio56913/radio_playlist_339320_315366_56913")
				.setLoadMode(loadMode)
				.setPlaylistMode(playlistMode)
				.setRepeatMode(repeatMode)
				.setOwner(getClass().getName()).build();

		if (playlist != null) {
			Radio56913_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio56913_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio56913_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio56913_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio56913_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
					"Radio56913_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showRefreshing();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindList(getListView());
		}
	}

	/**
	 * The manager answers with PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which triggers
	 * expandPlaylist; the max age is passed through unchanged.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56913.PlaylistManager.action.LOAD", null,
				this, Radio56913_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56913_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Zeroes the seek bar and time text when playback stops; the seek bar is looked up lazily
	 * because onStop drops it.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * If the menu item does not exist yet, only refreshProgress is set, and onCreateOptionsMenu
	 * shows the spinner once the item is created.
	 */
	private void showRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgress = false;
		} else {
			refreshProgress = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);

					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles: any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The box cycles the playlist's repeat mode: off, one track, all tracks.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed = false;

		int offsetPosition = item.getItemId();
		if (offsetPosition != -1) {
			int position = offset + offsetPosition;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				consumed = true;
				break;

			case 2:
				if (notificationEnabled) {
					setRingtone(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				consumed = true;
				break;

			case 3:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				consumed = true;
				break;

			case 4:
				if (shareEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(position);
						// An item with no share text falls back to "listening to" the app title,
						// the same fallback as buildShareIntent.
						if (item1 != null) {
							String shareText = describeItem(item1);
							if (shareText.length() == 0) {
								shareText = getString(
										R.string.listening_to,
										ActionBarHelper.getAppTitle(
												Radio56913.this,
												themeId));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT,
									shareText);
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
				consumed = true;
				break;

			case 6:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						item1.getType().isLiveStream();
						// Storing the item before showDialog matters because onPrepareDialog reads
						// trackInfoItem to start the fetch.
						trackInfoItem = item1;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				consumed = true;
				break;

			case 11:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					// Groups 11 and 12 download the same way and differ only in the autoplay flag,
					// true for 11 and false for 12; without a bound cache the request goes to
					// AudioCacheService as an intent.
					if (item1 != null && item1.isDownloadable() && !item1.getType().isLiveStream()) {
						if (audioCache != null) {
							audioCache.download(item1.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
									item1.getUri());
							cacheIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				consumed = true;
				break;

			case 12:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null && item1.isDownloadable() && !item1.getType().isLiveStream()) {
						if (audioCache != null) {
							audioCache.download(item1.getUri(), false, false);
						} else {
							Intent cacheIntent = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
									item1.getUri());
							cacheIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				consumed = true;
				break;

			case 13:
				if (playlist != null && audioCache != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						audioCache.cancelDownload(item1.getUri());
					}
				}
				consumed = true;
				break;

			case 14:
				playItem(position);
				consumed = true;
				break;

			case 15:
				playItem(position);
				consumed = true;
				break;

			case 16:
				// Pause applies only when the chosen row is the current track of the list the
				// service is playing; other rows are ignored.
				if (audioService != null && playlist != null) {
					boolean paused = false;
					if (playlist.isSameAs(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							paused = true;
						}
					}
					if (paused) {
						audioService.updatePlaylist();
						audioService.setPaused(false);
						Intent intent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
				consumed = true;
				break;

			case 17:
				if (audioService != null && playlist != null) {
					boolean stopped = false;
					if (playlist.isSameAs(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							stopped = true;
						}
					}
					if (stopped) {
						audioService.updatePlaylist();
						audioService.setPaused(false);
						Intent intent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
				consumed = true;
				break;

			case 18:
				// Resets the cached playback progress of the row to 0, stopping playback first
				// when the row is the one playing; the rows are refreshed only if something
				// changed.
				if (audioService != null && playlist != null) {
					boolean stopped = false;
					if (playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.updatePlaylist();
						audioService.setPaused(false);
						audioService.stopPlayback();
						if (audioCache != null) {
							audioCache.setProgress(playlist.getUri(position), 0);
						}
						stopped = true;
					} else {
						if (audioCache != null) {
							audioCache.setProgress(playlist.getUri(position), 0);
							stopped = true;
						}
					}
					if (stopped) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				consumed = true;
				break;

			// Deletes the row's cached copy, directly through the bound service or by a DELETE
			// intent when it is not bound.
			case 19:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						if (audioCache != null) {
							audioCache.delete(item1.getUri());
						} else {
							Intent cacheIntent = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
									item1.getUri());
							startService(cacheIntent);
						}
					}
				}
				consumed = true;
				break;

			default:
				consumed = super.onContextItemSelected(item);
				break;
			}
		} else {
			consumed = super.onContextItemSelected(item);
		}
		return consumed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; if inflation yields nothing the stub is
		// hidden. An invalid color string is ignored and the title keeps its default color.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView) view
						.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						titleText.setTextColor(ColorParser
								.parseColor("#bebebe"));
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
			themeId  = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false,
					themeHelper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageHelper.loadBitmapInto(backgroundImage, getResources(),
					R.drawable.radio56913_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean expandNeeded = false;

		// expandNeeded is true when the track info dialog was showing or a fetch was running, so
		// the restored playlist must be loaded fresh for the dialog's item.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			expandNeeded = showingTrackInfo;
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				expandNeeded = true;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
					savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// If the manager is not already loading or expanding, an expandable playlist is loaded in
		// the background (age limit 0 when expandNeeded, 86400000 otherwise) and a fixed playlist
		// is built from the resource arrays and bound at once.
		needsSync = false;
		if (!Radio56913_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio56913_track_types,
					R.array.Radio56913_track_files);
			if (playlistExpandable) {
				needsRefreshAction = true;
				if (!expandNeeded) {
					loadPlaylist(86400000L);
				} else {
					loadPlaylist(0);
				}
			} else {
				playlist = new PlaylistBuilder(this)
						.setFolder("Radio56913/radio_playlist_339320_315366_56913")
						.setTracks(this,
								R.array.Radio56913_track_files,
								R.array.Radio56913_track_titles,
								R.array.Radio56913_track_descriptions,
								R.array.Radio56913_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				bindList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio56913_track_types,
						R.array.Radio56913_track_files);
				needsRefreshAction = playlistExpandable;
			}
			if (Radio56913_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this);
		AnalyticsHelper.init(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// Item ids store the raw adapter position; onContextItemSelected adds offset again to
		// reach the playlist index.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + offset;

		if (playlist != null && playlist.hasIndex(position)) {
			AudioItem item = playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs telephony, matching the check setRingtone makes.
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
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_GENERIC:
			dialog = DialogFactory.createDialog(this);
			break;
		// The inflated view is kept in trackInfoView because onPrepareDialog fills it and
		// onSaveInstanceState reads its scroll position; OK and cancel both clear showingTrackInfo
		// so it is not restored.
		case DIALOG_TRACK_INFO:
			this.trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			AlertDialog.Builder builder =
					new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(DIALOG_TRACK_INFO);
							showingTrackInfo = false;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dismissDialog(DIALOG_TRACK_INFO);
							showingTrackInfo = false;
						}
					});
			dialog = builder.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog =
					new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog stops the running fetch and forgets the item so it is
			// not saved in the bundle.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
					}
					trackInfoItem = null;
				}
			});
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
		// Without share provider mode the share item is removed; onOptionsItemSelected then never
		// sees R.id.share from this menu.
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = buildShareIntent();
				actionProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists; a spinner requested earlier is
		// shown once the item is available.
		if (needsRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshProgress) {
				showRefreshing();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any running info fetch and clears the background image drawables so the bitmap
		// is released with the activity.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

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

	@Override
	protected void onListItemClick(ListView l, View v, int offsetPosition, long id) {
		// List positions are shifted by offset to get the playlist index; negative results are
		// ignored.
		int position = offsetPosition + offset;

		if (position >= 0) {
			playItem(position);
		}

		super.onListItemClick(l, v, offsetPosition, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shuffle items break out of the switch and so also reach ActionBarHelper and the
		// superclass; repeat items return true only when a playlist exists.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			return true;

		case R.id.refresh:
			// The scroll position is saved before expanding so bindList can restore it when the
			// expanded list arrives.
			saveListState();
			expandPlaylist();
			return true;

		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			return true;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				return true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				return true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				return true;
			}
			break;

		case R.id.goto_current_track:
			if (isPlayingPlaylist() && playlist.hasIndex(playlist.getCurrentIndex())) {
				// The playlist index is turned back into a list row by subtracting offset.
				getListView().setSelection(playlist.getCurrentIndex() - offset);
				return true;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			return true;
		}
		return ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// Scroll and playback state are saved on every pause so bindList can restore them later.
		saveListState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each field row (heading, separator line, text) is shown only when its value is non-empty
		// and hidden otherwise, so empty fields leave no gaps; a missing title shows the
		// track_has_no_title text instead.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackTitle != null && trackTitle.length() > 0) {
							titleText.setText(trackTitle);
						} else {
							titleText
									.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackArtist != null && trackArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackArtist);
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
					TextView albumText = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackAlbum != null && trackAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackAlbum);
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
					TextView yearText = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackYear != null && trackYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackYear);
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
					View shoutcastHeading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackShoutcast != null && trackShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackShoutcast);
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
					View descriptionHeading = trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLine =
							trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText =
							(TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackDescription != null && trackDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackDescription);
							descriptionText.setVisibility(View.VISIBLE);
							final ScrollView scrollView =
									(ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Scrolling is posted so it runs after the dialog has laid out its
								// text; scrolling earlier would have no content height to scroll
								// within.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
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
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Preparing the progress dialog starts the fetch: live streams use RemoteInfoTask with
			// the URI, asset items open a file descriptor under the playlist folder, and other
			// items use LocalInfoTask; each task stays in trackInfoTask so a cancel can stop it.
			if (trackInfoItem != null) {
				final AudioItem item = trackInfoItem;
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					RemoteInfoTask task = new RemoteInfoTask(
							new RemoteTrackInfoCallback56913(this, item));
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					trackInfoItem = item;
					EmbeddedTrackInfoCallback target =
							new EmbeddedTrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(target);
						trackInfoTask = task;
						String fileName;
						try {
							fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are folder plus "/" plus the item URI; an empty or null
							// folder leaves the URI as the path.
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							task.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(Radio56913.this,
												getString(R.string.error_getting_embedded_info,
														item.getTitle()),
														Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					} else {
						LocalInfoTask task = new LocalInfoTask(target);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Radio56913.this,
									R.string.error_sorry_cannot_do_that,
									Toast.LENGTH_LONG).show();
						}
					});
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
		// For expandable playlists the stored manager status decides the refresh: EXPANDED expands
		// again and SAVED reloads the saved file; any other status does nothing.
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Radio56913_PlaylistManager.readStoredStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied and cleared in onResume so the restore happens once.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys written here are the ones onCreate reads back; the scroll offset is captured
		// only while the info dialog is showing.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					trackInfoScrollY = view.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshProgress);
		outState.putBoolean("NeedRefreshAction", needsRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// The audio service is bound only when no bind is active or pending; the cache service is
		// bound on every start because onStop always unbinds it.
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		sourceType = PodcastPreferences.getSourceType(this);
		if (!bound && !binding) {
			binding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

		// Each receiver is created and registered once and nulled in onStop, so start and stop
		// cycles do not register a receiver twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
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

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339320.Radio56913.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56913.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56913.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56913.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56913.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Refreshes title, time and buttons right away for a service that is already bound;
		// otherwise onServiceConnected does it.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves an expandable playlist unless the manager is already saving or expanding it.
		if (playlistExpandable) {
			if (!Radio56913_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheSync != null) {
			cacheSync.cancel(true);
			cacheSync = null;
		}

		if (bound) {
			unbindService(serviceConnection);
			bound = false;
			binding = false;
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

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Removing the pending refresh stops updateNowPlaying from running while the activity is
		// stopped; the cached views are dropped so the next updates look them up again.
		if (timeCurrent != null) {
			timeCurrent.removeCallbacks(progressRunnable);
		}
		trackTitleView = null;
		seekBar = null;

		hideRefreshing();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio56913 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Broadcasts are ignored unless the service is playing this screen's playlist. The STATE extra
	 * must name a PlayerState constant, since valueOf throws for anything else; after any state
	 * change the rows are redrawn.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio56913 activity;

		public AudioServiceReceiver(Radio56913 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (activity.isPlayingPlaylist()) {
				if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
					intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
					switch (PlayerState.valueOf(stateName)) {
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPause(true);
						activity.showProgressTimer();
						break;

					// Preparing shows the new title and resets the time and seek bar to zero while
					// the pause button is already shown.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPause(true);
						activity.showProgressTimer();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;

					case Paused:
						activity.updatePlayPause(false);
						activity.stopProgressTimer();
						break;

					// Stopped clears the title unless it already shows the no_track text.
					case Stopped:
						activity.resetProgress();
						activity.updatePlayPause(false);
						activity.showProgressTimer();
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
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						// Refresh the list appearance
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setTimeText(TimeFormatter.formatTime(position));
					} else {
						int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormatter.formatTime(position));
					}
				} else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText =
							intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
					// An empty text becomes no_track; a real text arriving while stopped and
					// showing a title other than no_track is blanked, keeping the stopped display
					// empty.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else {
						if (activity.audioService != null &&
								activity.audioService.getState() == PlayerState.Stopped &&
								activity.statusText != null &&
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
					activity.setTrackTitle(nowPlayingText);
				} else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
					String errorMessage =
							intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Receives the manager's results. syncWithService is computed before activity.playlist is
	 * replaced because it compares the service list with the old list. The delivered list is read
	 * from the manager's static slot, given repeat OFF and the current playlist mode, reconciled
	 * with the service, bound and, for a load, saved.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio56913 activity;

		public PlaylistManagerReceiver(Radio56913 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app339320.Radio56913.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean syncWithService = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null
								|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
				Playlist playlist = Radio56913_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(RepeatMode.OFF);
					activity.playlist.setPlaylistMode(activity.getPlaylistMode());
					activity.applyPlaylist(activity.playlist);
					activity.bindList(activity.getListView());
					activity.savePlaylist();

					if (syncWithService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}

					activity.updateNowPlaying();
					if (activity.audioService != null && activity.isPlayingPlaylist()) {
						if (activity.audioService.getState() == PlayerState.Paused) {
							activity.stopProgressTimer();
						}
					}
				}
			} else if ("com.mivorio.dev315366.app339320.Radio56913.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// A file that could not be loaded is rebuilt by expanding from resources.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev315366.app339320.Radio56913.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean syncWithService = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null
								|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
				Playlist playlist = Radio56913_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(RepeatMode.OFF);
					activity.playlist.setPlaylistMode(activity.getPlaylistMode());
					activity.applyPlaylist(activity.playlist);
					activity.bindList(activity.getListView());

					if (syncWithService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
				}
				// The spinner is hidden even when no playlist was delivered.
				activity.hideRefreshing();
			} else if ("com.mivorio.dev315366.app339320.Radio56913.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status =
						intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
				if (status != null) {
					// STATUS must name a PlaylistStatus constant; only an expansion error changes
					// anything here, by hiding the spinner.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshing();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Receives SetRingtoneService results for the requests made by setRingtone.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio56913 activity;

		public SetRingtoneReceiver(Radio56913 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Neither result is reported to the user.
			if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
