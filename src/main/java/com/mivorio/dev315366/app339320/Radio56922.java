/*
 * Shows a radio playlist in a list and controls playback by sending start-service intents to a
 * bound audio service, with a bound cache service for downloads. An expandable playlist is loaded,
 * expanded and saved by Radio56922_PlaylistManager, which reports back to
 * Radio56922$PlaylistManagerReceiver. Other playlists are built directly from resource arrays.
 * Audio service broadcasts go to Radio56922$AudioServiceReceiver. Both receivers change this
 * class's package-private fields. Bindings and receivers are set up in onStart and released in
 * onStop. A list position plus listOffset gives the playlist index.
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

/**
 * Implementing View.OnClickListener lets onCreate register this activity on the play, pause and
 * stop buttons so their clicks arrive in onClick.
 */
public class Radio56922 extends SherlockListActivity implements View.OnClickListener {
 
	/** The theme ID. */
	int themeId = -1;
	
	/** The playback type. */
	private SourceType playbackType = SourceType.STREAM;
	
	/** The toast used for status messages. */
	private Toast statusToast = null;
	
	/** The playlist. */
	Playlist playlist;

	/** The audio service. */
	AudioService audioService;
	/** The audio cache service. */
	AudioCacheService audioCacheService;
	/** Flag indicating whether or not the service is bound. */
	boolean serviceBound = false;
	boolean cacheServiceBound;
	/**
	 * Set before each bindService call for the audio service so onStart does not bind again while
	 * a bind is still outstanding; onStop clears it together with serviceBound after unbinding.
	 */
	private boolean bindingPending = false;
	
	/**
	 * Found lazily by setTimeText; it also hosts the posted positionUpdater, so refreshPlaybackUi
	 * schedules updates only once the view exists, and onStop removes them from it.
	 */
	TextView timeCurrentView;
	boolean trackInfoLoading;
	/**
	 * Found lazily by clearPosition and dropped in onStop; the audio receiver checks it for null
	 * before moving it.
	 */
	SeekBar seekBar;
	
	/** Context menu options */
	private boolean ringtoneMenuEnabled = false;
	/**
	 * Each flag decides whether onCreateContextMenu adds its entry, and onContextItemSelected
	 * checks the flag again before acting.
	 */
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	/**
	 * Decides whether onCreateOptionsMenu keeps the share action and fills its share provider, or
	 * removes the item.
	 */
	private boolean showShareAction = false;
	
	PendingTask setRingtoneTask;
	
	/**
	 * The running track info fetch, kept so onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Item whose info is being fetched; it is saved as GettingTrackInfo so that a recreated
	 * activity knows a fetch was underway and asks for a playlist with max age 0.
	 */
	AudioItem trackInfoItem;
	
	/**
	 * Records a request to show the refresh spinner made before the refresh menu item existed;
	 * onCreateOptionsMenu applies it once the item is created.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it true only for an
	 * expandable playlist.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Last text given to setTrackTitle, set even when the view is missing; receivers compare it
	 * with the no_track string and it is saved across recreation.
	 */
	String statusText;
	
	/** Button affordance */
	private ImageButton playButton;
	/**
	 * Play and pause are swapped by updatePlayPauseButtons and looked up lazily wherever first
	 * needed.
	 */
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * True when the playlist comes from the manager service; it decides whether onStop saves the
	 * playlist and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next refreshListAdapter may start playback at index 0 and then resets it.
	 */
	boolean pendingSync;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	
	/**
	 * Reset to null by playTrack and onStop; refreshPlaybackUi takes a null view as the signal to
	 * reload the title from the service.
	 */
	private TextView trackTitleView;
	
	private ImageView backgroundImage;
	
	/** Progress in action bar */
	private MenuItem refreshItem;

	/**
	 * Each receiver is non-null only while registered: onStart creates and registers it when null,
	 * and onStop unregisters it and sets it back to null, so registrations stay paired.
	 */
	private Radio56922$AudioServiceReceiver audioServiceReceiver;
	private Radio56922$SetRingtoneReceiver setRingtoneReceiver;
	private Radio56922$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * The latest task started by refreshListAdapter; onStop cancels only this one.
	 */
	private CacheSyncTask22 expandTask;
	
	/** Screen rotation */
	private int screenRotation = -1;
	
	/**
	 * Shared by all instances; consulted in onCreate to decide whether the action bar uses a logo.
	 */
	private static ThemeHelper themeResolver = new ThemeHelper();
	
	/** Offset from list positions to playlist indexes. */
	private int listOffset;
	
	/** The view for the track info */
    private View trackInfoView;
    /** The title of the track in the track info view */
    String trackInfoTitle;
    /** The album of the track in the track info view */
    String trackInfoAlbum;
    /** The artist of the track in the track info view */
    String trackInfoArtist;
    /** The year of the track in the track info view */
    String trackInfoYear;
    /** The shoutcast data of the track in the track info view */
    String trackInfoShoutcast;
    /** The description of the track in the track info view */
    String trackInfoDescription;
    /** Indicates that we are showing track info */
    boolean showingTrackInfo;
    /** The scroll position in the description of the track in the track info view */
    int trackInfoScrollY;
	
	
	/** Handler for updates from other threads */
	private final Handler handler = new Handler();
	
    /**
     * Builds the "listening to" text for the specified audio item.
     */
    private String getNowPlayingText(final AudioItem pItem) {
		// Builds "title (author, composer, comment)", omitting empty parts and the brackets when
		// all three are empty, then appends the URI when the item shows its source. Example: title
		// "Song", empty author, composer "Bach", comment "live" gives "Song (Bach, live)". The
		// text is then wrapped in the listening_to string.
		String nowPlaying = "";
		if (pItem != null) {
			nowPlaying = pItem.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				final String author = pItem.getAuthor();
				final String composer = pItem.getComposer();
				final String comment = pItem.getComment();
				boolean hasAuthor = (author != null) && (author.length() > 0); 
				boolean hasComposer = (composer != null) && (composer.length() > 0);
				boolean hasComment = (comment != null) && (comment.length() > 0);
				if (hasAuthor || hasComposer || hasComment) {
					nowPlaying += " (";
					if (hasAuthor) {
						nowPlaying += author;
						if (hasComposer) {
							nowPlaying += ", " + composer;
						}
						if (hasComment) {
							nowPlaying += ", " + comment;
						}
					} else if (hasComposer) {
						nowPlaying += composer;
						if (hasComment) {
							nowPlaying += ", " + comment;
						}
					} else if (hasComment) {
						nowPlaying += comment;
					}
					nowPlaying += ")";
				}
				// Here the title is non-empty, so the URI is always separated by one space.
				if (pItem.showsSource()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += pItem.getUri();
				}
			} else {
				// no title in metadata, use file name or stream name
				final String streamName = pItem.getUri();
				if (streamName != null && streamName.length() > 0) {
					nowPlaying = pItem.getUri();
				} else {
					nowPlaying = "";
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
    }
    
	/**
	 * Sets the current track as the ringtone.
	 *
	 * @param position The position of the track.
	 * @param type One of <CODE>RingtoneManager.TYPE_*</CODE>.
	 */
	private void setAsSound(final int position, final int type) {		
		// make sure we have external storage
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Checks run in order: storage mounted, playlist present, index valid, not a live
			// stream, telephony for ringtones. Each failure shows a long toast, and only full
			// success starts SetRingtoneService with the item, the playlist folder and the type.
			if (playlist != null) {
				AudioItem selected = null;
				if (playlist.isValidIndex(position)) {
					selected = playlist.getItem(position);
				}
				if (selected != null) {
					// Live streams are refused with a message that names the sound type through
					// getTypeLabel.
					if (selected.getType().isLiveStream()) {
						final String text = getString(R.string.unable_to_set_live_stream, getTypeLabel(type));
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {						
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", selected);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					} else {
						final String text = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();						
					}
				} else {
					final String text = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				}
			} else {
				final String text = getString(R.string.error_no_playlist);
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			}
		} else {
			// getTypeLabel throws IllegalArgumentException for any type other than the three
			// RingtoneManager constants, even on this error path.
			final String text = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type));
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Loads the playlist.
	 *
	 * @param maxAge The acceptable max age of the playlist in milliseconds.
	 */
	private void loadPlaylist(final long maxAge) {
		// launch the playlist manager service to read the playlist
		final Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.action.LOAD", null, this, Radio56922_PlaylistManager.class);
		// Asks the manager to read Radio56922_playlist.json with the given max age; onCreate
		// passes 0 while track info is shown or fetched and 86400000 ms (24 hours) otherwise. The
		// result returns as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56922_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	void refreshListAdapter(final ListView pListView) {	
		// A null list view returns before anything else, so no adapter is set and no
		// CacheSyncTask22 starts.
		if (pListView == null) {
			return;
		}
		// The first call creates the PlaylistAdapter and later calls only swap in the current
		// playlist, which keeps the same adapter object for the audio receiver's
		// notifyDataSetChanged.
		if (getListAdapter() == null) {
			final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56922);
			setListAdapter(adapter);
		} else {
			final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
				
		// restore last position
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// Restores the scroll written by saveListPosition; e.g. listIndex 12 and listTop -30
			// put row 12 first with its top 30 pixels above the list edge.
			int listIndex = prefs.getInt("listIndex", 0);
			int listTop = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}
		
		// maybe restart where we left off
		if (pendingSync && playlist != null && audioService != null) {
			// Starts index 0 when the service is idle, or stopped while holding a different track
			// list; pendingSync is cleared after the check whether or not playback starts.
			final boolean listensOk = playlist.hasSameTracks(audioService.getPlaylist());
			boolean start = audioService.isIdle() || (audioService.isStopped() && !listensOk);
			if (start) {
				final int playlistIndex = 0;
				playTrack(playlistIndex);
			}
			pendingSync = false;
		}		
		// A new task is started with a back-reference on every call; onStop cancels only the one
		// stored last.
		expandTask = new CacheSyncTask22();
		expandTask.radio = this;
		expandTask.execute();
	}
	
	/**
	 * Applies the mode to both the activity's and the service's playlist so their order agrees,
	 * stores it under PLAYLIST_MODE and shows a toast only for a non-empty message.
	 */
	private void setPlaylistMode(final PlaylistMode pMode, final String pMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(pMode);
		}
		Playlist player = null;
		if (audioService != null) {
			player = audioService.getPlaylist();
		}
		if (player != null) {
			player.setPlaylistMode(pMode);
		}
		// save for next time
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", pMode.name());
				editor.commit();
			}
		}
		// show toast
		if (pMessage != null && pMessage.length() > 0) {
			showToast(pMessage);
		}
	}
	
	/**
	 * Sets the repeat mode on the service and the playlist, stores it under REPEAT_MODE and shows
	 * a toast only for a non-empty message.
	 */
	private void setRepeatMode(final RepeatMode pMode, final String pMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(pMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(pMode);
		}
		// save for next time
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", pMode.name());
				editor.commit();
			}
		}		
		// show toast
		if (pMessage != null && pMessage.length() > 0) {
			showToast(pMessage);
		}		
	}	

	/**
	 * Shows the toast with the specified message.
	 *
	 * @param pMessage The message to display.
	 */
	private void showToast(final String pMessage) {
		// Reuses one Toast, created on first use, so a new message replaces the shown one instead
		// of queuing behind it; empty or null messages show nothing.
		if (pMessage != null && pMessage.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(pMessage);
				statusToast.show();
			}
		}		
	}
	
	/**
	 * False forces the not-playing look. True shows pause only when the service holds this
	 * playlist's tracks, which is a match of track lists and not a playback check. One of the two
	 * buttons is always visible.
	 */
	void updatePlayPauseButtons(final boolean pIsUs) {
		boolean playing = false;
		if (pIsUs) {
			playing = isServicePlayingPlaylist();
		}
		// show/hide run/pause button
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}				
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks whether the specified source has a cached file.
	 *
	 * @param pUri The source of the track.
	 * @return <CODE>true</CODE> if the cached file exists, <CODE>false</CODE> otherwise.
	 */
	boolean isCached(final String pUri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the cache
		// path; the file check runs on the calling thread.
		return audioCacheService != null && pUri != null && pUri.length() > 0
				&& new File(audioCacheService.getCachePath(pUri)).exists();
	}
	
	/**
	 * The same index selects both the playlist's current item and the adapter row, so callers pass
	 * list position plus listOffset; an adapter must already be set.
	 */
	void playTrack(final int pListOrPlaylistIndex) {
		// jump to position		
		if (playlist != null) {
			playlist.setCurrentIndex(pListOrPlaylistIndex);
		}
		// get the selected item
		AudioItem selected = (AudioItem) getListAdapter().getItem(pListOrPlaylistIndex);			
		if (selected != null) {
			// and a start the service with it
			if (audioService != null) {
				// Playback needs a connected service: without audioService only the playlist index
				// moves. With one, the service gets this playlist, auto-resume is turned off and a
				// play intent with TRACK_INDEX is started.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);
				final Intent intent = new Intent(audioService.getActionPlay(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", pListOrPlaylistIndex);
				startService(intent);
				// Dropping the title view makes the next refreshPlaybackUi reload the title from
				// the service.
				trackTitleView = null;
				// When not yet bound, the same intent is used to bind and the UI refresh is left
				// for later; otherwise the UI is refreshed now.
				if (!serviceBound) {
					bindingPending = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}
	}

	/**
	 * Hands the specified playlist to the service, keeping the current track in sync.
	 *
	 * @param pPlaylist The new playlist.
	 */
	void syncWithService(final Playlist pPlaylist) {
		// Hands the playlist to the service. An identical playlist keeps its index and only copies
		// the player state. A playlist from the same source first takes over the index of the
		// service's current track. One from another source returns early.
		if (audioService != null && pPlaylist != null) {
			final Playlist player = audioService.getPlaylist();
			if (player != null) {
				Playlist.checkState();
				if (!player.isIdentical(pPlaylist)) {
					// The index is carried over only when both lists come from the same source;
					// with another source nothing is changed, not even the service's playlist.
					if (!player.hasSameSource(pPlaylist)) {
						return;
					}
					// same source, sync the index
					int playingIndex = player.getCurrentIndex();
					// The service's index is kept when it still points at the current item;
					// otherwise the item is looked up in the new playlist, first as an object and
					// then by URI. E.g. no service index, current item at position 5 of the new
					// list gives 5.
					if (playingIndex == -1 || !AudioItem.isSame(player.getItem(playingIndex), audioService.getCurrentItem())) {
						// locate the playing track's position in the playlist
						final AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							playingIndex = pPlaylist.indexOfItem(audioItem);
							if (playingIndex == -1) {
								playingIndex = pPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							playingIndex = -1;
						}
					}
					// An index that is -1 or out of range leaves the new playlist's current index
					// unchanged.
					if (pPlaylist.isValidIndex(playingIndex)) {
						pPlaylist.setCurrentIndex(playingIndex);
					}
				}
				// update play/pause state
				pPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist, so a first playlist is always
			// installed.
			audioService.setPlaylist(pPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Used by onStart and playTrack to bind the audio service and by onStop to unbind it.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection2(this);
	
	/**
	 * Bound on every onStart and unbound on every onStop, without a bound flag.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
	

    /** Handles the progress bar animation */
    ProgressTicker2 progressController = new ProgressTicker2(new BlinkRunnable3(this));
    

    /** Updates the progress once per second */
	Runnable positionUpdater = new ProgressUpdateRunnable2(this);
	
	/**
	 * Sets the time text.
	 *
	 * @param pTimeString The formatted time.
	 */
	void setTimeText(final String pTimeString) {
		// Finds the view lazily; with no such view in the layout the text is dropped.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			// update the text
			timeCurrentView.setText(pTimeString);
		}		
	}
	
	/**
	 * Maps the three RingtoneManager types to label strings and throws IllegalArgumentException
	 * for anything else.
	 */
	private String getTypeLabel(final int pType) {
		String label = "";
		switch (pType) {
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + pType);
		}
		return label;
	}
	
	/**
	 * statusText is stored before the view lookup, so receivers and saved state see the last
	 * requested title even when the view is missing.
	 */
	void setTrackTitle(final String pTitle) {
		statusText = pTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(pTitle);
		}
	}

	@Override
	protected void onActivityResult(final int pRequestCode,
						final int pResultCode,
						final Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
	}
	
	@Override
	public void onBackPressed() {
		// The lifecycle tracker is told before super.onBackPressed, which may finish the activity.
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/** onClick */
	@Override
	public void onClick(final View v) {
		if (v == null) {
			return;
		}
		// Play sends the playlist to the service and starts the playlist's current index, or 0
		// without a playlist; pause and stop only need a connected service.
		if (v.getId() == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				final Intent intent = new Intent(audioService.getActionPlay(), null, this, audioService.getClass());
				final int playlistIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlistIndex);
				intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
		} else if (v.getId() == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getActionPause(), null, this, audioService.getClass()));
			}
		} else if (v.getId() == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getActionStop(), null, this, audioService.getClass()));
			}
		} else if (v.getId() == R.id.prev) {
			// When the service holds this playlist, previous and next are sent to the service.
			// Otherwise only the local index moves and the list redraws, and no audio starts.
			if (isServicePlayingPlaylist()) {
				startService(new Intent(audioService.getActionPrevious(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.previous();
				final BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == R.id.next) {
			if (isServicePlayingPlaylist()) {
				startService(new Intent(audioService.getActionNext(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.next(AdvanceReason.MANUAL);
				final BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == R.id.indicator_shuffle_box) {
			// Only SEQUENTIAL turns shuffle on; any other mode switches back to SEQUENTIAL.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
		} else if (v.getId() == R.id.indicator_repeat_box) {
			// The box cycles the playlist's repeat mode: off, one track, all tracks.
			RepeatMode current = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			// Without a playlist the cycle starts from OFF, so the first press turns on ONE_TRACK.
			switch (current) {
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
	
	/**
	 * Called when a context menu item is selected.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// onCreateContextMenu stores the list position as the item id and the action as the group
		// id, so each branch adds listOffset to get the playlist index; an id of -1 goes straight
		// to super.
		final int position = item.getItemId();
		boolean handled = false;
		if (position != -1) {
			final int menuGroup = item.getGroupId();
			handled = true;
			switch (menuGroup) {
			case 1:
				if (ringtoneMenuEnabled) {
					setAsSound(position + listOffset, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationMenuEnabled) {
					setAsSound(position + listOffset, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmMenuEnabled) {
					setAsSound(position + listOffset, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareMenuEnabled) {
					Intent intent = null;
					if (playlist != null) {
						// The share text comes from getNowPlayingText and goes out as a plain-text
						// ACTION_SEND.
						final AudioItem audioItem = playlist.getItem(position + listOffset);
						if (audioItem != null) {
							String nowPlaying = getNowPlayingText(audioItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(position + listOffset);				
					if (item2 != null) {
						// fetch the track info behind a progress dialog
						trackInfoItem = item2;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the fetch for
						// trackInfoItem when it is shown.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(position + listOffset);				
					// Only cacheable, non-live items are downloaded. The bound cache service is
					// called directly; without it a DOWNLOAD intent carrying the URI and AUTOPLAY
					// true is started.
					if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, true);
						} else {
					        final Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(position + listOffset);				
					// Same as the previous group, but the DOWNLOAD intent carries AUTOPLAY false.
					if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, false);
						} else {
					        final Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs a bound cache service; otherwise the selection does nothing.
				if (playlist != null && audioCacheService != null) {
					final AudioItem item2 = playlist.getItem(position + listOffset);				
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.getUri());
					}
				}			
				break;
			case 14:
				// Both groups simply play the selected row.
				playTrack(position + listOffset);		
				break;
			case 15:
				playTrack(position + listOffset);
				break;
			case 16:
				// Pause is sent only for the row that is the current index while the service holds
				// the same tracks.
				if (audioService != null && playlist != null) {
					final int playlistIndex = position + listOffset;
					final boolean listensOk = playlist.hasSameTracks(audioService.getPlaylist());
					boolean start = listensOk && playlist.isCurrentIndex(playlistIndex);
					if (start) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getActionPause(), null, this, audioService.getClass()));
					}
				}
				break;
			case 17:
				// Stop follows the same rule as pause: the current row of a playlist the service
				// is holding.
				if (audioService != null && playlist != null) {
					final int playlistIndex = position + listOffset;
					final boolean listensOk = playlist.hasSameTracks(audioService.getPlaylist());
					boolean start = listensOk && playlist.isCurrentIndex(playlistIndex);
					if (start) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getActionStop(), null, this, audioService.getClass()));
					}
				}
				break;
			case 18:
				// For the current row both the service position and the cached progress are reset.
				// For other rows only the cached progress is reset, which needs the cache service.
				// The list redraws only if something was reset.
				if (audioService != null && playlist != null) {
					boolean resetPosition = false;
					final int playlistIndex = position + listOffset;
					final boolean listensOk = playlist.hasSameTracks(audioService.getPlaylist());
					boolean start = listensOk && playlist.isCurrentIndex(playlistIndex);
					if (start) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemKey(playlistIndex), 0);
						}
						resetPosition = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemKey(playlistIndex), 0);
						resetPosition = true;
					}
					if (resetPosition) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(position + listOffset);				
					if (item2 != null) {
						// Deletes the cached file through the bound service, or with a DELETE
						// intent when the service is not bound.
						if (audioCacheService != null) {
							audioCacheService.deleteCache(item2.getUri());
						} else {
					        final Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Unknown groups return false here so super.onContextItemSelected gets the item.
			default:
				handled = false;
				break;
			}
		}
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/** onCreate */
	@Override
	public void onCreate(final Bundle pSavedInstanceState) {
		// The order matters: views and listeners first, then saved state is restored, and only
		// then is the playlist source chosen, because loading reads showingTrackInfo and
		// trackInfoItem restored here.
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.audio_list);
		final ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
		if (controlsView != null) {
			controlsView.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated view keeps its own id and R.id lookups such as
			// track_title work.
			controlsView.setInflatedId(View.NO_ID);
			// A failed inflate hides the stub so no empty control area stays.
			final View inflated = controlsView.inflate();
			if (inflated == null) {
				controlsView.setVisibility(View.GONE);
			} else {
				final TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// theme colors
					int color = -1;
					try {
						// A parse failure is ignored and the title keeps its layout color.
						color = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException pEx) {
						// ignored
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
		// Resolved once and then reused for action bar theming, app name lookups and
		// refreshActionBar in onStart.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			final boolean tabs = false;
			ActionBarHelper.setupActionBar(actionBar, tabs, themeResolver.usesLogo(this, "list"));
			ActionBarHelper.themeActionBar(this, actionBar, themeId);
		}
		final ListView listView = getListView();
		registerForContextMenu(listView);	
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56922_background_image);
		}
		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}		
		boolean gettingTrackInfo = false;
		// Restores the fields written by onSaveInstanceState under the same keys; the title is
		// shown again only when a StatusText was saved.
		if (pSavedInstanceState != null) {
			showingTrackInfo = pSavedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = pSavedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = (trackInfoItem != null);	
			trackInfoTitle = pSavedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = pSavedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = pSavedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = pSavedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = pSavedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = pSavedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = pSavedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = pSavedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = pSavedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = pSavedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = pSavedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingSync = false;

		// restore to current playlist, or if not available...
		if (!Radio56922_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
								 R.array.Radio56922_track_types,
								 R.array.Radio56922_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				final boolean settingTrackInfo = showingTrackInfo || gettingTrackInfo;
				final long maxAgeMillis  = settingTrackInfo ? 0L : 86400000L;
				loadPlaylist(maxAgeMillis);
			} else {
				playlist = new PlaylistBuilder(this)
					.setId("Radio56922/radio_playlist_339320_315366_56922")
					.loadTracks(this,
					   R.array.Radio56922_track_files,
					   R.array.Radio56922_track_titles,
					   R.array.Radio56922_track_descriptions,
					   R.array.Radio56922_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				refreshListAdapter(listView);
			}
		} else {
			// While the manager is busy the result arrives later by broadcast; a fresh start
			// decides the refresh flags here, and a running expansion shows the spinner.
			if (pSavedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
									 R.array.Radio56922_track_types,
									 R.array.Radio56922_track_files);
			}
			if (Radio56922_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		
		// set the volume controls
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		AnalyticsHelper.init(this);

		// remember the screen rotation
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			screenRotation = display.getRotation();
		}
	}
	
	/** onCreateContextMenu */
	@Override
	public void onCreateContextMenu(final ContextMenu menu,
						final View v,
						final ContextMenu.ContextMenuInfo menuInfo) {
		// The cast requires a list context menu. Entries are added only for a valid playlist
		// index, and the track info entry only when the item exists. Each entry uses the list
		// position as its id, so onContextItemSelected adds listOffset again.
		super.onCreateContextMenu(menu, v, menuInfo);
		// build the context menu to the user's choices
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int payListIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(payListIndex)) {
			final AudioItem item = playlist.getItem(payListIndex);
			if (item != null) {
				// set the title
				menu.setHeaderTitle(item.getTitle());
				menu.add(6,
						 info.position,
						 0,							// order
						 R.string.audio_context_menu_track_info);
			} else {
				final String title = getString(R.string.audio_context_menu_title);
				menu.setHeaderTitle(title);
			}				
			// ringtones only where there is telephony
			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(1,
						 info.position,
						 0,							// order
						 R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2,
						 info.position,
						 0,							// order
						 R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3,
						 info.position,
						 0,							// order
						 R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4,
						 info.position,
						 0,
						 R.string.audio_context_menu_share);
			}
		}
	}
	

	
	/**
	 * Called to create dialogs. <B>(Deprecated)</B>
	 */
	@Override
	protected Dialog onCreateDialog(final int pId) {
		// Dialog 0 comes from DialogFactory. Dialog 2 keeps its view in trackInfoView so
		// onPrepareDialog can fill it on every show. Dialog 3 is an indeterminate progress dialog
		// whose cancel listener gets this activity.
		Dialog dialog = null;
		switch (pId) {	
		case 0:
			// message dialog
			dialog = DialogFactory.create(this);
			break;
		case 2:
			// track info dialog
			final LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ClickFlagResetListener(this))
				.setOnCancelListener(new CancelFlagResetListener(this))
				.create();
			break;
		case 3:
			// progress dialog while getting the track info
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			final String message = getString(R.string.getting_track_info);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskResetListener(this));
			break;
		default:
			dialog = super.onCreateDialog(pId);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu pMenu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, pMenu);
		// The share provider gets a history file and an intent built from the current track;
		// without showShareAction the item is removed.
		if (showShareAction) {
			final MenuItem shareItem = pMenu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				final String file = "share_history.xml";
				provider.setShareHistoryFileName(file);
				final Intent shareIntent = buildShareIntent();
				provider.setShareIntent(shareIntent);
			}
		} else {
			pMenu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, pMenu);
		// The refresh item is kept only when needRefreshAction is set, and is stored so
		// showProgress can put a spinner on it; a deferred request from startProgressWhenReady is
		// applied now.
		if (needRefreshAction) {
			final MenuItem updateItem = pMenu.findItem(R.id.refresh);
			refreshItem = updateItem;
			if (startProgressWhenReady) {
				showProgress();
			}
		} else {
			refreshItem = null;
			pMenu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(pMenu);
	}
	
	/**
	 * Called when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		// Cancels the track info task with interruption and drops references; clearing the
		// background drawables releases the bitmap loaded in onCreate.
		LifecycleTracker.onDestroy(this);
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
	
	/**
	 * Plays the selected track.
	 */
	@Override
	protected void onListItemClick(final ListView l,
						final View v,
						final int position,
						final long id) {
		// The clicked row maps to position plus listOffset, and a negative index plays nothing.
		final int playlistIndex = position + listOffset;
		if (playlistIndex >= 0) {
			playTrack(playlistIndex);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Handles the select menu options.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem pItem) {
		boolean handled = false;
		switch (pItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getActionStop(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved before expanding so that refreshListAdapter can restore
			// it when the expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			{
				final Intent intent = buildShareIntent();
				startActivity(intent);
				handled = true;
			}
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			// Selects the row of the current index minus listOffset, but only when the service
			// holds this playlist and the index is valid; otherwise a toast says there is no
			// current track.
			if (playlist != null && isServicePlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				handled = true;
				break;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		// Items not handled above go to ActionBarHelper first and then to super.
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, pItem);
		}
		if (!handled) {
	        handled = super.onOptionsItemSelected(pItem);
		}
		return handled;
	}
	
	/**
	 * Called when the screen is no longer in the foreground.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// Saving here means the scroll position and track state survive even when the activity is
		// never stopped.
		saveListPosition();
		retainingConfig = false;
	}
	
	/**
	 * Prepares to display dialogs.
	 *
	 * @param pId The dialog ID.
	 * @param pDialog The dialog.
	 */
	@Override
	protected void onPrepareDialog(final int pId,
					final Dialog pDialog) {
		super.onPrepareDialog(pId, pDialog);
		// Dialog 2 is filled only while showingTrackInfo is set and its view exists. A missing
		// title shows track_has_no_title. Each other section, artist, album, year, shoutcast and
		// description, is shown with its heading and line when its value is non-empty, and hidden
		// otherwise.
		if (pId == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView field = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (field != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
						field.setText(getString(R.string.track_has_no_title));
					} else {
						field.setText(trackInfoTitle);
					}
				}
				boolean hidden = false;
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				field = (TextView) trackInfoView.findViewById(R.id.artist_text);
				hidden = true;
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					hidden = false;
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (field != null) {
						field.setText(trackInfoArtist);
						field.setVisibility(View.VISIBLE);
					}
				} 
				if (hidden) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (field != null) {
						field.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				field = (TextView) trackInfoView.findViewById(R.id.album_text);
				hidden = true;
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					hidden = false;
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (field != null) {
						field.setText(trackInfoAlbum);
						field.setVisibility(View.VISIBLE);
					}
				} 
				if (hidden) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (field != null) {
						field.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				field = (TextView) trackInfoView.findViewById(R.id.year_text);
				hidden = true;
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					hidden = false;
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (field != null) {
						field.setText(trackInfoYear);
						field.setVisibility(View.VISIBLE);
					}
				} 
				if (hidden) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (field != null) {
						field.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				field = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				hidden = true;
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					hidden = false;
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (field != null) {
						field.setText(trackInfoShoutcast);
						field.setVisibility(View.VISIBLE);
					}
				} 
				if (hidden) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (field != null) {
						field.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				field = (TextView) trackInfoView.findViewById(R.id.description_text);
				hidden = true;
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					hidden = false;
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (field != null) {
						field.setText(trackInfoDescription);
						field.setVisibility(View.VISIBLE);
						// The scroll runnable is posted so it runs on a later pass of the UI
						// thread, after the description text set here.
						final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview); 
						if (scrollview != null) {
							scrollview.post(new ScrollRunnable22(this, scrollview));
						}
					}
				} 
				if (hidden) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (field != null) {
						field.setVisibility(View.GONE);
					}
				}
			} 
		} else if (pId == 3) {
			// Starts the fetch by item type: a live stream uses RemoteInfoTask, an asset uses
			// AssetInfoTask on its file descriptor, and anything else uses RemoteInfoTask2. The
			// task is kept in trackInfoTask so it can be cancelled.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					TrackInfoCallback dialogTask = new TrackInfoCallback(this, item);
					final RemoteInfoTask remoteTask = new RemoteInfoTask(dialogTask);
					trackInfoTask = remoteTask;
					remoteTask.execute(new String[] { item.getUri() });
				} else {
					trackInfoItem = item;
					TrackInfoResultCallback56922 dialogTask = new TrackInfoResultCallback56922(this, item);
					if (item.isAsset()) {
						final AssetInfoTask assetTask = new AssetInfoTask(dialogTask);
						trackInfoTask = assetTask;
						try {
							String file = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// A non-empty playlist folder prefixes the asset path; e.g. folder
							// "music" and URI "a.mp3" open "music/a.mp3".
							if (folder != null && !"".equals(folder)) {
								// use the parent folder name as a prefix
								file = folder + "/" + file;
							}
							final AssetFileDescriptor afd = getAssets().openFd(file);
							assetTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException pEx) {
							pEx.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ResetTrackRunnable(this, item));
							}
						}
					} else {
						final RemoteInfoTask2 remoteTask = new RemoteInfoTask2(dialogTask);
						trackInfoTask = remoteTask;
						remoteTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// Without an item, ToastErrorRunnable is posted to report it after this method
				// returns.
				if (handler != null) {
					Runnable muffin = new ToastErrorRunnable(this);
					handler.post(muffin);
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu pMenu) {
		return super.onPrepareOptionsMenu(pMenu);
	}
	
	/**
	 * Called when the activity starts to restart.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: an EXPANDED status expands again, SAVED reloads
		// with a 24-hour max age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			final PlaylistStatus status = Radio56922_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	/**
	 * Restores the state when the system is restoring the activity after it was previously closed.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle pInstanceState) {
		super.onRestoreInstanceState(pInstanceState);
		// Only stored here; onResume, which follows, applies it to the list.
		listState = pInstanceState.getParcelable("listState");
	}
	
	/**
	 * Called when the activity is resumed.
	 */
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
		// Marks that the activity is being kept across a configuration change; onPause clears the
		// flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	private boolean retainingConfig;
			
	/**
	 * Saves data when the system is destroying the activity.
	 */
	@Override
	public void onSaveInstanceState(final Bundle pInstanceState) {
		// Writes the keys that onCreate and onRestoreInstanceState read back. The track info
		// scroll offset is read from the live view only while the dialog is showing; otherwise the
		// last stored value is saved.
		super.onSaveInstanceState(pInstanceState);
		listState = getListView().onSaveInstanceState();
		pInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			pInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		pInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				pInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		pInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		pInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		pInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		pInstanceState.putString("TrackInfoYear", trackInfoYear);
		pInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		pInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		pInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		pInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		pInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		pInstanceState.putString("StatusText", statusText);
	}
	
	/** onStart */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
        ActionBarHelper.refreshActionBar(getSupportActionBar(), themeId);
        playbackType = PodcastPreferences.getDefaultPlayMode(this);
		// The audio service is bound only when neither bound nor pending, with a START intent
		// carrying PLAYER_TYPE 3.
		if (!serviceBound && !bindingPending) {
			// bind to the background service
			bindingPending = true;
			final Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
    	    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
    	    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			// Each filter lists exactly the actions its receiver compares, and a receiver is
			// created and registered only if onStop has cleared it.
			final IntentFilter intentFilter1 = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			intentFilter1.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter1.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			intentFilter1.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			intentFilter1.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			intentFilter1.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio56922$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter1);
			}
		}
		if (setRingtoneReceiver == null) {
			final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			intentFilter2.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio56922$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter2);
			}
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter3.addAction("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter3.addAction("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter3.addAction("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter3.addAction("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.broadcast.ERROR");
			intentFilter3.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio56922$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter3);
			}
		}		
		refreshPlaybackUi();
	}
	
	/**
	 * The playlist is handed over through Radio56922_PlaylistManager.setCurrentPlaylist, not
	 * through the intent, so it is set before the service is started.
	 */
	final void savePlaylist() {
		// hand the playlist to the playlist manager service for saving
        final Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.action.SAVE", null, this, Radio56922_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56922_playlist.json");
        Radio56922_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}
	
	/** onStop */
	@Override
	protected void onStop() {
		// Saves an expandable playlist unless the manager is already saving or expanding. It
		// cancels the expand task, unbinds both services and unregisters all three receivers. It
		// removes the pending position updates and drops cached views so the next start looks them
		// up again.
		super.onStop();
		if (playlistExpandable && !Radio56922_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		if (serviceBound) {			
			unbindService(audioConnection);
			serviceBound = false;
			bindingPending = false;
		}
		unbindService(cacheConnection);
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(positionUpdater);
		}
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		LifecycleTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		// nothing to do
	}

	/**
	 * Writes the list position to the shared preferences.
	 */
	private void saveListPosition() {
		// Stores the first visible row and its top offset in pixels, plus the player state and
		// current index; refreshListAdapter reads listIndex and listTop back.
		final int listIndex = getListView().getFirstVisiblePosition();
		View listTopView = getListView().getChildAt(0);
		final int listTop = (listTopView == null) ? 0 : listTopView.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * Checks whether the service is playing this playlist.
	 *
	 * @return <CODE>true</CODE> if our playlist, <CODE>false</CODE> otherwise.
	 */
	final boolean isServicePlayingPlaylist() {
		// True when the service's playlist has the same tracks as this one; whether audio is
		// actually playing is not checked.
		return (audioService != null) && (playlist != null) && playlist.hasSameTracks(audioService.getPlaylist());
	}

	/**
	 * Stops the blinking of the time text and shows it.
	 */
	void stopTimeBlinking() {
		// Needs the time view; without it even the blinking keeps running.
		if (progressController != null && timeCurrentView != null) {
			progressController.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resets the seek bar and the time text.
	 */
	void clearPosition() {
		// Finds the seek bar lazily, sets it to 0 and shows "0:00".
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Starts the blinking of the time text.
	 */
	void startTimeBlinking() {
		if (progressController != null) {
			progressController.startBlinking();
		}
	}
		
	/**
	 * Checks whether the device can be used as a phone.
	 *
	 * @return <CODE>true</CODE> unless the device reports no phone type.
	 */
	private boolean hasTelephony() {
		final TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing telephony manager counts as telephony, so ringtone entries stay available.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private Intent buildShareIntent() {
		// Prefers the service's now-playing text, skipping the no_track string and adding the URI
		// when the item shows its source. Failing that it uses the playlist's current item, and as
		// a last resort the app name.
		String nowPlaying = "";
		if (audioService != null && audioService.hasTrack()) {
			final String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsSource()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			final AudioItem audioItem = playlist.getCurrentItem();
			nowPlaying = getNowPlayingText(audioItem);
		}
		if (nowPlaying.length() == 0) {
			final String appName = ActionBarHelper.getAppName(this, themeId);
			nowPlaying = getString(R.string.listening_to, appName);
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}
	
	/**
	 * Without a refresh item the request is deferred through startProgressWhenReady until the
	 * options menu is created.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears a deferred request, so a spinner is not shown when the menu appears later.
	 */
	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Acts only when the service holds this playlist; a position of -1 shows "0:00".
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isServicePlayingPlaylist()) {
			// make sure the state is right
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				final int seconds = audioService.getPosition();
				if (seconds != -1) {
					setTimeText(TimeFormatter.format(seconds));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					// Removing first keeps a single update chain when this runs repeatedly; the
					// next update is due in 1000 ms.
					timeCurrentView.removeCallbacks(positionUpdater);
					timeCurrentView.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			final boolean isPlaying = audioService.isPlaying();
			updatePlayPauseButtons(isPlaying);
		}		
	}
	
	final void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.action.EXPAND",
										 null,
										 this.getApplicationContext(),
										 Radio56922_PlaylistManager.class);
		// This local playlist shadows the field: an empty playlist with the same id and modes is
		// handed to the manager while the activity's playlist stays as it is. The intent carries
		// the resource arrays and the file name and asks for a save after expanding.
		final Playlist playlist = new PlaylistBuilder(this)
			.setId("Radio56922/radio_playlist_339320_315366_56922")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(this.getClass().getName())
			.build();
		if (playlist != null) {		
			Radio56922_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56922_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56922_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56922_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56922_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56922_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			// Without a playlist to expand, the list is rebound with the current playlist and a
			// toast explains the failure.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());			
		}
	}
	
	final PlaylistMode getPlaylistMode() {
		// The playlist's mode, else the service's, else SEQUENTIAL.
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
		
}
