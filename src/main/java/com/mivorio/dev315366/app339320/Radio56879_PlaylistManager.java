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
public class Radio56879_PlaylistManager extends IntentService {

    /**
     * Loads the playlist file named by EXTRA_FILENAME.
     * <p>A file older than EXTRA_MAX_AGE_MILLISECS is reported as stale.
     * On success the current playlist is replaced and PLAYLIST_LOADED is sent,
     * otherwise PLAYLIST_NOT_LOADED or ERROR.
     *
     * @see #EXTRA_FILENAME
     * @see #EXTRA_MAX_AGE_MILLISECS
     */
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.action.LOAD";

    /**
     * Expands the current playlist with the tracks from the string-array
     * resources given in the extras.
     * <p>On success the current playlist is replaced and PLAYLIST_EXPANDED is sent.
     *
     * @see #EXTRA_FILES_RES_ID
     * @see #EXTRA_TITLES_RES_ID
     * @see #EXTRA_DESCRIPTIONS_RES_ID
     * @see #EXTRA_TRACK_TYPES_RES_ID
     * @see #EXTRA_FILENAME
     * @see #EXTRA_SAVE_AFTER_EXPANDING
     */
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.action.EXPAND";

	/**
	 * Action to take the current playlist and save it to a file.
	 * <p/>
	 * <p>On success a PLAYLIST_SAVED broadcast is sent out.
	 * <p/>	 
	 * <p>Requires a filename to also be passed in.
	 * 
	 * @see #EXTRA_FILENAME
	 */
	private static final String ACTION_SAVE = "com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.action.SAVE";

	/**
	 * Action to cancel a running load or expand operation and stop the service.
	 * <p/>	 
	 * @see #ACTION_EXPAND
	 * @see #ACTION_LOAD
	 */
	private static final String ACTION_CANCEL = "com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.action.CANCEL";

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
    private static final String PLAYLIST_LOADED = "com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast sent when a playlist was saved to a file.
     *
     * @see #EXTRA_FILENAME
     */
    private static final String PLAYLIST_SAVED = "com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast sent when the current playlist was expanded.
     *
     * @see #EXTRA_PLAYLIST_ID
     */
    private static final String PLAYLIST_EXPANDED = "com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast sent when a load request gave no playlist.
     *
     * @see #EXTRA_STATUS
     * @see #EXTRA_FILENAME
     */
    private static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast sent when a request failed or was cancelled.
     *
     * @see #EXTRA_STATUS
     * @see #EXTRA_FILENAME
     * @see #EXTRA_PLAYLIST_ID
     */
    private static final String ERROR = "com.mivorio.dev315366.app339320.Radio56879.PlaylistManager.broadcast.ERROR";

    /**
     * Static so the playlist outlives this service instance and can be read by other components
     * through getCurrentPlaylist(); it is written only on the worker thread in this class or by
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy read and cancel it on the main thread while
     * onHandleIntent assigns it on the worker thread. It holds the reader during a load and the
     * writer during a save.
     */
    private volatile PlaylistFile loader;
    /**
     * Volatile for the same reason as loader. It is replaced for each expand request and keeps the
     * last builder afterwards, so its cancelled state can still be seen by a later load check.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a cancel request and never cleared here, so once set every later load or expand
     * handled by this instance reports as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the status; broadcasts read this field, so setStatus must run before any
     * broadcast that should carry the new state.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Constructor; names the worker thread.
     */
    public Radio56879_PlaylistManager() {
        // The name is given to the IntentService worker thread; all requests other than cancel run
        // there one at a time.
        super("Radio56879_PlaylistManager");
    }

    /**
     * Return the current Playlist, or null.
     *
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
        // The reader is kept in the field, not a local, so a cancel arriving on the main thread
        // can mark it cancelled while read() is running.
        loader = new PlaylistFile();

        if (loader != null) {
            try {
                // The time is taken before reading, so a slow read does not count toward the
                // file's age.
                long now = System.currentTimeMillis();
                // Read the playlist file
                loader.read(this, filename);
                // A cancelled or failed read leaves the status at LOADING; the caller tells these
                // cases apart by checking the cancel flags afterwards.
                if (loader.isCancelled() || loader.isFailed()) {
                    // Cancelled or failed -- nothing to return
                } else {
                    // Example: a file written 25 hours ago gives 90000000 ms, which is more than
                    // the default 86400000 ms, so it is STALE. A timestamp in the future gives a
                    // negative age and is also STALE.
                    long ageMillis = now - loader.timestamp;
                    // A maxAgeMillis of 0 or less skips both the age and the future-timestamp
                    // check, so any readable file is accepted.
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
                // FileNotFoundException extends IOException, so it must be caught first to give
                // NOT_FOUND rather than ERROR_LOADING.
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
        // Must match the preferences name used in setStatus, or the saved status is never found
        // and UNKNOWN is returned.
        final String filename = "com.mivorio.dev315366.app339320.Radio56879.PlaylistManager";
        SharedPreferences prefs = context.getSharedPreferences(filename,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // constant name, so only names written by setStatus belong under this key.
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
     * <p/>
     * Broadcasts an error if there was nothing to save or writing failed.
     *
     * @param playlist     Playlist to save, or null.
     * @param outputFilename The name of the file to write to.
     */
    private void savePlaylist(Playlist playlist, String outputFilename) {
        // An empty name is treated like a missing one. The error broadcast has no playlist id, and
        // its filename extra is left out when the name is null.
        if (playlist == null || outputFilename == null || "".equals(outputFilename)) {
            // No filename or playlist was passed in - report error
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(outputFilename, null);
            return;
        }

        // SAVING is set before the writer starts so onDestroy leaves a running write alone.
        setStatus(PlaylistStatus.SAVING);

        // The writer replaces any earlier reader in the shared field, so a cancel from this point
        // targets the save.
        loader = new PlaylistFile(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.write(this, outputFilename);

            // SAVED is set before the broadcast so receivers that check isSaving see the finished
            // state.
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
        // The field is set first because broadcastError and the NOT_LOADED broadcast read it
        // directly.
        this.status = status;
        // The same preferences name as getSavedStatus; the status is stored so other components
        // can query it without binding to the service.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56879.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so the new status is visible to isLoading and
                // isSaving callers before the following broadcast goes out.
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
        // The status sent is whatever was last set, so callers set the error or cancel status
        // before calling this.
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
        // Reads the stored status, so it reflects the last request even after the service has
        // stopped.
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
        // EXPANDING counts as loading because an expand replaces the current playlist.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Return true if the playlist is being saved or expanded.
     * <p/>
     * An expand may be followed by a save.
     *
     * @param context
     * @return True if saving or expanding, false otherwise.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getSavedStatus(context);
        // EXPANDING counts as saving because an expand can end with a save; the status only
        // changes to SAVING once that save starts.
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
            // Cancel is done by setting the state field directly; a load is stopped, but a save is
            // left to finish its file.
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
                // LOADING is stored before the filename check, so an invalid request briefly
                // reports as loading before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Default max age is 24 hours
                long maxAgeMillisec =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // Only a missing filename is checked here; a stale, absent or unreadable file is
                // reported by the NOT_LOADED broadcast below.
                if (filename == null || "".equals(filename)) {
                    // No filename was passed in - report error
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Read the playlist file
                playlist = loadPlaylist(filename, maxAgeMillisec);

                // The cancel checks run before the null check so a cancelled load reports
                // CANCELLED_LOADING through ERROR instead of PLAYLIST_NOT_LOADED.
                if (cancelled || (loader != null && loader.isCancelled()
                        || (expander != null && expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist == null) {
                    // Send out a non-loading broadcast
                    Intent errorIntent = new Intent();
                    // EXTRA_STATUS tells the receiver why nothing was loaded: STALE, NOT_FOUND,
                    // ERROR_LOADING, or LOADING when the reader failed or stopped.
                    errorIntent.setAction(PLAYLIST_NOT_LOADED);
                    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    errorIntent.putExtra(EXTRA_STATUS, status.name());
                    errorIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(errorIntent);
                } else if (playlist != null) {
                    // Send out a successful load broadcast
                    Intent successIntent = new Intent();
                    // The current playlist is replaced only on success; a failed or stale load
                    // keeps the previous one.
                    successIntent.setAction(PLAYLIST_LOADED);
                    successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Keep it as the current playlist
                    currentPlaylist = playlist;
                    successIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(successIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion always starts from the playlist kept in the static field, so a load or
                // setCurrentPlaylist must come first.
                setStatus(PlaylistStatus.EXPANDING);
                // Expand the current playlist with the tracks from the given resource arrays
                Playlist sourcePlaylist = currentPlaylist;
                Playlist toPlaylist = null;
                // The id is taken once so the error broadcasts below can name the playlist even if
                // the current playlist changes meanwhile.
                final String sourcePlaylistId = (sourcePlaylist == null ? null : sourcePlaylist.getId());
                if (sourcePlaylist != null) {
                    // A missing resource id defaults to 0; Resources.getStringArray throws
                    // Resources.NotFoundException for an id that does not exist.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String outputFilename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpand = false;
                    // A null filename passes this test; saving is then still tried and reported as
                    // ERROR_SAVING by savePlaylist.
                    if (!"".equals(outputFilename)) {
                        saveAfterExpand =
                                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, saveAfterExpand);
                    }

                    // Checked before any resource work so a request queued after a cancel does
                    // nothing.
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

                    // Cancellation of the builder takes priority over a built result, so a
                    // cancelled expand never replaces the current playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    } else if (toPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (toPlaylist != null) {
                            Intent successIntent = new Intent();
                            successIntent.setAction(PLAYLIST_EXPANDED);
                            successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist keeps the source playlist's id, since the
                            // builder was created with it.
                            currentPlaylist = toPlaylist;
                            successIntent.putExtra(EXTRA_PLAYLIST_ID, toPlaylist.getId());
                            sendBroadcast(successIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers can see
                        // PLAYLIST_EXPANDED followed by PLAYLIST_SAVED or ERROR.
                        if (saveAfterExpand) {
                            savePlaylist(toPlaylist, outputFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    }
                } else {
                    // Reached when there is no current playlist to expand; the error carries
                    // neither filename nor playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored here as well as inside savePlaylist so a missing playlist still
                // passes through SAVING before ERROR_SAVING.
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
            // Runs on the main thread, so it reaches a load or expand already running on the
            // worker thread through the volatile fields.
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
        // The cancel intent is still handed to IntentService, which queues it; its branch in
        // onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
