package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Marks the cache service ready and queues loading of this screen's own cache file.
 */
final class CacheServiceConnectionAlt3 implements ServiceConnection {
	final Radio56940 owner;

	CacheServiceConnectionAlt3(Radio56940 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		owner.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		owner.cacheReady = true;
		owner.cacheService.queueLoad("Radio56940_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		owner.cacheReady = false;
		// The service is dropped so later calls see the cache as gone.
		owner.cacheService = null;
	}
}
