/*
 * Broadcast receiver that holds a package-visible reference to the Radio56940 activity; having no
 * constructor, that field must be assigned directly.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56940$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio56940 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Radio56940 activity = this.activity;
	}
};
