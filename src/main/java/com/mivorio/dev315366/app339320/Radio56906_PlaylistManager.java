/*
 * Handles LOAD, EXPAND and SAVE intents one at a time on a background worker thread and announces
 * each result by broadcast. LOAD reads a playlist file and rejects it if it is too old, EXPAND
 * derives a new playlist from the current one and four string-array resources and may save it, and
 * SAVE writes the current playlist to a file. The static current playlist is shared with other
 * components through static accessors and is replaced by a successful load or expand. Every step
 * records its status in a field and in private shared preferences, which the static status helpers
 * read from any context. A CANCEL intent is handled on the main thread in onStartCommand, where it
 * sets a flag and cancels the active file or expander task.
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
public class Radio56906_PlaylistManager extends IntentService {

    /**
     * Builder for the running EXPAND request; a field, so the main thread can cancel it from
     * onStartCommand or onDestroy, and volatile so the worker's assignment is visible there.
     */
    private volatile PlaylistExpander expander;
    /**
     * File task of the most recent load or save, replaced on each call; a cancel sets its state
     * directly from the main thread.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Shared by every instance and by callers of the static accessors; LOAD and EXPAND replace it
     * when they succeed, while EXPAND and SAVE use it as input.
     */
    private static Playlist currentPlaylist;
    /**
     * Once a CANCEL intent sets it, nothing in this class clears it, so later LOADs on this
     * instance report CANCELLED_LOADING, and later EXPANDs with a current playlist report
     * CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * Last status given to setStatus; its name is sent in error and not-loaded broadcasts, and
     * onDestroy checks it to avoid cancelling a save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Radio56906_PlaylistManager() {
        super("Radio56906_PlaylistManager");
    }

        // Returns null when the file is missing, stale, cancelled or unreadable.
        private Playlist loadPlaylist(String filename, long cacheTimeMilli) {

            Playlist playlist = null;
            playlistFile = new PlaylistFile();

            if (playlistFile != null) {

                try {

                    // The start time is taken before reading, so reading time does not add to the
                    // measured age.
                    long starttime = System.currentTimeMillis();
                    playlistFile.load(this, filename);

                    // If the load is cancelled or fails, the status is left as it was, which is
                    // LOADING when called from onHandleIntent, and null is returned.
                    if (!playlistFile.isCancelled() && !playlistFile.hasError()) {

                        // With the default limit of 86400000 ms, a file stamped 90000000 ms before
                        // the start is STALE and one stamped 3600000 ms before is FRESH; a
                        // timestamp after the start gives a negative duration, also STALE.
                        long duration = starttime - playlistFile.timestamp;
                        // A limit of zero or less skips the age check, so any file that loads
                        // without error is accepted.
                        if (cacheTimeMilli > 0 && (duration < 0 || duration > cacheTimeMilli)) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            playlist = playlistFile.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    }
                } catch (FileNotFoundException e) {
                    // FileNotFoundException is a subclass of IOException, so it must be caught
                    // first; NOT_FOUND lets receivers tell a missing file from a read failure.
                    setStatus(PlaylistStatus.NOT_FOUND);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }

            return playlist;
        }

        /**
         * Gives UNKNOWN until setStatus has stored a value, and relies on the same preferences
         * name as setStatus; valueOf throws IllegalArgumentException for stored text that is not a
         * PlaylistStatus constant.
         */
        static PlaylistStatus readStatus(ContextWrapper context) {
            PlaylistStatus status = PlaylistStatus.UNKNOWN;

            SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager", Context.MODE_PRIVATE);
            if (prefs != null && prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }

            return status;
        }

        /**
         * Lets other components set the playlist that EXPAND and SAVE will start from.
         */
        static void setCurrentPlaylist(Playlist playlist) {
            currentPlaylist = playlist;
        }

        static Playlist getCurrentPlaylist() {
            return currentPlaylist;
        }

        /**
         * Writes the playlist and broadcasts PLAYLIST_SAVED with the filename; a null playlist, a
         * null or empty filename, or an IOException lead to ERROR_SAVING and an error broadcast
         * carrying the filename.
         */
        private void savePlaylist(Playlist playlist, String filename) {
            // Cleared only after the write and its broadcast succeed, so each failure path falls
            // through to the error block.
            boolean saveError = true;

            if ((playlist != null) && !(filename == null) && !filename.equals("")) {
                setStatus(PlaylistStatus.SAVING);

                // Kept in the field so onDestroy can see it; onDestroy will not cancel it while
                // the status is SAVING.
                playlistFile = new PlaylistFile(playlist);
                if (playlistFile != null) {
                    try {
                        playlistFile.save(this, filename);
                        setStatus(PlaylistStatus.SAVED);

                        Intent bi = new Intent();
                        bi.setAction("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        bi.addCategory(Intent.CATEGORY_DEFAULT);
                        bi.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(bi);

                        saveError = false;
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (saveError) {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }

        }

        /**
         * Keeps the field and the persisted copy in step, so the static helpers see the same
         * status the service uses.
         */
        private void setStatus(PlaylistStatus status) {
            this.status = status;
            SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager", MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putString("STATUS", status.name());
                    // commit is synchronous, so a readStatus call made immediately afterwards
                    // returns the new value.
                    editor.commit();
                }
            }
        }

        /**
         * The broadcast carries the current status name, so callers set the failure status before
         * calling; the filename and playlist ID extras are added only when non-null.
         */
        private void broadcastError(String fileName, String playlistId) {
            Intent bi = new Intent();
            bi.setAction("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.broadcast.ERROR");
            bi.addCategory(Intent.CATEGORY_DEFAULT);
            bi.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS", status.name());
            if (fileName != null) {
                bi.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", fileName);
            }
            if (playlistId != null) {
                bi.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
            }
            sendBroadcast(bi);
        }

        /**
         * These helpers use the persisted status, not the field, so they need no service instance;
         * nothing in this class resets the status when the service stops.
         */
        static boolean isExpanding(ContextWrapper context) {
            return (readStatus(context) == PlaylistStatus.EXPANDING);
        }

        static boolean isLoadingOrExpanding(ContextWrapper context) {
            PlaylistStatus status = readStatus(context);

            return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
        }

        static boolean isSavingOrExpanding(ContextWrapper context) {
            PlaylistStatus status = readStatus(context);
            return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onDestroy() {

            // On shutdown, a pending or running file task is cancelled unless a save is under way,
            // so the write is not interrupted; an active expander is cancelled regardless.
            if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isPending() ||
                    playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if ((expander != null) && (expander.isPending() || expander.isRunning())) {
                expander.cancel();
            }

            super.onDestroy();
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            // IntentService runs this on its worker thread for one queued intent at a time, so
            // LOAD, EXPAND and SAVE never run in parallel within one instance.
            if (intent != null) {
                final String action = intent.getAction();
                if ("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.action.LOAD".equals(action)) {
                    // Set before the filename check so isLoadingOrExpanding is true for the whole
                    // request.
                    setStatus(PlaylistStatus.LOADING);

                    String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                    // The default maximum age of 86400000 ms equals 24 hours.
                    long cacheTimeMilli = intent.getLongExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                    if ((filename == null) || "".equals(filename)) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                        broadcastError(filename, null);
                    } else {
                        Playlist playlist = loadPlaylist(filename, cacheTimeMilli);

                        // Checked after loading because CANCEL can arrive from the main thread at
                        // any time; any of the three cancel signals overrides the load's result,
                        // even a successful one.
                        if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename, null);
                        } else {
                            if (playlist == null) {
                                // The status sent is STALE, NOT_FOUND or ERROR_LOADING from
                                // loadPlaylist, or still LOADING if the file task reported an
                                // error without throwing.
                                Intent bi = new Intent();
                                bi.setAction("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                                bi.addCategory(Intent.CATEGORY_DEFAULT);
                                bi.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS",
                                        status.name());
                                bi.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                                        filename);
                                sendBroadcast(bi);
                            } else {
                                if (playlist != null) {
                                    Intent bi = new Intent();
                                    bi.setAction("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                    bi.addCategory(Intent.CATEGORY_DEFAULT);
                                    // Set before the broadcast so a receiver calling
                                    // getCurrentPlaylist gets the new playlist; the status remains
                                    // FRESH from loadPlaylist.
                                    currentPlaylist = playlist;
                                    bi.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
                                            filename);
                                    sendBroadcast(bi);
                                }
                            }
                        }
                    }

                } else if ("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.action.EXPAND".equals(action)) {
                    setStatus(PlaylistStatus.EXPANDING);

                    // The source is always the static current playlist, so a LOAD or
                    // setCurrentPlaylist has to happen first; otherwise the request fails with
                    // ERROR_EXPANDING and no IDs.
                    Playlist playlist = Radio56906_PlaylistManager.currentPlaylist;
                    if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    } else {
                        String sourcePlaylistId = playlist.getId();
                        Playlist sourcePlaylist = playlist;

                        // Missing resource ID extras default to 0, which is not a valid resource,
                        // so getStringArray throws Resources.NotFoundException for any of the four
                        // that is absent.
                        int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", 0);
                        int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", 0);
                        int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                        int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                        String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME");
                        // Saving after expansion needs both the flag and a filename; an empty
                        // filename disables it here, while a null one gets through and ends in
                        // ERROR_SAVING inside savePlaylist.
                        boolean savePlaylist = (("".equals(filename) ? false :
                                intent.getBooleanExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)));

                        // From here, playlist holds only the expanded result, while sourcePlaylist
                        // keeps the original.
                        playlist = null;

                        // The flag is sampled once; a cancel arriving later is noticed only
                        // through expander.isCancelled below.
                        boolean cancelReported = cancelled;
                        if (cancelReported) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, sourcePlaylist.getId());
                        } else {
                            if (sourcePlaylist != null) {
                                Resources r = this.getResources();
                                if (r != null) {
                                    // Assigned to the field before the arrays are read, so a
                                    // CANCEL during the build can reach it.
                                    expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
                                    if (expander != null) {
                                        String[] playlistFiles = r.getStringArray(filesResId);
                                        String[] playlistTitles = r.getStringArray(titlesResId);
                                        String[] playlistDescriptions = r.getStringArray(descriptionsResId);
                                        String[] trackTypes = r.getStringArray(trackTypesResId);

                                        // The new playlist copies description, image, type and
                                        // link from the source and gets its tracks from the four
                                        // arrays; a null result from build is reported below as
                                        // ERROR_EXPANDING.
                                        playlist = expander.setDescription(sourcePlaylist.getDescription()).setImage(
                                                sourcePlaylist
                                                        .getImage())
                                                .setType(
                                                        sourcePlaylist
                                                                .getType())
                                                .setLink(
                                                        sourcePlaylist.getLink())
                                                .setTracks(playlistFiles,
                                                        playlistTitles,
                                                        playlistDescriptions,
                                                        trackTypes)
                                                .build();
                                    }
                                }
                            }
                        }

                        // Results are checked in priority order: an early cancel, a cancel during
                        // the build, a null result, then success.
                        if (cancelReported) {
                            // The cancellation has already been broadcast above.
                        } else if (expander != null && expander.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, sourcePlaylistId);
                        } else if (playlist == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, sourcePlaylistId);
                        } else {
                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                Intent bi = new Intent();
                                bi.setAction("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                bi.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist becomes current before the broadcast, and
                                // the optional save below writes this expanded playlist, not the
                                // source.
                                currentPlaylist = playlist;
                                bi.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID",
                                        playlist.getId());
                                sendBroadcast(bi);
                            }

                            if (savePlaylist) {
                                savePlaylist(playlist, filename);
                            }
                        }
                    }

                } else if ("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.action.SAVE".equals(action)) {
                    // Saves whichever playlist is current; savePlaylist reports ERROR_SAVING when
                    // none is set.
                    setStatus(PlaylistStatus.SAVING);
                    savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME"));
                } else if ("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.action.CANCEL".equals(action)) {
                    // Cancellation is handled in onStartCommand.
                }
            }
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // This runs on the main thread before the intent is queued, so a CANCEL reaches the
            // task the worker is running now rather than waiting behind it.
            if ((intent != null) && "com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.action.CANCEL".
                    equals(intent.getAction())) {
                cancelled = true;
                if (playlistFile != null) {
                    // The state is set directly, as onDestroy also does.
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The CANCEL intent still goes to super and is queued, and onHandleIntent then
                // ignores it.
                stopSelf();
            }
            return super.onStartCommand(intent, flags, startId);
        }

}
