package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class includes algorithms for Loading, Expanding, and Saving Playlist files.
 */
public class Radio56922_PlaylistManager extends IntentService {

    private volatile PlaylistFile playlistFile;
    private volatile PlaylistBuilder expander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // The currently loaded/expanded playlist
    private static Playlist currentPlaylist;

    public Radio56922_PlaylistManager() {
        super("Radio56922_PlaylistManager");
    }

    /**
     * Returns the current playlist. The current playlist is the most recently loaded or expanded
     * playlist by PlaylistManager.
     * @return The most recently loaded or expanded playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a playlist from a file
     * @param filename The name of the file from which to load the playlist
     * @param maxAgeMillis The maximum age of a cache file in milliseconds to be considered fresh
     * @return The newly loaded playlist, or null if it could not be loaded
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The time is taken before the load, so a slow read does not make the file look
                // older than it is.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long elapsed = now - playlistFile.timestamp;
                    // A zero or negative maxAgeMillis turns off the age check. A negative elapsed
                    // time, meaning the file's timestamp is later than now, counts as stale.
                    // Example: with the default 86400000 (24 h), a file written 25 h ago is STALE
                    // and returns null.
                    if (maxAgeMillis <= 0 || (elapsed >= 0 && elapsed <= maxAgeMillis)) {
                        playlist = playlistFile.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    } else {
                        updateStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the most recent status message saved to the Application preferences.
     * @param context A reference to the application context from which to read the preferences
     * @return The most recent status message saved to preferences
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev315366.app339320.Radio56922.PlaylistManager", MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // valueOf throws if the stored name does not match a PlaylistStatus constant.
                status = PlaylistStatus.valueOf(statusName);
            }
        }

        return status;
    }

    /**
     * Sets the currentPlaylist reference without calling {@link #loadPlaylist(String, long)}.
     * @param playlist The Playlist object to be set as the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio56922_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Saves a playlist to a file
     * @param playlist The playlist to be saved
     * @param filename The name of the file to which the playlist will be saved
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates and saves the current status message to the application preferences.
     * @param status The status message to be set
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev315366.app339320.Radio56922.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so readStatus in another component sees this status
                // before any broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * Sends a broadcast containing an error status.
     * @param filename The name of the file being loaded or saved in which the error occurred
     * @param playlistId the playlistId of the playlist that was being expanded in which the error
     *                   occurred
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Returns true if the PlayListManager is currently expanding a playlist.
     * @param context A reference to the application context to use to retrieve the most recent status
     * @return true if the PlayListManager is currently expanding a playlist, false otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the PlayListManager is currently loading or expanding a playlist.
     * @param context A reference to the application context to use to retrieve the most recent status
     * @return true if the PlayListManager is currently loading or expanding a playlist, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (  status == PlaylistStatus.LOADING
                    || status == PlaylistStatus.EXPANDING );
    }

    /**
     * Returns true if the PlayListManager is currently saving or expanding a playlist.
     * @param context A reference to the application context to use to retrieve the most recent status
     * @return true if the PlayListManager is currently saving or expanding a playlist, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (  status == PlaylistStatus.SAVING
                    || status == PlaylistStatus.EXPANDING );
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running save is left alone on destroy so a partly written file is not abandoned; loads
        // and expansions are cancelled.
        if (status != PlaylistStatus.SAVING
                && playlistFile != null
                && (playlistFile.isRunning()
                || playlistFile.isPending()))
        {
            playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.action.LOAD".equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                // The default is 86400000 ms, which is 24 hours.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && ! "".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any cancel signal wins over a loaded result, so a playlist that loaded just
                    // before CANCEL arrived is dropped rather than published.
                    if (cancelled
                            || (playlistFile != null && playlistFile.isCancelled())
                            || (expander != null && expander.isCancelled()))
                    {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static current playlist is replaced only on success, so failed
                            // or cancelled loads keep the previous one.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here the status is NOT_FOUND, STALE or ERROR_LOADING, as set in
                        // loadPlaylist, which lets receivers tell the reasons apart.
                        broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Expanding builds on the static current playlist, so a LOAD or setCurrentPlaylist
                // call must come first or this reports ERROR_EXPANDING.
                Playlist original = Radio56922_PlaylistManager.currentPlaylist;
                if (original == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = original.getId();
                    // A missing resource id extra defaults to 0, and getStringArray then throws
                    // Resources.NotFoundException.
                    int fileNamesArrayResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesArrayResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsArrayResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesArrayResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                    // A null filename still passes this check, so savePlaylist must reject null on
                    // its own, and it does.
                    boolean savePlaylist = (  ! "".equals(filename)
                            && intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // This is checked once before building; a cancel during the build is detected
                    // afterwards through expander.isCancelled().
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.getId());
                        return;
                    } else if (original != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(original.getId(),original.getName());
                            if (expander != null) {
                                String[] fileUrls = resources.getStringArray(fileNamesArrayResId);
                                String[] trackTitles = resources.getStringArray(titlesArrayResId);
                                String[] trackDescriptions = resources.getStringArray(descriptionsArrayResId);
                                String[] trackTypes = resources.getStringArray(trackTypesArrayResId);
                                playlist = expander
                                        .setFileUrl(original.getFileUrl())
                                        .setAuthor(original.getAuthor())
                                        .setDescription(original.getDescription())
                                        .setImage(original.getImage())
                                        .setTracks(fileUrls, trackTitles, trackDescriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // The status is set to EXPANDED before the optional save, which then moves
                        // it on to SAVING and SAVED or ERROR_SAVING.
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        if (savePlaylist) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if ("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.action.SAVE".equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                Playlist playlist = Radio56922_PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app339320.Radio56922.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag and task states are volatile because they are set here on the main
                // thread while onHandleIntent reads them on the worker thread.
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which also cancels any pending or
                // running work.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
