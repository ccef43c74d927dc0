/*
 * Keeps a Radio56949 reference in radio. onReceive copies it into a local and does nothing with
 * the intent.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56949$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio56949 radio;

    @Override public void onReceive(Context context, Intent intent) {
        Radio56949 radio = this.radio;
    }
}
