/*
 * Does nothing for every ad call: loading and attaching report false, no ad view is found, no ad
 * counts as shown, and the size is zero by zero, so callers behave as if there were no banner.
 */
package com.mivorio.dev315366.app339320;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdBanner2 extends AdBannerBase
{
	@Override
	public final boolean loadAd(Activity activity)
	{
		return false;
	}

	@Override
	protected final boolean hasAdView(Activity activity, View view)
	{
		return false;
	}

	@Override
	protected final boolean isAdShown()
	{
		return false;
	}

	@Override
	protected final int getAdWidth()
	{
		return 0;
	}

	@Override
	protected final int getAdHeight()
	{
		return 0;
	}

	@Override
	public final boolean attachAd(Activity activity, ViewGroup layout, SwipeDirection direction)
	{
		return false;
	}
}
