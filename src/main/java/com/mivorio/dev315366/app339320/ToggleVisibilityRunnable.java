/*
 * Flips timeCurrentView between visible and invisible on each run, using timeVisible as the state
 * to apply next, and does nothing if the view is null.
 */
package com.mivorio.dev315366.app339320;

final class ToggleVisibilityRunnable implements Runnable {
	final Radio56930 radio;

	ToggleVisibilityRunnable(Radio56930 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.timeVisible) {
				radio.timeCurrentView.setVisibility(android.view.View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(android.view.View.INVISIBLE);
			}
			radio.timeVisible = !radio.timeVisible;
		}
	}
}
