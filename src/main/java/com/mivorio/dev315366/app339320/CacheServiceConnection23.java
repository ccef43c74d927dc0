package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service and asks it to load the saved cache file.
 */
final class CacheServiceConnection23 implements ServiceConnection {
    final Radio56892 activity;

    CacheServiceConnection23(Radio56892 act) { activity = act; }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        // The file name has to match the one used to save the cache, or earlier cache state is not
        // found.
        activity.audioCacheService.queueLoad("Radio56892_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect the bound flag and the cache reference are cleared, so later code has to
        // check for null.
        activity.serviceBound = false;
        activity.audioCacheService = null;
    }
}
