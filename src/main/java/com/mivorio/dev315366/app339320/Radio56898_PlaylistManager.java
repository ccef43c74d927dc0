/*
 * Runs playlist jobs one at a time on an IntentService worker thread. LOAD reads a saved playlist
 * file and turns it away when its timestamp is outside a maximum age. EXPAND rebuilds the shared
 * current playlist with entries from four string-array resources and can save the result. SAVE
 * writes the current playlist to a named file. Progress is recorded in a volatile field and in a
 * private SharedPreferences file, so the static readStatus and is* helpers can answer through any
 * ContextWrapper. Outcomes are broadcast with a file name, playlist id or status name, and CANCEL
 * is acted on in onStartCommand by raising a flag that the handlers test after their blocking
 * calls.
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

public class Radio56898_PlaylistManager extends IntentService
{
    /**
     * Last status passed to setStatus. It is volatile because the worker thread writes it and
     * onDestroy reads it. It is also the status name sent in error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * File task for the current load or save, reassigned by each load and save. onStartCommand and
     * onDestroy use it to mark the task cancelled from outside the worker.
     */
    private volatile PlaylistFile storage;
    /**
     * Static, so every instance shares one playlist that persists after the service stops within
     * the same process. LOAD and EXPAND write it on the worker thread without synchronisation.
     */
    private static Playlist currentPlaylist;
    /**
     * Builder of the current EXPAND, kept so that cancellation can reach a build in progress.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared. Later LOAD and EXPAND jobs on this
     * instance therefore end as cancelled.
     */
    private volatile boolean cancelled;


    public Radio56898_PlaylistManager()
    {
        super("Radio56898_PlaylistManager");
    }


    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }


    /**
     * Returns a playlist only when the load finishes without cancellation or failure and the age
     * check passes; otherwise it returns null and sets a status describing the cause. Example:
     * with a maximum of 3,600,000 ms (one hour), a file saved 2 hours ago has an age of 7,200,000
     * ms and becomes STALE, and a timestamp later than now gives a negative age, which is STALE
     * too.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis)
    {
        Playlist r = null;

        storage = new PlaylistFile();

        if(storage != null)
        {
            try
            {
                // Time is taken before reading, so the duration of the load does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();

                storage.load(this, fileName);

                // When the task reports cancelled or failed without throwing, r stays null and the
                // status remains LOADING.
                if(!storage.isCancelled() && !storage.isFailed())
                {
                    long age = now - storage.timestamp;

                    // a non-positive max age accepts a playlist of any age
                    if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
                        setStatus(PlaylistStatus.STALE);
                    else
                    {
                        r = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch(FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return(r);
    }


    /**
     * Static so that callers can check progress without a bound service. It gives UNKNOWN until a
     * status has been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper cw)
    {
        PlaylistStatus r = PlaylistStatus.UNKNOWN;
        SharedPreferences sp;

        sp = cw.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager", Context.MODE_PRIVATE);

        if(sp != null)
        {
            // The stored string must name a PlaylistStatus constant, because Enum.valueOf throws
            // for any other text.
            if(sp.contains("STATUS"))
                r = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return(r);
    }


    static void setCurrentPlaylist(Playlist pl)
    {
        currentPlaylist = pl;
    }


    /**
     * Success broadcasts PLAYLIST_SAVED with the file name. A null playlist, a null or empty name,
     * or an IOException leads to ERROR_SAVING and an error broadcast carrying that name.
     */
    private void savePlaylist(Playlist playlist, String fileNamePart)
    {
        if(playlist != null && fileNamePart != null && !"".equals(fileNamePart))
        {
            setStatus(PlaylistStatus.SAVING);

            storage = new PlaylistFile(playlist);
            if(storage == null)
                return;

            try
            {
                storage.save(this, fileNamePart);
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", fileNamePart);
                sendBroadcast(intent);

                return;
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileNamePart, null);
    }


    /**
     * Sets the field and then commits synchronously, so readStatus reflects the change as soon as
     * this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        SharedPreferences sp = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager", Context.MODE_PRIVATE);

        if(sp != null)
        {
            SharedPreferences.Editor editor = sp.edit();
            if(editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }


    /**
     * The status name is always included. The file name and playlist id are included only when
     * non-null, so receivers must handle their absence.
     */
    private void broadcastError(String fileNamePart, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());

        if(fileNamePart != null)
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", fileNamePart);

        if(playlistId != null)
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        sendBroadcast(intent);
    }


    static boolean isExpanding(ContextWrapper cw)
    {
        return(readStatus(cw) == PlaylistStatus.EXPANDING);
    }


    static boolean isLoading(ContextWrapper cw)
    {
        PlaylistStatus status = readStatus(cw);
        // EXPANDING is reported as loading as well.
        return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }


    static boolean isSavingOrExpanding(ContextWrapper cw)
    {
        PlaylistStatus status = readStatus(cw);
        return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
    }


    @Override
    public void onDestroy()
    {
        // Cancels a pending or running file task unless the status is SAVING, so stopping the
        // service does not interrupt a save in progress.
        if(status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()))
            storage.state = TaskState.CANCELLED;

        if(expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null)
        {
            String action = intent.getAction();

            if("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                // The default age limit is 24 × 60 × 60 × 1000 = 86,400,000 ms, which is one day.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);

                if(fileName != null && !"".equals(fileName))
                {
                    Playlist pl = loadPlaylist(fileName, maxAgeMillis);

                    // Any one of the three signals marks the load as cancelled: the service flag,
                    // the file task's state or the builder's state.
                    if(!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled()))
                    {
                        if(pl != null)
                        {
                            if(pl != null)
                            {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is assigned before broadcasting, so a
                                // receiver calling getCurrentPlaylist sees the loaded one.
                                currentPlaylist = pl;
                                loadedIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(loadedIntent);
                            }
                        }
                        else
                        {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING
                            // after a failure that threw nothing.
                            loadedIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
                            loadedIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(loadedIntent);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
                else
                {
                    // Handles a missing or empty FILENAME extra without touching any file.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }
            else if("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist pl = currentPlaylist;
                if(pl != null)
                {
                    String playlistId = pl.getId();
                    Playlist tmp = null;
                    // All four resource ids are required, because the default of 0 is not a valid
                    // id for getStringArray.
                    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                    // A null file name still passes this test, since null is not equal to "".
                    // savePlaylist later rejects it with ERROR_SAVING.
                    boolean savePlaylist = !"".equals(fileName) && intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.getId());
                        return;
                    }
                    else
                    {
                        if(pl != null)
                        {
                            Resources res;

                            res = getResources();
                            if(res != null)
                            {
                                expander = new PlaylistBuilder(pl.getId(), pl.getName());
                                if(expander != null)
                                {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);

                                    // The built playlist carries over the current id, name,
                                    // tracks, type, description and image URL, and adds entries
                                    // built from the four resource arrays.
                                    tmp = expander.withTracks(pl.getTracks()).with(pl.getType()).with(pl.getDescription()).with(pl.getImageUrl()).withResources(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // A cancel during build() is detected here, and the built playlist is then
                    // discarded.
                    if(expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else
                    {
                        if(tmp != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);
                            pl = tmp;

                            if(pl != null)
                            {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before the broadcast, and the
                                // optional save writes the expanded playlist.
                                currentPlaylist = pl;
                                expandedIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
                                sendBroadcast(expandedIntent);
                            }

                            if(savePlaylist)
                                savePlaylist(pl, fileName);
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else
                {
                    // EXPAND needs a current playlist from an earlier LOAD or setCurrentPlaylist.
                    // Without one, the error broadcast has no file name and no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.action.SAVE".equals(action))
            {
                setStatus(PlaylistStatus.SAVING);

                // Saves whichever playlist is current when this intent is dequeued.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME"));
            }
            else if("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.action.CANCEL".equals(action)) ;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        int r = 0;

        if(intent != null)
        {
            String action = intent.getAction();

            if("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.action.CANCEL".equals(action))
            {
                // Runs on the caller's thread while the worker may be blocked, so a job in
                // progress sees cancellation without waiting behind it in the queue.
                cancelled = true;

                if(storage != null)
                    storage.state = TaskState.CANCELLED;

                if(expander != null)
                    expander.cancel();

                // Requests the service to stop, which leads to onDestroy.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued through the superclass. onHandleIntent ignores it when
        // it arrives.
        r = super.onStartCommand(intent, flags, startId);

        return(r);
    }
}
