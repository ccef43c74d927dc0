package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and has it load this screen's saved cache file.
 */
final class RadioAudioCacheService implements ServiceConnection
{
	RadioAudioCacheService(Radio56883 radio)
	{
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName name, IBinder binder)
	{
	    // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
	    // ClassCastException.
	    radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
	    radio.serviceBound = true;
	    // The file name is fixed for this class, so this screen always loads its own cache file
	    // and no other.
	    radio.audioCacheService.queueLoad("Radio56883_cache.dat");
	}

	public void onServiceDisconnected(ComponentName name)
	{
	    radio.serviceBound = false;
	    // Drops the lost service, so no stale cache entries are read.
	    radio.audioCacheService = null;
	}

	private final Radio56883 radio;
}
