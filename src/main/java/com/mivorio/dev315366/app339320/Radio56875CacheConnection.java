/*
 * Connection for the cache service. On connect it stores the service taken from the binder, sets
 * hasActivePlayer and queues a load of Radio56875_cache.dat. On disconnect it clears both.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio56875CacheConnection implements ServiceConnection {
	final Radio56875 radio;

	Radio56875CacheConnection(Radio56875 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder wrapping an AudioCacheService; any other type throws
		// ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.hasActivePlayer = true;
		radio.audioCacheService.queueLoad("Radio56875_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.hasActivePlayer = false;
        // The cache entries of the service that has gone away are dropped.
        radio.audioCacheService = null;
	}
}
