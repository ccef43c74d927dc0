/*
 * Binds a Radio56933 to its AudioCacheService. On connect it unwraps the service from the
 * ServiceBinder, marks the cache as bound and queues loading of Radio56933_cache.dat. On
 * disconnect it clears both the flag and the reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
   final Radio56933 radio;

   CacheServiceConnection9(final Radio56933 radi) {
      radio = radi;
   }

   @Override
   public final void onServiceConnected(ComponentName componentName, IBinder service) {
      // The binder must be a ServiceBinder and its service an AudioCacheService, or these casts
      // throw ClassCastException.
      radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
      radio.cacheBound = true;

      radio.cacheService.queueLoad("Radio56933_cache.dat");
      Radio56933.getRepeatMode();
   }

   @Override
   public final void onServiceDisconnected(ComponentName componentName) {
      radio.cacheBound = false;
      radio.cacheService = null;
      Radio56933.getRepeatMode();
   }
}
