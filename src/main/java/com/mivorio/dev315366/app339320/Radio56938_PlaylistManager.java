/*
 * Handles LOAD, EXPAND, SAVE and CANCEL intents for a single shared playlist, processing the first
 * three sequentially on the IntentService worker thread and announcing every outcome with a
 * broadcast. The playlist in use is held in a static field that getCurrentPlaylist and
 * setCurrentPlaylist expose. LOAD fills it from a file if the file is fresh enough, EXPAND swaps
 * in a copy with tracks added from string-array resources, and SAVE writes it to a named file.
 * Every step is persisted as a PlaylistStatus in this class's SharedPreferences, which the static
 * status helpers read back. CANCEL is acted on in onStartCommand on the main thread, setting flags
 * that the worker checks once its current step returns.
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
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio56938_PlaylistManager extends IntentService {
    
    /**
     * One playlist for all instances and callers. LOAD and a successful EXPAND overwrite it, and
     * EXPAND and SAVE report an error when it is null.
     */
    private static Playlist currentPlaylist;
    /**
     * Current status, kept in step with SharedPreferences by setStatus. It is volatile because the
     * worker writes it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the main thread by CANCEL and read on the worker. This class never resets it, so
     * later requests in the same instance also see it set.
     */
    private volatile boolean cancelled;
    /**
     * Holds the store of the latest load or save, so cancellation from onStartCommand or onDestroy
     * can reach it.
     */
    private volatile PlaylistFile playlistStore;
    /**
     * Builder from the latest EXPAND, kept so that CANCEL and onDestroy can cancel it mid-build.
     */
    private volatile PlaylistBuilder expander;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Radio56938_PlaylistManager() {
        // IntentService takes this name for its worker thread.
        super(Radio56938_PlaylistManager.class.getSimpleName());
    }
    
    /**
     * Gives back the file's playlist when open succeeds uncancelled and the file is within maxAge.
     * Otherwise it gives null and sets STALE, NOT_FOUND or ERROR_LOADING to say why. After a
     * cancelled or failed open the status is left as set by the caller, which is LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistStore = new PlaylistFile();
        if(playlistStore != null) {
            try {
                // Sampling the time before open measures age from the start of the request rather
                // than after the read.
                long currentTime = System.currentTimeMillis();
                playlistStore.open(this, filename);
                if(playlistStore.isCancelled() || playlistStore.hasError())
                    return null;
                long age = currentTime - playlistStore.timestamp;
                // maxAge at or below zero disables this test. With maxAge 86400000 and a file
                // stamped 100000000 ms before currentTime, the age exceeds the limit and STALE is
                // set. A stamp in the future makes the age negative, which is also STALE.
                if(maxAge > 0 && (age < 0 || age > maxAge)) {
                    playlist = null;
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    playlist = playlistStore.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
            catch (FileNotFoundException e) {
                // Catching this before IOException keeps a missing file reported as NOT_FOUND
                // instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Returns the persisted status, which survives process restarts and reflects the last step
     * stored by any instance. It returns UNKNOWN if nothing was written yet. valueOf throws
     * IllegalArgumentException for text that is not a constant name.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                context.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager",
                        Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", 
                    PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * On success it stores SAVED and broadcasts PLAYLIST_SAVED with the filename. A null playlist,
     * a null or empty filename, or an IOException from save leads to ERROR_SAVING and an ERROR
     * broadcast with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            // Storing SAVING before the write keeps onDestroy from cancelling this store and makes
            // isSavingOrExpanding true during the save.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistFile(playlist);
            if(playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                    // The early return keeps success from reaching the error path below, where the
                    // catch ends up.
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit is synchronous, so the stored status is already current before any broadcast that
     * follows this call.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs =
                getSharedPreferences("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager",
                        Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the field, which is why every caller sets the failure status
     * first. Null filename or playlist id values are left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
        if(filename != null)
            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
        if(playlistId != null)
            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcast);
    }

    /**
     * These helpers consult only the persisted status, so they work from any component that has a
     * context.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStoredStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Unless a save is under way, a running or pending store task is marked cancelled. A
        // running or pending builder is cancelled either way before teardown.
        if(status != PlaylistStatus.SAVING) {
            if(playlistStore != null) {
                if(playlistStore.isRunning() || playlistStore.isPending())
                    playlistStore.state = TaskState.CANCELLED;
            }
        }
        if(expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set only by an EXPAND carrying SAVE_AFTER_EXPANDING.
        boolean saveAfterExpanding = false;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.action.LOAD".equals(action)) {
                // Stored first, so isLoadingOrExpanding is true for the duration of the read.
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                // The limit defaults to 86400000 ms, which is 24 hours, when the extra is missing.
                // Zero or less accepts any age.
                final long maxAge =
                        intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    // The checks run after loading returns. A CANCEL received meanwhile turns the
                    // result into CANCELLED_LOADING with an ERROR broadcast. A builder still
                    // cancelled from an earlier EXPAND in this instance has the same effect.
                    Playlist p = loadPlaylist(filename, maxAge);
                    // Don't broadcast the result if the task was cancelled
                    if(cancelled || (playlistStore != null && playlistStore.isCancelled()) || 
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if(p != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigning before sendBroadcast lets receivers read the new playlist
                            // through getCurrentPlaylist.
                            currentPlaylist = p;
                            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                        else {
                            // A null playlist without cancellation gives PLAYLIST_NOT_LOADED,
                            // whose STATUS extra is STALE, NOT_FOUND, ERROR_LOADING, or LOADING
                            // after an open error.
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    }
                }
            }
            else if ("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the playlist left by LOAD or setCurrentPlaylist, and fails
                // immediately when there is none.
                Playlist p = currentPlaylist;
                if(p == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    String playlistId = p.getId();
                    // Each id falls back to 0, which is never a valid resource id. getStringArray
                    // then throws Resources.NotFoundException, so all four extras must name
                    // string-array resources.
                    int filesResId = 
                            intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = 
                            intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = 
                        intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = 
                        intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename =
                        intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                    // A null filename is not equal to the empty string, so the flag can still be
                    // read. The later save then ends in ERROR_SAVING for that null name.
                    if(!"".equals(filename))
                        saveAfterExpanding =
                                intent.getBooleanExtra(
                                        "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    // When CANCEL arrived earlier, the request stops here with
                    // CANCELLED_EXPANDING, before any builder exists.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        return;
                    }
                    else if(p != null) {
                        Resources res = getResources();
                        if(res != null) {
                            // The copy takes id, title, description, image, link and category from
                            // the source playlist, plus tracks built from the four arrays.
                            expander = new PlaylistBuilder(p.getId(), p.getTitle());
                            if(expander != null) {
                                String[] fileNames = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] types = res.getStringArray(typesResId);
                                expandedPlaylist = expander.setDescription(p.getDescription()).setImage(p.getImage())
                                        .setLink(p.getLink()).setCategory(p.getCategory()).
                                        addTracks(fileNames, titles, descriptions, types).build();
                            }
                            else
                                expandedPlaylist = null;
                        }
                        else
                            expandedPlaylist = null;
                    }
                    else
                        expandedPlaylist = null;
                    // Don't broadcast the result if the task was cancelled
                    if(expander != null && expander.isCancelled()) {
                        // A cancelled builder wins over a built result, so the new playlist is
                        // dropped and the static one is left unchanged.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if(expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else {
                        // The expanded playlist becomes current before PLAYLIST_EXPANDED is sent.
                        // Any requested save runs afterwards and sends its own SAVED or ERROR
                        // broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID",
                                expandedPlaylist.getId());
                        sendBroadcast(broadcast);
                        if(saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    }
                }
            }
            else if ("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is recorded before the save starts. savePlaylist records it again, then
                // SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename =
                    intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing to do
                // We handle cancellation in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread ahead of queueing, which is how CANCEL can affect a request
        // the worker is still handling.
        if(intent != null) {
            String action = intent.getAction();
            if("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.action.CANCEL".equals(action)) {
                // Whichever store or builder is active is flagged. The intent still goes to super
                // and reaches onHandleIntent, which ignores CANCEL.
                cancelled = true;
                if(playlistStore != null)
                    playlistStore.state = TaskState.CANCELLED;
                if(expander != null)
                    expander.cancel();
                // Requests that the service stop, after which onDestroy cancels any builder still
                // running or pending.
                stopSelf();
            }
        }
        // The superclass enqueues the intent for onHandleIntent and returns the start mode.
        return super.onStartCommand(intent, flags, startId);
    }

}
