/*
 * Handles playlist load, expand and save requests in order on the IntentService worker thread.
 * Each result is announced by broadcast, and a PlaylistStatus is stored in private
 * SharedPreferences so other components can check progress through the static helpers. A static
 * current playlist ties the requests together: LOAD and EXPAND replace it on success, and EXPAND
 * and SAVE read it, so LOAD, setCurrentPlaylist or a prior EXPAND has to run first. EXPAND keeps
 * the current playlist's metadata, fills in tracks from four string-array resources and can save
 * the result. CANCEL is acted on in onStartCommand on the main thread, which marks the service and
 * the active PlaylistFile or PlaylistBuilder through volatile fields that the worker checks around
 * its work.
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
 * An {@link IntentService} subclass for handling asynchronous playlist-related
 * tasks in a service on a separate handler thread.
 */
public class Radio56917_PlaylistManager extends IntentService {

    /**
     * Static, so every instance in the process sees the same value; it is null until a LOAD, an
     * EXPAND or setCurrentPlaylist stores a playlist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Assigned on the worker thread but cancelled from onStartCommand and onDestroy on the main
     * thread, hence volatile.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Set by CANCEL and not reset in this class; after that, any LOAD handled by this instance
     * reports CANCELLED_LOADING and any EXPAND returns before building.
     */
    private volatile boolean cancelled;
    /**
     * The most recent value passed to setStatus; error and not-loaded broadcasts send its name,
     * and onDestroy uses it to leave a file task running during a save.
     */
    private volatile PlaylistStatus status;

    public Radio56917_PlaylistManager() {
        super("Radio56917_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Uses the persisted value, so any component can call it without a reference to the service;
     * the value stays as last written after the service stops.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStoredStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStoredStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStoredStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * UNKNOWN is returned when "STATUS" has never been stored; otherwise valueOf converts the text
     * back, which works because setStatus writes only name() values.
     */
    static PlaylistStatus readStoredStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPref = context.getSharedPreferences(
                "com.mivorio.dev315366.app339320.Radio56917.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains("STATUS")) {
            result = PlaylistStatus.valueOf(
                    sharedPref.getString("STATUS",
                            PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Gives back the playlist only if the file loads and is fresh, and null otherwise. Status
     * records STALE, NOT_FOUND or ERROR_LOADING, and is not touched when the file reports
     * cancellation or failure without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;

        playlistFile = new PlaylistFile();
        if (playlistFile != null) {

            try {
                // The time is taken before the load, so the time spent reading the file does not
                // add to the age.
                final long now = System.currentTimeMillis();

                playlistFile.load(this, filename);
                // No status is set for a cancelled or failed load; onHandleIntent then decides
                // between CANCELLED_LOADING and a not-loaded broadcast.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long age = now - playlistFile.timestamp;

                    // maxAge of zero or below disables the check. Example: with maxAge 86400000 ms
                    // and a file written 25 hours ago, age is 90000000, which exceeds it, so the
                    // status is STALE and null is returned; a timestamp in the future gives a
                    // negative age and is also STALE.
                    if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }

            } catch (FileNotFoundException ex) {
                // Caught ahead of IOException because it is a subclass of it, so a missing file
                // gets NOT_FOUND instead of ERROR_LOADING and is not logged.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Bad arguments and write failures both fall through to ERROR_SAVING and an error broadcast;
     * only a successful write sends PLAYLIST_SAVED with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) &&
                !"".equals(filename)) {

            // Needed here because EXPAND calls this method without passing through the SAVE
            // branch.
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so onDestroy and CANCEL can reach it; while status is SAVING,
            // onDestroy does not cancel it.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction(
                        "com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                        filename);
                // Returning here skips the shared error path below, which both the argument check
                // and the catch block reach.
                sendBroadcast(intent);
                return;

            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the stored "STATUS" value in step; commit() writes before returning, so
     * a later readStoredStatus sees the change.
     */
    private void setStatus(PlaylistStatus status_) {
        this.status = status_;

        SharedPreferences sharedPref =
                getSharedPreferences(
                        "com.mivorio.dev315366.app339320.Radio56917.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("STATUS", status_.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name so receivers know which step failed; the filename and playlist
     * id extras are added only when non-null, and callers pass at most one of them.
     */
    private void broadcastError(String filename, String currentPlaylistId) {
        Intent intent = new Intent();
        intent.setAction(
                "com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
        }
        if (currentPlaylistId != null) {
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", currentPlaylistId);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // nothing to do at this time...
    }

    @Override
    public void onDestroy() {
        // While saving, the file task is allowed to continue on destroy; otherwise a pending or
        // running file task has its state set to CANCELLED.
        if (this.status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isPending() || playlistFile.isRunning()) {
                    playlistFile.state = TaskState.CANCELLED;
                }
            }
        }

        // The builder is cancelled whatever the status is.
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent joins the queue, so CANCEL
        // reaches the running request without waiting for it to finish.
        if ((intent != null) &&
                "com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.action.CANCEL"
                        .equals(intent.getAction())) {
            // The flag is set even when no task object exists yet, so the next check on the worker
            // still sees the cancel.
            this.cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Requests a stop; the CANCEL intent still goes to super below and is queued, and
            // onHandleIntent ignores it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // One intent is handled at a time, so the three actions never run together in one
        // instance; a null intent or an unrecognised action changes nothing.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.action.LOAD"
                    .equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                // defaults to one day
                final long maxAge =
                        intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);
                // A null or empty filename fails before any file access; the filename extra is
                // left out of the error when it is null.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // True when the service flag is set or either task object reports
                    // cancellation. It is tested before the null check, so a cancelled run is
                    // reported as cancelled even when a playlist came back.
                    final boolean loadingOrExpanding =
                            (cancelled ||
                            ((playlistFile != null) && playlistFile.isCancelled()) ||
                            ((playlistExpander != null) && playlistExpander.isCancelled()));
                    if (loadingOrExpanding) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent result = new Intent();
                            result.setAction(
                                    "com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist becomes the static current one that EXPAND and
                            // SAVE use.
                            currentPlaylist = playlist;
                            result.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(result);
                        }
                    } else {
                        // Reached for STALE, NOT_FOUND and ERROR_LOADING, and with status still
                        // LOADING when the file failed without throwing; the status extra tells
                        // receivers which case occurred.
                        Intent result = new Intent();
                        result.setAction(
                                "com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        result.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS",
                                status.name());
                        result.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                                filename);
                        sendBroadcast(result);
                    }
                }

            } else if ("com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.action.EXPAND".equals(action)) {
                // Set first, so isExpanding and the other status helpers report the expansion for
                // its whole length.
                setStatus(PlaylistStatus.EXPANDING);
                // A local copy, so the expansion keeps using the same playlist if
                // setCurrentPlaylist changes the static field midway.
                Playlist playlistToBeExpanded = currentPlaylist;

                String currentPlaylistId = null;

                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename = null;
                boolean saveAfterExpanding = false;

                Playlist playlist = null;

                // With no current playlist the request fails as ERROR_EXPANDING, and the error
                // carries no playlist id.
                if (playlistToBeExpanded != null) {
                    currentPlaylistId = playlistToBeExpanded.getId();

                    // These extras give string-array resource ids, and the four arrays are passed
                    // to setTracks together.
                    filesResId =
                            intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId =
                            intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId =
                            intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId =
                            intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename =
                            intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so a null filename still allows saving here;
                    // savePlaylist then reports ERROR_SAVING for it.
                    saveAfterExpanding =
                            !"".equals(filename) &&
                                    intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                            false);

                    // A cancel received before this point stops the request before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,
                                playlistToBeExpanded.getId());
                        playlist = null;
                        return;
                    } else if (playlistToBeExpanded != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder is created with the current playlist's id and name; base
                            // URL, title, description and genre are carried over, and only the
                            // tracks are new.
                            playlistExpander = new PlaylistBuilder(
                                    playlistToBeExpanded.getId(),
                                    playlistToBeExpanded.getName());
                            if (playlistExpander != null) {
                                final String[] tracks = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                playlist = playlistExpander.setBaseUrl(
                                        playlistToBeExpanded.getBaseUrl())
                                        .setTitle(
                                                playlistToBeExpanded.getTitle())
                                        .setDescription(
                                                playlistToBeExpanded.getDescription())
                                        .setGenre(
                                                playlistToBeExpanded.getGenre())
                                        .setTracks(
                                                tracks,
                                                titles,
                                                descriptions,
                                                trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Tested after build, so a cancel during the build drops the new playlist and
                    // leaves the old current one in place.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,
                                currentPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent result = new Intent();
                            result.setAction(
                                    "com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set only on success, so a failed or cancelled expansion keeps the
                            // previous current playlist.
                            currentPlaylist = playlist;
                            result.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());
                            sendBroadcast(result);
                        }

                        // The save runs on this same worker thread after PLAYLIST_EXPANDED has
                        // been sent.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when getResources returned null or build returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null,
                                currentPlaylistId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,
                            currentPlaylistId);
                }

            } else if ("com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.action.SAVE"
                    .equals(action)) {
                // Saves the static current playlist; if it is null or the filename is missing,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final String filename =
                        intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);

            } else if ("com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }
}
