/*
 * Stores the bound audio cache service on Radio56890, sets autoPlayEnabled and queues a load of
 * that screen's own cache file. Disconnect clears both fields, so readers of audioCacheService
 * must allow for null.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection21 implements ServiceConnection
{
	final Radio56890 radio;

	CacheServiceConnection21(Radio56890 r)
	{
		radio = r;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		radio.autoPlayEnabled = true;
		radio.audioCacheService.queueLoad("Radio56890_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		radio.autoPlayEnabled = false;
		radio.audioCacheService = null;
	}
}
