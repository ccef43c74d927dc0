/*
 * A broadcast receiver that keeps a reference to the activity and ignores every intent it
 * receives.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56901$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio56901 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
