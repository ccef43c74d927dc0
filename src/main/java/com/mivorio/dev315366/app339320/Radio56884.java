/*
 * Runs the radio station's list screen: it shows a playlist built from resource arrays, sends
 * playback commands to a bound audio service and reacts to that service through broadcast
 * receivers. onStart binds the audio and cache services and registers three receivers, and onStop
 * undoes each of these, so bindings and receivers are live only between the two calls. Expandable
 * playlists are loaded or expanded by the playlist manager service, and its results come back as
 * broadcasts that replace the playlist field and sync it into the audio service. Scroll position,
 * modes and track-info dialog fields are kept in preferences or the instance-state bundle.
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

public class Radio56884 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled;
	/**
	 * Shared by all instances; onCreate uses it only to decide whether the action bar shows a
	 * logo.
	 */
	private static ThemeHelper themeHelper;
    private Radio56884$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Started by each refreshList call with a back-reference to this activity; onStop cancels it
     * and drops it.
     */
    private RadioCacheSyncTask22 loadTask;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it is reused for
     * theme updates and the fallback share title.
     */
    int themeId;
    /**
     * Track-info dialog fields: read from the saved bundle in onCreate, written back in
     * onSaveInstanceState and displayed by onPrepareDialog for dialog 2.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info progress dialog 3 is fetching; set from context-menu group 6, saved as
     * GettingTrackInfo and restored in onCreate.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    /**
     * True when the resource arrays describe an expandable playlist; the list then comes from the
     * playlist manager, is saved in onStop and is re-read in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList may start track 0 and then clears it; onCreate resets it to
     * false.
     */
    boolean pendingPlaylistSync;
    private boolean retainingInstance;
    /**
     * List scroll state held between onRestoreInstanceState and onResume, where it is applied once
     * and cleared.
     */
    private Parcelable savedListState;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when there is no
     * refresh action.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the menu existed; onCreateOptionsMenu carries it
     * out.
     */
    private boolean progressWhenActionReady;
    /**
     * Whether the refresh action stays in the options menu; it is set for expandable playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to get playlist indices, and subtracted to go back.
     */
    private int listOffset;
    Playlist playlist;
    private SourceType streamType;
    /**
     * Created on first use by showMessage and reused afterwards.
     */
    private Toast toast;
    PendingTask expandTask;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
	private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, kept even if no view was found; the receivers compare it
     * with the no-track string and it is saved as StatusText.
     */
    String statusText;
    private View trackInfoView;
    /**
     * Null until the audio service connection supplies it, and set back to null in onDestroy; most
     * methods check it before use.
     */
    AudioService audioService;
    private Radio56884$AudioServiceReceiver audioServiceReceiver;
    /**
     * Guards the cache-service binding: onStart binds cacheConnection while it is false, and
     * onStop unbinds while it is true and then resets it.
     */
    boolean audioServiceActive;
    AudioCacheService audioCacheService;
    private Radio56884$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * serviceBound is true while the audio connection is held; bindRequested stops onStart and
     * playTrack from binding again while a request is outstanding. onStop resets both once the
     * connection is released.
     */
    boolean serviceBound;
	private boolean bindRequested;
    /**
     * Context-menu features: the three sound options default to off and share to on.
     */
    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;
    private boolean shareEnabled;
    private boolean shareVisible;
	boolean dirty;
    /**
     * Created in the constructor, so it posts to the thread that built the activity;
     * onPrepareDialog uses it to defer the play and toast runnables.
     */
    private final Handler handler;
	private int lastRotation;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Blinks the elapsed time while paused; the receivers start and stop it.
     */
    ProgressTimer seekUpdater;
    /**
     * Posted one second ahead by updateNowPlaying and removed in onStop.
     */
    Runnable timeUpdater;

	static {
		enabled = true;
		themeHelper = new ThemeHelper();
	}

	/**
	 * Sets field defaults only; the two connections and both runnables are handed this activity as
	 * they are created.
	 */
	public Radio56884() {
		themeId = -1;
		streamType = SourceType.STREAM;
		toast = null;
		serviceBound = false;
		bindRequested = false;
		ringtoneEnabled = false;
		notificationSoundEnabled = false;
		alarmSoundEnabled = false;
		shareEnabled = true;
		shareVisible = false;
		dirty = false;
		handler = new Handler();
		lastRotation = -1;
		audioConnection = new RadioServiceConnection(this);
		cacheConnection = new RadioCacheServiceConnection2(this);
		seekUpdater = new ProgressTimer(new RadioBlinkRunnable2(this));
		timeUpdater = new RadioProgressRunnable(this);
	}

	/**
	 * Builds the share text for one item: the title, then album, year and extra info in
	 * parentheses joined by commas, then the URI when the item shares it. For example title
	 * "Song", no album, year "1999" and extra "Live" give "Song (1999, Live)". The result is
	 * always wrapped in the listening_to format string.
	 */
	private String describeItem(AudioItem item) {
        String description = "";

        if (item != null) {
            description = item.getTitle();
            if ((description != null) && (description.length() > 0)) {
                String album = item.getAlbum();
                String year = item.getYear();
                String preExisting = item.getExtraInfo();
                boolean haveAlbum = (album != null) && (album.length() > 0);
                boolean haveYear = (year != null) && (year.length() > 0);
                boolean haveExisting = (preExisting != null) && (preExisting.length() > 0);

                if (haveAlbum || haveYear || haveExisting) {
                    description += " (";
                    if (haveAlbum) {
                        description += album;
                        if (haveYear) {
                            description += ", " + year;
                        }
                        if (haveExisting) {
                            description += ", " + preExisting;
                        }
                    } else if (haveYear) {
                        description += year;
                        if (haveExisting) {
                            description += ", " + preExisting;
                        }
                    } else if (haveExisting) {
                        description += preExisting;
                    }
                    description += ")";
                }
                if (item.shareWithUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            } else {
                // No title: fall back to the URI, or to an empty description when that is missing
                // too.
                description = item.getUri();
                if ((description == null) || (description.length() <= 0)) {
                    description = "";
                } else {
                    description = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for ringtones, the device has telephony; each failed check
     * shows a long toast. Only when all pass is SetRingtoneService started with the item, the
     * playlist folder and the RingtoneManager type.
     */
    private void setSound(int position, int soundType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Playlist p = playlist;
            if (p != null) {
                AudioItem item = null;

                // An invalid index leaves item null, which the branch below reports as a selection
                // error.
                if (playlist.isValidIndex(position)) {
                    item = p.getItem(position);
                }
                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Let a service set the item as ringtone, notification or alarm sound
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        serviceIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing the age limit through;
	 * the answer comes back to the manager receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 * onCreate passes 86400000 or 0, and onRestart passes 0x5265c00, the same 86400000 written in
	 * hex.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.action.LOAD", null, this, Radio56884_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56884_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Shows the current playlist: the adapter is created on the first call and re-pointed at the
	 * playlist afterwards. The scroll position saved by savePlayerState is restored next; these
	 * keys live in getPreferences, a store separate from the named one used for the play modes.
	 */
	final void refreshList(ListView listView) {
		// A null list view skips the whole refresh, including the cache sync task.
		if(listView != null) {
			if(getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56884));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if(adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if(preferences != null) {
				// Both default to 0, so without a saved position the list starts at the top.
				int position = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}
			// A pending sync starts track 0 when the service has an auto-play pending, or when it
			// is idle and on a different playlist; the flag is cleared either way, so one request
			// acts at most once.
			if(pendingPlaylistSync && playlist != null && audioService != null) {
				boolean listeningToThisPlaylist = playlist.hasSameSource(audioService.getPlaylist());
				if(audioService.isAutoPlayPending() || (audioService.isIdle() && !listeningToThisPlaylist)) {
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
			// A fresh cache-sync task is started on every call and reaches this activity through
			// its radio field.
			loadTask = new RadioCacheSyncTask22();
			loadTask.radio = this;
			loadTask.execute();
		}
	}

	// Hands the given playlist to the audio service, keeping the track it is currently on
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.sameAs(playlist)) {
					if (!servicePlaylist.hasSameSource(newPlaylist)) {
						return;
					}
					int newIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when it points at the service's current
					// item; otherwise that item is searched for in the new list, first by equality
					// and then by URI. For instance, if the item at service index 4 now sits at
					// index 2 in the new list, indexOf yields 2.
					if ((newIndex == -1) || !AudioItem.areEqual(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {
						AudioItem oldAudioItem = audioService.getCurrentItem();
						if (oldAudioItem != null) {
							newIndex = newPlaylist.indexOf(oldAudioItem);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(oldAudioItem.getUri());
							}
						} else {
							newIndex = -1;
						}
					}
					// An index that was not found (-1) leaves the new list's own current index
					// untouched.
					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// Copies the service's player state so the new list reports the same state as the
				// service.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	// Whether the given uri has already been downloaded to the cache
	boolean isCached(String uri) {
		// False without a bound cache service or with a null or empty URI; otherwise it checks
		// whether the file at the service's cache path for the URI exists.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCachedFilePath(uri)).exists();
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, which may be
	 * separate objects, then stores its name under PLAYLIST_MODE with a synchronous commit. A
	 * non-empty message is shown as a toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String messageText) {
		if(playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist pl = null;
		if(audioService != null)
			pl = audioService.getPlaylist();
		if(pl != null)
			pl.setPlaylistMode(mode);
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if(preferences != null) {
			android.content.SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if(messageText != null && messageText.length() > 0)
			showMessage(messageText);
	}

	/**
	 * Same pattern as setPlaylistMode, except that the service gets the mode through its own
	 * setRepeatMode rather than through its playlist; the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String messageText)
	{
		if(audioService != null)
			audioService.setRepeatMode(mode);
		if(playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
		if(preferences != null)
		{
			android.content.SharedPreferences.Editor editor = preferences.edit();
			if(editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(messageText != null && messageText.length() > 0)
			showMessage(messageText);
	}

	/**
	 * One toast is reused, so a quick series of messages updates the same toast's text.
	 */
	private void showMessage(String messageText) {
		if (messageText != null && messageText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(messageText);
				toast.show();
			}
		}
	}

    /**
     * Shows pause only when playing is true and the service is on this playlist, and shows play
     * otherwise, so exactly one of the two is visible when both exist. The buttons are looked up
     * on first use and cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause;

        if (playing && isPlayingThisPlaylist()) {
            showPause = true;
        } else {
            showPause = false;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                // Play and pause are always opposite.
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
     * Moves the playlist to whichTrack, hands the playlist to the service, turns off auto-resume
     * and sends the play action with TRACK_INDEX. The list adapter must already be set, because
     * the item is read from it; nothing is sent when that item is null or no service is bound.
     */
    private void playTrack(int whichTrack) {
        if(playlist != null)
            playlist.setCurrentIndex(whichTrack);

        AudioItem selectedPlaylistItem = (AudioItem) getListAdapter().getItem(whichTrack);

        if((selectedPlaylistItem != null) && (audioService != null)) {
            Intent intent = null;
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoResume(false);
            intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", whichTrack);
            startService(intent);
            // Dropping the cached title view makes updateNowPlaying, which sets the title only
            // while this view is null, show the title for the new track.
            trackTitleView = null;
            // Without a binding the service is bound now; when a binding already exists, the
            // display is updated at once.
            if(!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else
            {
                updateNowPlaying();
            }
        }
    }

    void setElapsedTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when no title view exists, because the receivers and the saved
     * state rely on it.
     */
    void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

	/**
	 * Maps a RingtoneManager type to its display name; any other type throws
	 * IllegalArgumentException, so callers pass only the three constants.
	 */
	private String getSoundTypeName(int soundType) {
        String soundTypeName;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE :
                soundTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION :
                soundTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM :
                soundTypeName = getString(com.mivorio.dev315366.app339320.R.string.alarm_sound);
                break;
            default :
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return soundTypeName;
    }

	/**
	 * Builds a playlist without tracks that carries this screen's name, modes and class, makes it
	 * the manager's current playlist and sends EXPAND with the ids of the track resource arrays
	 * and a request to save afterwards. The refresh spinner shows until the manager receiver sees
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the builder returns null, a toast is
	 * shown and the list is redrawn with the current playlist.
	 */
	final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.action.EXPAND",  null, getApplicationContext(), Radio56884_PlaylistManager.class);
        Playlist pl = new PlaylistBuilder(this).setName("Radio56884/radio_playlist_339320_315366_56884").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setActivityClassName(getClass().getName()).build();

        if (pl != null) {
            Radio56884_PlaylistManager.setCurrentPlaylist(pl);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56884_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56884_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56884_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56884_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56884_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }
	
	/**
	 * Records the list's first visible row and that row's top pixel offset, which refreshList
	 * reads back with setSelectionFromTop; for example, row 12 scrolled 30 px out of view stores
	 * listIndex 12 and listTop -30. An empty list has no child, so the offset is 0. With a
	 * playlist, the player state name and current index are stored too.
	 */
	private void savePlayerState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstListView = getListView().getChildAt(0);
        int listTop = firstListView == null? 0 : firstListView.getTop();
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            android.content.SharedPreferences.Editor editor = preferences.edit();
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
	 * Compares by source rather than by identity, since the service may hold a different playlist
	 * object for the same list; false while either side is null.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean matches = false;
		if (audioService != null && playlist != null)
			matches = playlist.hasSameSource(audioService.getPlaylist());
		return matches;
	}

	/**
	 * Telephony is assumed when the telephony manager is unavailable; only PHONE_TYPE_NONE counts
	 * as none. The result hides the ringtone menu entry and refuses ringtone requests.
	 */
	private boolean hasTelephony() {
        boolean has = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if ((telephonyManager != null) && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
            has = false;
        }

        return has;
    }

    /**
     * Picks the share text in order: the service's now-playing text (unless it is the no-track
     * string) plus the URI if the item shares it; otherwise the playlist's current item through
     * describeItem; otherwise listening_to with the action bar title. The result is a plain-text
     * ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String listeningTo = "";
        if ((audioService != null) && (audioService.hasCurrentTrack())) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, trackTitle);
            }
            AudioItem trackItem = audioService.getCurrentItem();
            if ((trackItem != null) && (trackItem.shareWithUri())) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }
                listeningTo += trackItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            listeningTo = describeItem(playlist.getCurrentItem());
        }
        // Also reached when the service has a track but neither usable text nor a shareable URI.
        if (listeningTo.length() == 0) {
            listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return shareIntent;
    }

	/**
	 * Without the menu item, only the flag is set; onCreateOptionsMenu calls back here once the
	 * item exists.
	 */
	private void showRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenActionReady = false;
		} else {
			progressWhenActionReady = true;
		}
	}

	/**
	 * Also clears a deferred request, so a menu created later shows no spinner.
	 */
	final void hideRefreshProgress() {
		if(refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressWhenActionReady = false;
	}

	/**
	 * Acts only when the service is bound and on this playlist. The title is taken from the
	 * service only while trackTitleView is null, which is the case after playTrack or onStop drop
	 * it. A position of -1 shows 0:00. While playing, the one-second updater is removed and then
	 * re-posted so only one copy is queued, and finally the buttons follow the service's playing
	 * flag.
	 */
	final void updateNowPlaying() {
		if(audioService != null) {
			if(isPlayingThisPlaylist()) {
				if(audioService.hasCurrentTrack()) {
					if(trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int seekPosition = audioService.getPosition();
					if(seekPosition != -1)
						setElapsedTime(TimeFormatter.format(seekPosition));
					else
						setElapsedTime("0:00");
					if(audioService.isPlaying() && currentTimeView != null) {
						currentTimeView.removeCallbacks(timeUpdater);
						currentTimeView.postDelayed(timeUpdater, 1000L);
					}
				} else {
					setElapsedTime("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The playlist is made the manager's current playlist before the SAVE intent goes out, using
	 * the same JSON file name as loadPlaylist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.action.SAVE", null, this, Radio56884_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56884_playlist.json");
		Radio56884_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons: play, pause and stop become intents to the audio service; prev
	 * and next either go to the service or, when it is on another playlist, only move this
	 * playlist's cursor and redraw the rows.
	 */
	public void onClick(View v) {
		if(v != null) {
			int viewId = v.getId();
			if(viewId == R.id.play) {
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Playback resumes at the playlist's current index, or at 0 without a
					// playlist; player type 3 is the same value onStart binds with.
					intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else
			if(viewId == R.id.pause) {
				if(audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else
			if(viewId == R.id.stop) {
				if(audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else
			if(viewId == R.id.prev) {
				// isPlayingThisPlaylist returns true only with a non-null service, which the
				// intent below relies on.
				if(isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					// Not playing this list: the cursor moves locally and no playback starts.
					if(playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else
			if(viewId == R.id.next) {
				if(isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if(playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else
			if(viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so the toggle goes back to
				// SEQUENTIAL from it.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else
			if (viewId == R.id.indicator_repeat_box) {
				// The box cycles the playlist's repeat mode: off, one track, all tracks.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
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
				default:
					break;
				}
			}
		}
	}

	/**
	 * Menu item ids carry the adapter position given in onCreateContextMenu, shifted here by
	 * listOffset into a playlist index, and the group id selects the action. Unmatched groups and
	 * items with id -1 go to the superclass.
	 */
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = false;
        int index = menuItem.getItemId();
        if (index != -1) {
            handled = true;
            index += listOffset;
            switch (menuItem.getGroupId()) {
                // Groups 1 to 3 act only when the matching sound feature is enabled, mirroring the
                // menu entries.
                case 1 :
                    if (ringtoneEnabled) {
                        setSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2 :
                    if (notificationSoundEnabled) {
                        setSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3 :
                    if (alarmSoundEnabled) {
                        setSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4 :
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            // Share builds its text with describeItem for the chosen row, not for
                            // the track the service is playing.
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                String listeningTo = describeItem(item);
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6 :
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            item.getSourceType().isLiveStream();
                            // onPrepareDialog reads pendingTrackItem for dialog 3 to start the
                            // info fetch.
                            pendingTrackItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                case 11 :
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        // Downloads need a cacheable item that is not a live stream; with the
                        // cache service bound the call goes to it directly, otherwise a DOWNLOAD
                        // intent starts the service. Group 11 asks for auto-play and group 12 does
                        // not.
                        if (item != null && item.isCacheable()) {
                            if (!item.getSourceType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item.getUri(), false, true);
                                } else {
                                    Intent serviceIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item.getUri());
                                    serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                    break;
                case 12 :
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isCacheable()) {
                            if (!item.getSourceType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item.getUri(), false, false);
                                } else {
                                    Intent serviceIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item.getUri());
                                    serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                    break;
                case 13 :
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                // Cancelling needs a bound cache service; this branch has no
                                // intent fallback.
                                audioCacheService.cancelDownload(item.getUri());
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both start playback of the row.
                case 14 :
                    playTrack(index);
                    break;
                case 15 :
                    playTrack(index);
                    break;
                case 16 :
                    // Pause and stop apply only when the row is the current track of the playlist
                    // the service is playing.
                    if ((audioService != null) && (playlist != null) && (playlist.hasSameSource(audioService.getPlaylist()) && playlist.isCurrent(index))) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17 :
                    if ((audioService != null) && (playlist != null) && (playlist.hasSameSource(audioService.getPlaylist()) && playlist.isCurrent(index))) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18 :
                    if ((audioService != null) && (playlist != null)) {
                        boolean updatePlaylist = false;
                        // For the current track the player is released before its cache entry is
                        // reset; other rows need only the cache service. The rows are redrawn only
                        // if something was reset.
                        if (playlist.hasSameSource(audioService.getPlaylist()) && playlist.isCurrent(index)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.release();
                            if (audioCacheService != null) {
                                audioCacheService.resetCacheEntry(playlist.getEntry(index), 0);
                            }
                            updatePlaylist = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.resetCacheEntry(playlist.getEntry(index), 0);
                            updatePlaylist = true;
                        }
                        if (updatePlaylist) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19 :
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            if (audioCacheService != null) {
                                // Deletion goes directly to a bound cache service or through a
                                // DELETE intent.
                                audioCacheService.deleteCachedFile(item.getUri());
                            } else {
                                Intent serviceIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(menuItem);
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Inflates the radio controls into the stub; if inflation yields nothing, the stub is
		// hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A color string that fails to parse leaves the default text color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ignore) { }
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
		// Resolved once; a value that is already set is kept.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		// Long presses on rows then reach onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56884_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		boolean showTrackInfo = false;
		// Restores dialog and title state; a pending info item alone is enough to treat track info
		// as showing.
		if (savedInstanceState != null) {
			showTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				showTrackInfo = true;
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
			progressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingPlaylistSync = false;
		// While the manager is already loading, no new request is sent; on a fresh start only the
		// expandable flags are computed, and the spinner is shown if an expansion is in progress.
		if (Radio56884_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio56884_track_types, R.array.Radio56884_track_files);
			}
			if (Radio56884_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			if (playlistExpandable = Playlist.isExpandable(this, R.array.Radio56884_track_types, R.array.Radio56884_track_files)) {
				needRefreshAction = true;
				// Track info that is showing or being fetched makes the age limit 0; otherwise
				// 86400000 is passed.
				loadPlaylist(!showingTrackInfo && !showTrackInfo ? 86400000L : 0L);
			} else {
				// Not expandable: the playlist is built straight from the four resource arrays. On
				// a new instance audioService and playlist are still null here, because binding
				// happens later, so getPlaylistMode falls back to SEQUENTIAL.
				playlist = new PlaylistBuilder(this).setName("Radio56884/radio_playlist_339320_315366_56884").setTracks(this, R.array.Radio56884_track_files, R.array.Radio56884_track_titles, R.array.Radio56884_track_descriptions, R.array.Radio56884_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setActivityClassName(getClass().getName()).build();
				refreshList(listView);
			}
		}
		// With STREAM_MUSIC the volume keys adjust playback volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		AnalyticsHelper.start(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Menu entries carry the adapter position as their item id so onContextItemSelected can map it
	 * back. Entries appear only for a valid playlist index; the info entry also needs an item, and
	 * the ringtone entry also needs telephony.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = adapterMenuInfo.position + listOffset;
		if(playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if(ringtoneEnabled && hasTelephony())
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			if(notificationSoundEnabled)
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			if(alarmSoundEnabled)
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			if(shareEnabled)
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog 3 is the indeterminate progress shown while track info is fetched and can be
	 * cancelled through a listener; dialog 2 inflates the info view and keeps it in trackInfoView
	 * for onPrepareDialog and onSaveInstanceState; dialog 0 comes from DialogFactory.
	 */
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 3 :
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new RadioCancelTaskListener2(this));
                dialog = progressDialog;
                break;
            case 2 :
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new RadioDismissListener22(this)).setOnCancelListener(new RadioCancelListener22(this)).create();
                break;
            case 0:
                dialog = DialogFactory.create(this);
                break;
            default :
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

	/**
	 * The share provider is wired only when shareVisible is set; otherwise its item is removed.
	 * The refresh item is kept for the spinner, with any deferred request applied, or removed when
	 * no refresh action is needed.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareVisible) {
            MenuItem menuShare = menu.findItem(R.id.share);
            if (menuShare != null) {
                ShareActionProvider share = (ShareActionProvider) menuShare.getActionProvider();
                share.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                share.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenActionReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Cancels a running info task with interruption and drops the service and pending-item
	 * references; clearing both drawables on the background image lets its bitmap be released
	 * along with the activity.
	 */
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if(trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Rows map to playlist indices through listOffset, and negative results are ignored.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;

        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

	public boolean onOptionsItemSelected(MenuItem menuItem) {
        int menuItemId = menuItem.getItemId();
        boolean handled;
        switch (menuItemId) {
		case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;

        case R.id.refresh:
            // The scroll position is saved before expanding so refreshList can restore it when the
            // expanded list arrives.
            savePlayerState();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            // The shuffle items report themselves as unhandled, so ActionBarHelper and the
            // superclass still see them after the mode is set.
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;

        case R.id.repeat_mode_off:
            if(playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if(playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if(playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            } else {
                handled = false;
            }
            break;
        case R.id.goto_current_track:
            if(playlist != null) {
                AudioService service = audioService;
                if(service != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    // The playlist index minus listOffset gives the list position to scroll to.
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    handled = true;
                    break;
                }
            }
            // Reached when there is no playlist, no service, another playlist playing or no valid
            // current index.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        default:
            handled = false;
            break;
        }

        // Unhandled items go to ActionBarHelper first and then to the superclass.
        if (handled) {
            handled = true;
        } else if (ActionBarHelper.handleOptionsItem(this, menuItem)) {
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }

        return handled;
    }

	/**
	 * Every pause saves the scroll position and player state, and clears the retainingInstance
	 * flag set by onRetainNonConfigurationInstance.
	 */
	protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        savePlayerState();
        retainingInstance = false;
    }

	/**
	 * Dialog 2 is filled from the track-info fields: the title falls back to a no-title string,
	 * and each of the five optional fields shows its heading, line and text only when non-empty.
	 * Dialog 3 starts the fetch for pendingTrackItem.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll runnable is posted, so it runs after the scroll view
                                // has laid out its new text.
                                scrollView.post(new RadioScrollRunnable22(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = pendingTrackItem;
            if (item != null) {
                // Live streams are queried remotely with the metadata callback; other items use
                // the track-info callback and are read through an asset file descriptor when they
                // are assets, or remotely otherwise.
                if (item.getSourceType().isLiveStream()) {
                    pendingTrackItem = item;
                    RadioMetadataCallback3 callback = new RadioMetadataCallback3(this, item);
                    trackInfoTask = new RemoteInfoTask(callback);
                    ((RemoteInfoTask) trackInfoTask).execute(new String[] {item.getUri()});
                } else {
                    pendingTrackItem = item;
                    RadioTrackInfoCallback22 callback = new RadioTrackInfoCallback22(this, item);
                    if (item.isAsset()) {
                        trackInfoTask = new AssetInfoTask(callback);
                        try {
                            String assetUri = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // Assets inside a playlist folder are opened by folder and name; for
                            // example, folder "tracks" and URI "a.mp3" give "tracks/a.mp3".
                            if ((folder != null) && !"".equals(folder)) {
                                assetUri = folder + "/" + assetUri;
                            }
                            ((AssetInfoTask) trackInfoTask).execute(new AssetFileDescriptor[] {getAssets().openFd(assetUri)});
                        } catch (IOException ioe) {
                            // If the asset cannot be opened, the fetch is abandoned and a play
                            // runnable for the item is posted instead.
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new RadioPlayRunnable22(this, item));
                            }
                        }
                    } else {
                        trackInfoTask = new RemoteInfoTask(callback);
                        ((RemoteInfoTask) trackInfoTask).execute(new String[] {item.getUri()});
                    }
                }
            } else {
                // Without a pending item there is nothing to fetch, and a toast runnable is
                // posted.
                if (handler != null) {
                    handler.post(new RadioToastRunnable2(this));
                }
            }
        }
    }

	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists re-sync on return: a manager status of EXPANDED triggers another
	 * expansion, and SAVED triggers a reload with the same age limit as onCreate.
	 */
	protected void onRestart() {
		super.onRestart();
		if(playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio56884_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else
				if(status == PlaylistStatus.SAVED)
					loadPlaylist(0x5265c00L);
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, when it is applied to the list view.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	protected void onResume() {
		super.onResume();
		if(savedListState != null)
		{
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleTracker.onResume(this);
	}

	/**
	 * Marks that the instance is being retained across a configuration change; onPause clears the
	 * flag.
	 */
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back. The info dialog's scroll offset is stored only
	 * while the dialog is showing; otherwise onCreate's default of 0 applies.
	 */
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list's scroll state also reaches onRestoreInstanceState under listState.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if(pendingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null)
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
		outState.putBoolean("StartProgressWhenActionReady", progressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with the START action and player type 3 unless it is bound or a bind
	 * was already requested, binds the cache service, and registers the three receivers. Each
	 * receiver is created only while its field is null, so onStart and onStop stay paired.
	 * updateNowPlaying then refreshes the display if a service is already bound.
	 */
	protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // The default play mode is read again on each start.
        streamType = com.mivorio.dev315366.app339320.PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!audioServiceActive) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio56884$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio56884$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio56884$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updateNowPlaying();
    }

	/**
	 * Reverses onStart: an expandable playlist is saved unless a save is already running, the
	 * cache-sync task is cancelled, both services are unbound and the receivers are unregistered.
	 * The pending time update is removed, and the cached title view and seek bar are dropped so
	 * they are looked up again on the next use.
	 */
	protected void onStop()
	{
		super.onStop();
		if(playlistExpandable && !Radio56884_PlaylistManager.isSaving(this))
			savePlaylist();
		if(loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		if(serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if(audioServiceActive)
		{
			unbindService(cacheConnection);
			audioServiceActive = false;
		}
		if(audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if(playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if(currentTimeView != null)
		{
			currentTimeView.removeCallbacks(timeUpdater);
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
	}

	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}
}
