/*
 * A list screen that shows a playlist of tracks, drives a separately running audio service through
 * start-service intents, and updates its controls from that service's broadcasts. Playlist data
 * comes straight from array resources or, when the tracks are expandable, from a playlist manager
 * service that loads, expands and saves it and reports back by broadcast. onStart binds the audio
 * and cache services and registers three receivers; onStop saves the playlist, unbinds and
 * unregisters, so every start is paired with a stop. Fields such as playlist, audioService,
 * seekBar and statusText are package-visible so the receivers and helper classes can read and
 * change them. Track info is fetched while progress dialog 3 shows and is displayed in dialog 2,
 * and its fields are kept across restarts in the saved instance state.
 */
package com.mivorio.dev315366.app339320;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio56916 extends SherlockListActivity implements View.OnClickListener
{

	private static boolean firstLaunch = true;

	/**
	 * Shared by all instances; onCreate asks it whether the action bar uses a logo on the "list"
	 * screen.
	 */
	private static ThemeHelper sharedHelper = new ThemeHelper();
	/**
	 * Name given both to the playlist built in onCreate and to the empty one that expandPlaylist
	 * hands to the playlist manager, so both describe the same list.
	 */
	private static final String PLAYLIST_RES_NAME = "Radio56916/radio_playlist_339320_315366_56916";

	private Radio56916$PlaylistManagerReceiver playlistReceiver;
	private TrackInfoTask expandTask;

	// Track info dialog
	private View trackInfoView;
	/**
	 * The track info fields are shown by onPrepareDialog for dialog 2 and are copied into the
	 * saved state. trackInfoScrollY is the description scroll offset that is restored after a
	 * restart.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is set by the track-info context entry, read when
	 * dialog 3 is prepared, and saved as GettingTrackInfo so a restart can resume the fetch.
	 */
	AudioItem pendingItem;
	/**
	 * The running info task; onDestroy cancels it with interruption.
	 */
	android.os.AsyncTask infoTask;
	/**
	 * True when the track resources can be expanded by the playlist manager. It decides whether
	 * onRestart reloads the playlist and whether onStop saves it.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updateListView call may start track 0 and then clears the flag. onCreate
	 * starts it as false.
	 */
	boolean needsPlaylistSync;
	private boolean retainingConfig;

	// Playlist state
	private Parcelable listState;
	/**
	 * The refresh action item. It is held only while the refresh action is in the menu, so its
	 * spinner can be switched on and off.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner was requested before the menu existed. onCreateOptionsMenu replays the
	 * request, and the flag is saved across restarts.
	 */
	private boolean refreshPending;
	/**
	 * Whether the options menu keeps the refresh item; it is true for expandable playlists.
	 */
	private boolean needsRefreshAction;
	/**
	 * True while the track info dialog is showing. It is saved so the dialog contents survive a
	 * restart.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to a list row position to get a playlist index, and subtracted again in
	 * goto_current_track to go the other way.
	 */
	private int listOffset;

	// Ties together cache of audio files, with track titles & other info
	Playlist playlist;
	PendingTask playlistHelper;

	// Button bar for controlling the player
	SeekBar seekBar;
	/**
	 * Looked up lazily by setCurrentTime. stopTimeBlink does nothing until this view has been
	 * found.
	 */
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing. It is saved
	 * across restarts, and the receivers compare it with the no_track prompt.
	 */
	String statusText;
	/**
	 * The bound audio service, or null before binding and after onDestroy. Most controls check it
	 * first.
	 */
	AudioService audioService;
	private Radio56916$AudioServiceReceiver audioServiceReceiver;
	boolean serviceFlag;
	/**
	 * The bound cache service, or null. Download and delete fall back to start-service intents
	 * when it is null, while cancel is skipped.
	 */
	AudioCacheService audioCacheService;
	private Radio56916$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means not yet resolved; onCreate reads the id from ActionBarHelper the first time.
	 */
	int audioSourceId = -1;

	// Type of player selected (default is stream)
	private SourceType playerType = SourceType.STREAM;

	// Toast for the shuffle & repeat indicators
	private Toast toast = null;
	/**
	 * serviceBound is cleared in onStop after unbinding. serviceBinding marks a bind request that
	 * has already been sent, so onStart and playTrack do not bind a second time.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean contextRingtoneEnabled = false;
	private boolean contextNotificationEnabled = false;
	private boolean contextAlarmEnabled = false;
	private boolean contextShareEnabled = true;
	private boolean shareActionEnabled = false;
	boolean blinkVisible = false;

	// Handler used to update the UI
	private final Handler uiHandler = new Handler();
	/**
	 * Rotation of the default display, read in onCreate; it is -1 until then.
	 */
	private int displayRotation = -1;
	private ServiceConnection audioConnection = new PlaylistServiceConnection(this);
	private ServiceConnection cacheConnection = new PlaylistCacheServiceConnection(this);
	/**
	 * Drives the blinking current-time label through startTimeBlink and stopTimeBlink.
	 */
	ProgressTicker2 playbackPoller = new ProgressTicker2(new PlaylistBlinkRunnable(this));
	/**
	 * Posted on the time view one second ahead by updateNowPlaying while playback runs, and
	 * removed in onStop.
	 */
	Runnable progressUpdater = new PlaylistProgressRunnable(this);

	/**
	 * Builds the "listening to" line for an item: the title, then up to three non-empty extras in
	 * parentheses, then the URI when the item asks for it. For example, title Song with extras
	 * Live, empty and 2 gives "Song (Live, 2)". With no title the URI alone is used, or an empty
	 * string when the URI is empty too. A null item also puts an empty string into the template.
	 */
	private String getListeningText(AudioItem item)
	{
		// Get track title
		String title = "";
		if (item != null)
		{
			title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				// Found track title, also get optional extension text
				String ext1 = item.getFirstExtra();
				String ext2 = item.getSecondExtra();
				String ext3 = item.getThirdExtra();
				boolean hasExt1 = (ext1 != null && ext1.length() > 0);
				boolean hasExt2 = (ext2 != null && ext2.length() > 0);
				boolean hasExt3 = (ext3 != null && ext3.length() > 0);

				// Check if we need to append " (ext)" or " (ext1, ext2)" or
				// " (ext1, ext2, ext3)"
				if (hasExt1 || hasExt2 || hasExt3)
				{
					title += " (";
					// Every extra after the first one present is preceded by a comma, so a missing
					// extra leaves no stray separator.
					if (hasExt1)
					{
						title += ext1;

						if (hasExt2)
						{
							title += ", " + ext2;
						}

						if (hasExt3)
						{
							title += ", " + ext3;
						}
					}
					else if (hasExt2)
					{
						title += ext2;

						if (hasExt3)
						{
							title += ", " + ext3;
						}
					}
					else if (hasExt3)
					{
						title += ext3;
					}

					title += ")";
				}

				// Here the title is never empty, so the space is always added. With an empty
				// title, the branch below uses the URI instead.
				if (item.isUriShown())
				{
					// Append the track URI after the title
					if (title.length() > 0)
					{
						title += " ";
					}
					title += item.getUri();
				}
			}
			else
			{
				title = item.getUri();
				if (title != null && title.length() > 0)
				{
					title = item.getUri();
				}
				else
				{
					title = "";
				}
			}
		}

		// The result always goes through the listening_to format, even when title is empty.
		return getString(R.string.listening_to, title);
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the track is not a live stream, and telephony is present when a ringtone is asked for. The
	 * first check that fails shows a toast. type must be one of the three RingtoneManager types,
	 * because getTypeName throws for any other value.
	 */
	private void setRingtoneFromTrack(int item, int type)
	{
		// Start SetRingtoneService to copy current selected track to ringtone folder and set it as the ringtone
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			// Check if we have a playlist and a valid track number
			if (playlist != null)
			{
				AudioItem audioItem = null;
				// An invalid index leaves audioItem null and ends in the could-not-get-item toast.
				if (playlist.isValidIndex(item))
				{
					audioItem = playlist.getItem(item);
				}

				if (audioItem != null)
				{
					if (audioItem.getSource().isLiveStream())
					{
						// Live streams can't be set as ringtone
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						// Ringtones can only be set if there is a telephony system
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// Start service to perform the copy to the system directory
						Intent intent = new Intent(this, SetRingtoneService.class);
						// The item, the playlist folder and the ringtone type travel as extras to
						// SetRingtoneService. Its broadcasts are heard by the ringtone receiver
						// registered in onStart.
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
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
			// No SD card
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * maxAge is in milliseconds. Callers pass 86400000 (24 × 60 × 60 × 1000, one day) or 0. The
	 * playlist receiver listens for the manager's loaded and not-loaded broadcasts.
	 */
	private void loadPlaylist(long maxAge)
	{
		// Start an intent to make the playlist service load the current playlist from the filesystem
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56916.PlaylistManager.action.LOAD", null, this, Radio56916_PlaylistManager.class);
		// Load, expand and save all pass this same file name.
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56916_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * On the first call it creates the adapter; later calls only swap in the current playlist, so
	 * the existing adapter is kept. It then restores the row and pixel offset that savePosition
	 * stored. Once per needsPlaylistSync request, it starts track 0 when the service is idle or
	 * busy with another playlist. A null listView skips everything, but the restore step uses
	 * getListView() rather than the argument.
	 */
	void updateListView(ListView listView)
	{
		if (listView != null)
		{
			// Verify the playlist has been initialized
			if (getListAdapter() == null)
			{
				// Instantiate the new ListAdapter
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56916));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			// Restore playlist state
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				// listIndex and listTop are written by savePosition. On a first run both default
				// to 0, which is the top of the list.
				int position = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}

			// Sync up playlist with current audio service playlist
			if (needsPlaylistSync && playlist != null && audioService != null)
			{
				// Check if playlist is currently playing
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());

				// && binds tighter than ||, so this plays when the service is idle, or when it is
				// active on a different playlist. An active service already on this playlist is
				// left alone.
				if (audioService.isIdle() || audioService.isActive() && !playingThisPlaylist)
				{
					playTrack(0);
				}
				// Cleared after one attempt, whatever the outcome.
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and, separately, to the service's playlist,
	 * which may be a different object. It then stores the mode name under PLAYLIST_MODE. commit
	 * writes synchronously. A null or empty message shows no toast, which is how the options menu
	 * calls it.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		// Change the playlist mode (SEQUENTIAL or SHUFFLE)
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}

		Playlist currentPlaylist = null;
		if (audioService != null)
		{
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null)
		{
			currentPlaylist.setPlaylistMode(mode);
		}

		// Same preferences file and naming scheme as setRepeatMode, keyed by the enum name.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Display toast text to indicate shuffle on or off
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Unlike setPlaylistMode, the repeat mode goes to the service itself rather than to its
	 * playlist, then to the activity's playlist, and is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		// Change the playlist repeat mode (OFF, ONE_TRACK, ALL_TRACKS)
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		// Display toast text to indicate the repeat mode
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * One Toast is created on first use and reused, so each new message replaces the text of the
	 * same toast instead of building another.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Play and pause are exclusive. Pause shows only when isPlaying is true and the service is on
	 * this playlist; otherwise play shows. Buttons are looked up while still null, and the stop
	 * button is not touched.
	 */
	void updatePlayButtons(boolean isPlaying)
	{
		// Check if current service playlist is same as current activity playlist
		boolean playingThisPlaylist = isPlaying && isPlayingPlaylist();

		// If this playlist's music is playing, remove the Play button
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (playingThisPlaylist)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (playingThisPlaylist)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The null and empty checks run first, so getCachePath is only called with a real URI. Without
	 * a bound cache service, every track counts as not cached.
	 */
	boolean isCached(String uri)
	{
		// Check whether the cache service holds a local copy of the track
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * Called when the user picks something in the list
	 * of audio tracks.
	 * @param position Position in playlist, starting with 0.
	 */
	void playTrack(int position)
	{
		// The playlist cursor moves even when the service is not yet bound, so the list highlight
		// follows the tap.
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}

		// A list adapter must already be set, because its getItem is called without a check. With
		// no service, nothing is started.
		if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null)
		{
			// Initialize the audio player service with current playlist (or null)
			audioService.setPlaylist(playlist);
			// Every play intent sent from this class is preceded by setPlaylist and then release.
			audioService.release();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			// Specify index (0-based) of track to start playing
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);

			// Start audio playback and set track information when broadcast receiver detects playback
			startService(intent);

			// Remove track information when starting new track
			trackTitleView = null;
			// Clearing trackTitleView above also makes updateNowPlaying rewrite the title, because
			// it only sets the title while that view is null. When the service is unbound, the
			// same play intent is used to bind, and serviceBinding stops onStart from binding
			// again.
			if (!serviceBound)
			{
				// Bind to the audio service using the connection object
				serviceBinding = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
			else
			{
				// Update Now Playing text with current track title
				updateNowPlaying();
			}
		}
	}

	/**
	 * Points the service at currentPlaylist while carrying over the current track and the player
	 * state. If the service's old playlist is not the same as the activity's playlist and does not
	 * match currentPlaylist, the method returns early and the service keeps its playlist.
	 * Otherwise the old index is kept when it still names the item the service is playing. If not,
	 * the playing item is looked up in currentPlaylist, first as an item and then by URI. Example:
	 * old index 3, but the playing item sits at 5 in the new list, so index becomes 5.
	 */
	void syncPlayerPlaylist(Playlist currentPlaylist)
	{
		if (audioService != null && currentPlaylist != null)
		{
			// Check if service was playing this playlist before
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null)
			{
				Playlist.sync();

				if (!oldPlaylist.isSameAs(playlist))
				{
					if (!oldPlaylist.matches(currentPlaylist))
					{
						return;
					}

					// Set index to last known track (if any), unless same track is playing
					int index = oldPlaylist.getCurrentIndex();
					// -1 means the old playlist had no current track.
					if (index == -1 || !AudioItem.areSame(oldPlaylist.getItem(index), audioService.getCurrentItem()))
					{
						// Try to find index of same item now playing
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							index = currentPlaylist.indexOfItem(item);
							if (index == -1)
							{
								// Try to find index by track URI
								index = currentPlaylist.indexOfUri(item.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}

					// Make sure index points to a real track
					if (currentPlaylist.isValidIndex(index))
					{
						currentPlaylist.setCurrentIndex(index);
					}
				}

				// The player state is copied whenever an old playlist existed, including when
				// isSameAs was true.
				currentPlaylist.setPlayerState(audioService.getPlayerState());
			}

			// Switch playlist to the current playlist
			audioService.setPlaylist(currentPlaylist);
			audioService.release();
		}
	}

	/**
	 * Looks up the time view once and caches it. The text is dropped when the layout has no such
	 * view.
	 */
	void setCurrentTime(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value.
	 */
	private String getTypeName(int type)
	{
		String typeName;
		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeName;
	}

	/**
	 * statusText is updated before the view lookup, so the text survives in saved state even when
	 * the view is missing.
	 */
	void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a playlist without tracks, registers it as the manager's current playlist, and starts
	 * the EXPAND action. The intent carries the four track resource arrays and asks for a save
	 * after expanding. The playlist receiver installs the result on PLAYLIST_EXPANDED and hides
	 * the spinner started here.
	 */
	final void expandPlaylist()
	{
		// Start an intent to make the playlist service expand the playlist from the resources
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56916.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56916_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist newPlaylist = builder.setName(PLAYLIST_RES_NAME)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();
		if (newPlaylist != null)
		{
			// Set before the service is started, so the manager's current playlist is already this
			// one when the intent is sent.
			Radio56916_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56916_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56916_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56916_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56916_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56916_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			// A failed build keeps the existing playlist and only refreshes the list with it.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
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
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset. For example, row 4 scrolled 12 px up
	 * gives listIndex 4 and listTop -12. An empty list has no child, so top is 0. With a playlist,
	 * its player state name and current index are stored too, so that state must be non-null.
	 */
	private void savePosition()
	{
		// Save playlist state
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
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

	/**
	 * Many controls depend on this check. It is true only when both objects exist and the
	 * activity's playlist matches the one the service holds.
	 */
	final boolean isPlayingPlaylist()
	{
		// Check if current service playlist is same as current activity playlist
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	void stopTimeBlink()
	{
		// Stop blinking and leave the current time visible
		if (playbackPoller != null && timeCurrentView != null)
		{
			playbackPoller.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as telephony present; only a reported phone type of NONE
	 * blocks ringtones.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The text comes from the service's current track when it has one, skipping the no_track
	 * prompt and adding the URI when the item shows it. Failing that, it comes from the selected
	 * playlist item. When both give nothing, it names the audio source. The result is a plain-text
	 * ACTION_SEND intent.
	 */
	private Intent createShareIntent()
	{
		String text = "";
		if (audioService != null && audioService.hasTrack())
		{
			// Get the name of the current playing track
			String trackName = audioService.getTrackTitle();
			if (trackName != null && trackName.length() > 0
					&& !trackName.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, trackName);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShown())
			{
				if (text.length() > 0)
				{
					text += " ";
				}
				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			// Get the name of the currently selected track
			text = getListeningText(playlist.getCurrentItem());
		}

		// Reached when the service has a track but only the no_track title and no shown URI, or
		// when there is no selected track either.
		if (text.length() == 0)
		{
			text = getString(R.string.listening_to, ActionBarHelper.getSourceName(this, audioSourceId));
		}

		// Create new ACTION_SEND event
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Before the menu exists refreshMenuItem is null, so the request is parked in refreshPending
	 * and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else
		{
			// Start after onCreateOptionsMenu completes
			refreshPending = true;
		}
	}

	void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		// The label is reset even when the layout has no seek bar.
		setCurrentTime("0:00");
	}

	/**
	 * Also clears refreshPending, so a spinner that was parked before the menu existed is dropped.
	 */
	final void hideRefreshProgress()
	{
		// Stop progress indicator
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Only acts when the service plays this playlist. It writes the title only while
	 * trackTitleView is null. It shows the position, or 0:00 when the service reports -1 or has no
	 * track. While playing, it reposts progressUpdater one second later. The play buttons are
	 * updated last.
	 */
	final void updateNowPlaying()
	{
		// Update the ListActivity elements to reflect new song now playing
		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.hasTrack())
			{
				// Set track title
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getTrackTitle());
				}

				int position = audioService.getPosition();
				if (position != -1)
				{
					setCurrentTime(TimeFormatter.format(position));
				}
				else
				{
					setCurrentTime("0:00");
				}

				// Repost this refresh task in one second
				if (audioService.isPlaying() && timeCurrentView != null)
				{
					// Removing first keeps at most one pending post, so repeated calls do not
					// stack refreshes.
					timeCurrentView.removeCallbacks(progressUpdater);
					timeCurrentView.postDelayed(progressUpdater, 1000L);
				}
			}
			else
			{
				setCurrentTime("0:00");
			}

			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist is registered with the manager before the SAVE intent starts, so the request
	 * refers to this playlist.
	 */
	final void savePlaylist()
	{
		// Start an intent to make the playlist service save the current playlist to the filesystem
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56916.PlaylistManager.action.SAVE", null, this, Radio56916_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56916_playlist.json");
		Radio56916_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Named one-liners for the section's listeners, runnables and service connections.
	static void resumeFromPause(Radio56916 radio) { radio.startTimeBlink(); }
	static void showCurrentTime(Radio56916 radio, String text) { radio.setCurrentTime(text); }
	static String formatTime(int position) { return TimeFormatter.format(position); }
	static void clearTrackInfoTask(Radio56916 radio) { radio.infoTask = null; }
	static void resetTrackInfoDisplay(Radio56916 radio) { radio.pendingItem = null; }
	static void refreshTrackInfoFields(Radio56916 radio) { radio.trackInfoScrollY = 0; }

	/**
	 * Unlike stopTimeBlink, this does not wait for the time view to be found.
	 */
	void startTimeBlink()
	{
		if (playbackPoller != null)
		{
			playbackPoller.startBlinking();
		}
	}

	//---------------------------------------------------------------------------
	// Event Handlers
	//---------------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Analytics
		LifecycleTracker.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Routes the button bar and indicator boxes by view id; a null view is ignored.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			final int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// Begin playing the audio
					audioService.setPlaylist(playlist);
					audioService.release();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					// Specify index (0-based) of track to start playing
					intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				// Stop the media player from playing the current track
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// Skip back to previous track
				if (isPlayingPlaylist())
				{
					// Service actions for previous and next are sent only when the service is on
					// this playlist, so another playlist's track is never moved from here.
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						// When not playing this playlist, skipping back just refreshes indicators
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next)
			{
				// Skip forward to next track
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						// When not playing this playlist, skipping forward just refreshes indicators
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// The box toggles shuffle on and off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else
				{
					// Any mode other than SEQUENTIAL counts as shuffle on, so this branch turns
					// shuffle off.
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// The box cycles the playlist's repeat mode: off, one track, all tracks.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				// Without a playlist the cycle starts from OFF, so the first tap selects
				// ONE_TRACK. The full cycle is OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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
	}

	/**
	 * The menu item id holds the row position and the group id holds the action, as set in
	 * onCreateContextMenu. listOffset turns the row into a playlist index. Handled groups return
	 * true, while unknown groups and an id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result;
		int position = item.getItemId();
		if (position != -1)
		{
			// Example: row 3 with listOffset 2 acts on playlist index 5.
			position += listOffset;

			switch (item.getGroupId())
			{
			case 1:
				// Set audio as ringtone
				if (contextRingtoneEnabled)
				{
					setRingtoneFromTrack(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				// Set audio as notification sound
				if (contextNotificationEnabled)
				{
					setRingtoneFromTrack(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				// Set audio as alarm sound
				if (contextAlarmEnabled)
				{
					setRingtoneFromTrack(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				// User selected to share the sound
				if (contextShareEnabled)
				{
					Intent intent;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							// Create new ACTION_SEND event
							String text = getListeningText(audioItem);
							if (text.length() == 0)
							{
								text = getString(R.string.listening_to, ActionBarHelper.getSourceName(this, audioSourceId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null)
					{
						startActivity(intent);
					}
				}
				break;

			case 6:
				// Show track info
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						audioItem.getSource().isLiveStream();
						// Stores the item and shows dialog 3. onPrepareDialog then starts the info
						// fetch while that progress dialog is up.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;

			case 11:
				// Download the track and play it afterwards
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					// Live streams and items that cannot be downloaded are ignored without a
					// message.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream())
					{
						// The bound service is called directly. Otherwise the same request goes
						// out as an intent, with AUTOPLAY matching the third argument.
						if (audioCacheService != null)
						{
							audioCacheService.download(audioItem.getUri(), false, true);
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			case 12:
				// Download the track without playing it
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(audioItem.getUri(), false, false);
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13:
				// Stop downloading
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case 14:
				// Groups 14 and 15 both start playback at the chosen index.
				playTrack(position);
				break;

			case 15:
				playTrack(position);
				break;

			case 16:
				// Pause the current track
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
				{
					// Pause and stop only act on the row that is the current track of the playlist
					// the service is playing; other rows are ignored.
					audioService.release();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case 17:
				// Stop the current track
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
				{
					audioService.release();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case 18:
				// Reset the track to its beginning
				if (audioService != null && playlist != null)
				{
					boolean needsRefresh;
					// On the playing track the service is rewound as well. On any other row only
					// the cached progress is reset to 0, which needs the cache service.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.release();
						audioService.setAutoPlay(false);
						audioService.rewind();
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getTrackUri(position), 0);
						}
						needsRefresh = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getTrackUri(position), 0);
						needsRefresh = true;
					}
					else
					{
						needsRefresh = false;
					}
					if (needsRefresh)
					{
						// Allow list view to rebuild with indicator icons
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				// Delete the cached copy of the track
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteCache(audioItem.getUri());
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Builds the layout and controls and restores track-info and status state from the bundle.
		// It then gets a playlist in one of three ways: through the manager when the tracks are
		// expandable, from resources when they are not, or by waiting when the manager is already
		// busy. The manager's results arrive later through the receiver registered in onStart.
		super.onCreate(savedInstanceState);

		// List view
		setContentView(R.layout.audio_list);

		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null)
		{
			controlStub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated control layout keeps its own id instead of taking the
			// stub's.
			controlStub.setInflatedId(View.NO_ID);

			View patternItem = controlStub.inflate();
			if (patternItem == null)
			{
				controlStub.setVisibility(View.GONE);
			}
			else
			{
				// Change text color (for titles while playing)
				TextView t = (TextView) patternItem.findViewById(R.id.track_title);
				if (t != null)
				{
					try
					{
						// A parse failure leaves the layout's own colour in place.
						t.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}

		// Button bar
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		// Resolved only once; -1 is the unset value.
		if (audioSourceId == -1)
		{
			audioSourceId = ActionBarHelper.getSourceId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null)
		{
			ActionBarHelper.setup(bar, false, sharedHelper.usesLogo(this, "list"));
			ActionBarHelper.applySource(this, bar, audioSourceId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56916_background_image);
		}

		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			// Semi-transparent dark grey frosting
			frostingView.setBackgroundColor(0x7F333333);
		}

		// True when a restart interrupted a track info fetch or the track info dialog.
		boolean trackInfoResume = false;
		if (savedInstanceState != null)
		{
			// When restarting activity, check if track info dialog was being used
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			// Check if activity needs to get the track info again
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoResume = (pendingItem != null) || showingTrackInfo;

			// Set the track info field values
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Get the status text
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				// Set the track display again after orientation change
				setTrackTitle(statusText);
			}

			// These three flags are restored before the playlist step below, which may overwrite
			// playlistExpandable and needsRefreshAction.
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// A fresh create never starts track 0 by itself.
		needsPlaylistSync = false;

		if (!Radio56916_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio56916_track_types, R.array.Radio56916_track_files);
			if (playlistExpandable)
			{
				needsRefreshAction = true;

				// A restart with track info pending passes a maximum age of 0 instead of one day
				// (86400000 ms).
				long maxAge = (trackInfoResume || showingTrackInfo) ? 0L : 86400000L;
				loadPlaylist(maxAge);
			}
			else
			{
				// Simple playlist used by the app, there is no way to expand this playlist
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder.setName(PLAYLIST_RES_NAME)
						.setTracks(this, R.array.Radio56916_track_files, R.array.Radio56916_track_titles,
								R.array.Radio56916_track_descriptions, R.array.Radio56916_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();

				// Populate the ListView with track titles
				updateListView(lv);
			}
		}
		else
		{
			// On a restart the expandable flags came from the bundle, so they are only computed on
			// a fresh create.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio56916_track_types, R.array.Radio56916_track_files);
				needsRefreshAction = playlistExpandable;
			}

			if (Radio56916_PlaylistManager.isExpanding(this))
			{
				// While an expansion is running the spinner is requested again; the request is
				// parked until the menu exists.
				showRefreshProgress();
			}
		}

		// Associate MUSIC volume button control to music player
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Analytics
		LifecycleTracker.onCreate(this);
		AnalyticsHelper.init(this);

		// Save display rotation
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds entries only for a valid playlist index. Each entry's item id is the raw row position
	 * without listOffset, which onContextItemSelected adds back, and the group id names the
	 * action. The track info entry needs a non-null item, and the ringtone entry also needs
	 * telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackNumber = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackNumber))
		{
			AudioItem item = playlist.getItem(trackNumber);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());

				final int CONTEXT_MENU_TRACK_INFO_ITEM_ID = 6;
				menu.add(CONTEXT_MENU_TRACK_INFO_ITEM_ID, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Add menu options to indicate what can be done with this file
			if (contextRingtoneEnabled && hasTelephony())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (contextNotificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (contextAlarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (contextShareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids are 0 from DialogFactory, 2 for the track info dialog and 3 for the fetch
	 * progress; any other id goes to the superclass. Their contents are filled in onPrepareDialog,
	 * not here.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId)
	{
		Dialog dialog;

		switch (dialogId)
		{
		case 0:
			dialog = DialogFactory.create(this);
			break;

		case 2:
			// Track info dialog
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new PlaylistOkListener(this))
					.setOnCancelListener(new PlaylistCancelListener(this))
					.create();
			break;

		case 3:
			// Getting track info progress dialog
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener56916(this));
			break;

		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates the radio menu and then the default menu, removing the share and refresh items when
	 * they are not wanted. When refresh stays, its item is kept and a parked spinner request is
	 * replayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu when initializing the activity
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Check if action bar 'Share' button is present
		if (shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");

				// Set the share intent for the action bar
				shareProvider.setShareIntent(createShareIntent());
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needsRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending)
			{
				// Replays a spinner request made before the menu existed, such as one from
				// onCreate during an expansion.
				showRefreshProgress();
			}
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
		// Analytics
		LifecycleTracker.onDestroy(this);

		// Cancels the info task with interruption and drops the pending item, the service
		// reference and the background drawables.
		super.onDestroy();

		AudioService service = audioService;

		// Cancel any running track info task
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;

		// Release associated image
		if (backgroundImage != null)
		{
			// Both the image and the background drawable are cleared, so the view no longer
			// references the loaded bitmap.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Converts the row to a playlist index with listOffset; negative results are ignored.
		int trackNumber = listOffset + position;
		if (trackNumber >= 0)
		{
			playTrack(trackNumber);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handled items return true. The shuffle items, and the repeat items when there is no
		// playlist, leave handled false, so the item is still offered to ActionBarHelper and then
		// to the superclass.
		boolean handled = false;

		// Handle menu events
		switch (item.getItemId())
		{
		case R.id.stop:
			// Stop the media player from playing the current track
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first, so updateListView can restore it when the
			// expanded playlist arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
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

		// Selects the row that plays, else a toast says there is no current track.
		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService service = audioService;
				if (service != null && isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex()))
				{
					// Example: current index 7 with listOffset 2 selects row 5. The break skips
					// the toast below.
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

		// If the menu was handled above, then the event was consumed, otherwise forward it
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		LifecycleTracker.onPause(this);
		super.onPause();

		// Save information about playlist so onResume() can start up where this playlist left off
		savePosition();

		// Cleared on each pause and set again by onRetainNonConfigurationInstance.
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog)
	{
		// For dialog 2 it fills the track info view from the trackInfo fields, hiding each
		// heading, line and text trio whose value is empty. For dialog 3 it starts the info task
		// for pendingItem, choosing the stream, asset or remote path.
		super.onPrepareDialog(dialogId, dialog);

		if (dialogId == 2)
		{
			// Nothing is filled unless the dialog is marked as showing and its view has been
			// inflated.
			if (showingTrackInfo && trackInfoView != null)
			{
				// Restore track title view
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					// An empty or missing title shows the track_has_no_title text instead.
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
					else
					{
						textView.setText(trackInfoTitle);
					}
				}

				// Show or hide artist track info
				View header = trackInfoView.findViewById(R.id.artist_heading);
				View divider = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				// Show or hide album track info
				header = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				// Show or hide track info listed year
				header = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				// Show or hide track info Shoutcast (station) name
				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				// Show or hide track description
				header = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// Scroll to previously saved position
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so the scroll runs later through the view's message queue. It
							// is only scheduled when a description is present.
							scrollView.post(new ScrollRestoreRunnable56916(this, scrollView));
						}
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (dialogId == 3)
		{
			// Start retrieving the track info while the progress dialog is shown
			final AudioItem item = pendingItem;
			if (item != null)
			{
				// Live streams use a stream listener. Files use a download listener, and assets
				// are read locally while everything else is fetched by URI.
				if (item.getSource().isLiveStream())
				{
					pendingItem = item;
					RadioStreamInfoListener streamListener = new RadioStreamInfoListener(this, item);
					RemoteInfoTask task = new RemoteInfoTask(streamListener);
					infoTask = task;
					task.execute(new String[] {item.getUri()});
				}
				else
				{
					pendingItem = item;
					PlaylistDownloadTaskListener listener = new PlaylistDownloadTaskListener(this, item);
					if (item.isAsset())
					{
						// Read the info from the embedded asset file
						AssetInfoTask task = new AssetInfoTask(listener);
						infoTask = task;

						try
						{
							String fromUri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder audio and URI a.mp3 open audio/a.mp3; a null or
							// empty folder opens a.mp3 as it is.
							String path = folder != null && !"".equals(folder) ? folder + "/" + fromUri : fromUri;
							task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
						}
						catch (IOException e)
						{
							e.printStackTrace();

							// Stop progress dialog
							infoTask = null;
							// The task and item are cleared, and the error runnable is posted so
							// it runs after dialog preparation has returned.
							pendingItem = null;
							if (uiHandler != null)
							{
								uiHandler.post(new TrackInfoErrorRunnable56916(this, item));
							}
						}
					}
					else
					{
						RemoteInfoTask task = new RemoteInfoTask(listener);
						infoTask = task;
						task.execute(new String[] {item.getUri()});
					}
				}
			}
			else if (uiHandler != null)
			{
				// With no pending item, the missing-item runnable is posted instead of a fetch.
				uiHandler.post(new MissingItemRunnable(this));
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

		// Only expandable playlists are refreshed. An EXPANDED status starts a new expansion, and
		// SAVED reloads the stored playlist if it is less than a day old; other statuses change
		// nothing.
		if (playlistExpandable)
		{
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio56916_PlaylistManager.readStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				// Load previous expanded playlist if it is less than a day old
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, which runs after this callback and applies the state to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			// Cleared so later resumes do not jump back to this old state.
			listState = null;
		}

		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// onPause clears this flag again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Writes the keys that onCreate and onRestoreInstanceState read back. The scroll offset is
		// only written while the track info dialog shows; otherwise onCreate falls back to 0.
		super.onSaveInstanceState(savedInstanceState);

		// Save application state
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// Save the necessary track info
		if (pendingItem != null)
		{
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}

		// Check if showing track info
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				// Get last known scroll position
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needsRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Save the status text
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		// Binds the audio service unless it is bound or binding, always binds the cache service,
		// and registers the three receivers; onStop undoes each step. The final updateNowPlaying
		// does nothing while audioService is still null.
		super.onStart();

		// Analytics
		LifecycleTracker.onStart(this);
		ActionBarHelper.updateSource(getSupportActionBar(), audioSourceId);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Start & bind the service that does the work of playing music
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			// Player type 3 is the same value the play button sends.
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		// Bound on every start, and onStop unbinds it without a check, so the two must stay
		// paired.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

		// Each receiver is created and registered only when null, and onStop unregisters and nulls
		// it, so each start makes one registration.
		if (audioServiceReceiver == null)
		{
			// Add all audio service actions to intent receive filter
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			iFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio56916$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, iFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			// Listen for state changes of SetRingtoneService
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			iFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio56916$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, iFilter);
			}
		}

		if (playlistReceiver == null)
		{
			// Listen for state changes of the playlist manager
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56916.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iFilter.addAction("com.mivorio.dev315366.app339320.Radio56916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction("com.mivorio.dev315366.app339320.Radio56916.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("com.mivorio.dev315366.app339320.Radio56916.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction("com.mivorio.dev315366.app339320.Radio56916.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Radio56916$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, iFilter);
			}
		}

		updateNowPlaying();
	}

	@Override
	protected void onStop()
	{
		// Saves the playlist, cancels the expansion task, unbinds the services, unregisters the
		// receivers and stops the progress refresh. It then drops cached views so the next start
		// looks them up again.
		super.onStop();

		// Save the playlist unless the playlist manager is already saving or expanding it
		if (playlistExpandable && !Radio56916_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (expandTask != null)
		{
			expandTask.cancel(true);
			expandTask = null;
		}

		// The audio service is unbound only when bound, and both flags are reset so the next
		// onStart binds again.
		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		unbindService(cacheConnection);

		// Clean up broadcast receivers
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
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

		if (timeCurrentView != null) {
			// Stops the one-second refresh posted by updateNowPlaying.
			timeCurrentView.removeCallbacks(progressUpdater);
		}
		// Null out unreferenced UI objects
		trackTitleView = null;
		seekBar = null;
		// Besides removing the spinner, this clears refreshPending.
		hideRefreshProgress();

		// Analytics
		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}
}
