/*
 * Services playlist requests on the IntentService worker thread, one queued intent at a time: load
 * a playlist file, expand the current playlist, save it, or cancel. Loading goes through
 * PlaylistStorage and discards files older than a maximum age. Expanding combines the current
 * playlist with four string-array resources through a PlaylistExpander, and can save the result
 * afterwards. Every step records a PlaylistStatus in private shared preferences for the static
 * query methods and reports by broadcast. The playlist itself lives in a static field, and cancels
 * arrive through onStartCommand on the main thread.
 */
package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio56884_PlaylistManager extends IntentService {
	
	public Radio56884_PlaylistManager() {
  	  super("Radio56884_PlaylistManager");
    }
	
	/**
	 * Set on the main thread by onStartCommand and read by the worker thread, hence volatile, as
	 * are the fields below. Nothing resets it, so every later load or expand in this instance ends
	 * as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * A fresh instance is created by each load and each save, and cancel handling and onDestroy
	 * mark it cancelled.
	 */
	private volatile PlaylistStorage playlistStorage;
	private volatile PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	// The current operation status.
	
	/**
	 * Kept static, so it survives the service being destroyed and is shared by all code in the
	 * process. It changes only on a successful load or expand, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Produces a playlist only when storage neither cancelled nor failed and the file's age is
	 * within maxAge; otherwise it yields null with the reason in the status. Example: with maxAge
	 * 86,400,000 ms and a file saved 100,000,000 ms ago, the age exceeds the limit, so the status
	 * becomes STALE. A maxAge of zero or below accepts any age.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		
		Playlist playlist = null;
		playlistStorage = new PlaylistStorage();
		if (playlistStorage != null) {
			try {
				// Read before the load starts, so slow file reads do not push a file over the
				// limit.
				long nowMillis = System.currentTimeMillis();
				playlistStorage.load(this, filename);
				if (playlistStorage.isCancelled() || playlistStorage.hasFailed()) {
					; // Nothing usable was loaded.
				}
				else {
					long ageMillis = (nowMillis - playlistStorage.timestamp);	// Negative if the stored time lies in the future.
					// A negative age, meaning a timestamp ahead of the clock, also counts as
					// stale.
					if (maxAge > 0 && (ageMillis < 0 || ageMillis > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistStorage.getPlaylist(this);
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
		}
		
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored. valueOf throws on text that is not a
	 * constant name, and setStatus always stores name().
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves only with a non-null playlist and a non-empty filename. Any other input, or an
	 * IOException while writing, leaves ERROR_SAVING and sends an error broadcast with the
	 * filename, possibly null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Save the playlist in the local file.
			playlistStorage = new PlaylistStorage(playlist);
			if (playlistStorage == null) {
				return;
			}
			try {
				playlistStorage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				// Tell anyone who is interested that the playlist has been saved.
				Intent notify = new Intent();
				notify.setAction("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.broadcast.PLAYLIST_SAVED");
				notify.addCategory(Intent.CATEGORY_DEFAULT);
				notify.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(notify);

				return;		// Success.
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Keeps the field and the stored value in step. commit writes synchronously, so other
	 * components reading through readStatus see the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Persist the status so that activities can read it.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Reports the status field, so setStatus must come before this call. Filename and playlist ID
	 * are attached only when non-null.
	 */
	private void broadcastError(String filename, String playlist_id) {
		Intent notify = new Intent();
		notify.setAction("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.broadcast.ERROR");
		notify.addCategory(Intent.CATEGORY_DEFAULT);
		notify.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			notify.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
		if (playlist_id != null)
			notify.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
		sendBroadcast(notify);
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}
	/**
	 * EXPANDING counts as both loading and saving.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Try to stop whatever is still going on in the background.
		if (status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isRunning() || playlistStorage.isPending())) {
			playlistStorage.state = TaskState.CANCELLED;
		}

		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}


	/**
	 * Handles each intent on the worker thread in arrival order. Every LOAD, EXPAND and SAVE path
	 * ends by writing a status and sending a broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Load, expand or save
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// Retrieve the parameters
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
				// The default is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
				final long maxAge = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L);	// Default expiry is one day (in millisecs).
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);	// Filename wasn't set.
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAge);	// Sets the STATUS word of the shared preferences.
					// The cancel test comes before the null test, so a cancelled load is reported
					// as CANCELLED_LOADING even if a playlist was returned.
					if (cancelled || playlistStorage != null && playlistStorage.isCancelled() || playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist == null) {
						Intent notify = new Intent();
						notify.setAction("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notify.addCategory(Intent.CATEGORY_DEFAULT);
						notify.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
						notify.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notify);
					}
					else {
						if (playlist != null) {
							Intent notify = new Intent();
							notify.setAction("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.broadcast.PLAYLIST_LOADED");
							notify.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before broadcasting, so a receiver calling
							// getCurrentPlaylist gets the new playlist.
							currentPlaylist = playlist;
							notify.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(notify);
						}
					}
				}
			}
			else if ("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlist_id = playlist.getId();
					// Each of these must be the ID of an existing string-array resource. An absent
					// extra gives 0, which names no resource.
					final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
					// An empty filename always means no save. A null filename goes on to the
					// extra, and savePlaylist would then fail with ERROR_SAVING.
					final boolean save_after_expanding = ("".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					Playlist expanded = null;	// new playlist with expansions.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (playlistExpander != null) {
								String files[] = res.getStringArray(filesResId);
								String titles[] = res.getStringArray(titlesResId); 
								String descriptions[] = res.getStringArray(descriptionsResId); 
								String trackTypes[] = res.getStringArray(trackTypesResId); 
								// Seeds the expander with the current playlist's description,
								// image URL, category and tracks, then the four resource arrays,
								// and expands synchronously on this thread.
								expanded = playlistExpander.withDescription(playlist.getDescription()).with(playlist.getImageUrl()).with(playlist.getCategory()).with(playlist.getTracks()).withTracks(files, titles, descriptions, trackTypes).expand();
							}
						}
					}

					// The cancel check comes first, so a cancelled expansion is never reported as
					// an error.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					}
					else if (expanded == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}
					else {
						setStatus(PlaylistStatus.EXPANDED);
						 if (expanded != null) {
							Intent notify = new Intent();
							notify.setAction("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							notify.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist becomes the expanded one before broadcasting;
							// the broadcast carries only the ID.
							currentPlaylist = expanded;
							notify.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
							sendBroadcast(notify);
						}
						// The save runs after the EXPANDED broadcast, so a SAVED or error
						// broadcast always follows it.
						if (save_after_expanding) {
							savePlaylist(expanded, filename);
						}
					}
				}
				else {
					// With no current playlist, the expand fails immediately.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the current playlist. If it is null or the filename is missing or empty,
				// the result is ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME"));
 			}
			else if ("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.action.CANCEL".equals(action)) {
				// Already handled in onStartCommand.
			}
		}

	}
	
	// Cancel requests are handled here, before they wait in the intent queue, and are passed on to the running storage & expander objects.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Runs on the main thread for every start request, before queueing, so a cancel reaches
		// storage and the expander while their work is still in progress.
		if (intent != null && "com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (playlistStorage != null) {
				playlistStorage.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		
		// A cancel intent is still queued and reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
