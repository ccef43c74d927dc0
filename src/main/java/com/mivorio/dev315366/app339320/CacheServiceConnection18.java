/*
 * Tracks the bound cache service for a Radio56878 screen: on connect it stores the service, sets
 * playbackStarted and queues a load of the screen's cache file; on disconnect it clears both
 * fields.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection {

   final Radio56878 radio;


   CacheServiceConnection18(Radio56878 radio) {
	  this.radio = radio;
   }


   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
	  this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
	  this.radio.playbackStarted = true;
	  this.radio.audioCacheService.queueLoad("Radio56878_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
	  this.radio.playbackStarted = false;
	  this.radio.audioCacheService = null;
   }
}
