/*
 * Scrolls the view to trackInfoScrollY, read from radio when the task runs, not when it is built.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Radio56914 radio;

	final ScrollView view;

	ScrollRunnable(Radio56914 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
