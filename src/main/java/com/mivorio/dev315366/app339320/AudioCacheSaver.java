package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache map it is handed to the named file in the app's files and broadcasts SAVED, or
 * ERROR when the file cannot be written.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
        String action = "com.mivorio.dev315366.app339320.AudioCacheSaver.broadcast.SAVED";
        try {
            // MODE_PRIVATE truncates any existing file of this name before writing.
            DataOutputStream out = new DataOutputStream(openFileOutput(filename, Context.MODE_PRIVATE));
            try {
                map.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Only an IOException turns the action into ERROR; SAVED and ERROR both carry the
            // filename.
            action = "com.mivorio.dev315366.app339320.AudioCacheSaver.broadcast.ERROR";
        }
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        sendBroadcast(result);
    }
}
