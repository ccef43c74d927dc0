/*
 * Connection callbacks that hand the bound audio cache service to the Radio56930 activity, queue
 * loading of its cache file, and clear the reference again on disconnect.
 */
package com.mivorio.dev315366.app339320;

final class CacheServiceConnection8 implements android.content.ServiceConnection {
	final Radio56930 radio;

	CacheServiceConnection8(Radio56930 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(android.content.ComponentName className, android.os.IBinder service) {
		// The binder is cast to ServiceBinder, so binding to a service with any other binder would
		// throw ClassCastException here.
		radio.audioCacheService = (com.mivorio.dev315366.app339320.AudioCacheService) ((com.mivorio.dev315366.app339320.ServiceBinder) service).getService();
		radio.bound = true;
		radio.audioCacheService.queueLoad("Radio56930_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(android.content.ComponentName arg0) {
		radio.bound = false;
		radio.audioCacheService = null;
	}
}
