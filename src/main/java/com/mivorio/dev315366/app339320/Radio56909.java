/*
 * Shows a list screen for a radio playlist built from array resources and controls a bound
 * AudioService. onCreate either asks a playlist manager service to load a saved copy or builds the
 * playlist directly; onStart binds the audio and cache services and registers three receivers,
 * which onStop unbinds and unregisters. The receivers write back into this class's package-visible
 * fields and call its helpers. Buttons, list clicks and menus become service intents carrying a
 * track index, while shuffle and repeat go to both playlists and into preferences. Track details
 * load in background tasks and show in a dialog that survives recreation.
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

public class Radio56909 extends SherlockListActivity implements View.OnClickListener {

    private static boolean ringtoneSupported = true;
    private static ThemeHelper actionBarHelper = new ThemeHelper();
    
    /**
     * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and it selects the
     * action bar theme and the app title used in share text.
     */
    int themeId = -1;
	
	/**
	 * Checks in order external storage, a playlist, an item at this playlist index, that the item
	 * is not a live stream and, for TYPE_RINGTONE only, that the device has a phone; each failure
	 * shows a long toast. When all checks pass, SetRingtoneService gets the item, the playlist
	 * folder and the type, and answers by broadcast. getRingtoneTypeName throws for a type outside
	 * the three RingtoneManager constants, even on the toast paths.
	 */
	private void requestSetRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
    			if (playlist.isValidIndex(position))
    				audioItem = playlist.getItem(position);
    			if (audioItem != null) {
    				if (audioItem.getTrackType().isLiveStream()) {
    					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    				} else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
    					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    				} else {
		    			String folder = playlist.getFolder();
		    			Intent intent = new Intent(this, SetRingtoneService.class);
	    				intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", audioItem);
	    				intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", folder);
	    				intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
	    				startService(intent);
    				}
    			} else {
    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    			}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds the title followed by album, year and track number in parentheses, skipping empty
	 * parts, then wraps it in the listening_to string. Example: title Song, no album, year 1999,
	 * track 3 gives Song (1999, 3); with all three empty it is just Song. The URL is appended
	 * after a space when the item shows its URL. With no title the URL alone is used, and a null
	 * item or an empty title and URL format an empty text.
	 */
	private String buildTrackText(AudioItem audioItem) {
		String nowPlayingText = "";
		if (audioItem != null) {
			String artist = audioItem.getTitle();
			if (artist != null && artist.length() > 0) {
				nowPlayingText = artist;
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				String trackNumber = audioItem.getTrackNumber();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				boolean hasTrackNumber = (trackNumber != null && trackNumber.length() > 0);
				if (hasAlbum || hasYear || hasTrackNumber) {
					nowPlayingText = nowPlayingText + " (";
					if (hasAlbum) {
						nowPlayingText = nowPlayingText + album;
						if (hasYear)
							nowPlayingText = nowPlayingText + ", " + year;
						if (hasTrackNumber)
							nowPlayingText = nowPlayingText + ", " + trackNumber;
					} else if (hasYear) {
						nowPlayingText = nowPlayingText + year;
						if (hasTrackNumber)
							nowPlayingText = nowPlayingText + ", " + trackNumber;
					} else if (hasTrackNumber) {
						nowPlayingText = nowPlayingText + trackNumber;
					}
					nowPlayingText = nowPlayingText + ")";
				}
				if (audioItem.showsUrl()) {
					if (nowPlayingText.length() > 0)
						nowPlayingText = nowPlayingText + " ";
					nowPlayingText = nowPlayingText + audioItem.getUrl();
				}
			} else {
				String title = audioItem.getUrl();
				if (title != null && title.length() > 0)
					nowPlayingText = audioItem.getUrl();
			}
		}
		String text = getString(R.string.listening_to, nowPlayingText);
		return text;
	}
	
	/**
	 * Uses the service's now-playing title when the service has a current track, treating a null,
	 * empty or no-track title as no text but still adding the URL when the item shows it; this
	 * holds even if the track belongs to another playlist. Otherwise the playlist's current item
	 * goes through buildTrackText. If the text is still empty the app title is shared. Returns a
	 * plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingTitle();
			if (title == null || title.length() <= 0 || title.equals(getString(R.string.no_track))) {
				nowPlayingText = "";
			} else {
				nowPlayingText = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.showsUrl()) {
					if (nowPlayingText.length() > 0)
						nowPlayingText = nowPlayingText + " ";
					nowPlayingText = nowPlayingText + audioItem.getUrl();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			nowPlayingText = buildTrackText(audioItem);
		}
		if (nowPlayingText.length() == 0)
			nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(Radio56909.this, themeId));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return intent;
	}

	/**
	 * Starts the playlist manager with a LOAD of the saved JSON file; maxAgeMillis is passed on as
	 * MAX_AGE_MILLISECS (one day from onCreate and onRestart, 0 from onCreate while track info is
	 * pending). The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(	"com.mivorio.dev315366.app339320.Radio56909.PlaylistManager.action.LOAD",
									null, this, Radio56909_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56909_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * The intent carries only the file name, so the playlist reaches the manager through its
	 * static current playlist, which has to be set before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56909.PlaylistManager.action.SAVE",
									null, this, Radio56909_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56909_playlist.json");
		Radio56909_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Builds a playlist with path, load mode, current shuffle mode, repeat OFF and owner but no
	 * track resources, publishes it as the manager's current playlist and asks the manager to
	 * expand it from the four track arrays and save it afterwards. Progress shows until
	 * PLAYLIST_EXPANDED or an ERROR broadcast arrives. If the builder returns null, a toast is
	 * shown and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(	"com.mivorio.dev315366.app339320.Radio56909.PlaylistManager.action.EXPAND",
									null, getApplicationContext(), Radio56909_PlaylistManager.class);
		final String basePath = "Radio56909/";
		Playlist newPlaylist = new PlaylistBuilder(this)
									.setPath(basePath + "radio_playlist_339320_315366_56909")
									.setLoadMode(PlaylistLoadMode.AUTOMATIC)
									.setPlaylistMode(getPlaylistMode())
									.setRepeatMode(RepeatMode.OFF)
									.setOwner(getClass().getName())
									.build();
		if (newPlaylist != null) {
			Radio56909_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56909_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56909_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56909_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56909_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56909_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}
	
	/**
	 * Package-visible so the receivers can update them; both are looked up lazily, and onStop sets
	 * seekBar back to null.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * Maps the three RingtoneManager types to display strings; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String s;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			s = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			s = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			s = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return s;
	}
	
	/**
	 * Whether the track resources need expanding; it chooses loading over building in onCreate,
	 * drives saving in onStop and reloading in onRestart, and is kept across recreation in the
	 * bundle.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a progress request made before the refresh item existed, so onCreateOptionsMenu can
	 * show it later; also saved in the bundle.
	 */
	private boolean progressShowing;
	private MenuItem refreshMenuItem;
	
	/**
	 * Cached title view; setting it to null makes the next setTrackTitle look it up again and lets
	 * refreshPlaybackUi reset the title from the service.
	 */
	private TextView trackTitleView;
	
    /**
     * Last text passed to setTrackTitle, kept even when no view was found; saved in the bundle and
     * compared with the no-track string by the audio receiver.
     */
    String statusText;
	void setTrackTitle(String title) {
        statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}
    /**
     * Like setTrackTitle, the view is looked up on first use; without it the text is dropped.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }
    
	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			// Called while building playlists in onCreate and expandPlaylist, when playlist may
			// still be null, so the service and SEQUENTIAL fallbacks apply there.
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
	 * Reuses one Toast so quick toggles replace the message instead of queuing several; null or
	 * empty text shows nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	/**
	 * Applies the mode to the local playlist and to the service's playlist, which may be the same
	 * object, then stores its name under PLAYLIST_MODE in the AudioActivity preferences file;
	 * commit writes synchronously. A null or empty toastText shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist currentPlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(mode);
		}
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}
	/**
	 * Same pattern as setPlaylistMode for repeat, stored under REPEAT_MODE; a later
	 * PLAYLIST_LOADED broadcast resets the playlist's repeat to OFF.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}
    
    /**
     * Stores the first visible row and its top offset so updateList can restore the scroll with
     * setSelectionFromTop. Example: row 5 scrolled 12 pixels under the top gives listIndex 5 and
     * listTop -12; an empty list gives 0 and 0. The local playlist's player state and current
     * index are saved too, in this activity's own preferences rather than the AudioActivity file.
     */
    private void savePreferences() {
        int index = getListView().getFirstVisiblePosition(); 
        View v = getListView().getChildAt(0); 
        int top = (v == null) ? 0 : v.getTop(); 
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null){
                editor.putInt("listIndex", index); 
                editor.putInt("listTop", top); 
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * When set, the next updateList with both a playlist and a service starts track 0 if the
     * service is idle, or stopped on another playlist, and then clears it.
     */
    boolean autoPlayPending;
    
	/**
	 * Released in onDestroy by clearing its drawables.
	 */
	private ImageView backgroundImage;
	
    /**
     * Contents of the track info dialog, shown by onPrepareDialog and written to and read from the
     * saved-instance bundle so the dialog can be rebuilt after recreation; trackInfoScrollY is the
     * dialog's scroll position captured in onSaveInstanceState.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
	
	PendingTask pendingTask;
	
	/**
	 * With the refresh item present, its action view becomes an indeterminate spinner; otherwise
	 * the request waits in progressShowing until the menu is created.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}
	/**
	 * Also drops any waiting request, so a spinner asked for before the menu existed does not
	 * appear later.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressShowing = false;
	}

    /**
     * serviceBinding covers the time from bindService until the connection reports; onStart binds
     * only when neither flag is set, so a second bind is not issued while one is pending, and
     * onStop clears both after unbinding.
     */
    private boolean serviceBinding = false;
	boolean serviceBound = false;

	private SourceType sourceType = SourceType.STREAM;

	/**
	 * The activity's playlist; it may differ from the service's, and isCurrentPlaylistActive
	 * compares the two.
	 */
	Playlist playlist;
	boolean cacheBound;

	/**
	 * Set through the service connection; null before binding and after onDestroy, so callers
	 * check it first.
	 */
	AudioService audioService;
	private Radio56909$AudioServiceReceiver audioServiceReceiver;
	private ServiceConnection playerConnection = new PlayerServiceConnection56909(this);
	
	/**
	 * Acts only when the service holds this playlist. The title is read from the service only when
	 * no title view is cached, which playTrack and onStop bring about. A position of -1 shows
	 * 0:00. While playing, any queued positionUpdater is removed before one is posted for 1000 ms
	 * later, so repeated calls keep a single update loop.
	 */
	final void refreshPlaybackUi() {
        if (audioService != null && isCurrentPlaylistActive()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingTitle());
                int currentPositionTimeMillisec = audioService.getCurrentPosition();
                if (currentPositionTimeMillisec != -1)
                    setTimeText(TimeFormatter.format(currentPositionTimeMillisec));
                else
                    setTimeText("0:00");
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.removeCallbacks(positionUpdater);
                    timeCurrentView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
	}
	
	boolean showingTrackInfo;
	
	private Toast toast = null;
	
	/**
	 * The running track info task; cancelled and cleared in onDestroy.
	 */
	TrackInfoTask loadTask;
	
	/**
	 * False whenever the service or the local playlist is missing.
	 */
	final boolean isCurrentPlaylistActive() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	/**
	 * Pause shows only when playing and this playlist is active; otherwise play shows, so exactly
	 * one of the two is visible when both views exist.
	 */
	void updatePlayPauseButtons(boolean playing) {
        boolean active = ((playing && isCurrentPlaylistActive()) ? true : false);

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (active) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (active) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
	}
	/**
	 * A null view does nothing. The first call creates the PlaylistAdapter with the row layout;
	 * later calls only swap its playlist. It then restores the scroll saved by savePreferences,
	 * starts a pending auto-play and launches a new CacheSyncTask, kept in trackInfoTask so onStop
	 * can cancel it.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56909));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Defaults of 0 and 0 put the first row at the top when nothing was saved.
                getListView().setSelectionFromTop(index, top);
            }
            
            if (autoPlayPending && playlist != null && audioService != null) {
                boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                // Starts track 0 only from an idle service, or from a stopped one holding another
                // playlist; the flag is cleared either way.
                if (audioService.isIdle() || (audioService.isStopped() && !playlistActive))
                    playTrack(0);
                autoPlayPending = false;
            }
            trackInfoTask = new CacheSyncTask();
            trackInfoTask.radio = this;
            trackInfoTask.execute();
		}
	}

	/**
	 * position is a playlist index (list position plus listOffset). It becomes current, and if the
	 * adapter has an item there and a service exists, the playlist goes to the service and its
	 * play action starts with TRACK_INDEX. Clearing trackTitleView makes refreshPlaybackUi fetch
	 * the new title. When not yet bound, the same intent is used to bind; otherwise the controls
	 * are refreshed at once.
	 */
	private void playTrack(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		if ((AudioItem)getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
			startService(intent);
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	// Carries the service's current track and player state over to the new playlist before handing it to the service.
	void syncPlaylistWithService(Playlist newPlaylist) {
		// When the service's playlist does not match the activity's current playlist but is the
		// same playlist as newPlaylist, the service's position is carried over: an index of -1, or
		// one holding another item than the playing one, is replaced by finding the playing item
		// in newPlaylist, by item and then by URL. Example: the service's index 4 holds another
		// item while the playing item sits at 2 in newPlaylist; indexOf gives 2, which becomes
		// current. An invalid result keeps newPlaylist's own index.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.isDebugMode();
				if (!oldPlaylist.matches((Object) playlist)) {
					// A different playlist on the service is left alone, and newPlaylist is not
					// handed over.
					if (!oldPlaylist.isSamePlaylist(newPlaylist))
						return;
					int oldIndex = oldPlaylist.getCurrentIndex();
					if (oldIndex == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(oldIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							oldIndex = newPlaylist.indexOf(currentItem);
							if (oldIndex == -1)
								oldIndex = newPlaylist.indexOfUrl(currentItem.getUrl());
						} else {
							oldIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(oldIndex))
						newPlaylist.setCurrentIndex(oldIndex);
				}
				// The player state is copied whenever the service had a playlist and the early
				// return was not taken.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	/**
	 * No cache service or an empty URL counts as not cached; otherwise the cached file must exist
	 * on disk.
	 */
	boolean isCached(String url) {
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getCachedFilePath(url)).exists();
	}

	/**
	 * The same steps the audio receiver runs inline: stop blinking and show the time, only when
	 * both the ticker and the view exist.
	 */
	void showTimeDisplay() {
		if (progressHelper != null && timeCurrentView != null) {
			progressHelper.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up again if onStop cleared it, then resets bar and time to zero.
	 */
	void resetPosition() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}

	void pauseTimeDisplay() {
		if (progressHelper != null)
			progressHelper.startBlinking();
	}

	/**
	 * Fixed switches for this screen: no seek bar, a time display, now-playing text, no caching
	 * and repeat OFF by default.
	 */
	static boolean hasSeekBar() {
		return false;
	}

	static boolean hasTimeDisplay() {
		return true;
	}

	static boolean hasNowPlayingText() {
		return true;
	}

	static boolean isCachingEnabled() {
		return false;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}
    
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfiguration;

	private ServiceConnection cacheConnection = new CacheServiceConnection56909(this);
	
	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE, as on devices
	 * without telephony, counts as none.
	 */
	private boolean hasPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
			return true;
		else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			return true;
		return false;
	}

	/**
	 * The context menu builder and onContextItemSelected both check these flags, so an action that
	 * is off is neither offered nor carried out; shareEnabled controls the share action provider
	 * in the options menu.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareEnabled = false;
	boolean blinkVisible = false;
	/**
	 * Created on the thread that constructs the activity; track info results are posted to it so
	 * they run after onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * The item id is the adapter position given in onCreateContextMenu and the group id names the
	 * action; adding listOffset gives the playlist index. Handled groups return true, while
	 * unknown groups and an item id of -1 go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int itemId = item.getItemId();
		if (itemId != -1) {
			// Example: listOffset 2 and the fourth row (id 3) give playlist index 5.
			int position = listOffset + itemId;
	    	switch (item.getGroupId()) {
	    	case 1:
	    		//ringtone
	    		if (ringtoneAllowed)
	    			requestSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
	    		break;
	    	case 2:
	    		//notification
	    		if (notificationSoundAllowed)
	    			requestSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	    		break;
	    	case 3:
	    		//alarm
	    		if (alarmSoundAllowed)
	    			requestSetRingtone(position, RingtoneManager.TYPE_ALARM);
	    		break;
	    	// Shares the chosen row's text rather than the playing track, falling back to the app
	    	// title when the text is empty.
	    	case 4:
	    		//share
	    		if (shareAllowed) {
		    		Intent shareIntent = null;
					if (playlist != null) {
			    		AudioItem audioItem = playlist.getItem(position);
			    		if (audioItem != null) {
			    			String nowPlayingText = buildTrackText(audioItem);
			    			if (nowPlayingText.length() == 0)
			    				nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(Radio56909.this, themeId));
			    			shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			    			shareIntent.setType("text/plain");
			    			shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
			    		} else {
			    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			    		}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
		            if (shareIntent != null)
		            	startActivity(shareIntent);
	    		}
	    		break;
	    	case 6:
	            //track info
				if (playlist != null) {
		    		AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// onPrepareDialog picks this item up when the progress dialog appears and
						// starts the matching info loader.
						pendingTrackItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
	    		break;
	    	// Only cacheable, non-live items are downloaded; a bound cache service is called
	    	// directly, otherwise AudioCacheService is started with a DOWNLOAD intent and AUTOPLAY
	    	// true.
	    	case 11:
	    		//cache for playing
                if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                    	if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUrl(), false, true);
                            } else {
                    			Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
            					intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUrl());
                    			intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                    			startService(intent);
                            }
                    	}
                    }
                }
	    		break;
	    	// Same as the case above but with AUTOPLAY false.
	    	case 12:
	    		//cache for later
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                    	if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUrl(), false, false);
                            } else {
                    			Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
            					intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUrl());
                    			intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                    			startService(intent);
                            }
                    	}
                    }
                }
	    		break;
	    	// Cancelling needs the bound cache service; without it nothing happens.
	    	case 13:
	    		//cancel caching
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUrl());
                    }
                }
	    		break;
	    	case 14:
	    		//play now
	    		playTrack(position);
	    		break;
	    	// Starts the chosen track immediately, the same as play now.
	    	case 15:
	    		//play next
	    		playTrack(position);
	    		break;
	    	// Only for the current track of the active playlist; sends the service's pause action.
	    	case 16:
	    		//play
	    		if (audioService != null && playlist != null
	    				&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
	    			audioService.applyPlaylist();
			        audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, Radio56909.this, audioService.getClass()));
	    		}
	    		break;
	    	// Same condition as above, sending the stop action.
	    	case 17:
	    		//stop
	    		if (audioService != null && playlist != null
	    				&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
	    			audioService.applyPlaylist();
			        audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, Radio56909.this, audioService.getClass()));
	    		}
	    		break;
	    	// For the current track of the active playlist the player is released before its cache
	    	// progress is set to 0; for other rows only the progress is reset, which needs the
	    	// cache service. Rows are redrawn only when something changed.
	    	case 18:
	    		//delete cache
		    	if (audioService != null && playlist != null) {
		    		boolean cacheChanged;
	    			if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
	    				audioService.applyPlaylist();
			            audioService.setAutoPlay(false);
		    			audioService.releasePlayer();
	    	            if (audioCacheService != null)
	    	            	audioCacheService.setProgress(playlist.getItemUrl(position), 0);
	    	            cacheChanged = true;
	    			} else if (audioCacheService != null) {
	    	            audioCacheService.setProgress(playlist.getItemUrl(position), 0);
	    	            cacheChanged = true;
	    			} else {
	    				cacheChanged = false;
	    			}
	    			if (cacheChanged) {
	    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    				if (adapter != null)
	    		        	adapter.notifyDataSetChanged();
	    			}
	    		}
	    		break;
	    	case 19:
	            //clean up cache
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                            // A bound cache service deletes directly; otherwise a DELETE intent
                            // starts AudioCacheService.
                            if (audioCacheService != null) {
                            	audioCacheService.deleteCache(audioItem.getUrl());
                            } else {
                    			Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
            					intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUrl());
            					startService(intent);
                            }
                    }
                }
	    		break;
	    	default:
	    		// Returns straight away so unhandled groups do not report true.
	    		return super.onContextItemSelected(item);
	    	}
	    	handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
			
	    return handled;
	}
	
    /**
     * Ids for the managed dialog calls showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_SELECT_LICENSE_EXPANSION_FILE = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The controls stub is inflated before the buttons are looked up, bundle state is restored
	 * before deciding whether to load, and the playlist decision comes after both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
        // Instantiate a ViewStub and inflate it        
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // NO_ID keeps the ids inside radio_controls, so the title and button lookups below find
        // them.
        if (stub!=null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View stubInflated = stub.inflate();
            
            // If Inflate successful
            if(stubInflated == null) {
                // Make stub container view invisible 
                stub.setVisibility(View.GONE);
            } else {
                TextView v = (TextView)stubInflated.findViewById(R.id.track_title);
                if (v != null) {
                    try {
                        // A parse failure is swallowed and the title keeps its default colour.
                        int color = ColorParser.parse("#bebebe");
                        v.setTextColor(color);
                    } catch (IllegalArgumentException e) {}
                }
            }
        }
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
		// Resolved only once; a value already set is kept.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, actionBarHelper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}
		ListView listView = getListView();
		// Long-pressing a row then calls onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageHelper.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56909_background_image);
		}
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }
		
        boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A dialog that was showing or loading disables the one-day max age below.
			trackInfoPending = (showingTrackInfo || pendingTrackItem != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restores the title before the services reconnect; the receivers may replace it
            // later.
            if (statusText != null)
                setTrackTitle(statusText);
			// Restored so a spinner requested before recreation appears once the menu is built.
			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
        autoPlayPending = false;

        // When the manager is idle, the need for expansion is decided afresh: expandable playlists
        // load their saved copy, others are built straight from the four track arrays and shown.
        // When the manager is busy, its broadcast will deliver the playlist; only a first start
        // recomputes the flags, and a running expansion shows progress.
        if (!Radio56909_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio56909_track_types,
                    R.array.Radio56909_track_files
            );
	    	if (playlistExpandable) {
		        needRefreshAction = true;
				// 86400000 ms is 24 × 60 × 60 × 1000, one day; 0 is used when a track info dialog
				// is shown or pending.
				long maxAgeMillisec = (!showingTrackInfo && !trackInfoPending ? 86400000/*1 day*/ : 0);
				loadPlaylist(maxAgeMillisec);
	    	} else {
	    		playlist = new PlaylistBuilder(this)
			    					.setPath("Radio56909/radio_playlist_339320_315366_56909")
			    					.setResources(Radio56909.this, R.array.Radio56909_track_files, R.array.Radio56909_track_titles, R.array.Radio56909_track_descriptions, R.array.Radio56909_track_types)
			    					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			    					.setPlaylistMode(getPlaylistMode())
			    					.setRepeatMode(RepeatMode.OFF)
			    					.setOwner(getClass().getName())
			    					.build();
	    		updateList(listView);
	    	}
	    } else {
	    	if (savedInstanceState == null) {
		    	playlistExpandable = Playlist.isExpandable(this, R.array.Radio56909_track_types, R.array.Radio56909_track_files);
		    	needRefreshAction = playlistExpandable;
	    	}
        	if (Radio56909_PlaylistManager.isExpanding(this)) {
		    	showProgress();
        	}
	    }
	    
        // Volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleTracker.onActivityCreated(this);
        
        AnalyticsHelper.start(this);
        
        Display d = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
        if (d != null)
        	rotation = d.getRotation();
	}
	
	/**
	 * Items use the adapter position as id, and position adds listOffset to pick the playlist
	 * item. Track info is offered only for an existing item, ringtone also needs a phone, and
	 * notification, alarm and share depend on their flags. An invalid index or no playlist adds
	 * nothing beyond super's items. menuInfo is assumed to come from the registered list view.
	 */
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = adapterMenuInfo.position + listOffset;
		AudioItem audioItem = null;
		if (playlist != null && playlist.isValidIndex(position)) {
			audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasPhone())
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationSoundAllowed)
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmSoundAllowed)
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	/**
	 * The managed dialog mechanism calls this once per id, and the content is filled each time in
	 * onPrepareDialog. The inflated info layout is kept in trackInfoView for that step, and
	 * cancelling the progress dialog goes to CancelTaskOnCancelListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_SELECT_LICENSE_EXPANSION_FILE:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).
                    inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)                                            
                    .setPositiveButton(android.R.string.ok, new ClearLoadingOnClickListener(this))
                    .setOnCancelListener(new ClearLoadingOnCancelListener(this))
                    .create();
            break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Inflates the radio menu, then the default menu. Share stays only when shareEnabled, with its
	 * provider fed the current share intent; refresh stays only when needRefreshAction, and a
	 * progress request made earlier is replayed now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
		        shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressShowing)
				showProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any info loader, drops the pending item and the service reference, and clears the
	 * background drawables so the bitmap can be freed.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onActivityDestroyed(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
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
	
	private int listOffset;
	
	/**
	 * Converts the row to a playlist index; a negative result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackPosition = position + listOffset;
		if (trackPosition >= 0)
			playTrack(trackPosition);
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Items handled here return true. Shuffle items leave value false, so they also reach
	 * ActionBarHelper and super, and repeat items count as handled only with a playlist. Go to
	 * current track scrolls to the current index minus listOffset when this playlist is active and
	 * the index valid; otherwise a toast says there is none.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, Radio56909.this, audioService.getClass()));
			value = true;
			break;
		case R.id.refresh:
			// Saving the scroll first lets updateList restore it when the expanded playlist
			// arrives.
			savePreferences();
			expandPlaylist();
			value = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			value = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
            value = (playlist != null);
			if (value)
                setRepeatMode(RepeatMode.OFF, null);
			break;
		case R.id.repeat_mode_single:
            value = (playlist != null);
			if (value)
                setRepeatMode(RepeatMode.ONE_TRACK, null);
			break;
		case R.id.repeat_mode_all:
            value = (playlist != null);
			if (value)
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
				if (audioService != null && isCurrentPlaylistActive() && playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					value = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			value = true;
			break;
		}
		if (!value)
			value = ActionBarHelper.handleOptionsItem(this, item);
		if (!value)
			value = super.onOptionsItemSelected(item);
		return value;
	}
	
	/**
	 * Saves the scroll position and playlist state each time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onActivityPaused(this);
		super.onPause();
		savePreferences();
		retainingConfiguration = false;
	}
	
	/**
	 * For the info dialog, each of artist, album, year, shoutcast and description shows heading,
	 * line and text when non-empty and hides all three otherwise; a missing title shows
	 * track_has_no_title. For the progress dialog, the pending item picks a loader: live streams
	 * use RemoteInfoTask, assets AssetInfoTask on an asset descriptor, and other items
	 * RemoteInfoTask2. With no pending item an error runnable is posted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
    			TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
    			if (titleView != null) {
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    					titleView.setText(trackInfoTitle);
    				} else {
	    				titleView.setText(getString(R.string.track_has_no_title));
    				}
    			}
    			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    			View artistLine = trackInfoView.findViewById(R.id.artist_line);
    			TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
    			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
    				if (artistHeading != null)
    					artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
    				    artistText.setVisibility(View.VISIBLE);
					}
    			} else {
    				if (artistHeading != null)
    					artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
    			}
    			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
    			View albumLine = trackInfoView.findViewById(R.id.album_line);
    			TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    				if (albumHeading != null)
    					albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
    				    albumText.setVisibility(View.VISIBLE);
					}
    			} else {
    				if (albumHeading != null)
    					albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
    			}
    			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    			View yearLine = trackInfoView.findViewById(R.id.year_line);
    			TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
    			if (trackInfoYear != null && trackInfoYear.length() > 0) {
    				if (yearHeading != null)
    					yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
    				    yearText.setVisibility(View.VISIBLE);
					}
    			} else {
    				if (yearHeading != null)
    					yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
    			}
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
    					shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
    				    shoutcastText.setVisibility(View.VISIBLE);
					}
    			} else {
    				if (shoutcastHeading != null)
    					shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
    			}
    			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
    			TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
    			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
    				if (descriptionHeading != null)
    					descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
    				    descriptionText.setVisibility(View.VISIBLE);
    				    
    	    			// ScrollToPositionRunnable is posted so it runs on a later pass of the
    	    			// main loop, after the texts are set.
    	    			ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
    	    			if (scrollView != null)
    	    				scrollView.post(new ScrollToPositionRunnable(this, scrollView));
					}
    			} else {
    				if (descriptionHeading != null)
    					descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
    			}
    		}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem audioItem = pendingTrackItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
		            pendingTrackItem = audioItem;
					RemoteInfoCallback56909 callback = new RemoteInfoCallback56909(this, audioItem);
		            RemoteInfoTask newLoadTask = new RemoteInfoTask(callback);
		            loadTask = newLoadTask;
		            newLoadTask.execute(audioItem.getUrl());
		        } else {
		            pendingTrackItem = audioItem;
		            RadioTrackInfoListener listener = new RadioTrackInfoListener(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask newLoadTask = new AssetInfoTask(listener);
						loadTask = newLoadTask;
						try {
							String filePath = audioItem.getUrl();
							// A pending item restored before the playlist has loaded gets no
							// folder prefix.
							String folder = (playlist != null ? playlist.getFolder() : null);
							// Example: folder tracks and URL a.mp3 open tracks/a.mp3; an empty or
							// null folder opens the URL as given.
							if (folder != null && !"".equals(folder))
								filePath = folder + "/" + filePath;
							newLoadTask.execute(getAssets().openFd(filePath));
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							pendingTrackItem = null;
				            if (handler != null)
				            	handler.post(new ApplyTrackInfoRunnable(this, audioItem));
						}
					} else {
						RemoteInfoTask2 newLoadTask = new RemoteInfoTask2(listener);
						loadTask = newLoadTask;
						newLoadTask.execute(audioItem.getUrl());
					}
		        }
			} else {
	            if (handler != null)
	            	handler.post(new ShowTrackInfoErrorRunnable(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean value = super.onPrepareOptionsMenu(menu);
		return value;
	}

	/**
	 * Only for expandable playlists: an EXPANDED status expands again, SAVED reloads with a
	 * one-day max age, and any other status leaves the playlist as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.onActivityRestarted();
            PlaylistStatus status = Radio56909_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(CHECK_PLAYLIST_EXPIRY_DELAY);
        }
	}

	/**
	 * Holds list scroll state from onRestoreInstanceState until onResume applies it once.
	 */
	private Parcelable listState;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves the list scroll, the pending info item, the dialog flag and, only while the dialog
	 * shows, its scroll position, plus the info texts, spinner and refresh flags and the status
	 * title, under the keys onCreate and onRestoreInstanceState read.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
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
		
        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
	}

	private int rotation = -1;
    
	/**
	 * Binds the audio service with a START intent and PLAYER_TYPE 3 unless bound or binding, binds
	 * the cache service unless bound, and registers each receiver only when its field is null;
	 * onStop unregisters them and nulls the fields, so each start registers once. The closing
	 * refreshPlaybackUi acts only if audioService is still set from before.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleTracker.onActivityStarted(this);
        
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        if (!(serviceBound || serviceBinding)) {
            serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null,
											this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound)
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Radio56909$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null)
		        registerReceiver(audioServiceReceiver, intentFilter);
		}
	    if (ringtoneReceiver == null) {
	    	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
	    	intentFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Radio56909$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null)
		        registerReceiver(ringtoneReceiver, intentFilter);
	    }
        if (playlistManagerReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56909.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56909.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56909.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56909.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56909.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new Radio56909$PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
        	}
        }
        
        refreshPlaybackUi();
	}
	
	private Radio56909$SetRingtoneReceiver ringtoneReceiver;

	AudioCacheService audioCacheService;
	/**
	 * One day in milliseconds, used as the max age when onRestart reloads a saved playlist.
	 */
	private static final long CHECK_PLAYLIST_EXPIRY_DELAY = 86400000; /* 1 day */

	/**
	 * Item whose details are being fetched; saved as a Parcelable in the bundle and cleared on an
	 * asset load failure and in onDestroy.
	 */
	AudioItem pendingTrackItem;

	private Radio56909$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache sync task, unbinds both services, unregisters all three receivers, stops the position
	 * loop and drops cached views so the next start finds them again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio56909_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
        
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
            serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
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
		
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(positionUpdater);
		}
        trackTitleView = null;
		seekBar = null;
		
		hideProgress();
		
		LifecycleTracker.onActivityStopped(this);
	}
	
	/**
	 * Both are built with this activity; positionUpdater is posted on timeCurrentView by
	 * refreshPlaybackUi and removed in onStop.
	 */
	ProgressTicker2 progressHelper = new ProgressTicker2(new ProgressCallback56909(this));
	Runnable positionUpdater = new PositionUpdateRunnable56909(this);
	
	private CacheSyncTask trackInfoTask;
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
	
    private ImageButton playButton;
    private ImageButton pauseButton;

    private ImageButton stopButton;
    
    /**
     * Play hands the playlist to the service and plays its current index, or 0 with no playlist.
     * Pause and stop send the matching action. Previous and next go through the service when this
     * playlist is active, else only move the local current track and redraw the rows. The shuffle
     * box toggles between SEQUENTIAL and SHUFFLE.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Handing the playlist over first makes TRACK_INDEX refer to this playlist.
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    startService(new Intent(audioService.getPlayAction(),
                                    null, Radio56909.this,
                                    audioService.getClass()).
                                    putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0)).
                                    putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3));
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Radio56909.this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Radio56909.this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isCurrentPlaylistActive()) {
                    startService(new Intent(audioService.getPrevAction(), null, Radio56909.this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.movePrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null, Radio56909.this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each with a toast;
                // with no playlist it starts from OFF, so a tap chooses ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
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
	
}
