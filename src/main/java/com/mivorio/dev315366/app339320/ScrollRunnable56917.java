package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info view once it is laid out.
 */
final class ScrollRunnable56917 implements Runnable {
	final Radio56917 radio;
	final ScrollView scrollView;

	ScrollRunnable56917(Radio56917 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		// The offset is read at run time, so a value set after posting is the one applied.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
