/*
 * Connects the radio screen to the audio cache service. On connect it stores the service, marks it
 * bound and queues a load of the screen's cache file. On disconnect it clears both.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection32 implements ServiceConnection
{
	final Radio56907 radio;

	CacheServiceConnection32 (final Radio56907 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected (final ComponentName name, final IBinder service)
	{
		radio.cacheService = ((ServiceBinder<AudioCacheService>) service).getService ();
		radio.cacheBound = true;

		radio.cacheService.queueLoad ("Radio56907_cache.dat");
	}

	@Override
	public final void onServiceDisconnected (final ComponentName name)
	{
		radio.cacheBound = false;
		radio.cacheService = null;
	}
}
