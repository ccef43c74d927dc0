/*
 * Scrolls the given view to the vertical offset trackInfoScrollY, reading that value when the task
 * runs rather than when it is created.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	final Radio56911 radio;
	final ScrollView scrollView;
	ScrollToPositionTask(Radio56911 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
