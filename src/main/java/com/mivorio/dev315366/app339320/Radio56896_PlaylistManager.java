/*
 * Works as an IntentService that reads a playlist file, extends the playlist with tracks listed in
 * resource string arrays, and writes it to a file, processing queued actions one by one on a
 * worker thread and announcing each result by broadcast. Loads and expands that succeed store
 * their playlist in the static currentPlaylist, and expand and save read their input from there,
 * so a load or setCurrentPlaylist must happen before them. Status changes all pass through
 * setStatus, which keeps the value in a field and in a private preference file named by
 * SHAREDPREFS_KEY for the static readStatus helpers. onStartCommand catches a cancel action on
 * delivery and flags whatever store or builder is working.
 */
package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The Playlist Manager is reponsible for loading, expanding and saving Playlists
 *
 */
public class Radio56896_PlaylistManager extends IntentService {
	// Playlist Actions supported by this Manager
	public static final String ACTION_LOAD = "com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.action.LOAD";
	/**
	 * The base playlist for an expand is taken from currentPlaylist; the intent supplies only
	 * resource IDs, a filename and the save flag.
	 */
	public static final String ACTION_EXPAND = "com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.action.SAVE";
	/**
	 * Handled in onStartCommand on delivery; onHandleIntent treats it as a no-op.
	 */
	public static final String ACTION_CANCEL = "com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.action.CANCEL";
	// Playlist Parms supported by this Manager
	public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME";
	/**
	 * Milliseconds as a long; absent means one day (86,400,000 ms), and 0 or below disables the
	 * staleness check.
	 */
	public static final String EXTRA_MAX_AGE = "com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Each of the four resource-ID extras names a string array read during expansion; a missing
	 * extra yields 0.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Boolean, default false; an empty-string EXTRA_FILENAME cancels its effect.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// Playlist Broadcasts supported by this Manager
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Broadcast when a load produces no playlist without being cancelled; EXTRA_STATUS holds the
	 * reason, such as STALE or NOT_FOUND.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Carries EXTRA_STATUS plus EXTRA_FILENAME or EXTRA_PLAYLIST_ID when those are known.
	 */
	public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.broadcast.ERROR";
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID";
	// Playlist shared preference stuff
	public static final String SHAREDPREFS_KEY = "com.mivorio.dev315366.app339320.Radio56896.PlaylistManager";
	/**
	 * Key under which the status enum's name is stored.
	 */
	public static final String SHAREDPREF_CURRENT_STATUS = "STATUS";

	/**
	 * Static so it survives individual service instances; load and expand write it on success,
	 * expand and save read it, and callers reach it through the two static accessors.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because the main thread (onStartCommand, onDestroy) and the worker thread
	 * (onHandleIntent) both use these fields.
	 */
	private volatile PlaylistFile playlistStore;
	private volatile PlaylistBuilder expander;
	/**
	 * Only a cancel action sets this; load and expand consult it.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio56896_PlaylistManager() {
		super("Radio56896_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Gives back the playlist only when loading succeeds and the file is young enough; otherwise
	 * null, with status explaining why. Example: maxAge 3,600,000 and a file written 7,200,000 ms
	 * earlier gives fileAge 7,200,000 > 3,600,000, so status becomes STALE and null is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// Put in the field before load begins, so a cancel delivered meanwhile flags this very
		// store.
		playlistStore = new PlaylistFile();
		try {
			if (playlistStore != null) {
				long fileAge;
				// Reading the clock before load keeps the loading time out of the computed age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// If the store reports cancelled or failed without throwing, status is untouched
				// and null is returned.
				if (!(playlistStore.isCancelled() || playlistStore.hasFailed())) {
					fileAge = (now - playlistStore.timestamp); // Note: could be negative if the clock is off.
					// A negative age, from a timestamp ahead of the clock, counts as stale
					// whenever maxAge is positive.
					if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
		} catch (FileNotFoundException ex) {
			// The catch order matters: FileNotFoundException is a subclass of IOException and must
			// come first to yield NOT_FOUND.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ex) {
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Returns the stored status, or UNKNOWN when none has been written; a stored string that
	 * matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(SHAREDPREFS_KEY, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(SHAREDPREF_CURRENT_STATUS)) {
				String stat = prefs.getString(SHAREDPREF_CURRENT_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(stat);
			}
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio56896_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty filename; success sets SAVED and broadcasts the
	 * filename, while bad input or an IOException sets ERROR_SAVING and sends an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saveError = true;
		Intent intent;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Swapping in a new store lets onDestroy and a cancel see the one performing the
			// write.
			playlistStore = new PlaylistFile(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					saveError = false;
					setStatus(PlaylistStatus.SAVED);
					intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					this.sendBroadcast(intent);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		if (saveError) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit() persists synchronously, so readStatus observes the new value before any following
	 * broadcast.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = this.getSharedPreferences(SHAREDPREFS_KEY, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(SHAREDPREF_CURRENT_STATUS, status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Includes the current status field, which is why every caller sets the error status
	 * beforehand; null filename or ID is simply omitted.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		this.sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING is reported as loading here and as saving by isSaving.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Destruction cancels a pending or running store unless a save is in progress.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		// Only a builder still pending or running is cancelled.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// One day when the extra is missing.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE,
						DateUtils.DAY_IN_MILLIS);
				// if we have a problem - playlist is not loaded
				Playlist playlist = null;

				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// A cancel outranks success: a loaded playlist is dropped if any of the three
					// cancel checks is true.
					if (cancelled
							|| (playlistStore != null && playlistStore
									.isCancelled())
							|| (expander != null && expander
									.isCancelled())) {
						// Loading was cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						// success - send a results Intent
						if (playlist != null) {
							// currentPlaylist is updated before the broadcast so receivers reading
							// it get the fresh playlist; status remains FRESH.
							Intent loadedIntent = new Intent();
							loadedIntent
									.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// SET the Current Playlist Here - static
							Radio56896_PlaylistManager.currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(loadedIntent);
						}
					} else {
						// Reports the reason loadPlaylist left in status.
						Intent loadedIntent = new Intent();
						loadedIntent
								.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						loadedIntent.putExtra(EXTRA_STATUS, status.name());
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(loadedIntent);
					}
				} else {
					// Failure due to no filename provided
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// EXPANDING goes out first so the static isExpanding, isLoading and isSaving
				// checks all return true during the work.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist basePlaylist = Radio56896_PlaylistManager.currentPlaylist;
				Playlist expanded = null;
				String basePlaylistID;
				// No current playlist means nothing to extend; the matching else sends
				// ERROR_EXPANDING without IDs.
				if (basePlaylist != null) {
					basePlaylistID = basePlaylist.getId();
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID,
							0);
					int descrResID = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// An earlier cancel aborts here, before resources are touched.
					if (cancelled) {
						expanded = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						return;
					} else if (basePlaylist != null) {
						expanded = null;
						Resources resources = getResources();
						if (resources != null) {
							// Kept in the field for cancellation; the builder starts from the base
							// ID and name, copies tracks, description, image and options, then
							// takes the four resource arrays through addTracks.
							expander = new PlaylistBuilder(basePlaylist.getId(),
									basePlaylist.getName());
							if (expander != null) {
								String[] files = resources
										.getStringArray(filesResID);
								String[] titles = resources
										.getStringArray(titlesResID);
								String[] descriptions = resources
										.getStringArray(descrResID);
								String[] trackTypes = resources
										.getStringArray(typesResID);
								expanded = expander
										.withTracks(basePlaylist.getTracks())
										.withDescription(basePlaylist.getDescription())
										.withImage(basePlaylist.getImage())
										.withOptions(basePlaylist.getOptions())
										.addTracks(files, titles, descriptions,
												trackTypes).build();
							}
						}
					} else {
						expanded = null;
					}

					// Looked at after build so a cancel during building ends as
					// CANCELLED_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylistID);
					} else if (expanded != null) {
						// Status and currentPlaylist are updated before broadcasting; an optional
						// save then changes status again to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (expanded != null) {
							Intent expandedIntent = new Intent();
							expandedIntent
									.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// SET the Current Playlist Here - static
							Radio56896_PlaylistManager.currentPlaylist = expanded;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
									expanded.getId());
							sendBroadcast(expandedIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(expanded, filename);
						}
					} else {
						// A null result, such as when getResources returns null, ends as
						// ERROR_EXPANDING carrying the base ID.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, basePlaylistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the current playlist; null or an empty filename makes savePlaylist report
				// ERROR_SAVING.
				Playlist playlist = Radio56896_PlaylistManager.currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Only handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Executes on the main thread for each delivered intent before super queues it, which lets
		// a cancel reach work in progress on the worker thread.
		if (intent != null) {
			String action = intent.getAction();
			// If we receive a Cancel action, ensure we stop any processing
			// that's underway!
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					// All intents are queued and handled in order, so the
					// handling of a queued Load intent checks the cancelled flag.
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Requests that the system stop the service, which ends in onDestroy.
				stopSelf();
			}
		}
		// Even a cancel intent is queued by super, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
