/*
 * Handles playlist load, expand and save intents one at a time on an IntentService worker thread
 * and announces each result with a broadcast. The current PlaylistStatus is kept in a volatile
 * field and mirrored into private SharedPreferences, which the static readStatus helpers query
 * without a running service. Loading accepts a PlaylistFile only if its timestamp is within the
 * allowed age, and the result becomes the static currentPlaylist. Expanding feeds that playlist's
 * metadata and four string-array resources into a PlaylistBuilder, replaces currentPlaylist with
 * the result and can chain a save. A cancel intent is acted on in onStartCommand, and the worker
 * re-checks the cancel flags after each load or build.
 */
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
 * Asynchronously load, build, and save a playlist file.
 */
public class Radio56904_PlaylistManager extends IntentService {
    /**
     * onHandleIntent matches these action names with equals, and onStartCommand matches CANCEL as
     * well. An intent with any other action does nothing and writes no status.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.action.CANCEL";

    /**
     * This names the SharedPreferences file holding the single STATUS entry. The writer and the
     * static readers must agree on both the name and the key.
     */
    public static final String PREFS_NAME = "com.mivorio.dev315366.app339320.Radio56904.PlaylistManager";
    static final String STATUS_PREFS = "STATUS";

    /**
     * The value is 24 × 60 × 60 × 1000 = 86,400,000 ms. It applies when the load intent lacks
     * EXTRA_MAX_AGE_MILLISECS.
     */
    static final int DEFAULT_MAX_AGE_MILLISECS = 86400000; // 1 day
    /**
     * Error and not-loaded broadcasts include the status name, so a receiver can tell NOT_FOUND
     * from STALE or a cancellation.
     */
    static final String BROADCAST_ERROR = "com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.broadcast.ERROR";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * These keys have no per-service part, unlike the action and broadcast strings above.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID";


    /**
     * This field is static, so it persists across service instances. It is the input to expand and
     * save, and only a successful load, a successful expand or setCurrentPlaylist changes it.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are volatile because the worker thread writes them while the main thread reads
     * them in onStartCommand and onDestroy to cancel the current task.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Nothing in this class resets this flag once a cancel sets it, so later loads and expands in
     * the same instance report a cancellation.
     */
    private volatile boolean cancelRequested = false;
    /**
     * This mirrors the last writeStatus call. The error and not-loaded broadcasts copy it into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Radio56904_PlaylistManager() {
        super("Radio56904_PlaylistManager");
    }

    /**
     * Returns the current playlist.
     *
     * @return object
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The method returns the playlist only if the file neither was cancelled nor failed and its
     * age is within the limit; otherwise it returns null. When the file reports cancelled or
     * failed, no status is written, so LOADING from the caller remains.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The clock is read before loading, so a slow read does not make the file look
                // older.
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    final long age = now - playlistFile.timestamp;
                    // A limit of zero or less accepts any age. For example, with a limit of
                    // 86,400,000 and a file saved 3,600,000 ms earlier, the age is 3,600,000 and
                    // the result is FRESH. A negative age, from a timestamp in the future, gives
                    // STALE.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        final Playlist playlist = playlistFile.getPlaylist(this);
                        writeStatus(PlaylistStatus.FRESH);
                        return playlist;
                    } else {
                        writeStatus(PlaylistStatus.STALE);
                        return null;
                    }
                } else {
                    return null;
                }
            } catch (FileNotFoundException e) {
                writeStatus(PlaylistStatus.NOT_FOUND);
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                writeStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The status comes from the persisted preference, not the instance field, so callers outside
     * the service see the latest status. An absent key gives UNKNOWN, and a stored value that is
     * not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPrefs =
                contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (statusPrefs != null) {
            if (statusPrefs.contains(STATUS_PREFS)) {
                playlistStatus = PlaylistStatus.valueOf(statusPrefs
                        .getString(STATUS_PREFS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return playlistStatus;
    }

    /**
     * Sets the current playlist.
     *
     * @param newCurrentPlaylist object
     */
    static void setCurrentPlaylist(Playlist newCurrentPlaylist) {
        currentPlaylist = newCurrentPlaylist;
    }

    /**
     * Invalid input (a null playlist, or a null or empty name) and an IOException from save both
     * end in the ERROR_SAVING tail below. A successful save writes SAVED and broadcasts the
     * filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            writeStatus(PlaylistStatus.SAVING);

            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    writeStatus(PlaylistStatus.SAVED);

                    final Intent playlistSavedIntent = new Intent();
                    playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(playlistSavedIntent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }

        // This tail is shared by rejected input and failed writes. The filename extra is omitted
        // when the name is null.
        writeStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is updated before the preference so that broadcasts on this thread see the new
     * status. commit is synchronous, so readStatus immediately afterward returns this value.
     */
    private void writeStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        SharedPreferences statusPrefs =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (statusPrefs != null) {
            final SharedPreferences.Editor editor = statusPrefs.edit();
            if (editor != null) {
                editor.putString(STATUS_PREFS, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * This reads the status field, so a writeStatus call must come first. Each optional extra is
     * added only when its value is non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These helpers test the persisted status, which remains after the service stops, so they
     * reflect the last status written rather than live activity.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Only pending or running tasks are cancelled. The file task is stopped by setting its state
     * directly, and the builder is always cancelled, whatever the status.
     */
    @Override
    public void onDestroy() {
        // Cancel any cancellable actions; a running save is left alone.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // IntentService may pass a null intent when it restarts the service, and such an intent
        // carries nothing to do.
        if (workIntent == null) {
            return;
        }

        final String action = workIntent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // Writing LOADING first means an absent filename shows LOADING, then ERROR_LOADING.
            writeStatus(PlaylistStatus.LOADING);
            String filename = workIntent.getStringExtra(EXTRA_FILENAME);
            // When the extra is absent, the default of one day applies.
            long maxAgeMillis = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            if (filename != null && !"".equals(filename)) {
                // A detected cancel wins even over a successful load: the loaded playlist is
                // dropped and currentPlaylist is left as it was. A builder remaining from an
                // earlier expand in this instance also counts toward the check.
                final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                // We might have been cancelled in the middle of loadPlaylist.
                if (cancelRequested ||
                        (playlistFile != null && playlistFile.isCancelled()) ||
                        (playlistExpander != null && playlistExpander.isCancelled())) {
                    writeStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            final Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is assigned before sending, so a receiver calling
                            // getCurrentPlaylist gets the loaded playlist.
                            currentPlaylist = loadedPlaylist;
                            playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        // Tell listeners about the filename.
                        final Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Possible values here are STALE, NOT_FOUND, ERROR_LOADING, or LOADING
                        // when the file failed without an exception.
                        playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(playlistNotLoadedIntent);
                    }
                }
            } else {
                writeStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            writeStatus(PlaylistStatus.EXPANDING);
            // A local copy keeps the build input fixed even if setCurrentPlaylist runs meanwhile.
            final Playlist playlist = currentPlaylist;
            if (playlist != null) {
                final String collectionId = playlist.getId();
                // Each resource id falls back to 0 when its extra is missing.
                final int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                final boolean saveAfterExpanding;
                // A null filename makes the first test true, because "".equals(null) is false, so
                // a requested save then fails in savePlaylist with ERROR_SAVING. An empty name
                // disables the save.
                saveAfterExpanding = (!"".equals(filename) &&
                        workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                Playlist expandedPlaylist;
                // A cancel that arrives before building ends the request here, without creating a
                // builder.
                if (cancelRequested) {
                    writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    expandedPlaylist = null;
                    return;
                } else {
                    expandedPlaylist = null;
                    if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The builder goes into the field before addTracks and build run, so a
                            // cancel from onStartCommand can reach it mid-build.
                            playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                            if (playlistExpander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                expandedPlaylist = playlistExpander
                                        .setDescription(playlist.getDescription())
                                        .setImageUrl(playlist.getImageUrl())
                                        .setBaseUrl(playlist.getBaseUrl())
                                        .setCreator(playlist.getCreator())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                }

                // A cancelled builder takes priority over any playlist it returned. collectionId,
                // taken from the original playlist, identifies the request in error broadcasts.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, collectionId);
                } else if (expandedPlaylist != null) {
                    writeStatus(PlaylistStatus.EXPANDED);

                    if (expandedPlaylist != null) {
                        final Intent playlistExpandedIntent = new Intent();
                        playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist becomes current before the broadcast and before
                        // the optional save.
                        currentPlaylist = expandedPlaylist;
                        playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                        sendBroadcast(playlistExpandedIntent);
                    }

                    if (saveAfterExpanding) {
                        // A failed save leaves the status at ERROR_SAVING even though EXPANDED was
                        // already broadcast.
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, collectionId);
                }
            } else {
                writeStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist writes SAVING a second time when the playlist and name are valid;
            // otherwise the status moves straight to ERROR_SAVING.
            writeStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, workIntent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancel is implemented in "onStartCommand".
        }
    }

    /**
     * This runs on the main thread ahead of the intent queue, so cancellation reaches work in
     * progress on the worker thread. The cancel intent is still passed to super and queued, and
     * onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelRequested = true;
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
