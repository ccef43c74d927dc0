/*
 * A broadcast receiver that keeps a Radio56937 reference in a package-visible field; its onReceive
 * reads that field and takes no further action.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56937$AudioCacheServiceReceiver
        extends BroadcastReceiver
{
    Radio56937 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Radio56937 otherActivity = this.radio;
    }

} /* end class Radio56937$AudioCacheServiceReceiver */
