/*
 * Shows a radio playlist in a list screen and drives an AudioService from it, binding in onStart
 * and unbinding in onStop together with an AudioCacheService. When the playlist is expandable it
 * comes from the Radio56898_PlaylistManager service, which is sent load, expand and save intents
 * and answers with broadcasts handled by Radio56898$PlaylistManagerReceiver; otherwise it is built
 * directly from resource arrays. Player state arrives through Radio56898$AudioServiceReceiver,
 * which writes package-private fields such as seekBar, timeText, progressTimer and statusText
 * directly. Most control updates first check isPlayingThisPlaylist, so the screen reflects the
 * service only while it plays this activity's playlist.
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
import java.util.concurrent.TimeUnit;

public class Radio56898 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean enabled = true;
	
	/**
	 * When false, onStart binds the cache service; when true, onStop unbinds it and resets the
	 * flag to false.
	 */
	boolean pendingSetup;
	/**
	 * Shared with Radio56898$AudioServiceReceiver, which looks it up again when it is null; onStop
	 * clears it so a view from an earlier layout is not reused.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily by setTimeText; besides showing the position, it is the view on which
	 * refreshRunnable is posted and removed.
	 */
	TextView timeText;
	/**
	 * Cached title view; playTrack and onStop set it to null so the next setTrackTitle finds it
	 * again, and updatePlayback refreshes the title from the service only while it is null.
	 */
	private TextView trackTitleView;
	boolean pendingUpdate = false;
	private final Handler handler = new Handler();
	/**
	 * Display rotation read in onCreate; stays -1 if no display is returned.
	 */
	private int rotation = -1;	
	/**
	 * -1 means not read yet; onCreate fills it once from ActionBarHelper, and onStart,
	 * createShareIntent and the share handler reuse it.
	 */
	int actionBarStyle = -1; 
	private static ThemeHelper theme = new ThemeHelper();	
	
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Non-null only while the options menu offers the refresh action; while it is null,
	 * showRefreshProgress records the request in progressPending instead.
	 */
	private MenuItem refreshMenuItem;
	private boolean playlistExpandable;
	/**
	 * Records a spinner request made before the refresh item existed; onCreateOptionsMenu replays
	 * it, and it survives recreation through the saved instance state.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
	 * expandable.
	 */
	private boolean refreshActionPending;
	/**
	 * The list's playlist; Radio56898$PlaylistManagerReceiver replaces it with the manager's
	 * playlist after a load or an expansion.
	 */
	Playlist playlist;
	private Radio56898$PlaylistManagerReceiver playlistReceiver;
	/**
	 * When true, the next updateList with both a playlist and a service may start track 0, and
	 * then clears the flag; onCreate resets it to false.
	 */
	boolean needsReload;
	PendingTask pendingTask;
	
	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private SourceType sourceType = SourceType.STREAM;
	/**
	 * One toast reused by showMessage, so repeated messages replace its text instead of queueing
	 * new toasts.
	 */
	private Toast statusToast = null;	
	/**
	 * These flags gate the context menu entries and their handlers; a disabled entry is neither
	 * offered nor acted on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When true, the share item keeps a ShareActionProvider with a history file; otherwise
	 * onCreateOptionsMenu removes the item.
	 */
	private boolean shareHistory = false;
	
	/**
	 * A new task starts on each updateList; onStop cancels the latest one.
	 */
	private CacheSyncTask17 cacheSyncTask;
	/**
	 * May be null; the context menu cache actions then start AudioCacheService with intents
	 * instead of calling it.
	 */
	AudioCacheService cacheService;
	/**
	 * Checked for null before each use; onDestroy sets it to null.
	 */
	AudioService audioService;
	private Radio56898$AudioServiceReceiver audioReceiver;
	/**
	 * bound and binding together keep onStart from binding twice; binding is set while a
	 * bindService call is outstanding, and onStop clears both flags only when bound.
	 */
	boolean bound = false;
	private boolean binding = false;
	private Radio56898$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Last text given to setTrackTitle, kept even when the view is missing; saved as StatusText
	 * and compared with the no_track string by the service receiver.
	 */
	String statusText;

	/**
	 * State of the track info dialog, carried across recreation under the TrackInfo keys in
	 * onSaveInstanceState and read back in onCreate.
	 */
	boolean showingTrackInfo;
	String trackTitleText;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;

	private View trackInfoView;
	/**
	 * Item whose info dialog 3 is fetching; it is saved as GettingTrackInfo so onCreate can tell
	 * that a fetch was under way.
	 */
	AudioItem currentItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Scroll offset of the track info text; onSaveInstanceState captures it only while the dialog
	 * is showing.
	 */
	int scrollY;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state held from onRestoreInstanceState until onResume applies it to the list.
	 */
	Parcelable listState;
	/**
	 * Added to a list row to get a playlist index, and subtracted for the reverse; for example,
	 * with an offset of 2, row 3 is playlist index 5.
	 */
	private int playlistOffset;
	
	/**
	 * Builds the listening_to text for an item: the title with any artist, album and year in
	 * parentheses, then the uri when the item shows it. With title Song, artist A, no album and
	 * year 1999, the inserted text is Song (A, 1999). A missing title falls back to the uri alone
	 * and skips the metadata, and a null item passes an empty string to the format.
	 */
	private String buildTrackLabel(AudioItem item)
	{
		String trackTitle = "";
		if (item != null)
		{
			trackTitle = item.getTitle();
			if (trackTitle == null || trackTitle.length() <= 0)
			{
				trackTitle = item.getUri();
				if (trackTitle != null && trackTitle.length() > 0)
					trackTitle = item.getUri();
				else
					trackTitle = "";
			}
			else
			{
				boolean hasArtist;
				boolean hasAlbum;
				boolean hasYear;
				
				String artist = item.getArtist();
				String album = item.getAlbum();
				String yearString = item.getYear();				
				hasArtist = artist != null && artist.length() > 0;
				hasAlbum = album != null && album.length() > 0;
				hasYear = yearString != null && yearString.length() > 0;

				// Only the fields that are present are joined with a comma and a space, so there
				// are never empty parentheses or a stray comma.
				if (hasArtist || hasAlbum || hasYear)
				{
					trackTitle += " (";
					if (hasArtist)
					{
						trackTitle += artist;
						if (hasAlbum)
						{
							trackTitle += ", " + album;
						}
						if (hasYear)
						{
							trackTitle += ", " + yearString;
						}
					}
					else if (hasAlbum)
					{
						trackTitle += album;
						if (hasYear)
						{
							trackTitle += ", " + yearString;
						}
					}
					else if (hasYear)
					{
						trackTitle += yearString;
					}
					trackTitle += ")";					
				}
				
				// A space is added only when text comes before the uri.
				if (item.showsUri())
				{
					if (trackTitle.length() > 0)
					{
						trackTitle += " ";
					}
					trackTitle += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, trackTitle);
	}
	
	/**
	 * Checks a ringtone request and hands the copy to SetRingtoneService; the outcome comes back
	 * as broadcasts to Radio56898$SetRingtoneReceiver. The checks run in order: mounted external
	 * storage, a playlist, a valid index, a track that is not a live stream, and a phone radio
	 * when the type is ringtone. Each failed check shows a toast and starts nothing.
	 */
	private void setRingtone(int index, int type)
	{
		// Check for external storage first
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status))
		{
			AudioItem currentTrack = null;
			if (playlist != null)
			{
				if (playlist.isValidIndex(index))
				{
					currentTrack = playlist.getItem(index);
				}

				if (currentTrack != null)
				{
					if (currentTrack.getTrackType().isLiveStream())
					{
						String ringtoneType = getRingtoneTypeName(type);
						
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneType), Toast.LENGTH_LONG).show();
					}
					else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE)
					{
						// Doesn't make sense to set the ringtone on devices that don't have phone service
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// Make a service intent
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						// The service gets the item, the playlist folder to locate it, and the
						// RingtoneManager type.
						ringtoneIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", currentTrack);
						ringtoneIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
						
						startService(ringtoneIntent);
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
			String ringtoneType = getRingtoneTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneType), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager service to read the saved JSON file, with maxAgeMillis as the age
	 * limit. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver
	 * answers the second by calling expandPlaylist. onCreate and onRestart pass one day, which is
	 * 86,400,000 ms, and onCreate passes 0 instead while track info is active.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent managerIntent = new Intent("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.action.LOAD", null, this, Radio56898_PlaylistManager.class);
		managerIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56898_playlist.json");
		managerIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(managerIntent);
	}

	/**
	 * Binds the current playlist to the list, creating the PlaylistAdapter on first use and
	 * swapping the playlist into it afterwards. It then restores the scroll position stored by
	 * saveListPosition, may start playback once, and starts a CacheSyncTask17. A null list does
	 * nothing at all.
	 */
	void updateList(ListView list)
	{
		if (list != null)
		{
			if (getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56898);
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
			// listIndex and listTop default to 0, so a first run shows the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// needsReload starts track 0 when the service is idle, or active on some other
			// playlist; it is cleared after this one try, so later refreshes do not restart
			// playback.
			if (needsReload && playlist != null && audioService != null)
			{
				boolean isSamePlaylist = playlist.isSame(audioService.getPlaylist());			
				if (audioService.isIdle() || (audioService.isActive() && !isSamePlaylist))
				{
					playTrack(0);
				}
				needsReload = false;
			}
			// The task receives this activity through its radio field before execute; onStop
			// cancels it.
			cacheSyncTask = new CacheSyncTask17();
			cacheSyncTask.radio = this;
			cacheSyncTask.execute();
		}
	}

	/**
	 * True only with a bound cache service, a non-empty uri, and an existing file at the path the
	 * service maps the uri to.
	 */
	boolean isCached(String uri)
	{
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Hands loadedPlaylist to the audio service, with its current index and player state matched
	 * to what the service is playing. When the service's playlist does not match the activity's
	 * but is the same list as loadedPlaylist, the index is repaired: if the service index is -1 or
	 * no longer points at the service's current item, that item is looked up in loadedPlaylist by
	 * identity, then by uri. For example, if the service is at index 3 but that track sits at 5
	 * after reordering, index 5 becomes current. If the service plays a different list, the method
	 * returns and leaves the service unchanged.
	 */
	void syncServicePlaylist(Playlist loadedPlaylist)
	{
		// Sync the positions of the UI's playlist and the audio service's playlist.
		if (audioService != null && loadedPlaylist != null)
		{
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null)
			{
				Playlist.getActive();
				if (!audioServicePlaylist.matches((Object) playlist))
				{
					// Only sync when the service plays the same playlist.
					if (!audioServicePlaylist.isSame(loadedPlaylist))
					{
						return;
					}
					
					// Get the current item index.
					int index = audioServicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						// Match the current audio item.
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							index = loadedPlaylist.indexOf(item);
							if (index == -1)
							{
								// Try to match by uri.
								index = loadedPlaylist.indexOfUri(item.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					// An unmatched item yields -1 here, and the validity check then leaves the
					// current index as it was.
					if (loadedPlaylist.isValidIndex(index))
					{
						loadedPlaylist.setCurrentIndex(index);
					}
				}
				
				// Give it the player state.
				loadedPlaylist.setPlayerState(audioService.getState());
			}
			
			// Also reached when the service had no playlist, so the loaded list becomes the
			// service's playlist.
			audioService.setPlaylist(loadedPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist so they agree, then
	 * stores its name as PLAYLIST_MODE in the AudioActivity preferences file and shows the
	 * optional message.
	 */
	private void setPlaylistMode(PlaylistMode shuffleMode, String message)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(shuffleMode);			
		}
		Playlist currentPlaylist = null;
		if (audioService != null)
		{
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null)
		{
			currentPlaylist.setPlaylistMode(shuffleMode);			
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showMessage(message);
		}
	}
	
	/**
	 * Sets repeat on the service and on the activity's playlist, and stores its name as
	 * REPEAT_MODE in the same preferences file as the playlist mode; a null or empty message shows
	 * nothing.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showMessage(message);
		}
	}
	
	/**
	 * Creates the toast once and afterwards only changes its text, so a quick series of toggles
	 * shows the latest message.
	 */
	private void showMessage(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (statusToast == null)
			{
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null)
			{
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Play and pause share one spot, so exactly one of them is visible when both views exist. The
	 * flag is forced to false unless the service plays this playlist, so playback of another list
	 * shows the play button here.
	 */
	void updatePlayButtons(boolean isPlaying)
	{
		isPlaying = isPlaying && isPlayingThisPlaylist();
		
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
	 * Starts a track through the audio service: the index is set on the activity's playlist, that
	 * playlist is pushed to the service with auto resume off, and a play intent carrying
	 * TRACK_INDEX is sent. Nothing is sent without a service, or when the adapter has no item at
	 * that index.
	 */
	void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		
		// The item comes from the list adapter, so the adapter must already be set; the index is a
		// playlist index, not a row.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);				
			startService(serviceIntent);

			// Dropping the cached title view makes updatePlayback take the title from the service
			// again.
			trackTitleView = null;
			// When not bound yet, binds with the same intent; otherwise refreshes the controls at
			// once.
			if (!bound)
			{
				binding = true;
				bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
			}
			else
			{
				updatePlayback();
			}
		}
	}

	/**
	 * Looks the view up lazily because onStop can leave it unset; with no view, the text is
	 * dropped.
	 */
	void setTimeText(String timeString)
	{
		if (timeText == null)
		{
			timeText = (TextView) findViewById(R.id.time_current);
		}
		if (timeText != null)
		{
			timeText.setText(timeString);
		}
	}
	
	/**
	 * The title is stored before the view is touched, so statusText stays current even while the
	 * view is missing.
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
	 * Maps the three RingtoneManager types used here to display names; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type)
	{
		String result;
		
		switch (type)
		{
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
	 * Rebuilds the playlist from resource arrays through the manager service. A playlist built
	 * with the path, owner and modes but no track resources is made the manager's current playlist
	 * before the EXPAND intent is sent. The intent carries the resource ids of the files, titles,
	 * descriptions and track types, the file name, and a flag to save after expanding. The result
	 * arrives as PLAYLIST_EXPANDED or as an ERROR_EXPANDING status, and both hide the spinner
	 * shown here.
	 */
	final void expandPlaylist()
	{
		Intent managerIntent = new Intent("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56898_PlaylistManager.class);
		Playlist expanderPlaylist = new PlaylistBuilder(this)
			.setPath("Radio56898/radio_playlist_339320_315366_56898")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClassName(getClass().getName())
			.build();
		// If the builder returns null, the list is shown again with the existing playlist instead.
		if (expanderPlaylist != null)
		{
			Radio56898_PlaylistManager.setCurrentPlaylist(expanderPlaylist);
			managerIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56898_track_files);
			managerIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56898_track_titles);
			managerIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56898_track_descriptions);
			managerIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56898_track_types);
			managerIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56898_playlist.json");
			managerIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(managerIntent);

			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();			
			updateList(getListView());
		}
	}

	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode;
		
		mode = null;
		if (mode == null)
		{
			// Get it from the UI's playlist
			if (playlist != null)
			{
				// The activity's playlist takes priority over the service, so the shuffle toggle
				// in onClick flips the mode this screen holds.
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}			
			else
			{
				// Default to sequential
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset so updateList can restore the scroll with
	 * setSelectionFromTop. With row 7 scrolled 20 px off the top, getTop gives -20 and the stored
	 * pair is 7 and -20; an empty list stores offset 0. The playlist's player state and current
	 * index are stored with them.
	 */
	private void saveListPosition()
	{
		int itemIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int itemTop = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", itemIndex);
				editor.putInt("listTop", itemTop);
				
				// Remember the playlist's player state and current track.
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
	 * Most control refreshes and the prev and next buttons depend on this; it is false when either
	 * side is null or when the service holds another playlist.
	 */
	final boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
	}

	/**
	 * Decides from the telephony phone type; when no TelephonyManager is returned it assumes a
	 * phone, which keeps the ringtone option open.
	 */
	private boolean hasPhoneService()
	{
		boolean result = false;
		
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (manager == null)
		{
			result = true;
		}
		else
		{
			result = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;			
		}
		return result;
	}
	
	/**
	 * Builds plain-text share content in order of preference. First comes the service's
	 * now-playing text, unless it is the no_track placeholder, followed by the item uri when the
	 * item shows it. Next comes the label of the playlist's current item, and last the app title,
	 * which is used whenever the text is still empty.
	 */
	private Intent createShareIntent()
	{
		// Generate the text to be shared
		String messageText = "";
		if (audioService != null && audioService.hasCurrentTrack())
		{
			// Share the current track
			String messageTitle = audioService.getNowPlayingText();
			if (messageTitle != null && messageTitle.length() > 0 && !messageTitle.equals(getString(R.string.no_track)))
			{
				messageText = getString(R.string.listening_to, messageTitle);
			}
			
			// Check for additional track info
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri())
			{
				if (messageText.length() > 0) messageText += " ";
				messageText += item.getUri();
			}
		}
		else
		{
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				AudioItem item = playlist.getCurrentItem();
				messageText = buildTrackLabel(item);
			}
		}

		if (messageText.length() == 0)
		{
			String appTitle = ActionBarHelper.getAppTitle(this, actionBarStyle);
			messageText = getString(R.string.listening_to, appTitle);			
		}				
				
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageText);
		return shareIntent;
	}

	/**
	 * Shows an indeterminate spinner in the refresh action; without that item the request is
	 * recorded in progressPending for onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	/**
	 * Clears the spinner and drops any deferred request, so an expansion that finishes before the
	 * menu exists shows no progress later.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Copies the service's state into the controls, only while the service plays this playlist. A
	 * position of -1 shows 0:00. While playing, refreshRunnable is posted on the time view to run
	 * one second later; removing it first leaves at most one post pending, so repeated calls do
	 * not speed up the refresh.
	 */
	final void updatePlayback()
	{
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)					
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				int seekPos = audioService.getPosition();
				if (seekPos != -1)
				{
					setTimeText(TimeFormatter.format(seekPos));
				}
				else
				{
					setTimeText("0:00");
				}

				if (audioService.isPlaying())
				{
					if (timeText != null)
					{
						timeText.removeCallbacks(refreshRunnable);
						timeText.postDelayed(refreshRunnable, 1000);
					}
				}
			}
			else
			{
				setTimeText("0:00");
			}
			
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * The manager saves whatever its current playlist is, so that is set to this activity's
	 * playlist just before the SAVE intent; the answer comes back as PLAYLIST_SAVED.
	 */
	final void savePlaylist()
	{
		// Save the playlist
		Intent managerIntent = new Intent("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.action.SAVE", null, this, Radio56898_PlaylistManager.class);
		managerIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56898_playlist.json");
		Radio56898_PlaylistManager.setCurrentPlaylist(playlist);
		startService(managerIntent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.backPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop go to the service as intents. Prev and next go to the service too, but
	 * when it plays another list they only move this playlist's cursor and redraw the rows.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				// Play pushes this playlist to the service first, then sends the current index, or
				// 0 when there is no playlist.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}
			}
			else if (id == R.id.pause)
			{
				// Call the audio service pause command
				if (audioService != null)
				{
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (id == R.id.prev)
			{
				if (isPlayingThisPlaylist())
				{
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else
				{
					if (playlist != null)
					{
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
				if (isPlayingThisPlaylist())
				{
					// Call the audio service next command
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else
				{
					if (playlist != null)
					{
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
				// Toggles between the two modes, reading the current one through getPlaylistMode.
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
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the mode
				// counts as OFF, so the first tap selects ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode)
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
	 * Runs the context action chosen for a row. The item id is the row position set in
	 * onCreateContextMenu, and playlistOffset is added back to get the playlist index; the group
	 * id selects the action. Handled groups return true, while unknown groups and an item id of -1
	 * go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = false;

		int menuItemIndex = item.getItemId();
		if (menuItemIndex != -1)
		{
			// Adjust the index for the sections
			menuItemIndex += playlistOffset;

			switch (item.getGroupId())
			{
			// Groups 1 to 3 check their enable flag again before calling setRingtone with the
			// matching RingtoneManager type.
			case 1:
				if (ringtoneEnabled)
				{
					setRingtone(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case 2:
				if (notificationEnabled)
				{
					setRingtone(menuItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case 3:
				if (alarmEnabled)
				{
					setRingtone(menuItemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			// Shares the label of the chosen row, not of the playing track.
			case 4:
				if (shareEnabled)
				{
					// Make an ACTION_SEND intent and start it
					Intent shareIntent = null;
					String trackTitle = "";

					if (playlist != null)
					{
						AudioItem track = playlist.getItem(menuItemIndex);
						if (track != null)
						{
							trackTitle = buildTrackLabel(track);
							if (trackTitle.length() == 0)
							{
								String appTitle = ActionBarHelper.getAppTitle(this, actionBarStyle);
								trackTitle = getString(R.string.listening_to, appTitle);
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);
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

					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;
				
			// Records the item and opens progress dialog 3; onPrepareDialog starts the info fetch.
			case 6:
				if (playlist != null)
				{
					AudioItem audioInfo = playlist.getItem(menuItemIndex);
					if (audioInfo != null)
					{
						audioInfo.getTrackType().isLiveStream();

						currentItem = audioInfo;
						showDialog(3);
					}
				}
				break;

			// Groups 11 and 12 download a cacheable track that is not a live stream, with autoplay
			// on and off respectively; without a bound cache service, the same request goes to
			// AudioCacheService as a DOWNLOAD intent.
			case 11:
				if (playlist != null)
				{
					AudioItem track = playlist.getItem(menuItemIndex);
					if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream())
					{
						if (cacheService != null)
						{
							cacheService.download(track.getUri(), false, true);
						}
						else
						{
							Intent serviceIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", track.getUri());
							serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
							startService(serviceIntent);
						}
					}
				}
				break;

			case 12:
				if (playlist != null)
				{
					AudioItem track = playlist.getItem(menuItemIndex);
					if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream())
					{
						if (cacheService != null)
						{
							cacheService.download(track.getUri(), false, false);
						}
						else
						{
							Intent serviceIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", track.getUri());
							serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
							startService(serviceIntent);
						}
					}
				}
				break;
				
			// Publishing needs the bound cache service; without it nothing happens.
			case 13:
				if (playlist != null && cacheService != null)
				{
					AudioItem track = playlist.getItem(menuItemIndex);
					if (track != null)
					{
						cacheService.publish(track.getUri());
					}
				}
				break;
				
			case 14:
				playTrack(menuItemIndex);
				break;
				
			case 15:
				playTrack(menuItemIndex);
				break;
            
            // Groups 16 and 17 pause or stop only when the service plays this playlist and the
            // chosen row is its current track; any other row does nothing.
            case 16:
				if (audioService != null && playlist != null)
				{
					boolean isCurrent = playlist.isSame(audioService.getPlaylist());
					if (isCurrent)
					{
						isCurrent = playlist.isCurrentIndex(menuItemIndex);
						if (isCurrent)
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							
							Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
				}
               break;
               
            case 17:
				if (audioService != null && playlist != null)
				{
					boolean isCurrent = playlist.isSame(audioService.getPlaylist());
					if (isCurrent)
					{
						isCurrent = playlist.isCurrentIndex(menuItemIndex);
						if (isCurrent)
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							
							Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
				}
                break;

            // Resets the chosen track's cached progress to 0. For the current track of the list
            // the service plays, the player is released first. The rows are redrawn only when a
            // reset happened.
            case 18:
            	if (audioService != null && playlist != null)
            	{
            		boolean listNeedsUpdate = false;
					boolean isCurrent = playlist.isSame(audioService.getPlaylist());
					if (isCurrent)
					{
						isCurrent = playlist.isCurrentIndex(menuItemIndex);
						if (isCurrent)
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();

							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getTrackId(menuItemIndex), 0);								
							}							
							listNeedsUpdate = true;
						}
						else
						{
							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getTrackId(menuItemIndex), 0);
								listNeedsUpdate = true;
							}
						}
					}
					else
					{
						if (cacheService != null)
						{
							cacheService.setProgress(playlist.getTrackId(menuItemIndex), 0);
							listNeedsUpdate = true;
						}
					}
					
					if (listNeedsUpdate)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
            	}
            	break;  
            	
            // Deletes the cached copy directly or, without a bound service, through a DELETE
            // intent.
            case 19:
            	if (playlist != null)
				{
					AudioItem track = playlist.getItem(menuItemIndex);
					if (track != null)
					{
						if (cacheService != null)
						{
							cacheService.delete(track.getUri());
						}
						else
						{
							Intent serviceIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", track.getUri());
							
							startService(serviceIntent);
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

	/**
	 * Builds the screen, restores the track info and refresh state, and picks the playlist source.
	 * If the manager is not already loading, an expandable playlist is loaded from the saved file;
	 * otherwise the playlist is built from resource arrays and shown at once. If the manager is
	 * loading, its broadcasts fill the list later and only the refresh state is set up here.
	 * Binding and receiver registration wait for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID leaves the inflated view with the root id from its own layout.
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v != null)
			{
				// Set text color to #bebebe
				TextView trackTitle = (TextView) v.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					// A color string that fails to parse leaves the default text color.
					try
					{
						int color = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(color);
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
			else
			{
				stub.setVisibility(View.GONE);
			}
		}

		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		
		if (actionBarStyle == -1)
		{
			actionBarStyle = ActionBarHelper.getStyle(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.configure(actionBar, false, theme.usesLogo(this, "list"));
			ActionBarHelper.applyStyle(this, actionBar, actionBarStyle);
		}
		
		ListView list = getListView();
		registerForContextMenu(list);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageHelper.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56898_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(2134061875);
		}

		// Whether track info is shown or being fetched
		boolean trackInfoActive = false;
		// A fetch in progress (GettingTrackInfo) counts as active track info, just as a shown
		// dialog does.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			currentItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoActive = showingTrackInfo;
			if (currentItem != null)
			{
				trackInfoActive = true;
			}
			trackTitleText = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsReload = false;
		// While the manager is already loading, no new request is sent; its broadcasts deliver the
		// playlist.
		boolean isLoadingPlaylist = Radio56898_PlaylistManager.isLoading(this);
		if (!isLoadingPlaylist)
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio56898_track_types, R.array.Radio56898_track_files);
			if (playlistExpandable)
			{
				refreshActionPending = true;
				// Active track info makes the load pass 0 as the age limit instead of one day.
				long maxAgeMillis = (!showingTrackInfo && !trackInfoActive) ? (TimeUnit.DAYS.toMillis(1)) : 0;
				loadPlaylist(maxAgeMillis);
			}
			else
			{
				playlist = new PlaylistBuilder(this)
					.setPath("Radio56898/radio_playlist_339320_315366_56898")
					.setTrackResources(this, R.array.Radio56898_track_files, R.array.Radio56898_track_titles, R.array.Radio56898_track_descriptions, R.array.Radio56898_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClassName(getClass().getName())
					.build();
				updateList(list);
			}
		}
		else
		{
			// Expandability is recomputed only on a fresh start; after recreation the value read
			// from the bundle is kept.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio56898_track_types, R.array.Radio56898_track_files);
				refreshActionPending = playlistExpandable;
			}
			// A running expansion keeps its spinner, deferred if the menu is not built yet.
			if (Radio56898_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		
		// Hardware volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.activityCreated(this);
		AnalyticsHelper.init(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			rotation = display.getRotation();			
		}
	}

	/**
	 * Builds the row menu only for a row that maps to a valid playlist index. Each item's id is
	 * the raw row position, not the playlist index, and onContextItemSelected adds the offset
	 * back, so both methods must keep that convention. The ringtone entry also requires phone
	 * service.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AudioItem audioInfo = null;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;		
		
		// Adjust for the offset in the adapter
		int position = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(position))
		{
			audioInfo = playlist.getItem(position);
			
			if (audioInfo != null)
			{
				menu.setHeaderTitle(audioInfo.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about box, dialog 2 the track info view that onPrepareDialog fills, and
	 * dialog 3 an indeterminate progress dialog whose cancel goes to CancelTaskDialogListener3.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
	    case 0:
	        dialog = DialogFactory.createAboutDialog(this);
	        break;

	    case 2:
	    	// The inflated view is kept in trackInfoView so onPrepareDialog and
	    	// onSaveInstanceState can reach its fields and its scroll view.
	    	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	    	dialog = (new AlertDialog.Builder(this))
	    		.setTitle(R.string.track_info_dialog_title)
	    		.setView(trackInfoView)
	    		.setPositiveButton(android.R.string.ok, new ClickFlagDialogListener(this))
	    		.setOnCancelListener(new CancelFlagDialogListener(this))
	    		.create();
	    	break;

	    case 3:
	        ProgressDialog progressDialog = new ProgressDialog(this);
	        dialog = progressDialog;
	        progressDialog.setMessage(getString(R.string.getting_track_info));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setOnCancelListener(new CancelTaskDialogListener3(this));
	        break;

	    default:
	        dialog = super.onCreateDialog(id);
	        break;			
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the custom menu before the default menu items, so their order is maintained
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareHistory)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				// The provider gets a history file and an intent built at this moment, so the
				// shared text reflects the track at menu creation time.
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = createShareIntent();
				actionProvider.setShareIntent(shareIntent);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when refreshActionPending is set, and any deferred spinner
		// is shown on it then.
		if (refreshActionPending)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);			
			if (progressPending)
			{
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

	/**
	 * Cancels a running info task, drops the service and item references, and clears the
	 * background drawables so the view no longer references the bitmap.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.activityDestroyed(this);
		super.onDestroy();

		AudioService playerService = audioService; 
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		currentItem = null;
		audioService = null;
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Converts the row to a playlist index with playlistOffset and plays it; negative indexes are
	 * ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Account for the offset in the adapter
		int trackIndex = position + playlistOffset;
		if (trackIndex >= 0)
		{
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Any item still left with a false result goes to ActionBarHelper, then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;

		int itemId = item.getItemId();
		if (itemId == R.id.stop)
		{
			// Call the audio service stop command
			if (audioService != null)
			{
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			result = true;
		}
		else if (itemId == R.id.refresh)
		{
			// The scroll position is stored before expanding so updateList can restore it when the
			// new list arrives.
			saveListPosition();
			expandPlaylist();
			result = true;
		}
		else if (itemId == R.id.share)
		{
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			result = true;
		}
		else if (itemId == R.id.shuffle_mode_on)
		{
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
		}
		else if (itemId == R.id.shuffle_mode_off)
		{
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		}
		else if (itemId == R.id.repeat_mode_off)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
		}
		else if (itemId == R.id.repeat_mode_single)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
		}
		else if (itemId == R.id.repeat_mode_all)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
		}
		else if (itemId == R.id.goto_current_track)
		{
			if (playlist != null)
			{
				AudioService playerService = audioService;
				// Scrolls to the playing row only when the service plays this playlist with a
				// valid current index; otherwise a toast reports that there is no current track.
				if (playerService != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex()))
				{
					// The playlist index minus the offset gives the row; index 5 with offset 2
					// selects row 3.
					getListView().setSelection(playlist.getCurrentIndex() - playlistOffset);
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
		}
		
		if (!result)
		{
			result = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!result)
		{
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Stores the scroll position and player state each time the screen leaves the foreground, and
	 * clears retainingConfig.
	 */
	@Override
	protected void onPause()
	{
		LifecycleHelper.activityPaused(this);
		super.onPause();
		
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
		// For dialog 2, artist, album, year, shoutcast and description each show their heading,
		// divider and text when the value is non-empty and hide all three otherwise; a missing
		// title shows track_has_no_title.
		case 2:
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					if (trackTitleText != null && trackTitleText.length() > 0)
					{
						titleText.setText(trackTitleText);
					}
					else
					{
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(trackArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null)
					{
						albumText.setText(trackAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null)
					{
						yearText.setText(trackYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null)
					{
						descriptionText.setText(trackDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// The scroll task is posted so it runs after the new text has been
							// laid out.
							scrollView.post(new ScrollToPositionTask4(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}					
				}
			}
			break;
		// Dialog 3 picks the fetch by source: remote metadata for live streams, an asset
		// descriptor for packaged files, and a local task for other uris. trackInfoTask holds the
		// running task so onDestroy can cancel it.
		case 3:
			if (currentItem != null)
			{
				AudioItem audioInfo = currentItem;
				
				// Get the track info
				currentItem = audioInfo;
				if (audioInfo.getTrackType().isLiveStream())
				{
					MetadataResponseCallback callback = new MetadataResponseCallback(this, audioInfo);
					RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
					trackInfoTask = remoteTask;
					remoteTask.execute(audioInfo.getUri());
				}
				else
				{
					TrackInfoListener6 callback = new TrackInfoListener6(this, audioInfo);
					if (audioInfo.isAsset())
					{
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						trackInfoTask = assetTask;
						try
						{
							String trackFile = audioInfo.getUri();
							String trackFolder = playlist != null ? playlist.getFolder() : null;
							// Assets sit under the playlist folder when one is set; for example,
							// folder f and file t.mp3 open f/t.mp3.
							if (trackFolder != null && !"".equals(trackFolder))
							{
								trackFile = trackFolder + "/" + trackFile;
							}
							
							AssetFileDescriptor afd = getAssets().openFd(trackFile);
							assetTask.execute(afd);
						}
						catch (IOException e)
						{
							// On failure the task and item are cleared, and TrackInfoApplier56898
							// is posted to the handler to run after this method returns.
							e.printStackTrace();
							trackInfoTask = null;
							currentItem = null;
							if (handler != null)
							{
								handler.post(new TrackInfoApplier56898(this, audioInfo));
							}
						}
					}
					else
					{
						LocalInfoTask localTask = new LocalInfoTask(callback);
						trackInfoTask = localTask;
						localTask.execute(audioInfo.getUri());
					}
				}
			}
			else
			{
				// With no item to look up, a toast task is posted instead.
				if (handler != null)
				{
					handler.post(new UnableToGetInfoToastAlt(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * After returning from the background, an expandable playlist is refreshed according to the
	 * manager's stored status: EXPANDED expands again, SAVED reloads the file with a one-day age
	 * limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistExpandable)
		{
			LifecycleHelper.activityRestarted();
			PlaylistStatus status = Radio56898_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(TimeUnit.DAYS.toMillis(1));
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		// Held until onResume, which applies it to the list and clears it.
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
		
		LifecycleHelper.activityResumed(this);
	}

	/**
	 * Marks that the instance is being handed over for a configuration change; onPause clears the
	 * mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys here must match those read in onCreate and onRestoreInstanceState. The info scroll
	 * offset is read from the view only while the dialog shows; otherwise no TrackInfoScrollY is
	 * written, and onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (currentItem != null)
		{
			outState.putParcelable("GettingTrackInfo", currentItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null)
			{
				scrollY = scrollview.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackTitleText);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshActionPending);	
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with a START intent unless it is bound or binding, binds the cache
	 * service unless pendingSetup is set, and registers the three receivers. Each receiver is
	 * created only while its field is null, and onStop unregisters it and nulls the field, so
	 * registration pairs with each start and stop. updatePlayback then brings the controls in line
	 * with the service.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.activityStarted(this);
		ActionBarHelper.updateStyle(getSupportActionBar(), actionBarStyle);
		
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
				
		if (!bound && !binding)
		{
			binding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		if (!pendingSetup)
		{
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		
		if (audioReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio56898$AudioServiceReceiver(this);
			if (audioReceiver != null)
			{
				registerReceiver(audioReceiver, intentFilter);						
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio56898$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		
		if (playlistReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio56898$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, intentFilter);
			}
		}

		updatePlayback();
	}

	/**
	 * Saves an expandable playlist unless the manager is busy saving or expanding, cancels the
	 * cache sync, unbinds, unregisters the receivers, stops the once-a-second refresh and forgets
	 * the cached views. The spinner is hidden because no expansion broadcast can reach the
	 * unregistered receiver.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable && !Radio56898_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (bound)
		{
			unbindService(playerConnection);
			bound = false;
			binding = false;			
		}
		if (pendingSetup)
		{
			unbindService(cacheConnection);
			pendingSetup = false;
		}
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
		if (timeText != null)
		{
			timeText.removeCallbacks(refreshRunnable);
		}
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleHelper.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService playerService = audioService;
	}

	/**
	 * Created with the activity; the same instances are passed to bindService and unbindService,
	 * which Android requires to match.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection10(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection27(this);
	/**
	 * Makes the time text blink while paused; the service receiver starts it on Paused and stops
	 * it, showing the text again, on the other states.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new VisibilityBlinkTask(this));
	/**
	 * Posted once a second on timeText by updatePlayback while playing, and removed in onStop.
	 */
	Runnable refreshRunnable = new PlaybackProgressPoller(this);
}
