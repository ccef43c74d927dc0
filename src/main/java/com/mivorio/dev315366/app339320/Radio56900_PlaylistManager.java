/*
 * Carries out background playlist requests for one station: loading a stored playlist file,
 * expanding the current playlist with tracks listed in string-array resources, and writing it back
 * to a file. onHandleIntent processes queued intents one at a time on the IntentService worker
 * thread. onStartCommand intercepts CANCEL on the main thread so it can stop a request that is
 * already in progress. A static field holds the playlist shared with other components, and each
 * status change is stored in private SharedPreferences for readStatus and the status helpers.
 * Outcomes are announced by broadcast with the filename, playlist id or status.
 */
package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio56900_PlaylistManager extends IntentService {

	/**
	 * Static, so it persists across service instances for as long as the process lives. EXPAND and
	 * SAVE read it, and only a successful LOAD or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread;
	 * setStatus also stores it in preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Raised by onStartCommand on the main thread and polled by the worker during LOAD and EXPAND;
	 * it is never cleared in this instance.
	 */
	private volatile boolean cancelRequested;
	/**
	 * The active load or save task, kept in a field so that cancellation and onDestroy can reach
	 * it from the main thread.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistBuilder playlistBuilder;
	
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}

	/**
	 * Yields a playlist only for a file that loads without being cancelled or failing and is
	 * within the age limit; otherwise it yields null. Status is then STALE, NOT_FOUND or
	 * ERROR_LOADING, or remains LOADING when a cancel or failure flag is set.
	 */
	private Playlist loadPlaylistFile(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		if(playlistFile != null){
			try {
                // Captured before loading, so a slow read does not add to the measured age.
                long millis = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if(!playlistFile.isCancelled() && !playlistFile.hasFailed()){
                    long age = millis - playlistFile.timestamp;
                    // Zero or a negative limit disables the check. Example: with a limit of
                    // 86400000 and a file written 100000000 ms before the request, the age is too
                    // great and the result is STALE. A future timestamp gives a negative age and
                    // is treated the same way.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
                        setStatus(PlaylistStatus.STALE);
                    else {
						playlist = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
			
		return playlist;
	}
	
	/**
	 * Returns the status last stored by setStatus, or UNKNOWN if nothing is stored. valueOf
	 * requires the stored text to match a PlaylistStatus constant name exactly; any other text
	 * throws an IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper){
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager", MODE_PRIVATE);
		if(prefs != null){
			if(prefs.contains("STATUS")){
				String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusStr);
			}
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}

	/**
	 * Saves the playlist under the given name and broadcasts PLAYLIST_SAVED. A missing playlist, a
	 * null or empty name, or an IOException leads to ERROR_SAVING and an error broadcast that
	 * includes the filename.
	 */
	private void savePlaylist(Playlist playlistToSave, String filenameToSave){

        if(playlistToSave != null 
				&& filenameToSave != null
				&& !"".equals(filenameToSave))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlistToSave);

			if(playlistFile == null)
				return;
			try {
				playlistFile.save(this, filenameToSave);
				setStatus(PlaylistStatus.SAVED);

				Intent savedIntent = new Intent();
				savedIntent.setAction("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.broadcast.PLAYLIST_SAVED");
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filenameToSave);
				sendBroadcast(savedIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filenameToSave, null);
	}

	/**
	 * Updates the field and stores the name with a synchronous commit, so a readStatus call made
	 * afterwards sees this value.
	 */
	private void setStatus(PlaylistStatus status) {

		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager", MODE_PRIVATE);
		if(prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null){
				editor.putString("STATUS", status.name());
				editor.commit();	
			}
		}
	}
	
	/**
	 * The STATUS extra comes from the current field value, so each caller sets the failure status
	 * before calling. The optional extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId){
	    	
		Intent errIntent = new Intent();
		errIntent.setAction("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.broadcast.ERROR");
		errIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
		if(filename != null)
			errIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
		if(playlistId != null)
			errIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
			
		sendBroadcast(errIntent);
		
	}

	/**
	 * Reads the stored preference, so callers outside the service can check progress with just a
	 * context.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper){
		
		return Radio56900_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper){
		PlaylistStatus status = Radio56900_PlaylistManager.readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper){
		PlaylistStatus status = Radio56900_PlaylistManager.readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	public Radio56900_PlaylistManager() {
		// IntentService names its worker thread with this string.
		super("Radio56900_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// An in-progress save is not interrupted. Otherwise an active file task is marked
		// cancelled, and an active build is cancelled, as the service shuts down.
		if(status != PlaylistStatus.SAVING)
			if(playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
				playlistFile.state = TaskState.CANCELLED;

		if(playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning()))
			playlistBuilder.cancel();
		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic. So,
	 * if this code takes a long time, it will hold up other requests to the
	 * same IntentService, but it will not hold up anything else.
	 * 
	 * @param intent
	 *            The value passed to {@link
	 *            android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
				// When the extra is absent, the limit is one day in milliseconds.
				final long maxAgeMillis = intent.getLongExtra(
						"com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);

				if(filename == null || "".equals(filename)){
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else{
					final Playlist playlist = loadPlaylistFile(filename, maxAgeMillis);
					
					// Cancellation outranks success here, so a completed load is discarded if a
					// cancel came in. A builder left cancelled by an earlier EXPAND in this
					// instance also turns this load into CANCELLED_LOADING.
					if(cancelRequested 
							|| (playlistFile != null && playlistFile.isCancelled())
							|| (playlistBuilder != null && playlistBuilder.isCancelled())){
						
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);	
					}
					else if(playlist != null){
						if(playlist != null){
							Intent loadedIntent = new Intent();
							loadedIntent.setAction("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending so that receivers reading getCurrentPlaylist get
							// the playlist that was just loaded.
							currentPlaylist = playlist;
							loadedIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(loadedIntent);	
						}
					}
					else{
						// Receivers learn the reason from STATUS: STALE, NOT_FOUND, ERROR_LOADING,
						// or LOADING if the file flagged a failure without an exception.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
						notLoadedIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notLoadedIntent);
					}
				}
			} else if ("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local reference keeps the input fixed even if setCurrentPlaylist runs during
				// the build.
				final Playlist playlistToExpand = currentPlaylist;

				if(playlistToExpand == null){
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else{
					final String playlistId = playlistToExpand.getId();
	
					// Each id is passed to getStringArray and should identify a string-array
					// resource; the fallback of 0 identifies none.
					final int filesResId = intent.getIntExtra(
							"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra(
							"com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra(
							"com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra(
							"com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	
					final String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
					// Only an empty name is excluded here. A null name with the flag set reaches
					// savePlaylist, which refuses it and reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
							"com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					Playlist expandedPlaylist = null;
					
					// If cancellation was already requested, no resources are read; the request
					// ends after the CANCELLED_EXPANDING broadcast.
					if(cancelRequested){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());	
						return;
					}			
					else if (playlistToExpand != null){
						Resources resources = getResources();
						if(resources != null){
							playlistBuilder = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getTitle());
							if(playlistBuilder != null){
								final String [] files = resources.getStringArray(filesResId);
								final String [] titles = resources.getStringArray(titlesResId);
								final String [] descriptions = resources.getStringArray(descriptionsResId);
								final String [] trackTypes = resources.getStringArray(trackTypesResId);
		
								// Starts from the original playlist's metadata and tracks, then
								// adds the tracks described by the resource arrays.
								expandedPlaylist = playlistBuilder.setDescription(playlistToExpand.getDescription())
										.setAuthor(playlistToExpand.getAuthor())
										.setImage(playlistToExpand.getImage())
										.setTracks(playlistToExpand.getTracks())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					
					// A build cancelled while it ran is reported as cancelled even if it produced
					// a playlist.
					if(playlistBuilder != null && playlistBuilder.isCancelled()){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);	
					}
					else if(expandedPlaylist != null){
						setStatus(PlaylistStatus.EXPANDED);
						if(expandedPlaylist != null){
							Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Updated before sending so that receivers, and a save that follows,
							// work with the expanded playlist.
							currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(expandedIntent);			
						}

						// Runs after PLAYLIST_EXPANDED has been sent, so the save outcome always
						// follows that broadcast.
						if(saveAfterExpanding){
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				
			} else if ("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.action.SAVE".equals(action)) {
				// Uses the shared playlist as it is now. With no playlist loaded or set, the
				// result is ERROR_SAVING and an error broadcast.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlistToSave = currentPlaylist;
				
				final String filenameToSave = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
	        
		        savePlaylist(playlistToSave, filenameToSave);
			} else if ("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		
		if(intent != null){
			final String action = intent.getAction();
			// Handled on the main thread because the worker handles one intent at a time and could
			// not see this CANCEL until the current request had ended. The worker's checks then
			// pick up the flag and the task states.
			if ("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				if(playlistFile != null)
					playlistFile.state = TaskState.CANCELLED;
				
				if(playlistBuilder != null)
					playlistBuilder.cancel();
				
				// Asks the system to stop the service, which then calls onDestroy.
				stopSelf();
			}

		}
		
		// Passing the intent on queues it for onHandleIntent as well, where the CANCEL branch is
		// empty.
		return super.onStartCommand(intent, flags, startId);

	}
}
