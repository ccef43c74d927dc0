/*
 * A broadcast receiver that holds a Radio56930 reference and whose onReceive takes no action for
 * any intent.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56930$AudioCacheServiceReceiver extends BroadcastReceiver {

        Radio56930 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
}
