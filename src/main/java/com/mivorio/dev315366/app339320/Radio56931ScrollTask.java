/*
 * Scrolls the given ScrollView to the top edge plus the radio's saved trackInfoScrollY, with
 * horizontal offset 0.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class Radio56931ScrollTask implements Runnable {
	final Radio56931 radio;
	final ScrollView scrollView;

	Radio56931ScrollTask(Radio56931 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
