// Stand-in: no ad network or ads SDK is rebuilt here; every hook answers "no ad", so no network shows one.
package com.mivorio.dev315366.app339320;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's ad network wrappers. The wrappers were written against several names for the
 * same six hooks: whether the network is enabled, whether it can show in an activity, whether it can
 * use a view, loading a banner into a layout, and the banner's width and height. Each hook answers
 * "no ad" here and its other names hand on to it, so a wrapper may override any of them.
 */
public abstract class AdBannerBase {

    /** Set by the fallback manager on the network it chose, so a failure comes back to it. */
    ActivityViewBinder fallbackListener;
    /**
     * When this is true, fallbackListener must be set, because a failed load calls it with no null
     * check.
     */
    boolean isFallback;

    /** The id of the view the banner goes in; no layout of the app holds one. */
    int getViewId() {
        // View.NO_ID matches no view, so a lookup by this id finds nothing.
        return View.NO_ID;
    }

    /**
     * Puts the banner in its container when the network is enabled and can use the view. A fallback
     * network that fails hands the search back to its manager for the next one.
     */
    boolean load(Activity activity, View container) {
        // When the network is disabled, attachAd is never called.
        boolean loaded = isEnabled() && attachAd(activity, container);
        if (!loaded && isFallback) {
            // The root view is passed back, so the next network gets the whole layout rather than
            // this container.
            fallbackListener.loadNextFallbackNetwork(activity, container.getRootView());
        }
        return loaded;
    }

    /**
     * The lifecycle hooks do nothing here; wrappers override the ones they need.
     */
    void onActivityCreated(Activity activity) {
    }

    void onActivityStarted(Activity activity) {
    }

    void onActivityResumed(Activity activity) {
    }

    protected boolean isEnabled() {
        return false;
    }

    public boolean showAd(Activity activity) {
        return false;
    }

    protected boolean attachAd(Activity activity, View view) {
        return false;
    }

    public boolean createAd(Activity activity, ViewGroup parent, SwipeDirection direction) {
        return false;
    }

    protected int getAdWidth() {
        return 0;
    }

    protected int getAdHeight() {
        return 0;
    }

    /**
     * These are aliases of isEnabled. Overriding isEnabled changes them all, but overriding an
     * alias changes only that name.
     */
    protected boolean isAdShown() { return isEnabled(); }
    protected boolean isSupported() { return isEnabled(); }
    protected boolean isInterstitialShown() { return isEnabled(); }

    /**
     * These are aliases of showAd.
     */
    public boolean isSupported(Activity activity) { return showAd(activity); }
    public boolean loadAd(Activity activity) { return showAd(activity); }
    public boolean start(Activity activity) { return showAd(activity); }
    public boolean isLoaded(Activity activity) { return showAd(activity); }
    public boolean showInterstitial(Activity activity) { return showAd(activity); }
    public boolean canShowIn(Activity activity) { return showAd(activity); }

    /**
     * These are aliases of attachAd(Activity, View).
     */
    protected boolean isViewSupported(Activity activity, View view) { return attachAd(activity, view); }
    protected boolean hasAdView(Activity activity, View view) { return attachAd(activity, view); }
    protected boolean setupView(Activity activity, View view) { return attachAd(activity, view); }
    protected boolean isAttached(Activity activity, View view) { return attachAd(activity, view); }
    protected boolean showBanner(Activity activity, View view) { return attachAd(activity, view); }
    protected boolean canShowOn(Activity activity, View view) { return attachAd(activity, view); }

    /**
     * These are aliases of createAd. The three-argument attachAd here is createAd, not the view
     * hook.
     */
    public boolean canShowAd(Activity activity, ViewGroup parent, SwipeDirection direction) { return createAd(activity, parent, direction); }
    public boolean attachAd(Activity activity, ViewGroup parent, SwipeDirection direction) { return createAd(activity, parent, direction); }
    public boolean showBanner(Activity activity, ViewGroup parent, SwipeDirection direction) { return createAd(activity, parent, direction); }
    public boolean loadAd(Activity activity, ViewGroup parent, SwipeDirection direction) { return createAd(activity, parent, direction); }
    public boolean loadBanner(Activity activity, ViewGroup parent, SwipeDirection direction) { return createAd(activity, parent, direction); }
    public boolean loadInto(Activity activity, ViewGroup parent, SwipeDirection direction) { return createAd(activity, parent, direction); }

    /**
     * These are aliases of getAdWidth and getAdHeight, which answer 0 here.
     */
    protected int getBannerWidth() { return getAdWidth(); }
    protected int getWidth() { return getAdWidth(); }

    protected int getBannerHeight() { return getAdHeight(); }
    protected int getHeight() { return getAdHeight(); }
}
