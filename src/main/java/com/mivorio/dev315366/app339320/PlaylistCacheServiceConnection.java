/*
 * Connects Radio56916 to the audio cache service. On connect it stores the service, sets
 * serviceFlag and queues a load of "Radio56916_cache.dat". On disconnect it clears both, so
 * audioCacheService may be null afterwards.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheServiceConnection implements ServiceConnection {
	final Radio56916 radio;

	public final void onServiceConnected(ComponentName component, IBinder binder) {
		ServiceBinder serviceBinder = ((ServiceBinder) binder);
		AudioCacheService service = ((AudioCacheService) serviceBinder.getService());

		radio.audioCacheService = service;
		radio.serviceFlag = true;
		radio.audioCacheService.queueLoad("Radio56916_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName component) {
		radio.serviceFlag = false;
		radio.audioCacheService = null;
	}

	PlaylistCacheServiceConnection(Radio56916 radio) {
		this.radio = radio;
	}
}
