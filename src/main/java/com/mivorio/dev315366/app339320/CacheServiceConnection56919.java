/*
 * Tracks the cache service binding for the Radio56919 screen. Connecting stores the bound service,
 * sets cacheServiceConnected and queues a load of that screen's own cache file. Disconnecting
 * clears both the flag and the reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection56919 implements ServiceConnection
{
	final Radio56919 radio;

	CacheServiceConnection56919(Radio56919 radio)
	{
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName className, IBinder service)
	{
		radio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.cacheServiceConnected = true;
		radio.cacheService.queueLoad("Radio56919_cache.dat");
		Radio56919.seekBarEnabled();
	}

	public void onServiceDisconnected(ComponentName className)
	{
		radio.cacheServiceConnected = false;
		radio.cacheService = null;
		Radio56919.seekBarEnabled();
	}
}
