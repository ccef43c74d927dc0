/*
 * IntentService handles each queued intent in turn on one worker thread, while onStartCommand runs
 * on the main thread before an intent joins the queue. A cancel therefore marks its uri in the
 * cancelled set at once, and its intent later reaches onHandleIntent, where any mark left over is
 * cleared. The cancelled set is also the lock for currentUri and currentCallback, which the worker
 * sets and finish clears. The copy loop asks the DownloadCallback, built with this service and the
 * target path, whether to stop before each read.
 */
package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Downloads one uri to a file per intent, one after another, and broadcasts DOWNLOADING while it
 * runs, then DOWNLOADED, CANCELLED or ERROR. The file is written beside its target and renamed
 * when complete, so the target never holds a part. A CANCEL intent for a uri stops its running
 * download or drops its queued one.
 */
public class FileDownloader extends IntentService {

    static final String ACTION_CANCEL = "com.mivorio.dev315366.app339320.FileDownloader.action.CANCEL";
    static final String BROADCAST_DOWNLOADING = "com.mivorio.dev315366.app339320.FileDownloader.broadcast.DOWNLOADING";
    static final String BROADCAST_DOWNLOADED = "com.mivorio.dev315366.app339320.FileDownloader.broadcast.DOWNLOADED";
    static final String BROADCAST_CANCELLED = "com.mivorio.dev315366.app339320.FileDownloader.broadcast.CANCELLED";
    static final String BROADCAST_ERROR = "com.mivorio.dev315366.app339320.FileDownloader.broadcast.ERROR";
    static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev315366.app339320.extra.ACCEPT_HEADER";
    static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev315366.app339320.extra.UNACCEPTABLE_MIME_TYPES";

    /**
     * Uris whose cancel has arrived; synchronizing on this set also guards currentUri and
     * currentCallback across the main and worker threads.
     */
    private final HashSet<String> cancelled = new HashSet<String>();
    private String currentUri;
    private DownloadCallback currentCallback;
    /**
     * Reset to -1 for each download, so its first report, even at 0 percent, always differs and is
     * broadcast.
     */
    private int lastPercent;
    /**
     * Taken from the intent being handled and echoed in every broadcast about it.
     */
    private boolean autoplay;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Marking the running callback finished makes finish report that download as cancelled
        // once its loop ends.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            synchronized (cancelled) {
                cancelled.add(uri);
                if (uri != null && uri.equals(currentUri)) {
                    currentCallback.finished = true;
                }
            }
        }
        // The cancel intent is still queued, so it reaches onHandleIntent after every intent
        // queued before it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        // A download queued earlier has already consumed or cleared its mark, so this clears a
        // mark for a uri with no earlier request, and a later request for that uri is not dropped.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            synchronized (cancelled) {
                cancelled.remove(uri);
            }
            return;
        }
        String path = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        if (uri == null || path == null) {
            return;
        }
        autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
        File target = new File(path);
        DownloadCallback callback = new DownloadCallback(this, path);
        // The check and the registration share one lock, so a cancel racing with them is either
        // seen here or finds currentUri set.
        synchronized (cancelled) {
            if (cancelled.remove(uri)) {
                broadcast(BROADCAST_CANCELLED, uri, path, null);
                return;
            }
            currentUri = uri;
            currentCallback = callback;
        }
        // Without EXTRA_OVERWRITE an existing target counts as downloaded; finish clears the state
        // registered just above.
        if (!intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false) && target.exists()) {
            finish(uri);
            broadcast(BROADCAST_DOWNLOADED, uri, path, null);
            return;
        }
        File part = new File(path + ".part");
        try {
            URLConnection connection = new URL(uri).openConnection();
            String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            InputStream in = connection.getInputStream();
            try {
                String type = connection.getContentType();
                ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
                if (type != null && unacceptable != null) {
                    for (String refused : unacceptable) {
                        // Prefix match on the lower-cased type, e.g. a refused "text/" rejects
                        // "text/HTML; charset=utf-8"; the throw sends it to the error path, which
                        // deletes the part.
                        if (type.toLowerCase().startsWith(refused)) {
                            throw new IOException("Unacceptable content type: " + type);
                        }
                    }
                }
                // -1 when the server gives no length; reportProgress then reports 0 percent.
                long length = connection.getContentLength();
                lastPercent = -1;
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // The stop check comes before each read, so a cancel takes effect between
                    // 8192-byte buffers.
                    while (!callback.checkFinished(length) && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        callback.addBytes(n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // A cancelled download's part is deleted and the target is left as it was.
            if (finish(uri)) {
                part.delete();
                broadcast(BROADCAST_CANCELLED, uri, path, null);
            } else if (part.renameTo(target)) {
                broadcast(BROADCAST_DOWNLOADED, uri, path, null);
            } else {
                // A failed rename is handled like any other I/O error below.
                throw new IOException("Cannot write " + path);
            }
        } catch (IOException e) {
            // Some exceptions have no message, so their toString is sent instead.
            finish(uri);
            part.delete();
            broadcast(BROADCAST_ERROR, uri, path, e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /** Ends the current download; true when it was cancelled. */
    private boolean finish(String uri) {
        synchronized (cancelled) {
            boolean stopped = currentCallback != null && currentCallback.finished;
            currentUri = null;
            currentCallback = null;
            cancelled.remove(uri);
            return stopped;
        }
    }

    /** Broadcasts DOWNLOADING for the current download each time its percentage changes. */
    final void reportProgress(String path, long contentLength, long bytesWritten) {
        // E.g. 4096 of 10000 bytes gives 40; with a known length only changes are sent, at most
        // 101 broadcasts. currentUri is read once so the check and the broadcast use the same
        // value.
        int percent = contentLength > 0 ? (int) (bytesWritten * 100 / contentLength) : 0;
        String uri = currentUri;
        if (percent != lastPercent && uri != null) {
            lastPercent = percent;
            broadcast(BROADCAST_DOWNLOADING, uri, path, null);
        }
    }

    private void broadcast(String action, String uri, String path, String error) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
        intent.putExtra(AudioCacheService.EXTRA_TO_PATH, path);
        intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
        if (error != null) {
            intent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, error);
        }
        sendBroadcast(intent);
    }
}
