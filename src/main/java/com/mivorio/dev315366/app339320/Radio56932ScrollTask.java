/*
 * Scrolls the given ScrollView vertically to the radio's stored trackInfoScrollY and leaves the
 * horizontal offset at 0.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class Radio56932ScrollTask implements Runnable {
	final Radio56932 radio;
	final ScrollView scrollView;

	Radio56932ScrollTask(Radio56932 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
