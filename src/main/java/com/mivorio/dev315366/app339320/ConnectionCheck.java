/*
 * Reports the device as offline exactly when NetworkState says it is not connected.
 */
package com.mivorio.dev315366.app339320;

import android.content.Context;

public final class ConnectionCheck
{
	public static boolean isOffline(Context context)
	{
		return !NetworkState.isConnected(context);
	}
}
