/*
 * Shows a playlist of radio tracks in a list and drives playback through a bound AudioService,
 * with play, pause, stop, previous, next, shuffle and repeat controls, a context menu per row and
 * an options menu. The playlist comes from one of two places. It is either built directly from
 * resource arrays, or, when the resources mark it expandable, loaded, expanded and saved by the
 * Radio56943_PlaylistManager service. The manager replies with broadcasts that
 * PlaylistManagerReceiver turns into a new `playlist`, a service update and a list refresh. The
 * `playlist`, `audioService` and the many flags are shared by every handler. onStart binds
 * services and registers receivers, and onStop must undo exactly those steps. Track info is
 * fetched when dialog 3 is prepared, and dialog 2 renders the fields it fills.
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

/**
 * The activity itself is the click listener for the play, pause and stop buttons wired in
 * onCreate; onClick also handles previous, next, shuffle and repeat ids.
 */
public class Radio56943 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugEnabled = true;
	/**
	 * Used in onCreate only, to ask whether the action bar for the "list" screen shows a logo.
	 */
	private static ThemeHelper helper = new ThemeHelper();
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once, and the share and
	 * menu code reuse the value.
	 */
	int themeId = -1;
	/**
	 * Last text passed to setTrackTitle. It is kept even when no title view exists, so it can be
	 * saved in the bundle and compared against the no_track string by the broadcast handler.
	 */
	String statusText;
	/**
	 * Looked up lazily. playTrack and onStop reset it to null, and updateNowPlaying treats null as
	 * the cue to rewrite the title from the service.
	 */
	private TextView trackTitleView = null;
	TextView currentTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Overwritten in every onStart from PodcastPreferences, so the initial value only lasts until
	 * the first start.
	 */
	private SourceType streamType = SourceType.STREAM;
    /**
     * Null until a connection supplies it and again after onDestroy. The methods below check it
     * before use, or call isPlayingHere, which does.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private Toast toast = null;
	/**
	 * Together with bindRequested, this keeps onStart and playTrack from binding the audio service
	 * twice; onStop clears both flags after unbinding.
	 */
	boolean serviceIsBound = false;
	private boolean bindRequested = false;
	/**
	 * These three flags gate both the context-menu entries and the handling of their selections;
	 * with the initial values only track info and share are offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item, so createShareIntent is then reached
	 * only through onOptionsItemSelected or the context menu.
	 */
	private boolean showShareAction = false;
	private View trackInfoView;
	SeekBar seekBar;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * True when the resource arrays describe an expandable playlist. It decides whether the list
	 * is loaded through the manager, reloaded in onRestart and saved in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Set just before a configuration change in onRetainNonConfigurationInstance and cleared in
	 * every onPause.
	 */
	private boolean configChanging;
	/**
	 * Null whenever the refresh action is not in the menu or the menu has not been created yet;
	 * showRefreshProgress checks this to decide whether to show the spinner now or later.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Keeps the refresh item in the options menu; set whenever the playlist is expandable and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Records that a spinner was requested while no menu item existed, so onCreateOptionsMenu can
	 * show it once the item appears.
	 */
	private boolean progressStarted;
	Playlist playlist;
	/**
	 * Item whose details are being fetched for the track-info dialog. It is saved under
	 * "GettingTrackInfo" so a recreated activity resumes the fetch.
	 */
	AudioItem pendingTrackItem;
	AudioCacheService audioCacheService;
	/**
	 * Metadata task started in onPrepareDialog for dialog 3; cancelled in onDestroy.
	 */
	TrackInfoTask loadTask;
	boolean serviceBound;
	boolean blinkVisible = false;
	private final Handler uiHandler = new Handler();
	private ImageView backgroundImage;
	private int displayRotation = -1;
	PendingTask playlistLoader;
	/**
	 * Offset between adapter rows and playlist indices. It is added to row positions in the
	 * context menu and list clicks, and subtracted when scrolling to the current track.
	 */
	private int listOffset;
	/**
	 * List scroll state captured by the instance-state callbacks and applied once in onResume,
	 * after the adapter is in place.
	 */
	private Parcelable listState;
	/**
	 * When true, the next refreshList may auto-start track 0 and then clears the flag; onCreate
	 * sets it to false.
	 */
	boolean refreshPending;
	/**
	 * True while dialog 2 shows track details. It is saved with the details below so the dialog
	 * can be refilled after recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track-info scroll view, saved while the dialog is up and restored from
	 * the bundle.
	 */
	int trackInfoScrollY;
	/**
	 * Started anew by every refreshList call and cancelled in onStop.
	 */
	private RadioCacheSyncTask trackInfoTask;
	
	/**
	 * Used for the POSITION_CHANGED broadcast; the same formatter is called directly in
	 * updateNowPlaying.
	 */
	private static String formatTime(int position) {
		return TimeFormatter.format(position);
	}
	
	/**
	 * Builds the share text "title (artist, album, year)", dropping empty parts and their commas.
	 * For example, title "Song", artist "A", no album and year "1999" gives "Song (A, 1999)". When
	 * the item shows its uri, a space and the uri are appended. With an empty title only the uri
	 * is used, or "" if that is empty too. The result, including "" for a null item, is always
	 * wrapped in the listening_to format string.
	 */
	private String buildTrackTitle(AudioItem item) {
	    String trackName = "";
	    if (item != null) {
	        trackName = item.getTitle();
	        if (trackName != null && trackName.length() > 0) {
	            String artistName = item.getArtist();
	            String albumName = item.getAlbum();
	            String yearText = item.getYear();
	            final boolean hasArtist = artistName != null && artistName.length() > 0;
	            final boolean hasAlbum = albumName != null && albumName.length() > 0;
	            final boolean hasYear = yearText != null && yearText.length() > 0;
	            // Parentheses are added only when at least one of artist, album or year is
	            // present, so a bare title stays bare.
	            if (hasArtist || hasAlbum || hasYear) {
	                trackName += " (";
	                if (hasArtist) {
	                    trackName += artistName;
	                    if (hasAlbum) {
	                        trackName += ", " + albumName;
	                    }
	                    if (hasYear) {
	                        trackName += ", " + yearText;
	                    }
	                } else if (hasAlbum) {
	                    trackName += albumName;
	                    if (hasYear) {
	                        trackName += ", " + yearText;
	                    }
	                } else if (hasYear) {
	                    trackName += yearText;
	                }
	                trackName += ")";
	            }
	            if (item.showsUri()) {
	                if (trackName.length() > 0) {
	                    trackName += " ";
	                }
	                trackName += item.getUri();
	            }
	        } else {
	            // Without a title the uri becomes the whole name; a null or empty uri is
	            // normalised to "" so the format string never receives null.
	            trackName = item.getUri();
	            if (trackName != null && trackName.length() > 0) {
	                trackName = item.getUri();
	            } else {
	                trackName = "";
	            }
	        }
	    }
	    return getString(R.string.listening_to, trackName);
	}
	
	/**
	 * Validates in order that external storage is mounted, a playlist exists, the index is valid,
	 * the item is not a live stream, and (for ringtones only) that the device has telephony. It
	 * then hands the item, the audio folder and the type to SetRingtoneService. Each failed check
	 * shows its own toast, and the outcome arrives later as a broadcast to SetRingtoneReceiver.
	 * getRingtoneTypeName is only called on the stream and no-storage paths and throws for a type
	 * other than the three RingtoneManager constants.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		final String sdcardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			AudioItem selectedItem = null; 
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				}
				if (selectedItem != null) {
					if (selectedItem.getSourceType().isStream()) {
						final String toastMessage = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
					} else if (!isTelephonyAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						final Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", selectedItem);
						setRingtoneIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
						setRingtoneIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			final String toastMessage = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds an empty, configured playlist (fixed folder, current playlist mode, repeat off, this
	 * class as owner) and hands it to the manager before asking it to expand from the four
	 * resource arrays and save the result. The local `playlist` shadows the field, so the field is
	 * replaced only when the PLAYLIST_EXPANDED broadcast arrives. The spinner is started here and
	 * hidden by that broadcast or an ERROR_EXPANDING status. If the builder returns null, the
	 * existing list is redrawn instead.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56943_PlaylistManager.class);
		final PlaylistMode playlistMode = getPlaylistMode();
		final String audioFolder = "Radio56943/radio_playlist_339320_315366_56943";
		Playlist playlist = new PlaylistBuilder(this).setAudioFolder(audioFolder).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(playlistMode).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Radio56943_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56943_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56943_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56943_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56943_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56943_playlist.json");
			// Asks the manager to write the expanded list to the same file name that loadPlaylist
			// and savePlaylist use.
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
            showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * The field playlist is registered with the manager before the SAVE intent is sent, because
	 * the intent carries only the file name, not the list.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.action.SAVE", null, this, Radio56943_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56943_playlist.json");
		Radio56943_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * The manager answers with PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver
	 * fall back to expandPlaylist. onCreate passes 0 when track info must be restored, and
	 * otherwise a one-day limit.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.action.LOAD", null, this, Radio56943_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56943_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, so the list
	 * view keeps the same adapter object. It then restores the scroll position saved by
	 * savePlaybackState (0, 0 when nothing was saved), optionally auto-starts track 0, and starts
	 * a new RadioCacheSyncTask. A null list view makes the whole call a no-op.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56943));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int savedIndex = prefs.getInt("listIndex", 0);
				int savedTop = prefs.getInt("listTop", 0);
				// Restores the row index and the pixel offset of its top edge; see
				// savePlaybackState for an example.
				getListView().setSelectionFromTop(savedIndex, savedTop);
			}
			if (refreshPending && playlist != null && audioService != null) {
				// Plays track 0 when the service always auto-plays, or when it auto-plays new
				// playlists and isSamePlaylist returned false. The flag is cleared either way, so
				// this happens at most once per request.
				boolean playlistChanged = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isAutoPlay() || (audioService.isAutoPlayOnNewPlaylist() && !playlistChanged)) {
					playTrack(0);
				}
				refreshPending = false;
			}
			trackInfoTask = new RadioCacheSyncTask();
			trackInfoTask.radio = this;
			trackInfoTask.execute();
		}
	}
	
	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be the
	 * same object. It persists the mode name under PLAYLIST_MODE in the shared AudioActivity
	 * preferences; commit writes synchronously. The toast appears only for a non-empty message, so
	 * the menu handlers pass null to stay silent.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Same pattern as setPlaylistMode, for the repeat mode under REPEAT_MODE. The service is
	 * updated before the activity's playlist.
	 */
	private void setRepeatMode(RepeatMode streamMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(streamMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(streamMode);
		}
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", streamMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * One Toast is created lazily and reused, so repeated shuffle or repeat taps replace the text
	 * of the visible toast rather than queueing new ones.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Exactly one of the two buttons is visible. Pause shows only when the caller reports playback
	 * and the service is playing this activity's playlist; for example, playing=true while the
	 * service plays another playlist still shows play.
	 */
	private void updatePlayPauseButtons(boolean playing) {
	    final boolean showPause = playing && isPlayingHere();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}		
		}
	}
	
	/**
	 * False when the cache service is not bound or the uri is null or empty. Otherwise the result
	 * depends on whether a file exists at the path the cache service maps the uri to.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCachedFilePath(uri)).exists();
	}
	
	/**
	 * Moves the playlist cursor, hands the whole playlist to the service, disables auto-resume and
	 * starts the play action with the index. The item is read through the adapter, so the adapter
	 * must already be set. Clearing trackTitleView makes the following updateNowPlaying rewrite
	 * the title. When the service is not bound yet, it is bound with the same intent and the
	 * connection object takes over.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.commitPlaylist();
			audioService.setAutoResume(false);
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
			startService(intent);
			trackTitleView = null;
			if (!serviceIsBound) {
				bindRequested = true;
		        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}
	
	// Applies the new playlist to the audio service, keeping the position of the track that is playing.
	private void updateServicePlaylist(Playlist newPlaylist) {
		// Both callers pass the field `playlist` itself, so the contents check below compares the
		// service list against the new list.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.checkState();
				// When the contents already match, the index search is skipped and only the player
				// state is copied before the list is handed over.
				if (!serviceList.hasSameContents(playlist)) {
					// A list that is not the same playlist as the new one is left alone, and the
					// method returns without calling setPlaylist.
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = serviceList.getCurrentIndex();
					// The service's index is trusted only if the item at that index is the item
					// actually playing. Otherwise the playing item is looked up in the new list,
					// first as an item and then by uri; with no current item the index becomes -1.
					if (index == -1 || !AudioItem.isSame(serviceList.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentPlayingItem = audioService.getCurrentItem();
						if (currentPlayingItem != null) {
							index = newPlaylist.indexOf(currentPlayingItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentPlayingItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's own current index
					// untouched.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.commitPlaylist();
		}
	}

    /**
     * Lazily looks up the time view; a missing view makes this a silent no-op.
     */
    void setCurrentTimeText(String s) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}		
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
    }

    /**
     * Maps the three RingtoneManager types to user-facing names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String str = "";
        switch (ringtoneType) {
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return str;
    }

	/**
	 * statusText is stored before the view lookup so the text survives even when the title view
	 * does not exist.
	 */
	private void setTrackTitle(String s) {
		statusText = s;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}		
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
	}
	
	/**
	 * Receivers apply this to every loaded or expanded playlist, so repeat is reset to OFF while
	 * the playlist mode carries over.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}
	
	/**
	 * Acts only when both the ticker and the time view exist. It stops the blink ticker and forces
	 * the time view visible, and it is called for the Preparing, Playing and Stopped states.
	 */
	private void startProgressUpdates() {
		if (progressUpdater != null && currentTimeView != null) {
			progressUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Zeroes the seek bar, looking it up first if onStop cleared it, and shows "0:00".
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	/**
	 * Called for the Paused state and after a paused playlist is loaded; it starts the ticker that
	 * runs BlinkRunnableTwo.
	 */
	private void stopProgressUpdates() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}
	
    /**
     * Reposted every second by updateNowPlaying while the service plays, and removed from the time
     * view in onStop.
     */
    Runnable positionRunnable = new ProgressUpdaterTwo(this);
    
    ProgressTicker2 progressUpdater = new ProgressTicker2(new BlinkRunnableTwo(this));
	
	/**
	 * Both connection objects receive this activity; onStart binds them and onStop unbinds them.
	 */
	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnectionTwo(this);
	
    private ServiceConnection audioServiceConnection = new AudioServiceConnectionTwo(this);

    /**
     * Saves the list scroll state, the pending track item, the visible dialog's scroll offset and
     * every track-info string, plus the refresh and status flags. onCreate reads these back under
     * the same keys. The scroll offset is taken from the live dialog only while it is showing;
     * otherwise no value is written and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
	    outState.putParcelable("listState", listState);
	    if (pendingTrackItem != null) {
	    	outState.putParcelable("GettingTrackInfo", pendingTrackItem);
	    }
	    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    if (showingTrackInfo && trackInfoView != null) {
	        View scrollView = trackInfoView.findViewById(R.id.scrollview);
	        if (scrollView != null) {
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
    	outState.putBoolean("StartProgressWhenActionReady", progressStarted);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    listState = savedInstanceState.getParcelable("listState");
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
        final ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
	        musicControlsStub.setLayoutResource(R.layout.radio_controls);
	        // NO_ID keeps the inflated layout's own id instead of replacing it with one from the
	        // stub.
	        musicControlsStub.setInflatedId(View.NO_ID);
	        final View musicControls = musicControlsStub.inflate();
	        if (musicControls != null) {
	        	final TextView trackTitle = (TextView) musicControls.findViewById(R.id.track_title);
	        	if (trackTitle != null) {
	        		// An invalid color string throws IllegalArgumentException; catching it leaves
	        		// the layout's color in place.
	        		try {
	        			trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
	        		} catch (IllegalArgumentException e) {
	        			// Keep the default text color.
	        		}
	        	}	        	
	        } else {
	        	musicControlsStub.setVisibility(View.GONE);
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
	    	themeId = ActionBarHelper.getThemeId(this);
		}
	    final ActionBar bar = getSupportActionBar();
	    if (bar != null) {
	    	ActionBarHelper.setupActionBar(bar, false, helper.usesLogo(this, "list"));
	    	ActionBarHelper.applyTheme(this, bar, themeId);
	    }
	    final ListView listView = getListView();
	    // Long-pressing a row now opens the menu built in onCreateContextMenu.
	    registerForContextMenu(listView);
	    backgroundImage = (ImageView) findViewById(R.id.background_image);
	    if (backgroundImage != null) {
	    	ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.radio56943_background_image);
	    }
	    final View overlay = findViewById(R.id.background_frosting);
	    if (overlay != null) {
	    	overlay.setBackgroundColor(0x7F333333);
	    }
	    boolean needsTrackInfoRefresh = false;
	    if (savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	// A visible dialog or an unfinished fetch both count as needing fresh data, which
	    	// later forces a load with age limit 0.
	    	needsTrackInfoRefresh = showingTrackInfo;
	    	pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
	    	if (pendingTrackItem != null) {
	    		needsTrackInfoRefresh = true;
	    	}
    	    trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    	    trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    	    trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    	    trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    	    trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    	    trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The saved title is shown at once, before any service connection can supply one.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
	    	progressStarted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }
	    // A freshly created activity never auto-starts playback through refreshList.
	    refreshPending = false;
	    // When the manager is already busy, no new request is sent; its broadcast will still reach
	    // the receiver registered in onStart.
	    final boolean isExpanding = Radio56943_PlaylistManager.isLoading(this);
	    if (!isExpanding) {
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Radio56943_track_types, R.array.Radio56943_track_files);
	    	if (playlistExpandable) {
	    		needRefreshAction = true;
	    		long maxAgeMillis = 86400000L; // Update at most once a day.
	    		loadPlaylist(showingTrackInfo || needsTrackInfoRefresh ? 0L : maxAgeMillis);
	    	} else {
	    		final String audioFolder = "Radio56943/radio_playlist_339320_315366_56943";
	    		playlist = new PlaylistBuilder(this).setAudioFolder(audioFolder).loadFromResources(this, R.array.Radio56943_track_files, R.array.Radio56943_track_titles, R.array.Radio56943_track_descriptions, R.array.Radio56943_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
	    		refreshList(listView);
	    	}
	    } else {
	    	// On recreation these flags already came from the bundle, so they are recomputed only
	    	// on a first creation.
	    	if (savedInstanceState == null) {
	    		playlistExpandable = Playlist.isExpandable(this, R.array.Radio56943_track_types, R.array.Radio56943_track_files);
	    		needRefreshAction = playlistExpandable;
	    	}
	    	// Shows the spinner (or defers it until the menu exists) when an expansion is still
	    	// running.
	    	if (Radio56943_PlaylistManager.isExpanding(this)) {
	    		showRefreshProgress();
	    	}
	    }
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		AnalyticsHelper.init(this);
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = adapterInfo.position + listOffset;
		// Get the selected audio item 
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isTelephonyAvailable()) {
				menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		final int itemPosition = item.getItemId();
		if (itemPosition != -1) {
			handled = true;
			final int selectedItemPosition = listOffset + itemPosition;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(selectedItemPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(selectedItemPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(selectedItemPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent sendIntent = null; 
					if (playlist != null) {
						final AudioItem selectedAudioItem = playlist.getItem(selectedItemPosition);
						if (selectedAudioItem != null) {
							String trackTitle = buildTrackTitle(selectedAudioItem);
							// buildTrackTitle wraps even an empty name in the listening_to format,
							// and this fallback uses the app name only when that still gives an
							// empty string.
							if (trackTitle.length() == 0) {
								trackTitle = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					final AudioItem selectedAudioItem = playlist.getItem(selectedItemPosition);
					if (selectedAudioItem != null) {
						selectedAudioItem.getSourceType().isStream();
						pendingTrackItem = selectedAudioItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				// Groups 11 and 12 differ only in the autoplay flag. Both skip items that are not
				// downloadable and live streams. They use the bound cache service when present and
				// otherwise start it with a DOWNLOAD intent.
				if (playlist != null) {
					final AudioItem selectedAudioItem = playlist.getItem(selectedItemPosition);
					if (selectedAudioItem != null && selectedAudioItem.isDownloadable()) {
						if (!selectedAudioItem.getSourceType().isStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(selectedAudioItem.getUri(), false, true);
							} else {
								final Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", selectedAudioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					final AudioItem selectedAudioItem = playlist.getItem(selectedItemPosition);
					if (selectedAudioItem != null && selectedAudioItem.isDownloadable()) {
						if (!selectedAudioItem.getSourceType().isStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(selectedAudioItem.getUri(), false, false);
							} else {
								final Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", selectedAudioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					final AudioItem selectedAudioItem = playlist.getItem(selectedItemPosition);
					if (selectedAudioItem != null) {
						audioCacheService.cancelDownload(selectedAudioItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(selectedItemPosition);
				break;
			case 15:
				playTrack(selectedItemPosition);
				break;
			// Pause and stop act only when the row is the current track of the playlist the
			// service is playing; other rows are ignored silently.
			case 16:
				if (audioService != null && playlist != null) {
					final boolean isPlayingHere = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItemPosition);
					if (isPlayingHere) {
						audioService.commitPlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					final boolean isPlayingHere = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItemPosition);
					if (isPlayingHere) {
						audioService.commitPlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			// If the row is playing, the player is released before its cached source is removed.
			// Otherwise the source is removed only when the cache service is bound. The list is
			// redrawn only after an actual removal.
			case 18:
				if (audioService != null && playlist != null) {
					boolean deletedTrack = false;
					final boolean isPlayingHere = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItemPosition);
					if (isPlayingHere) {
						audioService.commitPlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.removeFromCache(playlist.getSourceAt(selectedItemPosition), 0);
						}
						deletedTrack = true;
					} else if (audioCacheService != null) {
						audioCacheService.removeFromCache(playlist.getSourceAt(selectedItemPosition), 0);
						deletedTrack = true;
					}
					if (deletedTrack) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the downloaded file through the bound cache service, or by starting the
			// service with a DELETE intent when it is not bound.
			case 19:
				if (playlist != null) {
					final AudioItem selectedAudioItem = playlist.getItem(selectedItemPosition);
					if (selectedAudioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteDownload(selectedAudioItem.getUri());
						} else {
							final Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", selectedAudioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
			}			
		} else {
			handled = super.onContextItemSelected(item); 
		}
		return handled;
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	/**
	 * Precedence is the activity's playlist, then the service, then SEQUENTIAL, so a result is
	 * returned even before anything is loaded.
	 */
	final PlaylistMode getPlaylistMode() {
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
	
    /**
     * Stores the first visible row and its top edge in pixels, which refreshList restores with
     * setSelectionFromTop. For example, row 5 scrolled 20 px past the top saves index 5 and top
     * -20, and the restore places row 5 20 px above the list's top. The player state and current
     * index are added only when a playlist exists. It runs on every onPause and before a manual
     * refresh.
     */
    private void savePlaybackState() {
        final int index = getListView().getFirstVisiblePosition();
        final View view = getListView().getChildAt(0);
        final int top = view == null ? 0 : view.getTop();
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
	        final SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
	            editor.putInt("listIndex", index);
	            editor.putInt("listTop", top);
	        	if (playlist != null) {
	        		editor.putString("playerState", playlist.getPlaybackState().name());
	        		editor.putInt("currentTrack", playlist.getCurrentIndex());
	        	}
	            editor.commit();
	        }
        }
    }
    
    /**
     * True only when the service is bound and is playing a playlist that isSamePlaylist accepts as
     * this activity's list.
     */
    final boolean isPlayingHere() {
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * A missing TelephonyManager counts as available. Only PHONE_TYPE_NONE, as on devices without
     * a phone radio, returns false.
     */
    private boolean isTelephonyAvailable() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
	/**
	 * Prefers the service's now-playing text, skipping the no_track placeholder, and appends the
	 * uri when the item shows it. Without a service track it uses the playlist's current item, and
	 * as a last resort the app name. The result is always a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String trackTitle = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String serviceTrackTitle = audioService.getNowPlayingText();
	        if (serviceTrackTitle != null && serviceTrackTitle.length() > 0 && !serviceTrackTitle.equals(getString(R.string.no_track))) {
	        	trackTitle = getString(R.string.listening_to, serviceTrackTitle);
	        }
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
	        trackTitle = buildTrackTitle(playlist.getCurrentItem());
		}
		if (trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return sendIntent;
	}
	
	/**
	 * With a menu item, the spinner appears now and the pending flag is cleared. Without one, the
	 * request is only recorded and onCreateOptionsMenu replays it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressStarted = false;
		} else {
			progressStarted = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressStarted = false;
	}
	
	/**
	 * Does nothing unless the service is playing this activity's playlist. The title is rewritten
	 * only when trackTitleView was cleared, and a position of -1 shows "0:00". While playing,
	 * positionRunnable is removed and reposted for one second later, so repeated calls never stack
	 * more than one pending update.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingHere()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				final int position = audioService.getCurrentPosition();
				if (position != -1) {
					setCurrentTimeText(TimeFormatter.format(position));
				} else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.removeCallbacks(positionRunnable);
					currentTimeView.postDelayed(positionRunnable, 1000L);
				}
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(com.mivorio.dev315366.app339320.R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				Intent sendIntent = createShareIntent();
				shareActionProvider.setShareIntent(sendIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(com.mivorio.dev315366.app339320.R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressStarted) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
	        menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case R.id.refresh:
			handled = true;
			// The scroll position is saved first so refreshList can restore it after the expanded
			// list arrives.
			savePlaybackState();			
			expandPlaylist();
			break;
		case R.id.share:
			handled = true;
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);			
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);			
			break;
		case R.id.repeat_mode_off:
			handled = true;
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);			
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			handled = true;
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);			
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			handled = true;
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);			
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			handled = true;
			if (playlist != null) {
				final AudioService service = audioService;
				if (service != null && isPlayingHere() && playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		}
		// Short-circuits, so ActionBarHelper and the superclass see the item only when this switch
		// did not handle it.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
    
	@Override
	protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }
	
    @Override
    public void onClick(View view) {
    	if (view != null){
    		final int id = view.getId();
    		if (id == R.id.play) {
    			// Start play
    			if (audioService != null) {
    				audioService.setPlaylist(playlist);
    				audioService.commitPlaylist();
    				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    				intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
    				intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
        	        startService(intent);
    			}    				
    		} else if (id == R.id.pause) {
    			// Pause playback
    			if (audioService != null) {
        	        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
    			}    				
        	} else if (id == R.id.stop) {
    			// Stop playback
    			if (audioService != null) {
        	        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    			}    				
        	} else if (id == R.id.prev) {
				// Play previous track
        		if (isPlayingHere()) {
        			startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        		} else {
        			if (playlist != null) {
    					playlist.moveToPrevious();
    					BaseAdapter adapter = (BaseAdapter) getListAdapter();
    					if (adapter != null) {
    						adapter.notifyDataSetChanged();
    					}
        	        } else {
            			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	        }
        		}
        	} else if (id == R.id.next) {
				// Play next track
        		if (isPlayingHere()) {
        			startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        		} else {
        			if (playlist != null) {
    					playlist.advance(AdvanceReason.MANUAL);
    					BaseAdapter adapter = (BaseAdapter) getListAdapter();
    					if (adapter != null) {
    						adapter.notifyDataSetChanged();
    					}
	                } else {
	        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                }
            	}
    		} else if (id == R.id.indicator_shuffle_box) {
				// Toggle shuffle
            	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
            		setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
    			} else {
    				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
    			}		    					
        	} else if (id == R.id.indicator_repeat_box) {
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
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
    
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
    	final int itemPosition = listOffset + position;
    	if (itemPosition >= 0) {
    		playTrack(itemPosition);
    	}
    	super.onListItemClick(list, view, position, id);
    }
    
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
		savePlaybackState();
		configChanging = false;
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	configChanging = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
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
    protected void onRestart() {
    	super.onRestart();
    	if (playlistExpandable) {
    		LifecycleTracker.onRestart();
    		PlaylistStatus playlistStatus = Radio56943_PlaylistManager.readStatus(this);
    		if (playlistStatus == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (playlistStatus == PlaylistStatus.SAVED) {
        		long maxAgeMillis = 86400000L; // Update at most once a day.
    			loadPlaylist(maxAgeMillis);
    		}
    	}
    }
    
	@Override
	protected void onStart() {
		super.onStart();
    	LifecycleTracker.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
       	streamType = PodcastPreferences.getDefaultPlayMode(this);
    	if (!serviceIsBound && !bindRequested) {
    		bindRequested = true;
    		Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
    		intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    	}
    	// This bind is unconditional, matching the unconditional unbind in onStop.
    	bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, BIND_AUTO_CREATE);
    	if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
    	}
    	if (ringtoneReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new SetRingtoneReceiver();
    		if (ringtoneReceiver != null) {
    			registerReceiver(ringtoneReceiver, filter);
    		}
    	}
    	if (playlistManagerReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistManagerReceiver = new PlaylistManagerReceiver();
    		if (playlistManagerReceiver != null) {
    			registerReceiver(playlistManagerReceiver, filter);
    		}
    	}
    	updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio56943_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (serviceIsBound) {
            unbindService(audioServiceConnection);
            serviceIsBound = false;
            bindRequested = false;
        }		
        unbindService(audioCacheServiceConnection);
        if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (currentTimeView != null) {
			currentTimeView.removeCallbacks(positionRunnable);
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		final AudioService audioService = this.audioService;
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingTrackItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		case 3:
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new RadioCancelDownloadListener(this));
			break;
		case 2:
	    	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	    	dialog = new AlertDialog.Builder(this)
	        	.setTitle(R.string.track_info_dialog_title)
	        	.setView(trackInfoView)
	        	.setPositiveButton(android.R.string.ok, new RadioDismissListener(this))
				.setOnCancelListener(new RadioCancelListener(this))
	        	.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
		    	final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
		    	if (titleText != null) {
		    		// An empty or null title falls back to the track_has_no_title text rather than
		    		// hiding the row.
		    		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
		    		} else {
						titleText.setText(getString(R.string.track_has_no_title));
		    		}
				}
		    	final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
		    	final View artistLine = trackInfoView.findViewById(R.id.artist_line);
		    	final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
		    	// Artist, album, year, shoutcast and description each follow one rule: heading,
		    	// divider and text are shown only for a non-empty value and set to GONE otherwise,
		    	// so no empty section remains.
		    	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
		    		if (artistHeading != null) {
		    			artistHeading.setVisibility(View.VISIBLE);
		    		}
		    		if (artistLine != null) {
		    			artistLine.setVisibility(View.VISIBLE);
		    		}
		    		if (artistText != null) {
		    			artistText.setText(trackInfoArtist);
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
		    	final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
		    	final View albumLine = trackInfoView.findViewById(R.id.album_line);
		    	final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
		    	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
		    		if (albumHeading != null) {
		    			albumHeading.setVisibility(View.VISIBLE);
		    		}
		    		if (albumLine != null) {
		    			albumLine.setVisibility(View.VISIBLE);
		    		}
		    		if (albumText != null) {
		    			albumText.setText(trackInfoAlbum);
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
		    	final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
		    	final View yearLine = trackInfoView.findViewById(R.id.year_line);
		    	final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
		    	if (trackInfoYear != null && trackInfoYear.length() > 0) {
		    		if (yearHeading != null) {
		    			yearHeading.setVisibility(View.VISIBLE);
		    		}
		    		if (yearLine != null) {
		    			yearLine.setVisibility(View.VISIBLE);
		    		}
		    		if (yearText != null) {
		    			yearText.setText(trackInfoYear);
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
		    	final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
		    	final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
		    	final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		    	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
		    		if (shoutcastHeading != null) {
		    			shoutcastHeading.setVisibility(View.VISIBLE);
		    		}
		    		if (shoutcastLine != null) {
		    			shoutcastLine.setVisibility(View.VISIBLE);
		    		}
		    		if (shoutcastText != null) {
		    			shoutcastText.setText(trackInfoShoutcast);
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
		    	final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
		    	final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
		    	final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
		    	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
		    		if (descriptionHeading != null) {
		    			descriptionHeading.setVisibility(View.VISIBLE);
		    		}
		    		if (descriptionLine != null) {
		    			descriptionLine.setVisibility(View.VISIBLE);
		    		}
		    		if (descriptionText != null) {
		    			descriptionText.setText(trackInfoDescription);
		    			descriptionText.setVisibility(View.VISIBLE);
		    			final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		    			if (scrollView != null) {
		    				// Posting defers RadioScrollRunnable to a later pass of the UI thread
		    				// instead of running it while the text is still being set.
		    				scrollView.post(new RadioScrollRunnable(this, scrollView));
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
		if (id == 3) {
			AudioItem selectedAudioItem = pendingTrackItem;
			if (selectedAudioItem != null) {
				// Streams are queried remotely by uri. Assets are opened from the playlist's audio
				// folder, or the bare uri when there is no folder. Other items are read as local
				// files by uri. Each task keeps a callback that holds this activity and the item.
				if (selectedAudioItem.getSourceType().isStream()) {
					pendingTrackItem = selectedAudioItem;
					final MetadataCallbackTwo callback = new MetadataCallbackTwo(this, selectedAudioItem);
		    		final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
		    		loadTask = remoteInfoTask;
		    		remoteInfoTask.execute(selectedAudioItem.getUri());
				} else {
					pendingTrackItem = selectedAudioItem;
		    		final RadioTrackInfoCallback callback = new RadioTrackInfoCallback(this, selectedAudioItem);
		    		if (selectedAudioItem.isAsset()) {
		    			final AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
		    			loadTask = assetInfoTask;
		    			// Load the metadata from the associated file.
		    			try {
		    				final String assetName = selectedAudioItem.getUri();
			    			final String audioFolderName = playlist != null ? playlist.getAudioFolder() : null;
			    			final String fullPath;
			    			if (audioFolderName == null || "".equals(audioFolderName)) {
				    			fullPath = assetName;
			    			} else {
				    			fullPath = audioFolderName + "/" + assetName;
			    			}
			    			final AssetFileDescriptor assetFd = getAssets().openFd(fullPath);
			    			assetInfoTask.execute(assetFd);
		    			} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new RadioPlayRunnable(this, selectedAudioItem));
							}
		    			}
		    		} else {
		    			final LocalInfoTask localInfoTask = new LocalInfoTask(callback);
		    			loadTask = localInfoTask;
		    			// Load the metadata from the associated file.
		    			localInfoTask.execute(selectedAudioItem.getUri());
		    		}
				}
			} else {
				// Without a pending item, for example after onDestroy cleared it, an error toast
				// is posted instead of starting a task.
				if (uiHandler != null) {
					uiHandler.post(new RadioTrackInfoErrorToast(this));
				}
			}
		}
	}
	
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio56943 activity;
		@Override
		public void onReceive(Context context, Intent intent) {
			Radio56943 activity = this.activity;
		}	
	}

	/**
	 * Inner receiver that reads and updates the activity's state directly. Every broadcast is
	 * ignored unless the service is playing this activity's playlist. PlayerState.valueOf throws
	 * for a missing or unknown state name, so senders must include a valid STATE extra.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (isPlayingHere()) {
				if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
					final String stateName = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
					intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
					final PlayerState changedState = PlayerState.valueOf(stateName);
					switch (changedState) {
					// Preparing shows the service's title, switches to the pause button and zeroes
					// the seek bar and time.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						startProgressUpdates();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					case Stopped:
						resetProgress();
						updatePlayPauseButtons(false);
						startProgressUpdates();
						// The title is cleared on stop unless it already shows the no_track text.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						updateNowPlaying();
		            	updatePlayPauseButtons(true);
		            	startProgressUpdates();
						break;
					case Paused:						
						updatePlayPauseButtons(false);
						stopProgressUpdates();
						break;
					default:
						break;
					}
					// Every state change redraws the list, so rows reflect the new player state.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
					// The time text is updated even when the seek bar was cleared by onStop, so
					// only the bar depends on that view.
					if (seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
						seekBar.setProgress(position);
						setCurrentTimeText(formatTime(position));
					} else {
						int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
						setCurrentTimeText(formatTime(position));
					}
				} else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String trackTitle = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
					// An empty text shows no_track. While the player is stopped, a new text is
					// replaced by "" unless the title currently shows no_track.
					if (trackTitle == null || trackTitle.length() == 0) {
						trackTitle = getString(R.string.no_track);
					} else if (audioService != null && audioService.getPlayerState() == PlayerState.Stopped) {
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							trackTitle = "";
						}
					}
					setTrackTitle(trackTitle);
				} else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						setTrackTitle(errorMessage);
					}
				}
			}
		}	
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Neither result is reported to the user.
			if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
			}
		}		
	}
	
	/**
	 * Inner receiver for the manager's replies. LOADED and EXPANDED swap in the manager's current
	 * playlist with repeat reset to OFF and the mode kept, sync it to the service and redraw the
	 * list. LOADED also saves the list and refreshes the now-playing controls. EXPANDED and an
	 * ERROR_EXPANDING status hide the spinner. NOT_LOADED falls back to expandPlaylist.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Evaluated before the field is replaced: it is true when the service has no
				// playlist or plays the old one, and then the new list is handed to the service
				// directly.
				boolean playlistIsPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				final RepeatMode repeatMode = getDefaultRepeatMode();
				final PlaylistMode playlistMode = getPlaylistMode();
				final Playlist loadedPlaylist = Radio56943_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);
					updateServicePlaylist(playlist);
					refreshList(getListView());
					savePlaylist();
					if (playlistIsPlaying) {
						audioService.setPlaylist(playlist);
						audioService.commitPlaylist();
					}
					updateNowPlaying();
					// A paused service gets the ticker started as in the Paused state broadcast,
					// since updateNowPlaying only reposts updates while playing.
					if (audioService != null && isPlayingHere() && audioService.getPlayerState() == PlayerState.Paused) {
						stopProgressUpdates();
					}
				}
			} else if ("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playlistIsPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				final RepeatMode repeatMode = getDefaultRepeatMode();
				final PlaylistMode playlistMode = getPlaylistMode();
				final Playlist expandedPlaylist = Radio56943_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);
					updateServicePlaylist(playlist);
					refreshList(getListView());
					if (playlistIsPlaying) {
						audioService.setPlaylist(playlist);
						audioService.commitPlaylist();
					}
				}
				// Hidden even when the manager returned no playlist, so the spinner never stays up
				// after an expansion reply.
				hideRefreshProgress();
			} else if ("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String statusName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// PlaylistStatus.valueOf throws for an unknown status name; only
					// ERROR_EXPANDING changes anything here.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
					switch (playlistStatus) {
					case ERROR_EXPANDING:
						hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

}
