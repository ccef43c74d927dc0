/*
 * Connects Radio56905 to the audio cache service. On connect it stores the service, enables
 * downloads and queues loading of this activity's own cache file. On disconnect it clears both
 * fields again.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio56905CacheConnection implements ServiceConnection
{

	final Radio56905 radio;
	
	Radio56905CacheConnection(Radio56905 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder; any other binder type throws ClassCastException
		// here.
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.downloadsEnabled = true;
		radio.audioCacheService.queueLoad("Radio56905_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		radio.downloadsEnabled = false;
		radio.audioCacheService = null;
	}
	
}
