/*
 * Restores the given ScrollView to Radio56929's saved trackInfoScrollY at horizontal offset 0,
 * using the value current at run time.
 */
package com.mivorio.dev315366.app339320;

final class ScrollToPositionRunnable5 implements Runnable {
	final Radio56929 radio;
	final android.widget.ScrollView scrollView;

	ScrollToPositionRunnable5(Radio56929 radio, android.widget.ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
