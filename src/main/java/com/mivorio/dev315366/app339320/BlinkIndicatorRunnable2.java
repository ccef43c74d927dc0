/*
 * Toggles the time view between visible and invisible on each run, using pendingUpdate as the
 * phase, so posting it repeatedly makes the view blink.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkIndicatorRunnable2 implements Runnable {

	final Radio56895 radio;

	BlinkIndicatorRunnable2(Radio56895 paramRadio56895) {
		radio = paramRadio56895;
	}

	@Override
	public final void run() {
		// Does nothing until the time view exists.
		if (radio.timeView != null) {
			// INVISIBLE, not GONE, so the view keeps its layout space.
			if (radio.pendingUpdate)
				radio.timeView.setVisibility(View.VISIBLE);
			else
				radio.timeView.setVisibility(View.INVISIBLE);
			radio.pendingUpdate = !radio.pendingUpdate;
		}
	}
}
