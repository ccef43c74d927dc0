package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the radio activity to the cache service and starts loading the saved cache records from
 * the named file.
 */
final class CacheServiceConnection11 implements ServiceConnection {
	final Radio56937 radio;

	CacheServiceConnection11(Radio56937 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		radio.cacheService = (AudioCacheService) ((ServiceBinder)service).getService(); // Cast to our service implementation
		radio.cacheServiceBound = true;

		// The file name is tied to this activity class, so each radio screen keeps a separate
		// cache file.
		radio.cacheService.queueLoad("Radio56937_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		radio.cacheServiceBound = false;
		// The service reference is dropped here, unlike the player connection, which only clears
		// its flag.
		radio.cacheService = null;
	}
}
