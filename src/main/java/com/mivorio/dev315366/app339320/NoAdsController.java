/*
 * Ad banner that never shows ads: it reports itself disabled, never loaded or attached, refuses
 * every loadAd request and gives zero width and height, so layout keeps no space for a banner.
 */
package com.mivorio.dev315366.app339320;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoAdsController extends AdBannerBase {

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean isLoaded(Activity operator) {
        return false;
    }

    @Override
    protected final boolean isAttached(Activity operator, View listView) {
        return false;
    }

    @Override
    public final boolean loadAd(Activity operator, ViewGroup container, SwipeDirection direction) {
        return false;
    }

    @Override
    protected final int getAdWidth() {
        return 0;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }

}
