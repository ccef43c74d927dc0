/*
 * Runs playlist load, expand, save and cancel requests as an IntentService: onStartCommand
 * intercepts cancel requests on the main thread, while onHandleIntent works through the queued
 * intents one at a time on the worker thread. Each step records its PlaylistStatus both in the
 * volatile field and in private SharedPreferences, so the static queries getStatus, isLoading,
 * isExpanding and isBusy can read it from any component. Results go out as broadcasts carrying the
 * filename, playlist id or status name. A successful load or expand stores its playlist in the
 * static currentPlaylist, which expand and save read, so a load or setCurrentPlaylist must come
 * first.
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

public class Radio56929_PlaylistManager extends IntentService
{
  /**
   * Name of the private preferences file that holds the last status under the key STATUS; the
   * other manager class uses a different name, so each keeps its own status.
   */
  private static final String PREFS = "com.mivorio.dev315366.app339320.Radio56929.PlaylistManager";

  /**
   * Static, so it outlives any one service instance and is shared with callers of
   * getCurrentPlaylist; only a successful load or expand, or setCurrentPlaylist, replaces it.
   */
  private static Playlist currentPlaylist = null;
  /**
   * Volatile because the worker thread assigns these tasks while onStartCommand and onDestroy, on
   * the main thread, read and cancel them.
   */
  private volatile PlaylistFile playlistFile = null;
  private volatile PlaylistBuilder playlistBuilder = null;

  /**
   * Mirrors the value last written to preferences; broadcastError and the not-loaded broadcast
   * send its name, so it must be set before either is sent.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a cancel request and never reset, so it stays true for the rest of this service
   * instance.
   */
  private volatile boolean cancelled = false;

  /**
   * Reads the status from preferences rather than the field, so it works without a running
   * instance; with no saved value it returns UNKNOWN, and a saved name that is not a
   * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper ctx)
  {
    PlaylistStatus s = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    if (prefs != null)
    {
      if (prefs.contains("STATUS"))
      {
        String savedName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
        s = PlaylistStatus.valueOf(savedName);
      }
    }
    return s;
  }

  /**
   * Updates the field first, then persists the name with commit, which writes synchronously, so a
   * getStatus call made after this returns sees the new value.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    SharedPreferences prefs = this.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor edit = prefs.edit();
      if (edit != null)
      {
        edit.putString("STATUS", newStatus.name());
        edit.commit();
      }
    }
  }

  /**
   * Counts EXPANDING as loading too, so callers waiting on a load also wait while an expansion
   * runs.
   */
  static boolean isLoading(ContextWrapper ctx)
  {
    PlaylistStatus status = getStatus(ctx);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper ctx)
  {
    return (getStatus(ctx) == PlaylistStatus.EXPANDING);
  }

  /**
   * True while saving or expanding; LOADING is not counted here.
   */
  static boolean isBusy(ContextWrapper ctx)
  {
    PlaylistStatus status = getStatus(ctx);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  static Playlist getCurrentPlaylist() { return currentPlaylist; }
  static void setCurrentPlaylist(Playlist p) { currentPlaylist = p; }

  public Radio56929_PlaylistManager()
  {
    super("Radio56929_PlaylistManager");
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
  }

  @Override
  public void onDestroy()
  {
    // A save in progress is left alone so its write is not marked cancelled; a pending or running
    // read is marked CANCELLED.
    if (status != PlaylistStatus.SAVING)
    {
      if ((playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())) playlistFile.state = TaskState.CANCELLED;
    }
    // The builder is cancelled whatever the status, if it is still pending or running.
    if ((playlistBuilder != null) && (playlistBuilder.isPending() || playlistBuilder.isRunning()))  playlistBuilder.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      final String action = intent.getAction();
      // Load reads the file, checks its age, and broadcasts PLAYLIST_LOADED, PLAYLIST_NOT_LOADED
      // or ERROR.
      if (ACTION_LOAD.equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // The default of 86,400,000 ms (1000 × 60 × 60 × 24) fits in int before widening to long;
        // zero or a negative value turns off the age check in loadPlaylist.
        final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24); // Max age 24 hours by default.
        Playlist p = null;
        if ((filename != null) && (!"".equals(filename)))
        {
          p = loadPlaylist(filename, maxAge);
          // Cancellation outranks a result: even a loaded playlist is dropped and reported as
          // CANCELLED_LOADING if the flag or either task reports cancelled.
          if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((playlistBuilder != null) && playlistBuilder.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (p != null)
          {
            if (p != null)
            {
              Intent broadcastLoadedIntent = new Intent();
              broadcastLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The loaded playlist becomes current before the broadcast is sent, so receivers
              // calling getCurrentPlaylist see it.
              currentPlaylist = p;
              broadcastLoadedIntent.putExtra(EXTRA_FILENAME, filename);
              sendBroadcast(broadcastLoadedIntent);
            }
          }
          else
          {
            // No playlist was loaded; the current status tells why.
            Intent broadcastNotLoadedIntent = new Intent();
            broadcastNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Status is whatever loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING; it
            // stays LOADING if the file reported failure without throwing.
            broadcastNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastNotLoadedIntent);
          }
        }
        else
        {
          // A null or empty filename is rejected without reading anything.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if (ACTION_EXPAND.equals(action))
      {
        // Expand rebuilds the current playlist with tracks from four string-array resources, makes
        // the result current and can save it.
        setStatus(PlaylistStatus.EXPANDING);
        boolean savePlaylistAfterExpansion = false;
        Playlist p = null;
        Playlist current = currentPlaylist;
        String playlistID = null;
        String filename;
        if (current != null)
        {
          playlistID = current.getId();
          // All four resource extras are required: each defaults to 0 when absent, and 0 is never
          // a valid resource id, so getStringArray would throw Resources.NotFoundException.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes this test because "".equals(null) is false; savePlaylist then
          // rejects it with ERROR_SAVING and an error broadcast.
          savePlaylistAfterExpansion = ((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));


          // Checked before the builder is created; a cancel that arrives later is seen through
          // playlistBuilder.isCancelled below.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, current.getId());
            return;
          }
          else if (current != null)
          {
            Resources res = getResources();
            if (res != null)
            {
              // Kept in the field so onStartCommand and onDestroy can cancel it while build runs.
              playlistBuilder = new PlaylistBuilder(current.getId(), current.getTitle());
              if (playlistBuilder != null)
              {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);

                // Copies the current playlist's description, settings, items and extras into a
                // builder with the same id and title, then adds the resource tracks; the result
                // replaces the current playlist only if the checks below pass.
                p = playlistBuilder.setDescription(current.getDescription()).add(current.getSettings()).add(current.getItems())
                    .add(current.getExtras()).addTracks(files, titles, descriptions, trackTypes).build();
              }

            }
          }

          // Tested before p, so a cancelled build reports CANCELLED_EXPANDING whether or not it
          // returned a playlist.
          if ((playlistBuilder != null) && playlistBuilder.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistID);
          }
          else if (p != null)
          {
            setStatus(PlaylistStatus.EXPANDED);

            if (p != null)
            {
              Intent broadcastExpandedIntent = new Intent();
              broadcastExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcastExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = p;
              broadcastExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, p.getId());
              sendBroadcast(broadcastExpandedIntent);
            }
            // Saving comes after the expanded broadcast, so receivers get PLAYLIST_EXPANDED first
            // and the status then moves from EXPANDED to SAVING and on to SAVED or ERROR_SAVING.
            if (savePlaylistAfterExpansion)
            {
              savePlaylist(p, filename);
            }

          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistID);
          }
        }
        else
        {
          // With no current playlist to expand, the error broadcast carries only the status.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        // savePlaylist sets SAVING again itself; a null currentPlaylist or a missing filename ends
        // in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      }
      else if (ACTION_CANCEL.equals(action))
      {
        // Cancellation is handled in onStartCommand.
      }
    }
  }

  /**
   * Returns a playlist only when the file reads without being cancelled or failing and is fresh
   * enough; otherwise it returns null, and the status records the reason.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist p = null;
    playlistFile = new PlaylistFile();
    if (playlistFile != null)
    {
      try
      {
        // The time is taken before reading, so time spent reading does not count toward the age.
        long now = System.currentTimeMillis();
        playlistFile.readFromFile(this, filename);
        if (!(playlistFile.isCancelled() || playlistFile.isFailed()))
        {
          long age = now - playlistFile.timestamp;
          // With the default 86,400,000 ms, a timestamp 3,600,000 ms before now gives age
          // 3,600,000 and FRESH; one 90,000,000 ms old, or dated after now (negative age), gives
          // STALE.
          if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis)))
          {
            p = playlistFile.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
          else
          {
            setStatus(PlaylistStatus.STALE);
          }
        }
      }
      catch (FileNotFoundException e)
      {
        // FileNotFoundException is caught before its superclass IOException, so a missing file is
        // told apart from a read error.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return p;
  }

  /**
   * Writes p under filename and broadcasts PLAYLIST_SAVED; a null playlist, a null or empty
   * filename, or an IOException sets ERROR_SAVING and broadcasts an error with the filename.
   */
  private void savePlaylist(Playlist p, String filename)
  {
    if ((p != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replaces the field with a write task, which onDestroy does not cancel while the status is
      // SAVING.
      playlistFile = new PlaylistFile(p);
      if (playlistFile != null)
      {
        try
        {
          playlistFile.writeToFile(this, filename);
          setStatus(PlaylistStatus.SAVED);

          Intent broadcastSavedIntent = new Intent();
          broadcastSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
          broadcastSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastSavedIntent.putExtra(EXTRA_FILENAME, filename);
          sendBroadcast(broadcastSavedIntent);
        }
        catch (IOException e)
        {
          e.printStackTrace();

          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }
    else
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Adds filename and playlist id only when non-null; the status extra always comes from the field
   * at the moment of the call.
   */
  private void broadcastError(String filename, String playlistID)
  {
    Intent broadcastErrorIntent = new Intent();
    broadcastErrorIntent.setAction(BROADCAST_ERROR);
    broadcastErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastErrorIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) broadcastErrorIntent.putExtra(EXTRA_FILENAME, filename);
    if (playlistID != null) broadcastErrorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
    sendBroadcast(broadcastErrorIntent);
  }

  /**
   * Runs on the main thread as each intent arrives, before the intent waits in the worker queue,
   * so a cancel takes effect while earlier work is still running.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action))
      {
        cancelled = true;

        if (playlistFile != null)
        {
          playlistFile.state = TaskState.CANCELLED;
        }
        if (playlistBuilder != null)
        {
          playlistBuilder.cancel();
        }
        // stopSelf asks the system to stop the service, which leads to onDestroy; the cancel
        // intent is still passed on and queued, and onHandleIntent ignores it.
        this.stopSelf();
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Action and broadcast names include this class's name segment; the extra keys below do not, so
   * both manager classes use the same extra strings.
   */
  public static final String ACTION_LOAD = "com.mivorio.dev315366.app339320.Radio56929.PlaylistManager.action.LOAD";

  public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app339320.Radio56929.PlaylistManager.broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app339320.Radio56929.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

  /**
   * Read by load, expand and save, and echoed in the loaded, not-loaded, saved and error
   * broadcasts.
   */
  public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS";

//----------------------------------------------------------------------------

  public static final String ACTION_EXPAND = "com.mivorio.dev315366.app339320.Radio56929.PlaylistManager.action.EXPAND";

  public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app339320.Radio56929.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

  public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  /**
   * Honoured only when the filename extra is not empty.
   */
  public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

//----------------------------------------------------------------------------

  public static final String ACTION_SAVE = "com.mivorio.dev315366.app339320.Radio56929.PlaylistManager.action.SAVE";

  public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app339320.Radio56929.PlaylistManager.broadcast.PLAYLIST_SAVED";

  public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID";

//----------------------------------------------------------------------------

  public static final String ACTION_CANCEL = "com.mivorio.dev315366.app339320.Radio56929.PlaylistManager.action.CANCEL";

//----------------------------------------------------------------------------

  public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app339320.Radio56929.PlaylistManager.broadcast.ERROR";

  /**
   * Carries PlaylistStatus.name(), so receivers can convert it back with PlaylistStatus.valueOf.
   */
  public static final String EXTRA_STATUS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS";

}
