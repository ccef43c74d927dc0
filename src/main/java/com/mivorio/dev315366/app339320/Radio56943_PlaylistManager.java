/*
 * Runs playlist loading, expansion and saving as queued requests on an IntentService worker
 * thread, and reports each outcome twice: as a PlaylistStatus kept in private SharedPreferences
 * and as a broadcast Intent. A LOAD request reads a named file through PlaylistFile and rejects it
 * as STALE when it is older than a maximum age. An EXPAND request rebuilds the held playlist with
 * PlaylistBuilder from string-array resources and can chain into a save, and a SAVE request writes
 * the held playlist out through PlaylistFile. The playlist lives in a static field, so it outlives
 * each service instance and every request to this class shares it. A CANCEL request is acted on in
 * onStartCommand, outside the worker queue: it sets a volatile flag, cancels whichever loader or
 * builder is held and stops the service.
 */
package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass for handling
 * asynchronous task requests in a service on a separate handler thread.
 */
public class Radio56943_PlaylistManager extends IntentService
{
    // Static, so that it persists when the service is stopped.
    private static Playlist currentPlaylist;

    /**
     * Holds the PlaylistFile for both reading and writing, since loadPlaylist and savePlaylist
     * each replace it with a new one. onStartCommand and onDestroy read it from the main thread
     * while the worker uses it, hence volatile.
     */
    private volatile PlaylistFile playlistLoader;
    /**
     * Only the EXPAND branch assigns this, and it stays set after an expansion ends. The LOAD
     * branch's cancellation test can therefore still see a builder cancelled during an earlier
     * request on this instance.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * In-memory copy of the last value passed to setStatus. broadcastError and the NOT_LOADED
     * broadcast read it, so it must be set before either is sent.
     */
    private volatile PlaylistStatus status;
    /**
     * Set by a CANCEL in onStartCommand. No method here clears it, so it stays true for the rest
     * of this service instance.
     */
    private volatile boolean cancelled;

    /**
     * The name given to IntentService labels its worker thread. The status starts as UNKNOWN until
     * the first request calls setStatus.
     */
    public Radio56943_PlaylistManager()
    {
        super("Radio56943_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Lets other classes in the package read the playlist last loaded, expanded or set without
     * starting the service, or null if none has been stored.
     */
    static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }

    /**
     * Returns a playlist only when the file opens, is neither cancelled nor failed, and passes the
     * age check; every other path returns null. A cancelled or failed open leaves the status at
     * whatever the caller set, usually LOADING.
     */
    private Playlist loadPlaylist(
    	String filename,
    	long max_age_millisecs)
    {
    	Playlist playlist = null;

        playlistLoader = new PlaylistFile();
        if (  playlistLoader != null )
        {
            // The clock is sampled before open. A FileNotFoundException from open or read maps to
            // NOT_FOUND, and any other IOException maps to ERROR_LOADING.
            try
            {
                // Get the system time in Milliseconds
                long millisecs_now = System.currentTimeMillis();
                // Get the timestamp of the playlist file
                playlistLoader.open(this, filename);
                // If reading was neither cancelled nor failed
                if (
                	!
	                (
                		playlistLoader.isCancelled()
	                ||
	                	playlistLoader.hasFailed()
	                )
                )
                {
                	// Get the age of the playlist
                	long age_millisecs =
                		millisecs_now - playlistLoader.timestamp;
                	// Check the age of the playlist
                	if (
                		max_age_millisecs > 0
                	&&
                		(
                    		age_millisecs < 0
                    	||
                    		age_millisecs > max_age_millisecs
                    	)
                	)
                    {
                        // Reached when the check is on (max age above zero) and the file is either
                        // older than allowed or stamped in the future. Example: a max age of
                        // 86,400,000 ms and a timestamp 90,000,000 ms old give 90,000,000 >
                        // 86,400,000, so STALE is set and null is returned. A max age of 0 skips
                        // straight to reading.
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // Load the playlist from the file
                        playlist = playlistLoader.readPlaylist(this);
                        // FRESH is set even if readPlaylist returns null, so the caller's
                        // NOT_LOADED broadcast may carry FRESH.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch ( FileNotFoundException ex )
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch ( IOException ex )
            {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }

    /**
     * Reads the value setStatus persisted, so it reflects the last step reached even after the
     * service has stopped, and it returns UNKNOWN when nothing was written. valueOf throws
     * IllegalArgumentException for a string that is not a PlaylistStatus name; setStatus only
     * stores enum names.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences =
            context.getSharedPreferences(
                "com.mivorio.dev315366.app339320.Radio56943.PlaylistManager",
                Context.MODE_PRIVATE);
        if (
        	preferences != null
        &&
            preferences.contains("STATUS")
        )
        {
	        // Read the status of the PlaylistManager IntentService
            status = PlaylistStatus.valueOf(
                preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;        
    }

    /**
     * Replaces the shared static playlist directly, and a later EXPAND or SAVE request works on
     * whatever is stored here.
     */
    static void setCurrentPlaylist(final Playlist value)
    {
        currentPlaylist = value;
    }

    /**
     * A null playlist or a null or empty filename fails with ERROR_SAVING before any file is
     * touched. Otherwise the playlist is wrapped in a new PlaylistFile and written, ending in
     * SAVED plus PLAYLIST_SAVED, or in ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (
        	playlist == null
        ||
        	filename == null
        ||
        	"".equals(filename)
        )
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            // SAVING is set before playlistLoader is replaced, and onDestroy leaves the loader
            // alone while the status is SAVING, so a destroy mid-write does not cancel it.
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new PlaylistFile(playlist);
            if (
            	playlistLoader != null
            )
            {
                try
                {
                    playlistLoader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();        
                    intent.setAction("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates the field first, then stores the enum name under STATUS with commit, which writes
     * synchronously. A readStatus made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        SharedPreferences preferences = getSharedPreferences(
            "com.mivorio.dev315366.app339320.Radio56943.PlaylistManager",
            Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the ERROR broadcast with the current status field as its STATUS extra, so callers set
     * the failure status first. The filename and playlist id extras are added only when they are
     * non-null.
     */
    private void broadcastError(String filename, String playlist_id)
    {
        // Broadcast
        Intent intent = new Intent();        
        intent.setAction("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            intent.putExtra(
                "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlist_id != null)
        {
            intent.putExtra(
                "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts here and in isSaving, so either check reports the service as busy during an
     * expansion.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (
        	status == PlaylistStatus.LOADING
        ||
        	status == PlaylistStatus.EXPANDING
        );
    }

    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (
        	status == PlaylistStatus.SAVING
        ||
        	status == PlaylistStatus.EXPANDING
        );
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * A load that is pending or running is cancelled by writing its state directly, except while
     * the status is SAVING. A builder still at work is cancelled through its cancel method.
     */
    @Override
    public void onDestroy()
    {
        if (
        	status != PlaylistStatus.SAVING
        &&
        	playlistLoader != null
        &&
        	(
        		playlistLoader.isPending()
        	||
        		playlistLoader.isRunning()
        	)
        )
        {
            playlistLoader.state = TaskState.CANCELLED;
        }

        if (
        	playlistExpander != null
        &&
        	(
        		playlistExpander.isPending()
        	||
        		playlistExpander.isRunning()
        	)
		)
        {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Dispatches on the action string, and an unrecognised action or CANCEL does nothing here.
        if (intent != null)
        {
            String action = intent.getAction();
            if (
            	"com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.action.LOAD"
            	.equals(action)
			)
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                    intent.getStringExtra(
                    	"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                // Defaults to one day when the extra is absent, and zero or a negative value turns
                // off the staleness check in loadPlaylist.
                final long max_age_millisecs =
                	intent.getLongExtra(
						"com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
						DateUtils.DAY_IN_MILLIS);
                if (
                	filename == null
                ||
                	"".equals(filename)
                )
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist =
                        loadPlaylist(
                            filename,
                            max_age_millisecs
                        );
                    // Because && binds tighter than ||, this reads as: the cancelled flag, or a
                    // cancelled loader, or a cancelled builder. This test takes priority over a
                    // playlist that loaded successfully.
                    if (
                    	cancelled
					||
	                	(
	                        playlistLoader != null
	                    &&
	                        playlistLoader.isCancelled()
	                    ||
	                        playlistExpander != null
	                    &&
	                        playlistExpander.isCancelled()
	                    )
					)
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
	                    // Broadcast
	                    if (playlist != null)
	                    {
	                        Intent broadcastIntent = new Intent();        
	                        broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.broadcast.PLAYLIST_LOADED");
	                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced before the broadcast goes out, so a
							// receiver calling getCurrentPlaylist gets the new one.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(
								"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        // The STATUS extra tells receivers why nothing loaded. It is STALE,
                        // NOT_FOUND or ERROR_LOADING from loadPlaylist, FRESH if reading yielded
                        // null, or still LOADING when the open failed without an exception.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(
                            "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra(
                            "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (
                "com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.action.EXPAND".equals(action)
            )
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a playlist already in the static field, from an earlier LOAD or
                // setCurrentPlaylist. Without one the request ends in ERROR_EXPANDING with no
                // extras.
                Playlist playlist = currentPlaylist;
                if (playlist != null)
                {
                    final String playlist_id = playlist.getId();
                    // A missing resource-id extra defaults to 0, which getStringArray rejects with
                    // Resources.NotFoundException, so all four ids must be supplied.
                    final int files_res_id =
                        intent.getIntExtra(
 	                          "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles_res_id =
                        intent.getIntExtra(
 	                          "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions_res_id =
                        intent.getIntExtra(
 	                          "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int tracktypes_res_id =
                        intent.getIntExtra(
 	                        "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename =
                        intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                    // Saving afterwards needs the boolean extra and a filename other than the
                    // empty string. A null filename passes this test, and savePlaylist then
                    // reports ERROR_SAVING for it.
                    final boolean save_after_expanding =
                        (
                            !("".equals(filename))
                        &&
	                        intent.getBooleanExtra(
	                            "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
	                            false)
                        );
                    // A CANCEL seen before building ends the request at once with
                    // CANCELLED_EXPANDING and leaves the static playlist unchanged.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null /* filename*/, playlist.getId());
                        playlist = null;
                        return;
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            Resources resources = getResources();
                            if (resources != null)
                            {
                                // The builder is seeded with the existing id and title and copies
                                // the description, artwork URL, category and last-modified time.
                                // It then takes the tracks named by the four string arrays.
                                playlistExpander =
                                    new PlaylistBuilder(
                                        playlist.getId(),
                                        playlist.getTitle());
                                if (playlistExpander != null)
                                {
                                    String[] filenames =
                                    	resources.getStringArray(
                                            files_res_id);
                                    String[] titles =
                                    	resources.getStringArray(
                                            titles_res_id);
                                    String[] descriptions =
                                    	resources.getStringArray(
                                            descriptions_res_id);
                                    String[] tracktypes =
                                    	resources.getStringArray(
                                            tracktypes_res_id);
                                    playlist =
                                        playlistExpander
                                            .setDescription(playlist.getDescription())
                                            .setArtworkUrl(playlist.getArtworkUrl())
                                            .setCategory(playlist.getCategory())
                                            .setLastModified(playlist.getLastModified())
                                            .addTracks(filenames, titles, descriptions, tracktypes)
                                            .build();
                                }
                                else
                                {
                                    playlist = null;
                                }
                            }
                            else
                            {
                                playlist = null;
                            }
                        }
                    }
                    // Tested before the result, so a cancel that reached the builder during build
                    // wins even when build returned a playlist, and the static playlist is not
                    // replaced.
                    if (
                        playlistExpander != null
                    &&
                        playlistExpander.isCancelled()
                    )
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null)
                        {
                            Intent broadcastIntent = new Intent();        
                            broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the static one before
                            // PLAYLIST_EXPANDED is sent, and the chained save writes this new
                            // version.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(
                                "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID",
                                playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (save_after_expanding)
                        {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (
            	"com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.action.SAVE"
            	.equals(action)
			)
            {
                // Set before the static playlist is read, so isSaving reports true at once;
                // savePlaylist then sets SAVING again or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename =
                    intent.getStringExtra(
                	    "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
            else if (
            	"com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.action.CANCEL"
            	.equals(action)
			)
            {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL can reach a
     * request the worker is still processing. The CANCEL intent is still passed to super and
     * queued, and onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (
            	"com.mivorio.dev315366.app339320.Radio56943.PlaylistManager.action.CANCEL"
            	.equals(action)
			)
            {
            	cancelled = true;
                // The loader is cancelled by writing its state field, and unlike onDestroy this
                // happens even during a save.
                if (playlistLoader != null)
                {
                    playlistLoader.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }
                // Stop the service from continuing!
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
