/*
 * Receives the audio cache service binding for Radio56946, stores the service on the radio, sets
 * bindingPending and has the service load its cache from "Radio56946_cache.dat". Disconnection
 * clears both fields.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection56946 implements ServiceConnection {

    final Radio56946 radio;

    CacheServiceConnection56946(Radio56946 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.cacheService = ((AudioCacheService)((ServiceBinder) binder).getService());
        this.radio.bindingPending = true;
        // Loading runs after both fields are set, so the radio already holds the service while the
        // cache loads.
        this.radio.cacheService.loadCache("Radio56946_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.bindingPending = false;
        this.radio.cacheService = null;
    }
}
