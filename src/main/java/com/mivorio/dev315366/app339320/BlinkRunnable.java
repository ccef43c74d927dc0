/*
 * Each run flips the current-time view between visible and invisible (visible while dialogPending
 * is true) and then inverts dialogPending; it does nothing if the view is null.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Radio56914 radio;

	BlinkRunnable(Radio56914 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.dialogPending) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			radio.dialogPending = !radio.dialogPending;
		}
	}
}
