/*
 * Binds Radio56912 to the audio cache service. On connect it stores the service, sets
 * pendingRestore and queues a load of its own cache file. On disconnect it clears both fields.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio56912CacheConnection implements ServiceConnection {
	final Radio56912 radio;
	Radio56912CacheConnection(Radio56912 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.cacheService = ((ServiceBinder<AudioCacheService>)service).getService();
		radio.pendingRestore = true;
		radio.cacheService.queueLoad("Radio56912_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.pendingRestore = false;
		radio.cacheService = null;
	}
}
