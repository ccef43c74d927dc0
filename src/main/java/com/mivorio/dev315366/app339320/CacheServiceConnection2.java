/*
 * Binds Radio56911 to the audio cache service. On connect it stores the service, marks it bound
 * and queues a load of the activity's fixed cache file. On disconnect it clears both fields.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	final Radio56911 radio;
	CacheServiceConnection2(Radio56911 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = ((ServiceBinder<AudioCacheService>)service).getService();
		radio.cacheBound = true;

		radio.audioCacheService.queueLoad("Radio56911_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		radio.audioCacheService = null;
	}
}
