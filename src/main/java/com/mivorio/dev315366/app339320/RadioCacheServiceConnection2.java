/*
 * Connects the activity to the audio cache service. On connect it stores the service, marks it
 * active and queues loading of the cache file; on disconnect it clears both.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection2 implements ServiceConnection
{
	RadioCacheServiceConnection2(Radio56884 radio)
	{
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
	    radio.audioServiceActive = true;
	    radio.audioCacheService.queueLoad("Radio56884_cache.dat");
	    radio.getPlaylistMode();
	}

	public void onServiceDisconnected(ComponentName name)
	{
		radio.audioServiceActive = false;
	    radio.audioCacheService = null;
	    radio.getPlaylistMode();
	}
	
	private final Radio56884 radio;
}
