/*
 * Runs the radio list screen: a list of tracks or streams defined by resource arrays, with play,
 * pause and stop controls driving the audio service and context actions for sharing, track info
 * and caching. onCreate either builds the playlist straight from the arrays or, when the arrays
 * describe an expandable playlist, asks Radio56940_PlaylistManager to load or expand it, with the
 * answer arriving later through PlaylistManagerReceiver. onStart binds the audio and cache
 * services and registers three receivers; onStop reverses all of it and saves an expandable
 * playlist. Package-visible fields such as playlist, audioService, seekBar and progressTimer are
 * shared with those receivers, which update them directly, and commands reach the service as
 * startService intents built from the service's own action names.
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
 * Radio list screen with playback controls; saves and expands its playlist.
 */
public class Radio56940 extends SherlockListActivity implements
        View.OnClickListener {

    /**
     * SharedPreferences file holding PLAYLIST_MODE and REPEAT_MODE; the list position goes to the
     * activity's own getPreferences store instead.
     */
    private final static String PREFS_KEY = "com.mivorio.dev315366.app339320.AudioActivity";
    private static boolean sEnabled = true;
    /**
     * Shared by all instances; here it is only asked whether the action bar uses a logo on the
     * list screen.
     */
    private static ThemeHelper sStyler = new ThemeHelper();
    /**
     * Key given to PlaylistBuilder both in onCreate and in expandPlaylist, so the built and the
     * expanded playlists share it.
     */
    private final static String PLAYLIST_KEY = "Radio56940/radio_playlist_339320_315366_56940";

    /**
     * The list's playlist; null until onCreate builds it or PlaylistManagerReceiver delivers one,
     * which replaces it on each load or expansion.
     */
    Playlist playlist;
    /**
     * Bound audio service, or null before binding and after onDestroy; the methods of this class
     * check it before use.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * Last text passed to setTrackTitle, kept across recreation; the receivers compare it with the
     * no-track string to decide whether to blank the title.
     */
    String statusText;
    private View trackInfoView;
    private SourceType sourceType = SourceType.STREAM;

    private TextView trackTitleView;
    TextView currentTimeView;
    SeekBar seekBar;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    boolean cacheReady;
    private Toast toast = null;

    /**
     * True while the audio service is bound; bindingPending marks a bind request not yet answered,
     * so onStart does not bind a second time.
     */
    boolean serviceBound = false;
	private boolean bindingPending = false;
    /**
     * None of these switches is changed in this class, so the context menu offers Share but no
     * ringtone, notification or alarm items, and the options menu drops its share provider item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
    boolean hasContextAction = false;

    /**
     * Whether the resource arrays describe a playlist that needs expanding; it decides between
     * loading and building in onCreate, and whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;

    /**
     * -1 means not resolved yet; onCreate fills it once from ActionBarHelper, and it is reused for
     * action bar styling and the fallback share title.
     */
    int themeId = -1;

    // Track info
    boolean showingTrackInfo;
    /**
     * Track info dialog contents, saved and restored with instance state and read by
     * onPrepareDialog when dialog 2 is shown.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem trackInfoItem;
    /**
     * The lookup started for dialog 3; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    int trackInfoScrollY;

	/**
	 * Posts the fallback and failure work from onPrepareDialog so it runs after dialog preparation
	 * returns.
	 */
	private final Handler uiHandler = new Handler();
    /**
     * List scroll state carried from onRestoreInstanceState to onResume and cleared once applied.
     */
    private Parcelable listState;

    PendingTask trackInfoLoader;
	/**
	 * Holds only the latest task started by updateListAdapter; onStop cancels that one.
	 */
	private CacheRefreshTask2 playlistLoadTask;
	/**
	 * Added to list positions to get playlist indices; nothing in this class changes it, so
	 * positions and indices stay equal.
	 */
	private int listOffset;
	private MenuItem refreshMenuItem;
    /**
     * Records that progress should show once the refresh menu item exists; onCreateOptionsMenu
     * replays it, and it survives recreation through instance state.
     */
    private boolean refreshInProgress;
	private boolean retainingInstance;
    /**
     * When set, the next updateListAdapter with a bound service may start track 0; onCreate clears
     * it.
     */
    boolean needsListRefresh;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
	private int displayRotation = -1;

    /**
     * Each receiver is null while unregistered: onStart creates and registers one only when null,
     * and onStop unregisters and clears it, so none is registered twice.
     */
    private Radio56940$PlaylistManagerReceiver playlistReceiver;
    private Radio56940$AudioServiceReceiver audioServiceReceiver;
    private Radio56940$SetRingtoneReceiver ringtoneReceiver;

    private ServiceConnection audioServiceConnection = new PlaybackServiceConnectionAlt(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt3(this);
    /**
     * Blink ticker for the elapsed time, started on pause and stopped on prepare, play and stop by
     * the audio receiver.
     */
    ProgressTicker2 progressTimer = new ProgressTicker2(new BlinkRunnableAlt2(this));
    /**
     * Posted on the time view one second after updateNowPlaying whenever the service's timer runs.
     */
    Runnable progressUpdater = new ProgressTicker(this);

	/**
	 * Builds the share text for a track: the title followed by the non-empty artist, album and
	 * year in parentheses, joined by commas, then the URI after a space when the item shows it,
	 * all wrapped in the listening_to string. For title "Jazz", no artist, album "Live" and year
	 * "1999" the label is "Jazz (Live, 1999)". A track with no title uses its URI, or an empty
	 * label when that is empty too, and a null track gives an empty label.
	 */
	private String buildTrackLabel(final AudioItem track) {
		String label = null;

        if (track != null) {
			label = track.getTitle();
			if ((label != null) && (label.length() > 0)) {
				final String artist = track.getArtist();
				final String album = track.getAlbum();
				final String year = track.getYear();
				final boolean hasArtist = ((artist != null) && (artist.length() > 0));
				final boolean hasAlbum = ((album != null) && (album.length() > 0));
				final boolean hasYear = ((year != null) && (year.length() > 0));

				if (hasArtist || hasAlbum || hasYear) {
					label += " (";
					if (hasArtist) {
						label += artist;
						if (hasAlbum) {
							label += ", " + album;
						}

						if (hasYear) {
							label += ", " + year;
						}
					} else if (hasAlbum) {
						label += album;
						if (hasYear) {
							label += ", " + year;
						}
					} else if (hasYear) {
						label += year;
					}

					label += ")";
				}

				if (track.isUriShown()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += track.getUri();
				}
			} else {
				label = track.getUri();
				if ((label == null) || (label.length() == 0)) {
					label = "";
				} else {
					label = track.getUri();
				}
			}
		} else {
			label = "";
		}

        return getString(R.string.listening_to, label);
    }

	// Set the ringtone of type type to the song at position position.
	private void setAsRingtone(final int position, final int type) {
		// Storage must be mounted before anything else is checked; each failure ends in a long
		// toast, and success only starts SetRingtoneService, whose broadcasts SetRingtoneReceiver
		// listens for.
		final String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			AudioItem selectedItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				}

				if (selectedItem != null) {
					// Live streams cannot be set; getRingtoneTypeName throws for any type but the
					// three RingtoneManager kinds, so type must be one of them even on this error
					// path.
					if (selectedItem.getSource().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG)
								.show();
					} else {
						// Without telephony only the ringtone type is refused; notification and
						// alarm sounds still go ahead.
						if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the manager to read the saved playlist file, the same one expandPlaylist and
	 * savePlaylist name, passing maxAge through in milliseconds; the outcome arrives as a
	 * broadcast handled by PlaylistManagerReceiver.
	 */
	private void loadPlaylist(final long maxAge) {
		final Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.action.LOAD", null,
				this, Radio56940_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56940_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	// Update list adapter and restore the list position.
	void updateListAdapter(final ListView list) {
		if (list != null) {
            // The first call creates the adapter; later calls swap in the current playlist, so the
            // list view keeps one adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56940));
			} else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter(); 
                if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore the saved list position.
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// These values come from saveListPosition; with none saved the list opens at the
				// top with no offset.
				final int listIndex = prefs.getInt("listIndex", 0);
				final int listOffset = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listOffset);
			}

            // Starts track 0 when the service is playing anything, or is paused on a different
            // playlist. The flag is cleared only with a bound service, so an unbound call leaves
            // it for a later one.
            if (needsListRefresh && (playlist != null)) {
                if (audioService != null) {
                    final boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isPlaying()
                            || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(0);
                    }
                    needsListRefresh = false;
                }
            }
            playlistLoadTask = new CacheRefreshTask2();
            playlistLoadTask.radio = this;
            playlistLoadTask.execute();
		}
	}

	// Set the playlist mode for all playlist items.
	private void setPlaylistMode(final PlaylistMode mode, final String msg) {
		if (playlist != null) {
			playlist.setMode(mode);
		}
        // This local hides the field of the same name; from here on playlist means the service's
        // copy.
        final Playlist playlist = audioService != null ? audioService.getPlaylist() : null;
		if (playlist != null) {
			playlist.setMode(mode);
		}
		final SharedPreferences prefs = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if ((msg != null) && (msg.length() > 0)) {
			showToast(msg);
		}
	}

	// Set the repeat mode for all playlist items.
	private void setRepeatMode(final RepeatMode mode, final String msg) {
        // Unlike the shuffle mode, the repeat mode reaches the service through its own setter
        // rather than through the service's playlist.
        if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		final SharedPreferences prefs = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((msg != null) && (msg.length() > 0)) {
			showToast(msg);
		}
	}

	// Show a toast with the given message.
	private void showToast(final String msg) {
		// One Toast is reused, so quick successive toggles replace its text instead of queueing
		// separate toasts.
		if ((msg != null) && (msg.length() > 0)) {
			if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	// Update Play button visibility.
	void updatePlayButtons(final boolean isPlaying) {
		// A playing service counts only when it plays this playlist; otherwise Play shows, so
		// exactly one of Play and Pause is visible once both views are found.
		final boolean playing = isPlaying && isPlayingThisPlaylist();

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

	// True if the cache service holds a local copy of the given track.
	boolean isTrackCached(final String uri) {
		// Returns false before any file check when the cache service is unbound or the URI is null
		// or empty; otherwise the file at the service's cache path must exist.
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getCachedFilePath(uri)).exists();
	}

	/**
     * Start playing the track at list position position.
	 * 
     * @param position Track list position.
	 */
    void playTrack(final int position) {
		// The current index is set first, so the playlist handed to the service below already
		// points at the chosen track; without a bound service only the index changes.
		if (playlist != null) {
            playlist.setCurrentIndex(position);
		}
        final AudioItem track = (AudioItem) getListAdapter().getItem(position);
        if (track != null) {
            if (audioService != null) {
            // Hand the playlist to the service and start the selected track.
            audioService.setPlaylist(playlist);
            audioService.reload();
            // Auto play is switched off, and the explicit play intent with TRACK_INDEX chooses the
            // track instead.
            audioService.setAutoPlay(false);
			final Intent nextIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            nextIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
            startService(nextIntent);
			// Dropping the cached title view makes updateNowPlaying, which writes the title only
			// while this view is null, show the new track's title.
			trackTitleView = null;

            // bindingPending is set here as well, so onStart will not issue a second bind while
            // this one is outstanding.
            if (!serviceBound) {
                bindingPending = true;
                bindService(nextIntent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                // Already bound: refresh the now playing views directly.
                updateNowPlaying();
            }
        }
    }
	}

	// Bring the service's playlist in line with the given playlist.
	void syncServicePlaylist(final Playlist playlist) {
		// Hands the given playlist to the service, first carrying over the position and player
		// state from the service's current playlist. When that playlist is a different object that
		// does not match, the method returns and the service keeps its own. Callers pass the
		// playlist field itself, so the identity check against this.playlist also tests the
		// parameter.
		if ((audioService != null) && (playlist != null)) {
			final Playlist playingPlaylist = audioService.getPlaylist();
			if (playingPlaylist != null) {
				Playlist.resetPosition();
				if (!playingPlaylist.isSameAs(this.playlist)) {
					if (!playingPlaylist.matches(playlist)) {
						return;
					}
					// The service's index is trusted only when it points at the item the service
					// is actually on; otherwise the playing item is searched for in the new list
					// by item, then by URI. If the service plays the item at index 3 of an old
					// copy and it sits at 5 in the new list, index 5 is set.
					int currentIndex = playingPlaylist.getCurrentIndex();
					if ((currentIndex == -1)
							|| !AudioItem.isSameTrack(playingPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						final AudioItem playingTrack = audioService.getCurrentItem();
						if (playingTrack != null) {
							currentIndex = playlist.indexOf(playingTrack);
							if (currentIndex == -1) {
								currentIndex = playlist.indexOfUri(playingTrack.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1 or past the end leaves the playlist's own current index
					// alone.
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				// The player state is copied whenever the service has a playlist, whether or not
				// an index was recovered.
				playlist.setState(audioService.getState());
			}

			// Also reached when the service has no playlist yet, so a first playlist is handed
			// over without any position recovery.
			audioService.setPlaylist(playlist);
			audioService.reload();
		}
	}

	// Set the elapsed text time.
	void setElapsedText(final String text) {
		// The view is looked up lazily; when the layout has none, the text is dropped without
		// error.
		if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	// Get the name for the type of ringtone we want to set
	private String getRingtoneTypeName(final int type) {
		String name;
		// Any type other than alarm, notification or ringtone throws IllegalArgumentException.
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	// Set the track title text.
	void setTrackTitle(final String text) {
		// statusText is stored before the view lookup, so the text survives in instance state even
		// when the title view is missing.
		statusText = text;
		if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	// Start a service operation to expand the playlist.
	final void expandPlaylist() {
        // Builds a playlist without resource arrays under PLAYLIST_KEY, with the current shuffle
        // mode and repeat OFF, parks it as the manager's current playlist and sends the four
        // resource array IDs for the manager to expand it, saving the result afterwards. The reply
        // comes back as PLAYLIST_EXPANDED or ERROR, and the refresh progress shows until then.
        final Intent nextIntent = new Intent("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio56940_PlaylistManager.class);
        final Playlist playlist = new PlaylistBuilder(this).setKey(PLAYLIST_KEY)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setMode(getPlaylistMode()).setRepeatMode(
                        RepeatMode.OFF).setOwner(getClass().getName()).build();

		if (playlist != null) {
			Radio56940_PlaylistManager.setCurrentPlaylist(playlist);
			nextIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio56940_track_files);
			nextIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio56940_track_titles);
			nextIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio56940_track_descriptions);
			nextIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio56940_track_types);
			nextIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
					"Radio56940_playlist.json");
			nextIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(nextIntent);
			showProgressAction();
        } else {
            // When the builder yields nothing, the existing list is rebound so it still shows.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
	}

	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getMode();
			} else if (audioService != null) {
				mode = audioService.getMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	// Save position of list and the playlist state.
	private void saveListPosition() {
		// Stores the first visible row and its top pixel offset, so setSelectionFromTop can put
		// that row back exactly; a row scrolled 40 px above the top is saved as -40, and an empty
		// list saves offset 0. The player state and current index are stored alongside when a
		// playlist exists.
		final int listIndex = getListView().getFirstVisiblePosition();
		final View firstVisibleView = getListView().getChildAt(0);
		final int listOffset = (firstVisibleView == null) ? 0 : firstVisibleView.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listOffset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	// Return true if the service's playlist is this activity's current
	// playlist.
    final boolean isPlayingThisPlaylist() {
        // Compares with matches rather than identity, so a separate playlist object held by the
        // service still counts when it matches.
        return ((audioService != null) && (playlist != null) && playlist.matches(audioService
				.getPlaylist()));
	}

	// True if the device has telephony service.
	private boolean hasPhoneService() {
		// A missing telephony manager is treated as having phone service; only PHONE_TYPE_NONE
		// counts as none.
		final TelephonyManager service = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return ((service == null) || (service.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * Prefers the service's current title unless it is the no-track text, appending the item's URI
	 * when shown; without a current service track it labels the playlist's current item, and if
	 * the text is still empty it falls back to the screen title from ActionBarHelper.
	 */
	private Intent createShareIntent() {
		// Create intent to share the current track.
		String trackName = "";
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			final String title = audioService.getCurrentTrackTitle();
			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                trackName = getString(R.string.listening_to, title);
			}

            final AudioItem currentItem = audioService.getCurrentItem();
			if ((currentItem != null) && currentItem.isUriShown()) {
				if (trackName.length() > 0) {
					trackName += " ";
				}
				trackName += currentItem.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			trackName = buildTrackLabel(playlist.getCurrentItem());
		}
		if (trackName.length() == 0) {
            trackName = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
		return shareIntent;
	}

	// Show progress action.
	private void showProgressAction() {
		// Before the options menu exists there is no item to spin, so the request is remembered
		// and onCreateOptionsMenu replays it.
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	// Hide progress action.
	final void hideProgressAction() {
		// Clears the remembered request too, so a menu created later starts without progress.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	// Update the title, time view and buttons with the service's current track.
	final void updateNowPlaying() {
		// Does nothing unless the service plays this playlist.
		if ((audioService != null) && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is written only when the view has not been looked up yet, as after
				// onStop or playTrack drop it; otherwise the audio receiver's title broadcasts
				// keep it current.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getCurrentTrackTitle());
				}
				final int curTime = audioService.getPosition();
				// -1 from the service means no position and is shown as 0:00.
				if (curTime != -1) {
					setElapsedText(TimeFormatter.format(curTime));
				} else {
					setElapsedText("0:00");
				}
				if (audioService.isTimerRunning() && (currentTimeView != null)) {
                    // A pending update is removed first, so repeated calls never stack more than
                    // one.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setElapsedText("0:00");
			}
            // The buttons follow whether the service's timer is running, not its player state.
            updatePlayButtons(audioService.isTimerRunning());
		}
	}

	// Start a save playlist operation.
	final void savePlaylist() {
        // The intent names only the file, so the playlist travels through the manager's static
        // current slot, which is set before the service is started.
        final Intent nextIntent = new Intent("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.action.SAVE", null,
                this, Radio56940_PlaylistManager.class);
		nextIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56940_playlist.json");
        Radio56940_PlaylistManager.setCurrentPlaylist(playlist);
        startService(nextIntent);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*-*-* Android Lifecycle -*-*-*/

	@Override
	public void onBackPressed() {
		LifecycleTracker.reportBackPressed(this);
		super.onBackPressed();
	}

	/*-*-* Event handling -*-*-*/

	@Override
	public void onClick(View v) {
		// Play pushes this playlist to the service and plays its current index, or 0 without a
		// playlist, with the same player type value onStart binds with.
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reload();
					final Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					playIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                }
			} else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent pauseIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.prev) {
                // When the service is on another playlist, previous and next only move this list's
                // cursor and redraw the rows; nothing starts playing.
                if (isPlayingThisPlaylist()) {
                    final Intent prevIntent = new Intent(audioService.getPrevAction(), null, this,
                            audioService.getClass());
					startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    final BaseAdapter adapter = ((BaseAdapter) getListAdapter());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			} else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    final Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
					startService(nextIntent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    final BaseAdapter adapter = ((BaseAdapter) getListAdapter());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			} else if (id == R.id.indicator_shuffle_box) {
                // Toggle shuffle mode of playlist.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
                    // Any mode other than SEQUENTIAL, shuffle included, is switched back to
                    // SEQUENTIAL.
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
                // Advance the repeat mode from the playlist's current one.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				// The cycle runs OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist
				// it behaves as OFF and so moves to ONE_TRACK.
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
                    default:
                        break;
				}
			}
		} 
	}

	/*-*-* Other event listeners -*-*-*/

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// Each menu item's ID carries its list position and its group the action, so the playlist
		// index is listOffset plus the item ID; an ID of -1 goes to the superclass.
		boolean handled = false;
		final int index = item.getItemId();

        if (index != -1) {
            final int menuIndex = listOffset + index;
			switch (item.getGroupId()) {
			case Menu.FIRST:
				if (ringtoneEnabled) {
					setAsRingtone(menuIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case Menu.FIRST + 1:
				if (notificationEnabled) {
					setAsRingtone(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case Menu.FIRST + 2:
				if (alarmEnabled) {
					setAsRingtone(menuIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case Menu.FIRST + 3:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						final AudioItem item1 = playlist.getItem(menuIndex);
						if (item1 != null) {
							String trackName = buildTrackLabel(item1);
							if (trackName.length() == 0) {
                                trackName = getString(R.string.listening_to, ActionBarHelper.getTitle(
                                        this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
						} else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Track info only records the item and shows dialog 3; preparing that dialog starts
			// the lookup.
			case Menu.FIRST + 5:
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(menuIndex);
					if (item2 != null) {
						final boolean isLive = item2.getSource().isLive();
						trackInfoItem = item2;
						// Progress dialog shown while the track info is fetched.
						showDialog(3);
					}
				}
				break;
			// Downloads go through the bound cache service when there is one, otherwise through a
			// DOWNLOAD intent to AudioCacheService; the last flag, true here and false in the next
			// group, matches the AUTOPLAY extra of the intent path.
			case Menu.FIRST + 10:
				if (playlist != null) {
					final AudioItem item3 = playlist.getItem(menuIndex);
					// Live or non-cacheable items are skipped without a message.
					if ((item3 != null) && item3.isCacheable() && !item3.getSource().isLive()) {
						if (cacheService != null) {
							cacheService.download(item3.getUri(), false, true);
						} else {
                            final Intent intent = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item3.getUri());
                            intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                            startService(intent);
						}
					}
				}
				break;
			case Menu.FIRST + 11:
				if (playlist != null) {
					final AudioItem item4 = playlist.getItem(menuIndex);
					if ((item4 != null) && item4.isCacheable() && !item4.getSource().isLive()) {
						if (cacheService != null) {
							cacheService.download(item4.getUri(), false, false);
						} else {
                            final Intent intent = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item4.getUri());
                            intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                            startService(intent);
						}
					}
				}
				break;
			case Menu.FIRST + 12:
				// Cancelling needs the bound cache service; without it nothing happens.
				if ((playlist != null) && (cacheService != null)) {
					final AudioItem item5 = playlist.getItem(menuIndex);
					if (item5 != null) {
						cacheService.cancelDownload(item5.getUri());
					}
				}
				break;
			case Menu.FIRST + 18:
				if (playlist != null) {
					final AudioItem item6 = playlist.getItem(menuIndex);
					if (item6 != null) {
						if (cacheService != null) {
							cacheService.deleteCache(item6.getUri());
						} else {
                            final Intent intent = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item6.getUri());
                            startService(intent);
						}
					}
				}
				break;
            case Menu.FIRST + 13:
                playTrack(menuIndex);
                break;
            case Menu.FIRST + 14:
                playTrack(menuIndex);
                break;
			// Pause and stop require the item to be in the service's playlist and playable, but
			// not to be its current track.
			case Menu.FIRST + 15:
                if ((audioService != null) && (playlist != null)
                        && playlist.matches(audioService.getPlaylist()) && playlist.isPlayable(menuIndex)) {
                    audioService.reload();
                    audioService.setAutoPlay(false);
                    final Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case Menu.FIRST + 16:
                if ((audioService != null) && (playlist != null)
                        && playlist.matches(audioService.getPlaylist()) && playlist.isPlayable(menuIndex)) {
                    audioService.reload();
                    audioService.setAutoPlay(false);
                    final Intent pauseIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
					startService(pauseIntent);
				}
                break;
            // Resets the item's saved progress to 0, and for an item in the service's playlist
            // also resets the service's playback; the rows are redrawn only when something was
            // reset.
            case Menu.FIRST + 17:
                if ((audioService != null) && (playlist != null)) {
                    boolean reload = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isPlayable(menuIndex)) {
                        // This track is the audio service's current track.
                        reload = true;
                        audioService.reload();
                        audioService.setAutoPlay(false);
                        audioService.resetPlayback();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getFileAt(menuIndex), 0);
                        }
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getFileAt(menuIndex), 0);
                        reload = true;
                    }
					if (reload) {
						BaseAdapter adapter = ((BaseAdapter) getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Unknown groups return the superclass result directly; every listed group reports
			// handled even when its checks let nothing happen.
			default:
				return super.onContextItemSelected(item);
			}
            handled = true;
		} else {
            handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/*-*-* Android Lifecycle -*-*-*/

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub is filled with the radio controls layout; setting NO_ID leaves the inflated
        // root with its own ID.
        final ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
        if (controlsView != null) {
            controlsView.setLayoutResource(R.layout.radio_controls);
            controlsView.setInflatedId(ViewStub.NO_ID);
            final View inflated = controlsView.inflate();
            if (inflated == null) {
                controlsView.setVisibility(View.GONE);
            } else {
                final TextView titleText =
                        (TextView) inflated.findViewById(R.id.track_title);
                if (titleText != null) {
                    // A color string that fails to parse leaves the title in its default color.
                    try {
                        titleText.setTextColor(ColorParser.parseColor("#bebebe"));
    } catch (IllegalArgumentException e) {
                        // Invalid color string; keep the default color.
        }
        }
            }
        }

        // Play, pause and stop are found here and routed to onClick; a button missing from the
        // layout is skipped.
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
        // Resolved only once, since a restored instance may already have a value.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false, sStyler.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }
		final ListView view = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(view);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            // The bitmap loaded here is released again in onDestroy.
            BitmapLoader.loadBitmapInto(backgroundImage, getResources(),
                    R.drawable.radio56940_background_image);
        }

        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

	// Becomes true only when a track info lookup was pending at save time; it then forces a max
	// age of 0 in the load below.
	boolean initialized = false;
	
    if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			initialized = initialized || (trackInfoItem != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// A saved title is shown again at once.
			if (statusText != null)
				setTrackTitle(statusText);

            // Progress and refresh flags are restored so onCreateOptionsMenu can rebuild the menu
            // as it was.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    needsListRefresh = false; // default

	// A load or expansion that is already running is not started again; its closing broadcast
	// still reaches the receiver registered in onStart. On a fresh create the expandable flags are
	// computed here, and progress shows only for an expansion.
	if (Radio56940_PlaylistManager.isLoadingOrExpanding(this)) {
        if (savedInstanceState == null) {
            needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio56940_track_types,
					R.array.Radio56940_track_files);
		}

		if (Radio56940_PlaylistManager.isExpanding(this)) {
            showProgressAction();
		}
	} else {
        playlistExpandable = Playlist.isExpandable(this, R.array.Radio56940_track_types,
				R.array.Radio56940_track_files);
        if (playlistExpandable) {
			needRefreshAction = true;
            // The max age is 0 while track info was being shown or fetched, else the one-day
            // value.
            final long expirationTime = showingTrackInfo || initialized ? 0
					: 86400000L; // one day
			loadPlaylist(expirationTime);
		} else {
            // Non-expandable playlists are built straight from the four resource arrays and shown
            // at once, with no manager round trip.
            final PlaylistMode mode = getPlaylistMode();
			playlist = new PlaylistBuilder(this).setKey(PLAYLIST_KEY).setResources(this,
					R.array.Radio56940_track_files, R.array.Radio56940_track_titles,
					R.array.Radio56940_track_descriptions, R.array.Radio56940_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC).setMode(mode)
					.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
            updateListAdapter(view);
		}
	}

    // Volume keys control the music stream.
	setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LifecycleTracker.reportCreate(this);

    AnalyticsHelper.trackScreen(this);

    final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    final Display dpy = wm.getDefaultDisplay();
    if (dpy != null) {
        displayRotation = dpy.getRotation();
    }
}

	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		// Item IDs are the raw list position; onContextItemSelected adds listOffset to them, while
		// the lookup here adds it up front. Track info appears only when the playlist has an item
		// at that position, and the ringtone item also needs telephony.
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                final AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
                    menu.add(Menu.FIRST + 5, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

				if (ringtoneEnabled && hasPhoneService()) {
					menu.add(Menu.FIRST, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
                    menu.add(Menu.FIRST + 1, info.position, 0,
							R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
                    menu.add(Menu.FIRST + 2, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
                    menu.add(Menu.FIRST + 3, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		// Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog and
		// onSaveInstanceState; dialog 3 is an indeterminate progress whose cancel listener is
		// given this activity.
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(
					trackInfoView).setPositiveButton(android.R.string.ok,
                    new DialogClickDismissListener(this))
                    .setOnCancelListener(new PlaybackDialogCancelListener(this))
					.create();
			break;
		case 3:
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
            ((ProgressDialog) dialog).setIndeterminate(true);
            ((ProgressDialog) dialog).setOnCancelListener(new LoadTaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// With the share provider off, the share item is removed entirely.
		if (shareProviderEnabled) {
            final MenuItem shareMenu = menu.findItem(R.id.share);
			if (shareMenu != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider) shareMenu
						.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
            menu.removeItem(R.id.share);
		}
        inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needRefreshAction is set, and a progress request made
		// before the menu existed is applied now.
		if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
                showProgressAction();
			}
		} else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.reportDestroy(this);
		super.onDestroy();
        final AudioService service = audioService;

        if (trackInfoTask != null) {
            // A running lookup is cancelled and dropped together with the item it was for.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            // Both the image and background drawables are cleared so the view no longer holds the
            // loaded bitmap.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView lv, final View v, final int position, final long id) {
        final int trackIndex = listOffset + position;
        // Negative indices are ignored, but the superclass still sees the click.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(lv, v, position, id);
    }

	/*-*-* Menu Management -*-*-*/

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
        case R.id.share:
            startActivity(createShareIntent());
            res = true;
            break;
        case R.id.stop:
            if (audioService != null) {
                final Intent nextIntent =
					new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(nextIntent);
			}
			res = true;
			break;
        case R.id.goto_current_track:
            if (playlist != null) {
                final AudioService service = audioService;
                // Jumps only when the service is playing this playlist and the current index is
                // valid; otherwise the no-current-track toast shows.
                if (service != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    res = true;
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			res = true;
            break;
        // The shuffle items leave res false, so the helper and the superclass still see them.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                res = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                res = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                res = true;
            }
            break;
        case R.id.refresh:
            // Save the list position before refreshing the list.
            saveListPosition();
            // The position saved just before is what updateListAdapter restores once the expanded
            // list arrives.
            expandPlaylist();
            res = true;
            break;
        }
        // Remaining items go to the action bar helper.
        return res || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.reportPause(this);
		super.onPause();
		// The list position is saved on every pause, so a later updateListAdapter restores it.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        // Each optional field shows its heading, line and text together when non-empty and hides
        // all three otherwise; a missing title falls back to track_has_no_title.
        if (id == 2) {
                if (showingTrackInfo && (trackInfoView != null)) {
					final TextView titleText = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleText != null) {
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
							titleText.setText(trackInfoTitle);
						else
                            titleText.setText(getString(R.string.track_has_no_title));
                }
					final View artistHeading = trackInfoView
							.findViewById(R.id.artist_heading);
					final View artistLine = trackInfoView.findViewById(R.id.artist_line);
					final TextView artistText = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
					final TextView albumText = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
					final TextView yearText = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
					final View shoutcastHeading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					final TextView shoutcastText = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
					final View descriptionHeading = trackInfoView
							.findViewById(R.id.description_heading);
					final View descriptionLine = trackInfoView
							.findViewById(R.id.description_line);
					final TextView descriptionText = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							final ScrollView scView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scView != null) {
                                // A runnable is posted to the scroll view so the scroll happens
                                // after the dialog has been laid out.
                                scView.post(new ScrollToPositionRunnable7(this, scView));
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
            } else if (id == 3) {
                // Dialog 3 starts a lookup each time it is prepared: live items use
                // RemoteInfoTask, local assets an AssetInfoTask fed an opened file descriptor, and
                // anything else RemoteInfoTask2.
                final AudioItem track = trackInfoItem;
				if (track != null) {
					final boolean isLive = track.getSource().isLive();
                    trackInfoItem = track;
				if (isLive) {
                        final ShowMetadataCallbackAlt callback =
                                new ShowMetadataCallbackAlt(this, track);
						final RemoteInfoTask task = new RemoteInfoTask(callback);
                        trackInfoTask = task;
						task.execute(track.getUri());
				} else {
                        final TrackInfoCallback7 callback = new TrackInfoCallback7(this, track);
						if (track.isLocalAsset()) {
							final AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoTask = task;
							try {
								final String uri = track.getUri();
								final String folder = playlist != null ? playlist.getFolder() : null;
								// The asset path gets the playlist folder as a prefix when that is
								// non-empty: folder "audio" and URI "a.mp3" open "audio/a.mp3".
								final String assetName = ((folder != null) && !""
										.equals(folder)) ? (folder + "/" + uri) : uri;
								final AssetFileDescriptor afd = getAssets().openFd(assetName);
								task.execute(afd);
							} catch (final IOException e) {
								e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new TrackInfoFallback(this, track));
								}
							}
						} else {
                            final RemoteInfoTask2 task2 = new RemoteInfoTask2(callback);
                            trackInfoTask = task2;
							task2.execute(track.getUri());
						}
				}
					} else {
                    // With no item remembered, a failure toast is posted.
                    if (uiHandler != null) {
                        uiHandler.post(new UnableToGetTrackInfoToast(this));
					}
				}
			}
		}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: an EXPANDED status runs the expansion again, a
		// SAVED one reloads the file with a one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleTracker.reportRestart();
			final PlaylistStatus status = Radio56940_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedState) {
		super.onRestoreInstanceState(savedState);
        listState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
        super.onResume();
        // List scroll state saved before recreation is applied once and then dropped, so later
        // resumes keep the current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
		LifecycleTracker.reportResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is handing off to a new instance; onPause resets it to
		// false.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle state) {
		super.onSaveInstanceState(state);

        // These keys are the ones onCreate and onRestoreInstanceState read back.
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The dialog scroll offset is stored only while the info dialog is showing; otherwise nothing
    // is written and onCreate reads 0.
    if (showingTrackInfo && (trackInfoView != null)) {
			final View scView = trackInfoView.findViewById(R.id.scrollview);
			if (scView != null) {
				trackInfoScrollY = scView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
    }
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		state.putBoolean("NeedRefreshAction", needRefreshAction);

        state.putBoolean("PlaylistIsExpandable", playlistExpandable);

        state.putString("StatusText", statusText);
    }

	@Override
	protected void onStart() {
		super.onStart();

        LifecycleTracker.reportStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// Re-read on every start so a change made while the screen was hidden applies.
		sourceType = PodcastPreferences.getSourceType(this);

        // Binds only when neither bound nor waiting on an earlier bind; the START intent carries
        // the same player type value the play button sends.
        if (!serviceBound) {
            if (!bindingPending) {
                bindingPending = true;
                final Intent audioIntent =
                        new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
                audioIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // The cache service is bound on every start, matching the unconditional unbind in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // The filter lists the five actions the audio receiver's onReceive tests.
        if (audioServiceReceiver == null) {
            final IntentFilter positionFilter = new IntentFilter(
                    "com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            positionFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            positionFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            positionFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            positionFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            positionFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio56940$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, positionFilter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter ringtoneFilter = new IntentFilter(
                    "com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio56940$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

        if (playlistReceiver == null) {
            final IntentFilter playlistFilter = new IntentFilter(
                    "com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio56940$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // Refreshes the now-playing views at once; when the service is not bound yet this returns
        // without changes.
        updateNowPlaying();
    }

	@Override
	protected void onStop() {
		super.onStop();

        // The expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Radio56940_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        // Both binding flags are reset only when a bind had completed.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
			bindingPending = false;
		}
        unbindService(cacheServiceConnection);

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Stops the one-second time update that updateNowPlaying may have posted.
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressUpdater);
        }
        // The lazily cached views are dropped, so setTrackTitle and the Stopped broadcast look
        // them up again.
        trackTitleView = null;
        seekBar = null;

		// Progress is hidden because the receiver that would end it has just been unregistered.
		hideProgressAction();

		LifecycleTracker.reportStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }
}
