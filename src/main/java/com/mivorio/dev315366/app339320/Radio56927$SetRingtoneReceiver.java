/*
 * Broadcast receiver that Radio56927 registers in onStart for the ringtone service's RINGTONE_SET
 * and ERROR actions and unregisters in onStop; it keeps the activity in its radio field.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56927$SetRingtoneReceiver extends BroadcastReceiver
{
  final Radio56927 radio;

  public Radio56927$SetRingtoneReceiver(Radio56927 paramRadio56927)
  {
    this.radio = paramRadio56927;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str = paramIntent.getAction();
    if (!"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(str))
      "com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(str);
  }
}
