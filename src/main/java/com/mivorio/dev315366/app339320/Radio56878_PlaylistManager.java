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
 * Background service that loads, expands and saves the single shared playlist, one intent at a
 * time on a worker thread. Progress is mirrored into a private preferences file so other
 * components can poll it with readStatus.
 */
public class Radio56878_PlaylistManager extends IntentService
{
	/**
	 * Static so the playlist survives between intents and service instances; it is replaced only
	 * after a successful load or expand.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * updates these fields on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set once by a CANCEL intent and never reset, so later intents handled by this instance see
	 * it as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistFile store;
	private volatile PlaylistBuilder expander;

	/**
	 * A no-args constructor is required.
	 */
	public Radio56878_PlaylistManager()
	{
		super(Radio56878_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Gets the currently loaded playlist.
	 *
	 * @return The cached playlist or null.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Loads the specified playlist, if it exists and if it is not older than the maximum age allowed.
	 * <p>
	 * This is a working thread method. Call it from a worker thread, not from the main UI thread.
	 * <p>
	 * The status is updated as to the result of the load, errors, etc.
	 *
	 * @param filename     The name of the file to be loaded.
	 * @param maxAgeMillis The maximum age of a file allowed for it to be considered 'fresh'. Files older than this are
	 *                     considered stale and will not loaded.
	 * @return The loaded file or null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist result = null;
		store = new PlaylistFile();

		if (store != null)
		{
			try
			{
				long currentMillis = System.currentTimeMillis();
				// The clock is read before open, so the time spent opening counts toward the
				// file's age.
				store.open(this, filename);

				if (!store.isCancelled() && !store.hasFailed())
				{
					long elapsedMillis = currentMillis - store.timestamp;

					// A maxAgeMillis of zero or less turns off the age check. A negative elapsed
					// time, meaning a file stamped in the future, counts as stale. For example,
					// with the 86400000 default, a file written 90000000 ms ago is stale.
					if (0 < maxAgeMillis && (0 > elapsedMillis || maxAgeMillis < elapsedMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// FRESH is set only if readPlaylist returns without throwing; otherwise
						// the catch below sets the error status.
						result = store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException ex)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Gets the status of the current playlist operation, as stored in the shared preferences.
	 *
	 * @param context Context is required for accessing shared preferences.
	 * @return The status of the current playlist operation.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		String name = "com.mivorio.dev315366.app339320.Radio56878.PlaylistManager";
		SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (null != prefs && prefs.contains("STATUS"))
		{
			// The stored string must match a PlaylistStatus constant, or valueOf throws
			// IllegalArgumentException.
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	/**
	 * Sets the currently active (i.e., loaded and being edited by the user) playlist.
	 *
	 * @param playlist May be null.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Saves the specified playlist according to the specified filename.
	 * <p>
	 * This is a working thread method. Call it from a worker thread, not from the main UI thread.
	 * <p>
	 * Broadcasts are sent as to the status of the save, errors, etc.
	 *
	 * @param playlist The playlist to be saved.
	 * @param filename The name of the file to be written.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, or a null or empty filename, skips the save and ends in ERROR_SAVING
		// with an error broadcast.
		if (null != playlist && null != filename && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistFile(playlist);

			if (null == store)
			{
				return;
			}

			try
			{
				// On success this returns early, so the error path below runs only for rejected
				// input or an IOException.
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent int_broadcast = new Intent();
				int_broadcast.setAction("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.broadcast.PLAYLIST_SAVED");
				int_broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				int_broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(int_broadcast);

				return;
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Writes the specified status of the current playlist operation to the shared preferences of this app.
	 *
	 * @param status The status of the playlist operation.
	 */
	private void setStatus(PlaylistStatus status)
	{
		int mode = Context.MODE_PRIVATE;
		// The in-memory copy is set first, so broadcastError and the onDestroy check read the new
		// value even if the preferences write fails.
		this.status = status;
		String name = "com.mivorio.dev315366.app339320.Radio56878.PlaylistManager";
		SharedPreferences prefs_status = getSharedPreferences(name, mode);

		if (null != prefs_status)
		{
			SharedPreferences.Editor editor = prefs_status.edit();

			if (null != editor)
			{
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so readStatus calls made on other threads see the
				// status as soon as this returns.
				editor.commit();
			}
		}
	}

	/**
	 * Sends a broadcast indicating that an error has occurred during an operation.
	 * <p>
	 * The type of error is indicated by the current status of the playlist manager accessible by way of {@link
	 * #readStatus}.
	 *
	 * @param filename   The name of the file associated with the operation.
	 * @param playlistId The id of the playlist associated with the operation.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		// The extra carries the current status field, so callers must call setStatus before this
		// to say which error occurred.
		Intent int_broadcast = new Intent();
		int_broadcast.setAction("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.broadcast.ERROR");
		int_broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		int_broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());

		if (null != filename)
		{
			int_broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
		}

		if (null != playlistId)
		{
			int_broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(int_broadcast);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return (PlaylistStatus.EXPANDING == readStatus(context));
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return (PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status);
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return (PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// Unless saving a playlist, set any active file operation to cancelled.
		if (PlaylistStatus.SAVING != status && store != null && (store.isRunning() || store.isPending()))
		{
			store.state = TaskState.CANCELLED;
		}

		if (expander != null && (expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}

		// Cancellation flags are set before the service tears down, so a running operation can
		// notice them.
		super.onDestroy();  // Call last.
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (null != intent)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
				long maxAge = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (null != filename && !"".equals(filename))
				{
					Playlist result = loadPlaylist(filename, maxAge);

					// Cancellation takes precedence, even if a playlist was read.
					if (cancelled || (null != store && store.isCancelled()) || (null != expander && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (null != result)
					{
						if (null != result)
						{
							Intent int_broadcast = new Intent();
							int_broadcast.setAction("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.broadcast.PLAYLIST_LOADED");
							int_broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The cache is updated before the broadcast goes out, so receivers can
							// read the new playlist through getCurrentPlaylist.
							currentPlaylist = result;
							int_broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(int_broadcast);
						}
					}
					else
					{
						Intent int_broadcast = new Intent();
						int_broadcast.setAction("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						int_broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is whatever loadPlaylist left, such as STALE or
						// NOT_FOUND, and receivers use it to tell why the load failed.
						int_broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
						int_broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(int_broadcast);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expanded = null;
				Playlist base = currentPlaylist;
				String playlistId = null;

				if (null != base)
				{
					playlistId = base.getId();
					// A missing resource id defaults to 0, and getStringArray throws
					// Resources.NotFoundException for it.
					int files = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0x0);
					int titles = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0x0);
					int descriptions = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0x0);
					int trackTypes = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0x0);
					String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
					// A missing (null) filename still passes this check; savePlaylist then rejects
					// it and reports ERROR_SAVING.
					boolean save = (!"".equals(filename)) && intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, base.getId());
					}
					else if (null != base)
					{
						Resources resources = getResources();

						if (null != resources)
						{
							expander = new PlaylistBuilder(base.getId(), base.getName());

							if (null != expander)
							{
								String[] filesArray = resources.getStringArray(files);
								String[] titlesArray = resources.getStringArray(titles);
								String[] descriptionsArray = resources.getStringArray(descriptions);
								String[] trackTypesArray = resources.getStringArray(trackTypes);
								expanded = expander.setTitle(base.getTitle())
										.with(base.getTimestamp())
										.with(base.getDescription())
										.with(base.getTracks())
										.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
										.build();
							}
						}
					}

					// A cancel that arrives while building takes precedence over a result.
					if (PlaylistStatus.CANCELLED_EXPANDING != status && null != expander && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (null != expanded)
					{
						setStatus(PlaylistStatus.EXPANDED);

						if (null != expanded)
						{
							Intent int_broadcast = new Intent();
							int_broadcast.setAction("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							int_broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The cache is set before the broadcast so receivers see the expanded
							// playlist.
							currentPlaylist = expanded;
							int_broadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
							sendBroadcast(int_broadcast);
						}

						if (save)
						{
							savePlaylist(expanded, filename);
						}
					}
					else if (PlaylistStatus.CANCELLED_EXPANDING != status)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
				// This saves whatever is cached now, which may be null; a null playlist ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread before intents are queued, so a CANCEL intent can interrupt the
	 * intent currently being handled instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (null != intent)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;

				if (null != store)
				{
					store.state = TaskState.CANCELLED;
				}

				if (null != expander)
				{
					expander.cancel();
				}

				// Stops the service after the queue is drained. A CANCEL intent is still queued
				// and reaches onHandleIntent, where it does nothing.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
