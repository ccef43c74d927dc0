/*
 * Runs a list screen for a radio playlist and drives three background services by intents: the
 * audio service for playback, the audio cache service for downloads, and the playlist manager for
 * loading, expanding and saving the playlist. onCreate obtains the playlist either from the
 * manager or directly from resource arrays. The manager's results, the player's state changes and
 * ring-tone results come back as broadcasts to receivers registered in onStart and removed in
 * onStop together with the service bindings. Those receivers and helper objects write straight
 * into this activity's package-visible fields such as playlist, audioService, seekBar and
 * statusText. Commands reach the service only after this activity's playlist is handed over, and
 * isPlayingPlaylist decides whether service events may update the controls.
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

public class Radio56901 extends SherlockListActivity implements View.OnClickListener {

    private static boolean debugEnabled = true;

    /**
     * One ThemeHelper shared by all instances; onCreate asks it whether the action bar uses the
     * logo.
     */
    private static ThemeHelper helper = new ThemeHelper();

    /**
     * -1 means not resolved yet; onCreate fills it once from ActionBarHelper, and it styles the
     * action bar and picks the app name used in share text.
     */
    int themeStyle = -1;

    /**
     * Replaced on every onStart with the default play mode from PodcastPreferences.
     */
    private SourceType sourceType = SourceType.STREAM;

    /**
     * The activity's own playlist; the playlist manager receiver replaces it, and isSameAs against
     * the service's playlist decides whether service events and commands concern this screen.
     */
    Playlist playlist;
    TrackInfoTask backgroundTask;
    /**
     * Bound audio service; onDestroy clears it, and each use here checks it for null either
     * directly or through isPlayingPlaylist.
     */
    AudioService audioService;
    /**
     * When null, download and delete requests go to AudioCacheService as intents instead of direct
     * calls.
     */
    AudioCacheService cacheService;
    /**
     * Tracks the cache-service binding: onStart binds only while it is false, and onStop unbinds
     * only while it is true and then resets it.
     */
    boolean serviceRunning;

    /**
     * Last text given to setTrackTitle, saved across recreation; the receivers compare it with the
     * no_track string to decide whether to blank the title.
     */
    String statusText;
    /**
     * Created on first use by showToast and reused, so each new message replaces the text of the
     * same Toast.
     */
    private Toast toast = null;

    private View trackInfoView;
    /**
     * Looked up lazily by setCurrentTime; the blink handling and the one-second progress post use
     * it only when it is non-null.
     */
    TextView timeCurrentView;
    /**
     * Looked up lazily; onStop drops it, so afterwards the Stopped handler looks it up again while
     * other paths skip it.
     */
    SeekBar seekBar;
    private ImageView backgroundImage;

    /**
     * The play and pause buttons swap visibility in updatePlayButtons; each is looked up on first
     * use.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Cached title view; playTrack and onStop set it to null, which makes the next
     * updateNowPlaying write the service's now-playing text again.
     */
    private TextView trackTitleView;
    /**
     * Refresh action item; null before the options menu exists or when the refresh action is
     * removed, and in that case showProgress only records a pending spinner.
     */
    private MenuItem refreshMenuItem;

    /**
     * serviceBindPending stops a second bindService call while one is outstanding; onStop clears
     * both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBindPending = false;

    /**
     * Set by onRetainNonConfigurationInstance and reset on every onPause.
     */
    private boolean retainingConfig;

    private Radio56901$AudioServiceReceiver audioReceiver;
    private Radio56901$SetRingtoneReceiver ringtoneReceiver;
    private Radio56901$PlaylistManagerReceiver playlistReceiver;

    /**
     * Feature switches for the context menu: with these values only the share entry and track info
     * are offered, and the ringtone, notification and alarm actions are refused even if their
     * group ids arrive.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action item.
     */
    private boolean shareVisible = false;

    /**
     * True when the resource tracks must be expanded by the playlist manager; such playlists are
     * saved in onStop and reloaded or re-expanded in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * True when a spinner was requested while no refresh item existed; onCreateOptionsMenu then
     * shows it, and the flag is saved across recreation.
     */
    private boolean progressShowing;
    /**
     * Keeps the refresh item in the options menu; set for expandable playlists.
     */
    private boolean needRefreshAction;

    boolean trackTest = false;

    /**
     * When true, the next refreshList starts track 0 if the service is stopped, or paused on
     * another playlist, and then resets the flag.
     */
    boolean refreshOnResume;

    /**
     * Screen rotation, read once in onCreate.
     */
    private int displayRotation = -1;

    // saved UI state
    private Parcelable listState;
    /**
     * Added to list positions to turn them into playlist indexes, and subtracted when a playlist
     * index is selected in the list.
     */
    private int listOffset;

	/**
	 * Track info dialog state: whether it shows, its fields and the description's scroll offset,
	 * all saved in onSaveInstanceState and read back in onCreate.
	 */
	boolean showingTrackInfo;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    int scrollY;

    // current activity state
    AudioItem pendingItem;
    /**
     * Running track-info task for pendingItem; onDestroy cancels it.
     */
    TrackInfoTask pendingTask;
    /**
     * Started by refreshList and cancelled in onStop.
     */
    private CacheRefreshTaskAlt2 trackInfoTask;

    /**
     * Created with the activity on the UI thread, so runnables posted from onPrepareDialog run
     * there.
     */
    private final Handler handler = new Handler();

    /**
     * Bindings for the audio service and the cache service; onStop unbinds each only if its flag
     * says it is bound.
     */
    private ServiceConnection serviceConnection = new AudioServiceConnection11(this);
    private ServiceConnection serviceConnection2 = new CacheServiceConnection29(this);

    /**
     * Drives the blinking of the time text: started for the paused state, and stopped when
     * playing, preparing or stopped.
     */
    ProgressTicker2 refreshScheduler = new ProgressTicker2(new BlinkRunnable14(this));
    boolean pendingFlag;

    /**
     * Reposted one second ahead by updateNowPlaying while the service plays; onStop removes it
     * from the time view.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable12(this);

    /**
     * Builds the share text for one track. With a title, whichever of album, artist and year are
     * present follow in parentheses, comma-separated and in that order, then the URI when the item
     * shares it: title "Song", no album, artist "Band", year "1999" gives "Song (Band, 1999)".
     * Without a title only the URI is used, or "" when it is null or empty. The result is wrapped
     * in the listening_to format string even for a null track.
     */
    private String describeTrack(AudioItem track) {
        String description = "";

        if (track != null) {
            description = track.getTitle();
            if (description != null && description.length() > 0) {
                String album = track.getAlbum();
                String artist = track.getArtist();
                String year = track.getYear();

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    description += " (";
                    if (hasAlbum) {
                        description += album;
                        if (hasArtist) {
                            description += ", " + artist;
                        }
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasArtist) {
                        description += artist;
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                if (track.sharesUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += track.getUri();
                }
            } else {
                description = track.getUri();
                if (description != null && description.length() > 0) {
                    description = track.getUri();
                } else {
                    description = "";
                }
            }
        }

        return getString(R.string.listening_to, description);
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the position
     * is valid, that the track is not a live stream and, for ring tones only, that the device has
     * a phone; each failure shows its own toast. On success SetRingtoneService gets the item, the
     * playlist's audio folder and the type, and its result comes back by broadcast to
     * SetRingtoneReceiver.
     */
    private void setAsSound(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem selection = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    selection = playlist.getItem(position);
                }

                if (selection != null) {
                    if (selection.getSource().isLiveStream()) {
                        // getSoundTypeLabel throws for types other than ring tone, notification
                        // and alarm; the callers here pass only those three.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", selection);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to LOAD the playlist file; the age limit is passed through
     * unchanged, and the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56901.PlaylistManager.action.LOAD", null, this, com.mivorio.dev315366.app339320.Radio56901_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56901_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Shows the current playlist, creating the adapter on the first call and otherwise swapping
	 * the playlist into the existing adapter; a null list does nothing.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56901);
				setListAdapter(adapter);
			} else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
			}
			// Restores the scroll position written by savePosition: the first visible row and its
			// pixel offset, both 0 when never saved.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// One-shot automatic start: plays track 0 when the service is stopped, or paused on a
			// different playlist, and resets the flag whether or not it played.
			if (refreshOnResume && playlist != null && audioService != null) {
				boolean audioIsLinked = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !audioIsLinked)) {
					playTrack(0);
				}
				refreshOnResume = false;
			}

			// A new task starts on every call; onStop cancels only the latest one held in this
			// field.
			trackInfoTask = new CacheRefreshTaskAlt2();
			trackInfoTask.radio = this;
			trackInfoTask.execute();
		}
	}

	/**
	 * Applies the mode to this activity's playlist and to whatever playlist the service holds,
	 * then stores the mode name under PLAYLIST_MODE. A null or empty feedback string shows no
	 * toast, which is how the options menu calls it.
	 */
	private void setPlaylistMode(PlaylistMode mode, String feedbackString) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);
        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
		if (currentPlaylist != null)
			currentPlaylist.setPlaylistMode(mode);
		// Both mode setters write to this same named preference file, so the repeat and playlist
		// modes are stored together.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (feedbackString != null && feedbackString.length() > 0) {
			showToast(feedbackString);
		}
	}

	/**
	 * The service receives the repeat mode itself rather than through its playlist, and the choice
	 * is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String feedbackString) {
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
		if (feedbackString != null && feedbackString.length() > 0) {
			showToast(feedbackString);
		}
	}

	/**
	 * Null or empty messages show nothing.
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
	 * Shows pause in place of play only when the caller reports playing and the service holds this
	 * activity's playlist; a service playing another playlist leaves the play button visible here.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean playing = isPlaying && isPlayingPlaylist();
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
	 * Sets the playlist's current index before handing the playlist over, so the service sees the
	 * chosen track. The item is taken from the list adapter at the same index, and when the
	 * service is not bound nothing else happens.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                // Auto-play is switched off, and the track is started explicitly with the play
                // action and its index.
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
                startService(intent);
                // Dropping the cached title view makes the following updateNowPlaying write the
                // new now-playing text.
                trackTitleView = null;

                // If the service is not bound yet, the same play intent is used to bind it; when
                // it is bound, the controls are refreshed at once.
                if (serviceBound == false) {
                    serviceBindPending = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
		}
	}

	/**
	 * statusText is recorded even when the title view cannot be found, so the text still reaches
	 * onSaveInstanceState.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

    void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

    /**
     * Maps a RingtoneManager type to its label; any other type throws IllegalArgumentException.
     */
    private String getSoundTypeLabel(int ringtoneType) {
        String label;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }

    /**
     * Builds a playlist shell with the fixed id and the current shuffle mode, publishes it as the
     * manager's current playlist, and asks the manager to EXPAND it from the four resource arrays
     * and save the result to the same file that loadPlaylist and savePlaylist use. The spinner
     * stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56901.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), com.mivorio.dev315366.app339320.Radio56901_PlaylistManager.class);

        Playlist playlist = new PlaylistBuilder(this)
                .setId("Radio56901/radio_playlist_339320_315366_56901")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio56901_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56901_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56901_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56901_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56901_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56901_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
	}

	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		// Reached from the playlist receiver before it replaces the playlist, so an adopted
		// playlist inherits the old one's mode.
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
     * Writes the first visible row and its top offset in pixels, for example 5 and -20 when row 5
     * is scrolled 20 pixels above the top; refreshList reads them back. The player state name and
     * current index are stored only when a playlist exists.
     */
    private void savePosition() {
        ListView listView = getListView();
        int listIndex = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Gates the receivers and several commands: true only for a bound service and a playlist that
     * isSameAs the service's.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    static void showTime(Radio56901 radio, String time) {
        radio.setCurrentTime(time);
    }

    static boolean syncUi() {
        return true;
    }

    // Whether the service starts a playlist handed over on connect by itself: never from here.
    static boolean getCurrentIndex() {
        return false;
    }

    // Starts the blinking clock of the paused state.
    static void resumePlayback(Radio56901 radio) {
        if (radio.refreshScheduler != null) {
            radio.refreshScheduler.startBlinking();
        }
    }

    // Plays the first track of a refreshed list, then clears the request.
    static void restorePlaylistView(Radio56901 radio) {
        // Only starts track 0; refreshOnResume is left unchanged, and restoreSeekPosition is what
        // resets it.
        radio.playTrack(0);
    }

    static void restoreSeekPosition(Radio56901 radio) {
        radio.refreshOnResume = false;
    }

    static void clearCacheService(Radio56901 radio) {
        // Dropping the reference sends later download and delete requests through intents to
        // AudioCacheService.
        radio.cacheService = null;
    }

    // Clear the track-info task, the item it was fetched for, and the dialog's scroll offset.
    static void dismissProgress(Radio56901 radio) {
        // Only pendingTask is cleared here; clearTrackState and refreshTrackInfo reset pendingItem
        // and scrollY.
        radio.pendingTask = null;
    }

    static void clearTrackState(Radio56901 radio) {
        // Drops the item whose track info was requested, as onDestroy also does.
        radio.pendingItem = null;
    }

    static void refreshTrackInfo(Radio56901 radio) {
        // Resets the saved scroll offset of the description in the track info dialog.
        radio.scrollY = 0;
    }

    // True when a cached copy of the given track exists on disk.
    boolean isTrackCached(String uri) {
        // Returns false when the cache service is not bound or the URI is null or empty, before
        // the cache service is asked for the file path.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCachedFilePath(uri)).exists();
    }

    // Hands the given playlist to the audio service, carrying over the service's current track and state.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing unless both the service and the new playlist exist; a service without a
        // playlist simply receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist theirPlaylist = audioService.getPlaylist();
            if (theirPlaylist != null) {
                Playlist.debugDump();
                // Compares the service's playlist with this activity's playlist field, which the
                // receivers have already set to newPlaylist. If the service's playlist is neither
                // identical to it nor matches newPlaylist, the method returns without handing
                // anything over.
                if (!theirPlaylist.isIdenticalTo(playlist)) {
                    if (!theirPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int trackIndex = theirPlaylist.getCurrentIndex();
                    // The service's own index is trusted only when its item there is the service's
                    // current item; otherwise that current item is searched in the new playlist,
                    // first as an item and then by URI. For example, index -1 and the current item
                    // found at position 2 give current index 2, while an item that is not found
                    // leaves the new playlist's index as it was.
                    if (trackIndex == -1 || !AudioItem.areSame(theirPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem theirItem = audioService.getCurrentItem();
                        if (theirItem != null) {
                            trackIndex = newPlaylist.indexOf(theirItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(theirItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The service's player state is copied onto the new playlist whenever the service
                // had a playlist, identical or not.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE makes this false.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text: the service's now-playing text unless it is empty or no_track,
     * followed by the current item's URI when it shares it; without a current service track, the
     * playlist's current item through describeTrack; and when none of these gives text, the app
     * name. For example, a service track whose text is no_track and whose item does not share its
     * URI falls back to the app name.
     */
    private Intent createShareIntent() {
        String description = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String providedDescription = audioService.getNowPlayingText();
            if (providedDescription != null && providedDescription.length() > 0 && !providedDescription.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, providedDescription);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.sharesUri()) {
                if (description.length() > 0) {
                    description += " ";
                }
                description += currentItem.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                description = describeTrack(playlist.getCurrentItem());
            }
        }
        if (description.length() == 0) {
            description = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, description);

        return i;
    }

    /**
     * With a refresh item the spinner is shown at once and nothing stays pending; without one,
     * progressShowing asks onCreateOptionsMenu to show it later.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        } else {
            progressShowing = true;
        }
    }

    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressShowing = false;
    }

    /**
     * Refreshes only when the service holds this activity's playlist. The title is written only
     * when no title view is cached, a position of -1 shows "0:00", and while playing the progress
     * updater is reposted one second ahead; removing it first keeps a single pending post however
     * often this runs.
     */
    final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

                int point = audioService.getPosition();
                if (point != -1) {
                    setCurrentTime(TimeFormatter.format(point));
                } else {
                    setCurrentTime("0:00");
                }

				if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * The manager saves the playlist in its static slot, so that slot is set before the SAVE
	 * request starts; the PLAYLIST_SAVED reply leaves the screen unchanged.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56901.PlaylistManager.action.SAVE", null, this, com.mivorio.dev315366.app339320.Radio56901_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56901_playlist.json");
		com.mivorio.dev315366.app339320.Radio56901_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands this playlist to the service and starts it at the playlist's current index, or 0
     * without a playlist. Previous and next only move this playlist's cursor and redraw the rows
     * when the service is on another playlist; otherwise they become service commands.
     */
    public void onClick(View v) {
        if (v != null) {
            int resID = v.getId();
            if (resID == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (resID == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (resID == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (resID == R.id.prev) {
                if (isPlayingPlaylist() == false) {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (resID == R.id.next) {
                if (isPlayingPlaylist() == false) {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (resID == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so a tap then switches it to
                // SEQUENTIAL.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (resID == R.id.indicator_repeat_box) {
                // Each tap moves on from the playlist's repeat mode: off, one track, all tracks.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                // With no playlist the mode reads as OFF, so the tap sets ONE_TRACK on the service
                // alone.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The group id picks the action and the item id is the list position, to which listOffset is
     * added. Handled groups return true; unknown groups, and items whose id is -1, go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int index = item.getItemId();
        // The item id holds the list position; the group id selects the action.
        if (index != -1) {
            index += listOffset;
            int group = item.getGroupId();
            switch (group) {
                case 1: // ringtone
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // notification sound
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // alarm sound
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selection = playlist.getItem(index);
                            if (selection != null) {
                                String description = describeTrack(selection);
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, description);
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
                case 6: // track info
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            item2.getSource().isLiveStream();
                            // The lookup itself starts in onPrepareDialog for dialog 3, which
                            // reads pendingItem.
                            pendingItem = item2;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 14 and 15 both start playback at the chosen position.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16: // pause, if this is the current track
                    if (audioService != null && playlist != null) {
                        Playlist currentPlaylist = audioService.getPlaylist();
                        // Pause acts only when the service holds this playlist and the chosen row
                        // is its current track; any other row is ignored without a message, and
                        // stop below follows the same rule.
                        boolean inPlaylist = playlist.isSameAs(currentPlaylist) && playlist.isCurrentIndex(index);
                        if (inPlaylist) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17: // stop, if this is the current track
                    if (audioService != null && playlist != null) {
                        Playlist currentPlaylist = audioService.getPlaylist();
                        boolean inPlaylist = playlist.isSameAs(currentPlaylist) && playlist.isCurrentIndex(index);
                        if (inPlaylist) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18: // reset resume point
                    if (playlist != null && audioService != null) {
                        Playlist currentPlaylist = audioService.getPlaylist();
                        boolean inPlaylist = playlist.isSameAs(currentPlaylist) && playlist.isCurrentIndex(index);
                        boolean refreshList = false;
                        // For the current track the service's position is reset as well as the
                        // cached progress; for other rows only the cache service's stored progress
                        // is reset, and only while it is bound. The rows are redrawn only when
                        // something was reset.
                        if (inPlaylist) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getTrackKey(index), 0);
                            }
                            refreshList = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getTrackKey(index), 0);
                                refreshList = true;
                            }
                        }
                        if (refreshList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem selection = playlist.getItem(index);
                        // Live streams and items that are not downloadable are skipped. A bound
                        // cache service is called directly; otherwise the download is requested by
                        // intent, with AUTOPLAY true here and false for download only.
                        if (selection != null && selection.isDownloadable() && !selection.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selection.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", selection.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12: // download only
                    if (playlist != null) {
                        AudioItem selection = playlist.getItem(index);
                        if (selection != null && selection.isDownloadable() && !selection.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selection.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", selection.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13: // abort download
                    // Aborting needs the bound cache service; there is no intent fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem selection = playlist.getItem(index);
                        if (selection != null) {
                            cacheService.cancelDownload(selection.getUri());
                        }
                    }
                    break;
                case 19: // delete cached copy
                    if (playlist != null) {
                        AudioItem selection = playlist.getItem(index);
                        if (selection != null) {
                            if (cacheService != null) {
                                cacheService.deleteCache(selection.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", selection.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Returns the superclass result directly and skips result = true.
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the screen, restores dialog and status state from the bundle, and then obtains the
     * playlist.
     */
    @Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub, and the stub is hidden if inflation gives
        // no view.
        ViewStub playerControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (playerControlsStub != null) {
            playerControlsStub.setLayoutResource(R.layout.radio_controls);
            playerControlsStub.setInflatedId(ViewStub.NO_ID);
            View controlsLayout = playerControlsStub.inflate();
            if (controlsLayout == null) {
                playerControlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) controlsLayout.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // A color string that fails to parse leaves the title in its default color.
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Only play, pause and stop are wired to onClick here.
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

        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeStyle(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, helper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();

        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56901_background_image);
        }

        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            // semi-transparent dark gray
            v.setBackgroundColor(2134061875);
        }

        boolean needUpdate = false;
        // A restored pending track-info item means the lookup must run again, and it also switches
        // the later playlist load to a limit of 0.
        if (icicle != null) {

			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");

            pendingItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                needUpdate = true;
            }

			trackTitle = icicle.getString("TrackInfoTitle");
			trackAlbum = icicle.getString("TrackInfoAlbum");
			trackArtist = icicle.getString("TrackInfoArtist");
			trackYear = icicle.getString("TrackInfoYear");
			trackShoutcast = icicle.getString("TrackInfoShoutcast");
			trackDescription = icicle.getString("TrackInfoDescription");
			scrollY = icicle.getInt("TrackInfoScrollY", 0);

			statusText = icicle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
            progressShowing = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

		refreshOnResume = false;
        // When the manager is idle, expandable resources are loaded from the saved file with a
        // limit of 86400000 ms (24 hours), or 0 when track info is being restored; other resources
        // are built into a playlist directly and shown at once.
        if (!Radio56901_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio56901_track_types, R.array.Radio56901_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!needUpdate && !showingTrackInfo ? 86400000L : 0L);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setId("Radio56901/radio_playlist_339320_315366_56901")
                        .setTracks(this, R.array.Radio56901_track_files,
                                R.array.Radio56901_track_titles, R.array.Radio56901_track_descriptions, R.array.Radio56901_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy, expandability is computed only on a fresh start, since a
            // restored bundle already holds it, and the spinner is shown if it is expanding; the
            // result then reaches the playlist receiver.
            if (icicle == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio56901_track_types, R.array.Radio56901_track_files);
            }
            if (Radio56901_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.activityCreated(this);
        AnalyticsHelper.initialize(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Menu entries use the list position as item id, and onContextItemSelected adds listOffset
     * back. Entries appear only for a valid index, track info only for an existing item, and the
     * ringtone entry also needs a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem theItem = playlist.getItem(index);

            if (theItem != null) {
                menu.setHeaderTitle(theItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isPhoneAvailable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 3 is the indeterminate progress shown while track info is fetched; dialog 2 shows the
     * info and keeps its inflated view in trackInfoView for onPrepareDialog; dialog 0 is the about
     * box.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 3: // getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListenerAlt56901(this));
                break;
            case 2: // track info
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickFlagListenerAlt2(this))
                        .setOnCancelListener(new CancelFlagListenerAlt2(this)).create();

                break;
            case 0:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu, then the default menu. The refresh item is kept only when
     * needRefreshAction is set, and a spinner requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent targetIntent = createShareIntent();
                provider.setShareIntent(targetIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressShowing) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info task with interruption, drops the pending item and the service reference,
     * and detaches both drawables from the background image so it no longer holds the bitmap.
     */
    @Override
	protected void onDestroy() {
		LifecycleTracker.activityDestroyed(this);
        super.onDestroy();
        AudioService destroyedService = audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A negative playlist index is not played; the superclass still gets the click.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items that leave itemHandled false fall through to ActionBarHelper and then to the
     * superclass. The shuffle items set the mode first and still fall through; the repeat items
     * count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        boolean itemHandled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.refresh:
                // Saves the scroll position before re-expanding, so refreshList restores it when
                // the new playlist arrives.
                savePosition();
                expandPlaylist();
                break;
            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                itemHandled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                itemHandled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    itemHandled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    itemHandled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    itemHandled = false;
                }
                break;
            // Selects the track that plays, or tells the user there is none.
            case R.id.goto_current_track:
                if (isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    // Turns the playlist index back into a list position by subtracting
                    // listOffset.
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    break;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                itemHandled = false;
                break;
        }

        if (itemHandled == true) {
            result = true;
        } else if (ActionBarHelper.handleOptionsItem(this, item)) {
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

		return result;
    }

    @Override
	protected void onPause() {
		LifecycleTracker.activityPaused(this);
		super.onPause();

        // The scroll position is written on every pause for refreshList to restore.
        savePosition();

        retainingConfig = false;
    }

    /**
     * Dialog 2 fills each field from the saved track info and hides its heading, divider and text
     * when the value is null or empty; dialog 3 starts the lookup for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackTitle != null && trackTitle.length() > 0) {
                        titleTextView.setText(trackTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
                View artistDivider = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumLabel = trackInfoView.findViewById(R.id.album_heading);
                View albumDivider = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.VISIBLE);
                    }
                    if (albumDivider != null) {
                        albumDivider.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.GONE);
                    }
                    if (albumDivider != null) {
                        albumDivider.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearLabel = trackInfoView.findViewById(R.id.year_heading);
                View yearDivider = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.VISIBLE);
                    }
                    if (yearDivider != null) {
                        yearDivider.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.GONE);
                    }
                    if (yearDivider != null) {
                        yearDivider.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutCastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutCastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutCastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (shoutCastLabel != null) {
                        shoutCastLabel.setVisibility(View.VISIBLE);
                    }
                    if (shoutCastDivider != null) {
                        shoutCastDivider.setVisibility(View.VISIBLE);
                    }
                    if (shoutCastTextView != null) {
                        shoutCastTextView.setText(trackShoutcast);
                        shoutCastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutCastLabel != null) {
                        shoutCastLabel.setVisibility(View.GONE);
                    }
                    if (shoutCastDivider != null) {
                        shoutCastDivider.setVisibility(View.GONE);
                    }
                    if (shoutCastTextView != null) {
                        shoutCastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
                View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.VISIBLE);
                    }
                    if (descriptionDivider != null) {
                        descriptionDivider.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        // The saved scroll offset is applied by a runnable posted to the scroll
                        // view, so it runs later on the UI thread, after the text has been set.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.GONE);
                    }
                    if (descriptionDivider != null) {
                        descriptionDivider.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = pendingItem;
            if (item != null) {
                // Live streams use RemoteInfoTask, assets use AssetInfoTask on the asset's file
                // descriptor, and other items use RemoteInfoTask2; each task is kept in
                // pendingTask so onDestroy can cancel it.
                if (item.getSource().isLiveStream()) {
                    pendingItem = item;
                    MetadataCallback6 callback = new MetadataCallback6(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    pendingTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingItem = item;
                    SecondRadioTrackInfoCallback callback = new SecondRadioTrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        pendingTask = task;
                        try {
                            String pathName = item.getUri();

                            // An audio folder prefixes the asset path: folder "audio" and URI
                            // "a.mp3" open "audio/a.mp3", while a null or empty folder opens the
                            // URI as given.
                            String audioFolder = playlist != null ? playlist.getAudioFolder() : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                pathName = audioFolder + "/" + pathName;
                            }
                            task.execute(getAssets().openFd(pathName));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the pending state is cleared and
                            // ShowTrackRunnableAlt is posted for the item.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackRunnableAlt(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask2 task = new RemoteInfoTask2(callback);
                        pendingTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, ToastTrackErrorRunnableAlt is posted instead.
                if (handler != null) {
                    handler.post(new ToastTrackErrorRunnableAlt(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists the saved manager status picks the step: EXPANDED re-expands
        // from resources, SAVED reloads the file with a 24-hour limit, and any other status does
        // nothing.
        if (playlistExpandable) {
            LifecycleTracker.restarted();
            PlaylistStatus status = Radio56901_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Kept until onResume, which applies it to the list and clears it so later resumes do not
        // scroll back.
        listState = inState.getParcelable("listState");
    }

    @Override
	protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

		LifecycleTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state goes into the field and into the bundle; onRestoreInstanceState reads the
        // bundle copy back.
        listState = getListView().onSaveInstanceState();

        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The description's scroll offset is taken from the live dialog only while it shows;
		// otherwise no offset is written and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

		LifecycleTracker.activityStarted(this);
        ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeStyle);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds the audio service with its START action unless it is bound or a bind is pending;
        // the cache service is bound whenever serviceRunning is false.
        if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;

            Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);

            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!serviceRunning) {
            bindService(new Intent(this, AudioCacheService.class), serviceConnection2, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null, so repeated
        // onStart calls register it once; onStop unregisters the receivers and clears the fields.
        if (audioReceiver == null) {
            String action2 = "com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED";
            String action3 = "com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED";
            String action4 = "com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED";
            String action5 = "com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED";
            String action6 = "com.mivorio.dev315366.app339320.broadcast.ERROR";

            IntentFilter filter = new IntentFilter(action2);

            filter.addAction(action3);
            filter.addAction(action4);
            filter.addAction(action5);
            filter.addAction(action6);

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio56901$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            String action2 = "com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET";
            String action3 = "com.mivorio.dev315366.app339320.SetRingtoneService.ERROR";

            IntentFilter filter = new IntentFilter(action2);

            filter.addAction(action3);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio56901$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            String actionLoaded = "com.mivorio.dev315366.app339320.Radio56901.PlaylistManager.broadcast.PLAYLIST_LOADED";
            String actionNotLoaded = "com.mivorio.dev315366.app339320.Radio56901.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
            String actionSaved = "com.mivorio.dev315366.app339320.Radio56901.PlaylistManager.broadcast.PLAYLIST_SAVED";
            String actionExpanded = "com.mivorio.dev315366.app339320.Radio56901.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
            String actionError = "com.mivorio.dev315366.app339320.Radio56901.PlaylistManager.broadcast.ERROR";

            IntentFilter filter = new IntentFilter(actionLoaded);

            filter.addAction(actionNotLoaded);
            filter.addAction(actionSaved);
            filter.addAction(actionExpanded);
            filter.addAction(actionError);

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio56901$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Brings the controls up to date at once, without waiting for a broadcast.
        updateNowPlaying();
    }

    @Override
	protected void onStop() {
		super.onStop();

        // Saves an expandable playlist unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio56901_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinding resets both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
			serviceBindPending = false;
        }
        if (serviceRunning) {
            unbindService(serviceConnection2);
            serviceRunning = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Stops the one-second progress updates and drops cached views, so they are looked up
        // again after a restart.
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }
        trackTitleView = null;
        seekBar = null;

        // hideProgress also clears progressShowing, so no spinner is pending after the stop.
        hideProgress();
		LifecycleTracker.activityStopped(this);
	}

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
