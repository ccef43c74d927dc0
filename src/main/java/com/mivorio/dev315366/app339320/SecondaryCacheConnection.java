/*
 * Hooks the audio cache service into a Radio56880 screen. On connect it stores the service, sets
 * active, queues loading of the screen's cache file and calls getPlaylistMode. On disconnect it
 * clears active and the service, then calls getPlaylistMode again.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheConnection
implements ServiceConnection {
    final Radio56880 radio;

    SecondaryCacheConnection(Radio56880 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.radio.active = true;
        this.radio.audioCacheService.queueLoad("Radio56880_cache.dat");
        this.radio.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.active = false;
        this.radio.audioCacheService = null;
        this.radio.getPlaylistMode();
    }
}
