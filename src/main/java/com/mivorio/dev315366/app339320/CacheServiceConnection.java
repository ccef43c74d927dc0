/*
 * Connects a Radio56910 to AudioCacheService. On connect it stores the service, sets bound and
 * queues a load of "Radio56910_cache.dat". On disconnect it clears bound and calls
 * clearCacheState.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
   CacheServiceConnection(Radio56910 radio) {
      this.radio = radio;
   }

   @Override
   public void onServiceConnected(ComponentName componentName, IBinder service) {
      radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
      radio.bound = true;
      // Called through the field just assigned, so it must follow the assignment.
      radio.audioCacheService.queueLoad("Radio56910_cache.dat");
      Radio56910.getCacheKey();
   }

   @Override
   public void onServiceDisconnected(ComponentName componentName) {
      radio.bound = false;
      Radio56910.clearCacheState(radio);
      Radio56910.getCacheKey();
   }

   private final Radio56910 radio;
}
