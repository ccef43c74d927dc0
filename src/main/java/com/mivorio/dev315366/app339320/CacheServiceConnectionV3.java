/*
 * Hands the bound cache service to Radio56948 and at once queues loading of its
 * "Radio56948_cache.dat" file. On disconnect it clears both the bound flag and the service
 * reference, so later null checks see the loss.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV3 implements ServiceConnection
{
	final Radio56948 radio;

	CacheServiceConnectionV3(Radio56948 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder)service;
		radio.audioCacheService = (AudioCacheService)binder.getService();
		radio.audioCacheBound = true;

		radio.audioCacheService.queueLoad("Radio56948_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName className)
	{
		radio.audioCacheBound = false;
		radio.audioCacheService = null;
	}
}
