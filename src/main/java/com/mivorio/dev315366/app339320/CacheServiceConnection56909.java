/*
 * Radio56909's audioCacheService and cacheBound follow the connection: both are set on connect,
 * with cacheBound true, and both are reset on disconnect.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for this screen and queues loading of this screen's cache file.
 */
final class CacheServiceConnection56909 implements ServiceConnection {
   CacheServiceConnection56909(Radio56909 radio) {
      this.radio = radio;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder service) {
      radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
      radio.cacheBound = true;
      radio.audioCacheService.queueLoad("Radio56909_cache.dat");
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      // Nulling the reference as well means code that checks audioCacheService for null sees no
      // service after a disconnect.
      radio.cacheBound = false;
      radio.audioCacheService = null;
   }

   private final Radio56909 radio;
}
