/*
 * Broadcast receiver whose onReceive takes no action; it keeps a package-visible field for the
 * owning Radio56947 activity.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56947$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio56947 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
    
}
