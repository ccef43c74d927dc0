/*
 * Handles playlist requests on the IntentService worker thread. LOAD reads a stored playlist and
 * checks its age. EXPAND adds tracks from string-array resources to the shared current playlist.
 * SAVE writes that playlist to a named file, and CANCEL stops work in progress. Each step is
 * recorded by setStatus, which updates both the status field and a SharedPreferences entry, so the
 * static status checks work from any Context. Outcomes go out as broadcasts, and the loaded or
 * expanded playlist is kept in the static currentPlaylist. EXPAND and SAVE therefore need a
 * playlist set earlier by LOAD, EXPAND or setCurrentPlaylist.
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

public class Radio56911_PlaylistManager extends IntentService {
    /**
     * Static, so every instance and every caller of getCurrentPlaylist share it. Only a successful
     * LOAD or EXPAND, or setCurrentPlaylist, replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * The file task of the latest load or save. onStartCommand and onDestroy read it on the main
     * thread while the worker thread writes it, hence volatile.
     */
    private volatile PlaylistFile storage;
    /**
     * The builder of the latest EXPAND. It stays set after that request ends, so a later LOAD in
     * the same instance also counts its cancelled state.
     */
    private volatile PlaylistBuilder expander;
    /**
     * The in-memory copy of the last setStatus value. The STATUS extras in broadcasts are read
     * from here, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL in onStartCommand and not cleared here, so each later LOAD in this
     * instance reports CANCELLED_LOADING. Each later EXPAND with a current playlist stops before
     * building.
     */
    private volatile boolean cancelled;

    public Radio56911_PlaylistManager() {
        super("Radio56911_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the file loads and is young enough, otherwise null with the
     * reason left in status. A maxAgeMillis of zero or less turns the age check off.
     */
    private Playlist loadPlaylist(String storageName, long maxAgeMillis) {
        Playlist result = null;
        storage = new PlaylistFile();
        if (storage != null) {
            // Attempt to load the playlist.
            try {
                // Taken before load, so the age is measured from when loading started.
                long now = System.currentTimeMillis();
                storage.load(this, storageName);
                // A file task that reports cancelled or failed sets no status here, so status
                // stays LOADING and null is returned.
                if ( !storage.isCancelled() && !storage.isFailed()) {
                    long ageMillis = now - storage.timestamp;
                    // With the default limit 86400000, a file stamped 30 hours ago has age
                    // 108000000, which is over the limit, so the result is STALE and null. A
                    // timestamp in the future gives a negative age and is also STALE.
                    if (maxAgeMillis <= 0L || ageMillis >= 0L && ageMillis <= maxAgeMillis) {
                        result = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException ex) {
                // A missing file becomes NOT_FOUND. This catch must come before the IOException
                // one because FileNotFoundException is its subclass.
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
     * Reads the status that setStatus persisted, so a component holding only a Context can query
     * it. Returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // The preferences name must match the one in setStatus, or this only ever sees UNKNOWN.
        SharedPreferences sp = c.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS"))
            result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    /**
     * Writes pl under storageName and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
     * name, or an IOException each end in ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist pl, String storageName) {
        // Stays true unless save returns normally, so every failure path reaches the error
        // handling below.
        boolean error = true;
        if (pl != null && storageName != null && !"".equals(storageName)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFile(pl);
            if (storage != null) {
                try {
                    // SAVED is set before the broadcast, so receivers calling readStatus already
                    // see it.
                    storage.save(this, storageName);
                    setStatus(PlaylistStatus.SAVED);
                    error = false;

                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * commit writes synchronously, so the persisted value is in place before any broadcast sent
     * after this call.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString("STATUS", value.name());
                spe.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so callers set the failure status first. The
     * file name and playlist id extras are added only when non-null.
     */
    private void broadcastError(String storageName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
        if (storageName != null)
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", storageName);
        if (playlistId != null)
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /**
     * These checks read the persisted value, so they need no reference to a running service.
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
        // While status is SAVING the file task is left alone, so a write in progress is not marked
        // cancelled.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()))
            storage.state = TaskState.CANCELLED;
        // An expansion still pending or running is cancelled, so its builder reports isCancelled.
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time, so LOAD, EXPAND and SAVE
     * never overlap within an instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is recorded before the name is checked, so even a bad request passes
                // through LOADING on its way to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                // Load the playlist from local storage.
                Playlist result = null;
                String storageName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                // Without the extra the limit is 86400000 ms, which is 24 hours.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty name ends the request at once. The ERROR broadcast carries the
                // file name extra only when the name is non-null.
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
                // This also catches a CANCEL that came after the file had loaded, and a builder
                // cancelled by an earlier EXPAND. Either one turns even a loaded playlist into
                // CANCELLED_LOADING.
                if (cancel) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(storageName, null);
                } else if (result == null) {
                    // The STATUS extra gives the reason: NOT_FOUND, STALE or ERROR_LOADING, or
                    // LOADING when the file task reported failure.
                    Intent notfound = new Intent();
                    notfound.setAction("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notfound.addCategory(Intent.CATEGORY_DEFAULT);
                    notfound.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
                    notfound.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", storageName);
                    sendBroadcast(notfound);
                } else {
                    if (result != null) {
                        Intent loaded = new Intent();
                        loaded.setAction("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before the broadcast, so receivers
                        // calling getCurrentPlaylist get the new one. Status stays FRESH.
                        currentPlaylist = result;
                        loaded.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", storageName);
                        sendBroadcast(loaded);
                    }
                }
            } else if ("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expand the current playlist with tracks.
                Playlist playlist = currentPlaylist;
                Playlist result = null;
                boolean saveAfterExpanding = false;
                String storageName = "";
                // Without a current playlist the request ends in ERROR_EXPANDING, with an ERROR
                // broadcast that has neither a file name nor an id.
                if (playlist != null) {
                    String playlistId = playlist.getId();
                    // Each resource id defaults to 0 when its extra is absent, so callers must
                    // supply all four array resources.
                    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    storageName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                    // A null name is not equal to "", so the save flag is still read and
                    // savePlaylist later rejects the null with ERROR_SAVING. An empty name always
                    // disables saving.
                    saveAfterExpanding = "".equals(storageName) ? false : intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL received earlier stops the request before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder goes into the field before building, so a CANCEL or
                            // onDestroy on the main thread can reach it.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descsResId);
                                String[] trackTypes = res.getStringArray(typesResId);
                                // The result keeps the old id, name, description, image, date and
                                // tracks, and then gets the tracks built from the four arrays.
                                result = expander.
                                        setDescription(playlist.getDescription()).setImage(playlist.getImage()).
                                        setDate(playlist.getDate()).setTracks(playlist.getTracks()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                    // Cancellation is checked first, so a build result is thrown away when the
                    // builder was cancelled.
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
                            expanded.setAction("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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
            } else if ("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever playlist is current. savePlaylist sets SAVING again and reports
                // ERROR_SAVING when no playlist is set or the name is null or empty.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread for each start, so a CANCEL takes effect here while the worker may
     * still be inside onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // LOAD checks this flag after loading, and EXPAND checks it before building.
            cancelled = true;
            // Marking the file task cancelled makes loadPlaylist skip its result. The builder's
            // cancel is checked after build.
            if (storage != null)
                storage.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // Asks the system to stop the service, and onDestroy then cancels any tasks still
            // pending or running.
            stopSelf();
        }
        // Every intent, CANCEL included, is still passed to IntentService for onHandleIntent,
        // where CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
