/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a broadcast under this manager's own Radio56919 action and broadcast
 * names. A load reads a file through PlaylistFile and is rejected when older than a maximum age.
 * An expand rebuilds the shared static current playlist with extra tracks from string-array
 * resources through PlaylistBuilder, optionally saving it afterwards. A save writes the current
 * playlist to a named file. Status is persisted in a preference file of its own, so it is stored
 * apart from the Radio56918 manager's. A CANCEL intent is handled on the main thread in
 * onStartCommand, and the worker checks the flags it sets.
 */
package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class Radio56919_PlaylistManager extends IntentService
{
	private static final String PREFS_NAME							= "com.mivorio.dev315366.app339320.Radio56919.PlaylistManager";
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, computed in int without overflow, and the max age used
	 * when EXTRA_MAX_AGE is absent from a LOAD intent.
	 */
	private static final long DEFAULT_MAX_AGE						= 24 * 3600 * 1000; // 24 hour
	private static final String BROADCAST_PREFIX					= "com.mivorio.dev315366.app339320.Radio56919.PlaylistManager.broadcast";
	/**
	 * Shared across all instances and package callers of this class and kept between service runs
	 * in the same process; LOAD and EXPAND successes overwrite it.
	 */
	private static Playlist currentPlaylist;
	
	public static final String BROADCAST_PLAYLIST_LOADED			= BROADCAST_PREFIX + ".PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED		= BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED			= BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED				= BROADCAST_PREFIX + ".PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR						= BROADCAST_PREFIX + ".ERROR";
	
	private static final String ACTION_PREFIX						= "com.mivorio.dev315366.app339320.Radio56919.PlaylistManager.action";
	public static final String ACTION_LOAD							= ACTION_PREFIX + ".LOAD";
	public static final String ACTION_EXPAND						= ACTION_PREFIX + ".EXPAND";
	public static final String ACTION_SAVE							= ACTION_PREFIX + ".SAVE";
	public static final String ACTION_CANCEL						= ACTION_PREFIX + ".CANCEL";

	/**
	 * This prefix has no station name, so these extra keys are identical to those of the
	 * Radio56918 manager.
	 */
	private static final String EXTRA_PREFIX						= "com.mivorio.dev315366.app339320.PlaylistManager.extra";
	public static final String EXTRA_FILENAME						= EXTRA_PREFIX + ".FILENAME";
	public static final String EXTRA_MAX_AGE						= EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS							= EXTRA_PREFIX + ".STATUS";
	public static final String EXTRA_FILES_RES_ID					= EXTRA_PREFIX + ".FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID					= EXTRA_PREFIX + ".TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID			= EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID				= EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING			= EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID					= EXTRA_PREFIX + ".PLAYLIST_ID";

	/**
	 * Preference key used by setStatus to write and readStatus to read the status name.
	 */
	private static final String PREF_STATUS							= "STATUS";
	/**
	 * Volatile because the worker thread writes these while onStartCommand and onDestroy read or
	 * modify them on the main thread.
	 */
	private volatile PlaylistStatus status							= PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile fileStore;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;
	
	
	public Radio56919_PlaylistManager()
	{
		super("Radio56919_PlaylistManager");
	}
	
	
	/* package */ static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	
	/**
	 * A playlist is returned only for an uncancelled, unfailed load no older than max_age; every
	 * other outcome returns null with the cause in status. Example: max_age 3,600,000 and a file
	 * written 1,800,000 ms ago gives age 1,800,000, so FRESH and the playlist is returned; at
	 * 4,000,000 ms it would be STALE.
	 */
	private Playlist loadPlaylist( final String filename, final long max_age )
	{
		Playlist playlist = null;
		fileStore = new PlaylistFile();
		if( fileStore != null )
		{
			try
			{
				// Read before load so the time the load itself takes is not counted toward the
				// file's age.
				final long now = System.currentTimeMillis();
				fileStore.load( this, filename );
				if( !fileStore.isCancelled() && !fileStore.isFailed() )
				{ // Load neither cancelled nor failed; check the file's age (max_age <= 0 disables the check).
					final long age = now - fileStore.timestamp;
					if( max_age > 0 && (age < 0 || age > max_age) )
					{
						setStatus( PlaylistStatus.STALE );
					}
					else
					{
						playlist = fileStore.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					}
				}
			}
			catch( final java.io.FileNotFoundException fileNotFoundException )
			{
				setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch( final java.io.IOException ioException )
			{
				ioException.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return playlist;
	}

	
	/* package */ static PlaylistStatus readStatus( final ContextWrapper context )
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
		if( prefs != null && prefs.contains( PREF_STATUS ) )
		{
			result = PlaylistStatus.valueOf( prefs.getString( PREF_STATUS, PlaylistStatus.UNKNOWN.name() ) );
		}
		return result;
	}
	
	
	/* package */ static void setCurrentPlaylist( final Playlist playlist )
	{
		Radio56919_PlaylistManager.currentPlaylist = playlist;
	}
	
	
	/**
	 * A null playlist, a null or empty filename, or an IOException all lead to ERROR_SAVING and an
	 * error broadcast. Success sets SAVED and broadcasts PLAYLIST_SAVED with the filename.
	 */
	private void savePlaylist( final Playlist playlist, final String filename )
	{
		boolean result = false;
		if( playlist != null && filename != null && !"".equals(filename) )
		{ // Precondition fulfilled: playlist and filename ready to save file.
			// SAVING must be in place before the write so onDestroy does not cancel this
			// fileStore.
			setStatus( PlaylistStatus.SAVING );
			fileStore = new PlaylistFile( playlist );
			if( fileStore != null )
			{
				try
				{
					fileStore.save( this, filename );
					result = true;
					setStatus( PlaylistStatus.SAVED );
					final Intent intent = new Intent();
					intent.setAction( BROADCAST_PLAYLIST_SAVED );
					intent.addCategory( Intent.CATEGORY_DEFAULT );
					intent.putExtra( EXTRA_FILENAME, filename );
					sendBroadcast( intent );
				}
				catch( final java.io.IOException ioException )
				{
					ioException.printStackTrace();
				}
			}
		}

		if( !result )
		{
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
		}
	}

	
	/**
	 * commit writes synchronously, so the persisted value is visible to readStatus as soon as this
	 * returns.
	 */
	private void setStatus( final PlaylistStatus status )
	{
		this.status = status;
		final SharedPreferences prefs = getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
		if( prefs != null )
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if( editor != null )
			{	
				editor.putString( PREF_STATUS, status.name() );
				editor.commit();
			}
		}
	}

	
	/**
	 * Reports the status currently held in the field, so setStatus has to run first. The filename
	 * and playlist id are added only when non-null.
	 */
	private void broadcastError( final String filename, final String playlistId )
	{
		final Intent intent = new Intent();
		intent.setAction( BROADCAST_ERROR );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( EXTRA_STATUS, status.name() );
		if( filename != null )
		{
			intent.putExtra( EXTRA_FILENAME, filename );
		}
		if( playlistId != null )
		{
			intent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		}
		sendBroadcast( intent );
	}

	
	/* package */ static boolean isExpanding( final ContextWrapper context )
	{
		return readStatus( context ) == PlaylistStatus.EXPANDING;
	}

	
	/* package */ static boolean isLoading( final ContextWrapper context )
	{
		// EXPANDING makes both isLoading and isSaving return true.
		final PlaylistStatus status = readStatus( context );
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	
	/* package */ static boolean isSaving( final ContextWrapper context )
	{
		final PlaylistStatus status = readStatus( context );
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	
	/**
	 * A pending or running fileStore is cancelled only when status is not SAVING; a pending or
	 * running expander is cancelled whatever the status.
	 */
	@Override
	public void onDestroy()
	{
		if( status != PlaylistStatus.SAVING )
		{ // Don't cancel saving operations
			if( fileStore != null )
			{
				if( fileStore.isPending() || fileStore.isRunning() )
				{ // Task isn't complete yet.
					fileStore.state = TaskState.CANCELLED;
				}
			}
		}
		if( expander != null )
		{
			if( expander.isPending() || expander.isRunning() )
			{ // Task isn't complete yet.
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	
	/**
	 * Handles one queued intent at a time on the worker thread. Each branch records an in-progress
	 * status before working and a final status before broadcasting.
	 */
	@Override
	protected void onHandleIntent( final Intent intent )
	{
		if( intent != null )
		{
			final String action = intent.getAction();
			if( ACTION_LOAD.equals( action ) )
			{ // Load existing playlist file.
				setStatus( PlaylistStatus.LOADING );
				final String filename = intent.getStringExtra( EXTRA_FILENAME );
				final long max_age = intent.getLongExtra( EXTRA_MAX_AGE, DEFAULT_MAX_AGE );
				if( filename != null && !"".equals(filename) )
				{ // Precondition fulfilled: filename to load exists.
					final Playlist playlist = loadPlaylist( filename, max_age );
					// The cancel flags are read after loadPlaylist returns, since onStartCommand
					// may have set them on the main thread during the load.
					if( !cancelled && (fileStore == null || !fileStore.isCancelled()) && (expander == null || !expander.isCancelled()) )
					{ // Load or expand task wasn't cancelled. So broadcast appropriate message.
						if( playlist == null )
						{ // Couldn't load playlist.
							// NOT_LOADED carries the status left by loadPlaylist, for example
							// NOT_FOUND for a missing file or STALE for an old one.
							final Intent broadcast_intent = new Intent();
							broadcast_intent.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
							broadcast_intent.addCategory( Intent.CATEGORY_DEFAULT );
							broadcast_intent.putExtra( EXTRA_STATUS, status.name() );
							broadcast_intent.putExtra( EXTRA_FILENAME, filename );
							sendBroadcast( broadcast_intent );
						}
						else if( playlist != null )
						{ // Successfully loaded playlist.
							final Intent broadcast_intent = new Intent();
							broadcast_intent.setAction( BROADCAST_PLAYLIST_LOADED );
							broadcast_intent.addCategory( Intent.CATEGORY_DEFAULT );
							// Only this successful path replaces the shared playlist; NOT_LOADED
							// and cancelled loads leave the previous one in place.
							currentPlaylist = playlist;
							broadcast_intent.putExtra( EXTRA_FILENAME, filename );
							sendBroadcast( broadcast_intent );
						}
					}
					else
					{ // Service, load or expand task was cancelled.
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					}
				}
				else
				{ // Precondition failed: filename to load not provided..
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}
			}
			else if( ACTION_EXPAND.equals(action) )
			{ // Expand existing playlist (add more tracks).
				setStatus( PlaylistStatus.EXPANDING );
				final Playlist playlist = currentPlaylist;
				if( playlist != null )
				{
					final String playlistId = playlist.getId();
					// Missing resource ids default to 0; all four are looked up with
					// getStringArray below.
					final int filesRes = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
					final int titlesRes = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
					final int descriptionsRes = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
					final int trackTypesRes = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
					final String saveFilename = intent.getStringExtra( EXTRA_FILENAME );
					// Only an empty filename disables saving. When the filename is null and the
					// save flag is true, the later savePlaylist call fails with ERROR_SAVING.
					final boolean save = "".equals(saveFilename) ? false : intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
					Playlist expandedPlaylist = null;
					if( cancelled )
					{ // Expanding playlist cancelled.
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlist.getId() );
						return;
					}
					else if( playlist != null )
					{ // Precondition fulfilled: OK to expand playlist.
						final Resources resources = getResources();
						if( resources != null )
						{ // Precondition fulfilled: OK to expand playlist.
							// Built from the current playlist's id and name plus its tracks,
							// flags, position and options, with the resource tracks appended by
							// addTracks before build.
							expander = new PlaylistBuilder( playlist.getId(), playlist.getName() );
							if( expander != null )
							{
								final String[] files = resources.getStringArray( filesRes );
								final String[] titles = resources.getStringArray( titlesRes );
								final String[] descriptions = resources.getStringArray( descriptionsRes );
								final String[] trackTypes = resources.getStringArray( trackTypesRes );
								expandedPlaylist = expander.setTracks( playlist.getTracks() ).with( playlist.getFlags() ).with( playlist.getPosition() ).with( playlist.getOptions() )
													.addTracks( files, titles, descriptions, trackTypes ).build();
							}
						}
					}
	
					// The cancel test runs first, so a cancelled build is reported as
					// CANCELLED_EXPANDING even if it also returned null.
					if( expander != null && expander.isCancelled() )
					{ // Expand task was cancelled.
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistId );
					}
					else if( expandedPlaylist == null )
					{ // Couldn't build playlist.
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, playlistId );
					}
					else
					{ // Successfully expanded playlist.
						setStatus( PlaylistStatus.EXPANDED );
						if( expandedPlaylist != null )
						{
							final Intent broadcast_intent = new Intent();
							broadcast_intent.setAction( BROADCAST_PLAYLIST_EXPANDED );
							broadcast_intent.addCategory( Intent.CATEGORY_DEFAULT );
							// Assigned before sending, so a receiver that reads getCurrentPlaylist
							// on PLAYLIST_EXPANDED gets the expanded playlist.
							currentPlaylist = expandedPlaylist;
							broadcast_intent.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.getId() );
							sendBroadcast( broadcast_intent );
						}
						// A save here moves status from EXPANDED to SAVING, then to SAVED or
						// ERROR_SAVING, and sends its own broadcast.
						if( save )
						{ // Save new playlist to disk.
							savePlaylist( expandedPlaylist, saveFilename );
						}
					}
				}
				else
				{ // Error; cached playlist not found.
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			}
			else if( ACTION_SAVE.equals(action) )
			{ // Save existing playlist.
				// SAVING is recorded at once, before savePlaylist checks that a current playlist
				// and filename exist.
				setStatus( PlaylistStatus.SAVING );
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra( EXTRA_FILENAME );
				savePlaylist( playlist, filename );
			}
			else if( ACTION_CANCEL.equals(action) )
			{ // Cancel current expanding/saving task.
				// Nothing; cancelling is handled in onStartCommand.
			}
		}
	}
	
	
	/**
	 * Called on the main thread for each incoming intent before queueing, which is what lets
	 * CANCEL interrupt work already under way. It cancels fileStore even while saving, which
	 * onDestroy does not.
	 */
	@Override
	public int onStartCommand( final Intent intent, final int flags, final int startId )
	{
		if( intent != null )
		{
			final String action = intent.getAction();
			if( ACTION_CANCEL.equals(action) )
			{ // Cancel service.
				cancelled = true;
				if( fileStore != null )
				{ // Cancel loading/saving task.
					fileStore.state = TaskState.CANCELLED;
				}
				if( expander != null )
				{ // Cancel expanding task.
					expander.cancel();
				}
				stopSelf();
			}
		}
		// CANCEL intents go to the superclass too; onHandleIntent ignores them.
		return super.onStartCommand( intent, flags, startId );
	}
}
