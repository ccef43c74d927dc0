package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects this screen to the cache service and has it load this screen's own cache file.
 */
final class PlayerConnection56917 implements ServiceConnection {
	final Radio56917 radio;

	PlayerConnection56917(Radio56917 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = ((ServiceBinder<AudioCacheService>) service).getService();
		radio.serviceActive = true;
		// The load is queued as soon as the bind completes. The file name is fixed to this screen,
		// so each screen loads its own cache.
		radio.audioCacheService.queueLoad("Radio56917_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.serviceActive = false;
		// The reference is cleared with the flag, so code that reads audioCacheService after a
		// disconnect finds null.
		radio.audioCacheService = null;
	}
}
