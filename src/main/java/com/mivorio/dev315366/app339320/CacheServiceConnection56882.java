/*
 * Connects Radio56882 to the audio cache service: a connect stores the service, sets pendingFlag
 * and queues the screen's cache file, and a disconnect clears both fields. In either case
 * Radio56882.restorePosition runs last.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection56882 implements ServiceConnection
{
	final Radio56882 activity;

	CacheServiceConnection56882(Radio56882 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		// A binder that is not a ServiceBinder throws ClassCastException here, before any field
		// changes.
		activity.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
		activity.pendingFlag = true;
		activity.audioCacheService.queueLoad("Radio56882_cache.dat");
		Radio56882.restorePosition();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		activity.pendingFlag = false;
		activity.audioCacheService = null;
		Radio56882.restorePosition();
	}
}
