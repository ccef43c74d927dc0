/*
 * Starts an animation on a view when run; the view is held through a weak reference, so a pending
 * run does not keep the view alive.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
	private final WeakReference<View> viewRef;
	private final Animation animation;

	public AnimationStarter(View view, Animation animation) {
		this.viewRef = new WeakReference<View>(view);
		this.animation = animation;
	}

	@Override
	public void run() {
		final View view = viewRef.get();
		final Animation anim = animation;
		// The start is skipped when the view has been collected, no animation was given, or the
		// view is GONE.
		if (view != null && anim != null && view.getVisibility() != View.GONE) {
			view.startAnimation(anim);
		}
	}
}
