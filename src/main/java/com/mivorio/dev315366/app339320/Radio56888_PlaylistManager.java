/*
 * Runs queued playlist requests on an IntentService worker thread: LOAD reads a stored playlist
 * and checks its age, EXPAND appends tracks from string array resources to the current playlist,
 * and SAVE writes the current playlist to a file. Results go out as broadcasts, and the latest
 * PlaylistStatus is kept both in a field and in private shared preferences that the static helpers
 * read. The static currentPlaylist carries a playlist from one request to the next. CANCEL is
 * handled as soon as it arrives, in onStartCommand, not in the queue.
 */
package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio56888_PlaylistManager extends IntentService {

    /**
     * The one preferences file both setStatus and readStatus use, so the status outlives the
     * service instance.
     */
    private static final String PREFS = "com.mivorio.dev315366.app339320.Radio56888.PlaylistManager";


    /**
     * Volatile because the main thread cancels these in onStartCommand and onDestroy while the
     * worker thread runs onHandleIntent; each load or save replaces store.
     */
    private volatile PlaylistFile store;
    private volatile PlaylistBuilder expander;
    private volatile boolean cancelled;
    /**
     * Broadcast extras copy this field, not the preferences, so it must be updated first through
     * setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so EXPAND and SAVE can use a playlist loaded by an earlier request or handed in
     * through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Radio56888_PlaylistManager() {
        super("Radio56888_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * Gives back a playlist only for a successful, uncancelled load whose age passes the limit;
     * otherwise null, with status set to STALE, NOT_FOUND or ERROR_LOADING, or left unchanged when
     * the file reports cancel or failure. Example: max 3600000 and a timestamp 7200000 before now
     * give age 7200000, which exceeds the limit, so STALE and null; a max of 0 would accept it as
     * FRESH.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist playlist = null;
        store = new PlaylistFile();
        if (store != null) {
            try {
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.hasFailed()) {
                    long age = now - store.timestamp;
                    if (max_age_millisecs <= 0 || (age >= 0 && age <= max_age_millisecs)) {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Static so callers can poll without binding to the service; absent key means UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

	/**
	 * Only a non-null playlist and a non-empty filename reach the write. Success returns early
	 * after SAVED and PLAYLIST_SAVED; every other path ends in ERROR_SAVING and an ERROR broadcast
	 * carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistFile(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent playlistBroadcast = new Intent();
					playlistBroadcast.setAction("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlistBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					playlistBroadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(playlistBroadcast);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Field first, then a synchronous commit, so both the broadcasts and readStatus reflect the
	 * same state.
	 */
	private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * STATUS is always present; FILENAME and PLAYLIST_ID are added only when non-null, so
     * receivers must treat them as optional.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent playlistBroadcast = new Intent();
        playlistBroadcast.setAction("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.broadcast.ERROR");
        playlistBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        playlistBroadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS" , status.name());
        if (filename != null) {
            playlistBroadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlist_id != null) {
            playlistBroadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
        }
        sendBroadcast(playlistBroadcast);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Leaves a running save alone by checking for SAVING, but cancels any running or pending
        // expander.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isRunning() || store.isPending())) {
                store.state = TaskState.CANCELLED;
            }
        }
		if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                long max_age_millisecs = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist newPlaylist = loadPlaylist(filename, max_age_millisecs);
                    // Any sign of cancel, including a cancelled expander left from an earlier
                    // EXPAND, turns the result into CANCELLED_LOADING even if a playlist was read.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (newPlaylist != null) {
                        if (newPlaylist != null) {
                            Intent playlistBroadcast = new Intent();
                            playlistBroadcast.setAction("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Status stays FRESH from loadPlaylist; the playlist becomes the seed
                            // for EXPAND and the source for SAVE.
                            currentPlaylist = newPlaylist;
                            playlistBroadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME" , filename);
                            sendBroadcast(playlistBroadcast);
                        }
                    }
                    else {
                        // No playlist came back; STATUS gives the reason, or LOADING when the file
                        // failed without throwing.
                        Intent playlistBroadcast = new Intent();
                        playlistBroadcast.setAction("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistBroadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
                        playlistBroadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(playlistBroadcast);
                    }
                }
                else {
                    // Null or empty filenames are rejected before any file access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlistSeed = currentPlaylist;
                String playlist_id;
                if (playlistSeed != null) {
                    playlist_id = playlistSeed.getId();
                    // Resource ids of four string arrays describing the tracks to append; a
                    // missing extra gives 0.
                    int files_res_id = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles_res_id = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions_res_id = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int types_res_id = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filenameAfterExpanding = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                    // Example: a null filename makes the first test true, so with
                    // SAVE_AFTER_EXPANDING set the save is attempted and savePlaylist reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding =
                            !"".equals(filenameAfterExpanding) &&
                            intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist newPlaylist;
					// Checked before building so a cancel already received skips the resource
					// reads; the CANCELLED_EXPANDING status it sets stops a second report below.
					if (cancelled) {
						newPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistSeed.getId());
					} else if (playlistSeed != null) {
						Resources res = getResources();
						if (res != null) {
							// Seeds the builder with the current playlist's id, name, description,
							// date, image and tracks, then appends the resource tracks.
							expander = new PlaylistBuilder(playlistSeed.getId(), playlistSeed.getName());
							if (expander != null) {
								String[] files = res.getStringArray(files_res_id);
								String[] titles = res.getStringArray(titles_res_id);
								String[] descriptions = res.getStringArray(descriptions_res_id);
								String[] types = res.getStringArray(types_res_id);
								newPlaylist =
                                    expander.
                                    setDescription(playlistSeed.getDescription()).
                                    setDate(playlistSeed.getDate()).
                                    setImage(playlistSeed.getImage()).
                                    setTracks(playlistSeed.getTracks()).
                                    addTracks(files, titles, descriptions, types).
                                    build();
							} else {
								newPlaylist = null;
							}
						} else {
							newPlaylist = null;
						}
					} else {
						newPlaylist = null;
					}
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before the build.
                    }
                    else if (expander != null && expander.isCancelled()) {
                        // A cancel that reached the builder during build is reported with the
                        // seed's id.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                    else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            Intent playlistBroadcast = new Intent();
                            playlistBroadcast.setAction("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the seed before the optional save,
                            // which then sets SAVED or ERROR_SAVING.
                            currentPlaylist = newPlaylist;
                            playlistBroadcast.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID" , newPlaylist.getId());
                            sendBroadcast(playlistBroadcast);
                            if (saveAfterExpanding) {
                                savePlaylist(newPlaylist, filenameAfterExpanding);
                            }
                        }
                    }
                    else {
                        // Reached when resources were unavailable or the build produced no
                        // playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again and itself checks that currentPlaylist and the
                // filename are usable.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                    currentPlaylist,
                    intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME"));
            }
            else if("com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On the main thread, so cancel reaches the load, save or build in progress; stopSelf then
        // ends the service.
        if(intent != null && "com.mivorio.dev315366.app339320.Radio56888.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (store != null) {
                store.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent still enters the queue, where its branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
