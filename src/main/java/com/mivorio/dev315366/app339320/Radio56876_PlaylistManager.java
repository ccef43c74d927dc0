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
 * <p>
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio56876_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives any one service instance and is shared with callers through
     * getCurrentPlaylist; it is replaced only after a successful load or expand, or through
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Returns null until a load, an expand or setCurrentPlaylist has stored a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Current status.
    private volatile PlaylistStatus status =PlaylistStatus.UNKNOWN;

    // IO operation.
    private volatile PlaylistFile storage;

    // Expansion task.
    private volatile PlaylistBuilder expander;

    // Handler thread task cancelled.
    private volatile boolean cancelled;

    /**
     * Creates the service with the name of its worker thread.
     */
    public Radio56876_PlaylistManager() {
        // This name is given to the single worker thread, so LOAD, EXPAND and SAVE intents run one
        // at a time in arrival order.
        super("Radio56876_PlaylistManager");
    }

    /**
     * Attempt to load the {@link Playlist} from the specified file, providing that
     * 1) the storage operation is not cancelled and did not fail, 2) the file is
     * not stale.
     * Sets the status to indicate whether successful, or the reason for the failure.
     * @param filename the name of the file to load from
     * @param maxAgeMillis the acceptable age of the file
     * @return the {@link Playlist} instance on successful load, otherwise <code>null</code>
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMillis) {
        // Provide reference.
        Playlist loaded = null;

        // Create instance of PlaylistFile.
        storage =new PlaylistFile();

        // Check we have a valid instance.
        if (storage !=null) {
            // Catch any exceptions.
            try {
                // Age of playlist, if loaded.
                final long now;
                // Age is measured from the time taken before the load, so time spent reading the
                // file does not count toward staleness.
                long age;

                // Record current time.
                now =System.currentTimeMillis();

                // Try to load the playlist.
                storage.load(
                        this, filename);

                // Check the playlist was loaded and processing has not been
                // cancelled.
                if (!storage.isCancelled() &&!storage.isFailed()) {
                    // Get age of loaded playlist.
                    age =now -storage.timestamp;

                    // Check whether the playlist is stale.
                    if (maxAgeMillis>0
                            && (age<0 ||age>maxAgeMillis)) {
                        // The playlist is stale.
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // Obtain results.
                        loaded =storage.getPlaylist(
                                this);

                        // Set status.
                        setStatus(
                                PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException ex) {
                // The playlist was not found.
                setStatus(
                        PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Any IOException other than a missing file is reported as ERROR_LOADING; a
                // missing file is caught first as NOT_FOUND because FileNotFoundException is a
                // subclass of IOException.
                e.printStackTrace();
                // General error.
                setStatus(
                        PlaylistStatus.ERROR_LOADING);
            }
        }

        // Return the results.
        return loaded;
    }

    /**
     * Reads the current playlist status.
     * @param contextWrapper any context
     * @return an instance of {@link PlaylistStatus}
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        // Provide reference.
        PlaylistStatus status =PlaylistStatus.UNKNOWN;

        // Get access to shared preferences.
        final SharedPreferences prefs =contextWrapper.getSharedPreferences(
                "com.mivorio.dev315366.app339320.Radio56876.PlaylistManager", Context.MODE_PRIVATE);

        // Check that we have a preferences interface.
        if (prefs!=null) {
            // Check that our key exists.
            if (prefs.contains("STATUS")==true) {
                // Retrieve our status text.
                String statusText =prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());

                // Convert it to our enum value.
                status =PlaylistStatus.valueOf(statusText);
            }
        }

        // Return the status.
        return status;
    }

    /**
     * Lets callers install a playlist directly, for example before sending an EXPAND intent, which
     * needs one to be present.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist =playlist;
    }

    /**
     * Save the specified playlist to the named file.
     * @param playlist the playlist to save
     * @param filename the name of the file
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // Check we have a playlist and filename to save.
        if (playlist !=null
                && filename!=null
                && !"".equals(filename)
                ) {
            // Set status.
            setStatus(PlaylistStatus.SAVING);

            // Obtain an instance to store the playlist.
            storage =new PlaylistFile(
                    playlist);

            // Check we have a valid storage instance.
            if (storage ==null) {
                // This return skips the ERROR_SAVING status and the error broadcast below, so the
                // status stays SAVING.
                return;
            }

            // Catch any exceptions.
            try {
                // Save the playlist.
                storage.save(
                        this, filename);

                // Set the saved status.
                setStatus(
                        PlaylistStatus.SAVED);

                // Send broadcast.
                // Create an intent.
                final Intent broadcast =new Intent();

                // Register intent action and category.
                broadcast.setAction(
                        "com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.broadcast.PLAYLIST_SAVED");
                // Receivers filter on this action together with the default category; an
                // IOException from save skips this success broadcast and falls through to the
                // error path.
                broadcast.addCategory(
                        Intent.CATEGORY_DEFAULT);

                // Add the filename.
                broadcast.putExtra(
                        "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);

                // Send the broadcast.
                sendBroadcast(
                        broadcast);
                // Returning here keeps a successful save from reaching the ERROR_SAVING status and
                // error broadcast below, which also handle a null playlist or a null or empty
                // filename.
                return;
            }
            catch (IOException ex) {
                // After the trace is printed, control falls through to the shared error handling
                // below.
                ex.printStackTrace();
            }
        }

        // Error saving.
        setStatus(PlaylistStatus.ERROR_SAVING);

        // Broadcast.
        broadcastError(
                filename, null);
    }

    /**
     * Updates the playlist status and stores it in persistent storage.
     * @param status the status to set
     */
    private void setStatus(final PlaylistStatus status) {
        // Keep reference to new status.
        this.status =status;

        // Get access to shared preferences.
        final SharedPreferences prefs =getSharedPreferences(
                "com.mivorio.dev315366.app339320.Radio56876.PlaylistManager", Context.MODE_PRIVATE);

        // Check we have an interface.
        if (prefs!=null) {
            // Obtain an editor.
            final SharedPreferences.Editor editor =prefs.edit();

            // Check we have an editor.
            if (editor!=null) {
                // Save the state name.
                editor.putString(
                        "STATUS", status.name());

                // Commit changes.
                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries the status in effect when it is sent, so callers must call setStatus
     * before calling this. Filename and playlist ID are added only when they are not null.
     */
    private void broadcastError(final String filename,
                                final String playlistId) {
        // Send broadcast.
        // Create an intent.
        final Intent broadcast =new Intent();

        // Register intent action and category.
        broadcast.setAction(
                "com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.broadcast.ERROR");
        // Every error path, whether a failed, cancelled or invalid request, sends this one action;
        // receivers tell them apart by the STATUS extra.
        broadcast.addCategory(
                Intent.CATEGORY_DEFAULT);

        // Add status.
        broadcast.putExtra(
                "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());

        // Add filename.
        if (filename!=null) {
            // The FILENAME extra is left out when no filename is known, so receivers must expect
            // it to be missing.
            broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
        }

        // Add playlist ID.
        if (playlistId!=null) {
            // Expand errors send the ID of the playlist that was being expanded; load and save
            // errors send none.
            broadcast.putExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        // Send the broadcast.
        sendBroadcast(
                broadcast);
    }

    /**
     * Check whether the playlist is being expanded.
     * @param contextWrapper any context
     * @return true if playlist is being expanded, otherwise false
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        // Reads the persisted status, so it can be called from any component, even when this
        // service is not running.
        return readStatus(
                contextWrapper)==PlaylistStatus.EXPANDING;
    }

    /**
     * Check whether the playlist is being loaded.
     * @param contextWrapper any context
     * @return true if the playlist is being loaded, otherwise false
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        // Read status.
        final PlaylistStatus status =readStatus(
                contextWrapper);

        // EXPANDING also counts as loading, so callers see the whole expand step as a load in
        // progress.
        return status==PlaylistStatus.LOADING
                ||status==PlaylistStatus.EXPANDING;
    }

    /**
     * Check whether the playlist is being saved.
     * @param contextWrapper any context
     * @return true if the playlist is being saved, otherwise false
     */
    static boolean isSaving(final ContextWrapper contextWrapper) {
        // Read status.
        final PlaylistStatus status =readStatus(
                contextWrapper);

        // EXPANDING also counts as saving, because an expand can end with a save of the expanded
        // playlist.
        return status==PlaylistStatus.SAVING
                ||status==PlaylistStatus.EXPANDING;
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A running save is left to finish so the file is not cut short; a load and any expansion are
     * cancelled.
     */
    @Override
    public void onDestroy() {
        // Check if the playlist is saving.  If it is, the current
        // IO operation is not cancelled.
        if (status!=PlaylistStatus.SAVING) {
            // Cancel current load operation.
            if (storage !=null) {
                // Only a task that is pending or running is marked cancelled; a finished task
                // keeps its final state.
                if (storage.isPending()
                        ||storage.isRunning()
                        ) {
                    // Setting the state directly marks the load as cancelled; the LOAD handler
                    // checks isCancelled after loadPlaylist returns.
                    storage.state =TaskState.CANCELLED;
                }
            }
        }

        // Cancel current expansion.
        if (expander!=null) {
            // The expansion is cancelled even while a save is in progress.
            if (expander.isPending()
                    ||expander.isRunning()
                    ) {
                // The EXPAND handler checks isCancelled after build returns and reports
                // CANCELLED_EXPANDING.
                expander.cancel();
            }
        }

        // Pass on event.
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time. The status is set before each step, so
     * isLoading, isExpanding and isSaving reflect the work in progress.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Check we have an intent.
        if (intent != null) {
            // Get the action.
            final String action = intent.getAction();

            // Check for the load action.
            if ("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.action.LOAD".equals(action)) {
                // Set status.
                setStatus(PlaylistStatus.LOADING);

                // Get the parameters.
                final String filename =
                        intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                // If the extra is absent, the default allows a file up to 86400000 ms old (24 × 60
                // × 60 × 1000, one day). A value of 0 or less turns off the age check.
                final long maxAgeMillis =
                        intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // Validate the filename.
                if (filename!=null&&!"".equals(filename)) {
                    // Delegate action.
                    final Playlist playlist;
                    // Sets the status itself: FRESH, STALE, NOT_FOUND or ERROR_LOADING.
                    playlist =loadPlaylist(
                            filename, maxAgeMillis);

                    // Check if the load was cancelled.
                    if (cancelled || (storage!=null&&storage.isCancelled()) || (expander!=null&&expander.isCancelled())) {
                        // Set status.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        // Broadcast error.
                        broadcastError(
                                filename, null);
                    }
                    else {
                        // A null playlist here can mean STALE, NOT_FOUND, ERROR_LOADING or a
                        // failed read; the NOT_LOADED broadcast below carries the status that
                        // tells them apart.
                        if (playlist !=null) {
                            // Provide notification on the results.
                            // Send broadcast.
                            if (playlist !=null) {
                                // Create an intent.
                                final Intent broadcast = new Intent();

                                // Register intent action and category.
                                broadcast.setAction(
                                        "com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                // The playlist is stored before the broadcast is sent, so
                                // receivers calling getCurrentPlaylist already get the new one.
                                broadcast.addCategory(
                                        Intent.CATEGORY_DEFAULT);

                                // Stored current playlist now.
                                currentPlaylist =playlist;

                                // Add playlist file name.
                                broadcast.putExtra(
                                        "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);

                                // Send the broadcast.
                                sendBroadcast(
                                        broadcast);
                            }
                        }
                        else {
                            // Create an intent.
                            final Intent broadcast = new Intent();

                            // Register intent action and category.
                            broadcast.setAction("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            // Unlike the ERROR broadcast, NOT_LOADED is sent for expected outcomes
                            // such as a stale or missing file.
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // Add status.
                            broadcast.putExtra(
                                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());

                            // Add playlist file name.
                            broadcast.putExtra(
                                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);

                            // Send the broadcast.
                            sendBroadcast(broadcast);
                        }
                    }
                }
                else {
                    // Indicate playlist was not loaded.
                    // Set status.
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    // Broadcast.
                    broadcastError(
                            filename, null);
                }
            }
            // Check for the expand action.
            else if ("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                // Set status.
                setStatus(PlaylistStatus.EXPANDING);

                // Get hold of current playlist.
                final Playlist oldPlaylist =currentPlaylist;

                // Check we have a playlist.
                if (oldPlaylist!=null) {
                    // Record the original old playlist ID.
                    final String basePlaylistId =oldPlaylist.getId();

                    // Declare resource id variables.
                    final int filesResId;
                    // When an extra is absent the ID defaults to 0, which is not a valid resource
                    // ID, so getStringArray throws Resources.NotFoundException on this thread.
                    final int titlesResId;
                    final int descriptionsResId;
                    final int trackTypesResId;

                    // Results.
                    final String expandedFilename;
                    // An empty filename turns the save off. A null filename passes this test, and
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding;

                    // Get resources.
                    filesResId =
                            intent.getIntExtra(
                                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
                    // The four arrays are passed together to addTracks, so they are read as
                    // parallel arrays.
                    titlesResId =
                            intent.getIntExtra(
                                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId =
                            intent.getIntExtra(
                                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId =
                            intent.getIntExtra(
                                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    // The same FILENAME extra names the file the expanded playlist is saved to.
                    expandedFilename =
                            intent.getStringExtra(
                                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");

                    // Determine whether to save or not.
                    saveAfterExpanding =
                            !"".equals(expandedFilename)&&intent.getBooleanExtra(
                                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // Expanded playlist.
                    Playlist newPlaylist = null;

                    // Catch notice that task was cancelled.
                    if (cancelled) {
                        // Set status for cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // Broadcast.
                        broadcastError(
                                null, oldPlaylist.getId());
                        return;
                    }
                    // Make sure the playlist is defined.
                    else if (oldPlaylist!=null) {
                        // Get reference to resources.
                        final Resources resources = getResources();

                        // Check we have resources.
                        if (resources!=null) {
                            // Create new builder.
                            expander =new PlaylistBuilder(
                                    oldPlaylist.getId(),
                                    oldPlaylist.getTitle());

                            // Check we have an instance.
                            if (expander!=null) {
                                // Load the resources.
                                final String[] files;
                                // All four arrays are read before building, so a missing resource
                                // fails before the builder receives any tracks.
                                final String[] titles;
                                final String[] descriptions;
                                final String[] trackTypes;
                                files =resources.getStringArray(
                                        filesResId);
                                titles =resources.getStringArray(
                                        titlesResId);
                                descriptions =resources.getStringArray(
                                        descriptionsResId);
                                trackTypes =resources.getStringArray(
                                        trackTypesResId);

                                // Set build parameters, expand the playlist
                                // and get the expanded playlist.
                                newPlaylist =expander.setDescription(
                                        oldPlaylist.getDescription())
                                        .setCreator(oldPlaylist.getCreator())
                                        .setImage(oldPlaylist.getImage())
                                        .setTracks(oldPlaylist.getTracks())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Check whether the expander exists and was externally cancelled.
                    if (expander !=null&&expander.isCancelled()) {
                        // Set status.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // Broadcast.
                        broadcastError(
                                null, basePlaylistId);
                    }
                    else {
                        // Check we have an expanded playlist.
                        if (newPlaylist!=null) {
                            // Set status.
                            setStatus(PlaylistStatus.EXPANDED);

                            // Post broadcast.
                            // Send broadcast.
                            if (newPlaylist!=null) {
                                // Create an intent.
                                final Intent broadcast =new Intent();

                                // Register intent action and category.
                                broadcast.setAction(
                                        "com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                // The new playlist replaces the current one before the broadcast,
                                // so receivers see the expanded playlist.
                                broadcast.addCategory(
                                        Intent.CATEGORY_DEFAULT);

                                // Stored current playlist now.
                                currentPlaylist =newPlaylist;

                                // Add new playlist ID.
                                broadcast.putExtra(
                                        "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID",
                                        newPlaylist.getId());

                                // Send the broadcast.
                                sendBroadcast(
                                        broadcast);
                            }

                            // Expand has worked OK.
                            // Save the playlist if necessary.
                            if (saveAfterExpanding ==true) {
                                // Save playlist.
                                savePlaylist(newPlaylist, expandedFilename);
                            }
                        }
                        else {
                            // Set status.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);

                            // Broadcast.
                            broadcastError(
                                    null, basePlaylistId);
                        }
                    }
                }
                else {
                    // Set status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    // Broadcast.
                    broadcastError(
                            null, null);

                }
            }
            // Check for the save action.
            else if ("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.action.SAVE".equals(action)) {
                // Set status.
                setStatus(PlaylistStatus.SAVING);

                // Get the parameters.
                final String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");

                // Save the playlist.
                savePlaylist(
                        currentPlaylist, filename);
            }
            else {
                // Check for exit actions.
                if ("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.action.CANCEL".equals(action)) {
                    // Cancellation is handled in onStartCommand.
                }
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued. This lets CANCEL take effect during a
     * long load or expand, which it could not do if it waited in the worker queue behind that
     * task.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags,
                              final int startId) {
        // Check we have an intent.
        if (intent!=null) {
            // Extract the action parameter.
            String action;
            // The CANCEL intent is still passed to the base class and queued; onHandleIntent
            // ignores it.
            action =intent.getAction();

            // Check for service stop actions.
            if ("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.action.CANCEL".equals(action)) {
                // Set cancelled flag.
                cancelled =true;

                // Cancel current load operation.
                if (storage !=null) {
                    // Unlike onDestroy, this cancels the storage task even during a save.
                    storage.state =TaskState.CANCELLED;
                }

                // Cancel current expansion.
                if (expander!=null) {
                    // The cancelled flag stays set for the life of this instance, so later LOAD
                    // and EXPAND requests on it report as cancelled.
                    expander.cancel();
                }

                // Stop the service.
                stopSelf();
            }
        }

        // Pass on event.
        return super.onStartCommand(intent, flags, startId);
    }
}
