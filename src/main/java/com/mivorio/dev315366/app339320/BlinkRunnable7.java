/*
 * Hides or shows the current-time view on each run, then flips blinkVisible, so repeated runs
 * alternate; nothing happens while the view is null.
 */
package com.mivorio.dev315366.app339320;

import android.widget.TextView;

final class BlinkRunnable7 implements Runnable {
	final Radio56939 owner;

	BlinkRunnable7(Radio56939 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.timeCurrentView != null) {
			if (owner.blinkVisible) {
				owner.timeCurrentView.setVisibility(TextView.VISIBLE);
			} else {
				owner.timeCurrentView.setVisibility(TextView.INVISIBLE);
			}
			owner.blinkVisible = !owner.blinkVisible;
		}
	}
}
