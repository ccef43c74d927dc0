/*
 * Scrolls the ScrollView down to the activity's trackInfoScrollY, which is read when run rather
 * than when built, with x kept at 0.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollRestoreRunnable56916 implements Runnable {
	final Radio56916 radio;
	final ScrollView view;

	ScrollRestoreRunnable56916(Radio56916 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
