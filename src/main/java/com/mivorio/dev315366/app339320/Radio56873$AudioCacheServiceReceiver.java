/*
 * Broadcast receiver whose onReceive calls only the static Radio56873.isCacheEnabled, which
 * returns false, whatever the intent.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56873$AudioCacheServiceReceiver extends BroadcastReceiver {
  Radio56873 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    Radio56873.isCacheEnabled();
  }
}
