/*
 * Connects the radio to the audio cache service. On connect it stores the service from the binder,
 * marks the binding active and queues a load of this radio's cache file. On disconnect it clears
 * both again.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio56931CacheConnection implements ServiceConnection {
	final Radio56931 radio;

	Radio56931CacheConnection(Radio56931 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.radio.bindingActive = true;
		this.radio.audioCacheService.queueLoad("Radio56931_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.radio.bindingActive = false;
		this.radio.audioCacheService = null;
	}
}
