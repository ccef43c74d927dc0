/*
 * Stores the connected cache service on the Radio56898 screen, raises pendingSetup and queues
 * loading of the screen's cache file. On disconnect both the flag and the service reference are
 * cleared. Each callback ends by calling getPlaylistMode on the screen.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connects to the audio cache service and loads the cache file
final class CacheServiceConnection27 implements ServiceConnection {
  final Radio56898 radio;

  CacheServiceConnection27(Radio56898 paramRadio) {
    this.radio = paramRadio;
  }

  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
    this.radio.cacheService = (AudioCacheService)((ServiceBinder)paramIBinder)
        .getService();
    this.radio.pendingSetup = true;
    this.radio.cacheService
        .queueLoad("Radio56898_cache.dat");
    this.radio.getPlaylistMode();
  }

  public void onServiceDisconnected(ComponentName paramComponentName) {
    this.radio.pendingSetup = false;
    this.radio.cacheService = null;
    this.radio.getPlaylistMode();
  }
}
