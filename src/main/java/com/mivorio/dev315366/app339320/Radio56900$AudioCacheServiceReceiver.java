/*
 * A broadcast receiver that ignores every intent it receives; the radio field it declares is not
 * read here.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56900$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio56900 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        //  Cache broadcasts need no handling here.
    }
}
