/*
 * Alternates the radio's time view between visible and invisible each time it runs, using firstRun
 * to choose.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class Radio56932BlinkTask implements Runnable {
	final Radio56932 radio;

	Radio56932BlinkTask(Radio56932 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.timeView != null) {
			if (this.radio.firstRun)
				this.radio.timeView.setVisibility(View.VISIBLE);
			else
				this.radio.timeView.setVisibility(View.INVISIBLE);
			this.radio.firstRun = !this.radio.firstRun;
		}
	}
}
