/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * choosing the job from the intent action. LOAD reads a PlaylistFile, refuses one older than a
 * maximum age, and on success stores it in the static currentPlaylist. EXPAND rebuilds that
 * playlist with a PlaylistBuilder from four string-array resources and can save it afterwards,
 * while SAVE writes currentPlaylist to a named file. Each step records a PlaylistStatus through
 * setStatus, which persists it under this class's own preferences name for the static checks.
 * CANCEL is handled in onStartCommand, which flags the running store or builder, and outcomes are
 * announced by broadcasts.
 */
package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio56914_PlaylistManager extends IntentService {

    // FIELDS
    private static Playlist currentPlaylist;
    // no synchronization required as only one operation will be performed at one time
    private volatile PlaylistFile playlistStore;
    /**
     * Builder for the EXPAND job under way; volatile because onStartCommand and onDestroy read it
     * from other threads to cancel it.
     */
    private volatile PlaylistBuilder playlistExpander;

    /**
     * Only a CANCEL intent sets this, and nothing clears it, so afterwards each LOAD in this
     * instance reports CANCELLED_LOADING and each EXPAND with a current playlist stops with
     * CANCELLED_EXPANDING.
     */
    private volatile boolean cancelRequested;

    // to keep track of where we are up to
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // CONSTRUCTOR
    public Radio56914_PlaylistManager() {
        // The simple class name is used as the worker thread's name.
        super(Radio56914_PlaylistManager.class.getSimpleName());
    }

    // GETTERS & SETTERS
    static Playlist getCurrentPlaylist() {
        // Static, so the value is shared across the process and survives this service instance.
        return currentPlaylist;
    }

    // HELPER METHODS
    private Playlist loadPlaylist(String filename, long maxAgeInMilliSeconds) {
        // Yields the playlist only if the file loads and is young enough; otherwise null with
        // STALE, NOT_FOUND or ERROR_LOADING set. If the store ends busy or failed, no status is
        // set and the caller's LOADING stays.
        Playlist playlist = null;
        playlistStore = new PlaylistFile();
        if (playlistStore != null) {
            try {
                // Read before load so the age is measured from the start of the read.
                long timeNow = System.currentTimeMillis();
                playlistStore.load(this, filename);

                // were we in cue to run?
                if (!playlistStore.isBusy() && !playlistStore.hasFailed()) {
                    // Example: with a limit of 86,400,000 ms, a timestamp 90,000,000 ms old gives
                    // STALE, while one 3,600,000 ms old gives FRESH.
                    long age = timeNow - playlistStore.timestamp;
                    // A limit of zero or less disables the age check and accepts any timestamp.
                    if (maxAgeInMilliSeconds > 0 && (age < 0 || age > maxAgeInMilliSeconds)) {
                        // a negative age means the file claims to have been written after the current time
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND, apart from read errors, and reaches
                // receivers in the PLAYLIST_NOT_LOADED status extra.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Static so the last committed status can be read without an instance; valueOf throws
     * IllegalArgumentException if the stored string names no PlaylistStatus constant.
     */
    static PlaylistStatus readStoredStatus(ContextWrapper context) {
        // defaults to UNKNOWN when no status has been stored yet
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This name must match the one setStatus writes, or UNKNOWN is always returned.
        final SharedPreferences sharedPrefs = context.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager", MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the playlist that EXPAND and SAVE operate on, without a LOAD.
     */
    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    /**
     * Saves through a new PlaylistFile and broadcasts PLAYLIST_SAVED with the name. A null
     * playlist, a null or empty name, or an IOException leads to ERROR_SAVING and an ERROR
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Needed here too because EXPAND calls this straight after setting EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistFile(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // broadcast that the file has been saved (corresponding to the filename)
                final Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);
                // The early return keeps the success path away from the failure tail shared by all
                // other paths.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the preferences in step; commit is synchronous, so readers see the new
     * value once this returns.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        final SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager", MODE_PRIVATE);
        if (sharedPrefs != null) {
            final SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            if (sharedPrefsEditor != null) {
                sharedPrefsEditor.putString("STATUS", value.name()); // save latest status
                sharedPrefsEditor.commit();
            }
        }
    }

    /**
     * The ERROR broadcast carries the current status name, so the status must be set first;
     * filename and playlistId go in only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) {
            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }

    // STATIC HELPER METHODS
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, so the answer reflects the last value written even with no
        // running instance.
        return readStoredStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus valueToTest = readStoredStatus(context);
        return (valueToTest == PlaylistStatus.LOADING || valueToTest == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus valueToTest = readStoredStatus(context);
        return (valueToTest == PlaylistStatus.SAVING || valueToTest == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // With status SAVING the store is not touched, so an ongoing save is not marked cancelled;
        // a load or save under another status is.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving())) {
            playlistStore.state = TaskState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isWorking())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.action.LOAD".equals(action)) {
                // Set before reading the extras so isLoadingOrExpanding is true for the whole job.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                // The default is 24 × 60 × 60 × 1000 = 86,400,000 ms; zero or less skips the age
                // check.
                final long maxAgeInMilliseconds = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 24l * 60l * 60l * 1000l); // 24 hours, by default
                if (filename != null && !"".equals(filename)) {
                    Playlist returnValue = loadPlaylist(filename, maxAgeInMilliseconds);
                    // The cancel flag, a store still busy after load, or a builder left cancelled
                    // by an earlier EXPAND each make this a cancelled load, even if a playlist
                    // came back.
                    if (cancelRequested || (playlistStore != null && playlistStore.isBusy()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (returnValue != null) {
                        // broadcast that the current playlist has been loaded
                        if (returnValue != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful load replaces currentPlaylist; stale, missing or
                            // failed loads keep the old one.
                            currentPlaylist = returnValue;
                            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        final Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Receivers learn the reason from this status, for example STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    // A null or empty filename is rejected before any store is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Uses the playlist left by LOAD, an earlier EXPAND or setCurrentPlaylist; without
                // one the job ends in ERROR_EXPANDING and an ERROR broadcast with no id.
                Playlist expandablePlaylist = currentPlaylist;
                if (expandablePlaylist != null) {
                    final String expandablePlaylistId = expandablePlaylist.getId();
                    // These ids name the string arrays read below and passed to the builder as
                    // files, titles, descriptions and track types.
                    final int fileResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesArrayResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsArrayResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesArrayResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filenameForSaving = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME"); // this may be null
                    // Only an empty string prevents saving; a null name still goes to
                    // savePlaylist, which then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filenameForSaving) && intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist returnValue = null;
                    // A cancel that has already arrived stops the job before resources are read,
                    // and the return bypasses the result handling.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandablePlaylist.getId());
                        return;
                    } else if (expandablePlaylist != null) {
                        // retrieve the whole arrays from the resources in one go
                        Resources resourceManager = getResources();
                        if (resourceManager != null) {
                            // The builder is seeded with the current playlist's id and name; the
                            // chained calls add its source id, title, description and track type,
                            // then the arrays.
                            playlistExpander = new PlaylistBuilder(expandablePlaylist.getId(), expandablePlaylist.getName());
                            if (playlistExpander != null) {
                                String[] fileNames = resourceManager.getStringArray(fileResourceId);
                                String[] titles = resourceManager.getStringArray(titlesArrayResourceId);
                                String[] descriptions = resourceManager.getStringArray(descriptionsArrayResourceId);
                                String[] trackTypes = resourceManager.getStringArray(trackTypesArrayResourceId);

                                // onStartCommand can cancel the builder from the main thread while
                                // build runs here, so cancellation is checked before the result is
                                // used.
                                returnValue = playlistExpander.withId(expandablePlaylist.getSourceId()).withTitle(expandablePlaylist.getTitle()).withDescription(expandablePlaylist.getDescription()).withTrackType(expandablePlaylist.getTrackType()).withResources(fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancelled builder overrides any result, so a partly built playlist is
                    // never published.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandablePlaylistId);
                    } else if (returnValue != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // broadcast that the current playlist has been expanded
                        if (returnValue != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist takes the loaded one's place, so a later SAVE
                            // writes it.
                            currentPlaylist = returnValue;
                            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", returnValue.getId());
                            sendBroadcast(broadcast);
                        }

                        // The save runs after PLAYLIST_EXPANDED is sent, so that broadcast
                        // precedes PLAYLIST_SAVED or ERROR.
                        if (saveAfterExpanding)
                            savePlaylist(returnValue, filenameForSaving);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandablePlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.action.SAVE".equals(action)) {
                // Marks the job as saving once it leaves the queue; a null currentPlaylist or a
                // bad name then goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.action.CANCEL".equals(action)) {
                // do nothing, cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread before queuing, so a CANCEL reaches a job already running on
        // the worker thread instead of waiting behind it.
        if (intent != null && "com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelRequested = true;
            if (playlistStore != null)
                playlistStore.state = TaskState.CANCELLED;
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Stopping the service triggers onDestroy, which cancels any store or builder still
            // busy.
            stopSelf();
        }
        // The CANCEL intent is still passed to super and later ignored by onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
