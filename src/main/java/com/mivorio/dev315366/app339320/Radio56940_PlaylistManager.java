/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread,
 * choosing the job from the action of each incoming Intent. A load reads a file through
 * PlaylistFile and keeps it only if its timestamp falls within a maximum age. An expand rebuilds
 * the static current playlist with PlaylistBuilder, appends tracks taken from four string-array
 * resources, and can save the result afterwards. Each step records a PlaylistStatus in a field and
 * in this class's private SharedPreferences, so static helpers can query progress from any
 * ContextWrapper, and outcomes are reported through broadcasts. A CANCEL intent is caught in
 * onStartCommand on the main thread, sets the volatile fields and stops the service, while the
 * worker checks those flags around its jobs.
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

public class Radio56940_PlaylistManager extends IntentService {

	/**
	 * Static so it outlives each service instance: LOAD and EXPAND replace it, EXPAND and SAVE
	 * read it, and other classes reach it through the static accessors.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Mirror of the last status written to SharedPreferences; broadcastError and the not-loaded
	 * broadcast copy it, and onDestroy checks it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Shared by loading and saving, so whichever ran last is the task that onDestroy and CANCEL
	 * mark as cancelled; volatile because CANCEL arrives on the main thread while jobs run on the
	 * worker thread.
	 */
	private volatile PlaylistFile loader;
	private volatile PlaylistBuilder expander;
	/**
	 * Set only by a CANCEL intent and never reset for this service instance, so later LOAD or
	 * EXPAND intents handled by the same instance also end as cancelled.
	 */
	private volatile boolean cancelled;

	
	// Constructors

  	public Radio56940_PlaylistManager() {
		// The name given to the superclass names the worker thread that runs onHandleIntent.
		super("Radio56940_PlaylistManager");
	}
	
	// Accessors
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	// Operations
	
	/**
	 * Load a playlist from a file.
	 * 
	 * @param filename  - A <code>String</code> containing the name of the file to load
	 * @param maxAgeInMillisecs - A <code>long</code> signifying how many milliseconds old
	 * the last saved Playlist may be at most in order to be loaded (any age if not positive).
	 * @return  - A <code>Playlist</code> object containing the loaded Playlist, or <code>
	 * null</code> if no Playlist was loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
		// Stays null unless the file was read and turned out young enough.
		Playlist playlist = null;
		
		loader = new PlaylistFile();
		
		if (loader != null) {
			
			try {
				// The current time is taken before the read, so staleness is measured from the
				// start of the load.
				long fileDate = System.currentTimeMillis();
				
				// Read the Playlist file

				loader.readFrom(Radio56940_PlaylistManager.this, filename);
					
				// Restore the saved Playlist
					
				if ((loader.isCancelled()) || (loader.hasFailed()))
					return playlist;

				// Example: a current time of 10,000,000 and a saved timestamp of 9,000,000 give a
				// staleness of 1,000,000 ms; a saved timestamp later than now gives a negative
				// value.
				long staleness = fileDate - loader.timestamp;
					
				// A non-positive maximum accepts any age; otherwise a staleness of 1,000,000
				// passes the default limit, while 90,000,000 or any negative staleness is marked
				// STALE and null is returned.
				if ((maxAgeInMillisecs <= 0) || ((staleness >= 0) && (staleness <= maxAgeInMillisecs))) {
					playlist = loader.toPlaylist(Radio56940_PlaylistManager.this);
					
					setStatus(PlaylistStatus.FRESH);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				// A missing file sends no error broadcast here; the caller reports it through the
				// not-loaded broadcast with status NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the status that setStatus wrote to this class's own preferences file, so it works from
	 * any ContextWrapper without a service instance, and returns UNKNOWN if nothing has been saved
	 * yet; a stored value that is not a PlaylistStatus name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = wrapper.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager", Context.MODE_PRIVATE);
		
		if ((prefs != null) && (prefs.contains("STATUS")))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	/**
	 * Replaces the static playlist that EXPAND and SAVE read; after a null here those actions end
	 * with ERROR_EXPANDING or ERROR_SAVING.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes the playlist through a new PlaylistFile and broadcasts PLAYLIST_SAVED with the
	 * filename, or broadcasts ERROR with ERROR_SAVING when the playlist or filename is null or
	 * empty or the write throws; it replaces loader, so a later CANCEL or onDestroy sees this save
	 * task.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);	
		} else {
			setStatus(PlaylistStatus.SAVING);
			
			// Create a Playlist file loader...
			
			loader = new PlaylistFile(playlist);
			
			if (loader != null) {
			
				try {
					// Save the Playlist file
					
					loader.writeTo(Radio56940_PlaylistManager.this, filename);
					
					// SAVED is set before the broadcast so receivers that call readStatus already
					// see it.
					setStatus(PlaylistStatus.SAVED);
		        	 
					// Send a broadcast to notify that the Playlist was saved
		        	 
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
				    sendBroadcast(intent);	
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
    /**
     * Updates the field and stores the status name under STATUS; commit writes before returning,
     * so a readStatus right afterwards sees the new value, and callers set the status before
     * broadcasting because broadcastError copies the field.
     */
    private void setStatus(PlaylistStatus status) {
       	this.status = status;

       	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager", Context.MODE_PRIVATE);
    	
    	if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	
        	if (editor != null) {
        		editor.putString("STATUS", status.name());
        		editor.commit();
        	}
    	}
	}

    /**
     * Sends ERROR with the current status name and adds the filename and playlist id only when
     * they are non-null, so receivers must treat both extras as optional.
     */
    private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
	    sendBroadcast(intent);		
	}
	
    /**
     * These helpers read the stored status, so they reflect the last status written, even by an
     * instance that is no longer running.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
    	return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
    	PlaylistStatus status = readStatus(wrapper);
    	return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
    	PlaylistStatus status = readStatus(wrapper);
    	return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	// Overrides

	@Override
	public void onCreate() {
		super.onCreate();	
	}

	/**
	 * A save in progress is left alone so its file write is not marked cancelled, while a pending
	 * or running load is cancelled by setting its state field directly; a pending or running
	 * expansion is cancelled whatever the status.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if ((loader != null) && ((loader.isPending()) || (loader.isRunning()))) {
				// Cancel loading Playlist from file
				
				loader.state = TaskState.CANCELLED;
			}
		}
		if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
			// Cancel expanding a Playlist
			
			expander.cancel();
		}
		super.onDestroy();
	}
   
	/**
	 * Runs on the worker thread, one intent at a time in arrival order; the action selects LOAD,
	 * EXPAND or SAVE, and any other action is ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.action.LOAD".equals(action)) {
				// Load Playlist
				
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
				// Without this extra the age limit is 86400000 ms, which is 24 hours; a value of 0
				// or less accepts any age.
				long maxAgeInMillisecs = intent.getLongExtra(
					"com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
					86400000L);
					
				// A null or empty filename ends the load with ERROR_LOADING before any file is
				// accessed.
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);				   
				    
				} else {
					// Load the Playlist from file...
					
					Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
					
					// Cancellation is checked before the result, so it wins even when a playlist
					// was read; the expander check also catches a builder cancelled during an
					// earlier EXPAND in this instance.
					if (cancelled || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);					   
					    
					} else if (playlist != null) {
						 if (playlist != null) {
							Intent loadIntent = new Intent();
							loadIntent.setAction("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        	 
							// Store the loaded Playlist in the static object
							
							currentPlaylist = playlist;
		        	 
						    // Send a broadcast to notify that the Playlist was loaded
							
							loadIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
						    // currentPlaylist was assigned above before this send, so receivers
						    // that call getCurrentPlaylist get the loaded playlist.
						    sendBroadcast(loadIntent);
						 }
						
					} else {
					
					    // Broadcast that the Playlist was not loaded
					    
						Intent intentNotLoaded = new Intent();
						intentNotLoaded.setAction("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						// The status carries the reason: STALE, NOT_FOUND or ERROR_LOADING from
						// loadPlaylist, or still LOADING when the read reported failure without
						// throwing.
						intentNotLoaded.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
						intentNotLoaded.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
					    sendBroadcast(intentNotLoaded);
					}
				}
			} else if ("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.action.EXPAND".equals(action)) {
				Playlist playlist = null;
				
				setStatus(PlaylistStatus.EXPANDING);

				// If there is a current Playlist...
				
				Playlist current = currentPlaylist;
				
				// The static playlist is read into a local once, so the whole expansion works on
				// the same object even if another caller replaces it.
				if (current != null) {
					String playlistIdentifier = current.getId();
					// Each resource id is 0 when its extra is missing.
					int filesResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
					// Saving needs both the flag and a filename that is not empty; a missing
					// filename still passes this test, and savePlaylist then ends with
					// ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra(
						"com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					// A CANCEL received before this point stops the job before anything is built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getId());
						return;
					    
					} else if (current != null) {
						Resources resources = getResources();
						
						if (resources != null) {

							// Create a Playlist builder...
								
							expander = new PlaylistBuilder(
								current.getId(), current.getName());
				    	
		        			if (expander != null) {

		        					// Expand the Playlist
		        				
									String[] files = resources.getStringArray(filesResourceId);
									String[] titles = resources.getStringArray(titlesResourceId);
									String[] descriptions = resources.getStringArray(descriptionsResourceId);
									String[] trackTypesStrs = resources.getStringArray(trackTypesResourceId);
					    	
									// The builder starts from the current id and name, copies the
									// description, image URL, existing tracks and type, and then
									// appends tracks from the four parallel resource arrays before
									// building.
									playlist = expander.setDescription(current.getDescription()).
										add(current.getImageUrl()).
										add(current.getTracks()).
										add(current.getType()).
										addTracks(files, titles, descriptions, trackTypesStrs).
										build();
							}
		        		}
		        	 }
					
					// The builder's own cancel flag, set by CANCEL or onDestroy during the build,
					// overrides any result.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistIdentifier);						
					    
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null) {
							Intent expandIntent = new Intent();
							expandIntent.setAction("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        	 
							// Store the expanded Playlist in the static object
							
							currentPlaylist = playlist;
		        	 
						    // Send a broadcast to notify that the Playlist was expanded
		        	 
							expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						    // currentPlaylist now holds the expanded playlist, so a following SAVE
						    // intent writes it.
						    sendBroadcast(expandIntent);
						}
						// The save runs after the EXPANDED broadcast and moves the status on to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							// Save the Playlist to file after expanding it
							
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistIdentifier);					
					}
				} else {
					// With no current playlist, the error broadcast carries no id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.action.SAVE".equals(action)) {

				// Save the current Playlist
				
				setStatus(PlaylistStatus.SAVING);
				
				// savePlaylist sets SAVING again and handles a null playlist or filename itself.
				String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
				
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread for every start request before the intent is queued, which is how
	 * CANCEL can reach a job that the worker thread is still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			if ("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancel loading/expanding/saving the Playlist

				cancelled = true;
				
				if (loader != null) {	
					// Writing the state directly marks either a load or a save as cancelled,
					// whichever created the loader last.
					loader.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which again cancels any pending or running tasks.
				stopSelf();
			}
		}
	    // The superclass still queues the CANCEL intent, and it does nothing when it reaches
	    // onHandleIntent.
	    return super.onStartCommand(intent, flags, startId);
	}
}
