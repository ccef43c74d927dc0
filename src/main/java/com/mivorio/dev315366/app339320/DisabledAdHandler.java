package com.mivorio.dev315366.app339320;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>
 * DisabledAdHandler is used instead of loading an ad. No ad will be shown
 * with this class. It is useful as a placeholder instead of showing ads.
 * </p>
 *
 * @see SwipeDirection
 * @see AdBannerBase
 */
public final class DisabledAdHandler extends AdBannerBase {

    /** {@inheritDoc} */
    @Override
    public final boolean canShowIn(Activity activity) {
        // Every check returns false, so no caller ever places an ad.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    protected final boolean canShowOn(Activity activity, View adView) {
        return false;
    }

    /**
     * The DisabledAdHandler doesn't enable ads, it disables them so this method
     * immediately returns false.
     *
     * @return false in all cases
     */
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    /**
     * This method always returns false since this class disables all ads. Nothing
     * will happen when calls are made to this method.
     *
     * @param activity the container activity of adContainer
     * @param adContainer the view group that the ad would be added to
     * @param adSlot the banner slot
     *
     * @return false in all cases
     */
    @Override
    public final boolean loadInto(Activity activity, ViewGroup adContainer, SwipeDirection adSlot) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    protected final int getWidth() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    protected final int getHeight() {
        return 0;
    }

} // DisabledAdHandler
