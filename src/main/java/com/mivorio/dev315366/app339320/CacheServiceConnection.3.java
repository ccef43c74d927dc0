package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and queues its saved state to load from this activity's own cache file.
 */
final class CacheServiceConnection implements ServiceConnection
{
	final Radio56919 radio;

	CacheServiceConnection(Radio56919 radio)
	{
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName className, IBinder service)
	{
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.serviceStarted = true;
		// The file name is tied to this activity, so each radio activity keeps a separate cache
		// file.
		radio.audioCacheService.queueLoad("Radio56919_cache.dat");
		Radio56919.currentPlaylistKey();
	}

	public void onServiceDisconnected(ComponentName className)
	{
		// Clears the started flag before releasing so nothing treats the service as usable
		// afterwards.
		radio.serviceStarted = false;
		Radio56919.releaseCacheService(radio);
		Radio56919.currentPlaylistKey();
	}
}
