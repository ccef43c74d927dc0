package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves a playlist file on a worker thread.
 *
 * The last status is kept in shared preferences and can be checked with
 * isLoading, isExpanding and isSaving. The loaded or expanded playlist is
 * returned by getCurrentPlaylist(). Results are sent out as broadcasts.
 */
public class Radio56880_PlaylistManager extends IntentService {

	/**
	 * Loads the playlist file named by EXTRA_FILENAME.
	 * <p>A file older than EXTRA_MAX_AGE_MILLISECS is reported as stale.
	 * On success the current playlist is replaced and PLAYLIST_LOADED is sent,
	 * otherwise PLAYLIST_NOT_LOADED or ERROR.
	 *
	 * @see #ACTION_EXPAND
	 * @see #ACTION_SAVE
	 * @see #ACTION_CANCEL
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.action.LOAD";

	/**
	 * Expands the current playlist with the tracks from the string-array
	 * resources given in the extras.
	 * <p>On success the current playlist is replaced and PLAYLIST_EXPANDED is sent.
	 *
	 * @see #ACTION_LOAD
	 * @see #ACTION_SAVE
	 * @see #ACTION_CANCEL
	 */
	private static final String ACTION_EXPAND = "com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.action.EXPAND";

	/**
	 * Action to take the current playlist and save it to a file.
	 * <p/>
	 * <p>On success a PLAYLIST_SAVED broadcast is sent out.
	 * <p/>
	 * <p>Requires a filename to also be passed in.
	 *
	 * @see #EXTRA_FILENAME
	 */
	private static final String ACTION_SAVE = "com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.action.SAVE";

	/**
	 * Action to cancel a running load or expand operation and stop the service.
	 * <p/>
	 * @see #ACTION_EXPAND
	 * @see #ACTION_LOAD
	 */
	private static final String ACTION_CANCEL = "com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.action.CANCEL";

    /**
     * Intent extra string with the filename of the playlist to load or save.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME";

    /**
     * Intent extra string with the name of the PlaylistStatus at the time of the broadcast.
     */
    private static final String EXTRA_STATUS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS";

    /**
     * Intent extra string with the ID of the playlist the broadcast refers to.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Intent extra integer with the string-array resource id of the track files.
	 */
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Intent extra integer with the string-array resource id of the track titles.
     */
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Intent extra integer with the string-array resource id of the track descriptions.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Intent extra integer with the string-array resource id of the track types.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Intent extra boolean telling whether the expanded playlist is saved
     * to EXTRA_FILENAME afterwards.
     * <p>The default is false if none is supplied in the request.</p>
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Intent extra long with the max allowable age in milliseconds
     * of a saved playlist when loading. An older file is reported as stale;
     * a value of 0 or less disables the check.
     * <p/>
     * <p>Default is 24 hours (1*24*60*60*1000)
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Broadcast sent when a playlist was loaded from a file.
     *
     * @see #EXTRA_FILENAME
     */
    private static final String PLAYLIST_LOADED = "com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast sent when a playlist was saved to a file.
     *
     * @see #EXTRA_FILENAME
     */
    private static final String PLAYLIST_SAVED = "com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast sent when the current playlist was expanded.
     *
     * @see #EXTRA_PLAYLIST_ID
     */
    private static final String PLAYLIST_EXPANDED = "com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast sent when a load request gave no playlist.
     *
     * @see #EXTRA_STATUS
     * @see #EXTRA_FILENAME
     */
    private static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast sent when a request failed or was cancelled.
     *
     * @see #EXTRA_STATUS
     * @see #EXTRA_FILENAME
     * @see #EXTRA_PLAYLIST_ID
     */
    private static final String ERROR = "com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.broadcast.ERROR";

	/**
	 * Static so the playlist outlives this service instance and can be read through
	 * getCurrentPlaylist(); only this class writes it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile since the main thread reads it in onStartCommand and onDestroy while the worker
	 * thread assigns it; holds the reader during a load and the writer during a save.
	 */
	private volatile PlaylistFile loader;
	/**
	 * Volatile like loader; replaced for each expand and kept afterwards, so a later load also
	 * checks its cancelled state.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Set by a cancel request and never cleared, so every later load or expand in this instance
	 * reports as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Broadcasts read this field, so it has to be updated through setStatus before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Constructor; names the worker thread.
	 */
	public Radio56880_PlaylistManager() {
		// Names the worker thread on which onHandleIntent handles requests one at a time.
		super("Radio56880_PlaylistManager");
	}

	/**
	 * Return the current Playlist, or null.
	 * @return Playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Read the playlist file and return its playlist, or null if it could not be read,
	 * was cancelled or is older than maxAgeMillis.
	 *
	 * @param filename
	 * @param maxAgeMillis
	 * @return the loaded playlist or null
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist loadedPlaylist = null;
		// Stored in the field so a cancel from the main thread can reach the reader while read()
		// runs.
		loader = new PlaylistFile();

		if (loader != null) {
			try {
				// Taken before the read so the time spent reading is not counted in the age.
				long now = System.currentTimeMillis();
				// Read the playlist file
				loader.read(this, filename);
				// The status stays LOADING in this case; onHandleIntent uses the cancel flags to
				// choose between a cancel error and NOT_LOADED.
				if (loader.isCancelled() || loader.isFailed()) {
					// Cancelled or failed -- nothing to return
				} else {
					// Example: with the default limit of 86400000 ms, a file 90000000 ms old is
					// STALE; a negative age, from a future timestamp, is STALE too.
					long ageMillis = now - loader.timestamp;
					// A limit of 0 or less turns the age check off entirely.
					if ((maxAgeMillis > 0) && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Playlist file not found
				setStatus(PlaylistStatus.NOT_FOUND);
				// loadedPlaylist remains null
			} catch (IOException e) {
				// Caught after FileNotFoundException, its subclass, so a missing file still gives
				// NOT_FOUND.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Return the last saved status.
	 *
	 * @param context
	 * @return
	 */
	static PlaylistStatus getSavedStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Has to equal the name used in setStatus for the stored status to be found.
		final String filename = "com.mivorio.dev315366.app339320.Radio56880.PlaylistManager";
		SharedPreferences prefs = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException for a stored value that is not a
			// PlaylistStatus name.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Replace the current Playlist.
	 *
	 * @param playlist the new current playlist, or null
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Save a playlist to a file, and broadcast that it was completed.
	 * <p>
	 * Broadcasts an error if there was nothing to save or writing failed.
	 *
	 * @param playlist     Playlist to save, or null.
	 * @param outputFilename The name of the file to write to.
	 */
	private void savePlaylist(Playlist playlist, String outputFilename) {
		// A null or empty filename and a null playlist all give ERROR_SAVING and an ERROR
		// broadcast.
		if (playlist == null || outputFilename == null || "".equals(outputFilename)) {
			// No filename or playlist was passed in - report error
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(outputFilename, null);
			return;
		}

        // Set before writing so onDestroy does not cancel the writer.
        setStatus(PlaylistStatus.SAVING);

		// The writer takes over the shared loader field, so a cancel now applies to the save.
		loader = new PlaylistFile(playlist);
		if (loader == null) {
			return;
		}

		try {
			loader.write(this, outputFilename);

            // Set before the broadcast so isSaving is already false for receivers.
            setStatus(PlaylistStatus.SAVED);
			// Send out a successful save broadcast
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, outputFilename);
			sendBroadcast(intent);
		} catch (IOException e) {
			e.printStackTrace();
			// Writing the file failed.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(outputFilename, null);
		}
	}

	/**
	 * Set the current status of the playlist and store it in preferences
	 * for future reference.
	 *
	 * @param status
	 */
	private void setStatus(PlaylistStatus status) {
		// Set before storing because broadcasts read the field, not the preferences.
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56880.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// Synchronous commit, so static status queries see the change before the broadcast
				// that follows.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast that an error has occurred with the given filename and playlist id.
	 *
	 * @param filename            Filename of the playlist the request was for, or null.
	 * @param currentPlaylistId The ID of the playlist the request was for, or null.
	 */
	private void broadcastError(String filename, String currentPlaylistId) {
		// Broadcast the error
		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the last status set, so the caller sets the reason first.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (currentPlaylistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Return true if the playlist is being expanded.
	 *
	 * @param context
	 * @return True if expanding, false otherwise.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getSavedStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Return true if the playlist is loading or expanding, or false if already loaded,
	 * invalid, or in another state.
	 *
	 * @param context
	 * @return True if expanding or loading, false otherwise.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getSavedStatus(context);
		// An expand replaces the current playlist, so it is reported as loading as well.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Return true if the playlist is being saved or expanded.
	 * <p>
	 * An expand may be followed by a save.
	 *
	 * @param context
	 * @return True if saving or expanding, false otherwise.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getSavedStatus(context);
		// An expand may end in a save, so it is reported as saving until the save sets its own
		// status.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel running load and expand operations, but not a save in progress.
		if (status != PlaylistStatus.SAVING
				&& loader != null && (loader.isPending() || loader.isRunning())) {
			// The load is stopped through its state field; a save is excluded by the check above
			// so the file write can finish.
			loader.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
                // Stored before the filename check, so an empty request passes through LOADING to
                // ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Default max age is 24 hours
                long maxAgeMillisec =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    // No filename was passed in - report error
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Read the playlist file
                playlist = loadPlaylist(filename, maxAgeMillisec);

                // Checked before the null result so a cancelled load is sent as ERROR with
                // CANCELLED_LOADING.
                if (cancelled || (loader != null && loader.isCancelled()
                        || (expander != null && expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist == null) {
                    // Send out a non-loading broadcast
                    Intent errorIntent = new Intent();
                    errorIntent.setAction(PLAYLIST_NOT_LOADED);
                    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status shows the cause: STALE, NOT_FOUND, ERROR_LOADING, or still
                    // LOADING after a failed or stopped read.
                    errorIntent.putExtra(EXTRA_STATUS, status.name());
                    errorIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(errorIntent);
                } else if (playlist != null) {
                    // Send out a successful load broadcast
                    Intent successIntent = new Intent();
                    // The previous playlist is kept unless this load succeeds.
                    successIntent.setAction(PLAYLIST_LOADED);
                    successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Keep it as the current playlist
                    currentPlaylist = playlist;
                    successIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(successIntent);
                }
			} else if (ACTION_EXPAND.equals(action)) {
           // Works on the current playlist, so one must be loaded or set before an expand request.
           setStatus(PlaylistStatus.EXPANDING);
           // Expand the current playlist with the tracks from the given resource arrays
            Playlist sourcePlaylist = currentPlaylist;
            Playlist toPlaylist = null;
            // Captured up front so error broadcasts carry the source playlist's id.
            final String sourcePlaylistId = (sourcePlaylist == null ? null : sourcePlaylist.getId());
            if (sourcePlaylist != null) {
                // Ids default to 0 when absent; getStringArray throws Resources.NotFoundException
                // for an unknown id.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String outputFilename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveAfterExpand = false;
                // A null filename is not excluded here; savePlaylist later rejects it with
                // ERROR_SAVING.
                if (!"".equals(outputFilename)) {
                    saveAfterExpand =
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, saveAfterExpand);
                }

                // A request queued after a cancel stops here without reading resources.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.getId());
                    return;
                } else if (sourcePlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        expander = new PlaylistBuilder(sourcePlaylist.getId(),
                                sourcePlaylist.getName());
                        if (expander != null) {
                            final String[] newFiles = resources.getStringArray(filesResId);
                            final String[] newTitles = resources.getStringArray(titleResId);
                            final String[] newDescriptions = resources.getStringArray(descriptionResId);
                            final String[] newTrackTypes = resources.getStringArray(trackTypesResId);
                            // Start from the current playlist, add the new tracks and build the expanded playlist
                            toPlaylist = expander.withTracks(sourcePlaylist.getTracks())
                                    .with(sourcePlaylist.getDescription())
                                    .with(sourcePlaylist.getArtwork())
                                    .with(sourcePlaylist.getType())
                                    .addTracks(newFiles, newTitles, newDescriptions, newTrackTypes)
                                    .build();
                        }
                    }
                }

                // A cancelled builder wins over a built result, so the current playlist is left
                // unchanged.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
                } else if (toPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (toPlaylist != null) {
                        Intent successIntent = new Intent();
                        successIntent.setAction(PLAYLIST_EXPANDED);
                        successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = toPlaylist;
                        successIntent.putExtra(EXTRA_PLAYLIST_ID, toPlaylist.getId());
                        sendBroadcast(successIntent);
                    }
                    // Saving follows the EXPANDED broadcast, so receivers get that first and then
                    // the save result.
                    if (saveAfterExpand) {
                        savePlaylist(toPlaylist, outputFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
                }
            } else {
                // No current playlist: the error carries neither filename nor id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
			} else if (ACTION_SAVE.equals(action)) {
				// Also set here so a save without a playlist goes through SAVING before
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel request takes effect at once, before it reaches the worker queue
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// Runs on the main thread, ahead of the queue, reaching running work through the
			// volatile fields.
			cancelled = true;

			if (loader != null) {
				loader.state = TaskState.CANCELLED;
			}
			if (expander != null) {
                expander.cancel();
            }

			// Stop the service
			stopSelf();
		}
		// The cancel intent still goes to IntentService; its handler branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
