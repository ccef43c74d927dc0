/*
 * Scrolls the given ScrollView to radio.trackInfoScrollY, read when run executes rather than when
 * the runnable is created.
 */
package com.mivorio.dev315366.app339320;

final class ScrollToBottomRunnable implements Runnable {
	final Radio56930 radio;
	final android.widget.ScrollView scrollView;

	ScrollToBottomRunnable(Radio56930 radio, android.widget.ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
