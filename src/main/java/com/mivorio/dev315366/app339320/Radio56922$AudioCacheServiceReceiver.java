package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.
 */
public class Radio56922$AudioCacheServiceReceiver extends BroadcastReceiver {

    /** The owning activity. */
    Radio56922 activity;

    /**
     * Handles the call back when a broadcast intent arrives.
     *
     * @param pContext The context.
     * @param pIntent The intent.
     */
    @Override
    public void onReceive(final Context pContext, final Intent pIntent) {
        // nothing to update
    }
}
