package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Marks the cache service ready and queues loading of this screen's cache file.
 */
final class CacheServiceConnection12 implements ServiceConnection {
	final Radio56939 owner;

	CacheServiceConnection12(Radio56939 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		owner.cacheReady = true;
		owner.audioCacheService.queueLoad("Radio56939_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		owner.cacheReady = false;
		// The lost service is dropped so nothing uses it any more.
		owner.audioCacheService = null;
	}
}
