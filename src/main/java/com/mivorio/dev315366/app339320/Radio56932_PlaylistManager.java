/*
 * Loads, expands and saves playlists on an IntentService worker thread, one intent at a time, with
 * the work chosen by the intent action. LOAD reads a file and keeps it only if it is fresh, EXPAND
 * appends tracks built from string-array resources to the current playlist, and SAVE writes that
 * playlist to a file. The playlist lives in a static field shared with other components and with
 * later intents. Every step writes a PlaylistStatus to a private preferences file, and the static
 * query helpers read it back. Results are sent as broadcasts, and CANCEL is acted on in
 * onStartCommand so that it can interrupt running work.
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

public class Radio56932_PlaylistManager extends IntentService
{
	public Radio56932_PlaylistManager()
	{
		// The name passed to IntentService is used for its worker thread.
		super("Radio56932_PlaylistManager");
	}
	
	/**
	 * Mirrors the persisted status; volatile because onHandleIntent writes it on the worker thread
	 * and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Only a CANCEL intent sets it, and nothing clears it, so every later LOAD or EXPAND on this
	 * instance reports cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it survives this service instance; LOAD and EXPAND replace it, while EXPAND and
	 * SAVE read it.
	 */
	private static Playlist currentPlaylist = null;
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
        static void setCurrentPlaylist(Playlist playlist)
        {
            currentPlaylist = playlist;
        }
        
	/**
	 * Gives back the stored playlist only after a successful, fresh enough load; it returns null
	 * when the file is stale, missing, unreadable, failed or cancelled, with the reason recorded
	 * in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist result = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null)
		{
			try
			{
				// The age is taken from when loading begins: with a limit of 86,400,000 ms and a
				// timestamp 100,000,000 ms old, age exceeds the limit and the file is STALE.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (! playlistStore.isCancelled() && ! playlistStore.isFailed())
				{
					long age = now - playlistStore.timestamp;
					// A limit of zero or less disables the age test; a timestamp later than now
					// gives a negative age and is treated as stale.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
						setStatus(PlaylistStatus.STALE);
					else
					{
						result = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// Because FileNotFoundException extends IOException, this catch has to come first
				// for a missing file to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
        /**
         * Reads the persisted status so code holding only a context can follow progress; the
         * result is UNKNOWN until a status has been stored.
         */
        static PlaylistStatus readStatus(ContextWrapper contextWrapper)
        {
            PlaylistStatus result = PlaylistStatus.UNKNOWN;
            SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager", Context.MODE_PRIVATE);
            // Enum.valueOf throws IllegalArgumentException unless the stored string is a
            // PlaylistStatus constant name.
            if (prefs != null && prefs.contains("STATUS"))
                result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            return result;
        }
        
	/**
	 * Shared by SAVE and by EXPAND with save-after-expanding; a null playlist or a null or empty
	 * filename yields ERROR_SAVING and an error broadcast with no write.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
            if (playlist == null || filename == null || "".equals(filename) )
            {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
                return;
            }
            
            // Needed on the EXPAND path, where status is EXPANDED at this point; onDestroy leaves
            // the store alone while status is SAVING.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            
            if (playlistStore != null)
            {
                try
                {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
	
	/**
	 * Sets the field and the preferences together; commit() is synchronous, so a readStatus call
	 * after this returns sees the new value.
	 */
	private void setStatus(final PlaylistStatus newStatus)
	{
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("STATUS", newStatus.name());
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * The reason comes from the current status, so setStatus has to be called first; filename and
	 * playlist id extras are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
                if (filename != null)
                    broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                if (playlistId != null)
                    broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcastIntent);
	}

        /**
         * These read preferences, not the instance field, so any ContextWrapper can query state
         * without holding the service.
         */
        static boolean isExpanding(final ContextWrapper ctx)
        {
            return (readStatus(ctx) == PlaylistStatus.EXPANDING);
        }
        
        static boolean isLoadingOrExpanding(final ContextWrapper ctx)
        {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

        static boolean isSavingOrExpanding(final ContextWrapper ctx)
        {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A pending or running store is cancelled except during a save, so loads stop but an
		// ongoing save is allowed to complete.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()) )
			playlistStore.state = TaskState.CANCELLED;
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning() ) )
			playlistExpander.cancel();
		super.onDestroy();
	}

	/**
	 * Called by IntentService on its single worker thread for each queued intent in turn, so LOAD,
	 * EXPAND and SAVE never run concurrently here.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;
		
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.action.LOAD".equals(action))
		{
			setStatus(PlaylistStatus.LOADING);
			
			final String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
			// Without the extra, the limit defaults to 24*60*60*1000 = 86,400,000 ms, which is one
			// day.
			long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000L);
		
			if (filename != null && ! "".equals(filename) )
			{
				final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				
				// CANCEL may set these flags from the main thread during loadPlaylist, so they are
				// checked after the load; an expander left from an earlier EXPAND on this instance
				// also counts.
				if (cancelled || (playlistStore != null && playlistStore.isCancelled() ) || (playlistExpander != null && playlistExpander.isCancelled() ) )
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (playlist != null)
				{
					if (playlist != null)
					{
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast so receivers of PLAYLIST_LOADED get the new
						// playlist from getCurrentPlaylist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status gives receivers the reason nothing was loaded, such as STALE,
					// NOT_FOUND or ERROR_LOADING, or LOADING when the store reported failure or
					// cancellation.
					broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				}
			}
			else
			{
                            // A null or empty filename fails immediately, before any store is
                            // created.
                            setStatus(PlaylistStatus.ERROR_LOADING);
                            broadcastError(filename, null);
			}
		}
		else if ("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.action.EXPAND".equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist playlist = null;
                        // A snapshot, so setCurrentPlaylist called elsewhere during expansion
                        // cannot switch the playlist being expanded.
                        Playlist currentPlaylist = Radio56932_PlaylistManager.currentPlaylist;
			
			if (currentPlaylist != null)
			{
				final String playlistId = currentPlaylist.getId();
				
				// These ids must refer to existing string-array resources; the default of 0 makes
				// getStringArray throw Resources.NotFoundException.
				final int filesResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				
				String saveFilename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
				// A null filename passes this test because "".equals(null) is false; savePlaylist
				// later turns that null into ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				// This catches a cancel that came before building starts; one that comes during
				// building shows up afterwards in playlistExpander.isCancelled().
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.getId());
					return;
				}
				else if (currentPlaylist != null)
				{
					final Resources res = getResources();
					if (res != null)
					{
						playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
						if (playlistExpander != null)
						{
							final String[] Files = res.getStringArray(filesResourceId);
							final String[] Titles = res.getStringArray(titlesResourceId);
							final String[] Descriptions = res.getStringArray(descriptionsResourceId);
							final String[] TrackTypes = res.getStringArray(trackTypesResourceId);

                                                        // Copies the description, tracks, position and
                                                        // options of the current playlist, then adds one
                                                        // track for each index of the four parallel resource
                                                        // arrays.
                                                        playlist = playlistExpander.withDescription(currentPlaylist.getDescription())
                                                                .withTracks(currentPlaylist.getTracks())
                                                                .withPosition(currentPlaylist.getPosition())
                                                                .withOptions(currentPlaylist.getOptions())
                                                                .addTracks(Files, Titles, Descriptions, TrackTypes)
                                                                .build();
						}
					}
				}
				
				if (playlistExpander != null && playlistExpander.isCancelled() )
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (playlist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					
					if (playlist != null)
					{
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                // Replaced before broadcasting, so receivers of
                                                // PLAYLIST_EXPANDED read the expanded playlist.
                                                Radio56932_PlaylistManager.currentPlaylist = playlist;
						broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(broadcastIntent);
					}
					
					// The save runs right after expansion on the same worker thread, so its status
					// changes follow EXPANDED.
					if (saveAfterExpanding)
						savePlaylist(playlist, saveFilename);
				}
				else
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
		else if ("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.action.SAVE".equals(action))
		{
			// Writes whichever playlist LOAD or EXPAND last placed in the static field.
			setStatus(PlaylistStatus.SAVING);
			
			savePlaylist(Radio56932_PlaylistManager.currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME"));
		}
		else if ("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.action.CANCEL".equals(action))
		{
			// cancellation is handled in onStartCommand
		}
	}
	
	/**
	 * Called on the main thread when the intent arrives, before it is queued, so CANCEL reaches
	 * running work instead of waiting its turn.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && "com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			cancelled = true;
			if (playlistStore != null)
				playlistStore.state = TaskState.CANCELLED;
			if (playlistExpander != null)
				playlistExpander.cancel();
			// Asks the system to stop the service, which ends in onDestroy.
			stopSelf();
		}

		// The CANCEL intent is still queued by the super call and later reaches onHandleIntent,
		// where it has no effect.
		return super.onStartCommand(intent, flags, startId);
	}
}
