package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the bound AudioCacheService into Radio56924 (stateFlag tells it is bound) and loads this
 * screen's cache file.
 */
final class CacheConnection56924 implements ServiceConnection {
	private final Radio56924 radio;

	CacheConnection56924(Radio56924 radio) {
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.stateFlag = true;
		// The file name carries this screen's class name, keeping its cache data apart from other
		// screens' files.
		radio.audioCacheService.queueLoad("Radio56924_cache.dat");
	}

	public void onServiceDisconnected(ComponentName className) {
		// The flag and the reference change together, so stateFlag is true only while
		// audioCacheService is set.
		radio.stateFlag = false;
		radio.audioCacheService = null;
	}
}
