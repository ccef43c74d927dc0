/*
 * Runs an Android service that owns the audio download cache: a map from source URI to an entry
 * with status, progress, cached flag and local path, which the PendingTask methods expose by
 * delegating to it. The work runs in helper services started by intent: FileDownloader for
 * downloads, and AudioCacheSaver and AudioCacheLoader for writing and reading the map. Their
 * result broadcasts come back through three receivers registered in onCreate, which update this
 * service's fields and re-broadcast under the AudioCache actions. Saving and loading share the
 * currentFile, pendingFile, savingFile and loadingFile strings: queueLoad saves the current file
 * first, and the saver receiver then starts the pending load. onDestroy saves the map and drops
 * it, after which each delegate returns its empty default.
 */
package com.mivorio.dev315366.app339320;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements PendingTask itself, so callers holding the bound service use the same interface as
 * the map, with each method forwarding to cache.
 */
public class AudioCacheService extends Service implements PendingTask {

    /**
     * Typed as the interface; the loader receiver replaces it with a loaded map and onDestroy sets
     * it to null, which is why every delegate checks for null.
     */
    PendingTask cache = new AudioCacheMap();
    /**
     * Name of the file the live map was last loaded from; it stays empty until a load succeeds.
     */
    String currentFile = "";
    /**
     * A file that queueLoad wants loaded once the save of currentFile finishes; empty when nothing
     * is waiting.
     */
    String pendingFile = "";
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    boolean saving;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    boolean loading;
    /**
     * savingFile and loadingFile name the save or load in flight and serve as duplicate guards in
     * startSave and startLoad; the receivers reset them to empty when a matching result arrives.
     */
    String savingFile;
    String loadingFile;
    final private Handler handler = new Handler();

    public AudioCacheService() {
    }

    @Override
    public final boolean hasItem(String uri) {
        if (cache != null) {
            return cache.hasItem(uri);
        }
        return false;
    }

    @Override
    public final CacheItem getItem(String uri) {
        if (cache != null) {
            return cache.getItem(uri);
        }
        // With no cache, the delegates fall back to false, an empty CacheItem, CacheState.NONE or
        // an empty string.
        return CacheItem.empty();
    }

    /**
     * Returns false when there is no cache, the URI is empty, external storage is not mounted or
     * the entry is not cached; otherwise it returns true whether or not file work was started. An
     * existing file is removed in the background by DeleteCacheTask with a DeleteCacheCallback
     * that holds the URI and path. A recorded path whose file is already gone is reset at once to
     * not cached and READY.
     */
    public final boolean deleteCache(String uri) {
        if (cache != null && uri != null && uri.length() > 0 && StorageUtils.isExternalStorageMounted() && cache.isCached(uri)) {
            String path = cache.getPath(uri);
            if (path != null && path.length() > 0) {
                File results = new File(path);
                if (results.exists()) {
                    DeleteCacheTask task = new DeleteCacheTask(new DeleteCacheCallback(this, uri, path));
                    task.execute(path);
                    return true;
                }
                cache.setFlag(uri, false);
                cache.setStatus(uri, CacheState.READY);
                return true;
            }
            // A cached entry with no recorded path still reports success and is left unchanged.
            return true;
        }
        return false;
    }

    @Override
    public final boolean isCached(String uri) {
        if (cache != null) {
            return cache.isCached(uri);
        }
        return false;
    }

    @Override
    public final CacheState getStatus(String uri) {
        if (cache != null) {
            return cache.getStatus(uri);
        }
        return CacheState.NONE;
    }

    @Override
    public final String getPath(String uri) {
        if (cache != null) {
            return cache.getPath(uri);
        }
        return "";
    }

    @Override
    public final String getUri(String path) {
        if (cache != null) {
            return cache.getUri(path);
        }
        return "";
    }

    @Override
    public final String makePath(String uri) {
        if (cache != null) {
            return cache.makePath(uri);
        }
        return "";
    }

    @Override
    public final String getCacheFolder() {
        if (cache != null) {
            return cache.getCacheFolder();
        }
        return "";
    }

    /**
     * setListener only stores this value; the inner map keeps the listener set in onCreate or by
     * the loader receiver.
     */
    CacheListener listener;
    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setFlag(String uri, boolean isCached) {
        if (cache != null) {
            cache.setFlag(uri, isCached);
        }
    }

    @Override
    public final void setProgress(String uri, int value) {
        if (cache != null) {
            cache.setProgress(uri, value);
        }
    }

    @Override
    public final void setProgressStatus(String uri, int value, CacheState status) {
        if (cache != null) {
            cache.setProgressStatus(uri, value, status);
        }
    }

    @Override
    public final void setPath(String uri, String path) {
        if (cache != null) {
            cache.setPath(uri, path);
        }
    }

    @Override
    public final void setStatus(String uri, CacheState status) {
        if (cache != null) {
            cache.setStatus(uri, status);
        }
    }

    /**
     * Only a DOWNLOADING entry sends a CANCEL request to FileDownloader; the entry's status
     * changes to CANCELLED when the downloader receiver gets the matching broadcast.
     */
    public final void cancelDownload(String uri) {
        if (cache != null && uri != null && uri.length() > 0) {
            CacheState state = cache.getStatus(uri);
            if (state == CacheState.QUEUED) {

            }
            else if (state == CacheState.DOWNLOADING) {
                Intent intent = new Intent("com.mivorio.dev315366.app339320.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, uri);
                startService(intent);
            }
        }
    }

    /**
     * Returns true when the file is already present or a FileDownloader request was started, and
     * false for an empty URI, a missing cache or unmounted storage.
     */
    public final boolean download(String uri, boolean overwrite, boolean loadAfterwards) {
        if (cache != null && uri != null && uri.length() > 0) {
            // Without overwrite, a cached entry whose file still exists is answered with
            // ALREADY_IN_CACHE and no download happens. A cached entry whose file is missing falls
            // through to a fresh download, as do uncached entries and any overwrite. Example:
            // isCached is true, the file exists and loadAfterwards is true, so the status becomes
            // READY, the broadcast carries autoplay true, and the call returns true.
            if (overwrite || !cache.isCached(uri)) {

            }else {
                final String path = cache.getPath(uri);
                File file = new File(path);
                if (file.exists()) {
                    cache.setStatus(uri, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
                    intent.putExtra(AudioCacheService.EXTRA_TO_PATH, path);
                    intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, loadAfterwards);
                    sendBroadcast(intent);
                    return true;
                }
            }
            if (StorageUtils.isExternalStorageMounted()) {
                cache.setStatus(uri, CacheState.QUEUED);

                // The folder is created before the request so the downloader has a place to write;
                // mkdirs leaves an existing folder as it is.
                File dir = new File(cache.getCacheFolder());
                dir.mkdirs();

                // The new path is recorded in the entry and then read back for TO_PATH, so the
                // request and getPath agree.
                String path = cache.makePath(uri);
                cache.setPath(uri, path);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, uri);
                intent.putExtra(EXTRA_TO_PATH, cache.getPath(uri));
                intent.putExtra("com.mivorio.dev315366.app339320.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra(EXTRA_AUTOPLAY, loadAfterwards);
                intent.putExtra(EXTRA_OVERWRITE, false);

                ArrayList<String> nonAcceptable = new ArrayList<String>();
                nonAcceptable.add("text/html");

                intent.putStringArrayListExtra("com.mivorio.dev315366.app339320.extra.UNACCEPTABLE_MIME_TYPES", nonAcceptable);

                startService(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Actions this service broadcasts to the app; BROADCAST_DELETED and BROADCAST_STATUS_CHANGE
     * are declared at the end of the class.
     */
    final public static String BROADCAST_DOWNLOADED ="com.mivorio.dev315366.app339320" + ".AudioCache.broadcast.DOWNLOADED";
    final public static String BROADCAST_SAVED ="com.mivorio.dev315366.app339320" + ".AudioCache.broadcast.SAVED";
    final public static String BROADCAST_LOADED ="com.mivorio.dev315366.app339320" + ".AudioCache.broadcast.LOADED";
    final public static String BROADCAST_CANCELLED ="com.mivorio.dev315366.app339320" + ".AudioCache.broadcast.CANCELLED";
    final public static String BROADCAST_DOWNLOADING ="com.mivorio.dev315366.app339320" + ".AudioCache.broadcast.DOWNLOADING";
    final public static String BROADCAST_ERROR ="com.mivorio.dev315366.app339320" + ".AudioCache.broadcast.ERROR";
    final public static String BROADCAST_ALREADY_IN_CACHE ="com.mivorio.dev315366.app339320" + ".AudioCache.broadcast.ALREADY_IN_CACHE";

    /**
     * The actions onStartCommand dispatches on.
     */
    final public static String ACTION_DOWNLOAD ="com.mivorio.dev315366.app339320" + ".AudioCache.action.DOWNLOAD";
    final public static String ACTION_DELETE ="com.mivorio.dev315366.app339320" + ".AudioCache.action.DELETE";
    final public static String ACTION_START ="com.mivorio.dev315366.app339320" + ".AudioCache.action.START";
    final public static String ACTION_SET_ITEM ="com.mivorio.dev315366.app339320" + ".AudioCache.action.SET_ITEM";
    final public static String ACTION_SAVE_CACHE = "com.mivorio.dev315366.app339320" + ".AudioCache.action.SAVE_CACHE";
    final public static String ACTION_LOAD_CACHE = "com.mivorio.dev315366.app339320" + ".AudioCache.action.LOAD_CACHE";

    /**
     * Extra keys shared by requests and broadcasts; the receivers read the same keys as literal
     * strings.
     */
    final public static String EXTRA_AUDIO_CACHE =  "com.mivorio.dev315366.app339320" + ".extra.AUDIO_CACHE";
    final public static String EXTRA_FILENAME =  "com.mivorio.dev315366.app339320" + ".extra.FILENAME";
    final public static String EXTRA_ERROR_MESSAGE =  "com.mivorio.dev315366.app339320" + ".extra.ERROR_MESSAGE";
    final public static String EXTRA_FILE =  "com.mivorio.dev315366.app339320" + ".extra.FILE";
    final public static String EXTRA_STATUS =  "com.mivorio.dev315366.app339320" + ".extra.STATUS";
    final public static String EXTRA_FROM_URI =  "com.mivorio.dev315366.app339320" + ".extra.FROM_URI";
    final public static String EXTRA_TO_PATH =  "com.mivorio.dev315366.app339320" + ".extra.TO_PATH";
    final public static String EXTRA_OVERWRITE =  "com.mivorio.dev315366.app339320" + ".extra.OVERWRITE";
    final public static String EXTRA_AUTOPLAY =  "com.mivorio.dev315366.app339320" + ".extra.AUTOPLAY";

    @Override
    public void onCreate() {
        // A missing map or the EMPTY placeholder is replaced, so the listener set next goes on a
        // map this instance owns.
        if ((cache == null || cache == AudioCacheMap.EMPTY)) {
            cache = new AudioCacheMap();
        }
        cache.setListener(new ServiceCacheListener(this));
        // Each receiver is registered once per instance; onDestroy unregisters it and nulls the
        // field.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev315366.app339320.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev315366.app339320.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev315366.app339320.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev315366.app339320.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // The saving and loading state starts cleared, so the first startSave or startLoad
                // is not taken for a duplicate.
                saving = false;
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev315366.app339320.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * On API level 33 (TIRAMISU) and up, the receivers are registered as not exported, so
     * broadcasts from other apps do not reach them; older levels have no such flag and use the
     * plain call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START and SET_ITEM do nothing beyond making sure the service is running.
        String action = intent.getAction();
        if (action.equals(AudioCacheService.ACTION_START)) {
        } else if (action.equals(AudioCacheService.ACTION_SAVE_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if (filename == null || filename.length() == 0) {
                // Save and load fall back to the same fixed file name, so a load without a name
                // reads what a save without a name wrote.
                filename = "com.mivorio.dev315366.app339320_cache.dat";
            }
            startSave(filename);
        } else if (action.equals(AudioCacheService.ACTION_LOAD_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev315366.app339320_cache.dat";
            }
            startLoad(filename);
        } else if (action.equals(AudioCacheService.ACTION_SET_ITEM)) {

        } else if (action.equals(AudioCacheService.ACTION_DOWNLOAD)) {
            String from = intent.getStringExtra(EXTRA_FROM_URI);
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            download(from, overwrite, autoplay);
        } else if (action.equals(AudioCacheService.ACTION_DELETE)) {
            String from = intent.getStringExtra(EXTRA_FROM_URI);
            deleteCache(from);
        }
        // If the process is killed, the system does not restart the service until a new start
        // request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered first, so no helper result can touch the fields reset
        // here or the map dropped below.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // The map is handed to AudioCacheSaver under currentFile; if no file was ever loaded,
        // startSave rejects the empty name and nothing is saved.
        startSave(currentFile);
        if (cache != null) {
            cache.setListener(null);
        }
        // With cache null, each delegate returns its default, and startSave and startLoad return
        // early.
        cache = null;
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        sendBroadcast(intent);
    }

    /**
     * Sends BROADCAST_ERROR with its argument in EXTRA_FILE; the downloader receiver passes the
     * error message text here.
     */
    final void broadcastFileError(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, filename);
        sendBroadcast(intent);
    }

    /**
     * Like broadcastFileError, but the message goes in its own EXTRA_ERROR_MESSAGE alongside the
     * file.
     */
    final void broadcastErrorMessage(String filename, String message) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        intent.putExtra(EXTRA_FILE, filename);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * Skips an empty name, a missing cache or a name already being saved; savingFile stays set
     * until the saver receiver sees SAVED, CANCELLED or ERROR for it. The cast needs the live
     * cache to be an AudioCacheMap, which onCreate and the loader receiver provide.
     */
    private void startSave(String filename) {
        if (filename == null || filename.length() == 0 || cache == null || filename.equals(savingFile)) {
            return;
        }
        Intent intent = new Intent(this, AudioCacheSaver.class);
        intent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, (AudioCacheMap)cache);
        intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);

        saving = true;
        savingFile = filename;

        startService(intent);
    }

    /**
     * The loaded map arrives later through the loader receiver, which swaps it in. A repeat
     * request for the file already loading is dropped. savingFile is not checked, so the
     * save-before-load order comes only from queueLoad.
     */
    final void startLoad(String filename) {
        if (filename == null || filename.length() == 0 || cache == null || filename.equals(loadingFile)) {
            return;
        }

        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);

        loading = true;
        loadingFile = filename;

        startService(intent);
        // Clearing pendingFile here stops the saver receiver from starting the same load a second
        // time.
        if (filename.equals(pendingFile)) {
            pendingFile = "";
        }
    }

    /**
     * With no current file, the load starts at once. With a different current file, that file is
     * saved first and the new one waits in pendingFile. Example: currentFile is a.dat and
     * queueLoad("b.dat") is called, so a.dat is saved, the saver receiver starts b.dat, and LOADED
     * makes b.dat current.
     */
    public final void queueLoad(String filename) {
        if (filename != null && filename.length() > 0) {
            if (currentFile != null && currentFile.length() != 0) {
                if (!filename.equals(currentFile)) {
                    pendingFile = filename;
                    startSave(currentFile);
                }
                else {
                    // A request for the file already loaded drops any waiting request instead of
                    // reloading.
                    pendingFile = "";
                }
            }
            else {
                startLoad(filename);
            }
        }
    }

    /**
     * Reports a removed cache file under the same URI and path extra keys the download broadcasts
     * use.
     */
    final void broadcastDeleted(String source_path, String cache_path) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, source_path);
        intent.putExtra(EXTRA_TO_PATH, cache_path);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String source_path, String cache_path, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, source_path);
        intent.putExtra(EXTRA_TO_PATH, cache_path);
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(String source_path, CacheState status) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent as its enum name, so a receiver turns it back with
        // CacheState.valueOf.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILE, source_path);
        sendBroadcast(intent);
    }

    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The empty EXTRA_FILE marks an error with no specific file or message.
        intent.putExtra(AudioCacheService.EXTRA_FILE, "");
        sendBroadcast(intent);
    }

    // The names the sections and their cache tasks use for the members above.
    public final boolean contains(String uri) { return hasItem(uri); }
    public final CacheItem get(String uri) { return getItem(uri); }
    public final CacheItem getCacheItem(String uri) { return getItem(uri); }
    public final String getCacheFilePath(String uri) { return getPath(uri); }
    public final String getCachedFilePath(String uri) { return getPath(uri); }
    public final String getCachePath(String uri) { return getPath(uri); }
    public final String getCachedPath(String uri) { return getPath(uri); }
    /**
     * setCached and setSaving both set the cached flag.
     */
    public final void setCached(String uri, boolean isCached) { setFlag(uri, isCached); }
    public final void setSaving(String uri, boolean isCached) { setFlag(uri, isCached); }
    public final void setState(String uri, CacheState status) { setStatus(uri, status); }
    public final void setCacheState(String uri, CacheState status) { setStatus(uri, status); }
    /**
     * The int overloads of setState and setStatus set progress, not status; the CacheState
     * overloads set the status.
     */
    public final void setState(String uri, int value) { setProgress(uri, value); }
    public final void setStatus(String uri, int value) { setProgress(uri, value); }
    public final void setCacheStatus(String uri, int value) { setProgress(uri, value); }
    public final void savePosition(String uri, int value) { setProgress(uri, value); }
    public final void setPosition(String uri, int value) { setProgress(uri, value); }
    public final void cacheFrom(String uri, int value) { setProgress(uri, value); }
    public final void updateEntry(String uri, int value) { setProgress(uri, value); }
    public final void updateStatus(String uri, int value) { setProgress(uri, value); }
    public final void updateCache(String uri, int value) { setProgress(uri, value); }
    public final void resetItem(String uri, int value) { setProgress(uri, value); }
    public final void resetCacheEntry(String uri, int value) { setProgress(uri, value); }
    public final void removeEntry(String uri, int value) { setProgress(uri, value); }
    public final void removeFromCache(String uri, int value) { setProgress(uri, value); }
    public final void abort(String uri, int value) { setProgress(uri, value); }
    /**
     * Each of these goes through download, with the same return rules and the same
     * already-in-cache check.
     */
    public final boolean startCaching(String uri, boolean overwrite, boolean loadAfterwards) { return download(uri, overwrite, loadAfterwards); }
    public final boolean startDownload(String uri, boolean overwrite, boolean loadAfterwards) { return download(uri, overwrite, loadAfterwards); }
    public final boolean queueDownload(String uri, boolean overwrite, boolean loadAfterwards) { return download(uri, overwrite, loadAfterwards); }
    public final boolean enqueue(String uri, boolean overwrite, boolean loadAfterwards) { return download(uri, overwrite, loadAfterwards); }
    public final boolean setQueued(String uri, boolean overwrite, boolean loadAfterwards) { return download(uri, overwrite, loadAfterwards); }
    public final boolean cache(String uri, boolean overwrite, boolean loadAfterwards) { return download(uri, overwrite, loadAfterwards); }
    /**
     * Each of these calls cancelDownload, which acts only on an entry that is downloading.
     */
    public final void cancel(String uri) { cancelDownload(uri); }
    public final void refresh(String uri) { cancelDownload(uri); }
    public final void publish(String uri) { cancelDownload(uri); }
    public final void playFromCache(String uri) { cancelDownload(uri); }
    public final void unmark(String uri) { cancelDownload(uri); }
    public final void removeFromCache(String uri) { cancelDownload(uri); }
    public final boolean delete(String uri) { return deleteCache(uri); }
    public final boolean deleteCached(String uri) { return deleteCache(uri); }
    public final boolean deleteCachedFile(String uri) { return deleteCache(uri); }
    public final boolean deleteCacheFile(String uri) { return deleteCache(uri); }
    public final boolean deleteDownload(String uri) { return deleteCache(uri); }
    /**
     * Goes through queueLoad, so the current map is saved before the new file is loaded.
     */
    public final void loadCache(String filename) { queueLoad(filename); }

    final public static String BROADCAST_DELETED ="com.mivorio.dev315366.app339320" + ".AudioCache.broadcast.DELETED";
    final public static String BROADCAST_STATUS_CHANGE ="com.mivorio.dev315366.app339320" + ".AudioCache.broadcast.STATUS_CHANGE";

}
