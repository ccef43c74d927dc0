/*
 * Connects the activity to the audio cache service. On connect it stores the service from the
 * binder, sets cacheFlag and queues a load of the file Radio56887_cache.dat. On disconnect it
 * clears cacheFlag and sets the service reference to null.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection56887 implements ServiceConnection {
   final Radio56887 radio;

   RadioCacheConnection56887(Radio56887 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName service, IBinder binder) {
      // The cast requires a ServiceBinder whose getService returns an AudioCacheService; any other
      // binder throws ClassCastException.
      radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
      radio.cacheFlag = true;
      radio.audioCacheService.queueLoad("Radio56887_cache.dat");
      Radio56887.defaultRepeatMode();
   }

   @Override
   public final void onServiceDisconnected(ComponentName service) {
      radio.cacheFlag = false;
      radio.audioCacheService = null;
      Radio56887.defaultRepeatMode();
   }
}
