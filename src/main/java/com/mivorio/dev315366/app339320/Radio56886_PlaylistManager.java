/*
 * Handles playlist requests for its own action names and its own SharedPreferences file, queuing
 * each intent on the IntentService worker thread and answering with broadcasts. LOAD reads a
 * playlist file through PlaylistFile and rejects it as stale past a maximum age. EXPAND copies the
 * current playlist into a PlaylistBuilder and adds tracks from four string-array resources,
 * optionally saving the result. SAVE writes the current playlist through PlaylistFile. Results go
 * into a static field, and every status change is stored both in an instance field and in
 * preferences that the static query helpers read. CANCEL is handled in onStartCommand on the main
 * thread: it sets a flag, cancels the live loader or builder and stops the service.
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

public class Radio56886_PlaylistManager extends IntentService {
	
	private static final String SHARED_PREFS_KEY = "com.mivorio.dev315366.app339320.Radio56886.PlaylistManager";
	private static final String STATUS = "STATUS";
	/**
	 * Default maximum age in milliseconds, parsed with Long.valueOf: 86400000 is 24 hours.
	 */
	private static final String MAX_AGE_MILLISECS_DEFAULT = "86400000";
	
	private static final String LOAD = "com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.action.LOAD";
	private static final String EXPAND = "com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.action.EXPAND";
	private static final String SAVE = "com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.action.SAVE";
	private static final String CANCEL = "com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.action.CANCEL";
	
	private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.broadcast.ERROR";
	
	/**
	 * These extra keys have no station prefix, while the action and broadcast names above do.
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
	 * Held statically, so it survives service restarts within the process; only a successful load
	 * or expand in onHandleIntent replaces it.
	 */
	private static Playlist playlist;	// playlist loaded from file or expanded from resources
	
	/**
	 * Written by loadPlaylist and savePlaylist on the worker thread and read by onStartCommand and
	 * onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistFile loader;
	private volatile PlaylistBuilder expander;
	/**
	 * Set to true only by a CANCEL intent and never cleared, so any LOAD or EXPAND still handled
	 * by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value stored by setStatus; broadcastError and the not-loaded broadcast
	 * include its name.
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
		// Returns UNKNOWN when no status has been stored; an unrecognised stored name makes
		// valueOf throw IllegalArgumentException.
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
		Radio56886_PlaylistManager.playlist = playlist;
	}
	
	/*
	 * Checks whether a playlist expansion is in process
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		// Reads the stored status rather than the field, so callers need no service instance.
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/*
	 * Checks whether a playlist is loading or an expansion is in process
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		
		// EXPANDING is reported as busy both here and in isSaving, since an expand may end with a
		// save.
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
	
	public Radio56886_PlaylistManager() {
		super("Radio56886_PlaylistManager");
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
			// Each intent is handled to completion on the single worker thread before the next one
			// starts.
			if (LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to 24 hours when the extra is absent; 0 or less disables the age
				// check in loadPlaylist.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						Long.valueOf(MAX_AGE_MILLISECS_DEFAULT));
				Playlist playlist = null;
				
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after the load, so a CANCEL received mid-load
					// overrides even a successfully read playlist.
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
							Radio56886_PlaylistManager.playlist = playlist;
							resultIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(resultIntent);
						}						
					} else {
						// Broadcast error
						final Intent resultIntent = new Intent();
						// Covers STALE, NOT_FOUND and ERROR_LOADING, and a loader that fails
						// without throwing, where status remains LOADING; receivers tell these
						// apart by the status extra.
						resultIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);		
						resultIntent.putExtra(EXTRA_STATUS, status.name());
						resultIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(resultIntent);
					}				
				} else {
					// Rejects a null or empty filename without touching the file system.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (EXPAND.equals(action)) {
				// Expand playlist			
				setStatus(PlaylistStatus.EXPANDING);
				// Needs a shared playlist to expand; with none, ERROR_EXPANDING is broadcast
				// without a playlist id.
				Playlist playlist1 = playlist;
				if (playlist1 != null) {
					final String playlistId = playlist1.getId();
					Playlist playlist2 = null;
					// Each resource id defaults to 0 when missing, and getStringArray throws
					// Resources.NotFoundException for it, so all four must be sent.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 
							0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 
							0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 
							0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// True for a null filename as well; in that case savePlaylist fails it with
					// ERROR_SAVING after the expanded broadcast.
					final boolean savePlaylist = !"".equals(filename) && 
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// A CANCEL that came before this point means no builder is created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist1.getId());
						return;
					} else {					
						final Resources resources = getResources();
						
						if (resources != null) {
							expander = new PlaylistBuilder(playlist1.getId(), playlist1.getName());
							if (expander != null) {
								// Seeds the builder with the current title, image, options and
								// tracks, then appends the tracks from the four parallel arrays.
								playlist2 = expander.setTitle(playlist1.getTitle()).setImage(playlist1.getImage()).setOptions(playlist1.getOptions()).
										setTracks(playlist1.getTracks()).addTracks(resources.getStringArray(filesResId), 
												resources.getStringArray(titlesResId), 
												resources.getStringArray(descriptionsResId),
												resources.getStringArray(trackTypesResId)).build();
							}
						}					
					}
						
					// If the builder was cancelled during build, the result is discarded as
					// CANCELLED_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist2 != null) {
						// EXPANDED is stored before the shared playlist is replaced and broadcast,
						// and before an optional save sets SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist2 != null) {
							// Broadcast result
							final Intent resultIntent = new Intent();
							resultIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Radio56886_PlaylistManager.playlist = playlist2;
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
		// Called on the main thread as each intent arrives, so CANCEL acts at once instead of
		// waiting behind queued work.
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
		// CANCEL is also queued by super, but onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		loader = new PlaylistFile();
		if (loader != null) {
			try {
					// Start time is read before the file is loaded, so the age covers the time
					// since the request began.
					final long startTime = System.currentTimeMillis();
					
					loader.load(this, filename);
					// If the loader ends cancelled or failed without an exception, null is
					// returned and status stays LOADING.
					if (!loader.isCancelled() && !loader.isFailed()) {
						// Example: a start of 1,000,000,000 and a timestamp of 900,000,000 give an
						// age of 100,000,000 ms, beyond the 86,400,000 default, so the file is
						// STALE; a future timestamp yields a negative age and is also STALE.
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
				// The more specific FileNotFoundException maps to NOT_FOUND; other IOExceptions
				// become ERROR_LOADING.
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
			// Becomes the current loader, so a cancel or destroy during the save sees this task.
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
					// Success returns early; anything else reaches the ERROR_SAVING broadcast
					// below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Covers a null playlist, a null or empty filename, and an IOException thrown by save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);	
	}
		
	private void setStatus(PlaylistStatus status) {
		// The field is updated first, then preferences via commit, which writes synchronously, so
		// readStatus elsewhere sees the change as soon as this returns.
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
		// Uses the status field as it stands, so setStatus must run before this.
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
