/*
 * A broadcast receiver that keeps a reference to the list activity; its onReceive ignores every
 * broadcast delivered to it.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56908$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio56908 activity;

    @Override
	public void onReceive(Context context, Intent intent) {
		// Nothing to update.
    }
}
