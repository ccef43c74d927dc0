/*
 * Tracks the cache service binding for Radio56895. On connect it stores the service, sets
 * serviceReady and queues a load of the saved cache file. On disconnect it clears both fields so
 * other code sees no service.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection25 implements ServiceConnection {

	final Radio56895 radio;

	CacheServiceConnection25(Radio56895 paramRadio56895) {
		radio = paramRadio56895;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		radio.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		radio.serviceReady = true;
		radio.cacheService.queueLoad("Radio56895_cache.dat");
		Radio56895.getPlaybackListener();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.serviceReady = false;
		radio.cacheService = null;
		Radio56895.getPlaybackListener();
	}
}
