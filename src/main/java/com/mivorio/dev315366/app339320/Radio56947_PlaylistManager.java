/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each outcome is reported as a broadcast, and progress is kept as a PlaylistStatus in private
 * SharedPreferences. LOAD reads a PlaylistFile for the FILENAME extra, checks its age against
 * MAX_AGE and, on success, puts the result into the static currentPlaylist. EXPAND and SAVE work
 * on that static playlist, so LOAD or setCurrentPlaylist must come first. EXPAND rebuilds the
 * playlist with a PlaylistBuilder from four string-array resources and can chain into a save.
 * CANCEL is acted on at once in onStartCommand on the main thread, through volatile fields the
 * worker checks.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio56947_PlaylistManager extends IntentService {
	
    /**
     * Request actions accepted by onHandleIntent. Each embeds the Radio56947 prefix, so they
     * differ from the actions Radio56948_PlaylistManager accepts.
     */
    private static final String ACTION_LOAD = 
            "com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = 
            "com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = 
            "com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.action.CANCEL";

	/**
	 * Reply actions, each sent with CATEGORY_DEFAULT. An expand with saving enabled can send an
	 * expanded broadcast followed by a second one from the save.
	 */
	private static final String ACTION_PLAYLIST_SAVED = 
	        "com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_LOADED = 
            "com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = 
            "com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = 
            "com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = 
            "com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys carry no radio prefix, so their text is the same in both managers. FILENAME_KEY
     * holds the radio id passed to PlaylistFile load and save, and it is echoed back in replies.
     */
    private static final String STATUS_KEY =
            "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS";
	private static final String TITLES_RES_ID =
            "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID";
    private static final String FILES_RES_ID =
            "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID =
            "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID =
            "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PLAYLIST_ID_KEY =
            "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID";
    private static final String FILENAME_KEY =
            "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME";
    private static final String MAX_AGE_KEY =
            "com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String SAVE_AFTER_EXPANDING_KEY =
            "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file and key that setStatus writes. readStatus repeats both strings as literals,
     * so a change here must be made there too.
     */
    private static final String PREFS_PLAYLIST_MANAGER = "com.mivorio.dev315366.app339320.Radio56947.PlaylistManager";
    private static final String PREFS_STATUS_KEY = "STATUS";

    /**
     * Static, so one playlist is shared by every instance and by callers of the accessors. LOAD
     * and EXPAND replace it on success, while EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    /**
     * Written by onStartCommand on the main thread and read on the worker thread, hence volatile.
     * Nothing in this class sets it back to false, so once it is set, later LOAD and EXPAND
     * requests in this instance report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the status, used when building broadcasts and by onDestroy. setStatus
     * keeps it equal to the stored value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Sets the field first and then persists the name with commit, which writes synchronously. A
     * readStatus call made right afterwards therefore sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_STATUS_KEY, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads from preferences rather than from a service instance, so any component with a
     * ContextWrapper can query it. Returns UNKNOWN when nothing has been stored yet. The stored
     * name goes back through valueOf, so it must be a constant name written by setStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56947.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, because an expand request can
     * end in a save (see doSave).
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }


	/**
	 * Puts the current status name into the broadcast, so callers set the status before calling.
	 * The radio id and playlist id extras are added only when non-null, so LOAD and SAVE report
	 * the former and EXPAND the latter.
	 */
	private void broadcastError(String radioId, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS_KEY, status.name());
        if (radioId != null)
            intent.putExtra(FILENAME_KEY, radioId);
		if (playlistId != null)
			intent.putExtra(PLAYLIST_ID_KEY, playlistId);
		sendBroadcast(intent);
	}

    /**
     * Held in fields so that onStartCommand and onDestroy, on the main thread, can cancel work
     * running on the worker thread. Load and save replace playlistStore, and an expand replaces
     * playlistExpander.
     */
    private volatile PlaylistFile playlistStore;
    private volatile PlaylistBuilder playlistExpander;


    /**
     * Returns the stored playlist only when it loaded and its age is within maxAge; a maxAge of
     * zero or less skips the age test. Otherwise it returns null with status STALE, NOT_FOUND or
     * ERROR_LOADING, or with status left at LOADING if the store ends cancelled or failed.
     */
    private Playlist loadPlaylist(String radioId, long maxAge) {
        Playlist playlist = null;
        playlistStore = new PlaylistFile();
        if (playlistStore != null) {
            try {
                // The time is taken before the load, so the load's own duration does not count
                // toward the age. Example: a timestamp 5000 ms before now with maxAge 86400000
                // gives fileAge 5000, which is FRESH. A timestamp after now gives a negative age,
                // which is STALE unless maxAge <= 0.
                long now = System.currentTimeMillis();
                playlistStore.load(this, radioId);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long fileAge = now - playlistStore.timestamp;
                    if (maxAge <= 0 || (fileAge >= 0 && fileAge <= maxAge)) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Refuses a null playlist, or a null or empty radio id, with ERROR_SAVING before touching
     * storage. On success it sets SAVED and sends PLAYLIST_SAVED with the radio id. An IOException
     * skips the early return and ends in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String radioId) {
        if (playlist == null || radioId == null || "".equals(radioId)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(radioId, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        playlistStore = new PlaylistFile(playlist);
        if (playlistStore == null)
            return;
        try {
            playlistStore.save(this, radioId);
            setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_SAVED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(FILENAME_KEY, radioId);
            sendBroadcast(intent);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(radioId, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Flags a pending or running file task as cancelled, except while status is SAVING, so an
     * ongoing save is not flagged. It also cancels an active builder.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING &&
                playlistStore != null &&
                (playlistStore.isPending() || playlistStore.isRunning()))
            playlistStore.state = TaskState.CANCELLED;
        if (playlistExpander != null &&
                (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    public Radio56947_PlaylistManager() {
		super("Radio56947_PlaylistManager");
	}

	/**
	 * Called on the worker thread for one queued intent at a time. CANCEL arrives here too but
	 * needs no work, because onStartCommand already handled it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the id is checked, so isLoading reports true at once.
                // When the max-age extra is absent, maxAge defaults to 86400000.
                setStatus(PlaylistStatus.LOADING);
                final String radioId = intent.getStringExtra(FILENAME_KEY);
                final long maxAge = intent.getLongExtra(MAX_AGE_KEY, 86400000L);
                Playlist localList = null;

                if (radioId == null || "".equals(radioId)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(radioId, null);
                }
                else {
                    localList = loadPlaylist(radioId, maxAge);
                    // Cancellation takes precedence over a loaded result. The flag, a cancelled
                    // store, or a builder left cancelled by an earlier expand in this instance all
                    // give CANCELLED_LOADING.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(radioId, null);
                    }
                    else if (localList != null) {
                        if (localList != null) {
                            Intent data = new Intent();
                            data.setAction(ACTION_PLAYLIST_LOADED);
                            data.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = localList;
                            data.putExtra(FILENAME_KEY, radioId);
                            sendBroadcast(data);
                        }
                    } else {
                        // Covers NOT_FOUND, STALE and ERROR_LOADING, and also a store that ended
                        // failed with status still LOADING. The status extra tells receivers which
                        // case occurred.
                        Intent data = new Intent();
                        data.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        data.addCategory(Intent.CATEGORY_DEFAULT);
                        data.putExtra(STATUS_KEY, status.name());
                        data.putExtra(FILENAME_KEY, radioId);
                        sendBroadcast(data);
                    }
                }
			}
			else if (ACTION_EXPAND.equals(action)) {
                // With no static playlist loaded, this request ends in ERROR_EXPANDING with
                // neither id in the broadcast.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist loaded = currentPlaylist;
				if (loaded != null) {
                    String playlistId = loaded.getId();
                    Playlist expanded = null;
                    // Each resource id defaults to 0 when its extra is absent. All four must name
                    // string-array resources, since each is passed straight to getStringArray.
                    final int filesId = intent.getIntExtra(FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    final String radioId = intent.getStringExtra(FILENAME_KEY);
                    // Saving afterwards needs the extra set to true and a radio id that is not
                    // empty. A null id passes this test, and savePlaylist then refuses it with
                    // ERROR_SAVING.
                    boolean doSave = (!"".equals(radioId) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_KEY, false));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loaded.getId());
					}
                    else if (loaded != null) {
						Resources res = getResources();
						if (res != null) {
                            // The builder starts from the loaded id and title, copies the
                            // description, link, image and existing tracks, and then appends
                            // tracks built from the four resource arrays.
                            playlistExpander = new PlaylistBuilder(loaded.getId(), loaded.getTitle());
							if (playlistExpander != null) {
								String[] urlsList = res.getStringArray(filesId);
								String[] titlesList = res.getStringArray(titlesId);
								String[] descriptionsList = res.getStringArray(descriptionsId);
                                String[] trackTypesList = res.getStringArray(trackTypesId);
								expanded = playlistExpander
                                        .setDescription(loaded.getDescription())
                                        .setLink(loaded.getLink())
                                        .setImageUrl(loaded.getImageUrl())
                                        .setTracks(loaded.getTracks())
                                        .addTracks(urlsList, titlesList, descriptionsList, trackTypesList)
                                        .build();
                            }
						}
					}
                    // The status test avoids a second cancel broadcast when the cancelled branch
                    // above has already sent one. A builder cancelled during build is reported
                    // here instead of its result.
                    if (status != PlaylistStatus.CANCELLED_EXPANDING && playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expanded != null) {
                        // The expanded playlist replaces the static one before the optional save.
                        // The save then writes the expanded version under the same radio id.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            Intent data = new Intent();
                            data.setAction(ACTION_PLAYLIST_EXPANDED);
                            data.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            data.putExtra(PLAYLIST_ID_KEY, expanded.getId());
                            sendBroadcast(data);
                        }
                        if (doSave)
                            savePlaylist(expanded, radioId);
                    }
                    else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        // Reached when nothing was built, for example when getResources returned
                        // null, and no cancellation has been reported.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the static playlist holds right now. If nothing was loaded,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist loaded = currentPlaylist;
				final String radioId = intent.getStringExtra(FILENAME_KEY);
				savePlaylist(loaded, radioId);
			}
			else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}

    /**
     * Runs on the main thread before the intent is queued, so CANCEL can interrupt a request still
     * executing on the worker. It raises the flag, cancels the store and builder, and stops the
     * service. The CANCEL intent is still handed to super, which queues it for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null)
                    playlistStore.state = TaskState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
