/*
 * Shows a radio playlist as a list and controls playback by sending intents to a bound audio
 * service, keeping the title, time text, seek bar and play/pause buttons in step with that
 * service's broadcasts. On create it either asks a playlist manager service to load or expand the
 * playlist, with the result arriving later as a broadcast that replaces the playlist, or it builds
 * the playlist directly from array resources. onStart binds the audio and cache services and
 * registers three receivers; onStop undoes all of this, so the service fields can be null and each
 * handler checks them first. List clicks, context menu groups and options menu items all turn an
 * adapter position plus listOffset into a playlist index and then play, pause, stop, rewind,
 * download, share or set a ringtone. Track details are loaded behind dialog 3 and shown in dialog
 * 2, and their fields are saved across configuration changes.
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

public class Radio56946 extends SherlockListActivity
		implements View.OnClickListener
{
	private static boolean enabled = true;
	/**
	 * Shared by every instance; onCreate only asks it whether the list screen uses a logo in the
	 * action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * A new task is created on each refreshListAdapter call; onStop cancels the latest one and
	 * clears this field.
	 */
	private CacheRefreshTask3 refreshTask;
	/**
	 * -1 means not yet resolved; onCreate resolves it once, and the value is then used for the
	 * action bar theme and the fallback share title.
	 */
	int themeId = -1;

	/**
	 * Overwritten in every onStart with the default play mode from preferences.
	 */
	private SourceType playerType = SourceType.STREAM;

	private View trackInfoView;
	private Toast toast = null;

	/**
	 * True when the track resources need expanding by the playlist manager; it decides between
	 * loading and building in onCreate, and it gates the reload in onRestart and the save in
	 * onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item or removes it.
	 */
	private boolean needRefreshAction;
	/**
	 * True means progress was requested before the refresh menu item existed; onCreateOptionsMenu
	 * replays it once the item is found. It is saved in the bundle so the request survives
	 * recreation.
	 */
	private boolean refreshInProgress;
	private boolean retainingConfig;
	/**
	 * Null whenever the menu has not been created yet or has no refresh item, so the show and hide
	 * progress methods fall back to the flag.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * When true and both the playlist and the service are present, refreshListAdapter may start
	 * track 0 once and then clears the flag.
	 */
	boolean listNeedsRefresh;
	/**
	 * Added to adapter positions to get playlist indexes in clicks and context menus, and
	 * subtracted again when the list is scrolled to the current track.
	 */
	private int listOffset;

	/**
	 * Looked up lazily; it is also the view on which progressUpdater is posted and from which it
	 * is removed.
	 */
	TextView currentTimeView;
	SeekBar progressBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * List scroll state from the saved bundle; onResume applies it once and then clears it.
	 */
	private Parcelable listState;

	/**
	 * Saved in the bundle; dialog 2 fills its fields only while this is true.
	 */
	boolean showingTrackInfo;

	/**
	 * These track detail fields are filled by the info callbacks, shown by onPrepareDialog for
	 * dialog 2, and saved and restored through the bundle.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	int trackInfoScrollY;
	/**
	 * Item whose details dialog 3 loads; when it is null at prepare time, an error runnable is
	 * posted instead.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running detail loader; onDestroy cancels it.
	 */
	TrackInfoTask loadTask;

	Playlist playlist;

	/**
	 * Cleared in onDestroy; every use checks it for null first.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * onStop unbinds playbackConnection only when this is true; bindRequested stops onStart and
	 * playTrack from both asking for a bind.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	boolean bindingPending;
	/**
	 * These three flags gate both the context menu entries and their handlers, so a disabled type
	 * can be neither offered nor run.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;
	/**
	 * Decides whether the share item stays in the options menu with a share action provider.
	 */
	private boolean shareOptionEnabled = false;

	boolean infoEnabled = false;

	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Created with the looper of the thread that builds the activity, and used to post the track
	 * info fallbacks from onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	/**
	 * The last title text set, stored even when no title view exists; it is saved in the bundle
	 * and compared against the no-track string.
	 */
	String statusText;

	private int lastRotation = -1;

	PendingTask pendingLoader;

	/**
	 * Registered in onStart for the ringtone service's set and error actions, and unregistered in
	 * onStop.
	 */
	private class SetRingtoneReceiver extends BroadcastReceiver
	{
		final Radio56946 activity;

		public SetRingtoneReceiver(Radio56946 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}

	/**
	 * Handles the playlist manager's outcomes: loaded, not loaded (which falls back to expanding),
	 * expanded and error.
	 */
	private class PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Radio56946 activity;

		public PlaylistManagerReceiver(Radio56946 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before activity.playlist is replaced, since afterwards the comparison
				// would be against the new list. It is true when the service has no playlist or
				// plays one that matches the old list, and only then is the service switched to
				// the new one.
				boolean wasCurrentPlaylist = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().matches(activity.playlist));

				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				// The manager keeps its result in a static current playlist; null means there is
				// nothing to apply.
				Playlist loadedPlaylist = Radio56946_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
				{
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.setCurrentPlaylist(activity.playlist);

					activity.refreshListAdapter(activity.getListView());
					// After a load the playlist is saved back through the manager; the expand
					// branch below skips this because expandPlaylist already asks for
					// SAVE_AFTER_EXPANDING.
					activity.savePlaylist();

					if (wasCurrentPlaylist)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.applyPlaylist();
					}

					activity.updatePlaybackUi();

					// A paused service blinks its time.
					if (activity.audioService != null &&
							activity.isServicePlayingPlaylist() &&
							activity.audioService.getState() == PlayerState.Paused)
					{
						activity.stopSeekTicker();
					}
				}
			}
			else if ("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// With no saved playlist, the list is rebuilt from resources; that request ends in
				// PLAYLIST_EXPANDED or ERROR.
				activity.expandPlaylist();
			}
			else if ("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean wasCurrentPlaylist = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().matches(activity.playlist));

				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist expandedPlaylist = Radio56946_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null)
				{
					activity.playlist = expandedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.setCurrentPlaylist(activity.playlist);

					activity.refreshListAdapter(activity.getListView());

					if (wasCurrentPlaylist)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.applyPlaylist();
					}
				}

				// Progress is hidden whether or not the manager returned a playlist.
				activity.hideRefreshProgress();
			}
			else if ("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusText = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
				if (statusText != null)
				{
					// Enum valueOf throws IllegalArgumentException for a status string that names
					// no constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status)
					{
					// Only an expansion error ends the refresh spinner; other statuses leave the
					// screen as it is.
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the audio service's state, position, now-playing, track and error
	 * broadcasts.
	 */
	private class AudioServiceReceiver extends BroadcastReceiver
	{
		final Radio56946 activity;

		public AudioServiceReceiver(Radio56946 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Broadcasts are ignored while the service plays some other playlist, so another
			// screen's playback never changes this list's controls.
			boolean isPlaylistActive = activity.isServicePlayingPlaylist();

			if (!isPlaylistActive)
				return;

			if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
				// valueOf throws for a missing or unknown state name.
				switch (PlayerState.valueOf(state))
				{
				// A new track starts from zero: the title is read from the service, pause is
				// shown, the time view is made steady and visible, and the seek bar and time
				// reset.
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());

					activity.updatePlayPauseVisibility(true);
					activity.startSeekTicker();

					if (activity.progressBar != null)
						activity.progressBar.setProgress(0);

					activity.setCurrentTimeText("0:00");
					break;

				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayPauseVisibility(true);
					activity.startSeekTicker();
					break;

				// On stop the progress resets, play is shown and the time stops blinking; the
				// title is blanked unless it already shows the no-track text.
				case Stopped:
					activity.resetProgress();

					activity.updatePlayPauseVisibility(false);
					activity.startSeekTicker();

					if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;

				// On pause the buttons switch to play and the time starts blinking through
				// stopSeekTicker.
				case Paused:
					activity.updatePlayPauseVisibility(false);
					activity.stopSeekTicker();
					break;

				default:
					break;
				}

				// The list redraws after every state change so its rows can reflect the new player
				// state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.progressBar != null)
				{
					// The same integer drives both the seek bar and the formatted time; a missing
					// extra gives 0.
					int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.progressBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
				else
				{
					int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track string. Text that arrives while the service is
				// stopped becomes blank unless the title already shows no-track. For example, a
				// stopped service with the title "X" and the incoming text "Y" leaves the title
				// empty.
				if (nowPlaying == null || nowPlaying.length() == 0)
					nowPlaying = activity.getString(R.string.no_track);
				else if (activity.audioService != null &&
						activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null &&
						! activity.statusText.equals(activity.getString(R.string.no_track)))
				{
					nowPlaying = "";
				}
				activity.setTrackTitle(nowPlaying);
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action))
			{
				// The error message replaces the title; a broadcast without a message changes
				// nothing.
				String message = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				if (message != null)
					activity.setTrackTitle(message);
			}
		}
	}

	private class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Radio56946 activity;

		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	/**
	 * Each connection is created once per activity, so bindService and unbindService get the same
	 * instance, which Android needs in order to unbind.
	 */
	private ServiceConnection playbackConnection = new PlaybackServiceConnection56946(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection56946(this);

	/**
	 * Asks the playlist manager to load the saved JSON playlist no older than maxAgeMillis; the
	 * outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.action.LOAD",
			null,
			this,
			Radio56946_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56946_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and only swaps its playlist afterwards, then restores
	 * the scroll saved by savePlayerState, may start playback, and starts a fresh cache refresh
	 * task. A null list view makes it do nothing at all.
	 */
	private void refreshListAdapter(ListView listView)
	{
		if (listView == null)
			return;

		if (getListAdapter() == null)
		{
			setListAdapter(new PlaylistAdapter(
				Radio56946.this, playlist,
				R.layout.audio_list_row_radio56946));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		// getPreferences is this activity's private preferences file, the same one savePlayerState
		// writes listIndex and listTop into.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);

		if (settings != null)
		{
			int listIndex = settings.getInt("listIndex", 0);
			int listTop = settings.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}

		if (listNeedsRefresh && playlist != null && audioService != null)
		{
			boolean servicePlayingPlaylist = playlist.matches(audioService.getPlaylist());
			// Track 0 starts when the service is idle, or when it is active on a different
			// playlist; a service already busy with this list is left alone.
			if (audioService.isIdle() ||
				audioService.isActive() && ! servicePlayingPlaylist)
			{
				int listPosition = 0;
				playTrack(listPosition);
			}
			listNeedsRefresh = false;
		}
		refreshTask = new CacheRefreshTask3();
		refreshTask.radio = this;
		refreshTask.execute();
	}

	/**
	 * Updates both the activity's playlist and the service's, which may be separate objects, and
	 * stores the mode name under PLAYLIST_MODE in the preferences file also used by setRepeatMode.
	 * A toast appears only for non-empty text, so the options menu, which passes null, changes the
	 * mode silently.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String togglingText)
	{
		if (playlist != null)
			playlist.setPlaylistMode(newMode);

		Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null)
			audioServicePlaylist.setPlaylistMode(newMode);

		SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", newMode.name());
				// commit writes synchronously, so the mode is stored before the toast appears.
				editor.commit();
			}
		}

		if (togglingText != null && togglingText.length() > 0)
			showToast(togglingText);
	}

	/**
	 * Sets the repeat mode on the service and the playlist and stores its name under REPEAT_MODE;
	 * a null or empty statusText gives no toast.
	 */
	private void setRepeatMode(RepeatMode newMode, String statusText)
	{
		if (audioService != null)
			audioService.setRepeatMode(newMode);

		if (playlist != null)
			playlist.setRepeatMode(newMode);

		SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}

		if (statusText != null && statusText.length() > 0)
		{
			showToast(statusText);
		}
	}

	/**
	 * One Toast is created lazily and reused, so rapid toggles replace its text instead of
	 * queueing one toast per tap; an empty message shows nothing.
	 */
	private void showToast(final String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Pause shows only when the argument is true and the service plays this playlist, otherwise
	 * play shows; with both buttons present exactly one is visible. For example, a service playing
	 * another playlist leaves play visible even when true is passed.
	 */
	private void updatePlayPauseVisibility(final boolean isPlaylistActive)
	{
		boolean showPause = isPlaylistActive && isServicePlayingPlaylist();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (playButton != null)
		{
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks the index as current, hands the playlist to the service and starts playback through a
	 * play intent; nothing is sent when the adapter has no item there or the service is absent.
	 */
	void playTrack(final int listPosition)
	{
		if (playlist != null)
			playlist.setCurrentIndex(listPosition);

		AudioItem item = (AudioItem) getListAdapter().getItem(listPosition);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			// Clearing the resume flag makes the explicit track choice take over from any pending
			// resume.
			audioService.setResumePending(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", listPosition);

			startService(intent);

			// Dropping the cached title view makes updatePlaybackUi look it up again and reload
			// the title from the service.
			trackTitleView = null;

			// The play intent doubles as the bind intent when not yet bound; bindRequested keeps
			// onStart from binding a second time.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updatePlaybackUi();
			}
		}
	}

	/**
	 * The time view is looked up on first use and kept; a layout without it makes the call a
	 * no-op.
	 */
	void setCurrentTimeText(String value)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(value);
	}

	/**
	 * Starts the ringtone service only when external storage is mounted, a playlist exists, the
	 * index is valid, the item is not a live stream and, for a ringtone, the device has phone
	 * service; each failed check shows its own toast.
	 */
	private void setRingtoneOrSound(final int listIndex, final int ringtoneType)
	{
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState))
		{
			if (playlist != null)
			{
				AudioItem item = playlist.isValidIndex(listIndex) ?
					playlist.getItemAt(listIndex) :
					null;
				if (item != null)
				{
					if (item.getType().isLiveStream())
					{
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)),
							Toast.LENGTH_LONG).show();
					}
					else if (! hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}

				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types have labels; any other value throws
	 * IllegalArgumentException, so callers may pass only those three.
	 */
	private String getRingtoneTypeLabel(final int ringtoneType)
	{
		String ringtoneTypeLabel;
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeLabel = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeLabel = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeLabel = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeLabel;
	}

	/**
	 * Uses the title, or the URI when there is no title, in which case no details are added.
	 * Non-empty artist, album and year go in parentheses, joined by commas in that order; for
	 * example, title T with artist A and year Y gives "T (A, Y)". The item's URI may be appended,
	 * and the text is wrapped in the listening_to format.
	 */
	private String buildNowPlayingText(AudioItem playingItem)
	{
		String nowPlaying = "";
		if (playingItem != null)
		{
			nowPlaying = playingItem.getTitle();
			if (nowPlaying == null || nowPlaying.length() <= 0)
			{
				nowPlaying = playingItem.getUri();
				if (nowPlaying == null || nowPlaying.length() <= 0)
					nowPlaying = "";
				else nowPlaying = playingItem.getUri();
			}
			else
			{
				String artist = playingItem.getArtist();
				String album = playingItem.getAlbum();
				String year = playingItem.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear)
				{
					String details = nowPlaying + " (";
					if (hasArtist)
					{
						details += artist;
						if (hasAlbum)
							details += ", " + album;
						if (hasYear)
							details += ", " + year;
					}
					else if (hasAlbum)
					{
						details += album;
						if (hasYear)
							details += ", " + year;
					}
					else if (hasYear)
					{
						details += year;
					}
					nowPlaying = details + ")";
				}
				if (playingItem.shouldAppendUri())
				{
					if (nowPlaying.length() > 0)
						nowPlaying += " ";
					nowPlaying += playingItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * False when either the service or the playlist is missing; otherwise playlist matching
	 * decides.
	 */
	final boolean isServicePlayingPlaylist()
	{
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Reports phone service unless TelephonyManager exists and says PHONE_TYPE_NONE, so a missing
	 * manager counts as having phone service.
	 */
	private boolean hasPhoneService()
	{
		boolean hasService = true;

		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
		{
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				hasService = false;
		}

		return hasService;
	}

	/**
	 * Picks the share text in order: the service's now-playing text (unless it is the no-track
	 * string) plus the item URI when the item asks for it; then the playlist's current item; and,
	 * if both give nothing, the app title. An index of -1 means the playlist has no current item.
	 */
	private Intent createShareIntent()
	{
		String playingItem = "";
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String title = audioService.getNowPlayingText();
			if (title != null &&
					title.length() > 0 &&
					! title.equals(getString(R.string.no_track)))
			{
				playingItem = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldAppendUri())
			{
				if (playingItem.length() > 0)
					playingItem += " ";
				playingItem += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			AudioItem playingAudioItem = playlist.getCurrentItem();
			playingItem = buildNowPlayingText(playingAudioItem);
		}

		if (playingItem.length() == 0)
		{
			playingItem = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		shareIntent.putExtra(Intent.EXTRA_TEXT, playingItem);

		return shareIntent;
	}

	/**
	 * With the menu item present, the spinner replaces it and the pending flag clears; without it,
	 * the flag records the request for onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}

	/**
	 * Builds an empty playlist shell with no resources, stores it as the manager's current
	 * playlist, and sends the resource array ids so the manager fills and saves it. If the builder
	 * returns null, the existing playlist is shown again and a toast is displayed.
	 */
	final void expandPlaylist()
	{
		// The application context is given as the component context; the manager is addressed by
		// class and action.
		Intent intent = new Intent(
			"com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.action.EXPAND",
			null,
			getApplicationContext(),
			Radio56946_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist newPlaylist = builder
			.setFolder("Radio56946/radio_playlist_339320_315366_56946")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();

		if (newPlaylist != null)
		{
			Radio56946_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56946_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56946_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56946_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56946_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56946_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast calls
			// hideRefreshProgress.
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Clears both the spinner and the pending flag, so a later menu creation does not bring the
	 * spinner back.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}

	/**
	 * statusText is updated even when no title view exists, so the text still reaches the bundle
	 * and later comparisons.
	 */
	private void setTrackTitle(String playingItem)
	{
		statusText = playingItem;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(playingItem);
	}

	// Hands the new playlist to the service, keeping the service's current track when it plays an equivalent playlist.
	private void setCurrentPlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// The comparison is prepared before isSameAs and matches are called on the
				// playlists.
				Playlist.prepareComparison();
				if (!servicePlaylist.isSameAs(playlist))
				{
					// When the service plays a different, non-matching playlist, the service is
					// left untouched.
					if (!servicePlaylist.matches(newPlaylist))
						return;

					// Keeps the service's index when it still points at the service's current
					// item; otherwise finds that item in the new playlist, first as an item and
					// then by URI. For example, with service index -1 and the current item's URI
					// at 5 in the new list, index 5 is used.
					int newIndex = servicePlaylist.getCurrentIndex();
					if (newIndex == -1 ||
						!AudioItem.isSameItem(servicePlaylist.getItemAt(newIndex), audioService.getCurrentItem()))
					{
						AudioItem origItem = audioService.getCurrentItem();
						if (origItem != null)
						{
							newIndex = newPlaylist.indexOfItem(origItem);
							if (newIndex == -1)
								newIndex = newPlaylist.indexOfUri(origItem.getUri());
						}
						else
						{
							newIndex = -1;
						}
					}

					// An index of -1 or any out-of-range index leaves the new playlist's own
					// current index in place.
					if (newPlaylist.isValidIndex(newIndex))
						newPlaylist.setCurrentIndex(newIndex);
				}
				// The new playlist takes the service's player state, so rows show the right play
				// or pause state after the swap.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	/**
	 * A track counts as cached only when the cache service is bound, the URI is non-empty and the
	 * cache file exists.
	 */
	boolean isCached(String uri)
	{
		return cacheService != null && uri != null && uri.length() > 0 &&
				new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Stops the blinking ticker and shows the time view, only once the time view has been looked
	 * up; before that the call does nothing.
	 */
	private void startSeekTicker()
	{
		if (seekTicker != null && currentTimeView != null)
		{
			seekTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Zeroes the seek bar, which is looked up lazily, and sets the time text to "0:00".
	 */
	private void resetProgress()
	{
		if (progressBar == null)
			progressBar = (SeekBar) findViewById(R.id.seekbar);

		if (progressBar != null)
			progressBar.setProgress(0);

		setCurrentTimeText("0:00");
	}

	/**
	 * Starts seekTicker; startSeekTicker stops it again and makes the time view visible.
	 */
	void stopSeekTicker()
	{
		if (seekTicker != null)
			seekTicker.start();
	}

	/**
	 * Precedence is the activity's playlist, then the service, then SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;

		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}

		return mode;
	}

	/**
	 * Stores the first visible row and the pixel top of its view, so refreshListAdapter can
	 * restore the scroll with setSelectionFromTop. For example, row 7 scrolled up by 20 pixels
	 * gives listIndex 7 and listTop -20. It also stores the player state and current track when
	 * there is a playlist.
	 */
	private void savePlayerState()
	{
		ListView listView = getListView();
		int index = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		int top = v == null ? 0 : v.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The tracker is told before the default handling, which may finish the activity.
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons; a null view is ignored.
	 */
	@Override
	public void onClick(View view)
	{
		if (view == null)
			return;

		int viewId = view.getId();
		if (viewId == R.id.play)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();

				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				// With no playlist, index 0 is sent; the PLAYER_TYPE value is the same one the
				// onStart bind intent uses.
				playIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);

				playIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
				startService(playIntent);
			}
		}
		else if (viewId == R.id.pause)
		{
			if (audioService != null)
			{
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(pauseIntent);
			}
		}
		else if (viewId == R.id.stop)
		{
			if (audioService != null)
			{
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
		}
		else if (viewId == R.id.prev)
		{
			// When the service plays this playlist, previous and next go through it; otherwise
			// only the local current index moves and the list redraws, with no playback.
			if (isServicePlayingPlaylist())
			{
				Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(prevIntent);
			}
			else if (playlist != null)
			{
				playlist.moveToPrevious();

				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (viewId == R.id.next)
		{
			if (isServicePlayingPlaylist())
			{
				Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(nextIntent);
			}
			else if (playlist != null)
			{
				playlist.moveToNext(AdvanceReason.MANUAL);

				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (viewId == R.id.indicator_shuffle_box)
		{
			// Any mode other than SEQUENTIAL counts as shuffle on, so a tap switches it to
			// SEQUENTIAL.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			else
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
		}
		else if (viewId == R.id.indicator_repeat_box)
		{
			// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS to OFF; with no playlist it is treated
			// as OFF, so the first tap selects ONE_TRACK.
			RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			switch (mode)
			{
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem)
	{
		// The item id carries the adapter position and the group id the action; an id of -1 is not
		// one of these rows and goes to the superclass.
		final int pos = menuItem.getItemId();
		if (pos == -1)
			return super.onContextItemSelected(menuItem);

		int listIndex = pos + listOffset;
		switch (menuItem.getGroupId())
		{
		case 14:
		case 15:
			playTrack(listIndex);
			break;

		case 17:
			// Stop and pause act only on the row that is the service's current track in this
			// playlist; other rows do nothing.
			if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex))
			{
				audioService.applyPlaylist();
				audioService.setResumePending(false);

				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			break;

		case 16:
			if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex))
			{
				audioService.applyPlaylist();
				audioService.setResumePending(false);

				final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(pauseIntent);
			}
			break;

		case 18:
			if (audioService != null && playlist != null)
			{
				// Rewind moves the service back when the row is current, and the cached progress
				// for that URI resets to 0. For a row that is not current, only the cached
				// progress resets, and without a cache service the break skips the redraw.
				if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex))
				{
					audioService.applyPlaylist();
					audioService.setResumePending(false);
					audioService.rewind();

					if (cacheService != null)
						cacheService.setProgress(playlist.getUriAt(listIndex), 0);
				}
				else if (cacheService != null)
				{
					cacheService.setProgress(playlist.getUriAt(listIndex), 0);
				}
				else
				{
					break;
				}

				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			break;

		case 1:
			// The same flag that added the entry is checked again here before the ringtone service
			// is started.
			if (ringtoneEnabled)
				setRingtoneOrSound(listIndex, RingtoneManager.TYPE_RINGTONE);
			break;

		case 2:
			if (notificationEnabled)
				setRingtoneOrSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
			break;

		case 3:
			if (alarmEnabled)
				setRingtoneOrSound(listIndex, RingtoneManager.TYPE_ALARM);
			break;

		// Downloads only downloadable, non-live items. The last argument of download and the
		// AUTOPLAY extra are false here and true in group 11, and the service intent is the
		// fallback when the cache service is not bound.
		case 12:
			if (playlist != null)
			{
				AudioItem item = playlist.getItemAt(listIndex);
				if (item != null && item.isDownloadable())
				{
					if (! item.getType().isLiveStream())
					{
						if (cacheService != null)
							cacheService.download(item.getUri(), false, false);
						else
						{
							Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item.getUri());
							intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
			}
			break;

		case 11:
			if (playlist != null)
			{
				AudioItem item = playlist.getItemAt(listIndex);
				if (item != null && item.isDownloadable())
				{
					if (! item.getType().isLiveStream())
					{
						if (cacheService != null)
							cacheService.download(item.getUri(), false, true);
						else
						{
							Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item.getUri());
							intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
			}
			break;

		// Cancelling needs the bound cache service; without it the request is dropped.
		case 13:
			if (playlist != null && cacheService != null)
			{
				AudioItem item = playlist.getItemAt(listIndex);
				if (item != null)
				{
					cacheService.cancelDownload(item.getUri());
				}
			}
			break;

		// Deletes the cached file for the item, through the bound cache service or else through a
		// DELETE intent to that service.
		case 19:
			if (playlist != null)
			{
				AudioItem item = playlist.getItemAt(listIndex);
				if (item != null)
				{
					if (cacheService != null)
						cacheService.deleteCache(item.getUri());
					else
					{
						Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item.getUri());
						startService(intent);
					}
				}
			}
			break;

		// Shares the chosen row rather than the playing track, using the same text as
		// buildNowPlayingText with the app title as fallback.
		case 4:
			Intent shareIntent = null;
			if (shareEnabled)
			{
				if (playlist != null)
				{
					AudioItem item = playlist.getItemAt(listIndex);
					if (item != null)
					{
						String playingItem = buildNowPlayingText(item);

						if (playingItem.length() == 0)
						{
							playingItem = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
						}

						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");

						shareIntent.putExtra(Intent.EXTRA_TEXT, playingItem);
					}
					else
					{
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			if (shareIntent != null)
				startActivity(shareIntent);
			break;

		// Stores the item and shows dialog 3; onPrepareDialog then picks the loader for it.
		case 6:
			if (playlist != null)
			{
				AudioItem item = playlist.getItemAt(listIndex);
				if (item != null)
				{
					item.getType().isLiveStream();
					trackInfoItem = item;
					showDialog(3);
				}
			}
			break;

		default:
			return super.onContextItemSelected(menuItem);
		}

		// Every group handled above reports the item as consumed.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		View view;
		// The controls come from a ViewStub; a null inflate result hides the stub so the list
		// keeps the space.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated controls keep the ids from their own layout.
			stub.setInflatedId(View.NO_ID);

			view = stub.inflate();
			if (view == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView textView = (TextView) view.findViewById(R.id.track_title);
				if (textView != null)
				{
					try
					{
						// A color the parser rejects leaves the title's default color in place.
						int color = ColorParser.parse("#bebebe");
						textView.setTextColor(color);
					}
					catch (IllegalArgumentException e) {}
				}
			}
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setup(actionBar, false, themeHelper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56946_background_image);

		View frosting = findViewById(R.id.background_frosting);
		// The frosting is a half-transparent dark overlay drawn over the background image.
		if (frosting != null)
			frosting.setBackgroundColor(0x7F333333);

		// Restores the track info fields, title and refresh flags saved by onSaveInstanceState,
		// under the same keys.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		listNeedsRefresh = false;

		// A new load or build starts only when the manager is neither loading nor expanding;
		// otherwise the running job's broadcast delivers the result, and only a fresh start
		// recomputes whether the list is expandable.
		if (!Radio56946_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(
				this,
				R.array.Radio56946_track_types,
				R.array.Radio56946_track_files
				);

			if (playlistExpandable)
			{
				needRefreshAction = true;
				// The maximum age is 0 when a track info dialog was open or pending, and otherwise
				// 86400000 ms, which is 24 hours.
				loadPlaylist(showingTrackInfo || trackInfoItem != null ? 0L : 86400000L);
			}
			else
			{
				// Playlists that need no expansion are built directly from the four resource
				// arrays and shown at once.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder
					.setFolder("Radio56946/radio_playlist_339320_315366_56946")
					.setResources(
						this,
						R.array.Radio56946_track_files,
						R.array.Radio56946_track_titles,
						R.array.Radio56946_track_descriptions,
						R.array.Radio56946_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();

				refreshListAdapter(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Radio56946_track_types,
						R.array.Radio56946_track_files);

				needRefreshAction = playlistExpandable;
			}

			if (Radio56946_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);
		AnalyticsHelper.init(this);

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast assumes the menu comes from the list registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// An invalid index adds no entries, which leaves only what the superclass added.
		int listIndex = info.position + listOffset;
		if (playlist == null || ! playlist.isValidIndex(listIndex))
			return;

		AudioItem item = playlist.getItemAt(listIndex);
		if (item != null)
		{
			menu.setHeaderTitle(item.getTitle());
			// Each entry's item id is the adapter position, and onContextItemSelected adds
			// listOffset to it again; the group id chooses the action there.
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		}
		else
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// The ringtone entry also needs phone service, matching the check in setRingtoneOrSound.
		if (ringtoneEnabled && hasPhoneService())
			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		if (notificationEnabled)
			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		if (alarmEnabled)
			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		if (shareEnabled)
			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		// Dialog 2 keeps its inflated view in trackInfoView, which onPrepareDialog fills and
		// onSaveInstanceState reads for the scroll position.
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkFlagListener(this))
				.setOnCancelListener(new DialogCancelFlagListener(this))
				.create();
			break;

		// Dialog 3 is an indeterminate progress shown while onPrepareDialog starts a detail
		// loader.
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new DialogCancelTaskListener(this));
			dialog = progress;
			break;

		case 0:
			dialog = DialogFactory.create(this);
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();

		// The screen menu is inflated before the default one, so its items come first.
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareOptionEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is applied now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		LifecycleTracker.onDestroy(this);
		super.onDestroy();

		AudioService service = this.audioService;

		if (loadTask != null)
		{
			// The detail loader is cancelled so its callback cannot reach this destroyed activity.
			loadTask.cancel(true);
			loadTask = null;
		}

		trackInfoItem = null;

		this.audioService = null;

		// Drawables are detached so the background bitmap is not held through the image view.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View view, int listPosition, long id)
	{
		int listIndex = listPosition + listOffset;
		// A negative index is ignored, although the default click handling still runs.
		if (listIndex >= 0)
			playTrack(listIndex);

		super.onListItemClick(lv, view, listPosition, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// Scroll and player state are saved before expanding, so refreshListAdapter can
			// restore the position once the new playlist arrives.
			savePlayerState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		// The shuffle items leave handled false, so ActionBarHelper and the superclass still see
		// them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		// Scrolls to the current track only when the service plays this playlist with a valid
		// index; every other case shows a toast, and the item always counts as handled.
		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService service = audioService;
				if (isServicePlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex()))
				{
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		LifecycleTracker.onPause(this);
		super.onPause();

		// Saving on every pause gives refreshListAdapter a recent scroll position to restore.
		savePlayerState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Dialog 2 fills five sections from the saved fields; an empty title uses the no-title
		// text, and every other empty field hides its heading, divider line and text.
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					if (trackTitle == null || trackTitle.length() <= 0)
						textView.setText(getString(R.string.track_has_no_title));
					else
						textView.setText(trackTitle);
				}

				View header = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0)
				{
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0)
				{
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0)
				{
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0)
				{
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0)
				{
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// The scroll restore is posted so it runs later on the UI thread,
							// after the description text has been set.
							Runnable r = new ScrollToPositionRunnable9(this, scrollView);
							scrollView.post(r);
						}
					}
				}
				else
				{
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			if (trackInfoItem != null)
			{
				// Chooses the detail loader by source: live streams and non-asset items load by
				// URI, and assets are opened as file descriptors.
				if (trackInfoItem.getType().isLiveStream())
				{
					AudioItem item = trackInfoItem;
					StreamMetadataListener2 errorCallback = new StreamMetadataListener2(this, item);
					RemoteInfoTask loader = new RemoteInfoTask(errorCallback);
					loadTask = loader;
					loader.execute(new String[] { item.getUri() });
				}
				else
				{
					AudioItem item = trackInfoItem;

					TrackInfoUpdate2 infoCallback = new TrackInfoUpdate2(this, item);

					if (item.isAsset())
					{
						AssetInfoTask loader = new AssetInfoTask(infoCallback);
						loadTask = loader;
						try
						{
							final AssetFileDescriptor afd;

							String filePath = item.getUri();
							// Asset paths are prefixed with the playlist folder, or with the
							// default folder when there is no playlist; for example, folder F and
							// URI a.mp3 give F/a.mp3, and an empty folder leaves the URI as it is.
							String folder = playlist != null ? playlist.getFolder() : "Radio56946/radio_playlist_339320_315366_56946";
							if (folder != null && !"".equals(folder))
								filePath = folder + '/' + filePath;

							afd = getAssets().openFd(filePath);
							loader.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException e)
						{
							e.printStackTrace();
							loadTask = null;
							trackInfoItem = null;

							if (handler != null)
							{
								handler.post(new ShowTrackInfoRunnable56946(this, item));
							}
						}
					}
					else
					{
						RemoteInfoTask2 loader = new RemoteInfoTask2(infoCallback);
						loadTask = loader;
						loader.execute(new String[] { item.getUri() });
					}
				}
			}
			else
			{
				if (handler != null)
				{
					handler.post(new TrackInfoErrorRunnable6(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only expandable playlists are refreshed on return: EXPANDED expands again, SAVED reloads
		// with a 24-hour age limit, and any other status does nothing.
		if (playlistExpandable)
		{
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio56946_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The state is kept until onResume, when the list view can apply it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			// The state is cleared so later resumes do not jump back to an old scroll position.
			listState = null;
		}

		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The list state is saved here and restored through onRestoreInstanceState and onResume.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while dialog 2 is showing with its view.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleTracker.onStart(this);

		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// The playback bind happens once per start cycle; onStop resets both flags so the next
		// start binds again.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start, and onStop unbinds it on every stop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is registered only when its field is null, and onStop nulls the fields, so
		// one registration exists per start.
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		// Syncs the controls with the service state at the end of every start.
		updatePlaybackUi();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// The playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio56946_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (refreshTask != null)
		{
			refreshTask.cancel(true);
			refreshTask = null;
		}

		// The flags reset only after an actual unbind, since serviceBound guards the unbindService
		// call.
		if (serviceBound)
		{
			unbindService(playbackConnection);
			serviceBound = false;
			bindRequested = false;
		}
		unbindService(cacheConnection);

		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		if (currentTimeView != null)
		{
			// Pending progress updates are removed so none run while stopped.
			currentTimeView.removeCallbacks(progressUpdater);
		}
		// The cached title view and seek bar are dropped so they are looked up again after the
		// next start.
		trackTitleView = null;
		progressBar = null;

		hideRefreshProgress();

		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = this.audioService;
	}

	/**
	 * Both are created with the activity: seekTicker is started and stopped by the ticker methods,
	 * and progressUpdater is posted from updatePlaybackUi.
	 */
	ProgressTicker2 seekTicker = new ProgressTicker2(new BlinkRunnable2(this));
	Runnable progressUpdater = new ProgressRunnable2(this);

	/**
	 * Acts only when the service plays this playlist: the title is set only when trackTitleView is
	 * null, the time comes from the service position (-1 shows "0:00"), and the buttons follow
	 * isPlaying.
	 */
	final void updatePlaybackUi()
	{
		if (audioService != null && isServicePlayingPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}

				int duration = audioService.getPosition();
				if (duration != -1)
					setCurrentTimeText(TimeFormatter.format(duration));
				else
					setCurrentTimeText("0:00");

				if (audioService.isPlaying() && currentTimeView != null)
				{
					// Removing before posting keeps at most one progress update pending, one
					// second ahead.
					currentTimeView.removeCallbacks(progressUpdater);
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{
				setCurrentTimeText("0:00");
			}

			updatePlayPauseVisibility(audioService.isPlaying());
		}
	}

	final void savePlaylist()
	{
		// The intent carries only the file name; the playlist itself goes to the manager through
		// its static current playlist, which is set before the service starts.
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.action.SAVE", null, this, Radio56946_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56946_playlist.json");
		Radio56946_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}
}
