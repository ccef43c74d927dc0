/*
 * Connects the radio to the audio cache service. On connect it stores the service, sets
 * bindingActive and queues loading of this radio's cache file. On disconnect it clears the flag
 * and the reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio56932CacheConnection implements ServiceConnection {
	final Radio56932 radio;

	Radio56932CacheConnection(Radio56932 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.radio.bindingActive = true;
		this.radio.audioCacheService.queueLoad("Radio56932_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.radio.bindingActive = false;
		this.radio.audioCacheService = null;
	}
}
