package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class provides support for loading, expanding, and saving Playlists.
 * This class exports several intent actions to support this behaviour:
 * <pre>
 * Intent Action
 * com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.action.LOAD
 * 	Loads the Playlist from data saved in named file. If the Playlist is successfully loaded
 *          then a com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_LOADED
 *          will be broadcast upon completion. Otherwise a com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED
 *          will be broadcast. If the saved Playlist is older than the supplied maximum age
 *          it is not loaded and the status is set to STALE.
 * com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.action.EXPAND
 * 	Expands the current Playlist and, if requested, saves the expanded Playlist to the named file.
 * 	If the Playlist is successfully expanded then a
 * 	com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_EXPANDED will
 * 	be broadcast upon completion.
 * com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.action.SAVE
 *      Saves the current Playlist to the named file. If the Playlist is successfully saved
 *          then a com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_SAVED
 *          will be broadcast upon completion. Otherwise a
 *          com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.ERROR
 *          will be broadcast upon completion.
 * com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.action.CANCEL
 *      Cancels a LOAD, EXPAND, or SAVE in progress. If a LOAD or EXPAND is cancelled then a
 *          com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.ERROR
 *          broadcast will occur upon completion with the Playlist manager's status set to
 *          CANCELLED_LOADING (where LOAD was being executed) or CANCELLED_EXPANDING (where EXPAND
 *          was being executed).
 * </pre>
 * This class broadcasts the following for intent actions:
 * <pre>
 * Intent Action
 * com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_LOADED
 * 	For LOAD action when Playlist is successfully loaded
 * com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED
 * 	For LOAD action when Playlist is not successfully loaded
 * com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_EXPANDED
 * 	For EXPAND action when Playlist is expanded
 * com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_SAVED
 * 	For SAVE action when Playlist is saved
 * com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.ERROR
 * 	For CANCEL actions upon cancellation and for EXPAND, LOAD, and SAVE when
 * 	an error occurs.
 * </pre>
 * This class supports the following extras for intent actions:
 * <pre>
 * Intent Action
 * 	com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.action.EXPAND
 * 		FILENAME   		(Optional) The filename to save the
 * 						Playlist to (string)
 * 		SAVE_AFTER_EXPANDING	Whether to save the Playlist to the
 * 						specified filename after expanding
 * 						the current Playlist (boolean)
 * 		FILES_RES_ID		Resource id for assets (int)
 * 		DESCRIPTIONS_RES_ID	Resource id for descriptions (int)
 * 		TITLES_RES_ID		Resource id for track titles (int)
 * 		TRACK_TYPES_RES_ID	Resource id for track types (int)
 * 	com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.action.LOAD
 * 		FILENAME                The name of the file to load expanded
 * 					tracks from (string)
 * 		MAX_AGE_MILLISECS	Maximum age of expanded track data in milliseconds.
 * 					If greater than zero tracks more than this age are stale.
 * 					If negative or zero age is never stale (long).
 * 	com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.action.SAVE
 * 		FILENAME                The name of the file to save tracks to (string)
 * </pre>
 * This class broadcasts the following extras for intent actions:
 * <pre>
 * Intent Action
 * 	com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_LOADED
 * 		FILENAME		The name of the file loaded from (string)
 * 	com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED
 *              FILENAME		The name of the file not loaded from (string)
 *              STATUS			The current status (string)
 * 	com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_EXPANDED
 * 		PLAYLIST_ID             The current playlist id (string)
 * 	com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_SAVED
 * 		FILENAME		The name of the saved file (string)
 * 	com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.ERROR
 *              FILENAME		The name of the file being loaded or saved,
 *                                      if any (string)
 * 		STATUS			The current status. This is the name of one of
 * 					the PlaylistStatus values (string)
 * 		PLAYLIST_ID             The id of the playlist being expanded, if any (string)
 * 
 */

public class Radio56941_PlaylistManager extends IntentService {
	/* IntentService extra keys */
	
	private static final String FILENAME = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME";
	/**
	 * Extra keys carry no Radio56941 segment, so they are the same strings as the other
	 * PlaylistManager's extra keys. Only the action and broadcast names tell the two services
	 * apart.
	 */
	private static final String FILES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String MAX_AGE_MILLISECS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String PLAYLIST_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID";
	private static final String SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String STATUS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS";
	private static final String TITLES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID";
	private static final String TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/* Intent actions */
	private static final String ACTION_CANCEL = "com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.action.CANCEL";
	private static final String ACTION_EXPAND = "com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.action.EXPAND";
	private static final String ACTION_LOAD = "com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.action.SAVE";

	/* Broadcast actions */
	private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/* SharedPreferences keys */
	private static final String PREFERENCES_KEY = "com.mivorio.dev315366.app339320.Radio56941.PlaylistManager";
	/**
	 * Key of the single status entry within that preferences file. writeStatus() overwrites it
	 * each time.
	 */
	private static final String STATUS_KEY = "STATUS";
	
	/**
	 * A static variable holding a reference to the current playlist. The
	 * current playlist is the playlist loaded by a LOAD action, expanded by
	 * a EXPAND action, and saved by a SAVE actions.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * The playlist file used by the current load or save. Having it
	 * declared volatile allows onDestroy() and onStartCommand() to
	 * cancel it.
	 */
	private volatile PlaylistFile playlistStore = null;
	
	/**
	 * The builder used by the current expand.
	 */
	private volatile PlaylistBuilder expander = null;
	
	/**
	 * Tracks whether CANCEL was received.
	 */
	private volatile boolean cancelRequested = false;
	
	/**
	 * Tracks the current status of the Playlist Manager
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Constructor
	 */
	public Radio56941_PlaylistManager() {
		// Names the worker thread on which onHandleIntent() runs, one intent at a time.
		super("Radio56941_PlaylistManager");
	}

	/**
	 * Access method for a reference to the current playlist. This has been
	 * read from a playlist file by LOAD, expanded by EXPAND and saved to a
	 * playlist file by SAVE.
	 * @return
	 * 	The current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		// The field is static, so every instance and every caller in the process sees the same
		// playlist.
		return Radio56941_PlaylistManager.currentPlaylist;
	}
	
	/**
	 * Loads the playlist from the given file name. If the saved data is older
	 * than <code>maxAgeMilliSecs</code> the status is set to STALE and no
	 * playlist is returned.
	 * 
	 * @param filename
	 * @param maxAgeMilliSecs
	 * @return
	 * 	The loaded playlist, or null if it was not loaded.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		Playlist p = null;
		
		// Replaces any earlier store. Being volatile, the new reference is what onStartCommand()
		// and onDestroy() see when they cancel.
		playlistStore = new PlaylistFile();
		if (playlistStore != null) {
			try {
				// The time is taken before the read, so the time the read takes is not counted in
				// the playlist's age.
				long now = System.currentTimeMillis();
				playlistStore.read(this,filename);

				/*
				 * Nothing is loaded if the task was cancelled or failed.
				 */
				if (playlistStore.isCancelled() || playlistStore.isFailed()) {}
				/* We don't check maxAgeMilliSecs if zero or negative. */
				else if (maxAgeMilliSecs > 0) {
					// Worked example: if maxAgeMilliSecs is 86400000 and the file was stamped
					// 90000000 ms before now, loadAge is 90000000, which is over the limit, so the
					// playlist is STALE and p stays null.
					long loadAge = now - playlistStore.timestamp;
					// A negative age means the stored timestamp is after now. That is treated as
					// stale as well.
					if (loadAge < 0 || loadAge > maxAgeMilliSecs) {
						writeStatus(PlaylistStatus.STALE);
					} else {
						p = playlistStore.getPlaylist(this);
						writeStatus(PlaylistStatus.FRESH);
					}
				} else {
					p = playlistStore.getPlaylist(this);
					writeStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException e) {
				// This catch must stay before the IOException one, because FileNotFoundException
				// is a subclass of IOException.
				writeStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				writeStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Null when the load was cancelled, failed, stale, missing or unreadable. A cancelled or
		// failed read writes no status here, so the status stays LOADING.
		return p;
	}
	
	/**
	 * Reads the last status written by the PlaylistManager from it's
	 * saved preferences.
	 * @param caller
	 * @return
	 * 	The saved status, or UNKNOWN if none was saved.
	 */
	static PlaylistStatus readStatus(ContextWrapper caller) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// MODE_PRIVATE: only this app reads the file.
		SharedPreferences playlistManagerPreferences = caller.getSharedPreferences(PREFERENCES_KEY, MODE_PRIVATE);
		if (playlistManagerPreferences != null && playlistManagerPreferences.contains(STATUS_KEY)) {
			// The stored name must match a PlaylistStatus constant, or valueOf throws
			// IllegalArgumentException.
			status = PlaylistStatus.valueOf(
					playlistManagerPreferences.getString(STATUS_KEY,PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Assigns <code>playlist</code> to <code>Radio56941_PlaylistManager.currentPlaylist</code> so that
	 * the object can manage it and access methods like <code>getCurrentPlaylist()</code>
	 * can work on it.
	 * 
	 * @param playlist
	 * 	Sets the current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Replaces the shared static playlist that LOAD, EXPAND and SAVE all work on.
		Radio56941_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Saves the given playlist to the given file name and broadcasts
	 * PLAYLIST_SAVED on success or ERROR on failure.
	 * 
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips the write and falls through to
		// ERROR_SAVING and an ERROR broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			// While the status is SAVING, onDestroy() leaves the store running, so a write is not
			// cut short.
			writeStatus(PlaylistStatus.SAVING);
			
			// The new store for this save replaces the store reference, so a later CANCEL marks
			// this store as cancelled.
			playlistStore = new PlaylistFile(playlist);
			if (playlistStore == null) return;
			
			try {
				playlistStore.write(this,filename);
				// SAVED is written before the broadcast, so receivers that call readStatus() see
				// the final state.
				writeStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(FILENAME, filename);
				sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		writeStatus(PlaylistStatus.ERROR_SAVING);
		// The filename is passed even when it is null. broadcastError() then leaves FILENAME out.
		broadcastError(filename,null);
	}
	
	/**
	 * Writes the given status to the Playlist Manager's shared preferences
	 * so that other objects can read it. Also sets <code>this.status</code>.
	 * 
	 * @param status
	 */
	private void writeStatus(PlaylistStatus status) {
		// The in-memory status is set first, because broadcastError() and the NOT_LOADED broadcast
		// read this field, not the preferences.
		this.status = status;
		SharedPreferences playlistManagerPreferences = getSharedPreferences(PREFERENCES_KEY, MODE_PRIVATE); 
		if (playlistManagerPreferences != null) {
			SharedPreferences.Editor edit = playlistManagerPreferences.edit();
			if (edit != null) {
				edit.putString(STATUS_KEY, status.name());
				// commit() writes synchronously, so readStatus() in another component sees the new
				// value as soon as this returns.
				edit.commit();
			}
		}
	}
	
	/**
	 * Broadcasts the current status and the given filename and playlist id as an error.
	 * @param filename
	 * 	The name of the file being saved to or loaded from.
	 * @param id
	 * 	The playlist id being expanded.
	 */
	private void broadcastError(String filename, String id) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends whatever status is current at the time of the call, so callers write the error
		// status before calling this.
		errorIntent.putExtra(STATUS,status.name());
		if (filename != null) errorIntent.putExtra(FILENAME,filename);
		if (id != null) errorIntent.putExtra(PLAYLIST_ID, id);
		sendBroadcast(errorIntent);
	}
	
	/**
	 * Tests whether the saved status indicates expanding.
	 * @param caller
	 * 	The context to read the status with.
	 * @return
	 * 	True if expanding is occurring.
	 */
	static boolean isExpanding(ContextWrapper caller) {
		return readStatus(caller) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Tests whether the saved status indicates
	 * loading or expanding.
	 * @param caller
	 * 	The context to read the status with.
	 * @return
	 * 	True if loading or expanding is occurring.
	 */
	static boolean isLoading(ContextWrapper caller) {
		PlaylistStatus status = readStatus(caller);
		return status == PlaylistStatus.LOADING || status  == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Tests whether the saved status indicates
	 * saving or expanding.
	 * @param caller
	 * 	The context to read the status with.
	 * @return
	 * 	True if saving or expanding is occurring.
	 */
	static boolean isSaving(ContextWrapper caller) {
		PlaylistStatus status = readStatus(caller);
		return status == PlaylistStatus.SAVING || status  == PlaylistStatus.EXPANDING;
	}
	/* (non-Javadoc)
	 * @see android.app.IntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// A save in progress is left to finish. Only loads are marked cancelled on destroy.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			// An expand that is pending or running is cancelled whatever the status.
			expander.cancel();			
		}
		super.onDestroy();
	}

	/**
	 * Handles the commands send by intent. Refer to class description for details.
	 */
	@Override
    protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is written first, so isLoading() reports true for the whole load.
				writeStatus(PlaylistStatus.LOADING);
				final String fromFilename = intent.getStringExtra(FILENAME);
				// The default is 1000*60*60*24 = 86400000 ms, one day. The product fits in an int
				// before it widens to long.
				final long maxAgeMilliSecs = intent.getLongExtra(MAX_AGE_MILLISECS,1000*60*60*24);
				// A missing or empty filename gives ERROR_LOADING with no attempt to read.
				if (fromFilename == null || "".equals(fromFilename)) {
					writeStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fromFilename,null);
				} else {
					Playlist done = loadPlaylist(fromFilename,maxAgeMilliSecs);
					// cancelRequested is never reset, so after one CANCEL every later LOAD on this
					// instance is reported as CANCELLED_LOADING.
					if (cancelRequested || (playlistStore != null && playlistStore.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						writeStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fromFilename,null);
					} else {
						if (done != null) {
							if (done != null) {
								Intent sendIntent = new Intent();
								sendIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced only on a successful load. A
								// failed load keeps the previous one.
								Radio56941_PlaylistManager.currentPlaylist = done;
								sendIntent.putExtra(FILENAME, fromFilename);
								sendBroadcast(sendIntent);
							}
						}
						else {
							Intent sendIntent = new Intent();
							sendIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// STATUS tells receivers why nothing loaded, for example STALE,
							// NOT_FOUND or ERROR_LOADING.
							sendIntent.putExtra(STATUS, status.name());
							sendIntent.putExtra(FILENAME, fromFilename);
							sendBroadcast(sendIntent);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				Playlist playlistToExpand = null;
				String id = null;
				// EXPANDING makes both isLoading() and isSaving() return true.
				writeStatus(PlaylistStatus.EXPANDING);
				playlistToExpand = Radio56941_PlaylistManager.currentPlaylist;
				if (playlistToExpand == null) {
					writeStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				} else {
					id = playlistToExpand.getId();
					// Resource ids default to 0 when the extra is absent.
					final int assetsResourceId = intent.getIntExtra(FILES_RES_ID, 0);
					final int titlesResourceId = intent.getIntExtra(TITLES_RES_ID, 0);
					final int descriptionsResourceId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResourceId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					final String saveToFilename = intent.getStringExtra(FILENAME);
					// A null filename passes the empty-string test, so saveAfterExpanding can be
					// true with no name. savePlaylist() then reports ERROR_SAVING.
					final boolean saveAfterExpanding = (
						!"".equals(saveToFilename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false)
					);
					Playlist done = null;
					
					// A CANCEL seen before the build starts skips the build entirely.
					if (cancelRequested) {
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistToExpand.getId());
						return;
					} else if (playlistToExpand != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The builder is stored in the volatile field before the build, so a
							// CANCEL arriving during build() can reach it.
							expander = new PlaylistBuilder(playlistToExpand.getId(),playlistToExpand.getTitle());
							if (expander != null) {
								String[] assets = resources.getStringArray(assetsResourceId);
								String[] titles = resources.getStringArray(titlesResourceId);
								String[] descriptions = resources.getStringArray(descriptionsResourceId);
								String[] types = resources.getStringArray(trackTypesResourceId);
								done = expander
								.setTracks(playlistToExpand.getTracks())
								.setType(playlistToExpand.getType())
								.setTimestamp(playlistToExpand.getTimestamp())
								.setSource(playlistToExpand.getSource())
								.addTrackResources(assets,titles,descriptions,types)
								.build();
							}
						}
					}
					// The cancellation check comes before checking the result, so a cancelled
					// build reports CANCELLED_EXPANDING even when build() returned a playlist.
					if (expander != null && expander.isCancelled()) {
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,id);
					} else if (done != null) {
						writeStatus(PlaylistStatus.EXPANDED);
						if (done != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist becomes the expanded one only after a successful
							// build.
							Radio56941_PlaylistManager.currentPlaylist = done;
							expandedIntent.putExtra(PLAYLIST_ID, done.getId());
							sendBroadcast(expandedIntent);
						}
						if (saveAfterExpanding) {
							// Saving runs after the EXPANDED broadcast, so receivers get EXPANDED
							// first and then SAVED or ERROR.
							savePlaylist(done, saveToFilename);
						}
					} else {
						writeStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,id);
					}
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist() writes SAVING again when its arguments are valid. If they are
				// not, it ends in ERROR_SAVING.
				writeStatus(PlaylistStatus.SAVING);
				final String saveToFilename = intent.getStringExtra(FILENAME);
				savePlaylist(Radio56941_PlaylistManager.currentPlaylist,saveToFilename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				/* Cancellation is handled in onStartCommand(). */
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread while onHandleIntent() may be busy on the worker thread.
		// That is why the fields it touches are volatile.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelRequested = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Stops the service once queued work is done, and onDestroy() then cancels any pending
			// task.
			stopSelf();
		}
		// The CANCEL intent is still queued by super, so it also reaches onHandleIntent(), which
		// ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
