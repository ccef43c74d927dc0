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
 * An {@link IntentService} subclass for loading, expanding and saving the playlist on a background thread.
 *
 * If a worker thread is currently working on a task, any new requests are added to a queue and
 * executed in the order they're received.
 *
 * The results are reported by broadcasts and the current status is kept in shared preferences.
 */

public class Radio56935_PlaylistManager extends IntentService {
	
	/** Shared preferences as a String */
	private static final String PREFS_PLAYLIST_MANAGER = "com.mivorio.dev315366.app339320.Radio56935.PlaylistManager";
	
	/** To check the status of the task in SharedPreferences */
	private static final String PREFS_STATUS = "STATUS";
	/** The base for the action intents */
	private static final String ACTION = "com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.action.";
	
	/** Action filename and max age in milliseconds for the playlist to load */
	private static final String ACTION_LOAD = ACTION + "LOAD";
	/**
	 * Extra keys carry no per-station prefix, so they are identical across the playlist manager
	 * classes; only the action strings and preference file differ.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = 
			"com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Get the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/** Action to expand the playlist */
	private static final String ACTION_EXPAND = ACTION + "EXPAND";
	/** Resource ids for different parts of the expanded playlist */
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/** Whether to save the playlist after expanding */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/** Action to save the current playlist asynchronously */
	private static final String ACTION_SAVE = ACTION + "SAVE";

	/** Status of the playlist manager */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/** Is the playlist manager cancelled */
	private volatile boolean cancelled;
	/** The playlist file being loaded or saved */
	private volatile PlaylistFile playlistFile;
	/** The playlist builder which expands the playlist */
	private volatile PlaylistBuilder expander;
	/** This stores the current playlist in a static field */
	private static Playlist currentPlaylist; 
	
	/** The action to cancel the current task */
	private static final String ACTION_CANCEL = ACTION + "CANCEL";
	
	/**
	 * Load the playlist from file
	 * 
	 * @param filename of the file to load
	 * @param maxAge of playlist expressed in milliseconds
	 * @return The loaded playlist, or null if any errors occurred.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		// initialise
		Playlist playlist = null;
		
		// create a new playlist file to load
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// current time
				long t = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled or failed load leaves the status at LOADING and returns null; the
				// caller then checks the cancellation flags to tell these cases apart.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					// check if the playlist is older than max age
					long age = t - playlistFile.timestamp;
					// A non-positive maxAge turns the age check off. A timestamp later than the
					// start time (negative age) counts as stale, as does anything older than
					// maxAge; for example, with the 86,400,000 ms default a file saved 25 hours
					// ago is STALE and returns null.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						// The status becomes FRESH only after readPlaylist returns; if it throws
						// an IOException, the catch below records ERROR_LOADING instead.
						playlist = playlistFile.readPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Get the playlist manager status.
	 * 
	 * @param Context cleared for access to preferences.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		
		// check shared prefs
		SharedPreferences prefs = 
			context.getSharedPreferences(Radio56935_PlaylistManager.PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE); 
		if (prefs != null) {
			// check the prefs
			if (prefs.contains(Radio56935_PlaylistManager.PREFS_STATUS)) {
				// set the playlist status from the prefs
				String status = prefs.getString(Radio56935_PlaylistManager.PREFS_STATUS,
										playlistStatus.name());
				// valueOf throws IllegalArgumentException if the stored text is not a
				// PlaylistStatus constant name.
				playlistStatus = PlaylistStatus.valueOf(status);
			}
		}
		
		return playlistStatus;
	}
	
	/**
	 * Set the current playlist (needed before saving the playlist).
	 * 
	 * @param Playlist to set as the current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Save the playlist to file.
	 * 
	 * @param Playlist to save.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// check for errors
		if (playlist == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			sendError(filename, null);
		} else {
			// Sets SAVING here as well, because the expand path reaches this method without
			// passing through the SAVE action.
			updateStatus(PlaylistStatus.SAVING);
			
			// create a new playlist file to save
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
					// save the playlist to file
					playlistFile.save(this, filename);
					// SAVED is written before the broadcast, so a receiver that calls getStatus
					// sees the finished state.
					updateStatus(PlaylistStatus.SAVED);
					
					// send a broadcast which the owner Activity can receive
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					sendError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Update the status in shared preferences
	 * 
	 * @param Status to set.
	 */
	private void updateStatus(PlaylistStatus newStatus) {
		// The field is set before persisting, because sendError and the not-loaded broadcast read
		// this field to fill their STATUS extra.
		status = newStatus;
		
		// save the status in shared preferences
		SharedPreferences prefs = 
				getSharedPreferences(Radio56935_PlaylistManager.PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE); 
		if (prefs != null) {
			// get an editor for the prefs
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// update preferences
				editor.putString(Radio56935_PlaylistManager.PREFS_STATUS, newStatus.name());
				// commit writes synchronously on the worker thread, so the stored status is on
				// disk before any following broadcast goes out.
				editor.commit();
			}
		}
	}
	
	/**
	 * Send an error message to the owner Activity
	 * 
	 * @param Filename of the file being loaded.
	 * @param Playlist id of playlist being expanded.
	 */
	private void sendError(String filename, String playlist) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra reflects whatever updateStatus last recorded, so callers must update
		// the status before calling this method.
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlist);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * Is the playlist being expanded?
	 * 
	 * @param ContextWrapper 
	 */
	static boolean isExpanding(ContextWrapper context) {
		// return if the current status is expanding
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Is the playlist being loaded or expanded?
	 * 
	 * @param ContextWrapper 
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		// return if the current status is loading or expanding
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Is the playlist being saved or expanded?
	 * 
	 * @param ContextWrapper 
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		// return if the current status is saving or expanding
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Creates the IntentService with the name of its worker thread.
	 */
	public Radio56935_PlaylistManager() {
		super("Radio56935_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		// call standard initialisation
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// cancel any running file tasks
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		
		// cancel expanding the playlist
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		// call standard destroy method
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// getting the action from the intent calling us, if any
		if (intent != null) {
			final String action = intent.getAction();
			if (Radio56935_PlaylistManager.ACTION_LOAD.equals(action)) {
				// set that we are now loading the playlist
				updateStatus(PlaylistStatus.LOADING);
				
				// get required parameters
				final String filename = intent.getStringExtra(Radio56935_PlaylistManager.EXTRA_FILENAME);
				// The default is 24 * 60 * 60 * 1000 = 86,400,000 ms (one day); the product fits
				// in an int before widening to long.
				final long maxAge = 
						intent.getLongExtra(Radio56935_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				
				// check errors
				if (filename == null || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					
					// check if the loading was cancelled
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						sendError(filename, null);
					} else {
						if (playlist != null) {
							// if we got a new playlist
							if (playlist != null) {
								// send a broadcast which the owner Activity can receive
								Intent loadNewPlaylist = new Intent();
								loadNewPlaylist.setAction("com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadNewPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before the broadcast, so
								// receivers calling getCurrentPlaylist get the new one.
								currentPlaylist = playlist;
								loadNewPlaylist.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(loadNewPlaylist);
							}
						} else {
							// indicate the failure
							Intent loadNewPlaylist = new Intent();
							loadNewPlaylist.setAction("com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							loadNewPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
							loadNewPlaylist.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
							loadNewPlaylist.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(loadNewPlaylist);
						}
					}
				}
			} else if (Radio56935_PlaylistManager.ACTION_EXPAND.equals(action)) {
				// set that we are now expanding the playlist
				updateStatus(PlaylistStatus.EXPANDING);
				// The playlist is snapshotted once, so a concurrent setCurrentPlaylist cannot
				// change it halfway through the expansion.
				final Playlist playlist = currentPlaylist;
				
				String playlistId = null;
				boolean saveAfterExpanding = false;
				String filename = null;
				
				// check if a playlist has been loaded
				if (playlist == null) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);
				} else {
					// get required parameters
					playlistId = playlist.getId();
					// A missing resource id extra yields 0, which getStringArray rejects with
					// Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(Radio56935_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(Radio56935_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = 
							intent.getIntExtra(Radio56935_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = 
							intent.getIntExtra(Radio56935_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(Radio56935_PlaylistManager.EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then reports ERROR_SAVING for
					// it.
					if (!"".equals(filename)) {
						saveAfterExpanding = 
								intent.getBooleanExtra(Radio56935_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
					}
									
					// initialise results and status
					Playlist newPlaylist = null;
					// check if the expansion was cancelled from intent
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// create a playlist builder
							expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								// expand the playlist
								final String[] fileArray = resources.getStringArray(filesResId);
								final String[] titlesArray = resources.getStringArray(titlesResId);
								final String[] descriptionsArray = resources.getStringArray(descriptionsResId);
								final String[] trackTypesArray = resources.getStringArray(trackTypesResId);

								newPlaylist = expander
									.setDescription(playlist.getDescription())
									.setAuthor(playlist.getAuthor())
									.setImageUrl(playlist.getImageUrl())
									.setSettings(playlist.getSettings())
									.addTracks(fileArray, titlesArray, descriptionsArray, trackTypesArray)
									.build();
							}
						}
					}

					// check if the expansion was cancelled
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, playlistId);
					} else {
						if (newPlaylist != null) {
							updateStatus(PlaylistStatus.EXPANDED);
						
							// if we got a new playlist
							if (newPlaylist != null) {
								// send a broadcast which the owner Activity can receive
								Intent loadNewPlaylist = new Intent();
								loadNewPlaylist.setAction("com.mivorio.dev315366.app339320.Radio56935.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								loadNewPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist becomes current before the broadcast and
								// before saving.
								currentPlaylist = newPlaylist;
								loadNewPlaylist.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", 
															newPlaylist.getId());
								sendBroadcast(loadNewPlaylist);
							}
							
							// check we are supposed to save it
							if (saveAfterExpanding) {
								// Saving runs on the same worker thread, so the next queued intent
								// waits until the save has finished.
								savePlaylist(newPlaylist, filename);
							}
						} else {
							updateStatus(PlaylistStatus.ERROR_EXPANDING);
							sendError(null, playlistId);
						}
					}
				}
			} else if (Radio56935_PlaylistManager.ACTION_SAVE.equals(action)) {
				// This status is set again inside savePlaylist, or replaced by ERROR_SAVING when
				// there is no playlist or filename.
				updateStatus(PlaylistStatus.SAVING);
				
				// get the filename from the intent
				final String filename = intent.getStringExtra(Radio56935_PlaylistManager.EXTRA_FILENAME);
				
				// save the playlist
				savePlaylist(currentPlaylist, filename);
			} else if (Radio56935_PlaylistManager.ACTION_CANCEL.equals(action)) {
				
				/* cancelling is handled in onStartCommand */
			}
		}
	}
		
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread while onHandleIntent runs on the worker thread,
		// so cancel takes effect immediately rather than waiting behind queued intents.
		if (intent != null) {
			final String action = intent.getAction();

			// is this an intent to stop the service 
			if (Radio56935_PlaylistManager.ACTION_CANCEL.equals(action)) {
				// cancel everything
				cancelled = true;
				
				// cancel loading or saving
				if (playlistFile != null) {
					// The state is set directly rather than through a method, so the running load
					// sees it through isCancelled.
					playlistFile.state = TaskState.CANCELLED;
				}
				
				// cancel expanding
				if (expander != null) {
					expander.cancel();
				}
				
				// stop self
				stopSelf();
			}
		}
		
		// call standard method
		return super.onStartCommand(intent, flags, startId);
	}
}
