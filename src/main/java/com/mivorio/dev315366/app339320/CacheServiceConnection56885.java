/*
 * Keeps Radio56885's cacheService and isCacheBound together: both are set when the service
 * connects and both are cleared when it disconnects.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and has it load this screen's saved cache file.
 */
final class CacheServiceConnection56885 implements ServiceConnection
{
	CacheServiceConnection56885(Radio56885 radio)
	{
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		radio.isCacheBound = true;
		// The load is queued only after the service and the flag are stored on the screen.
		radio.cacheService.queueLoad("Radio56885_cache.dat");
	}

	public void onServiceDisconnected(ComponentName name)
	{
		radio.isCacheBound = false;
		radio.cacheService = null;
	}

	private final Radio56885 radio;
}
