/*
 * Runs the track list screen for one radio playlist. It builds the playlist from resources, or has
 * the playlist manager load or expand it, then shows it in a list and drives the bound
 * AudioService by starting it with play, pause, stop, previous and next intents. onStart binds the
 * audio and cache services and registers three broadcast receivers; onStop unbinds and unregisters
 * them, and may save the playlist. The playlist field is shared by the receivers, the adapter and
 * the service, and isPlayingFromThisList decides which playback updates apply. Shuffle and repeat
 * choices go to the playlists, the service and shared preferences.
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

public class Radio56889 extends SherlockListActivity implements View.OnClickListener
{
	static boolean firstLaunch = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * -1 means not yet resolved. onCreate resolves it once, and the value selects the action bar
	 * title used in fallback share text.
	 */
	int actionBarTheme = -1;
	
	@SuppressWarnings("unused")
    private SourceType sourceType = SourceType.STREAM;
	
	/**
	 * A single Toast is reused by showToast, so quick taps replace the shown message instead of
	 * queueing new toasts.
	 */
	private Toast statusToast = null; 
	
	private Radio56889$AudioServiceReceiver audioServiceReceiver;
	private Radio56889$SetRingtoneReceiver setRingtoneReceiver;
	private Radio56889$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * serviceBound is read here and cleared in onStop after unbinding. bindRequested stops onStart
	 * and playTrack from calling bindService again before the connection reports.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	private CacheRefreshTask5 playlistLoadTask;
	
	/**
	 * These flags gate the context menu entries and their handlers. Only canShare starts true.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	private boolean canShare = true;
	/**
	 * Result of Playlist.isExpandable for the track resources. When true, the playlist comes from
	 * the manager rather than being built here. The value is kept in the saved instance state.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set whenever the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Null until the options menu is created, and null again when the refresh item is removed.
	 */
	private MenuItem refreshMenuItem;
	private boolean retainingInstance;
	private boolean showShareAction = false;
	
	AudioService audioService;
	
	AudioCacheService audioCacheService;
	/**
	 * True while the cache service is bound. onStart binds only when it is false, and onStop
	 * unbinds and clears it.
	 */
	boolean serviceFlag;
	
	/**
	 * When set, the next refreshList may start track 0 and then clears the flag. onCreate always
	 * resets it to false.
	 */
	boolean restoreSelection;
	
	/** Handler used to post runnables to the UI thread.
	 */
	private final Handler handler = new Handler();
	
	private int displayRotation = -1;

	/**
	 * These connection objects are passed to bindService in onStart and playTrack, and to
	 * unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new RadioServiceConnectionB(this);
	private ServiceConnection cacheConnection = new RadioCacheServiceConnectionB(this);
	
	/**
	 * The inflated layout of dialog 2. onPrepareDialog fills it and onSaveInstanceState reads its
	 * scroll offset.
	 */
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	/**
	 * The track whose info is being fetched. It is saved as GettingTrackInfo so a recreated
	 * activity knows info was pending.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	int trackInfoScrollY;
	/**
	 * Added to a list position to get a playlist index, and subtracted again when selecting the
	 * current track in the list.
	 */
	private int listOffset;
	/**
	 * Holds the list view's saved state between onRestoreInstanceState and the next onResume,
	 * which applies it once and clears it.
	 */
	private Parcelable listState;
	
	boolean pendingFlag = false;
	PendingTask pendingTask;
	
	Playlist playlist;
	
	private ImageView backgroundImage;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	private ImageButton stopButton;
	/**
	 * Records that refresh progress was requested before the refresh menu item existed.
	 * onCreateOptionsMenu shows the progress once the item is made. The value is saved as
	 * StartProgressWhenActionReady.
	 */
	private boolean progressActive;
	TextView timeCurrentView;
	private TextView trackTitleView;
	
	/** Text last shown in the track title view; kept across configuration changes.
	 */
	String statusText;
	
	boolean plugged;
	
	/**
	 * Drives the time-text blink while playback is paused. It is started by startProgressBlink and
	 * stopped by stopProgressBlink.
	 */
	ProgressTicker2 progressTimer = new ProgressTicker2(new RadioVisibilityBlinkerB(this));
	
	/**
	 * Posted on the time view one second after refreshPlaybackUi sees playback. onStop removes it.
	 */
	Runnable positionUpdater = new RadioProgressUpdaterB(this);
    
    /**
     * Applies the mode to both the activity's playlist and the service's playlist, which can be a
     * different object. It then stores the mode name under PLAYLIST_MODE. A null or empty message
     * shows no toast, which is how the options menu calls it.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
    	
    	Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    	
    	if (servicePlaylist != null)
    	{
    		servicePlaylist.setPlaylistMode(mode);
    	}
    	
    	// commit writes synchronously on the calling thread before the toast appears.
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
    	
    	if (prefs != null)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		
    		if (editor != null)
    		{
    			editor.putString("PLAYLIST_MODE", mode.name());
    			
    			editor.commit();
    		}
    	}
    	
    	if (message != null && message.length() > 0)
    	{
    		showToast(message);
    	}
	}
    
    /**
     * Unlike setPlaylistMode, this sets the mode on the service itself rather than on the
     * service's playlist. It then stores the name under REPEAT_MODE in the same preferences file.
     */
    private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
    	
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
    	
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
    	
    	if (prefs != null)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		
    		if (editor != null)
    		{
    			editor.putString("REPEAT_MODE", mode.name());
    			
    			editor.commit();
    		}
    	}
    	
    	if (message != null && message.length() > 0)
    	{
    		showToast(message);
    	}
	}

	/**
	 * An empty message is dropped before the shared toast is created.
	 */
	private void showToast(String message)
	{
	    if (message == null || message.length() <= 0) return;
	    
	    if (statusToast == null) statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    
		if (statusToast != null)
	    {
			statusToast.setText(message);
			statusToast.show();
	    }
	}
	
	/**
	 * The requested state counts only when the service is playing this list, so playback of
	 * another list always shows the play button. Exactly one of play and pause is visible whenever
	 * both buttons are found.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		playing = playing && isPlayingFromThisList();
		
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (playButton != null)
		{
			if (playing)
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
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if (pauseButton != null)
		{
			if (playing)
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
	 * Selects position in the playlist and hands the whole playlist to the service, then starts it
	 * with TRACK_INDEX. Callers pass a playlist index already adjusted by listOffset. The same
	 * number is also read back through the adapter.
	 */
	void playTrack(final int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		
		// With a null item or an unbound service, nothing is sent, but the playlist's current
		// index has already moved.
		final AudioItem currentItem = (AudioItem)getListAdapter().getItem(position);
		
		if (currentItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setResumePending(false);
			
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
			
			startService(intent);

			// Clearing the cached title view makes the next refreshPlaybackUi set the title from
			// the service's now-playing text.
			trackTitleView = null;
			
			// When the service is not bound yet, the same play intent is used to bind. Setting
			// bindRequested keeps onStart from binding a second time.
			if (!serviceBound)
			{
				bindRequested = true;
				
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				refreshPlaybackUi();
			}
		}
	}
	
	/**
	 * The view is looked up on first use, so this works after onStop has cleared the cached field.
	 */
	void setTimeText(String time)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(time);
		}
	}
	
	/**
	 * statusText is recorded even when the view cannot be found, so onSaveInstanceState still
	 * saves the last title.
	 */
	void setTrackTitle(String title)
	{
		statusText = title;
		
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
		
	}

	/**
	 * Only the three RingtoneManager types are accepted. Any other type throws
	 * IllegalArgumentException, including from the toast paths in setAsSound.
	 */
	private String getSoundTypeName(int type)
    {
        String typeName = null;
        
    	switch (type)
    	{
    		case RingtoneManager.TYPE_RINGTONE:
    			typeName = getString(com.mivorio.dev315366.app339320.R.string.ringtone);
    			break;
    		case RingtoneManager.TYPE_NOTIFICATION:
    			typeName = getString(com.mivorio.dev315366.app339320.R.string.notification_sound);
    			break;
    		case RingtoneManager.TYPE_ALARM:
    			typeName = getString(com.mivorio.dev315366.app339320.R.string.alarm_sound);
    			break;
    		default:
    			throw new IllegalArgumentException("Invalid type: " + type);
    	}

        return typeName;
    }

    /**
     * Builds a playlist with name, modes and class set but no tracks, and publishes it as the
     * manager's current playlist. It then asks the manager service to expand it from the four
     * track resource arrays and save it to the JSON file. The receiver's PLAYLIST_EXPANDED branch
     * later reads the manager's current playlist.
     */
    final void expandPlaylist()
    {
    	Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56889_PlaylistManager.class);

    	PlaylistBuilder builder = new PlaylistBuilder(this)
    		.setName("Radio56889/radio_playlist_339320_315366_56889")
    		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
    		.setPlaylistMode(getPlaylistMode())
    		.setRepeatMode(RepeatMode.OFF)
    		.setClassName(getClass().getName());
    	
    	Playlist expandedPlaylist = builder.build();

    	// If the builder returns null, nothing is sent. A toast explains, and the list is redrawn
    	// from the existing playlist.
    	if (expandedPlaylist != null)
    	{
    		Radio56889_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
    	
    		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev315366.app339320.R.array.Radio56889_track_files);
    		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev315366.app339320.R.array.Radio56889_track_titles);
    		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev315366.app339320.R.array.Radio56889_track_descriptions);
    		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev315366.app339320.R.array.Radio56889_track_types);
    		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56889_playlist.json");
    		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
					
    		startService(intent);
    		
    		// The spinner stays until the receiver handles PLAYLIST_EXPANDED or an ERROR_EXPANDING
    		// status.
    		showRefreshProgress();
    	}
    	else
    	{
    		Toast.makeText(this, com.mivorio.dev315366.app339320.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		
    		refreshList(getListView());
    	}
    }

    /**
     * The mode of this activity's playlist, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode()
    {
    	PlaylistMode playlistMode = null;

		if (playlistMode == null)
		{
			if (playlist != null)
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				playlistMode = audioService.getPlaylistMode();
			}
			else
			{
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return playlistMode;
	}
	/**
	 * Creates the adapter on the first call, or gives the existing adapter the current playlist,
	 * then restores the scroll position. Nothing happens when listView is null. A new
	 * CacheRefreshTask5 is started on every call that has a list view.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56889));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences savedState = getPreferences(MODE_PRIVATE);
			
			if (savedState != null)
			{
				// Reads the values savePlaybackState wrote. With none stored, 0 and 0 scroll the
				// list to the top.
				int index = savedState.getInt("listIndex", 0);
				int top = savedState.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(index, top);
			}
			
			// Autoplays track 0 only when restoreSelection is set and the service is either idle
			// or stopped on another list. && binds tighter than ||, so an idle service plays track
			// 0 even when it holds this list.
			if (restoreSelection && playlist != null && audioService != null)
			{
				boolean playing = playlist.matches(audioService.getPlaylist());
				
				if (audioService.isIdle() || audioService.isStopped() && !playing)
				{
					playTrack(0);
				}
				
				restoreSelection = false;
			}
			
			// Only the latest task is kept in the field, and onStop cancels that one.
			playlistLoadTask = new CacheRefreshTask5();
			playlistLoadTask.radio = this;
			playlistLoadTask.execute();
		}
	}
	/**
	 * Stores the first visible row and its pixel offset. For example, row 12 scrolled 30 px up
	 * gives listIndex 12 and listTop -30, which refreshList passes to setSelectionFromTop.
	 */
	private void savePlaybackState()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		
		if (state != null)
		{
			SharedPreferences.Editor editor = state.edit();
			
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if (playlist != null)
				{
					// The player state and current index are stored only when a playlist exists.
					// They are not read back anywhere in this class.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
    
	/**
	 * False while the service is unbound or no playlist exists; otherwise Playlist.matches
	 * decides.
	 */
	final boolean isPlayingFromThisList()
	{
		boolean playingFromThisList = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());

		return playingFromThisList;
	}

	/**
	 * A missing TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE returns
	 * false, which hides and blocks ringtone setting.
	 */
	private boolean hasPhoneService()
	{
		TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	/**
	 * Prefers the service's now-playing text, plus the URI when the current item is remote. If the
	 * service has no current track, it uses the playlist's current item, and it falls back to a
	 * line built from the action bar title. For example, now playing "Song" from a remote URI
	 * gives the listening_to text for "Song", a space, then the URI.
	 */
	private Intent createShareIntent()
	{
		String text = "";

		if (audioService != null && audioService.hasCurrentTrack())
		{
			String trackTitle = audioService.getNowPlayingText();
	    	
	    	// The no-track placeholder is never shared as a title, though a remote URI may still
	    	// be appended.
	    	if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
	    	{
	    		text = getString(R.string.listening_to, trackTitle);
	    	}

	    	AudioItem item = audioService.getCurrentItem();

	    	if (item != null && item.isRemote())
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
			text = describeItem(playlist.getCurrentItem());
		}

		if (text.length() == 0)
		{
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
		}

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, text);

		return i;
	}
	/**
	 * Formats the title with whichever of artist, album and year are non-empty. For example, title
	 * "Song" with artist "A" and year "1999" gives "Song (A, 1999)". Remote items also get a space
	 * and the URI. With no title, only the URI is used. The result is always wrapped in the
	 * listening_to string.
	 */
	private String describeItem(AudioItem item)
	{
    	String text;

    	if (item != null)
    	{
    		text = item.getTitle();

    		if (text != null && text.length() > 0)
    		{
    			String artist = item.getArtist();
    			String album = item.getAlbum();
    			String year = item.getYear();

    			boolean hasArtist = artist != null && artist.length() > 0;
    			boolean hasAlbum = album != null && album.length() > 0;
    			boolean hasYear = year != null && year.length() > 0;

    			if (hasArtist || hasAlbum || hasYear)
    			{
    				String details = text + " (";

    				if (hasArtist)
    				{
    					details += artist;

    					if (hasAlbum)
    					{
    						details += ", " + album;
    					}

    					if (hasYear)
    					{
    						details += ", " + year;
    					}
    				}
    				else if (hasAlbum)
    				{
    					details += album;

    					if (hasYear)
    					{
    						details += ", " + year;
    					}
    				}
    				else if (hasYear)
    				{
    					details += year;
    				}

    				text = details + ")";
    			}

    			if (item.isRemote())
    			{
    				if (text.length() > 0)
    				{
    					text += " ";
    				}

    				text += item.getUri();
    			}
    		}
    		else
    		{
    			String uri = item.getUri();

    			if (uri != null && uri.length() > 0)
    			{
    				text = item.getUri();
    			}
    			else
    			{
    				text = "";
    			}
    		}
    	}
    	else
    	{
    		text = "";
    	}

    	return getString(R.string.listening_to, text);
    }
	/**
	 * Requires mounted external storage, a valid index and a non-live track, and ringtones also
	 * require phone service. Each failed check shows its own long toast. When all checks pass, the
	 * item, the playlist folder and the sound type are handed to SetRingtoneService.
	 */
	private void setAsSound(int index, final int type)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    	{
	        AudioItem item = null;
	        
	        if (playlist != null)
	        {
	        	if (playlist.isValidIndex(index))
	        	{
	        		item = playlist.getItem(index);
	        	}
	        	
	        	if (item != null)
	        	{
	    			if (item.getTrackType().isLiveStream())
	    			{
	    	    		Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
	    			}
	        		else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE)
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
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    	}
	}

	/**
	 * If the menu item does not exist yet, progressActive records the request. onCreateOptionsMenu
	 * calls back here once the item exists, and that call clears the flag.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(com.mivorio.dev315366.app339320.R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		}
		else
		{
			progressActive = true;
		}
	}
	
	/**
	 * Clears any pending request too, so a menu created later does not show the spinner.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		
		progressActive = false;
	}
	
	/**
	 * Does nothing unless the service is playing this list. A position of -1 shows 0:00. While
	 * playing, positionUpdater is removed and then reposted one second later, so only one post is
	 * queued.
	 */
	final void refreshPlaybackUi()
	{
		if (audioService != null && isPlayingFromThisList())
		{
	    	if (audioService.hasCurrentTrack())
	    	{
	    		// The title is set from the service only after the cached view was dropped, as
	    		// playTrack and onStop do. Otherwise the receivers keep it current.
	    		if (trackTitleView == null)
	    		{
	    			setTrackTitle(audioService.getNowPlayingText());
	    		}
	    		
	    		int position = audioService.getPosition();
	    		
	    		if (position != -1)
	    		{
	    			setTimeText(TimeFormatter.format(position));
	    		}
	    		else
	    		{
	    			setTimeText("0:00");
	    		}
	    		
	    		if (audioService.isPlaying() && timeCurrentView != null)
	    		{
	    			timeCurrentView.removeCallbacks(positionUpdater);
	    			timeCurrentView.postDelayed(positionUpdater, 1000);
	    		}
	    	}
	    	else
	    	{
				setTimeText("0:00");
	    	}
	    	
	    	updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/** Hands a newly loaded playlist to the service, keeping the current track selected
	 * when the service is playing an equivalent list.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist currentPlaying = audioService.getPlaylist();
			
			if (currentPlaying != null)
			{
				Playlist.checkConsistency();
				
				// This compares the service's list with the playlist field, which the receivers
				// set to newPlaylist before calling. When the contents differ, the new list is
				// handed over only if it matches the service's list; otherwise the method returns
				// and the service keeps its list.
				if (!currentPlaying.contentEquals(playlist))
				{
					if (!currentPlaying.matches(newPlaylist))
					{
						return;
					}
					
					int index = currentPlaying.getCurrentIndex();
					
					// The service's index is trusted only if its item is the one the service
					// reports as current. Otherwise the current item is searched for in the new
					// list, first as an item and then by URI. For example, a track that moved from
					// index 3 to 5 is found at 5.
					if (index == -1 || !AudioItem.isSame(currentPlaying.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					
					// An index of -1 or one out of range leaves the new list's own selection.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				else if (newPlaylist.isValidIndex(currentPlaying.getCurrentIndex()))
				{
					newPlaylist.setCurrentIndex(currentPlaying.getCurrentIndex());
				}
				
				// The new list takes the service's player state whether or not its contents
				// changed.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			
			// The list is also handed over when the service had no playlist at all.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}
	
	/**
	 * If the time view has not been looked up yet, the ticker is not stopped either. The view is
	 * made visible again whatever visibility the blink left it in.
	 */
	void stopProgressBlink()
	{
		if (progressTimer != null && timeCurrentView != null)
		{
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	void startProgressBlink()
	{
		if (progressTimer != null)
		{
			progressTimer.start();
		}
	}
	
	void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		
		setTimeText("0:00");
	}
	
	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * cache service gives for that URI.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getCachePath(uri)).exists();
	}
	
	/**
	 * The playlist reaches the manager through its static current playlist, which must be set
	 * before the save intent is started.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.action.SAVE", null, this, Radio56889_PlaylistManager.class);
		
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56889_playlist.json");
		
		Radio56889_PlaylistManager.setCurrentPlaylist(playlist);
				
		startService(intent);
	}

	/**
	 * onCreate passes 0 or a day, and onRestart passes 86400000 ms, which is 24 hours.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.action.LOAD", null, this, Radio56889_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56889_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}
    
    @Override
    public void onClick(View view)
    {
        if (view == null) return;
        
        int id = view.getId();
        
        if (id == R.id.play)
        {
            if (audioService != null)
            {
        		// Play always gives the service this activity's list first, so it switches the
        		// service away from any other list. Index 0 is sent when there is no playlist.
        		audioService.setPlaylist(playlist);
        		audioService.notifyPlaylistChanged();
            	
	            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
				
	            startService(intent);
            }
    		
            return;
        }
        else if (id == R.id.pause)
        {
        	if (audioService != null)
        	{
	            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	            
	            startService(intent);
        	}
    		
            return;
        }
        else if (id == R.id.stop)
        {
        	if (audioService != null)
        	{
	            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	            
	            startService(intent);
        	}
    		
            return;
        }
        else if (id == R.id.prev)
        {
            // Previous and next go through the service only when it is playing this list.
            // Otherwise they move only the list's selection and redraw the rows.
            if (isPlayingFromThisList())
            {
	            Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	            
	            startService(intent);
            }
            else if (playlist != null)
            {
            	playlist.moveToPrevious();
            	
            	BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
            	
            	if (listAdapter != null)
            	{
            		listAdapter.notifyDataSetChanged();
            	}
            }
            else
            {
            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
    		
            return;
        }
        else if (id == R.id.next)
        {
            if (isPlayingFromThisList())
            {
	            Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	            
	            startService(intent);
            }
            else if (playlist != null)
            {
            	playlist.moveToNext(AdvanceReason.MANUAL);
            	
            	BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
            	
            	if (listAdapter != null)
            	{
            		listAdapter.notifyDataSetChanged();
            	}
            }
            else
            {
            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
    		
            return;
        }
        else if (id == R.id.indicator_shuffle_box)
        {
        	// The check reads the effective mode, so with no playlist the service's mode decides
        	// which way the toggle goes.
        	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
        	{
        		setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
        	}
    		else
    		{
    			setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
    		}
    		
            return;
        }
        else if (id == R.id.indicator_repeat_box)
        {
    		// Each tap moves the playlist on from its current repeat mode.
    		RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    		
    		// OFF goes to ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for each
    		// step.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	/**
	 * The item id carries the list position and the group id picks the action, and listOffset
	 * turns the position into a playlist index. Any matched group returns true, even when its
	 * guard skips the action. An id of -1 or an unknown group goes to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		
		int index = item.getItemId();
		
		if (index != -1)
		{
			boolean processed = true;
			
			index += listOffset;
			
			switch (item.getGroupId())
			{
				case 1:
					// The capability flags are checked again here, because they can differ from
					// when the menu was built.
					if (canSetRingtone)
					{
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (canSetNotificationSound)
					{
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (canSetAlarmSound)
					{
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					
					if (canShare)
					{
						Intent share = null;
						
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(index);
							
							if (audioItem != null)
							{
								String text = describeItem(audioItem);
								
								if (text.length() == 0)
								{
									text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
								}
								
								share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain");
								share.putExtra(Intent.EXTRA_TEXT, text);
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
						
						if (share != null)
						{
							startActivity(share);
						}
					}
					
					break;
				case 6:
					{
						// Stores the item and shows dialog 3, whose onPrepareDialog starts the
						// info lookup.
						AudioItem audioItem = playlist != null ? playlist.getItem(index) : null;
						
						if (audioItem != null)
						{
							boolean live = audioItem.getTrackType().isLiveStream();
							
							trackInfoItem = audioItem;
							
							showDialog(3);
						}
					}
					break;
				case 11:
					{
						AudioItem item2 = playlist != null ? playlist.getItem(index) : null;
						
						// Only cacheable, non-live items are downloaded. With the cache service
						// bound the download is called directly; otherwise a DOWNLOAD intent
						// starts the service. In group 11 the last download argument and the
						// AUTOPLAY extra are true, and in group 12 they are false.
						if (item2 != null && item2.isCacheable() && !item2.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(item2.getUri(), false, true);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
								intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					
				break;
				
				case 12:
					{
						AudioItem item2 = playlist != null ? playlist.getItem(index) : null;
							
						if (item2 != null && item2.isCacheable() && !item2.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(item2.getUri(), false, false);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
								intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
							
					}
				
					break;
					
				case 13:
					// Cancelling needs a bound cache service. There is no intent fallback as there
					// is for download and delete.
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						
						if (audioItem != null)
						{
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
					// Pause, and stop in group 17, are sent only when this exact index is the
					// current track of the list the service is playing.
					if (audioService != null && playlist != null)
					{
						boolean current = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						
						if (current)
						{
							audioService.notifyPlaylistChanged();
							audioService.setResumePending(false);
	            			
				            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case 17:
				{
					if (audioService != null && playlist != null)
					{
						boolean current = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						
						if (current)
						{
							audioService.notifyPlaylistChanged();
							audioService.setResumePending(false);
	            			
				            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
				}
	
					break;
				case 18:
				{
					// Resets saved progress. For the current track the service position is reset
					// too, and the cache progress only if the cache service is bound. For any
					// other track only the cache progress is reset, which needs the cache service.
					// Rows are redrawn only when something changed.
					boolean changed = false;
					
					if (audioService != null && playlist != null)
					{
						boolean current = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						
						if (current)
						{
							audioService.notifyPlaylistChanged();
							audioService.setResumePending(false);

							audioService.resetPosition();
							
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
							}
							
							changed = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							
							changed = true;
						}
					}
					
					if (changed)
					{
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						
						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				
					break;
				case 19:
					{
						AudioItem audioItem = playlist != null ? playlist.getItem(index) : null;
								
						if (audioItem != null)
						{
							// Delete uses the bound cache service if present; otherwise it starts
							// the service with a DELETE intent for the same URI.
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
					processed = false;
				break;
			}

			if (processed)
			{
				return true;
			}
		}
		
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		// Inflates radio_controls into the music_controls stub. NO_ID lets the inflated view keep
		// its own id, so the findViewById calls below find its buttons.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();

			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView titleView = (TextView)inflated.findViewById(R.id.track_title);

				if (titleView != null)
				{
					try
					{
						// If the color string cannot be parsed, the default text color stays.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// Keep the default text color.
					}
				}
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null)
		{
			playButton.setOnClickListener(this);	
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);	
		}
		
		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);	
		}

		// The theme is resolved only while the field is still -1.
		if (actionBarTheme == -1)
		{
			actionBarTheme = ActionBarHelper.resolveTheme(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			ActionBarHelper.setup(actionBar, false, themeHelper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
		}
				
		ListView listView = getListView();

		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null)
		{
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56889_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);

		if (frostingView != null)
		{
			frostingView.setBackgroundColor(0x7f333333);
		}
		
		boolean goingToShowTrackInfo = false;
		
		// Restores the track info state and the last title, and sets goingToShowTrackInfo when a
		// lookup was pending or the dialog was open.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			goingToShowTrackInfo = trackInfoItem != null || showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");

			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			
        	if (statusText != null)
        	{
        		setTrackTitle(statusText);
        	}
			
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Autoplay from refreshList is always off after creation.
		restoreSelection = false;
		
		// If the manager is already loading, no new load starts. Expandability is recomputed only
		// without saved state, since the saved state already holds it.
		if (Radio56889_PlaylistManager.isLoading(this))
		{
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev315366.app339320.R.array.Radio56889_track_types, com.mivorio.dev315366.app339320.R.array.Radio56889_track_files);

				needRefreshAction = playlistExpandable;
			}

			if (Radio56889_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		else
		{
			playlistExpandable = Playlist.isExpandable(this,
					com.mivorio.dev315366.app339320.R.array.Radio56889_track_types, com.mivorio.dev315366.app339320.R.array.Radio56889_track_files);
			
			if (playlistExpandable)
			{
				needRefreshAction = true;
				
				// 1000 * 60 * 60 * 24 = 86,400,000 ms, so a cached list up to a day old is
				// accepted. While track info is shown or pending, 0 is passed instead.
				long maxAgeMillis = (showingTrackInfo || goingToShowTrackInfo) ? 0 : 1000 * 60 * 60 * 24; 
				
				loadPlaylist(maxAgeMillis);
			}
			else
			{
				// A non-expandable list is built directly from the four resource arrays and shown
				// at once, without the manager.
				playlist = new PlaylistBuilder(this)
					.setName("Radio56889/radio_playlist_339320_315366_56889")
					.setTracks(this, com.mivorio.dev315366.app339320.R.array.Radio56889_track_files,
							com.mivorio.dev315366.app339320.R.array.Radio56889_track_titles,
							com.mivorio.dev315366.app339320.R.array.Radio56889_track_descriptions,
							com.mivorio.dev315366.app339320.R.array.Radio56889_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setClassName(getClass().getName())
					.build();
				
				refreshList(listView);
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this);
		
		AnalyticsHelper.initialize(this);
		
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Each entry uses the list position as its item id and the action's number as its group id,
	 * which onContextItemSelected reads back. Track info is offered only for a non-null item, and
	 * ringtone only with phone service.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		int index = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem audioItem = playlist.getItem(index);
			
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());

				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (canSetRingtone && hasPhoneService())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (canSetNotificationSound)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (canSetAlarmSound)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (canShare)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 0 comes from DialogFactory and id 2 is the track info view. Id 3 is the progress dialog,
	 * and cancelling it runs CancelTaskOnCancel. Dialog 2 keeps trackInfoView for onPrepareDialog
	 * and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch (id)
		{
			case 0:
				{
					dialog = DialogFactory.createDialog(this);
				}
				break;
				
			case 2:
				{
					LayoutInflater inflater = LayoutInflater.from(this);
					trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
					
					dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new ClearFlagOnClick2(this))
						.setOnCancelListener(new ClearFlagOnCancel2(this))
						.create();
				}
				break;
				
			case 3:
				{
					ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new CancelTaskOnCancel(this));
					dialog = progressDialog;
				}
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
		
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (showShareAction)
		{
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null)
			{
		        // The share intent is built when the menu is created, so it describes the track
		        // playing at that moment.
		        ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
		        shareActionProvider.setShareHistoryFileName("share_history.xml");
		        shareActionProvider.setShareIntent(createShareIntent());
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

	    inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set. A progress request made
		// earlier is shown now that the item exists.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressActive)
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
	
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
		// The info task is cancelled so it cannot report into a destroyed activity, and the
		// service reference is dropped.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		
		this.audioService = null;
		
		if (backgroundImage != null) 
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{	
		// A negative index after adding listOffset plays nothing, but super is still called.
		int index = position + listOffset;
		
		if (index >= 0)
		{
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		
		// Items left unconsumed, including the shuffle items, are still offered to ActionBarHelper
		// and then to super. Repeat items are consumed only when a playlist exists.
		boolean consume = true;

			switch (id)
			{
				case R.id.stop:
					
					if (audioService != null)
		        	{
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		        	}
					break;
				case R.id.refresh:
					// The scroll position is saved first, so the refreshList that follows
					// expansion can restore it.
					savePlaybackState();
					
					expandPlaylist();
	
					break;
	
				case R.id.share:
	
					startActivity(createShareIntent());
	
					break;
	
				case R.id.shuffle_mode_on:
					consume = false;
	
					setPlaylistMode(PlaylistMode.SHUFFLE, null);
	
					break;
	
				case R.id.shuffle_mode_off:
					consume = false;
	
					setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	
					break;
	
				case R.id.repeat_mode_off:
					
					if (playlist != null)
					{
						// Note: Sets Playlist and AudioService.
						
						setRepeatMode(RepeatMode.OFF, null);
					}
					else
					{
						consume = false;
					}				
	
					break;
	
				case R.id.repeat_mode_single:
					
					if (playlist != null)
					{
						// Note: Sets Playlist and AudioService.
						
						setRepeatMode(RepeatMode.ONE_TRACK, null);
					}
					else
					{
						consume = false;
					}				
	
					break;
	
				case R.id.repeat_mode_all:
					
					if (playlist != null)
					{
						// Note: Sets Playlist and AudioService.
						
						setRepeatMode(RepeatMode.ALL_TRACKS, null);
					}
					else
					{
						consume = false;
					}				
	
					break;
	
				case R.id.goto_current_track:
					// Moves the list to the current track only when this list is playing and its
					// index is valid; otherwise a toast says there is no current track.
					if (isPlayingFromThisList() && playlist.isValidIndex(playlist.getCurrentIndex()))
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					else
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					
					break;
	
				default:
					consume = false;
				break;
			}

		return consume || ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		
		super.onPause();
		
		// Saving here means the scroll position survives when refreshList runs later.
		savePlaybackState();
		
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		// Dialog 2 shows each info field only when it is non-empty, together with its heading and
		// divider line; an empty field hides all three. A missing title shows the no-title string
		// instead.
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
	        	TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
	        	
	        	if (textView != null)
	        	{
	            	if (trackInfoTitle != null && trackInfoTitle.length() > 0)
	            	{
	            		textView.setText(trackInfoTitle);
	            	}
	            	else
	            	{
	            		textView.setText(getString(R.string.track_has_no_title));
	            	}
	        	}
	        	
	        	View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	        	View artistLine = trackInfoView.findViewById(R.id.artist_line);
	        	textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

            	if (trackInfoArtist != null && trackInfoArtist.length() > 0)
            	{
	            	if (artistHeading != null)
	            	{
	            		artistHeading.setVisibility(View.VISIBLE);
	            	}
	            	
	            	if (artistLine != null)
	            	{
	            		artistLine.setVisibility(View.VISIBLE);
	            	}
	            	
	            	if (textView != null)
	            	{
	            		textView.setText(trackInfoArtist);
	            		textView.setVisibility(View.VISIBLE);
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
	            	
	            	if (textView != null)
	            	{
	            		textView.setVisibility(View.GONE);
	            	}
            	}
        	
	        	View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	        	View albumLine = trackInfoView.findViewById(R.id.album_line);
	        	textView = (TextView)trackInfoView.findViewById(R.id.album_text);

            	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
            	{
	            	if (albumHeading != null)
	            	{
	            		albumHeading.setVisibility(View.VISIBLE);
	            	}
	            	
	            	if (albumLine != null)
	            	{
	            		albumLine.setVisibility(View.VISIBLE);
	            	}
	            	
	            	if (textView != null)
	            	{
	            		textView.setText(trackInfoAlbum);
	            		textView.setVisibility(View.VISIBLE);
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
	            	
	            	if (textView != null)
	            	{
	            		textView.setVisibility(View.GONE);
	            	}
            	}
            	
	        	View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	        	View yearLine = trackInfoView.findViewById(R.id.year_line);
	        	textView = (TextView)trackInfoView.findViewById(R.id.year_text);

            	if (trackInfoYear != null && trackInfoYear.length() > 0)
            	{
	            	if (yearHeading != null)
	            	{
	            		yearHeading.setVisibility(View.VISIBLE);
	            	}
	            	
	            	if (yearLine != null)
	            	{
	            		yearLine.setVisibility(View.VISIBLE);
	            	}
	            	
	            	if (textView != null)
	            	{
	            		textView.setText(trackInfoYear);
	            		textView.setVisibility(View.VISIBLE);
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
	            	
	            	if (textView != null)
	            	{
	            		textView.setVisibility(View.GONE);
	            	}
            	}
            	
	        	View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	        	View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	        	textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

            	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
            	{
	            	if (shoutcastHeading != null)
	            	{
	            		shoutcastHeading.setVisibility(View.VISIBLE);
	            	}
	            	
	            	if (shoutcastLine != null)
	            	{
	            		shoutcastLine.setVisibility(View.VISIBLE);
	            	}
	            	
	            	if (textView != null)
	            	{
	            		textView.setText(trackInfoShoutcast);
	            		textView.setVisibility(View.VISIBLE);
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
	            	
	            	if (textView != null)
	            	{
	            		textView.setVisibility(View.GONE);
	            	}
            	}
            	
	        	View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	        	View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	        	TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);

            	if (trackInfoDescription != null && trackInfoDescription.length() > 0)
            	{
	            	if (descriptionHeading != null)
	            	{
	            		descriptionHeading.setVisibility(View.VISIBLE);
	            	}
	            	
	            	if (descriptionLine != null)
	            	{
	            		descriptionLine.setVisibility(View.VISIBLE);
	            	}
	            	
	            	if (descriptionTextView != null)
	            	{
	            		descriptionTextView.setText(trackInfoDescription);
	            		descriptionTextView.setVisibility(View.VISIBLE);
	            		
	        			ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	        			
	        			if (scrollView != null)
	        			{
		            		// Posted rather than run directly, so it runs on a later turn of the
		            		// UI loop, after this layout pass.
		            		scrollView.post(new ScrollToEndRunnable2(this, scrollView));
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
	            	
	            	if (descriptionTextView != null)
	            	{
	            		descriptionTextView.setVisibility(View.GONE);
	            	}
            	}
			}
		}
		else if (id == 3)
		{
			if (trackInfoItem != null)
			{
				// Live streams use RemoteInfoTask with a metadata listener. Assets are opened
				// through AssetManager, with the playlist folder as a prefix: folder "music" and
				// URI "a.mp3" open "music/a.mp3". Other items use RemoteInfoTask2.
				if (trackInfoItem.getTrackType().isLiveStream())
				{
					final AudioItem fileLocation2 = trackInfoItem;
					
					RadioMetadataListenerB listener = new RadioMetadataListenerB(this, fileLocation2);
					RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
					trackInfoTask = remoteTask;
					remoteTask.execute(fileLocation2.getUri());
				}
				else
				{
					final AudioItem fileLocation2 = trackInfoItem;
					
					RadioTrackInfoListenerB2 listener = new RadioTrackInfoListenerB2(this, fileLocation2);
					
					if (fileLocation2.isAsset())
					{
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						trackInfoTask = assetTask;
					
						try
						{
							String path = fileLocation2.getUri();
							
							String playlistDirectory = playlist != null ? playlist.getFolder() : null;
							
							if (playlistDirectory != null && !"".equals(playlistDirectory))
							{
								path = playlistDirectory + "/" + path;
							}
							
							AssetFileDescriptor afd = getAssets().openFd(path);
							
							assetTask.execute(afd);
						}
						catch (IOException e)
						{
					      	// If the asset cannot be opened, the lookup state is cleared and
					      	// RadioPlayRunnableB is posted for the same item.
					      	e.printStackTrace();
							
					    	trackInfoTask = null;
							trackInfoItem = null;
							
				  			if (handler != null)
							{
				  				handler.post(new RadioPlayRunnableB(this, fileLocation2));
							}
						}
					}
					else
					{
						RemoteInfoTask2 remoteTask = new RemoteInfoTask2(listener);
						trackInfoTask = remoteTask;
						remoteTask.execute(fileLocation2.getUri());
					}
				}
			}
			else if (handler != null)
			{
				handler.post(new TrackInfoErrorRunnable9(this));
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
		
        // Only expandable lists re-sync with the manager. EXPANDED re-expands and SAVED reloads
        // with a one-day age, while other statuses do nothing.
        if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			
			PlaylistStatus status = Radio56889_PlaylistManager.getStatus(this);
			
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);

		// The list state is applied in onResume rather than here.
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
		
		LifecycleHelper.onResume(this);
	}
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// The same keys are read back in onCreate, and listState in onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();

		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The dialog's scroll offset is saved only while the info dialog is showing.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null)
			{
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
	protected void onStart()
	{
		super.onStart();
		
		LifecycleHelper.onStart(this);
		
		ActionBarHelper.update(getSupportActionBar(), actionBarTheme);
		
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
		
		// The START action with PLAYER_TYPE is used only to bind, not passed to startService, so
		// binding alone does not start playback.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			
			Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		// The cache service is bound unless serviceFlag says it is already bound.
		if (!serviceFlag)
		{
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only while its field is null. onStop unregisters
		// it and nulls the field, so registrations never stack.
		if (audioServiceReceiver == null)
		{
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
			audioServiceReceiver = new Radio56889$AudioServiceReceiver(this);
            
			if (audioServiceReceiver != null)
	        {
	        	registerReceiver(audioServiceReceiver, intentFilter);
	        }
		}
		
        if (setRingtoneReceiver == null)
        {
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
			setRingtoneReceiver = new Radio56889$SetRingtoneReceiver(this);
            
			if (setRingtoneReceiver != null)
	        {
	        	registerReceiver(setRingtoneReceiver, intentFilter);
	        }
        }
        
        if (playlistManagerReceiver == null)
        {
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
			playlistManagerReceiver = new Radio56889$PlaylistManagerReceiver(this);
            
			if (playlistManagerReceiver != null)
	        {
	        	registerReceiver(playlistManagerReceiver, intentFilter);
	        }
        }
		
		// Brings the controls up to date with whatever the service is doing now.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// An expandable list is saved on stop unless the manager is already saving.
		if (playlistExpandable && !Radio56889_PlaylistManager.isSaving(this))
		{
			savePlaylist(); 
		}
		
		if (playlistLoadTask != null)
		{
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		
		// Unbinding clears both flags so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(playerConnection);
			
			serviceBound = false;
			bindRequested = false;
		}
		
		if (serviceFlag)
		{
			unbindService(cacheConnection);
			serviceFlag = false;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		if (timeCurrentView != null)
		{
			timeCurrentView.removeCallbacks(positionUpdater);
		}
		// Dropping the cached title view makes the next refreshPlaybackUi set the title from the
		// service. The seek bar is looked up again by resetSeekBar.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		// Nothing to do when the user leaves the activity.
	}
}
