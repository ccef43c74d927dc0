/*
 * Handles playlist requests on the IntentService worker thread. LOAD reads a stored playlist and
 * checks its age. EXPAND adds tracks from string-array resources to the shared current playlist.
 * SAVE writes that playlist to a named file, and CANCEL stops work in progress. Each step goes
 * through setStatus, which updates the status field and a SharedPreferences entry together, so the
 * static status checks work from any Context. Outcomes are broadcast, and the loaded or expanded
 * playlist lives in the static currentPlaylist. EXPAND and SAVE therefore rely on a playlist set
 * earlier by LOAD, EXPAND or setCurrentPlaylist.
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

public class Radio56912_PlaylistManager extends IntentService {
    /**
     * Static, so every instance and every caller of getCurrentPlaylist share it. Only a successful
     * LOAD or EXPAND, or setCurrentPlaylist, replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * The file task of the most recent load or save. The main thread reads it in onStartCommand
     * and onDestroy while the worker writes it, hence volatile.
     */
    private volatile PlaylistFile storage;
    /**
     * The builder of the most recent EXPAND. It is kept after that request, so a later LOAD in
     * this instance also counts its cancelled state.
     */
    private volatile PlaylistBuilder expander;
    /**
     * The in-memory copy of the last setStatus value. Broadcast STATUS extras read it, and
     * onDestroy compares it with SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL in onStartCommand and not reset here, so each later LOAD in this
     * instance ends as CANCELLED_LOADING. Each later EXPAND with a current playlist stops before
     * building.
     */
    private volatile boolean cancelled;

    public Radio56912_PlaylistManager() {
        super("Radio56912_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only if the file loads and is within the age limit, otherwise null with
     * the reason in status. A maxAgeMillis of zero or less accepts any age.
     */
    private Playlist loadPlaylist(String storageName, long maxAgeMillis) {
        Playlist result = null;
        storage = new PlaylistFile();
        if (storage != null) {
            // Attempt to load the playlist.
            try {
                // Read before load, so the age counts from the start of loading.
                long now = System.currentTimeMillis();
                storage.load(this, storageName);
                // If the file task reports cancelled or failed, no status is set here, so status
                // remains LOADING and the result is null.
                if ( !storage.isCancelled() && !storage.isFailed()) {
                    long ageMillis = now - storage.timestamp;
                    // Using the default 86400000, a file stamped 30 hours ago has age 108000000,
                    // over the limit, so the outcome is STALE with no playlist. A future timestamp
                    // gives a negative age and is also STALE.
                    if (maxAgeMillis <= 0L || ageMillis >= 0L && ageMillis <= maxAgeMillis) {
                        result = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException ex) {
                // A missing file becomes NOT_FOUND. This catch comes before the IOException one
                // since FileNotFoundException is its subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the status persisted by setStatus, so any component with a Context can check it.
     * Returns UNKNOWN until something has been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // The preferences name must be the same as in setStatus, or this only returns UNKNOWN.
        SharedPreferences sp = c.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56912.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS"))
            result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    /**
     * Writes pl under storageName and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
     * name, or an IOException each lead to ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist pl, String storageName) {
        // Cleared only when save returns normally, so each failure reaches the error handling at
        // the end.
        boolean error = true;
        if (pl != null && storageName != null && !"".equals(storageName)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFile(pl);
            if (storage != null) {
                try {
                    // SAVED is stored before the broadcast, so a receiver calling readStatus
                    // already sees it.
                    storage.save(this, storageName);
                    setStatus(PlaylistStatus.SAVED);
                    error = false;

                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev315366.app339320.Radio56912.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", storageName);
                    sendBroadcast(intent);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(storageName, null);
        }
    }

    /**
     * commit is synchronous, so the stored value is in place before any broadcast that follows
     * this call.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56912.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString("STATUS", value.name());
                spe.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the status field, so callers set the failure status before
     * calling. The file name and id extras appear only when non-null.
     */
    private void broadcastError(String storageName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app339320.Radio56912.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
        if (storageName != null)
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", storageName);
        if (playlistId != null)
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /**
     * These checks use the persisted value, so they work without a reference to a running service.
     */
    static boolean isExpanding(ContextWrapper c) {
        PlaylistStatus s = readStatus(c);
        boolean result = s == PlaylistStatus.EXPANDING;
        return result;
    }

    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus s = readStatus(c);
        boolean result = s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus s = readStatus(c);
        boolean result = s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the file task is not touched, so a save in progress is not marked
        // cancelled.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()))
            storage.state = TaskState.CANCELLED;
        // An expansion that is pending or running is cancelled, so its builder reports
        // isCancelled.
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * IntentService calls this on its worker thread with one intent at a time, so LOAD, EXPAND and
     * SAVE do not overlap within an instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app339320.Radio56912.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is set before the name is checked, so a bad request also goes through
                // LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                // Load the playlist from local storage.
                Playlist result = null;
                String storageName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                // When the extra is absent the limit is 86400000 ms, which is 24 hours.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty name stops the request at once. The file name extra is attached
                // to the ERROR broadcast only when the name is non-null.
                if (storageName != null && !"".equals(storageName)) {
                    result = loadPlaylist(storageName, maxAgeMillis);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(storageName, null);
                    return;
                }

                // Notify the caller appropriately of the outcome.
                boolean cancel = (cancelled || (storage != null && storage.isCancelled()) ||
                        (expander != null && expander.isCancelled()));
                // This also catches a CANCEL that arrived after the file was read, and a builder
                // cancelled by an earlier EXPAND. Either one makes even a loaded playlist
                // CANCELLED_LOADING.
                if (cancel) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(storageName, null);
                } else if (result == null) {
                    // STATUS explains the failure: NOT_FOUND, STALE or ERROR_LOADING, or LOADING
                    // when the file task reported failure.
                    Intent notfound = new Intent();
                    notfound.setAction("com.mivorio.dev315366.app339320.Radio56912.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notfound.addCategory(Intent.CATEGORY_DEFAULT);
                    notfound.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
                    notfound.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", storageName);
                    sendBroadcast(notfound);
                } else {
                    if (result != null) {
                        Intent loaded = new Intent();
                        loaded.setAction("com.mivorio.dev315366.app339320.Radio56912.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is set before broadcasting, so receivers that call
                        // getCurrentPlaylist get the loaded one. Status stays FRESH.
                        currentPlaylist = result;
                        loaded.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", storageName);
                        sendBroadcast(loaded);
                    }
                }
            } else if ("com.mivorio.dev315366.app339320.Radio56912.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expand the current playlist with tracks.
                Playlist playlist = currentPlaylist;
                Playlist result = null;
                boolean saveAfterExpanding = false;
                String storageName = "";
                // With no current playlist the request ends in ERROR_EXPANDING, and the ERROR
                // broadcast carries no file name and no id.
                if (playlist != null) {
                    String playlistId = playlist.getId();
                    // Each id falls back to 0 when its extra is missing, so callers must pass all
                    // four array resources.
                    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    storageName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                    // A null name is not equal to "", so the save flag is still read and the later
                    // savePlaylist call rejects the null with ERROR_SAVING. An empty name always
                    // turns saving off.
                    saveAfterExpanding = "".equals(storageName) ? false : intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL that already arrived ends the request before any resources are
                    // read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder is stored in the field before building, so CANCEL or
                            // onDestroy on the main thread can cancel it.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descsResId);
                                String[] trackTypes = res.getStringArray(typesResId);
                                // The result keeps the current id, name, description, image, date
                                // and tracks, and then gets the tracks built from the four arrays.
                                result = expander.
                                        setDescription(playlist.getDescription()).setImage(playlist.getImage()).
                                        setDate(playlist.getDate()).setTracks(playlist.getTracks()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a playlist built by a
                    // cancelled builder is discarded.
                    boolean cancel = expander != null && expander.isCancelled();
                    if (cancel) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (result == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // On success the order is: status EXPANDED, replace the static playlist,
                        // broadcast its id, then the optional save. That save moves status to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (result != null) {
                            Intent expanded = new Intent();
                            expanded.setAction("com.mivorio.dev315366.app339320.Radio56912.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = result;
                            expanded.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", result.getId());
                            sendBroadcast(expanded);
                        }
                        if (saveAfterExpanding)
                            savePlaylist(result, storageName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev315366.app339320.Radio56912.PlaylistManager.action.SAVE".equals(action)) {
                // Saves the current playlist. savePlaylist sets SAVING again and ends in
                // ERROR_SAVING if no playlist is set or the name is null or empty.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev315366.app339320.Radio56912.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Called on the main thread for each start, so a CANCEL is acted on here while the worker may
     * still be in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.mivorio.dev315366.app339320.Radio56912.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // LOAD tests this flag after reading the file, and EXPAND tests it before building.
            cancelled = true;
            // A cancelled file task makes loadPlaylist skip its result. The builder's cancel is
            // checked after build returns.
            if (storage != null)
                storage.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // Requests that the service stop, and onDestroy then cancels tasks that are still
            // pending or running.
            stopSelf();
        }
        // All intents, CANCEL too, still go to IntentService for onHandleIntent, where CANCEL has
        // no effect.
        return super.onStartCommand(intent, flags, startId);
    }
}
