/*
 * Binding callback that stores the connected AudioCacheService on Radio56893 and sets the
 * connected flag. On connect it also queues a load of the activity's cache file. On disconnect it
 * clears both fields, so later code sees no service.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection24 implements ServiceConnection {

   CacheServiceConnection24(Radio56893 radio) {
      this.activity = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The cast requires the binder to be a ServiceBinder; any other binder type throws
      // ClassCastException.
      ServiceBinder serviceBinder = (ServiceBinder)binder;
      this.activity.cacheService = (AudioCacheService)serviceBinder.getService();
      this.activity.connected = true;
      this.activity.cacheService.queueLoad("Radio56893_cache.dat");
      Radio56893 radio = this.activity;
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.connected = false;
      this.activity.cacheService = null;
      Radio56893 radio = this.activity;
   }

   final Radio56893 activity;
}
