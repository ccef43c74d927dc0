/*
 * Runs playlist load, expand and save jobs as a background service: callers send intents with one
 * of four actions, onHandleIntent handles them one at a time on the worker thread, and outcomes go
 * out as broadcasts in the default category. A loaded or expanded playlist is kept in the static
 * currentPlaylist, so an expand or save only has input after a load or a setCurrentPlaylist call
 * has filled it. Each phase records its PlaylistStatus both in the status field and in private
 * shared preferences, which is what the static readStatus-based helpers query from other
 * components. Cancellation arrives through onStartCommand on the main thread and is passed to the
 * worker through the volatile fields.
 */
package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio56933_PlaylistManager extends IntentService {

    /**
     * Preferences file holding the persisted status; setStatus writes it and readStatus reads it,
     * so both must use this same name for outside queries to see what the worker recorded.
     */
    private static final String PREFS_NAME ="com.mivorio.dev315366.app339320.Radio56933.PlaylistManager";

    /**
     * Actions handled in onHandleIntent; the cancel action does its work in onStartCommand before
     * the intent ever reaches the queue.
     */
    private static final String INTENT_ACTION_LOAD_PLAYLIST       = "com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.action.LOAD";
    private static final String INTENT_ACTION_EXPAND_PLAYLIST     = "com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.action.EXPAND";
    private static final String INTENT_ACTION_SAVE_PLAYLIST       = "com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.action.SAVE";
    private static final String INTENT_ACTION_CANCEL_PLAYLIST     = "com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions sent back to listeners; every failure, cancellation included, uses the
     * single ERROR action and is told apart only by the status name in the STATUS extra.
     */
    private static final String INTENT_BROADCAST_PLAYLIST_LOADED     = "com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String INTENT_BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String INTENT_BROADCAST_PLAYLIST_EXPANDED   = "com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String INTENT_BROADCAST_PLAYLIST_SAVED      = "com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String INTENT_BROADCAST_ERROR               = "com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys used both on incoming intents and on outgoing broadcasts; unlike the action names
     * they carry no per-class prefix.
     */
    private static final String INTENT_EXTRA_FILENAME           = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME";
    private static final String INTENT_EXTRA_MAX_AGE_MILLISECS  = "com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String INTENT_EXTRA_FILES_RES_ID       = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID";
    private static final String INTENT_EXTRA_TITLES_RES_ID      = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID";
    private static final String INTENT_EXTRA_DESCRIPTIONS_RES_ID= "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String INTENT_EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String INTENT_EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String INTENT_EXTRA_PLAYLIST_ID        = "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID";
    private static final String INTENT_EXTRA_STATUS             = "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS";

    /**
     * Key under which setStatus stores the enum constant's name.
     */
    private static final String PREF_KEY_STATUS                 = "STATUS";

    /**
     * Last status set by this instance; broadcastError copies it into the error broadcast, so it
     * must be updated before each such broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Written on the main thread by a cancel intent and read by the worker thread, hence volatile;
     * nothing in this class resets it, so it stays true for the rest of this instance.
     */
    private volatile boolean cancelled = false;

    /**
     * File task of the most recent load or save, kept in a field so onStartCommand and onDestroy
     * can flag it cancelled from the main thread.
     */
    private volatile PlaylistFile fileStore;

    /**
     * Builder of the most recent expand, kept so onStartCommand or onDestroy can cancel it while
     * it runs.
     */
    private volatile PlaylistBuilder expander;

    // Playlist atual, compartilhada entre as chamadas do serviço
    private static Playlist currentPlaylist;



    public Radio56933_PlaylistManager() {
        super("Radio56933_PlaylistManager");
    }


    /**
     * Returns whatever the last successful load or expand, or a setCurrentPlaylist call, stored;
     * null until one of these has happened in this process.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Opens the file first and reads its content only when it is young enough, returning null
     * otherwise. With the default limit of 86,400,000 ms, a file stamped 90,000,000 ms ago gives
     * STALE and no read, while one stamped 3,600,000 ms ago is read and marked FRESH; a file task
     * that ends cancelled or failed leaves status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMSec) {
        Playlist playlist = null;
        fileStore = new PlaylistFile();
        if(fileStore!=null) {
            try {
                // Taken before open so the age is measured from the moment loading began, not from
                // when opening finished.
                long now = System.currentTimeMillis();
                fileStore.open(this, filename);
                if(!fileStore.isCancelled() && !fileStore.isFailed())                 {
                    // A negative age means the stored timestamp lies in the future; the next check
                    // treats that as stale as well.
                    long age = (now - fileStore.timestamp);
                    // A maxAgeMSec of zero or less switches the age limit off, so any file that
                    // opens is read.
                    if (maxAgeMSec > 0 && (age < 0 || age > maxAgeMSec)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = fileStore.read(this); // Lê conteúdo do arquivo
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch(FileNotFoundException fnfe) {
                // A missing file is reported as NOT_FOUND instead of a load error; this catch has
                // to stay ahead of the IOException one because FileNotFoundException is its
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Lets components outside the service check progress through the persisted value; gives
     * UNKNOWN when no status has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(settings!=null&& settings.contains(PREF_KEY_STATUS)) {
            String statusName = settings.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf needs an exact constant name, and a stored string matching no PlaylistStatus
            // constant makes it throw IllegalArgumentException.
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename ends in ERROR_SAVING without touching storage; a
     * successful write ends in SAVED plus a SAVED broadcast carrying the filename; an IOException
     * ends in ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist==null || filename==null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            // Setting SAVING before the write means onDestroy leaves the file task unflagged while
            // the write is under way.
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistFile(playlist);
            if(fileStore==null) {
                return;
            }
            try {
                fileStore.write(this, filename);
                // Recorded before the broadcast so a listener that calls readStatus on receipt
                // already sees SAVED.
                setStatus(PlaylistStatus.SAVED);
                // Broadcast message
                Intent intent = new Intent();
                intent.setAction(INTENT_BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(INTENT_EXTRA_FILENAME, filename);
                sendBroadcast(intent);
            }
            catch(IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the field and the preferences together; commit writes synchronously, so once this
     * returns readStatus elsewhere sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(settings!=null) {
            SharedPreferences.Editor settingsEditor = settings.edit();
            if(settingsEditor!=null) {
                settingsEditor.putString(PREF_KEY_STATUS, status.name());
                settingsEditor.commit();
            }
        }
    }

    /**
     * Builds the ERROR broadcast from the current status field, adding filename and playlist id
     * only when they are non-null, so receivers must allow for either extra being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast message
        Intent intent = new Intent();
        intent.setAction(INTENT_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(INTENT_EXTRA_STATUS, status.name());
        if(filename != null) {
            intent.putExtra(INTENT_EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These helpers read the stored preference rather than the instance field, so they answer from
     * any component, not only the running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return PlaylistStatus.EXPANDING.equals(readStatus(context));
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (PlaylistStatus.LOADING.equals(status) || PlaylistStatus.EXPANDING.equals(status));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (PlaylistStatus.SAVING.equals(status) || PlaylistStatus.EXPANDING.equals(status));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // In any status but SAVING, a pending or running file task is flagged CANCELLED; while
        // saving it is left as it is.
        if(!PlaylistStatus.SAVING.equals(status)) {
            if (fileStore != null) {
                if (fileStore.isPending() || fileStore.isRunning()) {
                    fileStore.state = TaskState.CANCELLED;
                }
            }
        }

        // A builder that is pending or running is cancelled so an expansion does not outlive the
        // service.
        if(expander!=null) {
            if(expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time in arrival order, so a
        // save queued after a load sees the playlist that load stored.
        if (intent != null) {
            final String action = intent.getAction();
            if (INTENT_ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
                // Without a MAX_AGE_MILLISECS extra the limit is 24*60*60*1000 = 86,400,000 ms,
                // one day.
                final long maxAgeMSec = intent.getLongExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
                if(filename==null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMSec);
                    // Checked after loading because a cancel can arrive on the main thread while
                    // loadPlaylist runs; the expander test also catches a builder cancelled during
                    // an earlier expand in this instance.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // The NOT_LOADED broadcast carries the status loadPlaylist left, such as
                        // STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the file task
                        // reported failure without throwing.
                        if (playlist == null) {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(INTENT_BROADCAST_PLAYLIST_NOT_LOADED);
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            intentBroadcast.putExtra(INTENT_EXTRA_STATUS, status.name());
                            intentBroadcast.putExtra(INTENT_EXTRA_FILENAME, filename);
                            sendBroadcast(intentBroadcast);
                        } else {
                            // Broadcast message
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(INTENT_BROADCAST_PLAYLIST_LOADED);
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before sending so a receiver calling getCurrentPlaylist on
                            // receipt gets the new playlist.
                            currentPlaylist = playlist;
                            intentBroadcast.putExtra(INTENT_EXTRA_FILENAME, filename);
                            sendBroadcast(intentBroadcast);
                        }
                    }
                }
            } else if (INTENT_ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                // Expansion starts from the playlist left in currentPlaylist; with none,
                // ERROR_EXPANDING is broadcast carrying only the status.
                Playlist plist = currentPlaylist;
                if(plist==null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,null);
                } else {
                    String basePlistId = plist.getId();
                    // Each id defaults to 0 when the extra is absent; the four ids name the string
                    // arrays later handed to withTracks.
                    final int filesResId = intent.getIntExtra(INTENT_EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(INTENT_EXTRA_TITLES_RES_ID, 0);
                    final int descrResId = intent.getIntExtra(INTENT_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(INTENT_EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String outputFileName = intent.getStringExtra(INTENT_EXTRA_FILENAME);
                    // Saving afterwards needs SAVE_AFTER_EXPANDING set true and a filename that is
                    // not empty; a missing filename passes this test and is then turned away by
                    // savePlaylist with ERROR_SAVING.
                    final boolean saveAfter = (!"".equals(outputFileName) && intent.getBooleanExtra(INTENT_EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel received before the build starts ends the job here, leaving
                    // currentPlaylist untouched.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plist.getId());
                        return;
                    } else {
                        if (plist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The builder takes the base playlist's id and name, then copies
                                // its title, description, type and image before adding the tracks
                                // from the four arrays.
                                this.expander = new PlaylistBuilder(plist.getId(), plist.getName());
                                if (expander != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descrResId);
                                    String[] types = res.getStringArray(typesResId);
                                    expandedPlaylist = expander
                                            .withTitle(plist.getTitle())
                                            .with(plist.getDescription())
                                            .with(plist.getType())
                                            .with(plist.getImage())
                                            .withTracks(files, titles, descriptions, types)
                                            .build();
                                }
                            }
                        }
                    }
                    // A cancellation during the build takes precedence over any result, and a null
                    // result counts as an expansion error; both broadcasts carry the base id
                    // captured before building.
                    if (this.expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlistId);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Broadcast message
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction(INTENT_BROADCAST_PLAYLIST_EXPANDED);
                        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces currentPlaylist before the broadcast,
                        // which carries the id taken from the expanded playlist.
                        currentPlaylist = expandedPlaylist;
                        intentBroadcast.putExtra(INTENT_EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                        sendBroadcast(intentBroadcast);

                        // Saving runs only after the EXPANDED broadcast has gone out, so listeners
                        // see EXPANDED first and then SAVED or ERROR.
                        if (saveAfter) {
                            savePlaylist(expandedPlaylist, outputFileName);
                        }
                    }
                }

            } else if (INTENT_ACTION_SAVE_PLAYLIST.equals(action)) {
                // savePlaylist writes whatever currentPlaylist holds at this point in the queue;
                // with none it ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (INTENT_ACTION_CANCEL_PLAYLIST.equals(action)) {
                // O cancelamento efetivo é feito no onStartCommand
            }
        }
    }

    /**
     * Força finalização do serviço ao receber a ação de cancelamento
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while an
        // earlier job is still running rather than waiting its turn; the cancel intent is still
        // passed to super and reaches onHandleIntent, which ignores it.
        if (intent != null) {
            final String action = intent.getAction();
            if (INTENT_ACTION_CANCEL_PLAYLIST.equals(action)) {
                // The flag is raised before the task and builder are cancelled so the worker's
                // checks see it, and stopSelf then asks the system to stop the service, which
                // leads to onDestroy.
                cancelled = true;
                if(fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if(expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
