/*
 * Runs playlist jobs one at a time on an IntentService worker thread, chosen by the intent action:
 * LOAD reads a playlist file and rejects it if it is too old, EXPAND appends tracks from
 * string-array resources to the current playlist, and SAVE writes the current playlist to a file.
 * The loaded or expanded playlist is kept in a static field so other components and later intents
 * can reach it. Each step records a PlaylistStatus in a private preferences file, and the static
 * query helpers read it back from there. Results go out as broadcasts. A CANCEL intent is acted on
 * in onStartCommand, on the main thread, so it can stop work already running.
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

public class Radio56931_PlaylistManager extends IntentService
{
	public Radio56931_PlaylistManager()
	{
		// The string passed to IntentService names its worker thread.
		super("Radio56931_PlaylistManager");
	}
	
	/**
	 * Last status set by setStatus, also persisted to preferences; volatile because onDestroy
	 * reads it on the main thread while onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a CANCEL intent and never cleared, so every later LOAD or EXPAND handled by this
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it outlives this service instance: LOAD and EXPAND replace it, while EXPAND and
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
	 * Returns the stored playlist only when the load succeeds and is fresh enough; on stale,
	 * missing, failed or cancelled loads it returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist result = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null)
		{
			try
			{
				// Age is measured from the moment loading starts. For example, with maxAgeMillis
				// 86,400,000 and a timestamp 90,000,000 ms before now, age exceeds the limit and
				// the result is STALE.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (! playlistStore.isCancelled() && ! playlistStore.isFailed())
				{
					long age = now - playlistStore.timestamp;
					// A maxAgeMillis of zero or less turns the age check off; a negative age,
					// meaning a timestamp in the future, counts as stale.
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
				// FileNotFoundException is a subclass of IOException, so this catch must come
				// first for a missing file to report NOT_FOUND rather than ERROR_LOADING.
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
         * Reads the persisted status, so callers without a service instance can see progress;
         * UNKNOWN when nothing has been stored yet.
         */
        static PlaylistStatus readStatus(ContextWrapper contextWrapper)
        {
            PlaylistStatus result = PlaylistStatus.UNKNOWN;
            SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager", Context.MODE_PRIVATE);
            // The stored string must be a PlaylistStatus constant name, because Enum.valueOf
            // throws IllegalArgumentException otherwise.
            if (prefs != null && prefs.contains("STATUS"))
                result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            return result;
        }
        
	/**
	 * Used both by SAVE and by EXPAND with save-after-expanding; a null playlist or a null or
	 * empty filename gives ERROR_SAVING and an error broadcast without touching storage.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
            if (playlist == null || filename == null || "".equals(filename) )
            {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
                return;
            }
            
            // Set again here because the EXPAND path arrives with status EXPANDED; onDestroy
            // checks for SAVING so that it does not cancel this store.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            
            if (playlistStore != null)
            {
                try
                {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * Updates the field and the preferences together; commit() writes synchronously, so a
	 * readStatus call made after this returns sees the new value.
	 */
	private void setStatus(final PlaylistStatus newStatus)
	{
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager", Context.MODE_PRIVATE);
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
	 * Sends the current status as the error reason, so callers must call setStatus before this;
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
                if (filename != null)
                    broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                if (playlistId != null)
                    broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcastIntent);
	}

        /**
         * These helpers read the persisted status rather than the instance field, so they work
         * from any ContextWrapper without a reference to the running service.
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
		// Cancels a pending or running store unless a save is in progress, so an interrupted load
		// stops but a save is left to finish.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()) )
			playlistStore.state = TaskState.CANCELLED;
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning() ) )
			playlistExpander.cancel();
		super.onDestroy();
	}

	/**
	 * IntentService delivers intents here one at a time on its worker thread, so LOAD, EXPAND and
	 * SAVE never overlap within one instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;
		
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.action.LOAD".equals(action))
		{
			setStatus(PlaylistStatus.LOADING);
			
			final String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
			// When the extra is absent, the age limit defaults to 24*60*60*1000 = 86,400,000 ms,
			// which is one day.
			long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000L);
		
			if (filename != null && ! "".equals(filename) )
			{
				final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				
				// Checked after the load because CANCEL can arrive on the main thread while
				// loadPlaylist runs; an expander left from an earlier EXPAND on this instance also
				// counts here.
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
						broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before sending, so receivers of PLAYLIST_LOADED that call
						// getCurrentPlaylist see the new playlist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells receivers why nothing was loaded, for example STALE,
					// NOT_FOUND or ERROR_LOADING, or LOADING when the store reported failure or
					// cancellation.
					broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				}
			}
			else
			{
                            // A null or empty filename fails at once without creating a store.
                            setStatus(PlaylistStatus.ERROR_LOADING);
                            broadcastError(filename, null);
			}
		}
		else if ("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.action.EXPAND".equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist playlist = null;
                        // A local copy, so a setCurrentPlaylist call from elsewhere during
                        // expansion does not change which playlist is expanded.
                        Playlist currentPlaylist = Radio56931_PlaylistManager.currentPlaylist;
			
			if (currentPlaylist != null)
			{
				final String playlistId = currentPlaylist.getId();
				
				// Each id must name an existing string-array resource; the default 0 makes
				// Resources.getStringArray throw Resources.NotFoundException.
				final int filesResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				
				String saveFilename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
				// "".equals(null) is false, so a missing filename still enables saving when the
				// flag is set; savePlaylist then rejects the null name with ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				// An early cancel skips building entirely; a cancel that arrives during building
				// is caught afterwards through playlistExpander.isCancelled().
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
                                                        // options of the current playlist into the expander,
                                                        // then appends one track per entry of the four
                                                        // parallel resource arrays.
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
						broadcastIntent.setAction("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                // Set before the broadcast, so receivers of
                                                // PLAYLIST_EXPANDED read the expanded playlist, not
                                                // the old one.
                                                Radio56931_PlaylistManager.currentPlaylist = playlist;
						broadcastIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(broadcastIntent);
					}
					
					// Runs on the same worker thread right after expansion, so its status changes
					// follow EXPANDED.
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
		else if ("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.action.SAVE".equals(action))
		{
			// Saves whatever playlist LOAD or EXPAND last stored in the static field.
			setStatus(PlaylistStatus.SAVING);
			
			savePlaylist(Radio56931_PlaylistManager.currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME"));
		}
		else if ("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.action.CANCEL".equals(action))
		{
			// cancellation is handled in onStartCommand
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL can mark running work as
	 * cancelled instead of waiting behind it in the queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && "com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			cancelled = true;
			if (playlistStore != null)
				playlistStore.state = TaskState.CANCELLED;
			if (playlistExpander != null)
				playlistExpander.cancel();
			// stopSelf() asks the system to stop this service, which leads to onDestroy.
			stopSelf();
		}

		// The super call still queues the intent, so the CANCEL also reaches onHandleIntent later,
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
