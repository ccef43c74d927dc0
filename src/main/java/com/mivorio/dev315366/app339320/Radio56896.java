/*
 * Shows a fixed radio playlist as a list and drives a bound playback service from it, with play,
 * pause, stop, skip, shuffle and repeat controls, per-row context actions for caching, ringtones,
 * sharing and track info, and a refresh action that rebuilds the playlist. onCreate lays out the
 * controls and either builds the playlist from resource arrays or, when Playlist.loadFromResources
 * returns true, asks the playlist manager service to load a saved copy. onStart binds the audio
 * and cache services and registers three receivers whose broadcasts update the playlist and
 * playback views; onStop may save the playlist, then unbinds and unregisters. Commands reach the
 * service as startService intents built from its action names. The playlist, service and view
 * fields are package-private because the receivers read and replace them.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

public class Radio56896 extends SherlockListActivity implements View.OnClickListener
{

	/**
	 * Shared by all instances; onCreate asks it whether the action bar on the "list" screen uses a
	 * logo.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	private static boolean enabledFlag = true;

	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and share text falls back
	 * to the theme name for this id.
	 */
	int themeId = -1;

	/**
	 * Replaced on every onStart with the default play mode from PodcastPreferences.
	 */
	private SourceType streamType = SourceType.STREAM;

	/**
	 * The activity's playlist; the playlist receiver replaces it after a load or expansion, and
	 * most actions are skipped while it is null.
	 */
	Playlist playlist;

	private Radio56896$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Callers null-check it before sending commands; onDestroy sets it back to null.
	 */
	AudioService audioService;

	private Radio56896$AudioServiceReceiver audioServiceReceiver;

	private Radio56896$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Both connection objects are built with this activity; onStart binds with them and onStop
	 * unbinds them.
	 */
	private ServiceConnection playbackConnection = new PlaybackServiceConnection10(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection26(this);

	AudioCacheService cacheService;

	/**
	 * Started anew by each updateList and cancelled in onStop.
	 */
	private CacheSyncTask16 trackInfoTask = null;

	/**
	 * The item whose details are being fetched for dialog 3; saved under "GettingTrackInfo" so
	 * that a recreated activity loads the playlist with a zero maximum age.
	 */
	AudioItem pendingItem;

	/**
	 * Read by onPrepareDialog to decide whether dialog 2 is filled, and saved and restored
	 * together with the trackInfo fields below.
	 */
	boolean showingTrackInfo;

	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Vertical scroll of the track-info dialog's scroll view, captured in onSaveInstanceState
	 * while the dialog shows.
	 */
	int trackInfoScrollY;

	private View trackInfoView;

	/**
	 * One toast reused by showToast, so a new message replaces the text of the current one instead
	 * of queueing another toast.
	 */
	private Toast toast = null;

	/**
	 * Together with bindPending, keeps onStart and playTrack from calling bindService twice while
	 * a bind is outstanding; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;

	private boolean bindPending = false;

	/**
	 * These three flags start false and gate both the context menu entries and their handlers.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationSoundEnabled = false;

	private boolean alarmSoundEnabled = false;

	private boolean shareEnabled = true;

	/**
	 * False, so onCreateOptionsMenu removes the share action item; sharing a row still works
	 * through context group 4 while shareEnabled is true.
	 */
	private boolean showShareAction = false;

	boolean unusedFlag = false;

	private final Handler handler = new Handler();

	private int displayRotation = -1;

	/**
	 * Added to a list row position to get a playlist index and subtracted for the reverse; it is
	 * never assigned, so rows and indices match (row 3 is index 3).
	 */
	private int listOffset;

	/**
	 * Cached view; playTrack and onStop set it to null so the next setTrackTitle looks it up
	 * again, and updatePlaybackUi treats null as a cue to copy the service's title.
	 */
	private TextView trackTitleView;

	private ImageView backgroundImage;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * Package-private, as is seekBar below, because the service receiver updates both directly.
	 */
	TextView elapsedTimeView;

	SeekBar seekBar;

	PendingTask rowHolder;

	/**
	 * The result of Playlist.loadFromResources in onCreate or restored state; when true the
	 * playlist goes through the manager service, onStop saves it and onRestart reloads or
	 * re-expands it.
	 */
	private boolean playlistExpandable;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;

	/**
	 * The refresh menu item, or null before the menu is created or when the action is removed;
	 * refreshSpinning records a spinner request made while it was null.
	 */
	private MenuItem refreshItem;

	private boolean refreshSpinning;

	/**
	 * Whether the refresh action stays in the options menu; set when the playlist comes from the
	 * manager.
	 */
	private boolean needRefreshAction;

	/**
	 * The running track-info fetch for dialog 3, cancelled in onDestroy.
	 */
	TrackInfoTask trackTask;

	/**
	 * Builds the "listening to" text for an item. With a title, any present artist, album and year
	 * follow in parentheses joined by ", ", then the item name if it has one; without a title only
	 * the name is used. Example: title "Song", artist "A", no album, year "1999" and no name give
	 * "Song (A, 1999)" inside the listening_to string. A null item formats an empty description.
	 */
	private String describeItem(AudioItem item)
	{

		String itemDesc = "";

		if (item != null)
		{
			itemDesc = item.getTitle();
			if ((itemDesc == null) || (itemDesc.length() <= 0))
			{
				itemDesc = item.getName();
				if ((itemDesc == null) || (itemDesc.length() <= 0))
				{
					itemDesc = "";
				}
				else
				{
					itemDesc = item.getName();
				}
			}
			else
			{

				String artistName = item.getArtist();
				String albumTitle = item.getAlbum();
				String year = item.getYear();

				boolean gotArtist = (artistName != null) &&
						(artistName.length() > 0);
				boolean gotAlbum = (albumTitle != null) &&
						(albumTitle.length() > 0);
				boolean gotYear = (year != null) && (year.length() > 0);

				// Example without an artist: album "B" and year "2001" add " (B, 2001)"; a year
				// alone adds " (2001)".
				if (gotArtist || gotAlbum || gotYear)
				{
					itemDesc += " (";
					if (gotArtist)
					{
						itemDesc += artistName;
						if (gotAlbum)
						{
							itemDesc += ", " + albumTitle;
						}
						if (gotYear)
						{
							itemDesc += ", " + year;
						}
					}
					else
					{
						if (gotAlbum)
						{
							itemDesc += albumTitle;
							if (gotYear)
							{
								itemDesc += ", " + year;
							}
						}
						else
						{
							// Can't be !gotYear because of previous test.
							itemDesc += year;
						}
					}
					itemDesc += ")";
				}
				if (item.hasName())
				{
					if (itemDesc.length() > 0)
					{
						itemDesc += " ";
					}
					itemDesc += item.getName();
				}
			}
		}
		return getString(R.string.listening_to, itemDesc);
	}

	/**
	 * Checks in order that external storage is mounted, the playlist exists, the index holds an
	 * item, the item is not a live stream and, for ringtones only, the device has a phone; each
	 * failure shows a long toast. Otherwise SetRingtoneService receives the item, the playlist
	 * folder and the type.
	 */
	private void setAsRingtone(int index, int ringToneType)
	{

		AudioItem item = null;

		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState()))
		{

			if (playlist != null)
			{
				// An out-of-range index leaves item null, which leads to the could-not-get-item
				// toast.
				if (playlist.hasIndex(index))
				{
					item = playlist.getItem(index);
				}
				if (item != null)
				{
					if (item.getSource().isLive())
					{
						Toast toast = Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getTypeLabel(ringToneType)),
								Toast.LENGTH_LONG
								);
						toast.show();
					}
					else if (!isTelephonyAvailable()
							&& (ringToneType == RingtoneManager.TYPE_RINGTONE)
							)
					{
						// Reached only for TYPE_RINGTONE without telephony; notification and alarm
						// sounds are allowed on such devices.
						Toast toast = Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG
								);
						toast.show();
					}
					else
					{
						Intent serviceIntent = new Intent(this,
								SetRingtoneService.class);
						serviceIntent.putExtra(
								"com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM",
								item
								);
						serviceIntent.putExtra(
								"com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder()
								);
						serviceIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE",
								ringToneType
								);
						startService(serviceIntent);
					}
				}
				else
				{
					Toast toast = Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG
							);
					toast.show();
				}
			}
			else
			{
				Toast toast = Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG
						);
				toast.show();
			}
		}
		else
		{
			Toast toast = Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(ringToneType)),
					Toast.LENGTH_LONG
					);
			toast.show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file, passing the maximum age
	 * through; the outcome reaches playlistReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 * onCreate passes one day, or 0 when track info was showing or being fetched.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{

		Intent intent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.action.LOAD",
				null,
				this,
				Radio56896_PlaylistManager.class
		);
		intent.putExtra(
				"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
				"Radio56896_playlist.json"
				);
		intent.putExtra(
				"com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis
				);
		startService(intent);
	}

	/**
	 * Does nothing for a null list. Otherwise it creates the adapter on first use or points the
	 * existing one at the current playlist, restores the scroll written by saveListState, may
	 * restart playback, and starts a cache sync task.
	 */
	void updateList(ListView list)
	{

		if(list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this,
						playlist,
						R.layout.audio_list_row_radio56896
				));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					// Swap to the new playlist
					adapter.setPlaylist(playlist);
				}
			}
			int top;
			int ndx;
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				ndx = prefs.getInt("listIndex", 0);
				top = prefs.getInt("listTop", 0);
				// Missing keys read as 0, so a first launch shows the top of the list.
				getListView().setSelectionFromTop(ndx, top);
			}

			// A one-shot request: playback restarts at track 0 when the service needs a restart or
			// is ready with a playlist this one does not contain, and the flag is then cleared.
			if (pendingPlaylistSync
					&& (playlist != null)
					&& (audioService != null)
					) {

				Playlist oldPlaylist = audioService.getPlaylist();
				boolean same = playlist.containsPlaylist(oldPlaylist);

				if (audioService.needsRestart()
						|| (audioService.isReady() && !same)
						) {

					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
			// The task reaches this activity through its radio field, which is set before execute.
			trackInfoTask = new CacheSyncTask16();
			trackInfoTask.radio = this;
			trackInfoTask.execute();
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's, then stores its name
	 * under PLAYLIST_MODE in the AudioActivity preferences; a non-empty message is toasted.
	 */
	private void setPlaylistMode(
			PlaylistMode mode,
			String message
	)
	{

		if (playlist != null)
		{
			playlist.setMode(mode);
		}
		Playlist audioPlaylist = audioService != null
				? audioService.getPlaylist()
				: null;
		if (audioPlaylist != null)
		{
			audioPlaylist.setMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app339320.AudioActivity",
				MODE_PRIVATE
		);
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously on this thread.
				ed.commit();
			}
		}

		if ((message != null) && (message.length() > 0))
		{

			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, except the service gets the repeat mode directly rather
	 * than through its playlist; the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(
			RepeatMode rpt,
			String message
	)
	{

		if (audioService != null)
		{
			audioService.setRepeatMode(rpt);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(rpt);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app339320.AudioActivity",
				MODE_PRIVATE
		);
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putString("REPEAT_MODE", rpt.name());
				ed.commit();
			}
		}

		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	/**
	 * Null or empty messages are ignored; the single toast is created once with empty text and
	 * then given each new message.
	 */
	private void showToast(String message)
	{

		if ((message != null) && (message.length() > 0))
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
	 * Play and pause are shown one at a time: pause when the argument is true and the service
	 * holds this playlist, play otherwise. Example: true while the service holds another list
	 * still shows play. The buttons are looked up lazily.
	 */
	void updatePlayButtons(boolean isPlaying)
	{

		if (isPlaying && isServicePlayingPlaylist())
		{
			isPlaying = true;
		}
		else
		{

			isPlaying = false;
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{

			if (isPlaying)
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

			if (isPlaying)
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
	 * True only when the cache service is bound, the uri is non-empty and a file exists at the
	 * cache path the service gives for it.
	 */
	boolean isCached(String uri)
	{
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getCachePath(uri)).exists();
	}

	/**
	 * Marks pos as the playlist's current index, hands the playlist to the service with
	 * auto-resume off, and starts the service's play action with TRACK_INDEX set to pos. The list
	 * adapter must already be set, since the item is read from it; with a null item or service
	 * nothing more happens after the index change. If the service is not bound yet it binds with
	 * the same intent, otherwise the playback views refresh at once.
	 */
	void playTrack(int pos)
	{

		if (playlist != null)
		{
			playlist.setCurrentIndex(pos);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(pos);
		if ((item != null) && (audioService != null))
		{

			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(
					audioService.getPlayAction(),
					null,
					this,
					audioService.getClass()
			);
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", pos);
			startService(intent);
			// Forces setTrackTitle to look the view up again and lets updatePlaybackUi copy the
			// new title.
			trackTitleView = null;
			if (!serviceBound)
			{
				// Set before binding so that onStart does not start a second bind.
				bindPending = true;
				bindService(
						intent,
						playbackConnection,
						Context.BIND_AUTO_CREATE
				);
			}
			else
			{
				updatePlaybackUi();
			}
		}
	}

	// Carries the service's current track over to a newly loaded playlist.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null)
			{
				Playlist.reset();
				// The receivers assign owner.playlist before calling, so there playlist is
				// newPlaylist and this compares the service's list with the new one.
				if (!oldPlaylist.isSameAs(playlist))
				{
					if (!oldPlaylist.containsPlaylist(newPlaylist))
					{
						return;
					}
					int pos = oldPlaylist.getCurrentIndex();
					// Example: old index 4 holding the service's current item keeps 4; an index of
					// -1 or a different item there starts a search of newPlaylist.
					if ((pos == -1)
							|| !AudioItem.isSameTrack(oldPlaylist.getItem(pos),
									audioService.getCurrentItem()))
					{
						AudioItem track = audioService.getCurrentItem();
						if (track != null)
						{
							pos = newPlaylist.indexOf(track);
							if (pos == -1)
							{
								pos = newPlaylist.indexOf(track.getName());
							}
						}
						else
						{
							pos = -1;
						}
					}
					// hasIndex rejects the -1 of a failed search, leaving newPlaylist's own
					// current index.
					if (newPlaylist.hasIndex(pos))
					{
						newPlaylist.setCurrentIndex(pos);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Lazy lookup; the text is dropped if the layout has no time_current view.
	 */
	void setElapsedTime(String str)
	{

		if (elapsedTimeView == null)
		{
			elapsedTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (elapsedTimeView != null)
		{
			elapsedTimeView.setText(str);
		}
	}

	/**
	 * Throws for any type other than the three RingtoneManager constants; the callers in
	 * setAsRingtone pass only those.
	 */
	private String getTypeLabel(int ringToneType)
	{
		switch (ringToneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + ringToneType);
		}
	}

	/**
	 * statusText is updated even when the view is missing; it is saved in instance state and
	 * compared with the no-track string by the service receiver.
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
	 * Registers a playlist built with only its name, modes and class as the manager's current one,
	 * then asks the manager to fill it from the four resource arrays and save it afterwards; the
	 * result comes back as PLAYLIST_EXPANDED or an ERROR broadcast while the refresh spinner
	 * shows. If the builder returns null, a toast is shown and the list is redrawn with the
	 * current playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent =
				new Intent(
						"com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.action.EXPAND",
						null,
						getApplicationContext(),
						Radio56896_PlaylistManager.class);

		Playlist newList =
				(new PlaylistBuilder(this))
						.setName("Radio56896/radio_playlist_339320_315366_56896")
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setMode(getPlaylistMode())
						.setRepeat(RepeatMode.OFF)
						.setClassName(getClass().getName())
						.build();
		if (newList != null)
		{
			// Set before startService so the playlist is in place when the request is handled.
			Radio56896_PlaylistManager.setCurrentPlaylist(newList);

			intent.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio56896_track_files);
			intent.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio56896_track_titles);
			intent.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio56896_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio56896_track_types);

			intent.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
					"Radio56896_playlist.json"
			);
			intent.putExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true
			);

			startService(intent);
			showRefreshProgress();

		}
		else
		{
			Toast toast = Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG
			);
			toast.show();
			updateList(getListView());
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
				mode = playlist.getMode();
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
	 * Saves the first visible row and its top offset in pixels for updateList's
	 * setSelectionFromTop, plus the playlist's state name and current index. Example: row 12
	 * scrolled up by 30 pixels stores listIndex 12 and listTop -30.
	 */
	private void saveListState()
	{
		int lastListItem = getListView().getFirstVisiblePosition();

		View topView = getListView().getChildAt(0);
		// With no rows, child 0 is null and the offset is 0.
		int scrollPos = topView == null ? 0
				: topView.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putInt("listIndex", lastListItem);
				ed.putInt("listTop", scrollPos);

				if (playlist != null)
				{
					ed.putString("playerState",
							playlist.getState().name()
					);
					ed.putInt("currentTrack",
							playlist.getCurrentIndex()
					);
				}
				ed.commit();
			}
		}
	}

	/**
	 * True when the service is present and its playlist is contained in this activity's playlist;
	 * it says nothing about whether audio is actually playing.
	 */
	final boolean isServicePlayingPlaylist()
	{

		return (audioService != null) && (playlist != null) &&
				playlist.containsPlaylist(audioService.getPlaylist());
	}

	/**
	 * A null TelephonyManager counts as available; otherwise any phone type except PHONE_TYPE_NONE
	 * does.
	 */
	private boolean isTelephonyAvailable()
	{

		TelephonyManager mgr =
				(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (mgr == null)
				|| (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Text priority: an active service's title, unless it is the no-track string, followed by its
	 * current item's name; else the description of the playlist's current item; else the theme
	 * name in the listening_to string. The result is a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent()
	{

		String text = "";
		if ((audioService != null) && audioService.isActive())
		{

			String title = audioService.getTitle();
			if ((title != null) && (title.length() > 0) &&
					!title.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.hasName())
			{
				if (text.length() > 0)
				{
					text += " ";
				}
				text += item.getName();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			text = describeItem(playlist.getCurrentItem());
		}
		if (text.length() == 0)
		{
			text = getString(R.string.listening_to,
					ActionBarHelper.getThemeName(this, themeId)
			);
		}
		Intent myShareIntent = new Intent(Intent.ACTION_SEND);
		myShareIntent.setType("text/plain");
		myShareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return myShareIntent;
	}

	/**
	 * With the menu item present it swaps in the progress action view; without it the request is
	 * kept in refreshSpinning so onCreateOptionsMenu can show it once the item exists.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		}
		else
		{
			refreshSpinning = true;
		}
	}

	/**
	 * Also clears any pending request so a later menu creation does not start the spinner.
	 */
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		refreshSpinning = false;
	}

	/**
	 * Acts only while the service holds this playlist. For an active service it sets the title if
	 * the view is not cached, shows the position (0:00 when it is -1) and, while playing,
	 * reschedules progressUpdater one second ahead; an inactive service shows 0:00. The buttons
	 * follow isPlaying.
	 */
	final void updatePlaybackUi()
	{
		if ((audioService != null) && isServicePlayingPlaylist())
		{
			if (audioService.isActive())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getTitle());
				}
				int position = audioService.getPosition();
				if (position != -1)
				{
					setElapsedTime(TimeFormatter.format(position));
				}
				else
				{
					setElapsedTime("0:00");
				}
				if (audioService.isPlaying() && (elapsedTimeView != null))
				{
					// Removing first keeps at most one pending update, so repeated calls do not
					// make the time tick faster.
					elapsedTimeView.removeCallbacks(progressUpdater);
					elapsedTimeView.postDelayed(progressUpdater, 1000L);
				}
			}
			else
			{
				setElapsedTime("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Sets the manager's current playlist to this one before starting the SAVE request for the
	 * same file that loadPlaylist reads.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.action.SAVE",
				null,
				this,
				Radio56896_PlaylistManager.class
		);
		intent.putExtra(
				"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
				"Radio56896_playlist.json"
		);
		Radio56896_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Started by the service receiver on Paused and stopped, with the time view made visible
	 * again, on the Preparing, Stopped and Playing states.
	 */
	ProgressTicker2 progressTicker =
			new ProgressTicker2(new BlinkRunnable12(this));

	/**
	 * onStart binds the cache service only while this is false and onStop unbinds only while it is
	 * true; this class itself only clears it.
	 */
	boolean bindingForPlayback;

	/**
	 * Read and cleared by updateList; onCreate resets it to false.
	 */
	boolean pendingPlaylistSync;

	/**
	 * Last title passed to setTrackTitle, kept across recreation under "StatusText".
	 */
	String statusText;

	/**
	 * Posted one second ahead by updatePlaybackUi while playing and removed in onStop.
	 */
	Runnable progressUpdater =
			new ProgressUpdateRunnable10(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the playlist to the service and starts at the current index, or 0 with no
	 * playlist; pause and stop send the service's actions. Prev and next move only the local
	 * cursor and redraw when the service is not on this playlist, else they go to the service.
	 * Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS.
	 */
	@Override
	public void onClick(View view)
	{

		if (view != null)
		{
			int id = view.getId();

			if (id == R.id.play)
			{

				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(
							audioService.getPlayAction(),
							null,
							this,
							audioService.getClass()
					);
					intent.putExtra(
							"com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
							3
					);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass()
					);
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass()
					);
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				if (!isServicePlayingPlaylist())
				{
					if (playlist != null)
					{
						playlist.rewind();
						BaseAdapter adapter =
								(BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast toast = Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG
						);
						toast.show();
					}
				}
				else
				{
					// audioService is non-null here because isServicePlayingPlaylist returned
					// true.
					Intent intent = new Intent(
							audioService.getPrevAction(),
							null,
							Radio56896.this,
							audioService.getClass()
					);
					startService(intent);
				}
			}
			else if (id == R.id.next)
			{
				if (!isServicePlayingPlaylist())
				{
					if (playlist != null)
					{
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter =
								(BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast toast = Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG
						);
						toast.show();
					}
				}
				else
				{
					Intent intent = new Intent(
							audioService.getNextAction(),
							null,
							this,
							audioService.getClass()
					);
					startService(intent);
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL counts as on, so the toggle turns it back to
				// SEQUENTIAL.
				if (getPlaylistMode()
						== PlaylistMode.SEQUENTIAL)
				{

					setPlaylistMode(
							PlaylistMode.SHUFFLE,
							"Shuffle is on."
					);
				}
				else
				{
					setPlaylistMode(
							PlaylistMode.SEQUENTIAL,
							"Shuffle is off."
					);
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// With no playlist the cycle starts from OFF and the new mode reaches only the
				// service and the preferences.
				RepeatMode rpt = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (rpt)
				{
					case OFF:
						setRepeatMode(
								RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song)
						);
						break;
					case ONE_TRACK:
						setRepeatMode(
								RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs)
						);
						break;
					case ALL_TRACKS:
						setRepeatMode(
								RepeatMode.OFF,
								getString(R.string.repeat_is_off)
						);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Each entry carries the list row as its item id and the action as its group id. The row plus
	 * listOffset is the playlist index; an id of -1 or an unknown group goes to the superclass.
	 * Handled groups return true even when their feature flag is off.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{

		boolean result = false;
		int pos = item.getItemId();
		if (pos != -1)
		{

			result = true;

			int groupId = item.getGroupId();

			pos += listOffset;

			switch (groupId)
			{
				case 1:
					if (ringtoneEnabled)
					{
						setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationSoundEnabled)
					{
						setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmSoundEnabled)
					{
						setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled)
					{
						Intent intent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(pos);
							if (audioItem != null)
							{
								String text = describeItem(audioItem);
								if (text.length() == 0)
								{
									text = getString(
											R.string.listening_to,
											ActionBarHelper.getThemeName(this,
													themeId
											)
									);
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else
							{
								Toast toast = Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG
								);
								toast.show();
							}
						}
						else
						{
							Toast toast = Toast.makeText(
									this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG
							);
							toast.show();
						}
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null)
						{
							boolean streaming = audioItem.getSource().isLive();
							// Kept for onPrepareDialog, which starts the fetch when dialog 3 is
							// shown.
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null)
						{
							// Only non-live downloadable items are cached; with the cache service
							// bound it is asked directly, otherwise a DOWNLOAD intent starts it.
							// This group passes true as the last argument and as AUTOPLAY, group
							// 12 passes false.
							if (audioItem.isDownloadable()
									&& !audioItem.getSource().isLive()
									)
							{
								if (cacheService != null)
								{
									cacheService.download(
											audioItem.getName(),
											false,
											true);
								}
								else
								{
									Intent intent =
											new Intent(
													"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
													null,
													getApplicationContext(),
													AudioCacheService.class);
									intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
											audioItem.getName()
									);
									intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY",
											true
									);
									startService(intent);
								}
							}
						}
					}
					break;
				case 12:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null)
						{
							if (audioItem.isDownloadable()
									&& !audioItem.getSource().isLive()
									)
							{
								if (cacheService != null)
								{
									cacheService.download(
											audioItem.getName(),
											false,
											false);
								}
								else
								{
									Intent intent =
											new Intent(
													"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
													null,
													getApplicationContext(),
													AudioCacheService.class);
									intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
											audioItem.getName()
									);
									intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY",
											false
									);
									startService(intent);
								}
							}
						}
					}
					break;
				case 13:
					if ((playlist != null) && (cacheService != null))
					{
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null)
						{
							cacheService.cancelDownload(
									audioItem.getName()
							);
						}
					}
					break;
				// Groups 14 and 15 both play the row.
				case 14:
					playTrack(pos);
					break;
				case 15:
					playTrack(pos);
					break;
				case 16:
					if ((audioService != null) && (playlist != null))
					{
						// The pause here, and the stop in group 17, apply only when the service
						// holds this playlist and this row is its playing index.
						boolean isPlayingPlaylist =
								playlist.containsPlaylist(audioService.getPlaylist())
										&& playlist.isPlayingIndex(pos)
								;
						if (isPlayingPlaylist)
						{
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(
									audioService.getPauseAction(),
									null,
									this,
									audioService.getClass()
							);
							startService(intent);
						}
					}
					break;
				case 17:
					if ((audioService != null) && (playlist != null))
					{
						boolean isPlayingPlaylist =
								playlist.containsPlaylist(audioService.getPlaylist())
										&& playlist.isPlayingIndex(pos)
								;
						if (isPlayingPlaylist)
						{
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(
									audioService.getStopAction(),
									null,
									this,
									audioService.getClass()
							);
							startService(intent);
						}
					}
					break;
				case 18:
					if ((audioService != null) && (playlist != null))
					{

						boolean isPlayingPlaylist =
								playlist.containsPlaylist(audioService.getPlaylist())
										&& playlist.isPlayingIndex(pos);
						boolean needResetListDisplay = false;

						// Resets the row's progress: for the playing row the service is reset as
						// well, and the cached progress goes to 0 when the cache service is bound;
						// the rows redraw only when something changed.
						if (isPlayingPlaylist)
						{
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.reset();
							if (cacheService != null)
							{
								cacheService.setProgress(
										playlist.getItemUri(pos),
										0
								);
							}
							needResetListDisplay = true;
						}
						else if (cacheService != null)
						{
							cacheService.setProgress(
									playlist.getItemUri(pos),
									0
							);
							needResetListDisplay = true;
						}
						if (needResetListDisplay)
						{
							BaseAdapter adapter =
									(BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null)
						{
							// Deletes the row's cached file through the bound service, or through
							// a DELETE intent when it is not bound.
							if (cacheService != null)
							{
								cacheService.deleteCache(
										audioItem.getName()
								);
							}
							else
							{
								Intent intent = new Intent(
										"com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
										audioItem.getName()
								);
								startService(intent);
							}
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Builds the screen, then gets the playlist. Saved state restores the track-info fields, title
	 * and spinner flags. If the manager is not already loading, a true Playlist.loadFromResources
	 * sends a load request, otherwise the playlist is built from the resource arrays and shown;
	 * while the manager is loading, the list waits for its broadcasts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The stub inflates the radio controls; View.NO_ID lets the inflated view keep the id from
		// its own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		View v2 = null;
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls
			);
			stub.setInflatedId(View.NO_ID);

			v2 = stub.inflate();
			if (v2 == null)
			{
				// Didn't work, hide the stub
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView tv
						= (TextView) v2.findViewById(R.id.track_title);
				if (tv != null)
				{
					try
					{
						// A parse failure leaves the layout's text color in place.
						int c = ColorParser.parse("#bebebe");
						tv.setTextColor(c);
					}
					catch (IllegalArgumentException ex)
					{ // Do nothing
					}
				}
			}
		}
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

		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{

			boolean useLogo = themeHelper.usesLogo(this, "list");
			ActionBarHelper.configure(ab, false, useLogo);
			ActionBarHelper.configure(this, ab, themeId);
		}
		ListView list = getListView();

		registerForContextMenu(list);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(),
					R.drawable.radio56896_background_image
			);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
		{
			// An alpha of 0x7F is about half opacity, so the dark grey frosting lets the
			// background image show through.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		boolean gettingTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean(
					"ShowingTrackInfo"
			);
			pendingItem = savedInstanceState.getParcelable(
					"GettingTrackInfo"
			);

			if (pendingItem != null)
			{
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(
					"TrackInfoTitle"
			);
			trackInfoAlbum = savedInstanceState.getString(
					"TrackInfoAlbum"
			);
			trackInfoArtist = savedInstanceState.getString(
					"TrackInfoArtist"
			);
			trackInfoYear = savedInstanceState.getString(
					"TrackInfoYear"
			);
			trackInfoShoutcast = savedInstanceState.getString(
					"TrackInfoShoutcast"
			);
			trackInfoDescription =
					savedInstanceState.getString(
							"TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY",
					0
			);
			statusText = savedInstanceState.getString(
					"StatusText"
			);

			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			refreshSpinning =
					savedInstanceState.getBoolean(
							"StartProgressWhenActionReady");
			needRefreshAction =
					savedInstanceState.getBoolean(
							"NeedRefreshAction");
			playlistExpandable =
					savedInstanceState.getBoolean(
							"PlaylistIsExpandable");
		}
		pendingPlaylistSync = false;

		if (!Radio56896_PlaylistManager.isLoading(this))
		{
			playlistExpandable =
					Playlist.loadFromResources(this,
							R.array.Radio56896_track_types,
							R.array.Radio56896_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;

				long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
				// A zero maximum age is passed while track info was showing or being fetched;
				// otherwise one day.
				if (showingTrackInfo
						|| gettingTrackInfo
						)
				{
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			}
			else
			{
				playlist =
						new PlaylistBuilder(this)
								.setName("Radio56896/radio_playlist_339320_315366_56896")
								.setResources(this,
										R.array.Radio56896_track_files,
										R.array.Radio56896_track_titles,
										R.array.Radio56896_track_descriptions,
										R.array.Radio56896_track_types)
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
								.setMode(getPlaylistMode())
								.setRepeat(RepeatMode.OFF)
								.setClassName(getClass().getName())
								.build();
				updateList(list);
			}
		}
		else
		{
			// Expandability is recomputed only on a fresh start; after recreation it was restored
			// above.
			if (savedInstanceState == null)
			{
				playlistExpandable =
						Playlist.loadFromResources(this,
								R.array.Radio56896_track_types,
								R.array.Radio56896_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio56896_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);
		AnalyticsHelper.track(this);

		WindowManager windowManager =
				(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the row menu with the same group ids that onContextItemSelected switches on and the
	 * row position as item id. Track info (group 6) is added only for a real item, and the
	 * ringtone entry also needs telephony. Rows outside the playlist get no entries.
	 */
	@Override
	public void onCreateContextMenu(
			ContextMenu menu,
			View view,
			ContextMenu.ContextMenuInfo menuInfo
	)
	{

		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo) menuInfo;

		int pos = info.position + listOffset;

		if ((playlist != null) && playlist.hasIndex(pos))
		{

			AudioItem item = playlist.getItem(pos);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());

				menu.add(
						6,
						info.position,
						0,
						R.string.audio_context_menu_track_info
				);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isTelephonyAvailable())
			{

				menu.add(
						1,
						info.position,
						0,
						R.string.audio_context_menu_ringtone
				);
			}
			if (notificationSoundEnabled)
			{

				menu.add(
						2,
						info.position,
						0,
						R.string.audio_context_menu_notification_sound
				);
			}
			if (alarmSoundEnabled)
			{

				menu.add(
						3,
						info.position,
						0,
						R.string.audio_context_menu_alarm_sound
				);
			}

			if (shareEnabled)
			{
				menu.add(
						4,
						info.position,
						0,
						R.string.audio_context_menu_share
				);
			}
		}
	}

	/**
	 * Dialog 0 comes from DialogFactory, 2 is the track-info dialog whose view is kept in
	 * trackInfoView for onPrepareDialog, and 3 is an indeterminate progress dialog whose cancel
	 * listener gets this activity. Other ids go to the superclass; the default label's place in
	 * the switch does not change which case matches.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;

			case 2:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView =
						factory.inflate(R.layout.audio_track_info, null);

				AlertDialog activeDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)

						.setPositiveButton(android.R.string.ok,
								new DialogClickListener7(this))

						.setOnCancelListener(new DialogCancelListener9(this))

						.create();

				dialog = activeDialog;

				break;

			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);

				dialog = progressDialog;

				progressDialog.setMessage(
						getString(R.string.getting_track_info)
				);
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(
						new CancelTaskDialogListener2(this)
				);
				break;
		}

		return dialog;
	}

	/**
	 * The share provider is set up only when showShareAction is true, otherwise the item is
	 * removed. The refresh item is kept only when needRefreshAction is set, and a spinner
	 * requested before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{

				ShareActionProvider provider = (ShareActionProvider) (item
						.getActionProvider());

				provider.setShareHistoryFileName("share_history.xml");
				Intent intent = createShareIntent();
				provider.setShareIntent(intent);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshSpinning)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the track-info fetch, drops the pending item and the service reference, and clears
	 * the background image's drawables.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleTracker.onDestroy(this);

		super.onDestroy();
		AudioService audioService = this.audioService;
		if (trackTask != null)
		{
			trackTask.cancel(true);
			trackTask = null;
		}
		pendingItem = null;
		this.audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * With listOffset 0 each row maps to its own index, so any click plays that row.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		int pos = position + listOffset;

		if (pos >= 0)
		{

			playTrack(pos);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Items not handled here, including the shuffle items whose cases leave handled false, go to
	 * ActionBarHelper and then the superclass. Refresh saves the scroll before re-expanding;
	 * goto_current_track selects the playing row or shows a toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		boolean handled = false;
		switch (item.getItemId())
		{
			default:
				break;

			case R.id.refresh:
				saveListState();
				expandPlaylist();
				handled = true;
				break;

			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass()
					);
					startService(intent);
				}
				handled = true;
				break;

			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService audioService = this.audioService;
					if (audioService != null && isServicePlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex()))
					{
						// Subtracting listOffset turns the playlist index back into a row.
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						handled = true;
						break;
					}
				}
				Toast toast = Toast.makeText(
						this,
						R.string.no_current_track,
						Toast.LENGTH_LONG
				);
				toast.show();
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
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							null
					);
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

			case R.id.share:
				Intent intent = createShareIntent();
				startActivity(intent);
				handled = true;
				break;
		}

		if (!handled)
		{
			handled = ActionBarHelper.handleItem(this, item)
					|| super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saves scroll and track on each pause so updateList can restore them.
	 */
	@Override
	protected void onPause()
	{
		LifecycleTracker.onPause(this);

		super.onPause();
		saveListState();
		retainingConfig = false;
	}

	/**
	 * For dialog 2 it fills title, artist, album, year, shoutcast and description, showing each
	 * optional section's heading, divider and text only when its value is non-empty; a missing
	 * title shows a placeholder. For dialog 3 it starts the fetch for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			if (showingTrackInfo
					&& (trackInfoView != null)
					)
			{

				TextView textView = (TextView)
						trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					if ( (trackInfoTitle != null) &&
							(trackInfoTitle.length() > 0)
							)
					{

						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(
								getString(R.string.track_has_no_title)
						);
					}
				}
				View heading = trackInfoView.findViewById(
						R.id.artist_heading
				);
				View divider =
						trackInfoView.findViewById(R.id.artist_line
						);
				textView = (TextView)
						trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null)
						&& (trackInfoArtist.length() > 0)
						)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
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
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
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
				heading =
						trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)
						trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null)
						&& (trackInfoAlbum.length() > 0)
						)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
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
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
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
				heading = trackInfoView.findViewById(R.id.year_heading);
				divider =
						trackInfoView.findViewById(R.id.year_line
						);
				textView = (TextView)
						trackInfoView.findViewById(R.id.year_text
						);
				if ((trackInfoYear != null)
						&& (trackInfoYear.length() > 0)
						)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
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
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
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
				heading = trackInfoView.findViewById(R.id.shoutcast_heading
				);
				divider = trackInfoView.findViewById(R.id.shoutcast_line
				);
				textView = (TextView)
						trackInfoView.findViewById(R.id.shoutcast_text
						);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)
						)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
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
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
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
				heading = trackInfoView.findViewById(R.id
						.description_heading
				);
				divider = trackInfoView.findViewById(R.id.description_line
				);
				textView = (TextView)
						trackInfoView.findViewById(R.id.description_text
						);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)
						)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)
								trackInfoView.findViewById(R.id.scrollview
								);
						if (scrollView != null)
						{
							// post queues the task on the scroll view's thread, so it runs after
							// the description text has been set.
							scrollView.post(new ScrollOffsetTask(this,
									scrollView
							));
						}
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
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
		else if (id == 3)
		{
			// Live items use RemoteInfoTask, local assets AssetInfoTask on an asset descriptor,
			// and other items RemoteInfoTask2; the task is kept in trackTask so onDestroy can
			// cancel it. Without a pending item an error runnable is posted.
			AudioItem item = pendingItem;
			if (item != null)
			{
				if (item.getSource().isLive())
				{
					pendingItem = item;
					MetadataLoadListener listener =
							new MetadataLoadListener(this, item);
					trackTask = new RemoteInfoTask(listener);
					((RemoteInfoTask) trackTask).execute(item.getName());
				}
				else
				{

					pendingItem = item;
					StationInfoListener listener =
							new StationInfoListener(this, item);
					if (item.isLocal())
					{
						trackTask = new AssetInfoTask(listener);
						try
						{
							String fileName = item.getName();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// Example: folder "radio" and name "a.mp3" open "radio/a.mp3"; a null
							// or empty folder uses the bare name.
							if ((folder != null) && !("".equals(folder)))
							{
								fileName = folder + "/" +
										fileName;
							}
							((AssetInfoTask) trackTask).execute(
									getAssets().openFd(fileName)
							);
						}
						catch (IOException ex)
						{
							// A failure to open the asset clears the task and pending item and
							// posts a ResetPlaybackRunnable for the item.
							ex.printStackTrace();
							trackTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new ResetPlaybackRunnable(this, item));
							}
						}
					}
					else
					{
						trackTask = new RemoteInfoTask2(listener);
						((RemoteInfoTask2) trackTask).execute(item.getName());
					}
				}
			}
			else if (handler != null)
			{
				handler.post(new TrackInfoErrorRunnable12(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for a manager-backed playlist: an EXPANDED status re-runs the expansion and SAVED
	 * reloads with a one-day age; other statuses leave the list alone.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			LifecycleTracker.onRestart();

			PlaylistStatus status = Radio56896_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * Stashed and applied in onResume, which clears it so later resumes keep the user's scroll.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the list state and the keys that onCreate reads back; the dialog's scroll is captured
	 * only while it shows with a view.
	 */
	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);

		if (pendingItem != null)
		{
			state.putParcelable(
					"GettingTrackInfo",
					pendingItem
			);
		}
		state.putBoolean(
				"ShowingTrackInfo",
				showingTrackInfo
		);
		if (showingTrackInfo
				&& (trackInfoView != null)
				)
		{

			View scrollView =
					trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt(
						"TrackInfoScrollY",
						trackInfoScrollY
				);
			}
		}
		state.putString(
				"TrackInfoTitle",
				trackInfoTitle
		);
		state.putString(
				"TrackInfoAlbum",
				trackInfoAlbum
		);
		state.putString(
				"TrackInfoArtist",
				trackInfoArtist
		);
		state.putString(
				"TrackInfoYear",
				trackInfoYear
		);
		state.putString(
				"TrackInfoShoutcast",
				trackInfoShoutcast
		);
		state.putString(
				"TrackInfoDescription",
				trackInfoDescription
		);
		state.putBoolean(
				"StartProgressWhenActionReady",
				refreshSpinning
		);
		state.putBoolean(
				"NeedRefreshAction",
				needRefreshAction
		);
		state.putBoolean(
				"PlaylistIsExpandable",
				playlistExpandable
		);
		state.putString(
				"StatusText",
				statusText
		);
	}

	/**
	 * Reapplies the theme, reads the default play mode, binds the playback service with a START
	 * intent unless bound or pending, binds the cache service, registers the three receivers and
	 * refreshes the playback views; that last call does nothing while the service reference is
	 * null.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleTracker.onStart(this);

		ActionBar ab = getSupportActionBar();
		ActionBarHelper.configure(ab, themeId);
		streamType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !bindPending)
		{

			bindPending = true;
			Intent intent = new Intent(
					"com.mivorio.dev315366.app339320.audio.action.START",
					null,
					this,
					AudioService.class
			);
			intent.putExtra(
					"com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
					3
			);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		if (!bindingForPlayback)
		{
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is built only while its field is null; onStop unregisters and nulls them,
		// so each start registers each receiver once.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio56896$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{

				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null)
		{

			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio56896$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter =
					new IntentFilter("com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Radio56896$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}
		updatePlaybackUi();
	}

	/**
	 * Saves a manager-backed playlist unless a save is running, cancels the sync task, unbinds,
	 * unregisters the receivers, stops progress updates and drops cached views; the spinner is
	 * hidden.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable
				&& !Radio56896_PlaylistManager.isSaving(this)
				)
		{
			savePlaylist();
		}

		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (serviceBound)
		{
			unbindService(playbackConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (bindingForPlayback)
		{
			unbindService(cacheConnection);
			bindingForPlayback = false;
		}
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
		if (elapsedTimeView != null)
		{
			elapsedTimeView.removeCallbacks(progressUpdater);
		}
		// trackTitleView and seekBar are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService audioService = this.audioService;
	}
}
