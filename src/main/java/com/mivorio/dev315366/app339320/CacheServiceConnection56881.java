/*
 * Connects the cache service to a Radio56881 screen. On connect it stores the service, sets
 * pendingFlag, queues a load of the screen's cache file and calls restorePosition. On disconnect
 * it clears both fields and calls restorePosition again.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection56881 implements ServiceConnection
{
	final Radio56881 activity;

	CacheServiceConnection56881(Radio56881 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		activity.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
		activity.pendingFlag = true;
		activity.audioCacheService.queueLoad("Radio56881_cache.dat");
		Radio56881.restorePosition();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		activity.pendingFlag = false;
		// Nulling the reference makes the cache state tasks, which check audioCacheService for
		// null, skip all cache work.
		activity.audioCacheService = null;
		Radio56881.restorePosition();
	}
}
