/*
 * Takes playlist load, expand and save intents and processes each in turn on the IntentService
 * worker thread, announcing the result by broadcast. A LOAD reads a stored file, refuses it when
 * older than the allowed age, and keeps the playlist in the static currentPlaylist. An EXPAND
 * builds a larger playlist from that one plus four string-array resources, replaces it, and may
 * save it; a SAVE writes the current playlist to a named file. Every status is committed to this
 * class's own preference file, which the static status checks read back. A CANCEL intent is
 * handled in onStartCommand on the main thread through volatile flags the worker checks between
 * steps.
 */
package com.mivorio.dev315366.app339320;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Helper class for managing playlists
 */
public class Radio56946_PlaylistManager extends IntentService {
	/**
	 * Static, so all instances share it and it remains after the service is destroyed; EXPAND and
	 * SAVE operate on whatever a previous LOAD, EXPAND or setCurrentPlaylist stored.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Last value given to setStatus; broadcastError and the not-loaded broadcast include it, so
	 * the status must be set before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The volatile fields cross threads: onHandleIntent writes them on the worker, while
	 * onStartCommand and onDestroy read or cancel them on the main thread.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistFile fileStore;
	/**
	 * Never reset once a CANCEL sets it, so every later LOAD or EXPAND in this instance ends
	 * cancelled.
	 */
	private volatile boolean cancelled;

	public Radio56946_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Radio56946_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Loads the playlist from the given file; returns null when it is missing,
	 * older than maxAgeMillis (if positive) or could not be read.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {

		Playlist playlist = null;
		fileStore = new PlaylistFile();
		if (fileStore != null) {

			try {
				// The time is taken before reading, so age counts from the start of the load; with
				// the default limit of 86400000 ms, a file stamped 30 hours earlier has age
				// 108000000, which exceeds the limit, so the status becomes STALE and null is
				// returned.
				long timestamp = System.currentTimeMillis();
				fileStore.read(this, fileName);
				// A read that is cancelled or fails without throwing returns null and sets no
				// status, leaving LOADING from onHandleIntent.
				if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
					long age = timestamp - fileStore.timestamp;
					// With a positive limit, a negative age, meaning a file timestamp in the
					// future, is also stale; a limit of zero or less disables the check.
					if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis)))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist = fileStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}

			} catch (FileNotFoundException e) {
				// Kept apart from read errors so the not-loaded broadcast can report a missing
				// file distinctly.
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the last stored status from the shared preferences.
	 */
	static PlaylistStatus loadStatus(ContextWrapper context) {
		// UNKNOWN is returned when no status was ever stored; valueOf throws on text that is not a
		// PlaylistStatus name.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Matches the preference file and key used by setStatus, so any component can check
		// progress without holding the service.
		SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager", Context.MODE_PRIVATE);
		if ((preferences != null) && preferences.contains("STATUS"))
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}

	@SuppressLint("CommitPrefEdits")
	private void savePlaylist(final Playlist playlist, final String fileName) {
		// A null playlist or a null or empty file name skips writing and finishes with
		// ERROR_SAVING and an error broadcast.
		if ((playlist != null) && (fileName != null) && !"".equals(fileName)) {

			// Coming from EXPAND the status is EXPANDED, so setting SAVING here lets
			// isSavingOrExpanding see the write.
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistFile(playlist);
			if (fileStore == null)
				return;
			// On IOException the trace is printed and control falls to the failure ending below.
			try {
				fileStore.write(this, fileName);
				setStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", fileName);
				// Only the file name travels with the broadcast; the saved playlist is the one
				// getCurrentPlaylist returns.
				sendBroadcast(intent);
				return;

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Sets the current status and persists it in the shared preferences.
	 */
	@SuppressLint("CommitPrefEdits")
	private void setStatus(PlaylistStatus value) {
		status = value;
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", value.name());
				// commit is synchronous, so the new status is stored before any broadcast that
				// follows.
				editor.commit();
			}
		}
	}

	/**
	 * Carries the current status name and, when non-null, the file name and playlist id; callers
	 * always set the failing status first.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null)
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null)
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}

	/**
	 * The static checks read the stored status, not the field, so they need only a context of the
	 * app and no service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (loadStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }
    
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Pending or running file work is marked cancelled except while saving, so a write is not
		// flagged cancelled when the service goes down.
		if ((status != PlaylistStatus.SAVING) && (fileStore != null) && (fileStore.isPending() || fileStore.isRunning()))
			fileStore.state = TaskState.CANCELLED;

		// The expander is cancelled regardless of the status.
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String fileName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
				// The limit defaults to 86400000 ms, one day; zero or less accepts a file of any
				// age.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if ((fileName != null) && !"".equals(fileName)) {

					final Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
					// Checked only after the load returns: a CANCEL received during it, or a
					// cancelled file store or expander, gives CANCELLED_LOADING even if a playlist
					// was read.
					if (!cancelled && ((fileStore == null) || !fileStore.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent intent2 = new Intent();
								intent2.setAction("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.broadcast.PLAYLIST_LOADED");
								intent2.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before broadcasting, so receivers calling getCurrentPlaylist
								// get this playlist.
								currentPlaylist = playlist;
								intent2.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", fileName);
								sendBroadcast(intent2);
							}
						} else {
							Intent intent2 = new Intent();
							intent2.setAction("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// Explains the failure with the status loadPlaylist set, or LOADING if
							// it set none.
							intent2.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
							intent2.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(intent2);
						}

					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}

				} else {
					// A null or empty file name ends here without any read.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}

			} else if ("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// Requires a playlist left by an earlier LOAD, EXPAND or setCurrentPlaylist;
				// otherwise the branch reports ERROR_EXPANDING with no id.
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null) {

					String playlistId = currentPlaylist.getId();
					// Each extra holds a string-array resource id; the four arrays are read and
					// passed together to addTracks.
					int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
					// Saving requires the flag and a file name that is not empty; a null name
					// passes here and is refused later by savePlaylist.
					boolean save = (!"".equals(fileName) && intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// Checked before resources are read, so a CANCEL that came while this intent
					// was queued ends the work at once.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;

					} else if (currentPlaylist != null) {
						Resources rm = getResources();
						if (rm != null) {
							// Kept in the field so onStartCommand and onDestroy can cancel the
							// build.
							expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());

							if (expander != null) {
								String[] files = rm.getStringArray(filesResId);
								String[] titles = rm.getStringArray(titlesResId);
								String[] descriptions = rm.getStringArray(descriptionsResId);
								String[] trackTypes = rm.getStringArray(trackTypesResId);

								// Carries description, image, style and settings over from the
								// current playlist, then appends the resource tracks.
								playlist = expander.setDescription(currentPlaylist.getDescription())
										.setImage(currentPlaylist.getImage())
										.setStyle(currentPlaylist.getStyle())
										.setSettings(currentPlaylist.getSettings())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// A cancel seen after the build wins over any result, so the built playlist is
					// thrown away.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);

					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent intent2 = new Intent();
							intent2.setAction("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// Updates the shared current playlist before broadcasting, so
							// receivers find the expanded one.
							Radio56946_PlaylistManager.currentPlaylist = playlist;
							intent2.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(intent2);
						}

						// The optional save sends its own PLAYLIST_SAVED or error broadcast after
						// the expanded broadcast.
						if (save)
							savePlaylist(playlist, fileName);

					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if ("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// If the current playlist is null or the file name missing, savePlaylist ends in
				// ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME"));

      } else if ("com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
      }
    }
  }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before super queues the intent, so the cancel applies even while
		// the worker is busy; the CANCEL intent still reaches onHandleIntent, where it does
		// nothing.
		if ((intent != null) && "com.mivorio.dev315366.app339320.Radio56946.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (fileStore != null)
				fileStore.state = TaskState.CANCELLED;

			if (expander != null)
				expander.cancel();
			// Stops the whole service, which then gets onDestroy.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
