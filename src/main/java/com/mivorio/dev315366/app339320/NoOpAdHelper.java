/*
 * An AdBannerBase that never shows anything. Every show and load call reports false, no
 * interstitial ever counts as shown, and the banner size is reported as 0 by 0.
 */
package com.mivorio.dev315366.app339320;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdHelper extends AdBannerBase
{
    @Override
    protected final boolean isInterstitialShown()
    {
        return false;
    }

    @Override
    public final boolean showInterstitial(Activity activity)
    {
        return false;
    }

    @Override
    protected final boolean showBanner(Activity activity, View view)
    {
        return false;
    }

    @Override
    public final boolean loadBanner(Activity activity, ViewGroup viewgroup, SwipeDirection swipedirection)
    {
        // The container and swipe direction are ignored; no view is added.
        return false;
    }

    @Override
    protected final int getBannerHeight()
    {
        return 0;
    }

    @Override
    protected final int getBannerWidth()
    {
        return 0;
    }

    public NoOpAdHelper()
    {
    }
}
