package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

/**
 * Scrolls the view to the owner's saved vertical offset at the left edge. The offset is read when
 * run, not when built.
 */
final class ScrollToPositionDelayedRunnable implements Runnable {
	final Radio56939 owner;
	final ScrollView scrollView;

	ScrollToPositionDelayedRunnable(Radio56939 owner, ScrollView scrollView) {
		this.owner = owner;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, owner.trackInfoScrollY);
	}
}
