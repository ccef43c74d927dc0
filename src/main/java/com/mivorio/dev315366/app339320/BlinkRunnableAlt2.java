package com.mivorio.dev315366.app339320;

import android.widget.TextView;

/**
 * Makes the current-time view blink: each run shows or hides it according to hasContextAction,
 * then inverts that flag. A null view skips everything.
 */
final class BlinkRunnableAlt2 implements Runnable {
	final Radio56940 owner;

	BlinkRunnableAlt2(Radio56940 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.currentTimeView != null) {
			if (owner.hasContextAction) {
				owner.currentTimeView.setVisibility(TextView.VISIBLE);
			} else {
				owner.currentTimeView.setVisibility(TextView.INVISIBLE);
			}
			owner.hasContextAction = !owner.hasContextAction;
		}
	}
}
