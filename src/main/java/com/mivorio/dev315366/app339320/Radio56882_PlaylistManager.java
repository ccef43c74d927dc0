/*
 * Handles playlist loading, saving and expansion in an IntentService whose onHandleIntent works
 * through queued action intents one at a time on a worker thread. Loading and saving are done by
 * loadPlaylist and savePlaylist over PlaylistFile, while expansion copies the current playlist's
 * metadata into a PlaylistBuilder and fills it from string-array resources. Each stage writes a
 * PlaylistStatus to a field and to private shared preferences, which the static readStatus and is*
 * helpers read back for other components. Results go out as broadcasts with filename, status or
 * playlist id extras. The working playlist is held statically, so SAVE and EXPAND depend on a
 * prior LOAD, EXPAND or setPlaylist, and CANCEL is acted on early in onStartCommand.
 */
package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio56882_PlaylistManager extends IntentService {

	/**
	 * Base for all action and broadcast names here and also the preferences file that holds the
	 * persisted status.
	 */
	static final String PLAYLIST_MANAGER_NAME = "com.mivorio.dev315366.app339320.Radio56882.PlaylistManager";
	static final String ACTION_LOAD_PLAYLIST = PLAYLIST_MANAGER_NAME + ".action.LOAD";
	static final String ACTION_SAVE_PLAYLIST = PLAYLIST_MANAGER_NAME + ".action.SAVE";
	static final String ACTION_EXPAND_PLAYLIST = PLAYLIST_MANAGER_NAME + ".action.EXPAND";
	
	static final String EXTRA_FILENAME = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE = "com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	static final String BROADCAST_ERROR = PLAYLIST_MANAGER_NAME + ".broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_LOADED = PLAYLIST_MANAGER_NAME + ".broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = PLAYLIST_MANAGER_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = PLAYLIST_MANAGER_NAME + ".broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_EXPANDED = PLAYLIST_MANAGER_NAME + ".broadcast.PLAYLIST_EXPANDED";
	
	static final String EXTRA_STATUS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID";
	
	static final String ACTION_CANCEL_PLAYLIST = PLAYLIST_MANAGER_NAME + ".action.CANCEL";
	
	/**
	 * Written on the worker thread by setStatus and read on the main thread by onDestroy, hence
	 * volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Current load or save task; a new one is created per load or save, and cancel or onDestroy
	 * sets its state to CANCELLED.
	 */
	private volatile PlaylistFile storage;
	/**
	 * Current expansion builder, held so onStartCommand and onDestroy can cancel it from the main
	 * thread.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Raised by a CANCEL intent; the load and expand branches check it after their slow steps.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it outlives a single service instance; set after a successful load or expand and
	 * by setPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Yields UNKNOWN if nothing has been stored yet; valueOf throws IllegalArgumentException for a
	 * stored name that is not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// get playlist manager status from preferences
		SharedPreferences prefs = ctx.getSharedPreferences(PLAYLIST_MANAGER_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
		{
			String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	public Radio56882_PlaylistManager() {
		super("Radio56882_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Called on the main thread before queuing, which lets a cancel reach the task the worker
	 * thread is running now; the cancel intent still goes to super and is queued, where
	 * onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
  			String action = intent.getAction();
  			if (ACTION_CANCEL_PLAYLIST.equals(action)) {
  				// set flag and cancel async tasks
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
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
  			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				// read extra parameters
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is 86400000 ms, which is 24 hours; passing 0 or a
				// negative value turns the age check off.
				long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Waits for the load; a null result leaves STALE, NOT_FOUND or ERROR_LOADING in
				// status, and the NOT_LOADED broadcast below passes that on.
				Playlist playlist = loadPlaylist(filename, maxAgeMS);
				if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
					// cancelled - return before broadcasting
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null && (playlist != null)) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Only the filename is broadcast; the playlist is published through this
					// static field, read by getPlaylist, SAVE and EXPAND.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				}
				else {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				}
			}
			else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves the statically held playlist; if none is set, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Nothing can be expanded before a playlist is loaded or set; the source supplies
				// the id, name and metadata of the result.
				Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				Playlist playlist = null;
				String currentPlaylistId = sourcePlaylist.getId();
				
				// Missing resource id extras read as 0.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// Only an empty string skips this; a null filename still lets saving be requested,
				// and savePlaylist then fails it with ERROR_SAVING.
				if (!("".equals(filename))) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); 
				}
				
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.getId());
					return;
				}
				else if (sourcePlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
						if (expander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descResId);
							String[] trackTypes = res.getStringArray(typesResId);
							
							playlist = expander.setDirectory(sourcePlaylist.getDirectory())
									.setTitle(sourcePlaylist.getTitle())
									.setDescription(sourcePlaylist.getDescription())
									.setTrackType(sourcePlaylist.getTrackType())
									.setItems(files, titles, descriptions, trackTypes)  
									.build();
						}
					}
				}
				// cancelled while expanding
				if (expander != null && expander.isCancelled()) {
					// A cancel seen after the build discards any built playlist, leaving the
					// source in currentPlaylist.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylistId);
				}
				else if (playlist != null) {
					// EXPANDED is stored before broadcasting so a readStatus call in response sees
					// it; an optional save afterwards moves status to SAVING and then SAVED or
					// ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						sendBroadcast(broadcastIntent);
					}
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, currentPlaylistId);
				}
			}
			else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Gives back the playlist only if the load was not cancelled or failed and the file is young
	 * enough; otherwise null, with status STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
	 * after a cancelled or failed load.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		storage = new PlaylistFile();
		if (storage == null) {
			return playlist;
		}
		try {
			// Read before loading so the load duration is not included in the computed age.
			long now = System.currentTimeMillis();
			storage.load(this, filename);
			if (! storage.isCancelled() && ! storage.isFailed()) {
	      		long age = now - storage.timestamp;
	      		// playlist age limit reached?
	      		if (maxAge > 0 && (age < 0 || age > maxAge)) {
	      			// Example: with maxAge 86400000 (24 h), a timestamp 25 hours back gives age
	      			// 90000000, which exceeds the limit and yields STALE; a timestamp ahead of now
	      			// gives a negative age, also STALE.
	      			setStatus(PlaylistStatus.STALE);
	      		}
	      		else {
	      			playlist = storage.readPlaylist(this);
	      			setStatus(PlaylistStatus.FRESH);
	  			}
	      	}
		}
		catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING; otherwise saves via a
	 * new PlaylistFile and broadcasts SAVED, or ERROR_SAVING on IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {	
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Assigning storage here points later cancel requests and onDestroy at this save.
		storage = new PlaylistFile(playlist);
		if (storage == null) {
			return;
		}
		try {
			storage.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
			
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * The status extra is the status set just before the call, so setStatus must come first; null
	 * filename or id are left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Treats EXPANDING as loading, as isSaving does for saving; only isExpanding singles it out.
	 */
	static boolean isLoading(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * commit writes synchronously, so another component calling readStatus right after sees this
	 * value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		// set playlist manager status in preferences
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
			  editor.putString("STATUS", status.name());
			  editor.commit();
			}
		}
	}
	
    /**
     * Lets callers supply the playlist that later SAVE and EXPAND intents operate on.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
	
	static Playlist getPlaylist() {
        return currentPlaylist;
    }

	
	/**
	 * The storage task is left alone while status is SAVING; a pending or running load is marked
	 * cancelled otherwise, and an unfinished expansion is always cancelled.
	 */
	@Override
	public void onDestroy() {
		// stop loading unless saving, and stop expanding
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending())) {
			storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
}
