/*
 * Scrolls the given view to x 0 and the radio's saved trackInfoScrollY, reading that value when it
 * runs rather than when it is created.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollOffsetRunnable implements Runnable {

	final ScrollView scrollView;
	final Radio56894 radio;

	ScrollOffsetRunnable(Radio56894 paramRadio56894, ScrollView paramScrollView) {
		radio = paramRadio56894;
		scrollView = paramScrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
