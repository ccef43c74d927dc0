/*
 * Holds a reference to the Radio56899 screen, and its onReceive ignores every cache broadcast it
 * is given.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56899$AudioCacheServiceReceiver 
    extends BroadcastReceiver {
    
    
    Radio56899 radio;    
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // cache broadcasts need no handling here
    }
}
