/*
 * Runs playlist load, save and expand requests as an IntentService, handling each queued action
 * intent in turn on the worker thread in onHandleIntent. File work goes through loadPlaylist and
 * savePlaylist, and expansion builds a new playlist with a PlaylistBuilder fed from string-array
 * resources. Each step records a PlaylistStatus in the status field and in private shared
 * preferences, so other components can poll it through readStatus and the is* helpers. Each
 * outcome is reported by a broadcast that carries filename, status or playlist id extras. The
 * loaded or expanded playlist lives in a static field also reached by setPlaylist and getPlaylist,
 * so SAVE and EXPAND act on whatever was put there last. A CANCEL intent is intercepted in
 * onStartCommand on the main thread and flags the running file or builder task.
 */
package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio56881_PlaylistManager extends IntentService {

	/**
	 * Prefix for every action and broadcast name, and also the shared-preferences file name used
	 * by setStatus and readStatus.
	 */
	static final String PLAYLIST_MANAGER_NAME = "com.mivorio.dev315366.app339320.Radio56881.PlaylistManager";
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
	 * Last status passed to setStatus; volatile because the worker thread writes it while the main
	 * thread reads it in onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Task of the current load or save, replaced on every loadPlaylist and savePlaylist call and
	 * marked CANCELLED from onStartCommand or onDestroy.
	 */
	private volatile PlaylistFile storage;
	/**
	 * Builder of the current expansion, kept in a field so a cancel arriving on the main thread
	 * can stop it.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Set by a CANCEL intent and checked by the load and expand branches after their long-running
	 * steps.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Shared by all instances while the process lives; written after a successful load or expand
	 * and by setPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Returns UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if
	 * the stored name matches no PlaylistStatus constant.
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

	public Radio56881_PlaylistManager() {
		super("Radio56881_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while an
	 * earlier intent is still being handled on the worker thread; the cancel intent is still
	 * passed to super and queued, and onHandleIntent then does nothing with it.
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
				// The default of 86400000 ms is 24 hours; a value of 0 or less disables the age
				// check in loadPlaylist.
				long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Blocks until the load finishes; on failure it returns null and leaves the reason
				// (STALE, NOT_FOUND or ERROR_LOADING) in status, which the NOT_LOADED broadcast
				// below forwards.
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
					// The broadcast carries only the filename, so the playlist itself is reachable
					// through getPlaylist, and it becomes the source for later SAVE and EXPAND
					// requests.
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
				// Saves whatever playlist the last load, expand or setPlaylist left; a null
				// playlist ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion needs an existing playlist, whose id, name, directory, title,
				// description and track type are copied into the new one.
				Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				Playlist playlist = null;
				String currentPlaylistId = sourcePlaylist.getId();
				
				// Each resource id falls back to 0 when its extra is missing.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// A null filename passes this test, so saving can still be requested; savePlaylist
				// then rejects it with ERROR_SAVING.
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
					// A cancel during the build takes precedence over a built playlist, so the
					// result is discarded and currentPlaylist keeps the source.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylistId);
				}
				else if (playlist != null) {
					// Setting EXPANDED before the broadcast means a readStatus call made in
					// response sees EXPANDED; a following save moves the status on to SAVING and
					// then SAVED or ERROR_SAVING.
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
	 * Returns the stored playlist only when the load was neither cancelled nor failed and its
	 * timestamp is within maxAge; a stale, missing or unreadable file returns null with the
	 * matching status, while a cancelled or failed load returns null and leaves status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		storage = new PlaylistFile();
		if (storage == null) {
			return playlist;
		}
		try {
			// The time is taken before the load, so the time spent reading does not count toward
			// the age.
			long now = System.currentTimeMillis();
			storage.load(this, filename);
			if (! storage.isCancelled() && ! storage.isFailed()) {
	      		long age = now - storage.timestamp;
	      		// playlist age limit reached?
	      		if (maxAge > 0 && (age < 0 || age > maxAge)) {
	      			// Example: with the 24-hour default, a file stamped 30 hours earlier has age
	      			// 108000000 > 86400000 and is STALE; a timestamp in the future gives a
	      			// negative age and is also STALE.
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
	 * Writes through a fresh PlaylistFile and broadcasts SAVED; a null playlist, null or empty
	 * filename, or IOException instead sets ERROR_SAVING and sends the error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {	
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replacing storage here makes a later cancel or onDestroy act on this save task.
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
	 * Uses the current status as the error reason, so callers must call setStatus first; the
	 * filename and id extras are added only when not null.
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
	 * EXPANDING counts as loading here and as saving in isSaving, while isExpanding reports only
	 * EXPANDING.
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
	 * Updates the field and persists the name with commit, which writes synchronously, so a
	 * readStatus from another component right afterwards sees the new value.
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
     * Lets other components supply the playlist that SAVE and EXPAND will use.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
	
	static Playlist getPlaylist() {
        return currentPlaylist;
    }

	
	/**
	 * While status is SAVING the storage task is left untouched; otherwise a pending or running
	 * load is marked cancelled, and an unfinished expansion is cancelled in every case.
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
