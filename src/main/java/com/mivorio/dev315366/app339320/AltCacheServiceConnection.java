/*
 * Binds the audio cache service for the Radio56920 screen. Connecting stores the service, sets
 * serviceStarted and queues a load of that screen's cache file. Disconnecting clears the flag and
 * the reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection
{
	final Radio56920 radio;

	AltCacheServiceConnection(Radio56920 radio)
	{
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName className, IBinder service)
	{
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.serviceStarted = true;
		// The queued load runs only after the binder is cast and stored, so the service is set
		// before any later use.
		radio.audioCacheService.queueLoad("Radio56920_cache.dat");
	}

	public void onServiceDisconnected(ComponentName className)
	{
		radio.serviceStarted = false;
		radio.audioCacheService = null;
	}
}
