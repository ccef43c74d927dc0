/*
 * Each run flips Radio56916's current-time view between visible and invisible (visible while
 * blinkVisible is true) and then inverts blinkVisible; it does nothing when the view is null.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class PlaylistBlinkRunnable implements Runnable {
	final Radio56916 radio;

	PlaylistBlinkRunnable(Radio56916 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.blinkVisible) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
