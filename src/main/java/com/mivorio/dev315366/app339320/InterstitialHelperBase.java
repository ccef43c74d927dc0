// Stand-in: no interstitial ad network is rebuilt; this holds only the state its listener reads.
package com.mivorio.dev315366.app339320;

import android.content.Context;

/**
 * The state kept while an interstitial ad is shown: the context to resume playback from, whether
 * playback was paused for the ad, and the item to resume. No interstitial is ever shown here.
 */
abstract class InterstitialHelperBase {

    /**
     * These fields are static, so every subclass and every activity shares them.
     */
    static Context pendingContext;
    static boolean pausedForAd;
    static AudioItem pendingAudioItem;
    static boolean resumePending;

    /** The ad is gone, so playback is no longer paused for it. */
    static void handleAdClosed(Context context) {
        // Only this flag is cleared; the context and the item to resume are kept.
        pausedForAd = false;
    }
}
