/*
 * Stores the bound cache service on Radio56886 and uses the screen's hasPendingScroll field as its
 * bound flag. The flag is set true on connect and false on disconnect, when the service is cleared
 * too.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and has it load this screen's saved cache file.
 */
final class CacheServiceConnection56886 implements ServiceConnection {
   final Radio56886 radio;

   CacheServiceConnection56886(Radio56886 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      // A binder that is not a ServiceBinder throws ClassCastException here, before either field
      // changes.
      radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
      radio.hasPendingScroll = true;
      radio.cacheService.queueLoad("Radio56886_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      radio.hasPendingScroll = false;
      radio.cacheService = null;
   }
}
