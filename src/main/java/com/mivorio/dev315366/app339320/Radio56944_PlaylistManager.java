/*
 * Carries out playlist loading, expansion and saving as queued IntentService requests on a worker
 * thread, and records each outcome as a PlaylistStatus in its own private preferences file and as
 * a broadcast Intent. Its action strings and preferences file are separate from
 * Radio56943_PlaylistManager's, so the two do not see each other's status or playlist. LOAD reads
 * a named file through PlaylistFile and turns away files older than a maximum age. EXPAND rebuilds
 * the static current playlist with PlaylistBuilder from string-array resources, optionally saving
 * it afterwards, and SAVE writes that playlist out. CANCEL is handled in onStartCommand, which
 * raises a volatile flag, cancels the held loader or builder and stops the service.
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
public class Radio56944_PlaylistManager extends IntentService
{
    // Static, so that it persists when the service is stopped.
    private static Playlist currentPlaylist;

    /**
     * One PlaylistFile slot serves both loading and saving, each replacing it. It is volatile
     * because onStartCommand and onDestroy touch it from the main thread while the worker uses it.
     */
    private volatile PlaylistFile playlistLoader;
    /**
     * Only EXPAND assigns this, and it is not cleared afterwards. A builder cancelled in an
     * earlier request on this instance still makes a later LOAD report cancellation.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Mirrors the last value given to setStatus. The error and NOT_LOADED broadcasts copy it, so
     * the status is set before those are sent.
     */
    private volatile PlaylistStatus status;
    /**
     * Raised by a CANCEL request. Nothing here lowers it again, so it holds for the remaining life
     * of this instance.
     */
    private volatile boolean cancelled;

    /**
     * The string passed to IntentService names its worker thread, and the status is UNKNOWN until
     * a request calls setStatus.
     */
    public Radio56944_PlaylistManager()
    {
        super("Radio56944_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Gives package classes the last loaded, expanded or set playlist without a service round
     * trip. It is null if nothing has been stored.
     */
    static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }

    /**
     * A playlist comes back only if the file opens, is neither cancelled nor failed and is young
     * enough; otherwise null. When the open reports cancel or failure without throwing, no status
     * is written here and the caller's LOADING stays.
     */
    private Playlist loadPlaylist(
    	String filename,
    	long max_age_millisecs)
    {
    	Playlist playlist = null;

        playlistLoader = new PlaylistFile();
        if (  playlistLoader != null )
        {
            // The current time is read before open. FileNotFoundException becomes NOT_FOUND and
            // other IOExceptions become ERROR_LOADING.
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
                        // The age check applies only for a positive max age, and fails for a file
                        // stamped in the future or older than the limit. Example: with the one-day
                        // default of 86,400,000 ms, a file 100,000,000 ms old exceeds it, giving
                        // STALE and a null playlist. With a max age of 0 the file is always read.
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // Load the playlist from the file
                        playlist = playlistLoader.readPlaylist(this);
                        // FRESH is recorded even when readPlaylist yields null, and that value
                        // then appears in the NOT_LOADED broadcast.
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
     * Fetches the status setStatus stored, which survives the service stopping, and falls back to
     * UNKNOWN when none exists. valueOf throws IllegalArgumentException on a string that is not an
     * enum name; setStatus stores only names.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences =
            context.getSharedPreferences(
                "com.mivorio.dev315366.app339320.Radio56944.PlaylistManager",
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
     * Sets the shared static playlist directly, and any later EXPAND or SAVE acts on this value.
     */
    static void setCurrentPlaylist(final Playlist value)
    {
        currentPlaylist = value;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
     * broadcast, without creating a file object. Otherwise it writes through a new PlaylistFile
     * and reports SAVED with PLAYLIST_SAVED, or ERROR_SAVING on an IOException.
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
            // SAVING precedes the loader swap, and while it holds, onDestroy does not cancel the
            // loader, so a write in progress is left to finish.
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
                    intent.setAction("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * The field is updated, then the enum name is stored under STATUS with commit, a synchronous
     * write. Callers of readStatus see the value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        SharedPreferences preferences = getSharedPreferences(
            "com.mivorio.dev315366.app339320.Radio56944.PlaylistManager",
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
     * Always includes the status field as STATUS, which is why each caller sets the failure status
     * first. Filename and playlist id are attached only when non-null.
     */
    private void broadcastError(String filename, String playlist_id)
    {
        // Broadcast
        Intent intent = new Intent();        
        intent.setAction("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.broadcast.ERROR");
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
     * Returns true for EXPANDING as well as LOADING, and isSaving does the same, so an expansion
     * shows as both.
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
     * Cancels a pending or running load by setting its state, but skips this while the status is
     * SAVING. Any builder still pending or running is cancelled as well.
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
        // The action string picks the branch, and CANCEL or any other action falls through with no
        // work.
        if (intent != null)
        {
            String action = intent.getAction();
            if (
            	"com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.action.LOAD"
            	.equals(action)
			)
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                    intent.getStringExtra(
                    	"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                // Missing extra means a one-day limit, and a value of zero or below disables the
                // age check.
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
                    // Since && binds before ||, any of three things counts as cancelled: the flag,
                    // a cancelled loader, or a cancelled builder. A successfully loaded playlist
                    // is discarded in that case.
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
	                        broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.broadcast.PLAYLIST_LOADED");
	                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored in the static field before sending, so receivers that call
							// getCurrentPlaylist find the playlist that was just loaded.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(
								"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        // Receivers learn the reason from STATUS: STALE, NOT_FOUND, ERROR_LOADING,
                        // FRESH when reading gave null, or LOADING when the open failed quietly.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
                "com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.action.EXPAND".equals(action)
            )
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on the playlist already held statically. If none is held, the request ends
                // as ERROR_EXPANDING with no filename or id.
                Playlist playlist = currentPlaylist;
                if (playlist != null)
                {
                    final String playlist_id = playlist.getId();
                    // Each resource id defaults to 0 when absent, and getStringArray throws
                    // Resources.NotFoundException for 0, so every id extra is needed.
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
                    // True only when the boolean extra is set and the filename is not the empty
                    // string. A null filename still passes, and savePlaylist answers it with
                    // ERROR_SAVING.
                    final boolean save_after_expanding =
                        (
                            !("".equals(filename))
                        &&
	                        intent.getBooleanExtra(
	                            "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
	                            false)
                        );
                    // An early cancel returns before any resources are read and keeps the static
                    // playlist as it was.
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
                                // The builder starts from the old id and title, copies the
                                // remaining metadata, then adds tracks from the four resource
                                // arrays.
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
                    // Cancellation is tested first, so a cancel arriving during build discards the
                    // result and keeps the old static playlist.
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
                            broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Updated before PLAYLIST_EXPANDED so receivers read the new playlist,
                            // which is also what the optional save writes.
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
            	"com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.action.SAVE"
            	.equals(action)
			)
            {
                // Setting SAVING before the save begins makes isSaving true straight away;
                // savePlaylist confirms it or switches to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename =
                    intent.getStringExtra(
                	    "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
            else if (
            	"com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.action.CANCEL"
            	.equals(action)
			)
            {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Called on the main thread for every start, ahead of queuing, so a CANCEL can interrupt the
     * request the worker is handling. The intent then still goes to super, and onHandleIntent
     * ignores CANCEL.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (
            	"com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.action.CANCEL"
            	.equals(action)
			)
            {
            	cancelled = true;
                // Writing the loader's state cancels it here even while a save is running, which
                // onDestroy avoids.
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
