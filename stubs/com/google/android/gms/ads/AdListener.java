// Stand-in for the Google Mobile Ads SDK's AdListener: no ads SDK is rebuilt; these callbacks are never called by an ad.
package com.google.android.gms.ads;

/**
 * Told of ad events. Each callback does nothing unless a subclass overrides it.
 */
public abstract class AdListener {

    /**
     * Unlike the SDK class, there is no onAdOpened or onAdClicked here.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
