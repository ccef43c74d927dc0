/*
 * Runs playlist jobs one at a time on the IntentService worker thread: LOAD reads a playlist file
 * and keeps it only if fresh, EXPAND rebuilds the shared current playlist with tracks from four
 * string-array resources and may then save it, and SAVE writes the current playlist to a file.
 * Each step records a PlaylistStatus in a field and in private SharedPreferences, which the static
 * readStatus helpers query. Each job ends with a broadcast carrying filename, status or playlist
 * id extras. Results live in a static field read through getPlaylist, and CANCEL is caught on the
 * main thread in onStartCommand.
 */
package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio56949_PlaylistManager extends IntentService {
	/**
	 * Static, so a playlist loaded or expanded here stays reachable through getPlaylist after this
	 * service instance is gone; LOAD and EXPAND replace it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * A CANCEL intent sets this on the main thread and onHandleIntent reads it on the worker
	 * thread, hence volatile; nothing resets it, so it holds for the rest of this instance's life.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Last status passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast copy
	 * it, so it must be set before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The file task and builder of the job in progress, kept so onStartCommand and onDestroy can
	 * mark them cancelled from the main thread.
	 */
	private volatile PlaylistFile playlistFile = null;
	private volatile PlaylistBuilder playlistBuilder = null;

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the parsed playlist only when the file loads without cancellation or failure and is
	 * fresh; every other case returns null after setting STALE, NOT_FOUND or ERROR_LOADING, or
	 * leaves the status as it was if the task reports itself cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// The clock is read before loading, so the time spent reading the file does not
				// count toward the file's age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// Example: with maxAgeMillis 86400000 (24 hours) and a timestamp 30 hours old,
					// fileAge is 108000000, which exceeds the limit, so the file is STALE and null
					// is returned; a maxAgeMillis of zero or less accepts any age.
					long fileAge = now - playlistFile.timestamp;
					// a file older than maxAgeMillis (or dated in the future) is stale
					if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.toPlaylist(this);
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
	 * Reads the status last persisted by setStatus, so any component can poll progress without a
	 * handle on the service; with nothing stored it returns UNKNOWN, and Enum.valueOf throws
	 * IllegalArgumentException for a stored name that is not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager", MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setPlaylist(Playlist p) {
		Radio56949_PlaylistManager.currentPlaylist = p;
	}

	/**
	 * A null playlist or a null or empty filename is reported as ERROR_SAVING with an error
	 * broadcast, and nothing is written.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
    	
    	playlistFile = new PlaylistFile(p);
		if (playlistFile == null) return;

		try {
			// On success the status becomes SAVED and PLAYLIST_SAVED names the file; an
			// IOException instead leads to ERROR_SAVING and an error broadcast.
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);

			Intent broadcast = new Intent();
			broadcast.setAction("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcast);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
    }

	/**
	 * Updates the field and persists the name with commit, which writes synchronously, so
	 * readStatus in another component sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor edit = sharedPrefs.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				edit.commit();
			}
		}
	}

	/**
	 * The status extra is the current field, so callers set the status first; the filename and id
	 * extras are added only when non-null, so receivers must treat them as optional.
	 */
	private void broadcastError(String filename, String id) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
		if (id != null) broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", id);
		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * These helpers read the persisted status rather than the field, so they work without the
	 * service instance and still reflect the last step written after the service stops.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING);
	}

	public Radio56949_PlaylistManager() {
		super("Radio56949_PlaylistManager");
	}

	@Override
	public void onCreate() {
        super.onCreate();
    }

    /**
     * IntentService hands intents one at a time to onHandleIntent on a worker thread, so a CANCEL
     * queued there would wait behind the very job it means to stop; catching it here on the main
     * thread sets the flags at once, and the intent still goes to super, where onHandleIntent
     * ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		final String action = intent.getAction();
    		if ("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.action.CANCEL".equals(action)) {
    			cancelled = true;
    			if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
    			if (playlistBuilder != null) playlistBuilder.cancel();
    			stopSelf();
    		}
    	}
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A file task that is still pending or running is marked cancelled unless a save is in
        // progress, so stopping the service does not cut off a write; a pending or running builder
        // is cancelled regardless of status.
        if (status != PlaylistStatus.SAVING && playlistFile != null &&
        	(playlistFile.isPending() || playlistFile.isRunning())) {
        	playlistFile.state = TaskState.CANCELLED;
        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
        	playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// LOADING is persisted first, so isLoadingOrExpanding reports true while the file is
			// read.
			if ("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, that is 24 hours; pass zero or less to
				// accept a file of any age.
				long maxAge = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist p = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a playlist that finished
					// loading just as CANCEL arrived is discarded and reported as
					// CANCELLED_LOADING.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (p != null) {
						if (p != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The loaded playlist replaces the shared one before the broadcast
							// goes out, so receivers calling getPlaylist see it.
							currentPlaylist = p;
							broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					} else {
						Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status extra tells receivers why nothing was loaded, for example
						// STALE or NOT_FOUND, as left by loadPlaylist.
						broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
			} else if ("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPAND needs a current playlist from an earlier LOAD or setPlaylist; its id,
				// title, description, artwork, options and timestamp carry over to the rebuilt
				// playlist.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist p = currentPlaylist;
				String id = null;
				if (p == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					id = p.getId();
					int filesResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
					// Saving follows only when the flag is set and the filename is not the empty
					// string; a null filename passes this test, and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) &&
						intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					Playlist pl = null;

					// A CANCEL that arrived before this point skips building entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.getId());
						return;
					} else {
						if (p != null) {
							Resources res = getResources();
							if (res != null) {
								playlistBuilder = new PlaylistBuilder(p.getId(), p.getTitle());
								if (playlistBuilder != null) {
									String[] filenames = res.getStringArray(filesResourceId);
									String[] titles = res.getStringArray(titlesResourceId);
									String[] descriptions = res.getStringArray(descriptionsResourceId);
									String[] trackTypes = res.getStringArray(trackTypesResourceId);
									pl = playlistBuilder.setDescription(p.getDescription())
											.setArtwork(p.getArtwork())
											.setOptions(p.getOptions())
											.setTimestamp(p.getTimestamp())
											.addTracks(filenames, titles, descriptions, trackTypes).build();
								}
							}
						}
					}

					// A builder cancelled during build takes precedence over any result it
					// returned.
					if (playlistBuilder != null && playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (pl != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (pl != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared one before
							// PLAYLIST_EXPANDED is sent, so both receivers and the optional save
							// that follows see the new tracks.
							currentPlaylist = pl;
							broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
							sendBroadcast(broadcast);
						}
						if (saveAfterExpanding) {
							savePlaylist(pl, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
			} else if ("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever playlist is currently shared, so a SAVE sent while
				// currentPlaylist is null ends as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
}
