/*
 * Binding callback for Radio56894 that publishes the AudioCacheService and the cacheServiceBound
 * flag. Connecting queues a load of that activity's own cache file name. Disconnecting resets the
 * flag and nulls the service reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt4 implements ServiceConnection {

   CacheServiceConnectionAlt4(Radio56894 radio) {
      this.activity = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The cast requires the binder to be a ServiceBinder; any other binder type throws
      // ClassCastException.
      ServiceBinder serviceBinder = (ServiceBinder)binder;
      this.activity.cacheService = (AudioCacheService)serviceBinder.getService();
      this.activity.cacheServiceBound = true;
      this.activity.cacheService.queueLoad("Radio56894_cache.dat");
      Radio56894 radio = this.activity;
      Radio56894.getServiceCallback();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheServiceBound = false;
      this.activity.cacheService = null;
      Radio56894 radio = this.activity;
      Radio56894.getServiceCallback();
   }

   final Radio56894 activity;
}
