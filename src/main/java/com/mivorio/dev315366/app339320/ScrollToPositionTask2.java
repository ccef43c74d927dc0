/*
 * Restores a scroll view to the vertical offset saved in the activity's trackInfoScrollY, with the
 * horizontal offset fixed at zero.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
	final Radio56937 radio;
	final ScrollView scrollView;

	ScrollToPositionTask2(Radio56937 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
