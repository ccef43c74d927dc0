// Stand-in: no ad network is rebuilt; this wrapper, like AdNetworkFive, never shows an ad.
package com.mivorio.dev315366.app339320;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad wrapper whose hooks are all overridden final to answer no ad, so every alias in AdBannerBase
 * that forwards to them answers the same way.
 */
public final class AdNetworkEight extends AdBannerBase {

    @Override
    protected final boolean attachAd(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean createAd(Activity activity, ViewGroup parent, SwipeDirection pos) {
        return false;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }

    @Override
    protected final int getAdWidth() {
        return 0;
    }

    /**
     * Because isEnabled is false, load never reaches attachAd; a fallback network then hands over
     * to the next one straight away.
     */
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean showAd(Activity activity) {
        return false;
    }
}
