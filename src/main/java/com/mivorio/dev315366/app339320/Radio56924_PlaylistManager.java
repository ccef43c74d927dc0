/*
 * An IntentService that manages one shared playlist: it loads the playlist from a file, checks the
 * file's age, adds tracks taken from string-array resources, saves the result, and announces each
 * result with a broadcast. onHandleIntent runs the LOAD, EXPAND and SAVE actions one by one on a
 * worker thread. onStartCommand intercepts CANCEL on the main thread and marks the active loader
 * or builder through volatile fields. Each step records its state with setStatus, which both
 * updates a field and commits the value to a private preferences file, which the static query
 * helpers read. The playlist itself is held statically, so it survives between service instances
 * in the same process.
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

public class Radio56924_PlaylistManager extends IntentService {

	/**
	 * Shared by all instances; successful LOAD and EXPAND requests and setCurrentPlaylist write
	 * it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Declared volatile because the main thread (onStartCommand, onDestroy) reads and changes
	 * these while the worker thread runs onHandleIntent.
	 */
	private volatile PlaylistFile loader;
	private volatile PlaylistBuilder expander;
	/**
	 * The in-memory status, which is sent as the STATUS extra in error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	public Radio56924_PlaylistManager() {
		super("Radio56924_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Gives back a playlist only if loading was neither cancelled nor in error and the file is
	 * recent enough, and otherwise null. After a null result the status is STALE, NOT_FOUND or
	 * ERROR_LOADING, or it is still LOADING, as the LOAD branch set it, when the loader was
	 * cancelled or had errors.
	 */
	private Playlist loadPlaylist(final String filename,
			final long maxAgeInMillis) {

		Playlist playlist = null;

		this.loader = new PlaylistFile();

		if (this.loader != null) {

			try {

				// Get system time before we load the file
				long dateLoaded = System.currentTimeMillis();

				// Load the file
				this.loader.load(this, filename);

				boolean isCancelled = this.loader.isCancelled();
				boolean hasErrors = this.loader.hasErrors();

				if (!isCancelled && !hasErrors) {

					// dateLoaded is taken before loading starts, so a slow load does not make the
					// file look older.
					long fileAge = dateLoaded - this.loader.timestamp;

					// Example: with a limit of 3600000 ms (one hour) and a timestamp 90 minutes
					// back, fileAge is 5400000, which is over the limit, so the file is STALE. A
					// timestamp later than dateLoaded gives a negative age and is also STALE, and
					// a limit of zero or less skips the check.
					if (maxAgeInMillis > 0 && (fileAge < 0 || fileAge > maxAgeInMillis)) {

						// playlist is too old, so it is not used
						this.setStatus(PlaylistStatus.STALE);

					} else {

						// playlist is loaded
						playlist = this.loader.getPlaylist(this);

						this.setStatus(PlaylistStatus.FRESH);
					}
				}

			} catch (FileNotFoundException fnfe) {

				// This catch must come before IOException, which is the superclass of
				// FileNotFoundException, to keep NOT_FOUND distinct from ERROR_LOADING.
				this.setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException ioe) {

				ioe.printStackTrace();

				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Works without a service instance: it opens the preferences file that setStatus writes and
	 * falls back to UNKNOWN when no STATUS key exists.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences sharedPref = context.getSharedPreferences(
				"com.mivorio.dev315366.app339320.Radio56924.PlaylistManager",
				Context.MODE_PRIVATE);

		if (sharedPref != null && sharedPref.contains("STATUS")) {

			// The stored string comes from status.name() in setStatus, so valueOf can turn it back
			// into a constant.
			status = PlaylistStatus.valueOf(sharedPref.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));

		}

		return status;
	}

	/**
	 * Lets other code install the shared playlist directly, ahead of an EXPAND or SAVE request.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {

		currentPlaylist = playlist;
	}

	/**
	 * A successful save is announced with PLAYLIST_SAVED and the filename. A missing playlist, a
	 * null or empty filename, or an IOException all fall through to ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {

		if (playlist != null && filename != null && !"".equals(filename)) {

			this.setStatus(PlaylistStatus.SAVING);

			// The save task is held in loader, so a CANCEL can mark it, while onDestroy skips it
			// as long as the status is SAVING.
			this.loader = new PlaylistFile(playlist);

			if (this.loader == null) {

				return;
			}

			try {

				this.loader.save(this, filename);

				this.setStatus(PlaylistStatus.SAVED);

				// Announce the saved playlist
				final Intent broadcastIntent = new Intent();

				broadcastIntent
						.setAction("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.broadcast.PLAYLIST_SAVED");

				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

				broadcastIntent
						.putExtra(
								"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
								filename);

				this.sendBroadcast(broadcastIntent);

				// The early return keeps a successful save off the failure path below.
				return;

			} catch (IOException ioe) {

				ioe.printStackTrace();

			}
		}

		this.setStatus(PlaylistStatus.ERROR_SAVING);

		this.broadcastError(filename, null);
	}

	/**
	 * The value is committed synchronously, so it is on disk before the caller's next broadcast,
	 * and getStatus elsewhere reads the new state.
	 */
	private void setStatus(final PlaylistStatus status) {

		this.status = status;

		final SharedPreferences sharedPref = this.getSharedPreferences(
				"com.mivorio.dev315366.app339320.Radio56924.PlaylistManager",
				Context.MODE_PRIVATE);

		if (sharedPref != null) {

			final SharedPreferences.Editor editor = sharedPref.edit();

			if (editor != null) {

				editor.putString("STATUS", status.name());

				editor.commit();
			}
		}
	}

	/**
	 * Reads this.status for the STATUS extra, so each caller sets the error status before calling
	 * this. The FILENAME and PLAYLIST_ID extras appear only for non-null arguments.
	 */
	private void broadcastError(final String filename,
			final String playlistId) {

		// Create the intent and action
		final Intent broadcastIntent = new Intent();

		broadcastIntent
				.setAction("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.broadcast.ERROR");

		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// add the status
		broadcastIntent
				.putExtra(
						"com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS",
						this.status.name());

		if (filename != null) {

			broadcastIntent
					.putExtra(
							"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
							filename);
		}

		if (playlistId != null) {

			broadcastIntent
					.putExtra(
							"com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID",
							playlistId);
		}

		this.sendBroadcast(broadcastIntent);
	}

	/**
	 * Each helper compares the persisted status, so the answer stays available after the service
	 * instance is gone.
	 */
	static boolean isExpanding(final ContextWrapper context) {

		return PlaylistStatus.EXPANDING == Radio56924_PlaylistManager
				.getStatus(context);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {

		final PlaylistStatus status = Radio56924_PlaylistManager
				.getStatus(context);

		return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {

		final PlaylistStatus status = Radio56924_PlaylistManager
				.getStatus(context);

		return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	/**
	 * Teardown cancels an unfinished expansion, and it marks an unfinished load as cancelled only
	 * when the status is not SAVING, which leaves an ongoing save unmarked.
	 */
	@Override
	public void onDestroy() {

		if (this.status != PlaylistStatus.SAVING && this.loader != null
				&& (this.loader.isPending() || this.loader.isRunning())) {

			this.loader.state = TaskState.CANCELLED;
		}

		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {

			this.expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * The worker thread takes queued intents one after another, so only one LOAD, EXPAND or SAVE
	 * is in progress at a time in this service.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if ("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.action.LOAD"
					.equals(action)) {

				// LOADING is stored first, so the status covers the request even when the filename
				// then turns out to be missing.
				this.setStatus(PlaylistStatus.LOADING);

				final String filename = intent
						.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");

				// With no MAX_AGE_MILLISECS extra, the limit is 86400000 ms, which is 24 hours.
				final long maxAgeInMillis = intent
						.getLongExtra(
								"com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);

				if (filename == null || "".equals(filename)) {

					this.setStatus(PlaylistStatus.ERROR_LOADING);

					this.broadcastError(filename, null);

				} else {

					// A cancellation seen after loading takes precedence: the CANCEL flag or a
					// cancelled loader turns even a good result into CANCELLED_LOADING.
					final Playlist playlist = this.loadPlaylist(filename, maxAgeInMillis);

					// Check if we were totally cancelled while loading
					if (cancelled || (this.loader != null && this.loader.isCancelled())
							|| (this.expander != null && this.expander.isCancelled())) {

						this.setStatus(PlaylistStatus.CANCELLED_LOADING);

						this.broadcastError(filename, null);

					} else {

						if (playlist != null) {

							if (playlist != null) {

								// Announce the loaded playlist
								final Intent broadcastIntent = new Intent();

								broadcastIntent
										.setAction("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.broadcast.PLAYLIST_LOADED");

								broadcastIntent
										.addCategory(Intent.CATEGORY_DEFAULT);

								// The static playlist is set before PLAYLIST_LOADED goes out, so a
								// receiver calling getCurrentPlaylist sees the loaded one.
								currentPlaylist = playlist;

								broadcastIntent
										.putExtra(
												"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
												filename);

								this.sendBroadcast(broadcastIntent);
							}

						} else {

							// Announce that no playlist was loaded
							final Intent broadcastIntent = new Intent();

							// This path covers STALE, NOT_FOUND and ERROR_LOADING, LOADING after
							// loader errors, and FRESH when getPlaylist returned null; receivers
							// tell them apart by the STATUS extra.
							broadcastIntent
									.setAction("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							broadcastIntent
									.putExtra(
											"com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS",
											this.status.name());

							broadcastIntent
									.putExtra(
											"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
											filename);

							this.sendBroadcast(broadcastIntent);
						}
					}
				}

			} else if ("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.action.EXPAND"
					.equals(action)) {

				this.setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// Expanding needs an existing shared playlist, from a LOAD or setCurrentPlaylist.
				// Without one, the request fails as ERROR_EXPANDING and the broadcast has no id.
				final Playlist existingPlaylist = Radio56924_PlaylistManager.currentPlaylist;

				if (existingPlaylist != null) {

					// Read once here so that every error broadcast below names the playlist being
					// expanded.
					final String id = existingPlaylist.getId();

					final int filesResId = intent
							.getIntExtra(
									"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
									0);

					final int titlesResId = intent
							.getIntExtra(
									"com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
									0);

					final int descriptionsResId = intent
							.getIntExtra(
									"com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);

					final int trackTypesResId = intent
							.getIntExtra(
									"com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);

					final String filename = intent
							.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");

					// Example: with the save flag set, a null filename passes this test
					// ("".equals(null) is false) and savePlaylist then reports ERROR_SAVING. An
					// empty filename leaves saveAfterExpanding false.
					final boolean saveAfterExpanding = !"".equals(filename)
							&& intent
									.getBooleanExtra(
											"com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
											false);

					// A CANCEL that arrived before this point skips building altogether.
					if (this.cancelled) {

						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						this.broadcastError(null, existingPlaylist.getId());

					} else if (existingPlaylist != null) {

						final Resources resources = this.getResources();

						if (resources != null) {

							this.expander = new PlaylistBuilder(
									existingPlaylist.getId(),
									existingPlaylist.getTitle());

							if (this.expander != null) {

								// Each resource ID defaults to 0, and getStringArray throws
								// Resources.NotFoundException for an ID with no resource, so all
								// four extras must name real string arrays.
								final String[] files = resources
										.getStringArray(filesResId);

								final String[] titles = resources
										.getStringArray(titlesResId);

								final String[] descriptions = resources
										.getStringArray(descriptionsResId);

								final String[] trackTypes = resources
										.getStringArray(trackTypesResId);

								// The new playlist keeps the existing tracks, shuffle and repeat
								// modes and start position, and gets the resource arrays appended
								// as new tracks.
								playlist = this.expander
										.setTracks(existingPlaylist.getTracks())
										.setShuffleMode(existingPlaylist.getShuffleMode())
										.setRepeatMode(existingPlaylist.getRepeatMode())
										.setStartPosition(existingPlaylist.getStartPosition())
										.addTracks(files, titles, descriptions,
												trackTypes).build();
							}
						}
					}

					// Check if we were totally cancelled while expanding
					if (this.cancelled || (this.expander != null && this.expander.isCancelled())) {

						// Skips the report when the early cancel branch already set
						// CANCELLED_EXPANDING and broadcast it, so receivers get one error, not
						// two.
						if (this.status != PlaylistStatus.CANCELLED_EXPANDING) {

							this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

							this.broadcastError(null, id);
						}

					} else if (playlist != null) {

						this.setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {

							// Announce the expanded playlist
							final Intent broadcastIntent = new Intent();

							broadcastIntent
									.setAction("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = playlist;

							broadcastIntent
									.putExtra(
											"com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID",
											playlist.getId());

							this.sendBroadcast(broadcastIntent);
						}

						// The save comes after the PLAYLIST_EXPANDED broadcast and moves the
						// status on to SAVING, then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {

							this.savePlaylist(playlist, filename);
						}

					} else {

						// Reached when no playlist was built, for example when getResources
						// returned null.
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);

						this.broadcastError(null, id);
					}

				} else {

					this.setStatus(PlaylistStatus.ERROR_EXPANDING);

					this.broadcastError(null, null);
				}

			} else if ("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.action.SAVE"
					.equals(action)) {

				// Setting SAVING before the call means the status also covers requests that
				// savePlaylist rejects, such as one where no shared playlist exists.
				this.setStatus(PlaylistStatus.SAVING);

				final String filename = intent
						.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");

				this.savePlaylist(currentPlaylist, filename);

			} else if ("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.action.CANCEL"
					.equals(action)) {

				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * IntentService calls this on the main thread for each incoming intent before queueing it,
	 * which lets a CANCEL reach a task that onHandleIntent is running. stopSelf then ends the
	 * service and runs onDestroy, and the CANCEL intent still goes to the queue, where
	 * onHandleIntent does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null
				&& "com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.action.CANCEL"
						.equals(intent.getAction())) {

			// The flag is never cleared, so every later LOAD or EXPAND on this instance ends as
			// cancelled.
			this.cancelled = true;

			if (this.loader != null) {

				this.loader.state = TaskState.CANCELLED;
			}

			if (this.expander != null) {

				this.expander.cancel();
			}

			this.stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
