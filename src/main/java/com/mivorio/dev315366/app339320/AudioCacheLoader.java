package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map from the named file in the app's files and broadcasts it with LOADED. A file
 * that is not there yet gives an empty map; one that cannot be read gives ERROR.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        Intent result = new Intent("com.mivorio.dev315366.app339320.AudioCacheLoader.broadcast.LOADED");
        try {
            AudioCacheMap map;
            // A missing file becomes an empty map here, so only other read failures reach the
            // ERROR branch.
            try {
                DataInputStream in = new DataInputStream(openFileInput(filename));
                try {
                    map = AudioCacheMap.readFrom(in);
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                map = new AudioCacheMap();
            }
            result.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, map);
        } catch (IOException e) {
            // An ERROR broadcast carries no map, only the filename.
            result.setAction("com.mivorio.dev315366.app339320.AudioCacheLoader.broadcast.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Both LOADED and ERROR carry the filename, so a receiver can tell which file the
        // broadcast is about.
        result.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        sendBroadcast(result);
    }
}
