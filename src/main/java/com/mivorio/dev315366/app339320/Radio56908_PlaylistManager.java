/*
 * Handles playlist file work for its own action strings and its own preferences file, on the
 * IntentService worker thread. Loading reads a saved playlist and keeps it if its timestamp is
 * recent enough. Expanding rebuilds the kept playlist with tracks from four string-array resources
 * and can save right after. Saving writes the kept playlist out. The kept playlist is a static
 * field shared between intents, every step persists its PlaylistStatus for the static query
 * methods, and cancel is handled on delivery in onStartCommand rather than in the queue.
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
 * An {@link IntentService} subclass that loads minimal playlists (via {@link PlaylistFile}),
 * expands them into full playlists from string array resources and saves them again,
 * reporting the results through broadcasts.
 */
public class Radio56908_PlaylistManager extends IntentService {

    // Actions handled by this service
    public static final String ACTION_LOAD = "com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.action.LOAD";
    /**
     * Queued actions are processed in arrival order by onHandleIntent. Only the cancel action
     * takes effect immediately, through onStartCommand.
     */
    public static final String ACTION_EXPAND = "com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.action.CANCEL";

    // Intent extras
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Each of these resource-id extras has to identify a string-array resource, because expanding
     * hands them directly to getStringArray.
     */
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAXIMUM_AGE_IN_MILLISECS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS";

    // Broadcast actions sent by this service
    public static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * The not-loaded and error broadcasts include the status name in EXTRA_STATUS to say why, for
     * example NOT_FOUND or STALE.
     */
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = "com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.broadcast.ERROR";



    /**
     * Preferences file for this class's status; the STATUS key inside it is written by setStatus
     * and read by getStatus.
     */
    public static final String PLAYLIST_MANAGER_PREFERENCES_NAME = "com.mivorio.dev315366.app339320.Radio56908.PlaylistManager";

    private static final String STATUS = "STATUS";

    /**
     * Written on the main thread by a cancel intent and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it carries the playlist from one intent to the next. Load and expand write it;
     * expand and save read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Last status set. broadcastError and the not-loaded broadcast send this value, so the status
     * must be set before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Held in fields so cancel handling and onDestroy, both on the main thread, can reach the file
     * or builder currently in use.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistBuilder playlistExpander;

    public Radio56908_PlaylistManager() {
        super("Radio56908_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Produces a Playlist only for a read that was neither cancelled nor failed and whose
     * timestamp is no older than maxLength. Otherwise it returns null, and the status holds the
     * reason.
     */
    private Playlist loadPlaylist(final String filename, final long maxLength) {
        Playlist playlist = null;
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before the read, so read time does not add to the measured age.
                final long now = System.currentTimeMillis();
                playlistFile.read(this, filename);
                // On a cancelled or failed read nothing is set here, so the status remains LOADING
                // for onHandleIntent to report.
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    final long age = now - playlistFile.timestamp;
                    // maxLength at or below zero skips the age test. For example, with maxLength
                    // 86,400,000 and an age of 100,000,000 the result is STALE. A negative age,
                    // from a timestamp ahead of the clock, is STALE as well.
                    if (maxLength > 0 && ((age < 0) || (age > maxLength))) {
                        // Playlist was read but is too old
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // Playlist has not been saved yet
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                // Playlist could not be read
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * On success it sends PLAYLIST_SAVED with the filename. A null playlist, a null or empty
     * filename, or a write IOException leads to ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            // Cannot save without a playlist and a filename
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Needed because the expand path arrives here without SAVING set; onDestroy relies on
        // SAVING to spare the write.
        setStatus(PlaylistStatus.SAVING);
        // Stored in the field so onStartCommand and onDestroy see the file being written.
        playlistFile = new PlaylistFile(playlist);
        if (playlistFile == null) {
            return;
        }
        try {
            playlistFile.write(this, filename);
            // The final status is persisted before PLAYLIST_SAVED is sent, so a receiver querying
            // getStatus finds SAVED.
            setStatus(PlaylistStatus.SAVED);
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);
        } catch (IOException ioe2) {
            ioe2.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so the persisted status is current before any broadcast sent
     * after this call.
     */
    private void setStatus(final PlaylistStatus new_status) {
        status = new_status;
        SharedPreferences sharedPreferences = getSharedPreferences(
                PLAYLIST_MANAGER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(STATUS, new_status.name());
                editor.commit();
            }
        }
    }

    /**
     * Error broadcast carrying the current status. The filename and playlist id extras appear only
     * when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Converts the stored name back with valueOf. Returns UNKNOWN if the key was never written.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
                PLAYLIST_MANAGER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(STATUS)) {
                status = PlaylistStatus.valueOf(
                        sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean result = false;
        PlaylistStatus status = getStatus(contextWrapper);
        result = status == PlaylistStatus.EXPANDING;
        return result;
    }

    /**
     * True for EXPANDING as well as LOADING.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        boolean result = false;
        PlaylistStatus status = getStatus(contextWrapper);
        result = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
        return result;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        boolean result = false;
        PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING is included because an expand intent can finish by saving.
        result = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A write is not interrupted while the status is SAVING; otherwise an active read or write is
     * marked CANCELLED. The builder is cancelled whenever it is running or pending.
     */
    @Override
    public void onDestroy() {
        // Stop unfinished file work unless a save is in progress
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isReading() || playlistFile.isWriting())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles the load, expand and save actions on the worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored first so status queries see LOADING for the whole request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age is one day
                final long maxLength = intent.getLongExtra(EXTRA_MAXIMUM_AGE_IN_MILLISECS, 1000*60*60*24);
                Playlist playlist = null;
                // Without a usable filename, ERROR_LOADING is reported and no file is read.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxLength);
                    // Any cancel seen here discards even a successfully read playlist and reports
                    // CANCELLED_LOADING.
                    if (cancelled ||
                            (playlistFile != null && playlistFile.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published as the current playlist before the broadcast, so receivers
                            // can read it at once.
                            Radio56908_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Covers NOT_FOUND, STALE, ERROR_LOADING, and a failed read still showing
                        // LOADING; EXTRA_STATUS distinguishes them.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expands whatever currentPlaylist holds. If it is empty, ERROR_EXPANDING is
                // broadcast with no id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Radio56908_PlaylistManager.getCurrentPlaylist();
                String playlistId = null;
                int resFiles = 0;
                int resTitles = 0;
                int resDescriptionsId = 0;
                int resTypesId = 0;
                String filename = null;
                boolean saveAfterExpanding = false;
                Resources resources = null;
                Playlist playlistFullyGenerated = null;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    resFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    resTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    resDescriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    resTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename is not equal to the empty string, so it counts as usable
                    // here. A requested save then fails in savePlaylist with ERROR_SAVING.
                    saveAfterExpanding =
                            !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received before the builder is created stops the intent at this
                    // point.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        resources = getResources();
                        if (resources != null) {
                            // Assigned to the field before build so a cancel on the main thread
                            // can stop it.
                            playlistExpander = new PlaylistBuilder(
                                    playlist.getId(), playlist.getName());
                            if (playlistExpander != null) {
                                final String[] resFilesArray = resources.getStringArray(resFiles);
                                final String[] resTitlesArray = resources.getStringArray(resTitles);
                                final String[] resDescriptionsArray =
                                        resources.getStringArray(resDescriptionsId);
                                final String[] resTypesArray = resources.getStringArray(resTypesId);
                                // Carries over position, repeat, shuffle and last-played state
                                // from the current playlist; the track data comes from the
                                // resource arrays.
                                playlistFullyGenerated = playlistExpander
                                        .withCurrentIndex(playlist.getCurrentIndex())
                                        .withRepeatMode(playlist.getRepeatMode())
                                        .withShuffleMode(playlist.getShuffleMode())
                                        .withLastPlayed(playlist.getLastPlayed())
                                        .withTracks(resFilesArray, resTitlesArray, resDescriptionsArray, resTypesArray)
                                        .build();
                            }
                        }
                    }
                    // Takes priority over the build result: a cancel during build reports
                    // CANCELLED_EXPANDING even if a playlist came back.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlistFullyGenerated != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlistFullyGenerated != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the current playlist, so later saves write the expanded
                            // version.
                            Radio56908_PlaylistManager.setCurrentPlaylist(playlistFullyGenerated);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistFullyGenerated.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Runs after the EXPANDED broadcast, so receivers see EXPANDED and then
                        // either PLAYLIST_SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(playlistFullyGenerated, filename);
                        }
                    } else {
                        // build returned null and no cancel was seen.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Writes the current playlist, if any. A null playlist or a missing filename
                // yields ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final Playlist playlist = Radio56908_PlaylistManager.getCurrentPlaylist();
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }
    /**
     * Called on the main thread for each delivered intent before it is queued, so a cancel can act
     * on work underway. It sets the flag, cancels the file and the builder, and requests stopSelf.
     * Every intent, cancel included, still goes to super.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
            return super.onStartCommand(intent, flags, startId);
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
    }

}
