package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the device's network state.
 */
final class NetworkState {
    private NetworkState() {
    }

    /** True when the active network is connected. */
    static boolean isConnected(Context context) {
        // With no connectivity service, the device counts as not connected.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // A network that is active but not yet connected counts as not connected.
        return info != null && info.isConnected();
    }
}
