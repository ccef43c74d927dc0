/*
 * Runs as a background IntentService that loads, expands and saves one in-memory playlist on
 * request, and reports each result by broadcast. Cancel requests are handled in onStartCommand on
 * the main thread, while onHandleIntent processes the other requests one at a time on the worker
 * thread. The volatile fields pass the cancel signal between those two threads. Each status change
 * is stored in a field and committed to private preferences, so static helpers can check progress
 * without a reference to the service.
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

public class Radio56892_PlaylistManager extends IntentService 
{
	// Requests - intents sent to the manager
	private static final String ACTION_CANCEL = "com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.action.CANCEL";
	/**
	 * Actions compared in onHandleIntent; the cancel action takes effect earlier, in
	 * onStartCommand.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.action.SAVE";
	private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// Responses - broadcast when the manager is done
	private static final String BROADCAST_CATEGORY = "android.intent.category.DEFAULT";
	/**
	 * All responses carry the default category, and error broadcasts include the current status
	 * name so receivers can tell which step failed.
	 */
	private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.broadcast.ERROR";
	private static final String INTENT_EXTRA_STATUS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS";
	private static final String INTENT_EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Private preferences file whose STATUS key mirrors the status field; the static predicates
	 * read it.
	 */
	private static final String PREF_FILE_KEY = "com.mivorio.dev315366.app339320.Radio56892.PlaylistManager";
	// Playlist data members
	private volatile PlaylistFile playlistFile;
	/**
	 * Holds the most recent expansion builder after it finishes, so later LOAD handling and
	 * onDestroy still check it.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Static, so the current playlist survives this service instance; EXPAND and SAVE both start
	 * from it.
	 */
	private static Playlist currentPlaylist = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Becomes true only through a cancel request and is never cleared, so it holds for the rest of
	 * this instance.
	 */
	private volatile boolean cancelled = false;
	// Constructor
	public Radio56892_PlaylistManager() 
	{
		super( "Radio56892_PlaylistManager" );
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Gives back a playlist only for a fresh, loaded file; otherwise returns null, with the reason
	 * in status, or with status still LOADING when the file task reports cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs )
	{
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		if ( playlistFile == null ) return null;

		try 
		{
			// Captured before the load, so age is measured from the start of the request.
			long currentTimestamp = System.currentTimeMillis();
			playlistFile.load(this, filename);

			if ( ! ( playlistFile.isCancelled() || playlistFile.isFailed() ) )
			{
				// Example: a limit of 86400000 and a file 90000000 ms old gives STALE, as does a
				// negative age; with a limit of zero or less the file is always accepted.
				long fileAge = currentTimestamp - playlistFile.timestamp;
				if ( ( maxAgeMillisecs > 0 ) && 
						( ( fileAge < 0 ) || ( fileAge > maxAgeMillisecs ) ) )
					setStatus( PlaylistStatus.STALE );
				else {
					playlist = playlistFile.getPlaylist(this);
					setStatus( PlaylistStatus.FRESH );
				}
			}
		} catch (FileNotFoundException e) {
			// A missing file gets its own NOT_FOUND status and no stack trace.
			setStatus( PlaylistStatus.NOT_FOUND );
		} catch (IOException e) {
			e.printStackTrace();
			setStatus( PlaylistStatus.ERROR_LOADING );
		} 
		return playlist;
	}

	/**
	 * Falls back to UNKNOWN when the preferences or the STATUS key are missing; needs only a
	 * context, not a running service.
	 */
	static PlaylistStatus getSavedStatus(ContextWrapper wrapper)
	{
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref =
				wrapper.getSharedPreferences(
						PREF_FILE_KEY, Context.MODE_PRIVATE  );
		if ( ( sharedPref != null ) && sharedPref.contains( "STATUS" ) )
		{
			currentStatus = PlaylistStatus.valueOf(
					sharedPref.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
		}
		return currentStatus;
	}
	
	static void setCurrentPlaylist( Playlist playlist )
	{
		currentPlaylist = playlist;
	}
	

	/**
	 * Ends with PLAYLIST_SAVED on success, or an ERROR_SAVING error broadcast when the playlist or
	 * name is missing or the write throws.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		if ( ( playlist == null ) || ( fileName == null ) ||
				( "".equals( fileName ) ) )
		{
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( fileName, null );
			return;
		}
		setStatus( PlaylistStatus.SAVING );
		// From here a cancel request targets this save task, though onDestroy skips it while
		// status is SAVING.
		playlistFile = new PlaylistFile(playlist );

		if ( playlistFile == null ) 
			return;

		try {
			playlistFile.save(this, fileName );
			setStatus( PlaylistStatus.SAVED );
			Intent saveIntent = new Intent();
			saveIntent.setAction( BROADCAST_PLAYLIST_SAVED );
			saveIntent.addCategory( BROADCAST_CATEGORY );
			saveIntent.putExtra( EXTRA_FILENAME, fileName );
			sendBroadcast( saveIntent );
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus( PlaylistStatus.ERROR_SAVING);
		broadcastError( fileName, null );
	}


	/**
	 * Updates the field before committing to preferences; commit is synchronous, so a static query
	 * made right after returns this value.
	 */
	private void setStatus( PlaylistStatus status )
	{
		this.status = status;
		SharedPreferences sharedPref =
				getSharedPreferences(
						PREF_FILE_KEY, Context.MODE_PRIVATE  );
		if ( sharedPref == null ) return;
		SharedPreferences.Editor statusEditor = sharedPref.edit();
		if ( statusEditor == null ) return;
		statusEditor.putString( "STATUS", status.name() );
		statusEditor.commit();
	}

	/**
	 * Uses the status field as it stands, so callers set the status first; the filename and id
	 * extras are added only when present.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent resultIntent = new Intent();
		resultIntent.setAction(BROADCAST_ERROR);
		resultIntent.addCategory( BROADCAST_CATEGORY );
		resultIntent.putExtra( INTENT_EXTRA_STATUS, status.name() );

		if ( fileName != null )
			resultIntent.putExtra( EXTRA_FILENAME, fileName );

		if ( playlistId != null )
			resultIntent.putExtra( INTENT_EXTRA_PLAYLIST_ID, playlistId );

		sendBroadcast(resultIntent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return ( getSavedStatus( contextWrapper )
				== PlaylistStatus.EXPANDING );
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus savedStatus = getSavedStatus( contextWrapper );
		return ( ( savedStatus == PlaylistStatus.LOADING ) ||
				( savedStatus == PlaylistStatus.EXPANDING ) );
	}

	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus savedStatus = getSavedStatus( contextWrapper );
		return ( ( savedStatus == PlaylistStatus.SAVING ) ||
				( savedStatus == PlaylistStatus.EXPANDING ) );
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override 
	public void onDestroy()
	{
		// Leaves a file task alone during SAVING, otherwise cancels it by setting its state, and
		// cancels any pending or running builder.
		if ( ( status != PlaylistStatus.SAVING ) &&
				(playlistFile != null ) && ( playlistFile.isPending() || playlistFile.isRunning() ) )
			playlistFile.state = TaskState.CANCELLED;

		if ( ( expander != null ) && ( expander.isPending() || expander.isRunning() ) )
			expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			if ( ACTION_LOAD.equals( action ) ) 
			{
				setStatus( PlaylistStatus.LOADING );
				final String fileName = intent.getStringExtra( EXTRA_FILENAME );
				// defaults to one day
				final long maxAgeMillisecs = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 
						86400000L );

				// A missing or empty filename fails immediately with ERROR_LOADING, without a load
				// attempt.
				if ( ( fileName == null ) || "".equals( fileName ) )
				{
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( fileName, null );
					return;
				}
				Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs );

				// Checked after the load returns, so a cancel during the load yields
				// CANCELLED_LOADING even with a playlist in hand; expander may be left over from
				// an earlier expansion.
				if ( cancelled || 
						( ( playlistFile != null ) && playlistFile.isCancelled() ) ||
						( ( expander != null ) && expander.isCancelled() ) )
				{
					setStatus( PlaylistStatus.CANCELLED_LOADING );
					broadcastError( fileName, null );
				} else if ( playlist == null ) 
				{
					// Reached with STALE, NOT_FOUND, ERROR_LOADING or a LOADING that never
					// changed, which the status extra passes on.
					Intent resultIntent = new Intent();
					resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					resultIntent.addCategory(BROADCAST_CATEGORY);
					resultIntent.putExtra(INTENT_EXTRA_STATUS, status.name());
					resultIntent.putExtra( EXTRA_FILENAME, fileName );
					sendBroadcast(resultIntent);
				} else if ( playlist != null ) 
				{
					// current playlist
					Intent resultIntent = new Intent();
					resultIntent.setAction( BROADCAST_PLAYLIST_LOADED );
					resultIntent.addCategory(BROADCAST_CATEGORY);
					// The playlist is made current before the broadcast, so receivers can read it
					// with getCurrentPlaylist.
					currentPlaylist = playlist;
					resultIntent.putExtra(EXTRA_FILENAME, fileName);
					sendBroadcast(resultIntent);
				} 

			} else if ( ACTION_EXPAND.equals( action ) )
			{
				setStatus( PlaylistStatus.EXPANDING );

				final Playlist playlistToExpand = currentPlaylist;
				int filesResId = 0,
				titlesResId = 0,
				descriptionsResId = 0,
				trackTypesResId = 0;
				boolean saveAfterExpanding = false;
				String filename = null;

				if ( playlistToExpand == null )
				{
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
					return;
				}
				String playlistToExpandId = playlistToExpand.getId();
				saveAfterExpanding = intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
				filename = intent.getStringExtra( EXTRA_FILENAME );
				filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
				titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
				descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
				trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
				// An empty filename counts as none and also cancels the save after expansion.
				if ( "".equals( filename ) )
				{
					filename = null;
					saveAfterExpanding = false;
				}
				// Expansion
				Playlist expandedPlaylist = null;
				if ( cancelled )
				{
					setStatus( PlaylistStatus.CANCELLED_EXPANDING );
					broadcastError( null, playlistToExpand.getId() );
					return;
				} else if ( playlistToExpand != null )
				{
					Resources resources = getResources();
					if ( resources != null )
					{
						expander = 
								new PlaylistBuilder( playlistToExpand.getId(), playlistToExpand.getName() );
						if ( expander != null )
						{
							// The ids come from the request extras, 0 when absent; each must
							// identify a string array resource.
							String[] files = resources.getStringArray( filesResId );
							String[] titles = resources.getStringArray( titlesResId );
							String[] descriptions = resources.getStringArray( descriptionsResId );
							String[] trackTypes = resources.getStringArray( trackTypesResId );

							// Copies the id, name, description, image, type and tracks of the
							// original, then adds tracks built from the four arrays.
							expandedPlaylist = 
									expander
									.setDescription( playlistToExpand.getDescription() )
									.setImageUrl( playlistToExpand.getImageUrl() )
									.setType( playlistToExpand.getType() )
									.setTracks( playlistToExpand.getTracks() )
									.addTracks( files, titles, descriptions, trackTypes ).build();
						}
					}
				}
				// A builder cancelled during build takes priority over its result and gives
				// CANCELLED_EXPANDING with the original id.
				if ( ( expander != null ) && expander.isCancelled() )
				{
					setStatus( PlaylistStatus.CANCELLED_EXPANDING );
					broadcastError( null, playlistToExpandId );
				} else if ( expandedPlaylist != null )
				{
					setStatus( PlaylistStatus.EXPANDED );
					// current playlist
					if ( expandedPlaylist != null )
					{
						Intent resultIntent = new Intent();
						resultIntent.setAction( BROADCAST_PLAYLIST_EXPANDED );
						resultIntent.addCategory(BROADCAST_CATEGORY);
						currentPlaylist = expandedPlaylist;
						resultIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, expandedPlaylist.getId() );
						sendBroadcast(resultIntent);
					}
					// The save follows the expanded broadcast, so EXPANDED arrives first; if the
					// flag is set without a filename, savePlaylist reports ERROR_SAVING.
					if ( saveAfterExpanding )
						savePlaylist(expandedPlaylist, filename );
				} else {
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					// Broadcast error expanding
					broadcastError( null, playlistToExpandId );
				}
			} else if ( ACTION_SAVE.equals( action ) )
			{
				setStatus( PlaylistStatus.SAVING );
				final Playlist playlistToSave = currentPlaylist;
				final String filename = intent.getStringExtra( EXTRA_FILENAME );
				savePlaylist(playlistToSave, filename);
			} else if ( ACTION_CANCEL.equals( action ) )
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Runs on the main thread before queuing, so the cancel flags reach work already underway
		// on the worker thread.
		if ( ( intent != null ) && ACTION_CANCEL.equals( intent.getAction() ) )
		{
			cancelled = true;
			if ( playlistFile != null )
				playlistFile.state = TaskState.CANCELLED;
			if ( expander != null )
				expander.cancel();
			// Requests the stop after flagging the tasks; onDestroy then cancels any task still
			// pending or running, except a file task during SAVING.
			stopSelf();
		}
		// The cancel intent is still handed to the superclass, so it is queued as well and does
		// nothing in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
