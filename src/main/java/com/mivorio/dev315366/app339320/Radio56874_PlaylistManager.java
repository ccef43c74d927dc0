/*
 * Runs a background queue that loads, expands and saves one in-memory playlist, announces each
 * outcome by broadcast, and persists a status value in private SharedPreferences that callers can
 * poll through the static is... helpers. onHandleIntent takes LOAD, EXPAND and SAVE intents one at
 * a time on the worker thread. A LOAD or EXPAND success replaces the static currentPlaylist, which
 * EXPAND and SAVE then read, so EXPAND needs a prior LOAD or setCurrentPlaylist. onStartCommand
 * catches CANCEL on the main thread before queueing and cancels the running store or builder, and
 * onDestroy cancels unfinished work except a save.
 */
package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio56874_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives a service instance and is shared with every caller of
	 * getCurrentPlaylist and setCurrentPlaylist in the process.
	 */
	private static Playlist currentPlaylist = null;
	
    /**
     * These fields are volatile because onStartCommand and onDestroy write them on the main thread
     * while onHandleIntent reads them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile playlistStore;
	private volatile PlaylistBuilder playlistExpander;
	private volatile boolean cancelled;
	
	public Radio56874_PlaylistManager() {
		super("Radio56874_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Gives back the stored playlist only when the file loaded and is young enough. Otherwise it
	 * returns null and sets status to STALE, NOT_FOUND or ERROR_LOADING, or leaves status as it
	 * was when the store reports cancelled or failed.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {

		Playlist playlist = null;
		playlistStore = new PlaylistFile();
		if (playlistStore != null) {
			
			try {
				// Taken before loading, so the age test measures the file against the request time
				// and not against the time reading finished.
				long now = System.currentTimeMillis();
				playlistStore.load(this, fileName);
				
				// A maxAge of zero or less turns the age limit off. Otherwise age is now minus the
				// stored timestamp and must fall in 0..maxAge. With the default 86400000, a file
				// saved 2 hours ago has age 7200000 and is FRESH, while one 25 hours old, or
				// stamped in the future, is STALE.
				if ( playlistStore.isCancelled() || playlistStore.isFailed() ) {
					// cancelled or failed
				} else if (maxAge <= 0 || (now - playlistStore.timestamp >= 0 && now - playlistStore.timestamp <= maxAge)) {
					playlist = playlistStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else {
					// too old, don't load
					setStatus(PlaylistStatus.STALE);
				}
				
			} catch (FileNotFoundException fnfe) {
				// Has to come before the IOException catch since it is a subclass, which lets a
				// missing file be reported apart from other read errors.
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException ioex) {
				ioex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the persisted status, not the instance field, so any component can query it without a
	 * running service. An absent key yields UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			value = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return value;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Needs a non-null playlist and a non-empty file name. Success returns early after the
	 * PLAYLIST_SAVED broadcast. A failed check or an IOException falls through to ERROR_SAVING and
	 * an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces playlistStore, so onDestroy and CANCEL then act on this saving store rather
			// than on the last loading one.
			playlistStore = new PlaylistFile(playlist);				
			if (playlistStore != null) {
				try {
					playlistStore.save(this, fileName);
					
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);	
					intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(intent);
					return;
					
				} catch (IOException ioex) {
					ioex.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Stores the status in the field and in private preferences. commit() writes synchronously, so
	 * getStatus called right afterwards sees it.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager", MODE_PRIVATE);
		if (prefs != null ) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString("STATUS", status.name());
				e.commit();
			}
		}
	}
	
	/**
	 * Carries the current status name, so callers set the failure status first. The file name and
	 * playlist id extras appear only when non-null.
	 */
	private void broadcastError(String fileName, String errorId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);	
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", fileName);
		}
		if (errorId != null) {
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", errorId);
		}
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper cw) {
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus current = getStatus(cw);
		return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus current = getStatus(cw);
		return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The store is skipped while status is SAVING, so destroying the service never marks a
		// save in progress as cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null &&
				(playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null &&
				(playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is persisted first, so isLoadingOrExpanding reports true while the file
				// is being read.
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
				// Falls back to 86400000 ms, that is 24 hours, when the intent carries no age.
				long maxAge = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); 
				if (fileName != null && !"".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, maxAge);
					// The cancelled flag from onStartCommand takes priority over any result, so a
					// playlist loaded just before a CANCEL is dropped and reported as
					// CANCELLED_LOADING.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
							(playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
						
					} else if (playlist != null) {
						if (playlist != null) {
							Intent bcastIntent = new Intent();
							bcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.broadcast.PLAYLIST_LOADED");
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast goes out, so receivers calling
							// getCurrentPlaylist see the new playlist.
							currentPlaylist = playlist;
							bcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(bcastIntent);
						}
					} else { // status handled by loadPlaylist(), but broadcast event to notify listeners

						Intent bcastIntent = new Intent();
						bcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status extra tells receivers the cause: NOT_FOUND, STALE or
						// ERROR_LOADING, or still LOADING when the store reported failure without
						// throwing.
						bcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
						bcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(bcastIntent);
						
					}
				} else {
					// A null or empty file name is rejected here and never reaches loadPlaylist.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if ("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				// EXPAND needs a playlist from an earlier LOAD or setCurrentPlaylist. Without one
				// it fails at once.
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					
				} else {
					// Kept from the source playlist, so each error broadcast below names it.
					String cancelledId = playlist.getId();
					
					Playlist expandedPlaylist = null;
		    		// Each extra is a string-array resource id, defaulting to 0 when the intent
		    		// leaves it out.
		    		int filesArrayId  = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
		    		int titlesArrayId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
		    		int descArrayId   = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		    		int typeArrayId   = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		    		String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
		    		// Saving after expansion requires SAVE_AFTER_EXPANDING set and a file name
		    		// that is not empty.
		    		boolean save = !"".equals(filename)
		    				&& intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
		    		
		    		// A snapshot of the flag, so a cancel seen here is reported once and the
		    		// result checks below skip it.
		    		boolean cancelReported = cancelled;
		    		if (cancelReported) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, playlist.getId());
		    			
		    		} else if (playlist != null) {
		    			Resources r = getResources();
		    			if (r != null) {
		    				playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
		    				if (playlistExpander != null) {
		    					String[] files = r.getStringArray(filesArrayId);
		    					String[] titles = r.getStringArray(titlesArrayId);
		    					String[] desc   = r.getStringArray(descArrayId);
		    					String[] type   = r.getStringArray(typeArrayId);
		    					// Seeds a builder with the source id and title, copies the rest of
		    					// its metadata, and expands the four arrays into tracks. expand
		    					// and build run on this worker thread, where CANCEL or onDestroy
		    					// may cancel the builder mid-way.
		    					expandedPlaylist = playlistExpander.setDescription(playlist.getDescription())
		    							.setWebsite(playlist.getWebsite())
		    							.setFacebook(playlist.getFacebook())
		    							.setTwitter(playlist.getTwitter())
		    							.expand(files, titles, desc, type) // expand
		    							.build();
		    				}
		    			}
		    		}
		    		
					if (cancelReported) {
						// cancel already reported
					} else if (playlistExpander != null && playlistExpander.isCancelled()) {
						// A builder cancelled during expansion lands here, even when build still
						// produced a playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, cancelledId);
						
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						// broadcast to inform listeners
						if (expandedPlaylist != null) {
							Intent bcastIntent = new Intent();
							bcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the source one before broadcasting,
							// so receivers read the new list.
							currentPlaylist = expandedPlaylist;
							bcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(bcastIntent);
						}
						
						// Saving runs after the EXPANDED broadcast, so status advances to SAVING
						// and then SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}
						
					} else { // error
						// Reached when resources or the builder were unavailable, or when build
						// returned null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, cancelledId);
						
					}
				}
			} else if ("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
				// A null currentPlaylist or a missing name ends in ERROR_SAVING inside
				// savePlaylist.
				savePlaylist(currentPlaylist, fileName);
				
			} else if ("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before super queues the intent, so a CANCEL acts while
		// onHandleIntent is still busy with earlier work. The flag persists for this instance, so
		// LOAD or EXPAND intents queued behind it also report cancellation. stopSelf then ends the
		// service, which leads to onDestroy.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}			
		}
		// CANCEL is still queued by super, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
