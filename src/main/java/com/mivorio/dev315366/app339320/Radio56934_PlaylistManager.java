/*
 * Carries out playlist load, expand and save jobs as a background service: each intent names one
 * of four actions, onHandleIntent processes them in turn on the worker thread, and results are
 * announced by broadcasts in the default category. The static currentPlaylist links the jobs,
 * since expand and save take their input from it after a load or a setCurrentPlaylist call has set
 * it. Every phase stores its PlaylistStatus in the status field and in this class's own
 * preferences file, which the static query helpers read from other components. A cancel intent is
 * acted on in onStartCommand on the main thread, reaching the worker through volatile fields.
 */
package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio56934_PlaylistManager extends IntentService {

    /**
     * Name of the preferences file for the persisted status; setStatus and readStatus must agree
     * on it for outside queries to see the worker's writes.
     */
    private static final String PREFS_NAME ="com.mivorio.dev315366.app339320.Radio56934.PlaylistManager";

    /**
     * Actions processed by onHandleIntent; the cancel action is acted on earlier, in
     * onStartCommand.
     */
    private static final String INTENT_ACTION_LOAD_PLAYLIST       = "com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.action.LOAD";
    private static final String INTENT_ACTION_EXPAND_PLAYLIST     = "com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.action.EXPAND";
    private static final String INTENT_ACTION_SAVE_PLAYLIST       = "com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.action.SAVE";
    private static final String INTENT_ACTION_CANCEL_PLAYLIST     = "com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.action.CANCEL";

    /**
     * Result broadcasts; all failures and cancellations share the ERROR action and differ only in
     * the status name placed in the STATUS extra.
     */
    private static final String INTENT_BROADCAST_PLAYLIST_LOADED     = "com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String INTENT_BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String INTENT_BROADCAST_PLAYLIST_EXPANDED   = "com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String INTENT_BROADCAST_PLAYLIST_SAVED      = "com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String INTENT_BROADCAST_ERROR               = "com.mivorio.dev315366.app339320.Radio56934.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys shared by incoming intents and outgoing broadcasts, without the per-class prefix
     * that the action names carry.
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
     * Preference key holding the name of the current status constant.
     */
    private static final String PREF_KEY_STATUS                 = "STATUS";

    /**
     * Most recent status of this instance; broadcastError reads it, so callers set it before
     * broadcasting an error.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set by onStartCommand on the main thread and polled by the worker thread, hence volatile; no
     * code here clears it, so it lasts for the rest of this instance.
     */
    private volatile boolean cancelled = false;

    /**
     * File task of the latest load or save, held so the main thread can flag it cancelled in
     * onStartCommand or onDestroy.
     */
    private volatile PlaylistFile fileStore;

    /**
     * Builder of the latest expand, held so the main thread can cancel it.
     */
    private volatile PlaylistBuilder expander;

    // Playlist atual, compartilhada entre as chamadas do serviço
    private static Playlist currentPlaylist;



    public Radio56934_PlaylistManager() {
        super("Radio56934_PlaylistManager");
    }


    /**
     * Returns what the last successful load or expand, or setCurrentPlaylist, stored; null before
     * any of these in this process.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Opens first and reads only when the file is within the age limit, otherwise returning null.
     * Under the default 86,400,000 ms limit, a timestamp 100,000,000 ms old yields STALE without a
     * read, and one 60,000 ms old is read and yields FRESH; a file task ending cancelled or failed
     * changes no status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMSec) {
        Playlist playlist = null;
        fileStore = new PlaylistFile();
        if(fileStore!=null) {
            try {
                // Captured before open so age counts from the start of loading.
                long now = System.currentTimeMillis();
                fileStore.open(this, filename);
                if(!fileStore.isCancelled() && !fileStore.isFailed())                 {
                    // A timestamp later than now gives a negative age, which the next condition
                    // treats as stale.
                    long age = (now - fileStore.timestamp);
                    // Zero or a negative maxAgeMSec disables the age limit entirely.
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
                // A missing file maps to NOT_FOUND; this catch must precede the IOException catch
                // since FileNotFoundException extends IOException.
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
     * Reads the persisted status for callers outside the service, defaulting to UNKNOWN when
     * nothing is stored.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(settings!=null&& settings.contains(PREF_KEY_STATUS)) {
            String statusName = settings.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf accepts only an exact constant name and throws IllegalArgumentException for
            // any other stored string.
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Guards against a null playlist and a null or empty filename with ERROR_SAVING; otherwise
     * writes, then reports SAVED with a broadcast naming the file, or ERROR_SAVING with an error
     * broadcast when an IOException occurs.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist==null || filename==null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            // SAVING is in place before the write starts, which keeps onDestroy from flagging this
            // file task.
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistFile(playlist);
            if(fileStore==null) {
                return;
            }
            try {
                fileStore.write(this, filename);
                // Recorded ahead of the broadcast so listeners querying readStatus on receipt find
                // SAVED.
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
     * Keeps field and preferences in step; commit is synchronous, so the stored value is current
     * by the time this returns.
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
     * The ERROR broadcast always carries the current status name, and the filename and playlist id
     * only when given, so receivers must handle their absence.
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
     * Backed by the stored preference, not the instance field, so any component can ask without
     * reaching the service.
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
        // A pending or running file task is flagged CANCELLED unless the status is SAVING, in
        // which case it is not touched.
        if(!PlaylistStatus.SAVING.equals(status)) {
            if (fileStore != null) {
                if (fileStore.isPending() || fileStore.isRunning()) {
                    fileStore.state = TaskState.CANCELLED;
                }
            }
        }

        // Cancels a builder still pending or running so expansion does not continue past the
        // service's end.
        if(expander!=null) {
            if(expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Executed on the worker thread, one queued intent after another in order, so a job sees
        // the currentPlaylist left by the jobs before it.
        if (intent != null) {
            final String action = intent.getAction();
            if (INTENT_ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
                // Missing MAX_AGE_MILLISECS means 24*60*60*1000 = 86,400,000 ms, one day.
                final long maxAgeMSec = intent.getLongExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
                if(filename==null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMSec);
                    // Evaluated after loadPlaylist returns since a cancel may have come in
                    // meanwhile on the main thread; a builder cancelled in an earlier expand of
                    // this instance also counts.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // NOT_LOADED carries the status loadPlaylist left, for instance STALE,
                        // NOT_FOUND or ERROR_LOADING, or LOADING if the file task failed without
                        // an exception.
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
                            // Set before sending so receivers reading getCurrentPlaylist on
                            // receipt see this playlist.
                            currentPlaylist = playlist;
                            intentBroadcast.putExtra(INTENT_EXTRA_FILENAME, filename);
                            sendBroadcast(intentBroadcast);
                        }
                    }
                }
            } else if (INTENT_ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                // Expansion reads its base from currentPlaylist; when it is null the error
                // broadcast holds just the status.
                Playlist plist = currentPlaylist;
                if(plist==null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,null);
                } else {
                    String basePlistId = plist.getId();
                    // Ids fall back to 0 when absent; the four of them name the string arrays
                    // passed to withTracks.
                    final int filesResId = intent.getIntExtra(INTENT_EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(INTENT_EXTRA_TITLES_RES_ID, 0);
                    final int descrResId = intent.getIntExtra(INTENT_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(INTENT_EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String outputFileName = intent.getStringExtra(INTENT_EXTRA_FILENAME);
                    // Save-after needs the flag true and a non-empty filename; a null filename
                    // passes here and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfter = (!"".equals(outputFileName) && intent.getBooleanExtra(INTENT_EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel seen before building returns at once, leaving currentPlaylist as it
                    // was.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plist.getId());
                        return;
                    } else {
                        if (plist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // Built from the base playlist's id and name, with its title,
                                // description, type and image copied before the tracks from the
                                // four arrays are added.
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
                    // Cancellation outranks a result, and a null result is an expansion error;
                    // both report the base id taken before building.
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
                        // currentPlaylist switches to the expanded playlist before the broadcast
                        // carrying its id.
                        currentPlaylist = expandedPlaylist;
                        intentBroadcast.putExtra(INTENT_EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                        sendBroadcast(intentBroadcast);

                        // The save follows the EXPANDED broadcast, so listeners get EXPANDED first
                        // and then SAVED or ERROR.
                        if (saveAfter) {
                            savePlaylist(expandedPlaylist, outputFileName);
                        }
                    }
                }

            } else if (INTENT_ACTION_SAVE_PLAYLIST.equals(action)) {
                // savePlaylist takes whatever currentPlaylist holds when this intent's turn comes;
                // with none the result is ERROR_SAVING.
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
        // Executes on the main thread ahead of queuing, letting a cancel reach a job already
        // running instead of waiting behind it; the intent still goes to super and on to
        // onHandleIntent, where it does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (INTENT_ACTION_CANCEL_PLAYLIST.equals(action)) {
                // The flag goes up first so the worker's checks see it, then the task and builder
                // are cancelled, and stopSelf asks the system to stop the service, after which
                // onDestroy runs.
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
