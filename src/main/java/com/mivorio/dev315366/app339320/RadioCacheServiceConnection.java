/*
 * Handles binding of the cache service. On connect it stores the service on the radio activity,
 * marks it bound and queues a load of the activity's cache file. On disconnect it clears both the
 * flag and the reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection implements ServiceConnection
{
	final Radio56944 radio;

	RadioCacheServiceConnection(Radio56944 r)
	{
		radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheBound = true;
		radio.cacheService.queueLoad("Radio56944_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.cacheBound = false;
		radio.cacheService = null;
	}
}
