/*
 * Connects Radio56914 to the audio cache service. On connect it stores the service, sets
 * serviceActive and queues a load of "Radio56914_cache.dat". On disconnect it clears both, so
 * readers must null-check audioCacheService.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection56914 implements ServiceConnection {
	final Radio56914 radio;

	public final void onServiceConnected(ComponentName component, IBinder binder) {
		ServiceBinder serviceBinder = ((ServiceBinder) binder);
		AudioCacheService service = ((AudioCacheService) serviceBinder.getService());

		radio.audioCacheService = service;
		radio.serviceActive = true;
		radio.audioCacheService.queueLoad("Radio56914_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName component) {
		radio.serviceActive = false;
		radio.audioCacheService = null;
	}

	CacheServiceConnection56914(Radio56914 radio) {
		this.radio = radio;
	}
}
