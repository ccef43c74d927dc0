package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

/**
 * Moves the scroll view to radio.trackInfoScrollY at x 0. The field is read at run time, so the
 * latest saved offset applies.
 */
final class ScrollToPositionRunnable6 implements Runnable {
	final Radio56938 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnable6(Radio56938 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
