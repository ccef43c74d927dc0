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
 * Main UI for audio service.
 */
@SuppressWarnings("deprecation")
public class Radio56895 extends SherlockListActivity implements View.OnClickListener {

	private static boolean defaultFlag = true;

    /**
     * Shared by every instance; onCreate asks it whether the action bar shows a logo on the "list"
     * screen.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Stays -1 until onCreate resolves it once through ActionBarHelper; it then themes the action
     * bar in onCreate and onStart and picks the app title used as fallback share text.
     */
    int themeId = -1;

    /**
     * Tracks the mode used to stream audio or video content.
     */
    private SourceType sourceType = SourceType.STREAM;

    /**
     * Created on first use by showToast and then reused, so a quick second toggle replaces the
     * text of the visible toast instead of queueing another one.
     */
    private Toast toast = null;

    // Audio streaming service.
    AudioService audioService;
    /**
     * Guards the cache-service binding: onStart binds while this is false, and onStop unbinds and
     * clears it only when it is true.
     */
    boolean serviceReady;
    /**
     * onStop unbinds only while this is true and then clears it together with bindRequested;
     * playTrack binds when it is false.
     */
    boolean serviceBound = false;

    // Set while a bind to the audio service is pending.
    private boolean bindRequested = false;

    /**
     * When set, download, cancel and delete requests call it directly; when null, download and
     * delete fall back to intents for AudioCacheService, and a cancel does nothing.
     */
    AudioCacheService cacheService;

    PendingTask audioCache;

    // Broadcast receiver for messages from the audio service.
    private AudioServiceReceiver audioReceiver;

    /**
     * Registered in onStart only when null and unregistered and set back to null in onStop, so
     * non-null means currently registered; the same holds for the other two receivers.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    private PlaylistManagerReceiver playlistReceiver;

    /**
     * These switches gate both the context-menu entries and their handlers; with the values given,
     * the menu offers track info and share, while ringtone, notification and alarm entries are
     * never added and the share-history action item is removed from the options menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareTextEnabled = true;
    private boolean shareHistoryEnabled = false;

    boolean pendingUpdate = false;

    /**
     * Set true in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;

    /**
     * Holds the list view state from onRestoreInstanceState until onResume applies it once and
     * clears it.
     */
    private Parcelable listState;

	/**
	 * When true the playlist goes through the playlist manager: onStop saves it and onRestart
	 * reloads or re-expands it; the value survives recreation under "PlaylistIsExpandable".
	 */
	private boolean playlistExpandable;

	/**
	 * True means a refresh spinner was requested while no refresh menu item existed yet;
	 * onCreateOptionsMenu shows the spinner once the item is found.
	 */
	private boolean refreshProgressShown;

	/**
	 * Decides whether the refresh item stays in the options menu; it is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Null until the options menu is built, and null again whenever the refresh item is removed
	 * from it.
	 */
	private MenuItem refreshItem;

	/**
	 * When true, onPrepareDialog fills the info dialog, and onCreate loads the saved playlist with
	 * a maximum age of 0.
	 */
	boolean showingTrackInfo;

    /**
     * The item whose info is being fetched; set before the progress dialog is shown, saved as
     * "GettingTrackInfo", and cleared if its asset cannot be opened or the activity is destroyed.
     */
    AudioItem trackItem;

    /**
     * The running track-info task; onDestroy cancels it with interruption allowed.
     */
    TrackInfoTask trackInfoTask;

    /**
     * A new loader is started at the end of every refreshList call; onStop cancels the most recent
     * one.
     */
    private CacheRefreshTask7 trackInfoLoader;

    /**
     * The five trackInfo strings feed the info dialog; a null or empty value hides that section's
     * heading, divider and text.
     */
    String trackInfoTitle;

    String trackInfoArtist;

    String trackInfoShoutcast;

    String trackInfoAlbum;

    String trackInfoYear;

    String trackInfoDescription;

    /**
     * Scroll offset of the info dialog, saved under "TrackInfoScrollY" and restored with a default
     * of 0.
     */
    int trackInfoScrollY;

    /**
     * When true, refreshList may start track 0 once a playlist and the service are both available,
     * and then clears it; onCreate resets it to false.
     */
    boolean pendingRefresh;

    /**
     * Null until a playlist is built from resources or delivered by the playlist manager; the
     * manager's broadcasts replace it wholesale.
     */
    Playlist playlist;

    // Offset added to list positions to get playlist indexes.
    private int listOffset;

    /**
     * Last text put in the track title view; kept even when the view is missing so it can be saved
     * under "StatusText" and compared with the no-track string.
     */
    String statusText;

    /**
     * Looked up lazily with findViewById and cached; onCreate wires click listeners to all three.
     */
    private ImageButton playButton, pauseButton, stopButton;
    private TextView statusView;

    private ImageView backgroundImage;

    /**
     * Inflated only when the info dialog is first created, so readers check it for null.
     */
    private View trackInfoView;

    /**
     * Display rotation read in onCreate; stays -1 when no display is available.
     */
    private int lastRotation = -1;

    // Timer for updating progress indicator during streaming audio playback.
    Runnable progressRunnable = new ProgressUpdateRunnable9(this);

    /**
     * Created with the activity on the UI thread, so the runnables posted for track-info errors
     * run on that thread.
     */
    private final android.os.Handler uiHandler = new android.os.Handler();

    /**
     * Looked up lazily; onStop drops seekBar so the next Stopped broadcast looks it up again.
     */
    TextView timeView;
    SeekBar seekBar;

    /**
     * The service receiver starts the ticker when the player reports Paused and stops it on
     * Stopped, Preparing and Playing.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkIndicatorRunnable2(this));

    private ServiceConnection serviceConnection = new AudioServiceConnection9(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection25(this);

    /**
     * Group ids for context-menu entries; each entry's item id is the list row position, and
     * onContextItemSelected switches on the group to pick the action.
     */
    final class ContextMenuGroup {

    	private ContextMenuGroup() {}

    	// General context menu actions,
    	static final public int RINGTONE = 1;
    	static final public int NOTIFICATION = 2;
    	static final public int ALARM = 3;
    	static final public int SHARE = 4;
    	static final public int INFO = 6;

    	// Internal actions.
    	static final public int DOWNLOAD_FOREGROUND = 11;
    	static final public int DOWNLOAD_BACKGROUND = 12;
    	static final public int DOWNLOAD_CANCEL = 13;
    	static final public int DELETE_CACHE = 19;

    	// Player actions.
    	static final public int PLAY = 14;
    	static final public int PLAY_SELECTED = 15;
    	static final public int PAUSE = 16;
        static final public int STOP = 17;
        static final public int USE_AS_CURRENT_PLAYER = 18;
    }

    /**
     * Gets a description of the track for share text and status lines.
     * @param item Item to get track info for.
     * @return "Listening to" text built from the item's title, metadata and URI.
     */
    private String getTrackText(final AudioItem item) {
        // Builds "title (artist, album, year)" using only the parts that are non-empty, falls back
        // to the URI when there is no title, and passes the result through the listening_to
        // format. For title "Song", artist "A", no album and year "1999" the text is "Song (A,
        // 1999)"; with only album "B" it is "Song (B)"; with no metadata it is just "Song".
        String trackText;
        if (item != null) {
            String streamTitle = item.getTitle();
            if (streamTitle != null && streamTitle.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Append whatever metadata is present.
                if (hasArtist || hasAlbum || hasYear) {
                    trackText = streamTitle + " (";
                    if (hasArtist) {
                        trackText += artist;
                        if (hasAlbum) {
                            trackText += ", " + album;
                        }
                        if (hasYear) {
                            trackText += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        trackText += album;
                        if (hasYear) {
                            trackText += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        trackText += year;
                    }
                    trackText += ")";
                }
                else {
                    trackText = streamTitle;
                }

                // Items flagged for URI sharing get the URI appended after a space, so "Song (A)"
                // becomes "Song (A) " followed by the URI.
                if (item.shouldShareUri()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += item.getUri();
                }
            }
            else {
                // Fall back to the item's URI if it is not empty.
                final String itemTitle = item.getUri();
                // With no title, a non-empty URI stands in for the whole text; otherwise the text
                // is empty and only the format string remains.
                if (itemTitle != null && itemTitle.length() > 0) {
                    trackText = item.getUri();
                }
                else {
                    trackText = "";
                }
            }
        }
        else {
            trackText = "";
        }

        return getString(R.string.listening_to, trackText);
    }

    /**
     * Needs mounted external storage, a loaded playlist and a valid position, and refuses live
     * streams; the plain ringtone type also needs telephony, while notification and alarm sounds
     * do not. The work is handed to SetRingtoneService with the item, the playlist folder and the
     * type, and its outcome comes back as RINGTONE_SET or ERROR broadcasts.
     */
    private void setRingtone(final int position, final int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				// An out-of-range position leaves item null and ends in the could-not-get-item
				// toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
					else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
    }

    private void loadPlaylist(final long maxAgeMillisecs) {
		// Asks the playlist manager to load the saved JSON file if it is younger than
		// maxAgeMillisecs; the answer arrives as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which
		// makes the receiver expand the playlist from resources instead.
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56895.PlaylistManager.action.LOAD", null, this, Radio56895_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56895_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
    }

    /**
     * Shows the current playlist, restores the saved scroll position, optionally starts playback,
     * then starts a fresh CacheRefreshTask7 tied to this activity. A null list view skips all of
     * it.
     */
    private void refreshList(final ListView listView) {
    	if (listView != null) {
			// The adapter is created once and afterwards only receives the new playlist, so the
			// list keeps its adapter across reloads.
			if (getListAdapter() == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56895);
				setListAdapter(playlistAdapter);
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null) {
				// Reads the first visible row and its pixel offset written by saveListState, both
				// defaulting to 0 so a first run starts at the top.
				int index = sharedPreferences.getInt("listIndex", 0);
		        int top = sharedPreferences.getInt("listTop", 0);
		        getListView().setSelectionFromTop(index, top);
			}
		    // Only when a refresh is pending: playback starts at track 0 if the service is idle,
		    // or if it is active with a playlist that does not match this one; the flag is cleared
		    // in every case so this runs once.
		    if (pendingRefresh && playlist != null && audioService != null) {
		    	boolean needReload = !playlist.matches(audioService.getPlaylist());
		    	if (audioService.isIdle() || (audioService.isActive() && needReload)) {
		    		// Start playing the new playlist at the beginning.
		    		playTrack(0);
		    	}
		    	pendingRefresh = false;
			}
			trackInfoLoader = new CacheRefreshTask7();
			trackInfoLoader.radio = this;
			trackInfoLoader.execute();
    	}
    }

    /**
     * Applies the mode to this screen's playlist and to whatever playlist the service holds, then
     * stores its name under PLAYLIST_MODE with a synchronous commit. A null or empty message, as
     * the options-menu path passes, shows no toast.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		// The service's playlist is updated separately because it may be a different object from
		// this screen's playlist.
		Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
    }

    /**
     * Same pattern as setPlaylistMode, for the repeat mode: service first, then the local
     * playlist, then the REPEAT_MODE preference and an optional toast.
     */
    private void setRepeatMode(final RepeatMode mode, final String toastMessage) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}

		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
    }

    /**
     * Reuses one Toast so that quick successive messages replace each other; empty text shows
     * nothing.
     */
    private void showToast(final String text) {
    	if (text != null && text.length() > 0) {
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
    	}
    }

    /**
     * Shows play or pause, never both. Pause appears only when isPlaying is true and the service
     * holds this playlist; if the service is playing some other playlist, isPlaying is true but
     * play stays visible and pause hidden.
     */
    private void updatePlayButtons(final boolean isPlaying) {
    	boolean isPlayingPlaylist = (isPlaying && isServicePlayingPlaylist());
    	if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
    	if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
    }

    // The repeat mode the audio service takes along with this screen's playlist.
    static RepeatMode getPlaybackListener() {
    	return RepeatMode.OFF;
    }

    // Checks whether the cache service holds a file for the given URI.
    boolean isCached(final String uri) {
    	// False when the cache service is not bound or the URI is null or empty; otherwise it
    	// checks that a file exists at the path the cache service derives from the URI.
    	return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Expects a playlist index, not a list row, so callers add listOffset first; the adapter is
     * read at the same index, which assumes adapter positions match playlist indexes. It marks the
     * track current, hands the playlist to the service, clears any pending resume and sends the
     * play action with TRACK_INDEX.
     */
    void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentTrack(index);
		}
		// Check if items exists.
		final AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setResumePending(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
			startService(serviceIntent);
			// Dropping the cached title view makes the next updateProgress look it up again and
			// refill it with the service's now-playing text.
			statusView = null;
			// Bind to service if it wasn't previously bound.
			if (!serviceBound) {
				// Start listening service.
				bindRequested = true;
				// bindRequested stops onStart from issuing a second bind while this one is
				// pending; once bound, the UI is refreshed right away instead.
				bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				// Update UI and previous playing item.
				updateProgress();
			}
		}
    }

    /**
     * Hands a newly loaded playlist to the service while keeping its place. If the service's
     * playlist is a different object from this screen's and does not match the new one, the
     * service is left alone. Otherwise the current track is carried over: the service playlist's
     * index is kept if it still points at the item the service plays, else the new playlist is
     * searched for that item, first by item and then by URI.
     */
    private void mergePlaylist(final Playlist newPlaylist) {
    	if (audioService != null && newPlaylist != null) {
    		Playlist audioPlaylist = audioService.getPlaylist();
    		if (audioPlaylist != null) {
    			Playlist.prepareCompare();
    			if (!audioPlaylist.isIdentical((Object)playlist)) {
    				if (!audioPlaylist.matches(newPlaylist)) {
        				return;
    				}
    				// Use track that is currently being played or else use old playlist's selection.
    				int track = audioPlaylist.getCurrentTrack();
    				// Example: the old list's current index is 2 but the service has moved on to
    				// item X; indexOf(X) in the new list returns 5, so 5 becomes current; if
    				// neither search finds X the index stays -1.
    				if (track == -1 || !AudioItem.isSame(audioPlaylist.getItem(track), audioService.getCurrentItem())) {
    					// Track has changed since old playlist was made so search for new playlist entry for this track.
    					int restoredTrackIndex = -1;
    					AudioItem currentTrack = audioService.getCurrentItem();
    					if (currentTrack != null) {
    						restoredTrackIndex = newPlaylist.indexOf(currentTrack);
    						if (restoredTrackIndex == -1) {
    							// Fall back to searching by URI.
    							restoredTrackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
    						}
							track = restoredTrackIndex;
    					}
    					else {
    						track = -1;
    					}
    				}
    				// An index that is not valid in the new playlist leaves its current track
    				// unchanged.
    				if (newPlaylist.isValidIndex(track)) {
    					newPlaylist.setCurrentTrack(track);
    				}
    			}
				// The new playlist takes over the service's player state so the list can draw the
				// right playing or paused marker.
				newPlaylist.setPlayerState(audioService.getState());
    		}
    		// Reached whenever the service exists and the new playlist is non-null, including when
    		// the service held no playlist.
    		audioService.setPlaylist(newPlaylist);
    		audioService.syncPlaylist();
    	}
    }

    /**
     * Looks the time view up on first use; if the layout has none, the text is dropped.
     */
    void setTimeText(final String text) {
    	if (timeView == null) {
    		timeView = (TextView)findViewById(R.id.time_current);
    	}
    	if (timeView != null) {
    		timeView.setText(text);
    	}
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        String typeName;
        switch (ringtoneType) {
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    // Updates status string and field.
    private void setTrackTitle(final String newState) {
        // The text is stored before the view lookup so it is saved even when the view is not
        // available.
        statusText = newState;
        if (statusView == null) {
            statusView = (TextView)findViewById(R.id.track_title);
        }
        if (statusView != null) {
            statusView.setText(newState);
        }
    }

    /**
     * Builds an empty playlist descriptor, leaves it in the manager's static slot, and sends
     * EXPAND with the resource arrays of files, titles, descriptions and types plus the JSON file
     * name and SAVE_AFTER_EXPANDING. The spinner stays up until a PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING broadcast hides it.
     */
    final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56895.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56895_PlaylistManager.class);
		// Describe the playlist to expand.
		Playlist savedPlaylist = new PlaylistBuilder(this).setId("Radio56895/radio_playlist_339320_315366_56895").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
		// If the builder returns null, a toast explains and the list is redrawn from the existing
		// playlist.
		if (savedPlaylist != null) {
			// Hand the playlist to the manager for expanding.
			Radio56895_PlaylistManager.setCurrentPlaylist(savedPlaylist);

			// Expand playlist and save it afterwards.
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56895_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56895_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56895_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56895_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56895_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
    }

    /**
     * Takes the local playlist's mode first, then the service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
    	PlaylistMode mode = null;
    	if (mode == null) {
    		if (playlist != null) {
    			mode = playlist.getPlaylistMode();
    		}
    		else if (audioService != null) {
    			mode = audioService.getPlaylistMode();
    		}
    		else {
    			mode = PlaylistMode.SEQUENTIAL;
    		}
    	}
    	return mode;
    }

    /**
     * Saves the first visible row and the pixel top of its view, 0 when the list has no children;
     * a list scrolled 12 px into row 7 stores 7 and -12, which refreshList feeds back to
     * setSelectionFromTop. The playlist's player state and current track are stored too when a
     * playlist exists.
     */
    private void saveListState() {
    	int index = getListView().getFirstVisiblePosition();
    	View first = getListView().getChildAt(0);
    	int top = (first == null) ? 0 : first.getTop();
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
		        editor.putInt("listIndex", index);
		        editor.putInt("listTop", top);
		        if (playlist != null) {
			        editor.putString("playerState", playlist.getPlayerState().name());
			        editor.putInt("currentTrack", playlist.getCurrentTrack());
		        }
				editor.commit();
			}
		}
    }

    /**
     * True whenever the service holds a playlist that matches this one, whatever its play state;
     * most UI updates and all service broadcasts are gated on it.
     */
    final boolean isServicePlayingPlaylist() {
    	return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having telephony; otherwise any phone type other than
     * PHONE_TYPE_NONE does.
     */
    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Prefers the service's now-playing text, skipped when it is empty or equals the no-track
     * string, and appends the current item's URI if it is flagged for sharing. Without a current
     * service track it describes the playlist's current item, and an empty result falls back to
     * the app title.
     */
    private Intent createShareIntent() {
    	String trackText = "";
    	// This branch uses whatever the service is playing, even when it comes from a different
    	// playlist.
    	if (audioService != null && audioService.hasCurrentTrack()) {
    		final String stateString = audioService.getNowPlayingText();
    		if (stateString != null && stateString.length() > 0 && !stateString.equals(getString(R.string.no_track))) {
    			trackText = getString(R.string.listening_to, stateString);
    		}
	        final AudioItem current = audioService.getCurrentItem();
	        if (current != null && current.shouldShareUri()) {
	        	if (trackText.length() > 0) {
	        		trackText += " ";
	        	}
	        	trackText += current.getUri();
	        }
    	}
    	else {
        	if (playlist != null && playlist.getCurrentTrack() != -1) {
    			trackText = getTrackText(playlist.getCurrentItem());
        	}
    	}
    	// Fall back to the app title.
    	if (trackText.length() == 0) {
    		trackText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
    	}
    	// Create share intent.
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);
	    return shareIntent;
    }

    /**
     * Shows the refresh progress circle.
     */
    private void showRefreshProgress() {
        // With the menu item present the spinner is shown at once and the pending flag cleared;
        // otherwise only the flag is set for onCreateOptionsMenu to act on.
        if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Reset pending refresh.
			refreshProgressShown = false;
        }
        else {
        	// Track that refresh should be started when refresh action is added.
            refreshProgressShown = true;
        }
    }

    /**
     * Hides the refresh progress circle.
     */
    final void hideRefreshProgress() {
    	// Clears the pending flag even when there is no item, so a later menu build does not bring
    	// the spinner back.
    	if (refreshItem != null) {
	        refreshItem.setActionView(null);
    	}
        refreshProgressShown = false;
    }

    /**
     * Updates track progress.
     */
    final void updateProgress() {
    	// Does nothing unless the service holds this playlist. The title is filled only when the
    	// view is not cached yet, that is after creation, after onStop, or after playTrack dropped
    	// it.
    	if (audioService != null && isServicePlayingPlaylist()) {
		    if (audioService.hasCurrentTrack()) {
		    	if (statusView == null) {
		    		setTrackTitle(audioService.getNowPlayingText());
		    	}
		    	int seekPosition = audioService.getPosition();
		        // A position of -1 means none is known and shows as "0:00".
		        if (seekPosition != -1) {
		        	setTimeText(TimeFormatter.format(seekPosition));
		        }
		        else {
		        	setTimeText("0:00");
		        }

	    	    if (audioService.isPlaying() && timeView != null) {
	    	        // Removing before posting keeps at most one pending progress update,
	    	        // rescheduled every 1000 ms while playing.
	    	        timeView.removeCallbacks(progressRunnable);
	    	        timeView.postDelayed(progressRunnable, 1000L);
	    	    }
		    }
		    else {
		    	setTimeText("0:00");
		    }
		    updatePlayButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
		// The intent carries only the file name, so the playlist itself goes through the manager's
		// static slot, set before the service is started.
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56895.PlaylistManager.action.SAVE", null, this, Radio56895_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56895_playlist.json");
		Radio56895_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
    	// The tracker is told before the default handling, which may finish the activity.
    	LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
    	if (view != null) {
    		final int id = view.getId();
    		if (id == R.id.play) {
                // Play hands this playlist to the service and plays its current track, or index 0
                // without a playlist, with player type 3, the same type onStart binds with.
                if (audioService != null) {
                	audioService.setPlaylist(playlist);
                	audioService.syncPlaylist();
                    // Issue play command.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentTrack() : 0);
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(intent);
               }
    		}
            else if (id == R.id.pause) {
        		// Pause and stop are sent whenever the service is bound, whatever playlist it is
        		// playing.
        		if (audioService != null) {
        			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        		}
            }
            else if (id == R.id.stop) {
        		if (audioService != null) {
        			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            	}
        	}
    		else if (id == R.id.prev) {
    			// While the service holds this playlist it moves to the previous track; otherwise
    			// only the local selection moves and the list is redrawn, without starting
    			// playback.
    			if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
    			}
    			else {
	    			if (playlist != null) {
	    				playlist.previous();
	    				BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
	    				if (listAdapter != null) {
	    					listAdapter.notifyDataSetChanged();
	    				}
	    			}
	    			else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
    			}
    		}
    		else if (id == R.id.next) {
    			if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
    			}
    			else {
	    			if (playlist != null) {
	    				// The local advance is tagged MANUAL to mark it as a user step rather than
	    				// the end of a track.
	    				playlist.next(AdvanceReason.MANUAL);
	    				BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
	    				if (listAdapter != null) {
	    					listAdapter.notifyDataSetChanged();
	    				}
	    			}
	    			else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
    			}
    		}
    		else if (id == R.id.indicator_shuffle_box) {
    			// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches
    			// to SEQUENTIAL.
    			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
    				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
    			}
    			else {
    				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
    			}
    		}
    		else if (id == R.id.indicator_repeat_box) {
    			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the
    			// mode counts as OFF, so the first tap selects ONE_TRACK.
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
    			}
    		}
    	}
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean result = true;
        // The item id is the raw list row set by onCreateContextMenu, and listOffset is added once
        // here: with an offset of 2, row 3 acts on playlist index 5. An id of -1 goes to the
        // default handling.
        final int position = item.getItemId();
        if (position != -1) {
        	final int contextPosition = listOffset + position;
            switch (item.getGroupId()) {
            case ContextMenuGroup.INFO:
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(contextPosition);
                        if (audioItem != null) {
                        	audioItem.getType().isStream();
                        	// Track info is loaded when the progress dialog is prepared.
                        	trackItem = audioItem;
                        	showDialog(3);
                        }
                    }
                }
                break;
            case ContextMenuGroup.SHARE:
            	// Builds share text for the chosen item rather than the playing one, with the app
            	// title as fallback, and shows a toast when there is no playlist or no item.
            	if (shareTextEnabled) {
                    Intent shareIntent = null;
        		    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(contextPosition);
                        if (audioItem != null) {
                            String trackText = getTrackText(audioItem);
                            // Fall back to the app title.
                            if (trackText.length() == 0) {
                        		trackText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                            }
                        	// Create intent.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
        		    }
		    	else {
	    	    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
        		    // Launch share intent.
        		    if (shareIntent != null) {
                	startActivity(shareIntent);
            }
                }
                break;
            case ContextMenuGroup.DOWNLOAD_BACKGROUND:
            	if (playlist != null) {
            		final AudioItem audioItem = playlist.getItem(contextPosition);
            		// Downloads apply only to downloadable items that are not streams; background
            		// and foreground downloads differ only in the last flag of the direct call and
            		// in the AUTOPLAY extra of the intent.
            		if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isStream()) {
	            		if (cacheService != null) {
	            			// Call service directly.
	                    	cacheService.download(audioItem.getUri(), false, false);
	            		}
	            		else {
	                    	// Call cache service via intent.
		            		Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		            		intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
		            		intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
		                    startService(intent);
	            		}
            		}
	            }
	            break;
            case ContextMenuGroup.DOWNLOAD_FOREGROUND:
            	if (playlist != null) {
            		final AudioItem audioItem = playlist.getItem(contextPosition);
            		if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isStream()) {
	            		if (cacheService != null) {
	            			// Call service directly.
	                    	cacheService.download(audioItem.getUri(), false, true);
	            		}
	            		else {
	                    	// Call cache service via intent.
		            		Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		            		intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
		            		intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
		                    startService(intent);
	            		}
            		}
	            }
	            break;
            case ContextMenuGroup.DOWNLOAD_CANCEL:
            	// Cancelling needs a bound cache service, since no intent fallback exists for it.
            	if (playlist != null && cacheService != null) {
            		final AudioItem audioItem = playlist.getItem(contextPosition);
            		if (audioItem != null) {
            			// Call service directly.
            			cacheService.cancelDownload(audioItem.getUri());
            		}
            	}
            	break;
            case ContextMenuGroup.DELETE_CACHE:
            	if (playlist != null) {
            		final AudioItem audioItem = playlist.getItem(contextPosition);
            		if (audioItem != null) {
	            		if (cacheService != null) {
	            			// Call service directly.
	                    	cacheService.deleteCache(audioItem.getUri());
	            		}
	            		else {
	                    	// Call cache service via intent.
		            		Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		            		intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
		                    startService(intent);
	            		}
            		}
            	}
	            break;
            case ContextMenuGroup.PLAY:
            	playTrack(contextPosition);
            	break;
            // Both play groups start the chosen track the same way.
            case ContextMenuGroup.PLAY_SELECTED:
            	playTrack(contextPosition);
            	break;
            case ContextMenuGroup.PAUSE:
	            if (audioService != null && playlist != null) {
		            // Pause and stop act only when the service holds this playlist and the chosen
		            // row is its current track; the action still goes to the service as an intent.
		            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentTrack(contextPosition)) {
		            	audioService.syncPlaylist();
		            	audioService.setResumePending(false);
	        			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	        			startService(intent);
	            	}
	            }
            	break;
            case ContextMenuGroup.STOP:
	            if (audioService != null && playlist != null) {
		            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentTrack(contextPosition)) {
		            	audioService.syncPlaylist();
		            	audioService.setResumePending(false);
		    			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    			startService(intent);
		        	}
	            }
            	break;
            case ContextMenuGroup.RINGTONE:
            	// The ringtone, notification and alarm actions each run only while their switch is
            	// on, and setRingtone repeats its own checks.
            	if (ringtoneEnabled) {
            		setRingtone(contextPosition, RingtoneManager.TYPE_RINGTONE);
            	}
            	break;
            case ContextMenuGroup.NOTIFICATION:
            	if (notificationEnabled) {
            		setRingtone(contextPosition, RingtoneManager.TYPE_NOTIFICATION);
            	}
            	break;
            case ContextMenuGroup.ALARM:
            	if (alarmEnabled) {
            		setRingtone(contextPosition, RingtoneManager.TYPE_ALARM);
            	}
            	break;
            case ContextMenuGroup.USE_AS_CURRENT_PLAYER:
	            if (audioService != null && playlist != null) {
	            	boolean success;
	            	// For the track the service is on, the player is reset and its cached progress
	            	// zeroed; for any other track only the cached progress is zeroed, which needs
	            	// the cache service. The list is redrawn only when something changed.
	            	if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentTrack(contextPosition)) {
	            		audioService.syncPlaylist();
	            		audioService.setResumePending(false);
	            		audioService.resetPlayer();
			            if (cacheService != null) {
			            	final String audioPath = playlist.getUri(contextPosition);
			        		cacheService.setProgress(audioPath, 0);
			            }
			            success = true;
			        }
	            	else if (cacheService != null) {
	            		final String audioPath = playlist.getUri(contextPosition);
	            		cacheService.setProgress(audioPath, 0);
	            		success = true;
	            	}
	            	else {
	            		success = false;
	            	}
	            	if (success) {
		                BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
		                if (listAdapter != null) {
		                	listAdapter.notifyDataSetChanged();
		                }
	            	}
		        }
            	break;
            default:
                result = super.onContextItemSelected(item);
                break;
            }
        }
        else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The playback controls are inflated into the stub from radio_controls; NO_ID keeps the id
        // given in that layout instead of replacing it.
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(View.NO_ID);
			View view = viewStub.inflate();
			if (view == null) {
				viewStub.setVisibility(View.GONE);
			}
			else {
	            TextView trackTitle = (TextView)view.findViewById(R.id.track_title);
	            if (trackTitle != null) {
					try {
						// An unparsable color leaves the default text color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Keep the default color if the value can't be parsed.
					}
	            }
			}
        }
        // Only play, pause and stop get this activity as click listener here.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
			playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
			stopButton.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.configure(actionBar, false, themeHelper.usesLogo(this, "list"));
        	ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Registering the list makes long presses call onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56895_background_image);
        }
		// Semi-transparent frosting over the background image.
        View view = findViewById(R.id.background_frosting);
        if (view != null) {
        	view.setBackgroundColor(0x7f333333);
        }
        boolean needInfoTask = false;
        // After recreation the dialog and title state come back from the bundle; needInfoTask is
        // true when the info dialog was showing or an item was still being fetched.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            needInfoTask = showingTrackInfo;
            AudioItem trackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
            trackItem = trackInfo;
            if (trackInfo != null) {
            	needInfoTask = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
            	setTrackTitle(statusText);
            }
            refreshProgressShown = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingRefresh = false;
        // A load already running in the manager, for example across a rotation, is left alone
        // instead of being started again.
        if (!Radio56895_PlaylistManager.isLoading(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio56895_track_types, R.array.Radio56895_track_files);
			// Expandable playlists load the saved JSON file with a maximum age of 86400000 ms (24
			// × 60 × 60 × 1000, one day), or 0 when track info must be restored; others are built
			// straight from the resource arrays and shown at once.
			if (playlistExpandable) {
	        	// Specify refresh option so user can fetch latest info.
	        	needRefreshAction = true;
				// Load saved playlist if less than 1 day old.
				loadPlaylist((showingTrackInfo || needInfoTask) ? 0 : 86400000L);
			}
			else {
				// Set up new playlist using simple loader.
		        playlist = new PlaylistBuilder(this).setId("Radio56895/radio_playlist_339320_315366_56895").setTracks(this, R.array.Radio56895_track_files, R.array.Radio56895_track_titles,
		            		R.array.Radio56895_track_descriptions, R.array.Radio56895_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
		        refreshList(listView);
        	}
        }
        else {
        	// On a fresh start during a running load the flags are recomputed; after recreation
        	// they already came from the bundle.
        	if (savedInstanceState == null) {
        		// Re-evaluate whether playlist is expandable.
        		playlistExpandable = Playlist.isExpandable(this, R.array.Radio56895_track_types, R.array.Radio56895_track_files);
        		// Specify refresh option so user can fetch latest info.
	        	needRefreshAction = playlistExpandable;
        	}
			// An expand still running keeps its spinner visible on the new instance.
			if (Radio56895_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
        }
        // Volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		AnalyticsHelper.start(this);

		final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is built only for a valid playlist index; the item id of each entry is the raw
        // row, and the group id selects the action in onContextItemSelected.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int contextPosition = info.position + listOffset;
        if (playlist != null) {
	        if (playlist.isValidIndex(contextPosition)) {
				final AudioItem audioItem = playlist.getItem(contextPosition);
				if (audioItem != null) {
					// Show the track title and offer track info.
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(ContextMenuGroup.INFO, info.position, 0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry also requires telephony, matching the check in setRingtone.
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(ContextMenuGroup.RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(ContextMenuGroup.NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(ContextMenuGroup.ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareTextEnabled) {
					menu.add(ContextMenuGroup.SHARE, info.position, 0, R.string.audio_context_menu_share);
				}
	        }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dlg;
        switch (id) {
        case 0:
            // Id 0 comes from DialogFactory, 2 is the track info dialog and 3 the progress dialog
            // shown while info loads; other ids go to the default handling.
            dlg = DialogFactory.create(this);
            break;
        case 2:
            {
                // Track info dialog.
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll offset.
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                dlg = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ServiceDialogClickListener(this)).setOnCancelListener(new ServiceDialogCancelListener(this)).create();
            }
            break;
        case 3:
        	{
	            // Progress dialog shown while track info is loaded.
	            ProgressDialog progress = new ProgressDialog(this);
	            progress.setMessage(getString(R.string.getting_track_info));
	            progress.setIndeterminate(true);
	            progress.setOnCancelListener(new ServiceCancelTaskDialogListener(this));
	            dlg = progress;
        	}
            break;
        default:
            dlg = super.onCreateDialog(id);
            break;
        }
        return dlg;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
    	MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// With share history on, the share action provider receives a history file and the current
		// share intent; otherwise the share item is removed.
		if (shareHistoryEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = createShareIntent();
				shareActionProvider.setShareIntent(shareIntent);
            }
		}
		else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is remembered so spinners can be shown later, and a spinner requested
		// before the menu existed is applied now.
		if (needRefreshAction) {
	    	refreshItem = menu.findItem(R.id.refresh);
	        if (refreshProgressShown) {
	        	showRefreshProgress();
	        }
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// Cancelling with interruption stops a fetch whose results would otherwise arrive after
		// the activity is gone.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
        trackItem = null;
        audioService = null;
        // Clearing both drawables releases the background bitmap along with the view.
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
    	// List rows become playlist indexes by adding listOffset; a negative result starts
    	// nothing.
    	int realPosition = listOffset + position;
    	// Play track if list item index is valid.
    	if (realPosition >= 0) {
    		playTrack(realPosition);
    	}
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	boolean result = false;
        // Cases that leave result false, such as the shuffle items, continue to ActionBarHelper
        // and then the default handling.
        switch (item.getItemId()) {
        case R.id.stop:
    		if (audioService != null) {
    			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        	}
        	result = true;
        	break;
        case R.id.refresh:
			// Save list state so scroll position can later be restored after expanding playlist.
        	saveListState();
        	expandPlaylist();
        	result = true;
            break;
        case R.id.share:
        	startActivity(createShareIntent());
        	result = true;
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
    	    	result = true;
        	}
        	break;
        case R.id.repeat_mode_single:
        	if (playlist != null) {
    	    	setRepeatMode(RepeatMode.ONE_TRACK, null);
    	    	result = true;
        	}
        	break;
        case R.id.repeat_mode_all:
        	if (playlist != null) {
    	    	setRepeatMode(RepeatMode.ALL_TRACKS, null);
    	    	result = true;
        	}
        	break;
        case R.id.goto_current_track:
        	if (playlist != null) {
        		AudioService service = audioService;
        		// Scrolls to the service's current track only when the service holds this playlist
        		// and the index is valid; any other case shows the no-current-track toast.
        		if (service != null && isServicePlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
        			getListView().setSelection(playlist.getCurrentIndex() - listOffset);
        			result = true;
        			break;
        		}
        	}
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	result = true;
        	break;
        }
        if (!result) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
            	result = true;
            }
        	if (!result) {
	            result = super.onOptionsItemSelected(item);
        	}
        }
        return result;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
    	// Saving on every pause keeps the scroll position current for the next refreshList.
    	saveListState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The info dialog is filled only while info is shown and its view exists; each of the five
        // sections is shown with its text or hidden whole when its value is null or empty, and a
        // missing title falls back to track_has_no_title.
        if (id == 2) {
        	if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    	titleText.setText(trackInfoTitle);
                    }
                    else {
                    	titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
                }
                else {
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
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
                }
                else {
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
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
                }
                else {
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
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
                }
                else {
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
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
                        // Scroll to saved position or top if new.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollOffsetRunnable2(this, scrollView));
                        }
                    }
                }
                else {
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
        else if (id == 3) {
        	// Streams are queried remotely by URI; assets are read from a file descriptor; other
        	// items go to a second remote task. A missing item posts the error runnable instead.
        	if (trackItem != null) {
	    		AudioItem trackItemCopy = trackItem;
	            if (trackItemCopy.getType().isStream()) {
	            	trackItem = trackItemCopy;
		            StreamInfoCallback2 infoParser = new StreamInfoCallback2(this, trackItemCopy);
					RemoteInfoTask streamTask = new RemoteInfoTask(infoParser);
					trackInfoTask = streamTask;
					streamTask.execute(trackItemCopy.getUri());
	            }
	            else {
	            	trackItem = trackItemCopy;
		            ServiceMetadataCallback metaParser = new ServiceMetadataCallback(this, trackItemCopy);
	            	if (trackItemCopy.isAsset()) {
	            		AssetInfoTask assetTask = new AssetInfoTask(metaParser);
		            	trackInfoTask = assetTask;
	            		try {
							String assetPath = trackItemCopy.getUri();
							// A non-empty playlist folder is prefixed to the asset name: folder
							// "audio" and URI "a.mp3" open "audio/a.mp3", while an empty or null
							// folder opens "a.mp3".
							String path = (playlist != null) ? playlist.getFolder() : null;
							if (!("".equals(path)) && path != null) {
								assetPath = path + '/' + assetPath;
							}
	            			AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetPath);
	            			assetTask.execute(assetFileDescriptor);
						}
						catch (IOException e) {
							// On failure the task and item are cleared before posting the update,
							// so no stale fetch is saved or cancelled later.
							e.printStackTrace();
							// Reset fields if there is a problem making asset info task.
							trackInfoTask = null;
							trackItem = null;
			        		if (uiHandler != null) {
			        			uiHandler.post(new RadioServiceUpdateTask(this, trackItemCopy));
			        		}
						}
	            	}
	            	else {
	            		RemoteInfoTask2 streamTask = new RemoteInfoTask2(metaParser);
		            	trackInfoTask = streamTask;
		            	streamTask.execute(trackItemCopy.getUri());
	            	}
	            }
        	}
        	else if (uiHandler != null) {
        		uiHandler.post(new ServiceTrackInfoErrorRunnable(this));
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
    	// Only expandable playlists are refreshed on return; an EXPANDED status expands again, a
    	// SAVED one reloads the file if it is under one day old.
    	if (playlistExpandable) {
    		LifecycleTracker.onRestart();
    		PlaylistStatus status = Radio56895_PlaylistManager.readStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		}
    		else if (status == PlaylistStatus.SAVED) {
    			// Load saved playlist if less than 1 day old.
    			loadPlaylist(86400000L);
    		}
    		// Do nothing if in load or save state so that those operations are not interrupted.
    	}
    }

    @Override
    protected void onRestoreInstanceState(final Bundle state) {
    	super.onRestoreInstanceState(state);
        // Held until onResume applies it to the list.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared so a later resume does not jump back to an old position.
        if (listState != null) {
        	getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set just before the framework gathers non-configuration state.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here are those onCreate and onRestoreInstanceState read back; the info
        // scroll offset is saved only while the info dialog is showing and its view exists.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackItem != null) {
        	outState.putParcelable("GettingTrackInfo", trackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                	trackInfoScrollY = scrollView.getScrollY();
                	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressShown);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        // The default play mode is reread on each start, so a preference change applies when the
        // screen comes back.
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        // Bind to the audio service if not already bound.
        if (!serviceBound && !bindRequested) {
            // Start listening service.
            bindRequested = true;
            // The bind intent carries player type 3, the same type the play button sends.
            Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound whenever serviceReady is false.
        if (!serviceReady) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            // Receives state, now-playing text, position, track and error broadcasts from the
            // audio service for as long as the screen is started.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev315366.app339320.Radio56895.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56895.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56895.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56895.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56895.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Brings the time text, title and buttons up to date with a service that kept running
        // while the screen was stopped.
        updateProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
		// A save already in progress is left alone and not started again.
		if (playlistExpandable && !Radio56895_PlaylistManager.isSaving(this)) {
			// Don't interrupt a save in progress.
			savePlaylist();
		}
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
        // Unbinding also clears bindRequested so the next onStart binds again.
        if (serviceBound) {
        	unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (serviceReady) {
            unbindService(cacheConnection);
            serviceReady = false;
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
		// Stops the once-per-second progress updates while nothing is visible.
		if (timeView != null) {
			timeView.removeCallbacks(progressRunnable);
		}
		// Dropping the cached views makes the next update look them up again; hiding the spinner
		// also clears any pending spinner request.
		statusView = null;
        seekBar = null;
		hideRefreshProgress();
        LifecycleTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    	AudioService service = audioService;
    }

    /**
     * Its onReceive ignores every intent.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

    	Radio56895 radio;

    	@Override
    	public void onReceive(final Context context, final Intent intent) {
    		// Cache broadcasts need no handling in this activity.
    	}
    }

    /**
     * Broadcast receiver for messages from the audio service.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

    	final Radio56895 radio;

    	public AudioServiceReceiver(final Radio56895 radio) {
    		super();
    		this.radio = radio;
    	}

    	@Override
    	public void onReceive(final Context context, final Intent intent) {
    		String action = intent.getAction();
    		// Every broadcast is ignored unless the service holds this screen's playlist. The
    		// STATE extra must be the name of a PlayerState constant, since valueOf throws for any
    		// other string.
    		if (this.radio.isServicePlayingPlaylist()) {
    			if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
    				String stateString = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
    				int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
    				PlayerState playerState = PlayerState.valueOf(stateString);
    				switch (playerState) {
    				case Stopped:
    					// Reset progress bar.
    					if (radio.seekBar == null) {
    						radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
    					}
    					if (radio.seekBar != null) {
    						radio.seekBar.setProgress(0);
    					}
    					radio.setTimeText("0:00");
    					radio.updatePlayButtons(false);
    					if (radio.progressTicker != null && radio.timeView != null) {
    						radio.progressTicker.stop();
    						radio.timeView.setVisibility(View.VISIBLE);
    					}
                		if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                			// Clear out old track info if it is no longer valid.
                			radio.setTrackTitle("");
                		}
    					break;
    				case Preparing:
    		        	// Preparing shows the service's now-playing text and the pause button, and
    		        	// resets the seek bar and time to zero.
    		        	if (radio.audioService != null) {
    		        		String stateString2 = radio.audioService.getNowPlayingText();
        					radio.setTrackTitle(stateString2);
    		        	}
    					radio.updatePlayButtons(true);
    					if (radio.progressTicker != null && radio.timeView != null) {
    						radio.progressTicker.stop();
    						radio.timeView.setVisibility(View.VISIBLE);
    					}
    					if (radio.seekBar != null) {
    						radio.seekBar.setProgress(0);
    					}
    					radio.setTimeText("0:00");
    					break;
    				case Playing:
    					// Playing restarts the once-per-second progress updates through
    					// updateProgress.
    					radio.updateProgress();
    					radio.updatePlayButtons(true);
    					if (radio.progressTicker != null && radio.timeView != null) {
    						radio.progressTicker.stop();
    						radio.timeView.setVisibility(View.VISIBLE);
    					}
    					break;
    				case Paused:
    					radio.updatePlayButtons(false);
    					if (radio.progressTicker != null) {
    						radio.progressTicker.start();
    					}
    					break;
    				default:
    					break;
    				}
    				// Every state change redraws the list so each row's play marker matches the
    				// new state.
    				BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
    				if (listAdapter != null) {
    					listAdapter.notifyDataSetChanged();
    				}
    			}
    			else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
    				// The seek bar is updated only if it has been looked up; the time text is
    				// updated either way.
    				if (radio.seekBar != null) {
    					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
    					radio.seekBar.setProgress(seekPosition);
    					radio.setTimeText(TimeFormatter.format(seekPosition));
    				}
    				else {
    					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
    					radio.setTimeText(TimeFormatter.format(seekPosition));
    				}
    			}
    			else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
    				// An empty now-playing text shows the no-track string; a non-empty one while
    				// the player is Stopped blanks the title unless it already shows the no-track
    				// string.
    				if (nowPlayingText == null || nowPlayingText.length() == 0) {
    					nowPlayingText = radio.getString(R.string.no_track);
    				}
    				else {
    					if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped) {
    						// Only update field if it is no longer set to 'no track text'.
    	            		if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
    	            			// Clear out old track info if it is no longer valid.
    	            			nowPlayingText = "";
    	            		}
    					}
    				}
    				radio.setTrackTitle(nowPlayingText);
    			}
    			else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
    				// Track changes need no handling here.
    			}
    			else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
    				// Error messages replace the title; a missing message changes nothing.
    				String stateString = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
    				if (stateString != null) {
    					radio.setTrackTitle(stateString);
    				}
    			}
    		}
    	}
    }

    public static class PlaylistManagerReceiver extends BroadcastReceiver {

    	final Radio56895 radio;

    	public PlaylistManagerReceiver(final Radio56895 radio) {
    		super();
    		this.radio = radio;
    	}

    	@Override
    	public void onReceive(final Context context, final Intent intent) {
    		String action = intent.getAction();
    		if ("com.mivorio.dev315366.app339320.Radio56895.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    			// Both values are taken before the playlist is swapped: serviceUsesPlaylist
    			// compares the service's playlist with the old one, true when it has none or it
    			// matches, and the mode read here is the old playlist's, which the new one keeps.
    			boolean serviceUsesPlaylist = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist)));
    			final RepeatMode repeatMode = RepeatMode.OFF;
    			final PlaylistMode playlistMode = radio.getPlaylistMode();
    			Playlist newPlaylist = Radio56895_PlaylistManager.getCurrentPlaylist();
    			if (newPlaylist != null) {
    				radio.playlist = newPlaylist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);
                    // After merging and redisplay the playlist is saved back, and the service gets
                    // it only if it was using this screen's list.
                    radio.mergePlaylist(radio.playlist);
    				radio.refreshList(radio.getListView());
    				radio.savePlaylist();
    				if (serviceUsesPlaylist) {
    		            radio.audioService.setPlaylist(radio.playlist);
    		            radio.audioService.syncPlaylist();
    				}
    			    radio.updateProgress();
    		        // A paused player restarts the ticker because no Paused broadcast arrives for
    		        // a playlist swap.
    		        if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
    		        	if (radio.progressTicker != null) {
    		        		radio.progressTicker.start();
    		        	}
    		        }
    			}
    	    }
    		else if ("com.mivorio.dev315366.app339320.Radio56895.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    			// A missing or too-old saved file is replaced by expanding from the resource
    			// arrays.
    			radio.expandPlaylist();
    	    }
    		else if ("com.mivorio.dev315366.app339320.Radio56895.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    			// Same handover as for a loaded playlist, without a save here because the expand
    			// request asked the manager to save afterwards; the spinner is hidden whether or
    			// not a playlist came back.
    			boolean serviceUsesPlaylist = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist)));
    			final RepeatMode repeatMode = RepeatMode.OFF;
    			final PlaylistMode playlistMode = radio.getPlaylistMode();
    			Playlist newPlaylist = Radio56895_PlaylistManager.getCurrentPlaylist();
    			if (newPlaylist != null) {
    				radio.playlist = newPlaylist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);
                    radio.mergePlaylist(newPlaylist);
    				radio.refreshList(radio.getListView());
    				if (serviceUsesPlaylist) {
    		            radio.audioService.setPlaylist(radio.playlist);
    		            radio.audioService.syncPlaylist();
    				}
    			}
    			radio.hideRefreshProgress();
    	    }
    		else if ("com.mivorio.dev315366.app339320.Radio56895.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    	    }
    		else if ("com.mivorio.dev315366.app339320.Radio56895.PlaylistManager.broadcast.ERROR".equals(action)) {
    			// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
    			// changes the UI, by hiding the spinner.
    			String message = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
    			if (message != null) {
    				switch (PlaylistStatus.valueOf(message)) {
    				case ERROR_EXPANDING:
    			    	radio.hideRefreshProgress();
    			    	break;
    				}
    			}
    		}
    	}
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver {

    	final Radio56895 radio;

    	public SetRingtoneReceiver(final Radio56895 radio) {
    		super();
    		this.radio = radio;
    	}

    	@Override
    	public void onReceive(final Context context, final Intent intent) {
    		// Both the RINGTONE_SET and ERROR results leave the screen as it is.
    		String action = intent.getAction();
    		// Ringtone results need no handling here.
    		if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		}
            else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
    		}
    	}
    }
}
