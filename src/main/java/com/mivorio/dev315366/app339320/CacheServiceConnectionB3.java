/*
 * Binds Radio56891 to the audio cache service. On connect it sets cacheService and cacheBound and
 * queues loading of its own cache file; on disconnect it resets both.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB3 implements ServiceConnection
{
	final Radio56891 radio;

	CacheServiceConnectionB3(Radio56891 r)
	{
		radio = r;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		radio.cacheBound = true;
		radio.cacheService.queueLoad("Radio56891_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		radio.cacheBound = false;
		radio.cacheService = null;
	}
}
