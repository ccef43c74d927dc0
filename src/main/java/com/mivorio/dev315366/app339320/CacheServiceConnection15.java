/*
 * Hands the bound cache service to Radio56947 and at once queues loading of its
 * "Radio56947_cache.dat" file. On disconnect it clears both the connected flag and the service
 * reference, so later null checks on audioCacheService see the loss.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection
{
	final Radio56947 radio;

	CacheServiceConnection15(Radio56947 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder)service;
		radio.audioCacheService = (AudioCacheService)binder.getService();
		radio.cacheServiceConnected = true;

		radio.audioCacheService.queueLoad("Radio56947_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName className)
	{
		radio.cacheServiceConnected = false;
		radio.audioCacheService = null;
	}
}
