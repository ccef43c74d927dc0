/*
 * Mirrors FileDownloader's progress broadcasts into the AudioCacheService's cache map and
 * re-broadcasts them under the service's own actions. Each branch first requires a non-empty
 * FROM_URI that the cache already holds, so a download for a URI not registered in the map leaves
 * the map untouched and sends nothing. DOWNLOADING and DOWNLOADED update the status and forward
 * the URI and target path. DOWNLOADED also marks the entry cached and carries the autoplay flag
 * through. CANCELLED only records the status; ERROR records it and reports the failure.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.FROM_URI");
            if (from != null && from.length() > 0 && service.cache.hasItem(from)) {
                String to = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.TO_PATH");
                service.cache.setStatus(from, CacheState.DOWNLOADING);
                service.broadcastDownloading(from, to);
            }
        }
        if ("com.mivorio.dev315366.app339320.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.FROM_URI");
            if (from != null && from.length() > 0 && service.cache.hasItem(from)) {
                String to = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.TO_PATH");
                // The cached flag is set along with the DOWNLOADED status, so a later download()
                // without overwrite takes the already-in-cache path while the file exists.
                service.cache.setFlag(from, true);
                service.cache.setStatus(from, CacheState.DOWNLOADED);
                // Echoes the loadAfterwards value that download() put into the request.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                service.broadcastDownloaded(from, to, autoplay);
            }
        } else if ("com.mivorio.dev315366.app339320.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.FROM_URI");
            if (from != null && from.length() > 0 && service.cache.hasItem(from)) {
                service.cache.setStatus(from, CacheState.CANCELLED);
            }
        } else if ("com.mivorio.dev315366.app339320.FileDownloader.broadcast.ERROR".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.FROM_URI");
            if (from != null && from.length() > 0 && service.cache.hasItem(from)) {
                service.cache.setStatus(from, CacheState.ERROR);
                // A non-empty message text is passed to broadcastFileError; without one, the
                // generic broadcastError with an empty file extra is sent.
                String error = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                if (error != null && error.length() > 0) {
                    service.broadcastFileError(error);
                } else {
                    service.broadcastError();
                }
            }
        }
    }

}
