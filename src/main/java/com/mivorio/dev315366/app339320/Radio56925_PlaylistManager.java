/*
 * Runs playlist load, expand and save jobs one queued intent at a time on the IntentService worker
 * thread, chosen by the intent's action, and reports each outcome as a broadcast. LOAD reads a
 * PlaylistFile, rejects it when older than a maximum age, and keeps the result in the static
 * currentPlaylist. EXPAND builds a longer playlist from that current one plus four string-array
 * resources and can then save it, while SAVE writes currentPlaylist to a file. Each step records a
 * PlaylistStatus in memory and in a private preferences file that the static helpers read back.
 * CANCEL is acted on at once in onStartCommand on the main thread.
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
 * The status is kept in memory for broadcasts and also persisted, so code outside the service can
 * poll it through readStatus without binding to the service.
 */
public class Radio56925_PlaylistManager extends IntentService {

    /**
     * The PlaylistFile of the latest load or save. loadPlaylist and savePlaylist replace it, and
     * the main thread may mark it cancelled, which is why it is volatile.
     */
    private volatile PlaylistFile playlistStore;
    /**
     * Builder of the latest expansion, kept so that a CANCEL or onDestroy on the main thread can
     * call cancel() on it while build runs on the worker thread.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Set by a CANCEL in onStartCommand and never cleared here, so once it is set, any later LOAD
     * in this instance reports CANCELLED_LOADING and any EXPAND stops before building.
     */
    private volatile boolean cancelled;
    /**
     * Last value given to setStatus. broadcastError and the not-loaded broadcast copy its name, so
     * the right status must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so it outlives the service instance. LOAD and EXPAND store their result here, and
     * EXPAND and SAVE take their input from here, so an EXPAND or SAVE needs an earlier LOAD or
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Radio56925_PlaylistManager() {
        super("Radio56925_PlaylistManager");
    }

    /**
     * Reads the value written by setStatus to the same preferences file, returning UNKNOWN when
     * none was ever written. A stored name that is not a PlaylistStatus constant makes valueOf
     * throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus foundStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = contextWrapper
                .getSharedPreferences("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager", MODE_PRIVATE);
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
     * Reads the preferences file rather than the instance field, so it works from any Context even
     * when the service is not running, and is true only while the last committed status is LOADING
     * or EXPANDING.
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
     * Runs on the main thread before the intent is queued, which lets a CANCEL reach a job the
     * worker thread is still running. The intent is still passed on to super, so it later reaches
     * onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag is raised first so the worker sees the cancel even when no store or
                // builder exists yet; the worker checks it after loadPlaylist returns and before
                // expanding.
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
        // A store is left alone while the status is SAVING, so a save in progress is not marked
        // cancelled; otherwise a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING && playlistStore != null) {
            if (playlistStore.isPending() || playlistStore.isRunning()) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        // The builder is cancelled whatever the status, as long as it is pending or running.
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Called on the single worker thread for each queued intent in turn, so LOAD, EXPAND and SAVE
     * never overlap within one instance. Each branch sets a working status first, then a final
     * status before it broadcasts.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.action.LOAD".equals(action)) {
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
                // A missing or empty filename fails at once with ERROR_LOADING and no file access.
                // When the name was null, the error broadcast carries no FILENAME extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Returns null for a stale, missing, unreadable, failed or cancelled file and
                    // leaves the reason in status, except that cancelled and failed loads keep
                    // LOADING.
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation takes priority over the result: even a playlist that loaded is
                    // dropped and reported as CANCELLED_LOADING if a CANCEL arrived meanwhile.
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
                            broadcast.setAction("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist becomes the base for a later EXPAND or SAVE. The
                            // broadcast carries only the filename, so the playlist itself is
                            // reached through getCurrentPlaylist.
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
                        broadcast.setAction("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS tells why nothing loaded, for example STALE when the file was
                        // older than maxAgeMillis, or NOT_FOUND when the file did not exist.
                        broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                }
            } else if ("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // A local copy of the static field, so a setCurrentPlaylist call from another
                // thread during the expansion does not change the input used here.
                final Playlist shortPlaylist = currentPlaylist;
                if (shortPlaylist != null) {
                    final String playlistId = shortPlaylist.getId();
                    //=====================
                    // Expand the playlist...
                    //=====================
                    final int filesResourceId = intent
                            .getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
                    // This id and the three around it default to 0 when absent. Each must name a
                    // string-array resource, because getStringArray throws
                    // Resources.NotFoundException for an unknown id.
                    final int titlesResourceId = intent
                            .getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResourceId = intent
                            .getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResourceId = intent
                            .getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string test. With the flag set, the save is
                    // then attempted and savePlaylist reports ERROR_SAVING, so only an empty
                    // filename skips the save outright.
                    final boolean saveAfterExpanding = !"".equals(filename) && (intent
                            .getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    //=====================
                    if (cancelled) {
                        // A CANCEL that arrived before the expansion started ends the job here,
                        // without building anything or reaching the checks below.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, shortPlaylist.getId());
                        return;
                    } else if (shortPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before building so that a concurrent CANCEL or
                            // onDestroy can reach it and call cancel().
                            playlistExpander = new PlaylistBuilder(shortPlaylist.getId(), shortPlaylist.getTitle());
                            if (playlistExpander != null) {
                                final String[] filesArray = resources.getStringArray(filesResourceId);
                                final String[] titlesArray = resources.getStringArray(titlesResourceId);
                                final String[] descriptionsArray = resources.getStringArray(descriptionsResourceId);
                                final String[] trackTypesArray = resources.getStringArray(trackTypesResourceId);
                                // The result keeps the short playlist's id, title, description,
                                // image URL, URL and tracks, then appends the tracks that
                                // addTracks builds from the four resource arrays.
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
                    // A builder cancelled during build is reported as CANCELLED_EXPANDING whatever
                    // build returned.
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
                            broadcast.setAction("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing currentPlaylist here means a following SAVE writes the
                            // expanded playlist rather than the short one.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        // Saving runs after the EXPANDED broadcast, so receivers get
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an ERROR broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.action.SAVE".equals(action)) {
                //=====================
                // Save the playlist...
                //=====================
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent
                        .getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                // Saves whatever currentPlaylist holds at this moment. If it holds nothing,
                // savePlaylist sets ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if ("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Creates a fresh PlaylistFile, held in the field so a CANCEL can mark it, and loads the file
     * into it. The playlist is returned only when the load was neither cancelled nor failed and
     * the file's timestamp is within maxAgeMillis of the time read just before loading. Otherwise
     * null is returned after STALE, NOT_FOUND or ERROR_LOADING is set, or with LOADING left as it
     * was when the store reports cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistStore = new PlaylistFile();
        if (playlistStore != null) {
            try {
                final long currentMillis = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // With the default 86400000 ms, a file stamped 90000000 ms before now exceeds
                    // the limit and is STALE. A timestamp later than now gives a negative
                    // difference and is STALE too, and a maxAgeMillis of 0 or less turns the age
                    // check off.
                    final long millisDifference = currentMillis - playlistStore.timestamp;
                    if (maxAgeMillis > 0 && (millisDifference < 0 || millisDifference > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // gets NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Needs a playlist and a non-empty filename. It ends with either SAVED and a PLAYLIST_SAVED
     * broadcast, or ERROR_SAVING and an ERROR broadcast that includes the filename when it is not
     * null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new store replaces the field so onDestroy can see it, and because status is
            // SAVING, onDestroy does not mark it cancelled.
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
                    broadcast.setAction("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * Updates the in-memory status and commits it synchronously to the file that readStatus reads,
     * so the value is written before any broadcast that follows is sent.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        final SharedPreferences preferences = getSharedPreferences(
                "com.mivorio.dev315366.app339320.Radio56925.PlaylistManager", MODE_PRIVATE);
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
     * added only when they are non-null, so receivers must treat both as optional.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.broadcast.ERROR");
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
