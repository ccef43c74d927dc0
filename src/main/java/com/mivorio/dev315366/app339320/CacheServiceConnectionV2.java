/*
 * Performs the same cache binding for a Radio56934, using active as the bound flag. Right after
 * the reference is stored, it queues loading of Radio56934_cache.dat.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV2 implements ServiceConnection {
   final Radio56934 radio;

   CacheServiceConnectionV2(final Radio56934 radi) {
      radio = radi;
   }

   @Override
   public final void onServiceConnected(final ComponentName componentName, final IBinder service) {
      radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
      radio.active = true;

      radio.audioCacheService.queueLoad("Radio56934_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(final ComponentName componentName) {
      radio.active = false;
      // Nulling the reference lets later null checks on audioCacheService see that the connection
      // is gone.
      radio.audioCacheService = null;
   }
}
