/*
 * An IntentService that loads a playlist from a file, extends the current playlist with tracks
 * from string-array resources, and writes it back to a file, announcing each outcome by broadcast.
 * Work arrives as LOAD, EXPAND, SAVE and CANCEL intent actions, and onHandleIntent handles them
 * one at a time on the worker thread. CANCEL is also seen first by onStartCommand on the main
 * thread, which flags the running task through volatile fields. Every state change goes through
 * setStatus, which keeps the status in memory and commits it to a private preferences file that
 * getStatus and the is... helpers read. The active playlist sits in a static field that successful
 * loads and expansions replace and that saves read.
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

public class Radio56923_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives each service instance within the process. It is replaced after a
	 * successful load or expansion or by setCurrentPlaylist, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These are volatile because onStartCommand and onDestroy touch them on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistFile loader;
	private volatile PlaylistBuilder expander;
	/**
	 * Holds the last value given to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	public Radio56923_PlaylistManager() {
		super("Radio56923_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only when load finished with no cancellation or errors and the file
	 * passed the age check, and otherwise returns null. On a null result the status is STALE,
	 * NOT_FOUND or ERROR_LOADING, or it stays LOADING, as set by the caller, when the loader was
	 * cancelled or reported errors.
	 */
	private Playlist loadPlaylist(final String filename,
			final long maxAgeInMillis) {

		Playlist playlist = null;

		loader = new PlaylistFile();

		if (loader != null) {

			try {

				// Get system time before we load the file
				long dateLoaded = System.currentTimeMillis();

				// Load the file
				loader.load(this, filename);

				boolean isCancelled = loader.isCancelled();
				boolean hasErrors = loader.hasErrors();

				if (!isCancelled && !hasErrors) {

					// Because dateLoaded is taken before load, time spent loading is not counted
					// in fileAge.
					long fileAge = dateLoaded - loader.timestamp;

					// Example: with the default limit of 86400000 ms (24 hours) and a timestamp 30
					// hours before dateLoaded, fileAge is 108000000, which is over the limit, so
					// the result is STALE. A negative age (a timestamp later than dateLoaded) is
					// rejected too, and a limit of zero or less turns the check off.
					if (maxAgeInMillis > 0 && (fileAge < 0 || fileAge > maxAgeInMillis)) {

						// playlist is too old, so it is not used
						setStatus(PlaylistStatus.STALE);

					} else {

						// playlist is loaded
						playlist = loader.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
				}

			} catch (FileNotFoundException fnfe) {

				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to get its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException ioe) {

				ioe.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the status that setStatus persisted, so any component holding a ContextWrapper can
	 * query it without the service instance. It returns UNKNOWN when no status has been stored
	 * yet.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences sharedPref = context.getSharedPreferences(
				"com.mivorio.dev315366.app339320.Radio56923.PlaylistManager",
				Context.MODE_PRIVATE);

		if (sharedPref != null && sharedPref.contains("STATUS")) {

			// setStatus stores only enum constant names, so valueOf gets a name it can map back to
			// a constant.
			status = PlaylistStatus.valueOf(sharedPref.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));

		}

		return status;
	}

	/**
	 * Replaces the shared playlist outside the intent queue, so an EXPAND or SAVE handled
	 * afterwards works on it.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {

		currentPlaylist = playlist;
	}

	/**
	 * On success, broadcasts PLAYLIST_SAVED with the filename. A null playlist, a null or empty
	 * filename, or an IOException from save all end in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {

		if (playlist != null && filename != null && !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);

			// Storing the save task in loader exposes it to CANCEL and onDestroy, but onDestroy
			// leaves it alone while the status is SAVING.
			loader = new PlaylistFile(playlist);

			if (loader == null) {

				return;
			}

			try {

				loader.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				// Announce the saved playlist
				final Intent broadcastIntent = new Intent();

				broadcastIntent
						.setAction("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.broadcast.PLAYLIST_SAVED");

				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

				broadcastIntent
						.putExtra(
								"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
								filename);

				sendBroadcast(broadcastIntent);

				// Returning here skips the shared failure path below.
				return;

			} catch (IOException ioe) {

				ioe.printStackTrace();

			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);

		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so the status is stored before the caller broadcasts, and
	 * getStatus in another component sees it.
	 */
	private void setStatus(final PlaylistStatus status) {

		this.status = status;

		final SharedPreferences sharedPref = this.getSharedPreferences(
				"com.mivorio.dev315366.app339320.Radio56923.PlaylistManager",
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
	 * Sends the current status field as the STATUS extra, so callers must set the failing status
	 * first. The filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(final String filename,
			final String playlistId) {

		// Create the intent and action
		final Intent broadcastIntent = new Intent();

		broadcastIntent
				.setAction("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.broadcast.ERROR");

		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// add the status
		broadcastIntent
				.putExtra(
						"com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS",
						status.name());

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

		sendBroadcast(broadcastIntent);
	}

	/**
	 * These helpers read the persisted status, not the field, so they report the last stored state
	 * even when no service instance exists.
	 */
	static boolean isExpanding(final ContextWrapper context) {

		return PlaylistStatus.EXPANDING == Radio56923_PlaylistManager
				.getStatus(context);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {

		final PlaylistStatus status = Radio56923_PlaylistManager
				.getStatus(context);

		return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {

		final PlaylistStatus status = Radio56923_PlaylistManager
				.getStatus(context);

		return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	/**
	 * On teardown, an unfinished load is marked cancelled unless the status is SAVING, so a
	 * pending write is not flagged; an unfinished expansion is always cancelled.
	 */
	@Override
	public void onDestroy() {

		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isRunning())) {

			loader.state = TaskState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {

			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * IntentService calls this on one worker thread for each queued intent in turn, so LOAD,
	 * EXPAND and SAVE never overlap inside this service.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if ("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.action.LOAD"
					.equals(action)) {

				// LOADING is stored before the filename is checked, so isLoadingOrExpanding is
				// true for the whole request.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent
						.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");

				final long maxAgeInMillis = intent
						.getLongExtra(
								"com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);

				if (filename == null || "".equals(filename)) {

					setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(filename, null);

				} else {

					// After loading, a CANCEL flag or a cancelled loader overrides any result, so
					// a loaded playlist is dropped and reported as CANCELLED_LOADING.
					final Playlist playlist = this.loadPlaylist(filename, maxAgeInMillis);

					// Check if we were totally cancelled while loading
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError(filename, null);

					} else {

						if (playlist != null) {

							if (playlist != null) {

								// Announce the loaded playlist
								final Intent broadcastIntent = new Intent();

								broadcastIntent
										.setAction("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.broadcast.PLAYLIST_LOADED");

								broadcastIntent
										.addCategory(Intent.CATEGORY_DEFAULT);

								// The shared playlist is replaced before PLAYLIST_LOADED is sent,
								// so receivers that call getCurrentPlaylist get the new one.
								currentPlaylist = playlist;

								broadcastIntent
										.putExtra(
												"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
												filename);

								sendBroadcast(broadcastIntent);
							}

						} else {

							// Announce that no playlist was loaded
							final Intent broadcastIntent = new Intent();

							// Reached when the status is STALE, NOT_FOUND or ERROR_LOADING, or
							// LOADING after loader errors, or FRESH if getPlaylist gave null. The
							// STATUS extra lets receivers tell these cases apart.
							broadcastIntent
									.setAction("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							broadcastIntent
									.putExtra(
											"com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS",
											status.name());

							broadcastIntent
									.putExtra(
											"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
											filename);

							sendBroadcast(broadcastIntent);
						}
					}
				}

			} else if ("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.action.EXPAND"
					.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// Expansion always starts from the shared playlist, so a LOAD or
				// setCurrentPlaylist has to come first. Without one, the request ends as
				// ERROR_EXPANDING with no id.
				final Playlist existingPlaylist = Radio56923_PlaylistManager.currentPlaylist;

				if (existingPlaylist != null) {

					// The id is captured up front so every later error broadcast carries it.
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

					// Example: a null filename passes this test because "".equals(null) is false,
					// and if the flag is set, savePlaylist then rejects it as ERROR_SAVING. An
					// empty filename turns saving off.
					final boolean saveAfterExpanding = !"".equals(filename)
							&& intent
									.getBooleanExtra(
											"com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
											false);

					if (cancelled) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, existingPlaylist.getId());

					} else if (existingPlaylist != null) {

						final Resources resources = this.getResources();

						if (resources != null) {

							expander = new PlaylistBuilder(
									existingPlaylist.getId(),
									existingPlaylist.getTitle());

							if (expander != null) {

								// All four resource IDs default to 0, and getStringArray throws
								// Resources.NotFoundException for an ID that has no resource, so
								// callers must pass real string-array IDs.
								final String[] files = resources
										.getStringArray(filesResId);

								final String[] titles = resources
										.getStringArray(titlesResId);

								final String[] descriptions = resources
										.getStringArray(descriptionsResId);

								final String[] trackTypes = resources
										.getStringArray(trackTypesResId);

								// The builder takes the existing tracks, shuffle and repeat modes,
								// and start position, then appends the four resource arrays before
								// building.
								playlist = expander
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
					if (cancelled || (expander != null && expander.isCancelled())) {

						// This guard stops a second error broadcast when the early cancel branch
						// has already reported CANCELLED_EXPANDING.
						if (status != PlaylistStatus.CANCELLED_EXPANDING) {

							setStatus(PlaylistStatus.CANCELLED_EXPANDING);

							broadcastError(null, id);
						}

					} else if (playlist != null) {

						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {

							// Announce the expanded playlist
							final Intent broadcastIntent = new Intent();

							broadcastIntent
									.setAction("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = playlist;

							broadcastIntent
									.putExtra(
											"com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID",
											playlist.getId());

							sendBroadcast(broadcastIntent);
						}

						// Saving runs after the expansion broadcast, so the status goes from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {

							savePlaylist(playlist, filename);
						}

					} else {

						// Reached when no playlist was built, for example when getResources
						// returned null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, id);
					}

				} else {

					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				}

			} else if ("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.action.SAVE"
					.equals(action)) {

				// Setting SAVING here covers requests whose playlist or filename savePlaylist
				// rejects. A null shared playlist ends as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent
						.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");

				savePlaylist(currentPlaylist, filename);

			} else if ("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.action.CANCEL"
					.equals(action)) {

				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before IntentService queues it, so a CANCEL
	 * reaches work already running in onHandleIntent. stopSelf then stops the service and triggers
	 * onDestroy, while the CANCEL intent itself is still queued and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null
				&& "com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.action.CANCEL"
						.equals(intent.getAction())) {

			// Nothing resets this flag, so any LOAD or EXPAND this instance handles afterwards
			// reports cancellation.
			cancelled = true;

			if (loader != null) {

				loader.state = TaskState.CANCELLED;
			}

			if (expander != null) {

				expander.cancel();
			}

			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
