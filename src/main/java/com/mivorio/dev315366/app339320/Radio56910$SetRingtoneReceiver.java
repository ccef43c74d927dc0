/*
 * Registered by onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
 * unregistered in onStop; onReceive matches the action against both and changes no activity state
 * for either.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56910$SetRingtoneReceiver extends BroadcastReceiver {
  final Radio56910 radio;

  public Radio56910$SetRingtoneReceiver(Radio56910 radio) {
    super();
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
    }
    else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
    }
  }
 }
