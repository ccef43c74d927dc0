/*
 * An AdBannerBase with no ads: start, showBanner, setupView and isSupported all return false and
 * the banner width and height are both 0, so it never reports a started, shown or supported
 * banner.
 */
package com.mivorio.dev315366.app339320;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoAdProvider extends AdBannerBase {

	@Override
	public final boolean start(Activity activity) {
		return false;
	}

	@Override
	public final boolean showBanner(Activity activity, ViewGroup container,
			SwipeDirection swipeDir) {
		return false;
	}

	@Override
	protected final boolean setupView(Activity activity, View view) {
		return false;
	}

	@Override
	protected final boolean isSupported() {
		return false;
	}

	@Override
	protected final int getBannerWidth() {
		return 0;
	}

	@Override
	protected final int getBannerHeight() {
		return 0;
	}
}
