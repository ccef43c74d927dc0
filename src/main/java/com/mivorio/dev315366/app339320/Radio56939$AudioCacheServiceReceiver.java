package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver to process broadcasts from audio cache service
public class Radio56939$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio56939 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Currently nothing done here
    }
}
