/*
 * Handles playlist jobs sent as intents with LOAD, EXPAND, SAVE or CANCEL actions, running them
 * one at a time on the IntentService worker thread and announcing each result by broadcast. LOAD
 * reads a PlaylistFile, accepts it only when young enough, and keeps it in the static
 * currentPlaylist. EXPAND extends that playlist with tracks from four string-array resources and
 * may save the result, while SAVE writes currentPlaylist out. Every step records a PlaylistStatus
 * in memory and in a private preferences file read by the static helpers. CANCEL is handled
 * immediately on the main thread in onStartCommand.
 */
package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The status is both held in memory for broadcasts and persisted, letting other code poll it
 * through readStatus without binding to the service.
 */
public class Radio56926_PlaylistManager extends IntentService {

    /**
     * The PlaylistFile of the most recent load or save. It is replaced by loadPlaylist and
     * savePlaylist and may be marked cancelled from the main thread, hence volatile.
     */
    private volatile PlaylistFile playlistStore;
    /**
     * The builder of the most recent expansion, kept so that CANCEL or onDestroy can call cancel()
     * on it while build runs on the worker thread.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Raised by a CANCEL in onStartCommand and never lowered here. Once it is raised, later LOAD
     * jobs in this instance report CANCELLED_LOADING and EXPAND jobs stop before building.
     */
    private volatile boolean cancelled;
    /**
     * The last value passed to setStatus. Error and not-loaded broadcasts copy its name, so it
     * must already hold the right status when they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so it survives the service instance. LOAD and EXPAND leave their result here and
     * EXPAND and SAVE read their input from here, so they need an earlier LOAD or
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Radio56926_PlaylistManager() {
        super("Radio56926_PlaylistManager");
    }

    /**
     * Returns the status persisted by setStatus in the same preferences file, or UNKNOWN if none
     * was ever stored. A stored name that matches no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus foundStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = contextWrapper
                .getSharedPreferences("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                foundStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return foundStatus;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Uses the preferences file, not the instance field, so any Context can ask even when the
     * service is not running. It is true only while the last committed status is LOADING or
     * EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus foundStatus = readStatus(contextWrapper);
        return foundStatus == PlaylistStatus.LOADING || foundStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus foundStatus = readStatus(contextWrapper);
        return foundStatus == PlaylistStatus.SAVING || foundStatus == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL can interrupt a job already
     * running on the worker thread. The intent is still handed to super and later reaches
     * onHandleIntent, where it has no effect.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag is set before touching the store or builder, so the worker notices the
                // cancel even when neither exists yet.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any task still pending or
                // running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the store is left alone, so a save in progress is not marked
        // cancelled; a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING && playlistStore != null) {
            if (playlistStore.isPending() || playlistStore.isRunning()) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        // The builder is cancelled regardless of the status, as long as it is pending or running.
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Invoked on one worker thread for each queued intent in turn, so jobs never overlap within an
     * instance. Each branch records a working status first and a final status before broadcasting.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.action.LOAD".equals(action)) {
                //=====================
                // Load the playlist...
                //=====================
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent
                        .getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                // Defaults to one day
                final long maxAgeMillis = intent
                        .getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);
                // A null or empty filename fails immediately with ERROR_LOADING and no file
                // access. A null name means the error broadcast has no FILENAME extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Yields null for a stale, missing, unreadable, failed or cancelled file, with
                    // the reason left in status; cancelled and failed loads keep LOADING.
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // A CANCEL seen here overrides the result, so even a successfully loaded
                    // playlist is discarded and reported as CANCELLED_LOADING.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            //=========================================
                            // Send out a broadcast to say that the
                            // playlist has been loaded successfully...
                            //=========================================
                            final Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist becomes the input for later EXPAND or SAVE jobs.
                            // The broadcast holds only the filename, and the playlist is reached
                            // through getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        //============================================
                        // Send out a broadcast to say that the
                        // playlist has been failed to be loaded...
                        //============================================
                        final Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS explains the failure, for example STALE for a file older than
                        // maxAgeMillis or NOT_FOUND for a file that did not exist.
                        broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                }
            } else if ("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // The static field is copied once, so a setCurrentPlaylist call on another thread
                // during expansion does not alter the input used here.
                final Playlist shortPlaylist = currentPlaylist;
                if (shortPlaylist != null) {
                    final String playlistId = shortPlaylist.getId();
                    //=====================
                    // Expand the playlist...
                    //=====================
                    final int filesResourceId = intent
                            .getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
                    // This id and the other three resource ids default to 0 when missing. Each
                    // must name a string-array resource, since getStringArray throws
                    // Resources.NotFoundException for an unknown id.
                    final int titlesResourceId = intent
                            .getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResourceId = intent
                            .getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResourceId = intent
                            .getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string check, so with the flag set the save
                    // is tried and savePlaylist reports ERROR_SAVING. Only an empty filename skips
                    // the save outright.
                    final boolean saveAfterExpanding = !"".equals(filename) && (intent
                            .getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    //=====================
                    if (cancelled) {
                        // A CANCEL received before expansion began ends the job here, without
                        // building anything or reaching the checks below.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, shortPlaylist.getId());
                        return;
                    } else if (shortPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Assigned to the field before building so that a CANCEL or onDestroy
                            // on the main thread can cancel it.
                            playlistExpander = new PlaylistBuilder(shortPlaylist.getId(), shortPlaylist.getTitle());
                            if (playlistExpander != null) {
                                final String[] filesArray = resources.getStringArray(filesResourceId);
                                final String[] titlesArray = resources.getStringArray(titlesResourceId);
                                final String[] descriptionsArray = resources.getStringArray(descriptionsResourceId);
                                final String[] trackTypesArray = resources.getStringArray(trackTypesResourceId);
                                // The result copies the short playlist's id, title, description,
                                // image URL, URL and tracks, then appends the tracks that
                                // addTracks makes from the four resource arrays.
                                playlist = playlistExpander
                                        .description(shortPlaylist.getDescription())
                                        .imageUrl(shortPlaylist.getImageUrl())
                                        .url(shortPlaylist.getUrl())
                                        .tracks(shortPlaylist.getTracks())
                                        .addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                                        .build();
                            }
                        }
                    }
                    // If the builder was cancelled during build, CANCELLED_EXPANDING is reported
                    // no matter what build returned.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            //=========================================
                            // Send out a broadcast to say that the
                            // playlist has been expanded successfully...
                            //=========================================
                            final Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // From here on, a SAVE writes the expanded playlist, not the short one
                            // it replaced.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers see
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or an ERROR broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Without a current playlist nothing can be expanded, so the error has neither
                    // a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.action.SAVE".equals(action)) {
                //=====================
                // Save the playlist...
                //=====================
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent
                        .getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                // Writes whatever currentPlaylist holds now. If it is empty, savePlaylist sets
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if ("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Puts a new PlaylistFile in the field, where a CANCEL can mark it, and loads the named file.
     * The playlist is returned only if the load neither failed nor was cancelled and the file's
     * timestamp lies within maxAgeMillis of the time read just before loading. Otherwise null is
     * returned with STALE, NOT_FOUND or ERROR_LOADING set, or with LOADING left as is when the
     * store is cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistStore = new PlaylistFile();
        if (playlistStore != null) {
            try {
                final long currentMillis = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // With the default one-day limit of 86400000 ms, a file stamped 100000000 ms
                    // ago is STALE. A timestamp in the future gives a negative difference and is
                    // STALE as well, and a maxAgeMillis of 0 or less disables the check.
                    final long millisDifference = currentMillis - playlistStore.timestamp;
                    if (maxAgeMillis > 0 && (millisDifference < 0 || millisDifference > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // This handler precedes the general IOException one, so a missing file is reported
                // as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Requires a playlist and a non-empty filename. It finishes with either SAVED and a
     * PLAYLIST_SAVED broadcast, or ERROR_SAVING and an ERROR broadcast carrying the filename when
     * it is not null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field lets onDestroy see this store, and since status is SAVING,
            // onDestroy will not mark it cancelled.
            playlistStore = new PlaylistFile(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    //=========================================
                    // Send out a broadcast to say that the
                    // playlist has been saved successfully...
                    //=========================================
                    final Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the in-memory status and commits it synchronously to the file that readStatus reads, so
     * it is stored before any following broadcast goes out.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        final SharedPreferences preferences = getSharedPreferences(
                "com.mivorio.dev315366.app339320.Radio56926.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString("STATUS", newStatus.name());
                preferencesEditor.commit();
            }
        }
    }

    /**
     * Sends the generic ERROR broadcast with the current status name. FILENAME and PLAYLIST_ID are
     * included only when non-null, so receivers must treat both as optional.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }

}
