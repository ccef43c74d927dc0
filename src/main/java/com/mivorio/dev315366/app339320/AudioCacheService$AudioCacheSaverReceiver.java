/*
 * Handles AudioCacheSaver's SAVED, CANCELLED and ERROR broadcasts for AudioCacheService and
 * ignores any whose filename extra is not the service's savingFile. All three outcomes end the
 * same way: the result is re-broadcast, the saving state is cleared, and a load that queueLoad
 * deferred in pendingFile is started. Because of this, the save-then-load sequence of queueLoad
 * moves on even when the save is cancelled or fails.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastSaved(filename);
                service.saving = false;
                // Clearing savingFile lets a later startSave of the same name through its
                // duplicate guard.
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    // Example: with currentFile a.dat, queueLoad("b.dat") stored b.dat as
                    // pendingFile and saved a.dat; the SAVED broadcast for a.dat arrives here and
                    // starts loading b.dat. startLoad clears pendingFile itself, and the reset on
                    // the next line also covers the case where startLoad returned early.
                    service.startLoad(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev315366.app339320.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.startLoad(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev315366.app339320.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.startLoad(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }

}
