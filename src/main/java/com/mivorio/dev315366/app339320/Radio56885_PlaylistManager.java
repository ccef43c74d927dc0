/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome by broadcast. LOAD reads a playlist file through PlaylistFile and
 * keeps it only if it is no older than a maximum age. EXPAND rebuilds the current playlist with
 * PlaylistBuilder, appending tracks from four string-array resources, and can go on to a save.
 * SAVE writes the current playlist back through PlaylistFile. The result sits in a static field,
 * and each step records a PlaylistStatus both in a field and in private SharedPreferences, so
 * static helpers can check progress from any context. A CANCEL intent is caught in onStartCommand
 * on the main thread, sets a flag, marks the running loader or builder cancelled and stops the
 * service.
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

public class Radio56885_PlaylistManager extends IntentService {
	
	private static final String SHARED_PREFS_KEY = "com.mivorio.dev315366.app339320.Radio56885.PlaylistManager";
	private static final String STATUS = "STATUS";
	/**
	 * Default maximum file age, parsed with Long.valueOf: 86400000 ms is 24 hours (86400 s times
	 * 1000).
	 */
	private static final String MAX_AGE_MILLISECS_DEFAULT = "86400000";
	
	private static final String LOAD = "com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.action.LOAD";
	private static final String EXPAND = "com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.action.EXPAND";
	private static final String SAVE = "com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.action.SAVE";
	private static final String CANCEL = "com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.action.CANCEL";
	
	private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Unlike the action and broadcast names above, these extra keys carry no station prefix.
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
	 * Static, so it outlives a single service instance and is what getPlaylist returns;
	 * onHandleIntent replaces it only after a successful load or expand.
	 */
	private static Playlist playlist;	// playlist loaded from file or expanded from resources
	
	/**
	 * Assigned on the worker thread by loadPlaylist and savePlaylist but read on the main thread
	 * by onStartCommand and onDestroy, hence volatile.
	 */
	private volatile PlaylistFile loader;
	private volatile PlaylistBuilder expander;
	/**
	 * Only ever set to true, by a CANCEL intent, and it stays set for the rest of this instance's
	 * life, so later LOAD and EXPAND intents end as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status passed to setStatus; broadcastError and the not-loaded
	 * broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/* PUBLIC METHODS (TO BE USED BY CLASSES IN THE SAME APP ONLY) */
	
	/*
	 * Returns the current playlist
	 */
	static Playlist getPlaylist() {
		return playlist;
	}
	
	/*
	 * Reads the status from SharedPreferences 
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// Falls back to UNKNOWN when nothing has been stored yet; a stored name that matches no
		// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
		String status;
		
		if (sharedPrefs != null && sharedPrefs.contains(STATUS)) {
			status = sharedPrefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			value = PlaylistStatus.valueOf(status);
		}	
		
		return value;
	}
	
	/*
	 * Sets the playlist
	 */
	static void setPlaylist(Playlist playlist) {
		Radio56885_PlaylistManager.playlist = playlist;
	}
	
	/*
	 * Checks whether a playlist expansion is in process
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		// Status comes from SharedPreferences, not the instance field, so any component in the app
		// can ask without a service instance.
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/*
	 * Checks whether a playlist is loading or an expansion is in process
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		
		// EXPANDING counts as busy here and also in isSaving, because an expand may be followed by
		// a save.
		return status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING;
	}

	/*
	 * Checks whether a playlist is saving or an expansion is in process
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}	
	
	/* SERVICE METHODS */
	
	public Radio56885_PlaylistManager() {
		super("Radio56885_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();  
    } 
	
	@Override
	public void onDestroy() {		
		// Manually cancel the background processes
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = TaskState.CANCELLED;
			}		
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// IntentService hands intents to this method one at a time on its worker thread, so
			// LOAD, EXPAND and SAVE never overlap within one instance.
			if (LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						Long.valueOf(MAX_AGE_MILLISECS_DEFAULT));
				Playlist playlist = null;
				
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked after loading, so a CANCEL that arrived mid-load wins over any
					// result, including a playlist that was already read.
					if (cancelled || (loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							// Broadcast result
							final Intent resultIntent = new Intent();
							resultIntent.setAction(ACTION_PLAYLIST_LOADED);
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);	
							Radio56885_PlaylistManager.playlist = playlist;
							resultIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(resultIntent);
						}						
					} else {
						// Broadcast error
						final Intent resultIntent = new Intent();
						// Reached for STALE, NOT_FOUND and ERROR_LOADING, and for a loader that
						// reports failure without throwing, in which case status is still LOADING;
						// the status name tells receivers which case it was.
						resultIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);		
						resultIntent.putExtra(EXTRA_STATUS, status.name());
						resultIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(resultIntent);
					}				
				} else {
					// A null or empty filename fails before any file access.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (EXPAND.equals(action)) {
				// Expand playlist			
				setStatus(PlaylistStatus.EXPANDING);
				// Works on the shared static playlist; without one there is nothing to expand, and
				// ERROR_EXPANDING is sent with no id.
				Playlist playlist1 = playlist;
				if (playlist1 != null) {
					final String playlistId = playlist1.getId();
					Playlist playlist2 = null;
					// All four array resource ids must be supplied: a missing extra leaves 0,
					// which getStringArray rejects with Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 
							0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 
							0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 
							0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING after the expanded broadcast.
					final boolean savePlaylist = !"".equals(filename) && 
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// A CANCEL received before this point skips building entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist1.getId());
						return;
					} else {					
						final Resources resources = getResources();
						
						if (resources != null) {
							expander = new PlaylistBuilder(playlist1.getId(), playlist1.getName());
							if (expander != null) {
								// Copies title, image, options and existing tracks into the
								// builder, then appends the tracks described by the four parallel
								// arrays before building.
								playlist2 = expander.setTitle(playlist1.getTitle()).setImage(playlist1.getImage()).setOptions(playlist1.getOptions()).
										setTracks(playlist1.getTracks()).addTracks(resources.getStringArray(filesResId), 
												resources.getStringArray(titlesResId), 
												resources.getStringArray(descriptionsResId),
												resources.getStringArray(trackTypesResId)).build();
							}
						}					
					}
						
					// A cancel from onStartCommand or onDestroy during building gives
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist2 != null) {
						// Status becomes EXPANDED before the shared playlist is swapped and the
						// broadcast sent, and before any save moves it on to SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist2 != null) {
							// Broadcast result
							final Intent resultIntent = new Intent();
							resultIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Radio56885_PlaylistManager.playlist = playlist2;
							resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist2.getId());
							sendBroadcast(resultIntent);
						}
						if (savePlaylist) {
							savePlaylist(playlist2, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (SAVE.equals(action)) {
				// Save playlist
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}	
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a CANCEL takes effect while
		// another intent is still being handled on the worker thread.
		if (intent != null) {
			 final String action = intent.getAction();
			 if (CANCEL.equals(action)) {
					cancelled = true;
					// Manually cancel the background processes
					if (loader != null) {
						loader.state = TaskState.CANCELLED;
					}
					if (expander != null) {
						expander.cancel();
					}
					stopSelf();
			 }
		}
		// The CANCEL intent is still passed to super, which queues it; onHandleIntent does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		loader = new PlaylistFile();
		if (loader != null) {
			try {
					// Time is taken before loading, so age is measured from when the request
					// started.
					final long startTime = System.currentTimeMillis();
					
					loader.load(this, filename);
					// A cancelled or failed load that does not throw leaves status at LOADING and
					// returns null.
					if (!loader.isCancelled() && !loader.isFailed()) {
						// Example: a start of 1,000,000,000 and a file timestamp of 900,000,000
						// give an age of 100,000,000 ms, above the 86,400,000 default, so the file
						// is STALE; a timestamp later than start gives a negative age and is STALE
						// too.
						final long loadedFileAge = startTime - loader.timestamp;					
						
						if (maxAgeMillis > 0 && (loadedFileAge < 0 || loadedFileAge > maxAgeMillis)) {
							// File too old - it's considered stale
							setStatus(PlaylistStatus.STALE);
						} else {
							playlist = loader.getPlaylist(this);			
							setStatus(PlaylistStatus.FRESH);
						}
					}
			} catch(FileNotFoundException fnfe) {
				// FileNotFoundException is caught before the broader IOException, which maps to
				// ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so onStartCommand and onDestroy now act on this save
			// task.
			loader = new PlaylistFile(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// Broadcast result
					final Intent resultIntent = new Intent();
					resultIntent.setAction(ACTION_PLAYLIST_SAVED);
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);						
					resultIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(resultIntent);	
					// Returning here skips the error path below; every other outcome falls through
					// to ERROR_SAVING.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached for a null playlist, a null or empty filename, or an IOException from save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);	
	}
		
	private void setStatus(PlaylistStatus status) {
		// Sets the field first, then preferences; commit writes synchronously, so readStatus in
		// another component sees the new value once this returns.
		this.status = status;

		final SharedPreferences sharedPrefs = this.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor;
		
		if (sharedPrefs != null) {
			editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(STATUS, status.name());
				editor.commit();
			}
		}		
	}
	
	private void broadcastError(String filename, String playlistId) {
		// Broadcast error
		final Intent resultIntent = new Intent();
		resultIntent.setAction(ACTION_ERROR);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the current status field, so callers must call setStatus before broadcasting.
		resultIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			resultIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}		
		sendBroadcast(resultIntent);		
	}
}
