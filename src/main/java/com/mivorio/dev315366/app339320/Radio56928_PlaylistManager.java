/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a broadcast carrying the filename, playlist id or status name. A
 * successful load or expand stores its result in the static currentPlaylist, and later expand and
 * save requests read that playlist. So they only have data to work on after a successful load, or
 * after setCurrentPlaylist has been called. Every status change goes through setStatus, which also
 * commits the status name to a private SharedPreferences file that the static query methods read.
 * Cancel requests are acted on in onStartCommand on the calling thread, where they raise flags
 * that the worker checks after loading or building.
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

/**
 * An {@link IntentService} that loads, expands and saves playlists on a
 * separate handler thread and reports the results by broadcast.
 */
public class Radio56928_PlaylistManager extends IntentService {

	/**
	 * Request actions are compared with equals in onHandleIntent, so an intent whose action
	 * matches none of the four does nothing.
	 */
	private static final String ACTION_LOAD =
			"com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.action.LOAD";

	private static final String ACTION_SAVE =
			"com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.action.SAVE";

	private static final String ACTION_EXPAND =
			"com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.action.EXPAND";

	private static final String ACTION_CANCEL =
			"com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.action.CANCEL";

	/**
	 * The same keys are read from requests and written into reply broadcasts, so receivers use
	 * these strings to pull out the filename, status or playlist id.
	 */
	private static final String EXTRA_FILENAME =
			"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME";

	/**
	 * The value is in milliseconds, and zero or a negative value turns off the age test in
	 * loadPlaylist.
	 */
	private static final String EXTRA_MAX_AGE =
			"com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * These extras hold resource ids of string arrays that expansion appends as tracks, and each
	 * one defaults to 0 when absent.
	 */
	private static final String EXTRA_FILES_RES_ID =
			"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID =
			"com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * The private preferences file keeps the last committed status under the key SHP_PROP_STATUS.
	 */
	private static final String SHARED_PREFS_NAME =
			"com.mivorio.dev315366.app339320.Radio56928.PlaylistManager";

	private static final String SHP_PROP_STATUS = "STATUS";

	private static final String EXTRA_STATUS =
			"com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS";

	private static final String EXTRA_PLAYLIST_ID =
			"com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Error and not-loaded broadcasts also carry EXTRA_STATUS, holding the status name at the
	 * moment of sending.
	 */
	private static final String ACTION_PLAYLIST_SAVED =
			"com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private static final String ACTION_PLAYLIST_LOADED =
			"com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.broadcast.PLAYLIST_LOADED";

	private static final String ACTION_PLAYLIST_NOT_LOADED =
			"com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String ACTION_PLAYLIST_EXPANDED =
			"com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String ACTION_ERROR =
			"com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.broadcast.ERROR";

	/**
	 * The field is static, so it outlives a single service instance, and it holds the playlist
	 * that expand and save requests operate on.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * These fields are volatile because the worker thread assigns them while onStartCommand and
	 * onDestroy, on the main thread, read them to cancel the work in progress.
	 */
	private volatile PlaylistBuilder expander;
	private volatile PlaylistFile playlistStore;
	private volatile boolean cancelled = false;
	/**
	 * This is the in-memory copy of the last status passed to setStatus; broadcasts copy its name
	 * and onDestroy tests it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio56928_PlaylistManager() {
		// IntentService uses this name for the worker thread it creates.
		super("Radio56928_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a Playlist only when the read completed without cancel or failure and the data
	 * passes the age test, and returns null otherwise. NOT_FOUND and ERROR_LOADING come from
	 * exceptions and STALE comes from the age test. A cancelled or failed read sets no status
	 * here, so the caller's LOADING stays.
	 */
	private Playlist loadPlaylist( String filename, long maxAgeMillis ) {
		Playlist stored = null;
		// The store is assigned to the field before loading so that a cancel arriving meanwhile
		// can reach it.
		playlistStore = new PlaylistFile();
		if( null == playlistStore ) return stored;
		try {
			// The clock is read before loading, so time spent reading the file does not add to the
			// age.
			long currentTime = System.currentTimeMillis();
			playlistStore.load( this, filename );
			if( ! playlistStore.isCancelled() && ! playlistStore.hasFailed() ) {
				long age = currentTime - playlistStore.timestamp;
				// With the default limit of 86400000 ms, a file stamped 90000000 ms ago is STALE.
				// A timestamp ahead of the clock gives a negative age and is stale too. A
				// maxAgeMillis of 0 or less accepts any age.
				if( maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
					setStatus( PlaylistStatus.STALE );
				} else {
					stored = playlistStore.toPlaylist( this );
					setStatus( PlaylistStatus.FRESH );
				}
			}
		} catch( FileNotFoundException e ) {
			setStatus( PlaylistStatus.NOT_FOUND );
		} catch( IOException e ) {
			e.printStackTrace();
			setStatus( PlaylistStatus.ERROR_LOADING );
		}
		return stored;
	}

	/**
	 * Returns the status last committed by setStatus, possibly by an earlier instance, or UNKNOWN
	 * when none has been stored yet.
	 */
	static PlaylistStatus getStoredStatus( ContextWrapper context ) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences shp = context.getSharedPreferences(
				SHARED_PREFS_NAME, Context.MODE_PRIVATE );
		if( null != shp && shp.contains( SHP_PROP_STATUS )) {
			status = PlaylistStatus.valueOf( shp.getString(
					SHP_PROP_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Lets other components supply the playlist that a following expand or save request will use.
	 */
	static void setCurrentPlaylist( Playlist playlist ) {
		currentPlaylist = playlist;
	}

	private void savePlaylist( Playlist playlist, String filename ) {
		// Missing arguments are rejected before any file work, and the error broadcast includes
		// the filename only when it is not null.
		if( null == playlist || null == filename || "".equals( filename )) {
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
			return;
		}
		// SAVING is set here because the expand path arrives with status EXPANDED, and onDestroy
		// checks for SAVING before leaving the store alone.
		setStatus( PlaylistStatus.SAVING );
		playlistStore = new PlaylistFile( playlist );
		if( null == playlistStore ) return;
		try {
			playlistStore.save( this, filename );
			// The status is committed before the broadcast, so a receiver that queries
			// getStoredStatus already sees SAVED.
			setStatus( PlaylistStatus.SAVED );
			{
				Intent intent = new Intent();
				intent.setAction( ACTION_PLAYLIST_SAVED );
				intent.addCategory( Intent.CATEGORY_DEFAULT );
				intent.putExtra( EXTRA_FILENAME, filename );
				sendBroadcast( intent );
			}
		} catch( IOException e ) {
			e.printStackTrace();
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
		}
	}

	/**
	 * Using commit rather than apply writes the value synchronously. The persisted status is
	 * therefore in place before any broadcast that follows, keeping the static queries in step
	 * with what receivers are told.
	 */
	private void setStatus( PlaylistStatus status ) {
		this.status = status;
		SharedPreferences shp = getSharedPreferences(
				SHARED_PREFS_NAME, Context.MODE_PRIVATE );
		if( null != shp ) {
			SharedPreferences.Editor editor = shp.edit();
			if( null != editor ) {
				editor.putString( SHP_PROP_STATUS, status.name() );
				editor.commit();
			}
		}
	}

	/**
	 * Call this after setStatus, because EXTRA_STATUS is filled from the status field at this
	 * point.
	 */
	private void broadcastError( String filename, String playlistId ) {
		Intent intent = new Intent();
		intent.setAction( ACTION_ERROR );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( EXTRA_STATUS, status.name() );
		if( null != filename ) {
			intent.putExtra( EXTRA_FILENAME, filename );
		}
		if( null != playlistId ) {
			intent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		}
		sendBroadcast( intent );
	}

	/**
	 * Returns a value indicating whether given context is expanding.
	 * @param context The context to check.
	 * @return <code>true</code> if context is expanding.
     */
	static boolean isExpanding( ContextWrapper context ) {
		// The answer reflects the last persisted state, which need not belong to a request that is
		// still running.
		return getStoredStatus( context ) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns a value indicating whether given context is loading or
	 * expanding.
	 * @param context The context to check.
	 * @return <code>true</code> if context is loading or expanding.
     */
	static boolean isLoadingOrExpanding( ContextWrapper context ) {
		PlaylistStatus status = getStoredStatus( context );
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns a value indicating whether given context is saving or
	 * expanding.
	 * @param context The context to check.
	 * @return <code>true</code> if context is saving or expanding.
     */
	static boolean isSavingOrExpanding( ContextWrapper context ) {
		PlaylistStatus status = getStoredStatus( context );
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While saving, the store is not touched. Otherwise a pending or running load is marked
		// CANCELLED, which loadPlaylist sees through isCancelled.
		if( status != PlaylistStatus.SAVING ) {
			if( playlistStore != null &&
					( playlistStore.isPending() || playlistStore.isRunning() )) {
				// loading in progress - cancel loading
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if( expander != null &&
				( expander.isPending() || expander.isRunning())) {
			// expanding in progress - cancel expanding
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handles the load, expand and save actions. Requests are processed one
	 * at a time on the service's worker thread.
	 *
	 * @see IntentService
	 */
	protected void onHandleIntent( Intent intent ) {
		// Each branch first commits its in-progress status, so queries made while the request runs
		// see LOADING, EXPANDING or SAVING.
		if( intent != null ) {
			final String action = intent.getAction();
			if( ACTION_LOAD.equals( action )) {
				setStatus( PlaylistStatus.LOADING );
				final String filename =
						intent.getStringExtra( EXTRA_FILENAME );
				final long maxAgeMillis = intent.getLongExtra(
						EXTRA_MAX_AGE, 86400000L
						// default max age = 1 day
				);
				// An empty or missing filename ends the request before the file system is touched.
				if( filename == null || "".equals( filename )) {
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				} else {
					Playlist playlist = loadPlaylist( filename, maxAgeMillis );
					// Cancellation is tested before the result, so a playlist read just before a
					// cancel is discarded and not published.
					if( cancelled || playlistStore != null && playlistStore.isCancelled() || expander != null && expander.isCancelled()) {
						// cancelled loading or expanding
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					} else if( playlist != null ) {
						Intent reply = new Intent();
						reply.setAction( ACTION_PLAYLIST_LOADED );
						reply.addCategory( Intent.CATEGORY_DEFAULT );
						// Only a successful load replaces the shared playlist.
						currentPlaylist = playlist;
						reply.putExtra( EXTRA_FILENAME, filename );
						sendBroadcast( reply );
					} else {
						// The status extra tells receivers why nothing was loaded, for example
						// NOT_FOUND or STALE.
						Intent reply = new Intent();
						reply.setAction( ACTION_PLAYLIST_NOT_LOADED );
						reply.addCategory( Intent.CATEGORY_DEFAULT );
						reply.putExtra( EXTRA_STATUS, status.name() );
						reply.putExtra( EXTRA_FILENAME, filename );
						sendBroadcast( reply );
					}
				}
			} else if( ACTION_EXPAND.equals( action )) {
				final String playlistId;
				setStatus( PlaylistStatus.EXPANDING );
				// When no playlist is set, the request ends in ERROR_EXPANDING with no playlist id
				// in the error broadcast.
				Playlist playlist = currentPlaylist;
				if( playlist != null ) {
					playlistId = playlist.getId();
					int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0
					);
					int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0
					);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0
					);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0
					);
					String filename = intent.getStringExtra( EXTRA_FILENAME );
					// A null filename passes this empty-string test, but savePlaylist then rejects
					// it with ERROR_SAVING. The save flag defaults to false.
					boolean saveAfterExpanding = ! "".equals( filename ) &&
							intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
					// A cancel raised before building returns here, so no builder is created and
					// the shared playlist is unchanged.
					if( cancelled ) {
						// cancelled expanding
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlist.getId() );
						playlist = null;
						return;
					} else {
						Resources r = null;
						if( playlist != null ) {
							r = getResources();
						}
						if( r != null ) {
							// The builder keeps the id and type and is seeded with the current
							// title, description, image URL and tracks before the four resource
							// arrays are added. It is stored in the field first so a cancel can
							// reach it during the build.
							expander = new PlaylistBuilder( playlist.getId(), playlist.getType());
							if( expander != null ) {
								String[] files = r.getStringArray( filesResId );
								String[] titles = r.getStringArray( titlesResId );
								String[] descriptions = r.getStringArray(
										descriptionsResId );
								String[] trackTypes = r.getStringArray(
										trackTypesResId );
								playlist = expander.setTitle( playlist.getTitle() )
										.setDescription( playlist.getDescription()
										).setImageUrl( playlist.getImageUrl()
										).setTracks( playlist.getTracks()
										).addTracks( files, titles, descriptions, trackTypes ).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// This is checked after build, so a cancel that arrived while the builder ran
					// overrides its result.
					if( expander != null && expander.isCancelled() ) {
						// expanding was cancelled
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistId );
					} else if( playlist != null ) {
						setStatus( PlaylistStatus.EXPANDED );
						Intent reply = new Intent();
						reply.setAction( ACTION_PLAYLIST_EXPANDED );
						reply.addCategory( Intent.CATEGORY_DEFAULT );
						// The playlist is replaced before the broadcast, so a receiver calling
						// getCurrentPlaylist gets the expanded version.
						currentPlaylist = playlist;
						reply.putExtra( EXTRA_PLAYLIST_ID, playlist.getId());
						sendBroadcast( reply );
						// The save follows the EXPANDED broadcast, so receivers learn of the
						// expansion even if saving then fails.
						if( saveAfterExpanding ) {
							savePlaylist( playlist, filename );
						}
					} else {
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, playlistId );
					}
				} else {
					playlistId = null;
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, playlistId );
				}
			} else if( ACTION_SAVE.equals( action )) {
				// With no current playlist or filename, savePlaylist changes this status to
				// ERROR_SAVING.
				setStatus( PlaylistStatus.SAVING );
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra( EXTRA_FILENAME );
				savePlaylist( playlist, filename );
			} else if( ACTION_CANCEL.equals( action )) {
				// handled by onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// This runs when the intent arrives, before it reaches the worker queue, so a cancel acts
		// on a request already in progress.
		if( intent != null &&
				ACTION_CANCEL.equals( intent.getAction())) {
			cancelled = true;
			if( playlistStore != null ) {
				// Setting the state marks the store cancelled, and loadPlaylist and onHandleIntent
				// see this through isCancelled.
				playlistStore.state = TaskState.CANCELLED;
			}
			if( expander != null ) {
				expander.cancel();
			}
			// Asks for the service to stop; onDestroy then cancels any store or builder still
			// pending or running.
			stopSelf();
		}
		// The cancel intent is still passed on and queued, and onHandleIntent ignores it.
		return super.onStartCommand( intent, flags, startId );
	}
}
