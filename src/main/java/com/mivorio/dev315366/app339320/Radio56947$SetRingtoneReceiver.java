/*
 * Receives ringtone-service broadcasts for the Radio56947 screen; onReceive reads the action and
 * compares it with the set and error actions, and neither comparison changes any state.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56947$SetRingtoneReceiver extends BroadcastReceiver {
  final Radio56947 activity;

  public Radio56947$SetRingtoneReceiver(Radio56947 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action));
    else "com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action);
  }
}
