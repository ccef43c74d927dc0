/*
 * Switches currentTimeText between visible and invisible on each run, using trackInfoRequested as
 * the phase flag. It does nothing while the view is null.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class Radio56912VisibilityToggler implements Runnable {
	final Radio56912 radio;

	Radio56912VisibilityToggler(Radio56912 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.currentTimeText != null) {
			if (radio.trackInfoRequested) {
				radio.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeText.setVisibility(View.INVISIBLE);
			}
			radio.trackInfoRequested = !radio.trackInfoRequested;
		}
	}
}
