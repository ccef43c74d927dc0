/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread and
 * reports each outcome as a broadcast Intent. LOAD reads a playlist file and keeps it only if it
 * is young enough, EXPAND rebuilds the current playlist with tracks from string-array resources
 * and can save it afterward, and SAVE writes the current playlist to a file. Load and expand
 * results go into a static field that later expand and save requests read, so one of them must
 * succeed first. Each status change is also written to private shared preferences so other
 * components can poll progress. Cancel requests are caught in onStartCommand and passed to the
 * worker through volatile fields.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio56902_PlaylistManager extends IntentService {

    /**
     * Preference file that holds the last status, so static callers can read it without a service
     * instance.
     */
    private static final String PREFS_NAME = "com.mivorio.dev315366.app339320.Radio56902.PlaylistManager";
    /**
     * Key under which setStatus stores the enum constant's name and readStatus reads it back.
     */
    private static final String PREFS_STATUS = "STATUS";


    /**
     * The file task in progress: a load in loadPlaylist or a save in savePlaylist, each replacing
     * the previous one. onStartCommand and onDestroy read it from another thread to cancel, so it
     * is volatile.
     */
    private volatile PlaylistFile playlistStorage;
    /**
     * The builder used by the latest EXPAND, kept so a cancel request can stop it while it runs.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Set by a CANCEL intent and never cleared, so it stays true for the rest of this instance's
     * life and every later LOAD or EXPAND it handles reports cancellation.
     */
    private volatile boolean cancelled;


    /**
     * The in-memory copy of the status; broadcastError and the NOT_LOADED broadcast read it, so
     * setStatus must run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * The name passed to IntentService labels the worker thread that runs onHandleIntent.
     */
    public Radio56902_PlaylistManager() {
        super("Radio56902_PlaylistManager");
    }



    /**
     * Shared by every instance and by static callers; LOAD and EXPAND replace it, and EXPAND and
     * SAVE read it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the load succeeds and the file is within maxAge; otherwise it
     * returns null, with the status set to STALE, NOT_FOUND or ERROR_LOADING, or left as LOADING
     * when the load reports cancellation or failure.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;

        playlistStorage = new PlaylistFile();
        if (playlistStorage != null) {

            try {
                // The time is taken before loading, so the age is measured against the moment the
                // request started.
                long now = System.currentTimeMillis();

                // Runs on the worker thread; a CANCEL arriving meanwhile marks this same object,
                // which the checks below detect.
                playlistStorage.load(this, filename);

                // Return IMMEDIATELY if cancel request has been received.
                if (playlistStorage != null && playlistStorage.isCancelled())
                    return null;

                // If loading failed, return IMMEDIATELY.
                if (playlistStorage != null && playlistStorage.hasFailed())
                    return null;

                if (playlistStorage != null) {

                    long filetime = playlistStorage.timestamp;
                    // Example: now 100,000,000 and filetime 20,000,000 give 80,000,000 ms, which
                    // is under the 86,400,000 ms default, so the playlist is FRESH. A negative
                    // difference means the timestamp is in the future and is treated as stale too.
                    long difference = now - filetime;

                    // Discard playlist file older than "maxAge"...
                    if (maxAge > 0 && (difference < 0 || difference > maxAge)) {
                        // A stale file is not turned into a playlist, so null is returned and LOAD
                        // broadcasts PLAYLIST_NOT_LOADED with STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }

                }

            } catch (FileNotFoundException e) {
                // This catch must come before IOException because FileNotFoundException is its
                // subclass; otherwise a missing file would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return playlist;

    }

    /**
     * Reads the status that setStatus wrote. It returns UNKNOWN when nothing has been stored yet,
     * and any stored name must match a PlaylistStatus constant or valueOf throws.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus rc = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            String status = prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
            rc = PlaylistStatus.valueOf(status);
        }

        return rc;

    }

    /**
     * Lets outside code seed the playlist that EXPAND and SAVE will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Every path ends in either a PLAYLIST_SAVED broadcast or an ERROR broadcast with status
     * ERROR_SAVING. A null or empty filename takes the error path; this matters because EXPAND
     * passes its filename through without checking it.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // Check for valid playlist/filename, and exit immediately(!) as necessary to INCLUDE the correct failure status/broadcast...
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Set up working variables...
        boolean success = false;

        setStatus(PlaylistStatus.SAVING);

        // Assigning the field exposes the save to onStartCommand's cancel, but onDestroy leaves it
        // alone while the status is SAVING.
        playlistStorage = new PlaylistFile(playlist);
        if (playlistStorage != null) {
            try {

                playlistStorage.save(this, filename);

                // These lines run only if save returned without throwing, so success stays false
                // on any IOException, including FileNotFoundException.
                setStatus(PlaylistStatus.SAVED);
                success = true;

                // Now let everyone know...
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The error path here covers both a thrown exception and a null task object.
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }

        return;
    }

    /**
     * commit writes synchronously, so a readStatus call that follows on any thread already sees
     * the new value.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        // Also store value in the shared preferences...
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PREFS_STATUS, status.name());
                prefsEditor.commit();
            }
        }

    }

    /**
     * Sends the current status field, not an argument, so callers set the failure status first.
     * The filename and playlist-ID extras are added only when they are not null.
     */
    private void broadcastError(String filename, String pid) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());

        if (filename != null)
            broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
        if (pid != null)
            broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", pid);
        sendBroadcast(broadcastIntent);

    }



    /**
     * The three queries below read the persisted status, so they also work when no service
     * instance is running, and then report the last state written.
     */
    static boolean isExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.EXPANDING;

    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;

    }

    static boolean isSavingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;

    }



    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The storage task is cancelled only while it is pending or running, and not during a save.
     * The expander is cancelled whatever the status is.
     */
    @Override
    public void onDestroy() {

        // A save in progress is not cancelled; it runs to completion.

        if (status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
            playlistStorage.state = TaskState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();

    }

    /**
     * Runs on the worker thread, one intent at a time, in arrival order. A CANCEL intent still
     * reaches this method, but its branch does nothing because onStartCommand has already handled
     * it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            //
            // INTENTS WHICH START ASYNCHRONOUS TASKS
            //

            if ("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.action.LOAD".equals(action)) {

                // LOADING is stored before the filename is checked, so pollers see it even for a
                // request that fails at once.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                // The default is 24 × 60 × 60 × 1000 = 86,400,000 ms. A value of 0 or less turns
                // off the age check in loadPlaylist.
                final long maxage = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000); // 24 hours

                if (filename != null && !"".equals(filename)) {



                    Playlist playlist = loadPlaylist(filename, maxage);

                    // Check for cancel request...
                    if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }



                    // A null playlist here leaves the status set by loadPlaylist, and the
                    // NOT_LOADED broadcast below carries that status, such as STALE or NOT_FOUND.
                    if (playlist != null) {

                        if (playlist != null) {

                            // Create a new Intent object
                            Intent broadcastIntent = new Intent();

                            // Sets the action of the intent
                            broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.broadcast.PLAYLIST_LOADED");

                            // Include the DEFAULT category for the Intent. This matches intent filters that have the DEFAULT category.
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Update the static "currentPlaylist" pointer before broadcasting.
                            currentPlaylist = playlist;

                            broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);

                            // Broadcast the filename.
                            sendBroadcast(broadcastIntent);
                        }

                    } else {

                        // Create a new Intent object
                        Intent broadcastIntent = new Intent();

                        // Sets the action of the intent
                        broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

                        // Include the DEFAULT category for the Intent. This matches intent filters that have the DEFAULT category.
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);

                        // Broadcast the status and filename.
                        sendBroadcast(broadcastIntent);

                    }

                } else {

                    // A null or empty filename skips loading and reports ERROR_LOADING, with no
                    // FILENAME extra when the name is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

            } else if ("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // The static field is copied once, so later changes to it from elsewhere do not
                // affect this expansion.
                final Playlist soruce = currentPlaylist;
                if (soruce != null) {

                    boolean saveAfterExpanding = false;

                    final String sid = soruce.getId(); // (source) playlist ID

                    // Each id must name a string-array resource; an absent extra reads as 0.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, so saveAfterExpanding can still be true,
                    // and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        // NOTE: We do NOT validate the filename, leaving that to savePlaylist() when called upon to save the playlist.
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }



                    Playlist playlist = null;

                    // Check for cancel request...
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, soruce.getId());
                        return;
                    }

                    else if (soruce != null) {

                        Resources resources = getResources();
                        if (resources != null) {

                            playlistExpander = new PlaylistBuilder(soruce.getId(), soruce.getName());
                            if (playlistExpander != null) {

                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] types = resources.getStringArray(trackTypesResId);

                                // The new playlist keeps the source's ID, name, date, attributes,
                                // options and extras; only the tracks come from the four resource
                                // arrays.
                                playlist = playlistExpander
                                        .setDate(soruce.getDate())
                                        .with(soruce.getAttributes())
                                        .with(soruce.getOptions())
                                        .with(soruce.getExtras())
                                        .addTracks(files, titles, descriptions, types)
                                        .build();
                            }

                        }

                    }

                    // Check for cancel request...
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sid);
                    }

                    else
                    if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {

                            // Create a new Intent object
                            Intent broadcastIntent = new Intent();

                            // Sets the action of the intent
                            broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

                            // Include the DEFAULT category for the Intent. This matches intent filters that have the DEFAULT category.
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Update the static "currentPlaylist" pointer before broadcasting.
                            currentPlaylist = playlist;

                            // Include the playlist ID.
                            broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

                            // Broadcast the playlist ID.
                            sendBroadcast(broadcastIntent);
                        }

                        // The save runs only after the EXPANDED broadcast, so receivers first see
                        // EXPANDED and then SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sid);
                        return;
                    }

                } else {
                    // No current playlist, so there is nothing to expand; the error broadcast
                    // carries no filename or ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

            } else if ("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.action.SAVE".equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");

                // Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);

            } else if ("com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.action.CANCEL".equals(action)) {
            }

        }

    }

    /**
     * Runs on the calling thread before the intent is queued, so a cancel can reach a task that
     * onHandleIntent is still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Cancel requests are processed immediately, before they reach the worker thread.

        if (intent != null && "com.mivorio.dev315366.app339320.Radio56902.PlaylistManager.action.CANCEL".equals(intent.getAction())) {

            cancelled = true;

            // Marks the storage task cancelled even while it is saving, unlike onDestroy.
            if (playlistStorage != null)
                playlistStorage.state = TaskState.CANCELLED;
            if (playlistExpander != null)
                playlistExpander.cancel();

            // Stops the service once the queue drains; the CANCEL intent is still queued by the
            // super call below and then ignored by onHandleIntent.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
