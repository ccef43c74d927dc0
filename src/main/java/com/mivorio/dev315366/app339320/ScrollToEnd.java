package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

/**
 * Posted after layout so the track info scroll offset of Radio56924 (0 for a new lookup, the saved
 * one after a rotation) is applied once the view has a size.
 */
final class ScrollToEnd implements Runnable {
	private final Radio56924 radio;
	private final ScrollView scrollView;

	ScrollToEnd(Radio56924 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public void run() {
		// The offset is read when this runs, so a value set after posting is used. The x offset
		// stays 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
