/*
 * Shows a radio playlist in a list and drives a bound AudioService from it. The playlist is either
 * built at once from string-array resources or, when expandable, loaded or expanded by the
 * Radio56878_PlaylistManager service, whose broadcasts PlaylistManagerReceiver applies. onStart
 * binds the audio and cache services and registers three receivers, and onStop undoes each;
 * commands go out as start intents and progress returns as broadcasts through
 * AudioServiceReceiver. Those receivers use the package-visible fields and methods here, chiefly
 * playlist, audioService, seekBar, progressTicker, setTrackTitle and refreshPlaybackUi. Scroll
 * position goes to preferences on pause, and the track-info dialog state goes to the instance
 * bundle.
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
import android.widget.ListAdapter;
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

public class Radio56878 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The activity's playlist; it can be a different object from the service's, and
	 * isCurrentPlaylistPlaying decides whether the two match. PlaylistManagerReceiver replaces it
	 * when a load or expansion finishes.
	 */
	Playlist playlist;
	/**
	 * Added to list row positions to get playlist indices, and subtracted again when
	 * goto_current_track selects a row.
	 */
	private int listOffset;
	/**
	 * -1 until onCreate resolves the theme through ActionBarHelper.
	 */
	int themeId = -1;
	/**
	 * When set, the next updateList with a playlist and a bound service may start track 0 and then
	 * clears it; onCreate sets it false.
	 */
	boolean needsScrollRestore;
	private boolean configRetained;
	private static boolean startupFlag = true;
	private int displayRotation = -1;
	
	private SourceType playerType = SourceType.STREAM;
	/**
	 * List view state saved in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once, then cleared, in onResume.
	 */
	private Parcelable listState;
	
	@SuppressWarnings("unused")
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	private ImageView backgroundImage;
	
	private MenuItem refreshItem; // Set to actual item when created.
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
	 * shows the spinner once the item is there.
	 */
	private boolean progressPending;
	/**
	 * Whether the refresh action stays in the options menu; onCreateOptionsMenu removes it when
	 * false.
	 */
	private boolean refreshActionPending;
	
	private TextView trackTitleView;
	private Toast statusToast = null;
	/**
	 * Package-visible for AudioServiceReceiver. onStop clears seekBar, and setTimeText looks
	 * currentTimeView up again when it is null.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Null until the service connection supplies it and again after onDestroy, so callers check it
	 * before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	
	/**
	 * bindRequested blocks a second bind while a connection is pending; onStop resets both flags
	 * after unbinding a bound service.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	boolean playbackStarted;
	
	private View trackInfoView;
	// Track info last used to draw dialog.
	// Used by onPrepareDialog() when dialog is reconfigured.
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing and saved in the
	 * bundle; the receivers compare it with the no-track string.
	 */
	String statusText;
	
	/**
	 * Track info currently being retrieved for presentation in track info dialog. 
	 * Retained across configuration changes. Set to null if cancelled.
	 */
	AudioItem pendingTrack;
	
	/**
	 * Started at the end of every updateList call and cancelled in onStop.
	 */
	private CacheRefreshTaskAlt pendingInfoTask;
	
	TrackInfoTask trackInfoLoader;
	
	/**
	 * True while the track info dialog is up; restored from the bundle, it makes onCreate load the
	 * saved playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
		
	/**
	 * Ringtone, notification and alarm entries start disabled and sharing enabled; each flag gates
	 * both the context menu entry and its handler.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareAvailable = false;
	private boolean playlistExpandable;
	
	boolean suppressRefresh = false;
	private final Handler handler = new Handler();
	/**
	 * Blinks the time view while playback is paused; the receivers start and stop it.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnable10(this));
	
	/**
	 * Track info lookup started by onPrepareDialog for dialog 3 and cancelled in onDestroy.
	 */
	android.os.AsyncTask pendingLookup;
	
	/**
	 * Posted on currentTimeView with a one-second delay by refreshPlaybackUi and removed in
	 * onStop.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable6(this);
	
	private ServiceConnection audioConnection = new PlaybackServiceConnection7(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnection18(this);
	
	private Radio56878$AudioServiceReceiver audioServiceReceiver;
	private Radio56878$SetRingtoneReceiver setRingtoneReceiver;
	private Radio56878$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Builds the listening-to text for a track. An untitled track falls back to its URI, or to
	 * empty text. A titled one gets a bracketed list of whichever of album, album artist and
	 * artist are non-empty, then its URI when showsUri is true. Example: title Song, no album,
	 * album artist A, artist B gives "Song (A, B)". A null track yields the listening_to text with
	 * an empty argument.
	 */
	private String buildTitleText(AudioItem track) {
		String output = "";
		
		if(track != null) {
			output = track.getTitle();
			
			if(output == null || output.length() <= 0) {
				output = track.getUri();
				if(output != null && output.length() > 0) {
					output = track.getUri();
				} else {
					output = "";
				}
			} else {
				String album = track.getAlbum();
				String albumArtist = track.getAlbumArtist();
				String artist = track.getArtist();
				
				boolean gotAlbum = (album != null && album.length() > 0) ? true : false;
				boolean gotAlbumArtist = (albumArtist != null && albumArtist.length() > 0) ? true : false;
				boolean gotArtist = (artist != null && artist.length() > 0) ? true : false;
				
				if(gotAlbum || gotAlbumArtist || gotArtist) {
					output += " (";
					
					if(gotAlbum) {
						output += album;
						
						if(gotAlbumArtist) {
							output += ", " + albumArtist;
						}
						
						if(gotArtist) {
							output += ", " + artist;
						}
					} else if(gotAlbumArtist) {
						output += albumArtist;
						
						if(gotArtist) {
							output += ", " + artist;
						}
					} else if(gotArtist) {
						output += artist;
					}
					
					output += ")";
				}
				
				if(track.showsUri()) {
					if(output.length() > 0) {
						output += " ";
					}
					
					output += track.getUri();
				}
			}
		}
		
		// Return a string something like: 'Listening to <track>'.
		return getString(R.string.listening_to, output);
	}
	
    /**
     * Asks SetRingtoneService to install the item at position as a ringtone, notification or alarm
     * sound; the outcome returns as a broadcast to SetRingtoneReceiver. It needs mounted external
     * storage and a valid index. It refuses live streams, and refuses the ringtone type on a
     * device without phone service, showing a toast in each failing case. type must be one of the
     * three RingtoneManager types, since ringtoneTypeName throws for any other.
     */
    private void setAsRingtone(int position, int type) {
    	String extStorageState = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(extStorageState)) {
	    	Playlist p = null;
	    	AudioItem item = null;
	    	
	    	p = playlist;
	    	
	    	if(p != null) {
				if(p.isValidIndex(position)) {
					item = p.getItem(position);
				}
				
				if(item != null) {
					if(item.getSource().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
								ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if(!isPhoneCapable() &&
							type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", p.getFolder());
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
						
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
        } else {
        	Toast.makeText(this,
        			getString(R.string.unable_to_set_no_external_storage,
        			ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved JSON playlist if it is no older than maxAge
     * milliseconds; the answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
     * the latter leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.action.LOAD",
				null, this, Radio56878_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56878_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
    }
    
	/**
	 * Puts playlist into the list, creating the PlaylistAdapter on the first call and otherwise
	 * swapping its playlist, then scrolls to the position saveListState stored. It ends by
	 * starting a fresh CacheRefreshTaskAlt, which onStop cancels. Nothing happens for a null list
	 * view.
	 */
	void updateList(ListView listView) {
		if(listView != null) {
			ListAdapter adapter = getListAdapter();
			// This class only installs a PlaylistAdapter, so the cast in the else branch holds.
			if(adapter == null) {
				// No existing list.
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56878);
				setListAdapter(adapter);
			} else {
				// List exists. Just update it.
				PlaylistAdapter adapter2 = (PlaylistAdapter)adapter;
				
				if(adapter2 != null) {
					adapter2.setPlaylist(playlist); // Update the list's playlist.
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				// Both default to 0, so a first run shows the top of the list. The restore uses
				// getListView rather than the argument.
				int savedIndex = prefs.getInt("listIndex", 0);
				int savedTop = prefs.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(savedIndex, savedTop);
			}
			
			// Start playing the first track when requested.
			if(needsScrollRestore && playlist != null && audioService != null) {
				boolean doPlay = false;
				boolean mine = false;
				
				mine = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// Playback starts when the service is idle, or when it is busy with a different
				// playlist. A busy service already on this playlist keeps going, and any other
				// state leaves it alone.
				if(audioService.isIdle()) {
					doPlay = true;
				} else if(audioService.isBusy()) {
					doPlay= !mine;
				} else {
					doPlay = false;
				}
				
				if(doPlay) {
					playTrack(0);
				}
				
				needsScrollRestore = false;
			}
			pendingInfoTask = new CacheRefreshTaskAlt();
			pendingInfoTask.radio = this;
			pendingInfoTask.execute();
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's, which can be separate
	 * objects, stores its name under PLAYLIST_MODE and shows statusMessage when it is non-empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String statusMessage) {
		if(playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		
		// This local shadows the field, so from here on playlist means the service's playlist.
		Playlist playlist = null;

		if(audioService != null) {
			playlist = audioService.getPlaylist();
		}
		
		if(playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if(statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, but the service takes the mode directly and the name is
	 * stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String statusMessage) {
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if(playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if(statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}
	
	/**
	 * Reuses one Toast, so quick presses replace its text instead of queueing new toasts.
	 */
	private void showToast(String statusMessage) {
		if(statusMessage != null && statusMessage.length() > 0) {
			if(statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if(statusToast != null) {
				statusToast.setText(statusMessage);
				statusToast.show();
			}
		}
	}

	/**
	 * Shows exactly one of play and pause. Pause shows only when show is true and this activity's
	 * playlist is the service's; missing buttons are looked up again first.
	 */
	void updatePlayPauseButtons(boolean show) {
		boolean playing = false;
		
		if(show && isCurrentPlaylistPlaying()) {
			playing = true;
		}
		
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if(playButton != null) {
			if(playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if(pauseButton != null) {
			if(playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True if the audio cache already holds a file for the given uri.
	boolean isTrackCached(String uri) {
		// False while the cache service is unbound or the uri is null or empty, before any disk
		// check.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * Looks the time view up again when it is null, for example after onStop.
	 */
	void setTimeText(String timeText) {
		if(currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		
		if(currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Starts the track at position: marks it current, hands the playlist to the service and sends
	 * the play action with TRACK_INDEX. The list adapter must be installed, since the item is read
	 * from it. If the service is not yet bound, it is bound with the same intent; otherwise the
	 * playback controls are refreshed at once.
	 */
	void playTrack(int position) {
		if(playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		ListAdapter adapter = getListAdapter();
		
		AudioItem track = (AudioItem)adapter.getItem(position);
		
		if(track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			
			audioService.setPlayWhenReady(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
			
			startService(intent);
			
			// Clearing the view makes refreshPlaybackUi, which only sets the title when this is
			// null, fetch the new now-playing text.
			trackTitleView = null;
			
			if(!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Records the text in statusText before the view lookup, so it is saved with the instance
	 * state even when no title view exists.
	 */
	void setTrackTitle(String newTitle) {
		statusText = newTitle;
		
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if(trackTitleView != null) {
			trackTitleView.setText(newTitle);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
	 * other value.
	 */
	private String ringtoneTypeName(int type) {
		String result = null;
		
		switch(type) {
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
	 * Builds an empty named playlist, makes it the manager's current one and sends EXPAND with the
	 * resource ids of the track arrays, asking for a save afterwards. The refresh spinner shows
	 * until PLAYLIST_EXPANDED or an ERROR broadcast hides it. If the builder returns null, a toast
	 * shows and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio56878_PlaylistManager.class);
		
		Playlist p = new PlaylistBuilder(this)
				.setName("Radio56878/radio_playlist_339320_315366_56878")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		
		if(p != null) {
			Radio56878_PlaylistManager.setCurrentPlaylist(p);
			
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56878_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56878_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56878_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56878_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56878_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			updateList(getListView());
		}
	}

	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		
		if(result == null) {
			if(playlist != null) {
				result = playlist.getPlaylistMode();
			} else if(audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return result;
	}
	
	/**
	 * Stores the first visible row and its top pixel offset for updateList's setSelectionFromTop,
	 * plus the playlist's player state and current index. Example: if row 7 is first and its top
	 * sits 20 pixels above the list, 7 and -20 are stored, which restores the same scroll.
	 */
	private void saveListState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = topView == null ? 0 : topView.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if(editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	/**
	 * True whenever the service holds the same playlist, whether it is playing, paused or stopped.
	 */
	final boolean isCurrentPlaylistPlaying() {
		boolean result = false;

		if(audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * A missing TelephonyManager counts as phone-capable; only PHONE_TYPE_NONE gives false.
	 */
	private boolean isPhoneCapable() {
		boolean result = false;
		
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		
		if(tm == null) {
			result = true;
		} else {
			if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Builds a plain-text send intent. The text comes from the service's now-playing text wrapped
	 * in listening_to (blank when empty or the no-track string), plus the URI when the track shows
	 * it. Without a service track, it comes from the activity playlist's current item through
	 * buildTitleText, and as a last resort from the app name.
	 */
	private Intent buildShareIntent() {
		String title = "";
		
		if(audioService != null && audioService.hasTrack()) {
			title = audioService.getNowPlayingText();
			
			if(title != null && title.length() > 0 &&
					!title.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, title);
			} else {
				title = "";
			}
			
			AudioItem track = audioService.getCurrentItem();
			if(track != null) {
				if(track.showsUri()) {
					if(title.length() > 0) {
						title += " ";
					}
					
					title += track.getUri();
				}
			}
		} else if(playlist != null && playlist.getCurrentIndex() != -1) {
			title = buildTitleText(playlist.getCurrentItem());
		}
		
		if(title == null || title.length() == 0) {
			title = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeId));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		
		return shareIntent;
	}

	/**
	 * Before the options menu exists, refreshItem is null, so the request is kept in
	 * progressPending and applied by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(null);
		}
		
		progressPending = false;
	}

	/**
	 * Brings the title, time text and buttons in line with the service, but only when the service
	 * holds this activity's playlist. Without a track, the time shows 0:00 and only the buttons
	 * change.
	 */
	final void refreshPlaybackUi() {
		if(audioService != null) {
			if(isCurrentPlaylistPlaying()) {
				if(audioService.hasTrack()) {
					// The title is taken from the service only when the view reference was
					// cleared, as playTrack and onStop do.
					if(trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int currentPosition = audioService.getPosition();
					
					// -1 means the service reports no position, shown as 0:00.
					if(currentPosition != -1) {
						setTimeText(TimeFormatter.format(currentPosition));
					} else {
						setTimeText("0:00");
					}
					
					if(audioService.isPlaying()) {
						if(currentTimeView != null) {
							// Removing first keeps a single pending updater however often this
							// runs.
							currentTimeView.removeCallbacks(positionUpdater);
							currentTimeView.postDelayed(positionUpdater, 1000);
						}
					}
				} else {
					setTimeText("0:00");
				}
				
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The intent carries only the file name, so the playlist is handed over by making it the
	 * manager's current playlist before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.action.SAVE",
				null, this, Radio56878_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56878_playlist.json");
		
		Radio56878_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}

	@Override
	protected void onActivityResult(@SuppressWarnings("unused") int requestCode,
			@SuppressWarnings("unused") int resultCode,
			@SuppressWarnings("unused") Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(v != null) {
			int id = v.getId();
			
			if(id == R.id.play) {
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					// Plays the playlist's current index, or 0 without a playlist, after the
					// playlist has been handed to the service.
					intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					
					startService(intent);
				}
			} else if(id == R.id.pause) {
				if(audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					
					startService(intent);
				}
			} else if(id == R.id.stop) {
				if(audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					
					startService(intent);
				}
			} else if(id == R.id.prev) {
				// When the service holds this playlist it moves tracks itself; otherwise only the
				// local current index moves and the list is redrawn to mark it.
				if(isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					
					startService(intent);
				} else {
					// Skip to previous track.
					if(playlist != null) {
						playlist.moveToPrevious();
						
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if(id == R.id.next) {
				if(isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					
					startService(intent);
				} else {
					// Skip to next track.
					if(playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if(id == R.id.indicator_shuffle_box) {
				// Shuffle goes on from sequential and off again from shuffle.
				if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if(id == R.id.indicator_repeat_box) {
				// Each press moves on from the playlist's repeat mode: off, one track, all tracks.
				switch((playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					default:
				}
			}
		}		
	}

	/**
	 * Menu item ids carry the row position and group ids pick the action; listOffset turns the row
	 * into a playlist index. Any group not listed goes to the superclass, whose result is returned
	 * as is.
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		
		// Items with id -1 carry no row and go straight to the superclass.
		if(item.getItemId() != -1) {
			int position = item.getItemId() + listOffset;
			
			switch(item.getGroupId()) {
				case 1:
					if(this.ringtoneEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					
					break;
				case 2:
					if(notificationEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					
					break;
				case 3:
					if(alarmEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					
					break;
				case 4:
					if(shareEnabled) {
						Intent intent = null;
						
						if(playlist != null) {
							AudioItem track = playlist.getItem(position);
							if(track != null) {
								String title = buildTitleText(track);
								
								if(title.length() == 0) {
									title = getString(R.string.listening_to,
											ActionBarHelper.getAppName(this, themeId));
								}
								
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, title);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this,
									R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						if(intent != null) {
							startActivity(intent);
						}
					}
					
					break;
				// Stores the item in pendingTrack and shows dialog 3; onPrepareDialog then starts
				// the lookup that fills the track info.
				case 6: {
					Playlist p = playlist;
					
					if(p != null) {
						AudioItem item2 = p.getItem(position);
						
						if(item2 != null) {
							item2.getSource().isLiveStream();
							pendingTrack = item2;
							showDialog(3);
						}
					}
					
					break;
				}
				// Downloads a cacheable, non-live item and then plays it. A bound cache service is
				// called directly; otherwise a DOWNLOAD intent reaches the service. Group 12 does
				// the same without autoplay.
				case 11: {
					Playlist p = playlist;
					
					if(p != null) {
						AudioItem item2 = p.getItem(position);
						
						if(item2 != null && item2.isCacheable() && !item2.getSource().isLiveStream()) {
							if(audioCacheService != null) {
								audioCacheService.download(item2.getUri(), false, true);
							} else {
								// Download asynchronously and play.
								Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
								intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				}
				case 12: {
					Playlist p = playlist;
					
					if(p != null) {
						AudioItem item2 = p.getItem(position);
						
						if(item2 != null && item2.isCacheable() && !item2.getSource().isLiveStream()) {
							if(audioCacheService != null) {
								audioCacheService.download(item2.getUri(), false, false);
							} else {
								// Download asynchronously.
								Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
								intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				}
				// Cancelling needs the bound cache service; without it nothing happens.
				case 13: {
					Playlist p = playlist;
					
					if(p != null && audioCacheService != null) {
						AudioItem item2 = p.getItem(position);
						
						if(item2 != null) {
							audioCacheService.cancelDownload(item2.getUri());
						}
					}
					break;
				}
				case 14: {
					playTrack(position);
					break;
				}
				case 15: {
					playTrack(position);
					break;
				}
				// Pause (16) and stop (17) act only on the row that is the current track of the
				// playlist the service holds.
				case 16: {
					if(audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.applyPlaylist();
						audioService.setPlayWhenReady(false);
						
						Intent intent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
					break;
				}
				case 17: {
					if(audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.applyPlaylist();
						audioService.setPlayWhenReady(false);
						
						Intent intent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
					break;
				}
				// For the service's current track, playback is reset before the entry's cache
				// status is updated. For any other row only the status changes, and only with a
				// bound cache service. The list is redrawn when anything changed.
				case 18: {
					if(audioService != null && playlist != null) {
						boolean tracksChanged = false;
						
						if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.applyPlaylist();
							audioService.setPlayWhenReady(false);
							audioService.reset();
							
							if(audioCacheService != null) {
								audioCacheService.updateStatus(playlist.getEntry(position), 0);
							}
							
							tracksChanged = true;
						} else {
							if(audioCacheService != null) {
								audioCacheService.updateStatus(playlist.getEntry(position), 0);
								tracksChanged = true;
							}
						}
						
						if(tracksChanged) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 19: {
					Playlist p = playlist;
			
					if(p != null) {
						AudioItem item2 = p.getItem(position);
						
						if(item2 != null) {
							if(audioCacheService != null) {
								audioCacheService.delete(item2.getUri());
							} else {
								// Delete asynchronously.
								Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				default:
					return super.onContextItemSelected(item);
			}
			
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}

	/**
	 * Builds the screen, restores the bundle, then picks the playlist source. With the manager
	 * idle, an expandable playlist is loaded from its saved file and arrives by broadcast, while a
	 * fixed one is built from the resource arrays and shown at once. With the manager busy, the
	 * broadcast from that work supplies the playlist, and only the expandability is recomputed on
	 * a fresh start.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
            
        // With NO_ID as the inflated id, the inflated layout keeps its own id rather than taking
        // the stub's.
        ViewStub musicStub = (ViewStub)findViewById(R.id.music_controls);
        if(musicStub != null) {
        	musicStub.setLayoutResource(R.layout.radio_controls);
        	musicStub.setInflatedId(View.NO_ID);
        	
        	View musicControlsView = musicStub.inflate();
        	
        	if(musicControlsView == null) {
        		musicStub.setVisibility(View.GONE);
        	} else {
	        	TextView trackTitleView = (TextView)musicControlsView.findViewById(R.id.track_title);
	        	if(trackTitleView != null) {
	        		// If the color string cannot be parsed, the exception is swallowed and the
	        		// title keeps its layout color.
	        		try {
	        			int textColor = ColorParser.parse("#bebebe");
	        			trackTitleView.setTextColor(textColor);
	        		} catch(IllegalArgumentException e) {}
	        	}
        	}
        }

		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}

		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
			
		if(stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}
            
    	if(themeId == -1) {
        	themeId = ActionBarHelper.getThemeId(this);
    	}
        
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
		    ActionBarHelper.configure(actionBar, false, themeHelper.usesLogo(this, "list"));
        	ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        
        registerForContextMenu(listView);
        
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			BitmapLoader.load(backgroundImage, getResources(), R.drawable.radio56878_background_image);
		}
		
		View frostingView = findViewById(R.id.background_frosting);
		if(frostingView != null) {
			int color = 0x7f333333;
			frostingView.setBackgroundColor(color);
		}		

		boolean needsPendingLookup = false;
		
        if(savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	
        	pendingTrack = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        	
        	// A lookup in progress or a dialog shown before recreation needs fresh track data,
        	// which forces a zero max age on the load below.
        	needsPendingLookup = pendingTrack != null || showingTrackInfo;
        	
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	
        	statusText = savedInstanceState.getString("StatusText");
        	if(statusText != null) {
        		setTrackTitle(statusText);
        	}
					
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
			
        // Cleared, so updateList does not auto-play during this creation.
        needsScrollRestore = false;
        
		if(!Radio56878_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio56878_track_types, R.array.Radio56878_track_files);
			
			// refreshActionPending keeps the refresh item in the menu for expandable playlists.
			if(playlistExpandable) {
				refreshActionPending = true;
				// Saved playlist may be up to one day old.
				loadPlaylist((showingTrackInfo || needsPendingLookup) ? 0 : 86400000L);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Radio56878/radio_playlist_339320_315366_56878")
						.setTracks(this,
						R.array.Radio56878_track_files,
						R.array.Radio56878_track_titles,
						R.array.Radio56878_track_descriptions,
						R.array.Radio56878_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				
				updateList(listView);
			}
		} else {
			// On recreation the bundle has already restored these flags.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio56878_track_types, R.array.Radio56878_track_files) ? true : false;
				refreshActionPending = playlistExpandable;
			}
			
			// A running expansion gets its spinner back; the refresh item may not exist yet, in
			// which case the request is deferred.
			if(Radio56878_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);
        
        AnalyticsHelper.init(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if(display != null) {
			displayRotation = display.getRotation();
		}

	}

	/**
	 * Offers entries only for a valid playlist index. Item ids hold the raw row position and
	 * onContextItemSelected adds listOffset again, so both sides have to use the same offset.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		
		if(playlist != null && playlist.isValidIndex(position)) {
			AudioItem track = playlist.getItem(position);
			
			String description = null;
			
			if(track != null) {
				description = track.getTitle();
				
				menu.setHeaderTitle(description);
				
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs phone service, matching the check in setAsRingtone.
			if(ringtoneEnabled && isPhoneCapable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if(notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if(alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if(shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog 0 comes from DialogFactory. Dialog 2 is the track info dialog, built once and
	 * refilled by onPrepareDialog each time it shows. Dialog 3 is the spinner shown during a track
	 * info lookup, and its cancel listener handles cancellation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
		   				.setPositiveButton(android.R.string.ok, new ClickFlagListenerAlt(this))
						.setOnCancelListener(new CancelFlagListenerAlt(this)).create();
				
				break;
			case 3: {
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelRequestListenerAlt(this));
				
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	/**
	 * Inflates the radio and default menus. The share item is removed unless shareAvailable. The
	 * refresh item is kept only when refreshActionPending, and refreshItem is captured so a
	 * deferred spinner request can show now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if(shareAvailable) {
			MenuItem shareItem = menu.findItem(R.id.share);
			
			if(shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				
				Intent shareIntent = buildShareIntent();
				shareProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		if(refreshActionPending) {
			refreshItem = menu.findItem(R.id.refresh);
			
			if(progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track info lookup and clears pendingTrack, which marks the request as cancelled,
	 * then drops the service reference and the background image drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		
		super.onDestroy();
		
		final AudioService audioService = this.audioService;
		
		// Cancel song info task if running.
		if(pendingLookup != null) {
			pendingLookup.cancel(true);
			pendingLookup = null;
		}

		pendingTrack = null;
		
		this.audioService = null;
		
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Row positions are shifted by listOffset into playlist indices; negative results are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int currentTrackIndex = position + listOffset;
		
		if(currentTrackIndex >= 0) {
			playTrack(currentTrackIndex);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handled items set result to true. Shuffle items, and repeat items without a playlist, leave
	 * it false, so the item is offered to ActionBarHelper and then to the superclass. Example:
	 * shuffle_mode_on sets SHUFFLE and result stays false, so the return value is true if
	 * ActionBarHelper handles the item and otherwise is whatever the superclass returns.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		boolean result;
		
		switch(item.getItemId()) {
			case R.id.stop:
				
				if(audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					
					startService(intent);
				}
				
				result = true;
				break;
			case R.id.refresh:
				saveListState();
				
				expandPlaylist();
				
				result = true;
				break;
			case R.id.share:
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				
				result = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				result = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				result = false;
				break;
			case R.id.repeat_mode_off:
				if(playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				} else {
					result = false;
				}
				break;
			case R.id.repeat_mode_single:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				} else {
					result = false;
				}
				break;
			case R.id.repeat_mode_all:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				} else {
					result = false;
				}
				break;
			// Selects the current row, or shows the "no current track" toast when there is none.
			case R.id.goto_current_track:
				if(playlist != null) {
					AudioService audioService = this.audioService;
					if(audioService != null && isCurrentPlaylistPlaying() && playlist.isValidIndex(playlist.getCurrentIndex())) {
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						result = true;
						break;
					}
				}
				
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				
				result = true;
				
				break;
			default:
				result = false;
				break;
		}
		
		if(result == true) {
			result = true;
			handled = true;
		} else if(ActionBarHelper.handleOptionsItem(this, item)) {
			result = true;
			handled = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		
		if(result != false) {
			handled = true;
		}
		
		return handled;
	}
	
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		
		super.onPause();
		
		// Saving the scroll on every pause lets updateList restore it after recreation or a
		// reload.
		saveListState();
		
		configRetained = false;
	}

	/**
	 * Fills dialog 2 from the trackInfo fields when showingTrackInfo is set, and starts the lookup
	 * for dialog 3 from pendingTrack.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch(id) {
			case 2: {
				if(showingTrackInfo) {
					if(trackInfoView != null) {
						TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
						if(titleTextView != null) {
							if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
								titleTextView.setText(trackInfoTitle);
							} else {
								titleTextView.setText(getString(R.string.track_has_no_title));
							}
						}
						
						View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
						View artistLine = trackInfoView.findViewById(R.id.artist_line);
						TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
						
						// Artist, album, year, shoutcast and description each show their heading,
						// line and text only when non-empty, and hide all three otherwise.
						if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
							if(artistHeading != null) {
								artistHeading.setVisibility(View.VISIBLE);
							}
							
							if(artistLine != null) {
								artistLine.setVisibility(View.VISIBLE);
							}
							
							if(artistTextView != null) {
								artistTextView.setText(trackInfoArtist);
								artistTextView.setVisibility(View.VISIBLE);
							}
						} else {
							if(artistHeading != null) {
								artistHeading.setVisibility(View.GONE);
							}
							
							if(artistLine != null) {
								artistLine.setVisibility(View.GONE);
							}
							
							if(artistTextView != null) {
								artistTextView.setVisibility(View.GONE);
							}
						}
						
						View albumHeading = trackInfoView.findViewById(R.id.album_heading);
						View albumLine = trackInfoView.findViewById(R.id.album_line);
						TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
						
						if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
							if(albumHeading != null) {
								albumHeading.setVisibility(View.VISIBLE);
							}
							
							if(albumLine != null) {
								albumLine.setVisibility(View.VISIBLE);
							}
							
							if(albumTextView != null) {
								albumTextView.setText(trackInfoAlbum);
								albumTextView.setVisibility(View.VISIBLE);
							}
						} else {
							if(albumHeading != null) {
								albumHeading.setVisibility(View.GONE);
							}
							
							if(albumLine != null) {
								albumLine.setVisibility(View.GONE);
							}
							
							if(albumTextView != null) {
								albumTextView.setVisibility(View.GONE);
							}
						}
						
						View yearHeading = trackInfoView.findViewById(R.id.year_heading);
						View yearLine = trackInfoView.findViewById(R.id.year_line);
						TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
						
						if(trackInfoYear != null && trackInfoYear.length() > 0) {
							if(yearHeading != null) {
								yearHeading.setVisibility(View.VISIBLE);
							}
							
							if(yearLine != null) {
								yearLine.setVisibility(View.VISIBLE);
							}
							
							if(yearTextView != null) {
								yearTextView.setText(trackInfoYear);
								yearTextView.setVisibility(View.VISIBLE);
							}
						} else {
							if(yearHeading != null) {
								yearHeading.setVisibility(View.GONE);
							}
							
							if(yearLine != null) {
								yearLine.setVisibility(View.GONE);
							}
							
							if(yearTextView != null) {
								yearTextView.setVisibility(View.GONE);
							}
						}
						
						View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
						View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
						TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
						
						if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
							if(shoutcastHeading != null) {
								shoutcastHeading.setVisibility(View.VISIBLE);
							}
							
							if(shoutcastLine != null) {
								shoutcastLine.setVisibility(View.VISIBLE);
							}
							
							if(shoutcastTextView != null) {
								shoutcastTextView.setText(trackInfoShoutcast);
								shoutcastTextView.setVisibility(View.VISIBLE);
							}
						} else {
							if(shoutcastHeading != null) {
								shoutcastHeading.setVisibility(View.GONE);
							}
							
							if(shoutcastLine != null) {
								shoutcastLine.setVisibility(View.GONE);
							}
							
							if(shoutcastTextView != null) {
								shoutcastTextView.setVisibility(View.GONE);
							}
						}
						
						View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
						View descriptionLine = trackInfoView.findViewById(R.id.description_line);
						TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
						
						if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
							if(descriptionHeading != null) {
								descriptionHeading.setVisibility(View.VISIBLE);
							}
							
							if(descriptionLine != null) {
								descriptionLine.setVisibility(View.VISIBLE);
							}
							
							if(descriptionTextView != null) {
								descriptionTextView.setText(trackInfoDescription);
								descriptionTextView.setVisibility(View.VISIBLE);
								
								// The scroll is posted so that it runs after the dialog has laid
								// out the description.
								ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
								if(scrollView != null) {
									scrollView.post(new ScrollToEndRunnableAlt(this, scrollView));
								}					
							}
						} else {
							if(descriptionHeading != null) {
								descriptionHeading.setVisibility(View.GONE);
							}
							
							if(descriptionLine != null) {
								descriptionLine.setVisibility(View.GONE);
							}
							
							if(descriptionTextView != null) {
								descriptionTextView.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			}
			case 3: {
				final AudioItem track = pendingTrack;
				
				if(track != null) {
					// Live streams use StreamInfoTask on the URI, asset tracks open a file
					// descriptor under the playlist folder, and other tracks go to
					// RemoteInfoTask2.
					if(track.getSource().isLiveStream()) {
						pendingTrack = track;
						ShoutcastInfoCallback streamCallback = new ShoutcastInfoCallback(this, track);
						StreamInfoTask streamTask = new StreamInfoTask(streamCallback);
						pendingLookup = streamTask;
						
						streamTask.execute(new String[] { track.getUri() });
					} else {
						pendingTrack = track;
						final TrackInfoCallbackAlt3 callback = new TrackInfoCallbackAlt3(this, track);

						if(track.isAsset()) {
							AssetInfoTask trackInfoTask = new AssetInfoTask(callback);
							pendingLookup = trackInfoTask;
							
							try {
								String fileName = track.getUri();
								
								// Example: folder radio and URI a.mp3 open radio/a.mp3; a null or
								// empty folder opens the URI alone.
								String path = playlist != null ? playlist.getFolder() : null;
								
								if(path != null && !"".equals(path)) {
									fileName = path + "/" + fileName;
								}
								
								trackInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(fileName) });
							} catch(IOException e) {
								e.printStackTrace();
								pendingLookup = null;
								pendingTrack = null;
		    					Runnable r = new TrackChangeRunnableAlt(this, track);
		    					if(handler != null) {
		    						// Return to caller. Allows caller to finish before update occurs.
		    						handler.post(r);
		    					}
							}
						} else {
							RemoteInfoTask2 trackInfoTask = new RemoteInfoTask2(callback);
							pendingLookup = trackInfoTask;
							
							trackInfoTask.execute(new String[] { track.getUri() });
						}
					}
				} else {
					// Without a pending track the failure runnable is posted, not run, so
					// onPrepareDialog returns first.
					Runnable r = new UnableToGetInfoRunnableAlt(this);
					if(handler != null) {
						// Return to caller. Allows caller to finish before update occurs.
						handler.post(r);
					}
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean done = super.onPrepareOptionsMenu(menu);
		
		return done;
	}

	/**
	 * For an expandable playlist, the manager's stored status decides the refresh: EXPANDED
	 * expands again, SAVED reloads a file up to a day old, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if(playlistExpandable) {
			LifecycleTracker.onRestart();
			
			PlaylistStatus status = Radio56878_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied here, after onCreate has set up the list, and cleared so it is used only once.
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleTracker.onResume(this);
	}
	
	/**
	 * configRetained marks a configuration change in progress; onPause clears it.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configRetained = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
		
		if(pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read only while the track info dialog is showing; otherwise the
		// last stored value is saved.
		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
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

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshActionPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the services and registers the receivers that onStop releases, then refreshes the
	 * controls; while the audio service is not yet connected, refreshPlaybackUi does nothing.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		// bindRequested stops a start during a pending connection from binding twice; the
		// PLAYER_TYPE extra travels with the bind intent.
		if(!serviceBound && !bindRequested) {
			bindRequested = true;

			Intent startIntent = new Intent("com.mivorio.dev315366.app339320.audio.action.START",
					null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start and unbound on every stop, so the two calls
		// must stay paired.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		
		// Each receiver is created only when null; onStop unregisters and nulls them, so each
		// start registers exactly one of each.
		if(audioServiceReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
		    filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
		    filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
		    filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    
		    audioServiceReceiver = new Radio56878$AudioServiceReceiver(this);
		    
		    if(audioServiceReceiver != null) {
		    	registerReceiver(audioServiceReceiver, filter);
		    }
		}
		
		if(setRingtoneReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
		    filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    
		    setRingtoneReceiver = new Radio56878$SetRingtoneReceiver(this);
		    
		    if(setRingtoneReceiver != null) {
		    	registerReceiver(setRingtoneReceiver, filter);
		    }
		}
		
		if(playlistManagerReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    filter.addAction("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    filter.addAction("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    filter.addAction("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    
		    playlistManagerReceiver = new Radio56878$PlaylistManagerReceiver(this);
		    
		    if(playlistManagerReceiver != null) {
		    	registerReceiver(playlistManagerReceiver, filter);
		    }
		}
		
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Save before unbinding service.
		if(playlistExpandable && !Radio56878_PlaylistManager.isSavingOrExpanding(this)) {
			// Skipped while the manager is already saving or expanding.
			savePlaylist();
		}
		
		if(pendingInfoTask != null) {
			pendingInfoTask.cancel(true);
			pendingInfoTask = null;
		}
		
		// Only a bound connection is unbound; resetting bindRequested lets the next onStart bind
		// again.
		if(serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		unbindService(cacheConnection);
		
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if(setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		if(currentTimeView != null) {
			currentTimeView.removeCallbacks(positionUpdater);
		}
		// Clearing the views makes the setters look them up again and lets refreshPlaybackUi reset
		// the title after the next start.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		LifecycleTracker.onStop(this);
	}

	@SuppressWarnings("unused")
	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
	}
	
}
