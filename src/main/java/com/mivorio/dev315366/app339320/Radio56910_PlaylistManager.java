/*
 * Background service that queues playlist load, expand and save requests onto one worker thread
 * and announces every result with a broadcast. Loading reads a PlaylistFile, drops it if it is too
 * old, and otherwise stores it as the class-wide current playlist. Expanding derives a new
 * playlist from that current one plus string-array resources, and saving writes the current
 * playlist to a file. Progress is kept as a PlaylistStatus in a volatile field and in private
 * shared preferences, and static helpers read it from there. onStartCommand catches cancel
 * requests and flags the active store or builder while the worker thread keeps running.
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

import static com.mivorio.dev315366.app339320.PlaylistStatus.*;

public class Radio56910_PlaylistManager extends IntentService {

	/**
	 * Preferences file holding only the latest status, with a name specific to this manager class.
	 */
	private static final String SHARED_PREFS_NAME = "com.mivorio.dev315366.app339320.Radio56910.PlaylistManager";
	private static final String STATUS = "STATUS";

	private static final String ACTION_LOAD = "com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.action.CANCEL";

	/**
	 * Each result has its own action; the error action adds the status name under EXTRA_STATUS.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.broadcast.ERROR";

	/**
	 * The same keys are read from requests and written to broadcasts; the load or save filename,
	 * for example, is returned in the result.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Default age limit when a load request has none: 86400000 ms is 24 hours.
	 */
	private static final long DEFAULT_MAX_FILE_AGE_MILLISECS = 86400000L;

	/**
	 * Tracks the last setStatus value; it is volatile because the main-thread onDestroy reads it
	 * while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = UNKNOWN;
	/**
	 * The active store and builder, held in fields so the cancel and destroy paths on the main
	 * thread can flag them.
	 */
	private volatile PlaylistFile playlistStore;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelRequested;
	// currently loaded or expanded playlist
	private static Playlist currentPlaylist;

	/**
	 * The static current playlist persists between requests and service instances; successful
	 * loads and expands overwrite it, and expand and save read from it.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Radio56910_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	public Radio56910_PlaylistManager() {
		// Tag used for debugging
		super("Radio56910_PlaylistManager");
	}
	
    // Loads the playlist stored in a file.  Returns null if nothing was loaded
    private Playlist loadPlaylist(String loadFilename, long maxAgeMillis) {
    	// Null is returned unless the read finished without cancellation or failure and the age
    	// check passed; a cancelled or failed store without an exception leaves the status at
    	// LOADING.
    	Playlist playlist = null;
    	// create an empty store before reading from the file
    	playlistStore = new PlaylistFile();
    	if (playlistStore != null)
    	{
	    	try {
		    	// The clock is read before the file, so read time does not count toward the age.
		    	long currentTime = System.currentTimeMillis();
	    		playlistStore.readFromFile(this, loadFilename);
	    		if (!playlistStore.isCancelled()  && !playlistStore.hasFailed())
		    	{
			    	long playlistAge = currentTime - playlistStore.timestamp;
			    	// A max age of zero or less skips the check. Example: max 86400000, now
			    	// 200000000, timestamp 50000000 gives age 150000000, which exceeds the max, so
			    	// the status is STALE and the result null; a future timestamp, which gives a
			    	// negative age, is also stale.
			    	if (maxAgeMillis > 0 &&
			    		(playlistAge < 0 || playlistAge > maxAgeMillis)) {
		    			setStatus(STALE);
			    	} else {
		    		    playlist = playlistStore.createPlaylist(this);
		    		    setStatus(FRESH);
			    	}
		    	}
			} catch (FileNotFoundException e) {
				// A missing file becomes NOT_FOUND, distinct from ERROR_LOADING, and no trace is
				// printed.
				setStatus(NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ERROR_LOADING);
			}
    	}
    	return playlist;
    }
    
    /**
     * Returns UNKNOWN when no status has been stored; the saved name goes back through valueOf, so
     * it must match a constant written by setStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS_NAME,
        	Context.MODE_PRIVATE);
        if (pref != null && pref.contains(STATUS)) {
	        String statusName = pref.getString(STATUS, UNKNOWN.name());
	        status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }
    
    private void savePlaylist(Playlist playlist, String saveFilename) {
		// A null playlist or a null or empty filename fails immediately with ERROR_SAVING, and the
		// error broadcast includes the filename if there is one.
		if (playlist == null || saveFilename == null ||
			"".equals(saveFilename)) {
			setStatus(ERROR_SAVING);
			broadcastError(saveFilename, null);
        } else {
			setStatus(SAVING);
			// Holding the writing store in the field lets onDestroy see it; onDestroy skips it
			// while status is SAVING.
			playlistStore = new PlaylistFile(playlist);
			if (playlistStore == null) {
				// this will never happen but required by null check warning
				return;
			}
			try {
				playlistStore.writeToFile(this, saveFilename);
				// The final status is stored before broadcasting, so a receiver querying
				// readStatus sees SAVED.
				setStatus(SAVED);
				// broadcast PLAYLIST_SAVED
				Intent i = new Intent();
				i.setAction(BROADCAST_PLAYLIST_SAVED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra(EXTRA_FILENAME, saveFilename);
				sendBroadcast(i);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ERROR_SAVING);
				broadcastError(saveFilename, null);
			}
        }    	
    }
    
    // Stores status in shared prefs. so other classes can read status
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
        // commit blocks until written, so the status is persisted before any following broadcast.
        SharedPreferences pref = getSharedPreferences(SHARED_PREFS_NAME,
        	Context.MODE_PRIVATE);
        if (pref != null) {
		    SharedPreferences.Editor editor = pref.edit();
		    if (editor != null) {
				editor.putString(STATUS, newStatus.name());
				editor.commit();
		    }
        }
	}

	// Broadcasts the status code with the filename or playlist id
    // of the failed task.
    private void broadcastError(String errorFilename, String errorPlaylistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Takes the status from the field, so the caller must store the failure status beforehand.
		i.putExtra(EXTRA_STATUS, status.name());
		if (errorFilename != null) {
			i.putExtra(EXTRA_FILENAME, errorFilename);
		}
		if (errorPlaylistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, errorPlaylistId);
		}
		sendBroadcast(i);
    }
    
	static boolean isExpanding(ContextWrapper context) {
	    return readStatus(context) == EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
	    PlaylistStatus status = readStatus(context);
	    return status == LOADING || status == EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
	    PlaylistStatus status = readStatus(context);
	    return status == SAVING || status == EXPANDING;
	}
	
    @Override
    public void onCreate() {
    	super.onCreate();
    }
     
    // Also stops running tasks when the service is destroyed
	@Override
	public void onDestroy() {
		// leave the store alone while saving to file
		if (status != SAVING) {
	        if (playlistStore != null && 
	            (playlistStore.isPending() || playlistStore.isRunning())) {
	        	playlistStore.state = TaskState.CANCELLED;
	        }
		}
		if (expander != null && 
			(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	// handled in a worker thread so UI thread remains responsive
	@Override
	protected void onHandleIntent(Intent intent) {
		// Every branch begins by storing an in-progress status, which the static helpers report
		// while the request runs.
		Playlist playlist = null;
		if (intent != null) {
		    final String action = intent.getAction();
		    if (ACTION_LOAD.equals(action)) {
		    	setStatus(LOADING);
		    	final String loadFilename = intent.getStringExtra(EXTRA_FILENAME);
		    	final long maxPlaylistAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
		    			DEFAULT_MAX_FILE_AGE_MILLISECS);
		    	if (loadFilename == null || "".equals(loadFilename)) {
		    		setStatus(ERROR_LOADING);
		    		broadcastError(loadFilename, null);
		    	} else {
		    		playlist = loadPlaylist(loadFilename, maxPlaylistAge);
		            // Cancellation is tested after loading and overrides a successful read, so the
		            // current playlist is not replaced.
		            if (cancelRequested ||
		        	    (playlistStore != null && playlistStore.isCancelled()) ||
		        	    (expander != null && expander.isCancelled())) {
		            	// cancelled while loading
	            		setStatus(CANCELLED_LOADING);
	            		broadcastError(loadFilename, null);
		            } else if (playlist != null) {
		        		// broadcast PLAYLIST_LOADED
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(playlist);
						i.putExtra(EXTRA_FILENAME, loadFilename);
						sendBroadcast(i);
			        } else {
		        		// broadcast PLAYLIST_NOT_LOADED
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Explains the failure to receivers: STALE, NOT_FOUND, ERROR_LOADING, or
						// LOADING when the store failed without throwing.
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, loadFilename);
						sendBroadcast(i);
		            }
		    	}
		    } else if (ACTION_EXPAND.equals(action)) {
		    	setStatus(EXPANDING);
		    	// Expansion starts from a previously loaded or expanded playlist; if there is
		    	// none, the error broadcast has no filename or id.
		    	Playlist seedPlaylist = getCurrentPlaylist();
		    	if (seedPlaylist == null) {
		    		setStatus(ERROR_EXPANDING);
		    		broadcastError(null, null);
		    	} else {
		            String seedPlaylistId = seedPlaylist.getId();
			        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			        int descripsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			        String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
			        // True only if the flag is set and the filename is not empty; a null filename
			        // still yields true, and savePlaylist then ends in ERROR_SAVING.
			        boolean lSaveAfterExpanding = !"".equals(saveFilename) &&
			        		intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		            if (cancelRequested) {
		            	// cancelled before expanding
	            		setStatus(CANCELLED_EXPANDING);
	            		broadcastError(null, seedPlaylist.getId());
		            } else if (seedPlaylist != null) {
			            final Resources resources = getResources();
				        if (resources != null) {
				        	// The builder is assigned to the field first, so a concurrent cancel
				        	// can flag it during the build.
				        	expander = new PlaylistBuilder(seedPlaylist.getId(), seedPlaylist.getName());
				        	if (expander != null) {
				            	String[] filenames = resources.getStringArray(filesResId);
				            	String[] titles = resources.getStringArray(titlesResId);
				            	String[] descrips = resources.getStringArray(descripsResId);
				            	String[] trackTypes = resources.getStringArray(trackTypesResId);
				            	// Copies the seed's id, name, type, description, order and image,
				            	// and appends tracks from the four resource arrays.
				            	playlist = expander.type(seedPlaylist.getType())
				            	    .with(seedPlaylist.getDescription())
				            	    .with(seedPlaylist.getOrder())
				            	    .with(seedPlaylist.getImage())
				            	    .addTracks(filenames, titles, descrips, trackTypes)
				            	    .build();
				        	}
				        }
		            }
			        // Checked in this order: a cancel that was already broadcast, a cancel during
			        // the build (its result is dropped), success, and otherwise ERROR_EXPANDING.
			        if (status == CANCELLED_EXPANDING) {
			        	// cancel before expanding has already been broadcast
			        } else if (expander != null && expander.isCancelled()) {
	            		setStatus(CANCELLED_EXPANDING);
	            		broadcastError(null, seedPlaylistId);
			        } else if (playlist != null) {
		        		setStatus(EXPANDED);
				        if (playlist != null) {
							// broadcast PLAYLIST_EXPANDED
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							i.putExtra(Radio56910_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(i);					        	
				        }
				        // save the expanded playlist when requested
				        if (lSaveAfterExpanding) {
				            // Changes the status from EXPANDED to SAVING, then SAVED or
				            // ERROR_SAVING, with its own broadcast.
				            savePlaylist(playlist, saveFilename);
				        }
			        } else {
			        	// something went wrong during expansion
			        	// and expander returned null playlist
		        		setStatus(ERROR_EXPANDING);
		        		broadcastError(null, seedPlaylistId);
			        }
		    	}
		    } else if (ACTION_SAVE.equals(action)) {
		    	setStatus(SAVING);
		    	// Uses the playlist from the last load or expand; with none, savePlaylist fails
		    	// with ERROR_SAVING.
		    	playlist = Radio56910_PlaylistManager.getCurrentPlaylist();
		    	String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
		    	savePlaylist(playlist, saveFilename);
		    } else if (ACTION_CANCEL.equals(action)) {
	    	    // Done in onStartCommand
		    }
		}
	}

	// Catches cancel requests before queued intents are handled
	// and sets playlistStore state to CANCELLED.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Called on the main thread as the intent is delivered, before queuing, so a cancel
    	// affects the task in progress right away.
    	if (intent != null) {
		    final String action = intent.getAction();
		    if (ACTION_CANCEL.equals(action)) {
		    	cancelRequested = true;
		    	if (playlistStore != null) {
		    		playlistStore.state = TaskState.CANCELLED;
		    	}
		    	if (expander != null) {
		    		expander.cancel();
			    }
		    	// Requests a stop; onDestroy then cancels an active builder, and an active store
		    	// unless saving.
		    	this.stopSelf();
		    }
    	}
    	return super.onStartCommand(intent, flags, startId);
    }
	
}
