/*
 * Broadcast receiver with a no-argument constructor that holds an optional reference to the radio
 * list activity and checks that reference on each broadcast.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56877$AudioCacheServiceReceiver extends BroadcastReceiver {


	Radio56877 activity;

	public Radio56877$AudioCacheServiceReceiver() {

		super();

	}

	@Override
	public void onReceive(Context context, Intent i) {

		if(activity != null) {}

	}

}
