/*
 * Connects a Radio56888 to the AudioCacheService. On connect it stores the service, sets
 * serviceBound, queues loading of Radio56888_cache.dat and calls currentShuffleMode. On disconnect
 * it clears both fields and calls currentShuffleMode again.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection3 implements ServiceConnection
{

    RadioCacheServiceConnection3(Radio56888 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is cast to ServiceBinder and its service to AudioCacheService, so a binder of
        // any other type throws ClassCastException here.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.audioCacheService.queueLoad("Radio56888_cache.dat");
        radio.currentShuffleMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
        radio.audioCacheService = null;
        radio.currentShuffleMode();
    }

    final Radio56888 radio;
}
