/*
 * Broadcast receiver whose onReceive only calls Radio56910.getCacheKey, which returns false, so no
 * activity state changes.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56910$AudioCacheServiceReceiver extends BroadcastReceiver {
  Radio56910 radio;
  
  @Override
  public void onReceive(Context context, Intent intent) {
    Radio56910.getCacheKey();
  }
}
