package com.mivorio.dev315366.app339320;

import android.view.View;
import android.view.animation.Animation;

/**
 * Follows a SlidingPanel's fade-in: the panel is shown as the fade starts.
 */
final class PanelAnimationListener implements Animation.AnimationListener {

	final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Made visible as the fade starts, not when it ends, so the fade itself can be seen.
		panel.setVisibility(View.VISIBLE);
	}

	/**
	 * Nothing is needed here: the panel is already visible.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
