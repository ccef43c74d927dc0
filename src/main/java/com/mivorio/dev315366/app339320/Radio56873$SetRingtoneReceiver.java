/*
 * Broadcast receiver that Radio56873 registers in onStart for SetRingtoneService's RINGTONE_SET
 * and ERROR actions and unregisters in onStop; it matches the action but does nothing for either
 * one.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56873$SetRingtoneReceiver extends BroadcastReceiver {
  final Radio56873 activity;

  public Radio56873$SetRingtoneReceiver(Radio56873 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Both broadcasts are currently ignored
    if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
