/*
 * Keeps the activity's cache service reference and bound flag in step with the connection, and on
 * each connect queues a load of this activity's own cache file.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {
	final Radio56938 radio;

	CacheServiceConnectionAlt2(Radio56938 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		radio.cacheService = (AudioCacheService) ((ServiceBinder)service).getService(); // Cast to our service implementation
		radio.cacheServiceBound = true;

		radio.cacheService.queueLoad("Radio56938_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		radio.cacheServiceBound = false;
		// Clearing the reference as well as the flag means code that null-checks cacheService also
		// sees the loss.
		radio.cacheService = null;
	}
}
