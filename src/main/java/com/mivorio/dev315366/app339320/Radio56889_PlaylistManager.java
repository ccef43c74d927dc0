/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports every outcome by broadcast. Each request sets a PlaylistStatus in a field and in
 * private SharedPreferences, so the static isLoading, isSaving and isExpanding checks can read it
 * from any context without a service instance. A loaded or expanded playlist goes into a static
 * field that EXPAND and SAVE then read as input, so they need an earlier LOAD or
 * setCurrentPlaylist call. CANCEL is caught in onStartCommand on the delivering thread, where it
 * sets volatile flags that the worker checks between steps.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in a service on a
 * separate handler thread.
 */
public class Radio56889_PlaylistManager extends IntentService {
	
	/**
	 * Static, so it outlives the service instance. LOAD and EXPAND replace it on success, and
	 * EXPAND and SAVE take it as input.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Refers to the PlaylistFile of the most recent load or save, so a cancel or onDestroy reaches
	 * only that task.
	 */
	private volatile PlaylistFile storage;
	
	/**
	 * Builder of the most recent EXPAND, kept so onStartCommand and onDestroy can cancel it from
	 * another thread.
	 */
	private volatile PlaylistBuilder expander;
	
	/**
	 * Set only by a CANCEL in onStartCommand. The worker reads it after loading and during
	 * expanding to choose the cancelled outcome.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Copy of the last status written by updateStatus. broadcastError and PLAYLIST_NOT_LOADED
	 * report its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio56889_PlaylistManager() {
		// IntentService uses this name to label its worker thread.
		super("Radio56889_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	private Playlist loadPlaylist(String pathName, long maxAge) {
		Playlist playlist = null;
		
		storage = new PlaylistFile();
		
		if (storage != null) {
			try {
				// Taken before the load, so the age counts from when the request started.
				long now = System.currentTimeMillis();
				
				storage.load(this, pathName);
				
				// A cancelled or failed load leaves the status untouched (still LOADING from
				// onHandleIntent) and returns null.
				if (!storage.isCancelled() && !storage.hasFailed()) {
					long age = now - storage.timestamp;
					
					// A maxAge of zero or less turns the age check off. A negative age, from a
					// timestamp later than now, counts as stale. Example: with the default
					// 86400000 ms and a file written 25 hours ago, age is 90000000, above maxAge,
					// so the status becomes STALE and null is returned.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = storage.readPlaylist(this);
						
						// If readPlaylist throws, FRESH is never set and a catch below sets an
						// error status instead.
						updateStatus(PlaylistStatus.FRESH);
					}
					else {
						updateStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
				
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS")) {
			// valueOf throws for any string that is not a constant name. updateStatus writes only
			// status.name().
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
    
	private void savePlaylist(Playlist playlist, String pathName) {
		// A null playlist, a null or empty path, or an IOException from save all fall through to
		// ERROR_SAVING and an error broadcast.
		if (playlist != null && pathName != null && !"".equals(pathName)) {
			updateStatus(PlaylistStatus.SAVING);
			
			storage = new PlaylistFile(playlist);
			
			if (storage != null) {
				try {
					storage.save(this, pathName);
					
					updateStatus(PlaylistStatus.SAVED);
					
					Intent intent = new Intent();
					
					intent.setAction("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", pathName);
							
					sendBroadcast(intent);
					
					// The early return keeps a successful save from reaching the error path below.
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(pathName, null);
	}
	
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", status.name());
				// commit writes before it returns, so a static getStatus call made right after
				// sees the new value.
				prefsEditor.commit();
			}
		}
	}
	
	private void broadcastError(String pathName, String playlistId) {
		Intent intent = new Intent();
				
		intent.setAction("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so callers set the error status with updateStatus first.
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
		
		if (pathName != null)
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", pathName);
		
		if (playlistId != null)
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;	
	}
	
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		
		// EXPANDING counts as loading here, and also as saving in isSaving.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// While a save is in progress the file task is left running so the write can finish.
		// Otherwise an active load or save is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isLoading() || storage.isSaving())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Tries to handle requests in the Intents queue (asynchronously).
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;
		
		if (intent != null) {
			final String action = intent.getAction();

			// For LOAD, a missing path is rejected at once. Otherwise the result picks
			// PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or a cancelled error.
			if ("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.action.LOAD".equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				
				String pathName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, which is 24 hours.
				long maxAge = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (pathName == null || "".equals(pathName)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(pathName, null);
					return;
				}
				
				playlist = loadPlaylist(pathName, maxAge);
				
				// Any cancel signal (the flag, the file task or the builder) wins over the load
				// result.
				if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
					if (playlist != null) {
						if (playlist != null) {
							Intent intentNotify = new Intent();

							intentNotify.setAction("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intentNotify.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = playlist;
							
							intentNotify.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", pathName);

							sendBroadcast(intentNotify);
						}
					}
					else {
						// With no cancel, the status extra says why there is no playlist: STALE,
						// NOT_FOUND, ERROR_LOADING, or still LOADING when the file task failed
						// without an exception.
						Intent intentNotify = new Intent();
						
						intentNotify.setAction("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intentNotify.addCategory(Intent.CATEGORY_DEFAULT);
						intentNotify.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
						intentNotify.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", pathName);
								
						sendBroadcast(intentNotify);
					}
				}
				else {
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(pathName, null);					
				}
			}
			else if ("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.action.EXPAND".equals(action)) {
		    	// For EXPAND, the current playlist is rebuilt with its metadata and existing
		    	// tracks, then tracks are appended from four string-array resources whose ids come
		    	// from intent extras.
		    	updateStatus(PlaylistStatus.EXPANDING);

		    	playlist = getCurrentPlaylist();
				
				String playlistId = null;
				String filename = null;

				if (playlist != null) {
					playlistId = playlist.getId();
					
					Resources resources = null;
					
					boolean save = false;
					
					// Each resource id falls back to 0 when its extra is missing.
					int files = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
					int titles = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptions = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypes = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
					
					// A null filename passes this check, so the save is still attempted and then
					// ends in ERROR_SAVING.
					if (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
						save = true;
					}
									
					if (cancelled) {
						playlist = null;
					}
					
					if (playlist != null) {
						resources = this.getResources();
						
						if (resources != null) {
							expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
							
							if (expander != null) {
								String[] filesArray = resources.getStringArray(files);
								String[] titlesArray = resources.getStringArray(titles);
								String[] descriptionsArray = resources.getStringArray(descriptions);
								String[] trackTypesArray = resources.getStringArray(trackTypes);
								
								playlist = expander
									.setDescription(playlist.getDescription())
									.setImageUrl(playlist.getImageUrl())
									.setCategory(playlist.getCategory())
									.setTracks(playlist.getTracks())
									.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
									.build();
							}
						}
						else {
							playlist = null;
						}
					}
					
					// Cancellation is tested before the null result, so a cancel reports
					// CANCELLED_EXPANDING even when the build also produced nothing.
					if (cancelled || (expander != null && expander.isCancelled())) {
				    	updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist == null) {
				    	updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);						
					}
					else {
						updateStatus(PlaylistStatus.EXPANDED);
					
						if (playlist != null) {
							Intent intentNotify = new Intent();
							
							intentNotify.setAction("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentNotify.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The expanded playlist replaces the static one before the broadcast,
							// so receivers calling getCurrentPlaylist see it.
							currentPlaylist = playlist;
							
							intentNotify.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
									
							sendBroadcast(intentNotify);
						}
						
						// Saving runs after EXPANDED is broadcast and overwrites the status with
						// SAVING, then with SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(playlist, filename);
						}
					}
				}
				else {
					// With no current playlist, the error broadcast carries neither a file name
					// nor an id.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.action.SAVE".equals(action)) {
				// Marks SAVING before the inputs are checked. savePlaylist sets it again only when
				// they are valid.
				updateStatus(PlaylistStatus.SAVING);
					
				String pathName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
				
				savePlaylist(getCurrentPlaylist(), pathName);
			}
			else if ("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.action.CANCEL".equals(action)) {
				//Nothing here. Caught in the Intent service onStartCommand()
			}
		}
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	if (intent != null) {
    		String action = intent.getAction();
    		
    		// This runs on the delivering thread ahead of the worker queue, so a CANCEL reaches a
    		// request already running in onHandleIntent.
    		if ("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.action.CANCEL".equals(action)) {
    			cancelled = true;
    			
    			if (storage != null) {
    				storage.state = TaskState.CANCELLED;
    			}
    			
    			if (expander != null) {
    				expander.cancel();
    			}
    			
    			stopSelf();
    		}
    	}
    	
        // The superclass still queues the CANCEL intent, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
