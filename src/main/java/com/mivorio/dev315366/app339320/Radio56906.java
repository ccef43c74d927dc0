/*
 * Runs the radio playlist screen: a list of tracks with play, pause, stop, previous, next, shuffle
 * and repeat controls, backed by a bound audio service and an audio cache service. onCreate gets
 * the playlist in one of two ways. Expandable track resources go through the playlist manager
 * service, which loads a saved copy or expands the resources. Other playlists are built directly
 * from the track resource arrays. onStart binds both services and registers three broadcast
 * receivers, which call back into the package-visible fields and methods to update title, time,
 * seek bar and buttons; onStop saves, unbinds and unregisters them. Playback commands are intents
 * to the service's own class, sent after the activity's playlist has been handed to the service.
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

public class Radio56906 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Shared by every instance; onCreate asks it whether the action bar shows the logo on the list
	 * screen.
	 */
	private static ThemeHelper sStyleHelper = new ThemeHelper();
	
	/**
	 * Created once by showToast and reused, so a new message replaces the text of the visible
	 * toast rather than queuing another.
	 */
	private Toast toast = null;

	/**
	 * Builds share text for a track. The title is followed by a parenthesised list of whichever of
	 * album, artist and year are non-empty, then the URI when the track asks for it to be shared.
	 * With no title, the URI alone is used. For title "Song", no album, artist "Band" and year
	 * "1999", the text becomes "Song (Band, 1999)". The result always goes through the
	 * listening_to format string; for a null track the argument is empty.
	 */
	private String describeTrack(AudioItem track)
	{
		String desc = "";

		if (track != null)
		{
			desc = track.getTitle();
			if (desc == null)
				desc = "";
			boolean noDesc = desc.length() == 0;

			if (!noDesc)
			{
				String album = track.getAlbum();
				String artist = track.getArtist();
				String year = track.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear)
				{
					desc += " (";

					if (hasAlbum)
					{
						desc += album;

						if (hasArtist)
							desc += ", " + artist;

						if (hasYear)
							desc += ", " + year;
					}
					else if (hasArtist)
					{
						desc += artist;

						if (hasYear)
							desc += ", " + year;
					}
					else if (hasYear)
					{
						desc += year;
					}

					desc += ")";
				}
				// The URI is appended even when no metadata was added, with a space between.
				if (track.shouldShareUri())
				{
					if (desc.length() > 0)
						desc += " ";

					desc += track.getUri();
				}
			}
			else
			{
				// With no title, album, artist and year are skipped. The URI becomes the text only
				// when it is non-empty.
				String title = track.getUri();
				if (title != null && title.length() > 0)
					desc = track.getUri();
			}
		}

		return getString(R.string.listening_to, desc);
	}

	/**
	 * Checks, in this order: external storage is mounted, a playlist exists, the index is valid,
	 * the track is not a live stream and, for ringtones only, the device has a phone radio. Each
	 * failed check shows a long toast. If all pass, SetRingtoneService is started with the item,
	 * the playlist folder and the type. type must be one of the three RingtoneManager types,
	 * because the toast paths pass it to getTypeLabel, which throws otherwise.
	 */
	private void setAsRingtone(int index, int type)
	{
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				
				if (playlist.isValidIndex(index))
					item = playlist.getItem(index);
				
				if (item != null)
				{
					SourceType audioUri = item.getSourceType();

					if (audioUri.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else if (!isGsmPhone() && (type == RingtoneManager.TYPE_RINGTONE))
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Starts the playlist manager's LOAD action for this screen's playlist file, with maxAge as
	 * the MAX_AGE_MILLISECS extra. onCreate and onRestart pass one day, or zero when track info is
	 * pending. The playlist receiver handles the resulting broadcasts.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.action.LOAD", null, this, Radio56906_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
	
		startService(intent);
	}

	/**
	 * Shows the current playlist, creating the adapter on first use, then restores the scroll
	 * position that savePosition stored. If a refresh is flagged as pending, it starts the first
	 * track when the service is idle, or busy with a playlist that does not match. Every call ends
	 * by starting a new CacheSyncTask18 for this activity. Does nothing when the list view is
	 * null.
	 */
	void refreshList(ListView list)
	{
		if (list == null)
			return;

		// Create or update the adapter.
		if (getListAdapter() == null)
		{
			PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56906);
			setListAdapter(adapter);
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}

		// Restore scroll position.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			int index = preferences.getInt(LIST_INDEX, 0);
			int top = preferences.getInt(LIST_TOP, 0);
			// Row index and pixel offset of that row, both defaulting to 0, so a first run opens
			// at the top of the list.
			getListView().setSelectionFromTop(index, top);
		}
		
		if (pendingListRefresh && playlist != null && audioService != null)
		{
			boolean isInSync = playlist.matches(audioService.getPlaylist());
			if (audioService.isIdle() || (audioService.isBusy() && !isInSync))
				playTrack(0);
			
			pendingListRefresh = false;
		}

		// A new task is created on every refresh; the field keeps the latest one so onStop can
		// cancel it.
		expandTask = new CacheSyncTask18();
		expandTask.radio = this;
		expandTask.execute();
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which need not be
	 * the same object. It then stores the mode name under PLAYLIST_MODE in the shared preferences
	 * file and shows msg if non-empty. commit writes synchronously before returning.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg)
	{
		if (playlist != null)
			playlist.setPlaylistMode(mode);

		Playlist currentPlaylist = null;
		if (audioService != null)
			currentPlaylist = audioService.getPlaylist();

		if (currentPlaylist != null)
			currentPlaylist.setPlaylistMode(mode);

		SharedPreferences preferences = getSharedPreferences(PODCAST_PREFERENCES_FILENAME, MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0)
			showToast(msg);
	}


	/**
	 * Same pattern as setPlaylistMode, except the service takes the mode directly rather than
	 * through its playlist, and the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String msg)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);

		if (playlist != null)
			playlist.setRepeatMode(mode);

		SharedPreferences preferences = getSharedPreferences(PODCAST_PREFERENCES_FILENAME, MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0)
			showToast(msg);
	}

	/**
	 * Null or empty messages are ignored; otherwise the single short toast gets the new text and
	 * is shown again.
	 */
	private void showToast(String msg)
	{
		if (msg != null && msg.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

			if (toast != null)
			{
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is made visible. Pause shows only when playing is true and the
	 * service holds this playlist; in every other case play shows. Button views are looked up on
	 * first use and cached.
	 */
	void updatePlayButtons(boolean playing)
	{
		boolean isPlaying = playing && isPlayingThisPlaylist();
		
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up and caches the elapsed-time view on first use; if the layout has none, the text is
	 * dropped.
	 */
	void setElapsedText(String text)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	/**
	 * Makes index the playlist's current track, hands the playlist to the service and sends a play
	 * intent carrying the index, with autoplay turned off first. If the service is not bound yet,
	 * the same intent is also used to bind it; otherwise the now-playing controls are refreshed at
	 * once. Returns before touching the service when the adapter has no item at index.
	 */
	void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentTrack(index);
		}

		// An adapter must already be set here; refreshList is what installs it.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item == null)
			return;
		
		if (audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra(EXTRA_TRACK_INDEX, index);
			startService(intent);
			
			// Cleared so the next updateNowPlaying looks the view up again and resets the title
			// from the service's now-playing text.
			trackTitleView = null;
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateNowPlaying();
			}
		}
	}

	/**
	 * statusText is updated even when the view is missing. It is saved with the instance state and
	 * compared against the no-track string by the audio receiver.
	 */
	void setTrackTitle(String title)
	{
		statusText = title;
		
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Maps RingtoneManager's ringtone, notification and alarm types to their labels; any other
	 * value throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type)
	{
		String label;

		switch (type)
		{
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
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
	}

	/**
	 * Builds a playlist holding only this screen's fixed id, modes and owner, and publishes it as
	 * the manager's current playlist. It then starts the EXPAND action with the resource ids of
	 * the track arrays and the save-after-expanding flag. The spinner stays up until the playlist
	 * receiver gets PLAYLIST_EXPANDED or an expansion error. If the builder returns null, a toast
	 * is shown and the existing playlist is redrawn.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56906_PlaylistManager.class);

		PlaylistMode mode = getPlaylistMode();

		// Repeat is forced to OFF, as it is in the playlist receiver, while the current playlist
		// mode is carried over.
		Playlist playlist = new PlaylistBuilder(this).setId("Radio56906/radio_playlist_339320_315366_56906")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(mode)
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (playlist != null)
		{
			Radio56906_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56906_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56906_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56906_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56906_track_types);
			intent.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			
			showRefreshing();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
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
	 * Stores, in this activity's private preferences, the first visible row and its pixel offset
	 * for refreshList, and the playlist's player state name and current index. For a list whose
	 * row 12 is first and sits 30 pixels above the top, it stores index 12 and top -30.
	 */
	private void savePosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View firstVisible = getListView().getChildAt(0);
		// Zero when the list has no child views yet.
		int top = firstVisible == null ? 0 : firstVisible.getTop();
		
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt(LIST_INDEX, index);
				editor.putInt(LIST_TOP, top);
				
				if (playlist != null)
				{
					editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only when the service and the playlist both exist and the service's playlist matches
	 * this one; most UI updates are gated on it.
	 */
	final boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Decides whether playTrack binds or just updates the UI; onStop clears it together with
	 * bindRequested after unbinding.
	 */
	boolean serviceBound = false;
	/**
	 * Stops onStart and playTrack from issuing a second bind while one is outstanding.
	 */
	private boolean bindRequested = false;
	/**
	 * Holds bindService's return value for the cache service, so onStop unbinds only after a
	 * successful bind.
	 */
	private boolean cacheBound = false;

	/**
	 * Each flag gates both its context menu entry and its action in onContextItemSelected.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Decides in onCreateOptionsMenu whether the share item gets a share provider or is removed.
	 */
	private boolean shareVisible = false;

	/**
	 * Any phone radio counts. The result is false only for PHONE_TYPE_NONE, and true when the
	 * telephony service cannot be obtained.
	 */
	private boolean isGsmPhone()
	{
		boolean isGsm = true;

		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null)
		{
			int type = manager.getPhoneType();
			isGsm = type != TelephonyManager.PHONE_TYPE_NONE;
		}

		return isGsm;
	}

	/**
	 * Picks share text from the service's loaded track first. That text is the now-playing text
	 * unless it equals the no-track string, plus the URI when the item asks for it. Next comes the
	 * playlist's current track through describeTrack. Last is a listening-to line naming the app.
	 * The text is wrapped in a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent()
	{
		String text = "";
		if (audioService != null && audioService.hasTrackLoaded())
		{
			String title = audioService.getNowPlayingText();

			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri())
			{
				if (text.length() > 0)
					text += " ";

				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			AudioItem track = playlist.getCurrentItem();
			text = describeTrack(track);
		}

		if (text.length() == 0)
		{
			String appName = ActionBarHelper.getAppName(this, themeId);
			text = getString(R.string.listening_to, appName);
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		return shareIntent;
	}

	boolean timeBlinkVisible = false;
	/**
	 * Inflated in onCreateDialog for the track info dialog and filled in onPrepareDialog; its
	 * scroll offset is saved with the instance state.
	 */
	private View trackInfoView;
	/**
	 * Restored from saved state and checked before the track info dialog is filled.
	 */
	boolean trackInfoDialogShown;
	/**
	 * Track info values are saved and restored with the instance state. The info dialog hides the
	 * section of any value that is empty.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String streamStatus;
	String trackDescription;
	/**
	 * The running metadata task, kept so onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Track whose info was requested from the context menu. It is saved with the instance state so
	 * the request survives recreation, and it is read when the progress dialog is prepared.
	 */
	AudioItem pendingTrackItem;
	int trackInfoScrollY;
	TextView timeCurrentView;
	SeekBar seekBar;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	AudioService audioService;
	/**
	 * Replaced by the playlist receiver whenever the manager loads or expands a playlist.
	 */
	Playlist playlist;
	String statusText;
	/**
	 * Whether the track resources must go through the playlist manager. It chooses between loading
	 * and direct building in onCreate, and enables saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item.
	 */
	private boolean refreshNeeded;
	/**
	 * Remembers a spinner request made before the menu existed; onCreateOptionsMenu acts on it.
	 */
	private boolean progressWanted;
	boolean pendingListRefresh;
	/**
	 * Null until the options menu is built with refresh enabled, and null again when refresh is
	 * removed.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * The list view's saved state; onResume applies it once and clears it.
	 */
	private Parcelable listState;

	/**
	 * Puts an indeterminate progress view on the refresh item. If the menu has not been built yet,
	 * it sets progressWanted so onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshing()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWanted = false;
		}
		else
		{
			progressWanted = true;
		}
	}

	/**
	 * Clearing progressWanted also cancels a spinner request that is still waiting for the menu.
	 */
	final void hideRefreshing()
	{
		// Hide refresh action
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressWanted = false;
	}

	/**
	 * Keys in this activity's private preferences; savePosition writes them and refreshList reads
	 * the scroll pair back.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	private static final String CURRENT_TRACK = "currentTrack";
	private static final String PLAYER_STATE = "playerState";

	/**
	 * Keys in the shared preferences file named below, each holding an enum constant's name.
	 */
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

	/**
	 * File name passed to the playlist manager for loading, saving and expanding.
	 */
	private static final String PLAYLIST_FILENAME = "Radio56906_playlist.json";
	private static final String PODCAST_PREFERENCES_FILENAME = "com.mivorio.dev315366.app339320.AudioActivity";

	private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev315366.app339320.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev315366.app339320.extra.PLAYER_TYPE";
	private static final String EXTRA_FROM_URI = "com.mivorio.dev315366.app339320.extra.FROM_URI";
	private static final String EXTRA_AUTOPLAY = "com.mivorio.dev315366.app339320.extra.AUTOPLAY";
	/**
	 * Sent as the player type extra when binding the audio service and when starting play from the
	 * play button.
	 */
	private static final int AUDIO_SERVICE_TYPE = 3;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private static final String STATUS_TEXT = "StatusText";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Ids of the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
	 */
	private static final int ABOUT_APPLICATION_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;
		
	/**
	 * Only touches the UI when the service is playing this playlist; while playing it schedules
	 * positionUpdater to fire one second later.
	 */
	final void updateNowPlaying()
	{
		if (audioService != null)
		{
			if (isPlayingThisPlaylist())
			{
				if (audioService.hasTrackLoaded())
				{
					// The title is reset only when the cached view was cleared, as playTrack does,
					// so an existing title is kept otherwise.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
				
					int currentTime = audioService.getPosition();
					// A position of -1 means none is known and is shown as 0:00.
					if (currentTime != -1)
						setElapsedText(TimeFormatter.format(currentTime));
					else
						setElapsedText("0:00");
					
					if (audioService.isPlaying() && timeCurrentView != null)
					{
						// Removing before posting keeps at most one pending update, so repeated
						// calls do not stack runnables.
						timeCurrentView.removeCallbacks(positionUpdater);
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
				else
				{
					setElapsedText("0:00");
				}

				// Update the play/pause buttons.
				updatePlayButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The playlist is published as the manager's static current playlist before the SAVE intent
	 * starts, the same hand-off expandPlaylist uses.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.action.SAVE", null, this, Radio56906_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);

		// Set the playlist into the service for saving.
		Radio56906_PlaylistManager.setCurrentPlaylist(playlist);

		// Start the service to save it.
		startService(intent);
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * cache path that service gives for the URI.
	 */
	final boolean isTrackCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

	// Hands the given playlist to the audio service, carrying over its current track and player state.
	final void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null)
			{
				Playlist.sync();
				// Is there a different master playlist now?
				if (!currentPlaylist.sameAs((Object) playlist))
				{
					// When the service follows another playlist that does not match, the method
					// returns without handing the new one over.
					if (!currentPlaylist.matches(newPlaylist))
						return;

					// Starts from the service playlist's current index. If that is -1, or points
					// at an item other than the one playing, the playing item is looked up in the
					// new playlist, first as an item and then by URI. For example, a track playing
					// at index 4 that sits at index 2 in the new list gives 2.
					int trackNumber = currentPlaylist.getCurrentIndex();
					if (trackNumber == -1 || !AudioItem.isSame(currentPlaylist.getItem(trackNumber), audioService.getCurrentItem()))
					{
						AudioItem serviceTrack = audioService.getCurrentItem();
						if (serviceTrack != null)
						{
							trackNumber = newPlaylist.indexOf(serviceTrack);

							// If track number is invalid, compare by uri.
							if (trackNumber == -1)
								trackNumber = newPlaylist.indexOf(serviceTrack.getUri());
						}
						else
						{
							trackNumber = -1;
						}
					}

					// Sync the playlist's current track.
					if (newPlaylist.isValidIndex(trackNumber))
						newPlaylist.setCurrentTrack(trackNumber);
				}

				// Sync the playlist's player state.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}

			// Runs in every case except the early return, including when the service had no
			// playlist, in which case neither track nor state is carried over.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Acts only when both the ticker and the time view exist; it stops the ticker and forces the
	 * time view visible.
	 */
	final void stopBlinking()
	{
		if (progressTicker != null && timeCurrentView != null)
		{
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	final void startBlinking()
	{
		if (progressTicker != null)
			progressTicker.start();
	}

	/**
	 * Looks the seek bar up again when onStop has cleared it, then zeroes both the bar and the
	 * elapsed text.
	 */
	final void resetProgress()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);

		setElapsedText("0:00");
	}

	/**
	 * Helpers built with this activity: the two connections passed to bindService, the ticker
	 * driven by startBlinking and stopBlinking, and the runnable that updateNowPlaying posts.
	 */
	private ServiceConnection serviceConnection = new Radio56906AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Radio56906CacheConnection(this);
	ProgressTicker2 progressTicker = new ProgressTicker2(new Radio56906BlinkTask(this));
	Runnable positionUpdater = new Radio56906ProgressUpdater(this);
	/**
	 * Display rotation, read at the end of onCreate.
	 */
	private int rotation = -1;
	
	/**
	 * -1 until onCreate looks the theme up; passed to the action bar helper calls.
	 */
	int themeId = -1;
	/**
	 * Reread from the default play-mode preference in each onStart.
	 */
	private SourceType sourceType = SourceType.STREAM;

	/**
	 * Used by onPrepareDialog to post the track info and error runnables instead of running them
	 * inline.
	 */
	private final Handler uiHandler = new Handler();
	private CacheSyncTask18 expandTask;
	private Radio56906$AudioServiceReceiver serviceReceiver;
	private Radio56906$SetRingtoneReceiver ringtoneReceiver;
	private Radio56906$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Context menu group ids. The item id carries the row position, so onContextItemSelected
	 * switches on the group.
	 */
	private static final int RINGTONE_GROUP = 1;
	private static final int NOTIFICATION_GROUP = 2;
	private static final int ALARM_GROUP = 3;
	private static final int SHARE_GROUP = 4;
	private static final int TRACK_INFO_GROUP = 6;
	private static final int PLAY_NOW_GROUP = 11;
	private static final int CACHE_TRACK_GROUP = 12;
	private static final int CANCEL_DOWNLOAD_GROUP = 13;
	private static final int PLAY_GROUP = 14;
	private static final int TOGGLE_TRACK_GROUP = 15;
	private static final int PAUSE_GROUP = 16;
	private static final int STOP_GROUP = 17;
	private static final int RESET_GROUP = 18;
	private static final int DELETE_DOWNLOAD_GROUP = 19;

	/**
	 * Added to list positions to get playlist indexes, and subtracted when selecting a row by
	 * playlist index.
	 */
	private int listOffset;
	/**
	 * Maps the chosen item back to a playlist index and runs its group's action. The actions are:
	 * ringtone types, share, track info, download with or without playing, cancel or delete a
	 * download, play, pause, stop, and reset the saved position. Every known group reports handled
	 * even when its guard fails. Unknown groups and items with id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int index = item.getItemId();
		if (index == -1)
			return super.onContextItemSelected(item);

		// Adjust for header views.
		index = listOffset + index;

		boolean handled = false;

		switch (item.getGroupId())
		{
			case RINGTONE_GROUP:
			{
				if (ringtoneAllowed)
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				handled = true;
				break;
			}

			case NOTIFICATION_GROUP:
			{
				if (notificationAllowed)
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				handled = true;
				break;
			}

			case ALARM_GROUP:
			{
				if (alarmAllowed)
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				handled = true;
				break;
			}

			case SHARE_GROUP:
			{
				if (shareAllowed)
				{
					Intent shareIntent = null;

					if (playlist != null)
					{
						AudioItem track = playlist.getItem(index);
						if (track != null)
						{
							String text = describeTrack(track);
							if (text.length() == 0)
							{
								String appName = ActionBarHelper.getAppName(this, themeId);
								text = getString(R.string.listening_to, appName);
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

					// If we have an intent, send it.
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				handled = true;
				break;
			}

			case TRACK_INFO_GROUP:
			{
				if (playlist != null)
				{
					AudioItem track = playlist.getItem(index);
					if (track != null)
					{
						SourceType audioUri = track.getSourceType();
						boolean isLiveStream = audioUri.isLiveStream();
						// onPrepareDialog reads pendingTrackItem to start the lookup, so it is set
						// before showDialog.
						pendingTrackItem = track;
						showDialog(GETTING_TRACK_INFO_DIALOG_ID);
					}
				}
				handled = true;
				break;
			}

			case PLAY_NOW_GROUP:
			{
				if (playlist != null)
				{
					AudioItem track = playlist.getItem(index);
					if (track != null)
					{
						if (track.isDownloadable())
						{
							SourceType uri = track.getSourceType();
							if (!uri.isLiveStream())
							{
								if (audioCacheService != null)
								{
									// With the cache service bound, the download is requested
									// directly. Otherwise a DOWNLOAD intent starts the cache
									// service with autoplay on.
									audioCacheService.download(track.getUri(), false, true);
								}
								else
								{
									Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra(EXTRA_FROM_URI, track.getUri());
									intent.putExtra(EXTRA_AUTOPLAY, true);
									startService(intent);
								}
							}
						}
					}
				}
				handled = true;
				break;
			}

			case CACHE_TRACK_GROUP:
			{
				if (playlist != null)
				{
					AudioItem track = playlist.getItem(index);
					if (track != null)
					{
						if (track.isDownloadable())
						{
							SourceType uri = track.getSourceType();
							if (!uri.isLiveStream())
							{
								if (audioCacheService != null)
								{
									// Same as play-now, except autoplay is off on both paths.
									audioCacheService.download(track.getUri(), false, false);
								}
								else
								{
									Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra(EXTRA_FROM_URI, track.getUri());
									intent.putExtra(EXTRA_AUTOPLAY, false);
									startService(intent);
								}
							}
						}
					}
				}
				handled = true;
				break;
			}

			case CANCEL_DOWNLOAD_GROUP:
				if (playlist != null)
				{
					if (audioCacheService != null)
					{
						AudioItem track = playlist.getItem(index);
						if (track != null)
							audioCacheService.cancelDownload(track.getUri());
					}
				}
				handled = true;
				break;

			case PLAY_GROUP:
				playTrack(index);
				handled = true;
				break;

			// Toggle runs the same playTrack call as play.
			case TOGGLE_TRACK_GROUP:
				playTrack(index);
				handled = true;
				break;

			case PAUSE_GROUP:
				if (audioService != null && playlist != null)
				{
					boolean isThisPlaylistPlaying = playlist.matches(audioService.getPlaylist());
					boolean isThisTrackPlaying = isThisPlaylistPlaying && playlist.isCurrentTrack(index);

					// Pause applies only when the row is the current track of the playlist the
					// service is playing.
					if (isThisPlaylistPlaying && isThisTrackPlaying)
					{
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				handled = true;
				break;

			case STOP_GROUP:
				if (audioService != null && playlist != null)
				{
					boolean isThisPlaylistPlaying = playlist.matches(audioService.getPlaylist());
					boolean isThisTrackPlaying = isThisPlaylistPlaying && playlist.isCurrentTrack(index);

					if (isThisPlaylistPlaying && isThisTrackPlaying)
					{
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				handled = true;
				break;

			// When the row is the playing track, the service rewinds and the cache's stored
			// progress for the URI is set to 0. For any other row, only the cache progress is
			// zeroed, which needs the cache service. The list is redrawn only if something was
			// reset.
			case RESET_GROUP:
			{
				boolean reset = false;

				if (audioService != null && playlist != null)
				{
					boolean isThisPlaylistPlaying = playlist.matches(audioService.getPlaylist());
					boolean isThisTrackPlaying = isThisPlaylistPlaying && playlist.isCurrentTrack(index);
					if (isThisPlaylistPlaying && isThisTrackPlaying)
					{
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getUri(index), 0);
						reset = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUri(index), 0);
						reset = true;
					}
				}

				if (reset)
				{
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				handled = true;
				break;
			}

			case DELETE_DOWNLOAD_GROUP:
				if (playlist != null)
				{
					AudioItem track = playlist.getItem(index);
					if (track != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteCache(track.getUri());
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra(EXTRA_FROM_URI, track.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;

			default:
				return super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Inflates the radio controls into the stub, wires the play, pause and stop buttons, themes
	 * the action bar, registers the list for context menus, and draws the background. Saved state
	 * restores the track info and menu flags. Then the playlist is obtained. If the manager is
	 * already loading or expanding, the result arrives later by broadcast. If the resources are
	 * expandable, the saved copy is loaded. Otherwise the playlist is built from the resources and
	 * shown at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own id, so later findViewById lookups still reach
			// its children.
			stub.setInflatedId(View.NO_ID);
			View content = stub.inflate();
			if (content == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView titleView = (TextView) content.findViewById(R.id.track_title);
				if (titleView != null)
				{
					// If the color cannot be parsed, the layout's own text color stays.
					try
					{
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// Ignore can't parse color
					}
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
		{
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, sStyleHelper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();

		// Attach context menu to track entries.
		registerForContextMenu(listView);

		backgroundImageView = (ImageView) findViewById(R.id.background_image);
		if (backgroundImageView != null)
		{
			BitmapLoader.loadBitmapInto(backgroundImageView, getResources(), R.drawable.radio56906_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			int fillColor = 2134061875;
			frosting.setBackgroundColor(fillColor);
		}

		boolean trackInfoPending;
		if (savedInstanceState != null)
		{
			// Restore track info from saved instance.
			trackInfoDialogShown = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// A pending lookup counts as the dialog being shown, which makes the playlist load
			// below use a max age of 0.
			trackInfoPending = pendingTrackItem != null ? true : trackInfoDialogShown;
			trackTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			streamStatus = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null)
				setTrackTitle(statusText);		
			progressWanted = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			refreshNeeded = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		else
		{
			trackInfoPending = false;
		}

		pendingListRefresh = false;

		if (Radio56906_PlaylistManager.isLoadingOrExpanding(this))
		{
			// After recreation the saved flags are kept; on a fresh start the expandable check
			// still runs, so the refresh item is kept while the manager works.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio56906_track_types, R.array.Radio56906_track_files);
				refreshNeeded = playlistExpandable;
			}
			if (Radio56906_PlaylistManager.isExpanding(this))
				showRefreshing();
		}
		else
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio56906_track_types, R.array.Radio56906_track_files);
			if (playlistExpandable)
			{
				refreshNeeded = true;
				// One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
				long maxAge = 24 * 3600 * 1000L;
				if (trackInfoDialogShown || trackInfoPending)
					maxAge = 0;
				loadPlaylist(maxAge);
			}
			else
			{
				PlaylistBuilder builder = new PlaylistBuilder(this);

				playlist = builder.setId("Radio56906/radio_playlist_339320_315366_56906").setTrackResources(this, R.array.Radio56906_track_files,
								R.array.Radio56906_track_titles, R.array.Radio56906_track_descriptions, R.array.Radio56906_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

				// Refresh the list.
				refreshList(listView);
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);
		AnalyticsHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
				rotation = display.getRotation();
		}
	}

	/**
	 * Builds the menu for a long-pressed row. Item ids carry the list position, which
	 * onContextItemSelected offsets again. Track info appears only when the row has an item, and
	 * the ringtone entry also needs a phone radio. Rows outside the playlist get no header or
	 * entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Adjust for header views.
		int index = listOffset + info.position;

		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);

			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(TRACK_INFO_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (ringtoneAllowed && isGsmPhone())
				menu.add(RINGTONE_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
				menu.add(NOTIFICATION_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(ALARM_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(SHARE_GROUP, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Creates each managed dialog once. Activity calls onPrepareDialog before every showing, and
	 * that is where the contents are filled.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case ABOUT_APPLICATION_DIALOG_ID:
				dialog = DialogFactory.createAboutDialog(this);
				break;

			case TRACK_INFO_DIALOG_ID:
			{
				// Create our dialog's view.
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				// Create our alert dialog object.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				builder.setPositiveButton(android.R.string.ok, new Radio56906ClickListener(this));
				builder.setOnCancelListener(new Radio56906DismissListener(this));
				dialog = builder.create();
				break;
			}

			case GETTING_TRACK_INFO_DIALOG_ID:
			{
				// Create the progress dialog.
				ProgressDialog progDialog = new ProgressDialog(this);

				dialog = progDialog;

				String message = getString(R.string.getting_track_info);
				progDialog.setMessage(message);
				progDialog.setIndeterminate(true);
				progDialog.setOnCancelListener(new Radio56906CancelTaskListener(this));

				break;
			}

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Inflates the radio menu, then either gives the share item a provider with a freshly built
	 * intent or removes it, then inflates the default menu. The refresh item is kept and stored
	 * only when refreshNeeded is set. A spinner requested earlier is shown at this point.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareVisible)
		{
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null)
			{
				// The share text reflects the track at the time the menu is built.
				ShareActionProvider provider = (ShareActionProvider) menuItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(buildShareIntent());
			}
		}
		else
			menu.removeItem(R.id.share);
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (refreshNeeded)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressWanted)
			{
				showRefreshing();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track info task and drops the references to the service, the pending
	 * item and the background image's drawables. Unbinding itself happens in onStop.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleTracker.onDestroy(this);
		
		super.onDestroy();
		
		AudioService service = audioService;

		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackItem = null;

		audioService = null;
		if (backgroundImageView != null)
		{
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	/**
	 * Tapping a row plays it; an index that is negative after the offset is ignored.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		// Adjust for header views.
		int index = position + listOffset;

		if (index >= 0)
			playTrack(index);

		super.onListItemClick(list, view, position, id);
	}

	/**
	 * The shuffle items change the mode but leave handled false, so the action bar helper and the
	 * superclass still see them. The repeat items count as handled only when a playlist exists.
	 * Going to the current track needs this playlist playing with a valid current index; otherwise
	 * a no-current-track toast is shown.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;

			case R.id.refresh:
				savePosition();
				expandPlaylist();
				handled = true;
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;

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

			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService service = audioService;
					if (service != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex()))
					{
						// Subtracting listOffset turns the playlist index back into a list
						// position.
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

		if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))
			return true;

		return false;
	}

	/**
	 * The scroll position and playback state are saved on every pause, so refreshList can restore
	 * them.
	 */
	@Override
	protected void onPause()
	{
		LifecycleTracker.onPause(this);
		super.onPause();
		
		savePosition();
		
		retainingConfig = false;
	}

	/**
	 * For the track info dialog, it fills each section from the track fields and hides the
	 * heading, rule and text of any empty one. It also restores the description's scroll offset.
	 * For the progress dialog, it starts a lookup for pendingTrackItem. A live stream gets a
	 * remote stream info task, a bundled asset an asset task, and anything else a remote metadata
	 * task; the callback receives this activity and the item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
			case TRACK_INFO_DIALOG_ID:
				if (trackInfoDialogShown && trackInfoView != null)
				{
					TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleView != null)
					{
						if (trackTitle != null && trackTitle.length() > 0)
							titleView.setText(trackTitle);
						else
							titleView.setText(getString(R.string.track_has_no_title));
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackArtist != null && trackArtist.length() > 0)
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if (artistView != null)
						{
							artistView.setText(trackArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if (artistLine != null)
							artistLine.setVisibility(View.GONE);
						if (artistView != null)
							artistView.setVisibility(View.GONE);
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackAlbum != null && trackAlbum.length() > 0)
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if (albumView != null)
						{
							albumView.setText(trackAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if (albumLine != null)
							albumLine.setVisibility(View.GONE);
						if (albumView != null)
							albumView.setVisibility(View.GONE);
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackYear != null && trackYear.length() > 0)
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if (yearView != null)
						{
							yearView.setText(trackYear);
							yearView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if (yearLine != null)
							yearLine.setVisibility(View.GONE);
						if (yearView != null)
							yearView.setVisibility(View.GONE);
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (streamStatus != null && streamStatus.length() > 0)
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastView != null)
						{
							shoutcastView.setText(streamStatus);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if (shoutcastView != null)
							shoutcastView.setVisibility(View.GONE);
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackDescription != null && trackDescription.length() > 0)
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionView != null)
						{
							descriptionView.setText(trackDescription);
							descriptionView.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								scrollView.post(new Radio56906ScrollRunnable(this, scrollView));
							}
						}
					}
					else
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if (descriptionView != null)
							descriptionView.setVisibility(View.GONE);
					}
				}
				break;

			case GETTING_TRACK_INFO_DIALOG_ID:
				// Without a pending item, no lookup starts and an error toast runnable is posted
				// instead.
				AudioItem localItem = pendingTrackItem;
				if (localItem != null)
				{
					SourceType audioUri = localItem.getSourceType();
					boolean isLiveStream = audioUri.isLiveStream();
					if (isLiveStream)
					{
						pendingTrackItem = localItem;
						Radio56906StreamInfoCallback callback = new Radio56906StreamInfoCallback(this, localItem);
						RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
						trackInfoTask = remoteTask;
						remoteTask.execute(new String[] { localItem.getUri() });
					}
					else
					{
						pendingTrackItem = localItem;
						Radio56906MetadataCallback callback = new Radio56906MetadataCallback(this, localItem);

						if (localItem.isAsset())
						{
							AssetInfoTask assetTask = new AssetInfoTask(callback);
							trackInfoTask = assetTask;

							try
							{
								String trackName = localItem.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								// The asset path is relative to the playlist folder when one is
								// set; folder "radio" and URI "a.mp3" open "radio/a.mp3".
								if (folder != null && !"".equals(folder))
									trackName = folder + "/" + trackName;
								AssetManager assetManager = getAssets();
								AssetFileDescriptor desc = assetManager.openFd(trackName);
								assetTask.execute(new AssetFileDescriptor[] { desc });
							}
							catch (IOException e)
							{
								// If the asset cannot be opened, the task and the pending item are
								// dropped, and a Radio56906ShowTrackInfoTask for the item is
								// posted.
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackItem = null;
								if (uiHandler != null)
								{
									 uiHandler.post(new Radio56906ShowTrackInfoTask(this, localItem));
								}
							}
						}
						else
						{
							RemoteInfoTask2 remoteTask = new RemoteInfoTask2(callback);
							trackInfoTask = remoteTask;
							remoteTask.execute(new String[] { localItem.getUri() });
						}

					}
				}
				else if (uiHandler != null)
					uiHandler.post(new Radio56906TrackInfoErrorToast(this));

				break;
		}
	}

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	private ImageView backgroundImageView;		

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, re-reads the manager's stored status. EXPANDED starts a new
	 * expansion, SAVED reloads the saved copy up to a day old, and any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistExpandable)
		{
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio56906_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
			{
				long maxAge = 24 * 3600 * 1000L;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Restore scroll position.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration-change retain; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state, the track info request and values, the info dialog's scroll offset
	 * while it is shown, the menu flags and the title text, under the keys that onCreate and
	 * onRestoreInstanceState read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		
		// Save track info in our bundle
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null)
			outState.putParcelable(GETTING_TRACK_INFO, pendingTrackItem);
		outState.putBoolean(SHOWING_TRACK_INFO, trackInfoDialogShown);
		if (trackInfoDialogShown && trackInfoView != null)
		{
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null)
			{
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackTitle);
		outState.putString(TRACK_INFO_ALBUM, trackAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackArtist);
		outState.putString(TRACK_INFO_YEAR, trackYear);
		outState.putString(TRACK_INFO_SHOUTCAST, streamStatus);
		outState.putString(TRACK_INFO_DESCRIPTION, trackDescription);
		
		// Start progress when we get the option menu.
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressWanted);
		
		outState.putBoolean(NEED_REFRESH_ACTION, refreshNeeded);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Binds the audio service with the START action and player type unless a bind is already done
	 * or requested. It binds the cache service, registers the audio, ringtone and playlist
	 * receivers that are not yet registered, then refreshes the now-playing controls. onStop
	 * undoes every step.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
	
		LifecycleTracker.onStart(this);
		ActionBarHelper.refreshActionBar(getSupportActionBar(), themeId);
		sourceType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			
			Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			intent.putExtra(EXTRA_PLAYER_TYPE, AUDIO_SERVICE_TYPE);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Retried on each start until a bind succeeds.
		if (!cacheBound)
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		if (serviceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			serviceReceiver = new Radio56906$AudioServiceReceiver(this);
			if (serviceReceiver != null)
				registerReceiver(serviceReceiver, filter);
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Radio56906$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Radio56906$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
		
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It cancels
	 * the cache sync task, unbinds both services and unregisters all three receivers. It then
	 * stops the position updates and forgets views that later calls look up again. hideRefreshing
	 * also drops any spinner request still waiting.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (playlistExpandable && !Radio56906_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		
		if (expandTask != null)
		{
			expandTask.cancel(true);
			expandTask = null;
		}
		
		if (serviceBound)
		{
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheBound)
		{
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}

		if (serviceReceiver != null)
		{
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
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

		if (timeCurrentView != null)
		{
			// The runnable was posted on this view, so it is removed through the same view before
			// the reference matters.
			timeCurrentView.removeCallbacks(positionUpdater);
		}
		// Forget any UI elements.
		trackTitleView = null;
		seekBar = null;

		hideRefreshing();

		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	@Override
	public void onBackPressed()
	{
		LifecycleTracker.onBackPressed(this);
		
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Play hands the playlist to the service and plays its current index, or 0 without a playlist.
	 * Previous and next go to the service only while it plays this playlist; otherwise they move
	 * the playlist's current track and redraw the list. Shuffle toggles between sequential and
	 * shuffle. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
	 */
	@Override
	public void onClick(View view)
	{
		if (view == null)
			return;

		int id = view.getId();
		
		if (id == R.id.play)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
				intent.putExtra(EXTRA_PLAYER_TYPE, AUDIO_SERVICE_TYPE);
				startService(intent);
			}
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.prev)
		{
			if (isPlayingThisPlaylist())
			{
				startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
			}
			else if (playlist != null)
			{
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next)
		{
			if (isPlayingThisPlaylist())
			{
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			}
			else if (playlist != null)
			{
				playlist.next(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle_box)
		{
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
			{
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			}
			else
			{
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
		}
		else if (id == R.id.indicator_repeat_box)
		{
			// With no playlist the cycle starts as if repeat were OFF, so the first tap sets
			// ONE_TRACK.
			switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF)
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
}
