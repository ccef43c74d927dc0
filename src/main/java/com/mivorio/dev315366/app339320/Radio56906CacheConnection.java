/*
 * Connects Radio56906 to the audio cache service. On connect it stores the service, marks it bound
 * and queues loading of this activity's own cache file. On disconnect it clears the flag and the
 * reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio56906CacheConnection implements ServiceConnection
{

	final Radio56906 radio;
	
	Radio56906CacheConnection(Radio56906 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder; any other binder type throws ClassCastException
		// here.
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.cacheServiceBound = true;
		radio.audioCacheService.queueLoad("Radio56906_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		radio.cacheServiceBound = false;
		radio.audioCacheService = null;
	}
	
}
