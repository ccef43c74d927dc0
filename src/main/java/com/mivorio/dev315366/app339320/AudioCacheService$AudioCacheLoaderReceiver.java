/*
 * Handles the result broadcasts of an AudioCacheLoader run for AudioCacheService, which registers
 * this receiver in onCreate. Each of the LOADED, CANCELLED and ERROR actions is acted on only when
 * its filename extra equals the service's loadingFile, so results for another or superseded load
 * are ignored. A matching result is re-broadcast under the service's own action, and loading and
 * loadingFile are cleared so that a later startLoad of the same name is not dropped as a
 * duplicate.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                // On success the loaded map replaces the live cache as a whole, and the file
                // becomes currentFile, which queueLoad compares against and onDestroy saves to.
                service.currentFile = filename;
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev315366.app339320.extra.AUDIO_CACHE");
                if (filename.equals(service.pendingFile)) {
                    service.pendingFile = "";
                }
                // The new map needs its own listener, because the one onCreate attached belonged
                // to the map just replaced.
                service.cache.setListener(new LoadedCacheListener(this));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev315366.app339320.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev315366.app339320.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }

}
