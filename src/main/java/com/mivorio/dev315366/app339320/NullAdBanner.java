/*
 * Acts as an AdBannerBase that is disabled: every check returns false and the reported width and
 * height are both zero, so nothing gated on isSupported, isViewSupported or canShowAd finds an ad
 * to show.
 */
package com.mivorio.dev315366.app339320;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdBanner extends AdBannerBase {
	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isSupported(Activity activity) {
		return false;
	}

	@Override
	protected boolean isViewSupported(Activity activity, View view) {
		return false;
	}

	@Override
	public boolean canShowAd(Activity activity, ViewGroup adWrapper, SwipeDirection swipeDirection) {
		return false;
	}

	@Override
	protected int getBannerHeight() {
		// Zero height and width, together with the false checks, describe a banner with no size.
		return 0;
	}

	@Override
	protected int getBannerWidth() {
		return 0;
	}
}
