// Stand-in: no interstitial ad network is rebuilt; loadAd requests nothing, so ad stays null.
package com.mivorio.dev315366.app339320;

/**
 * Holds the app's interstitial ad and is told by its InterstitialAdListener when a load ends and
 * when the ad is closed. No ad network is rebuilt, so no ad is ever loaded or shown.
 */
final class InterstitialController {

    /** The loaded interstitial ad; null while there is none. */
    Object ad;

    /**
     * Requests nothing, so ad is always null and callers must allow for it.
     */
    void loadAd() {
    }

    void notifyLoadFinished() {
    }

    /**
     * Nothing is released on close.
     */
    void onAdDismissed() {
    }
}
