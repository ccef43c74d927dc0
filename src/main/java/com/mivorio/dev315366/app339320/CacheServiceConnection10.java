/*
 * Receives the audio cache service through a ServiceBinder and records it, with a bound flag, on
 * Radio56936. As soon as the connection exists it queues loading of "Radio56936_cache.dat". On
 * disconnect it clears both, so later code sees no service.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {
   final Radio56936 radio;

   CacheServiceConnection10(Radio56936 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
      this.radio.cacheBound = true;
      this.radio.audioCacheService.queueLoad("Radio56936_cache.dat");
      Radio56936.isSeekBarEnabled();
   }

   @Override
   public final void onServiceDisconnected(ComponentName className) {
      this.radio.cacheBound = false;
      this.radio.audioCacheService = null;
      Radio56936.isSeekBarEnabled();
   }
}
