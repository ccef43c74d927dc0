/*
 * Broadcast receiver type that holds a reference to its Radio56927 activity in the radio field.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56927$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Radio56927 radio;

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
  }
}
