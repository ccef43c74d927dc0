/*
 * Holds the AudioCacheService connection for a Radio56889. On connect it stores the service, sets
 * serviceFlag and queues loading of Radio56889_cache.dat. On disconnect it clears the flag and
 * sets audioCacheService back to null.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnectionB
    implements ServiceConnection
{

    RadioCacheServiceConnectionB(Radio56889 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.serviceFlag = true;
        radio.audioCacheService.queueLoad("Radio56889_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceFlag = false;
        radio.audioCacheService = null;
    }

    final Radio56889 radio;
}
