/*
 * A LinearLayout that reads an animation duration from its SlidingPanel XML attributes, defaulting
 * to 300, and loads a fade animation once at construction.
 */
package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

	private int duration = 300;
	private boolean isOpen = false;
	private Animation animation = null;

	/**
	 * The listener is given this panel so its callbacks can act on it.
	 */
	Animation.AnimationListener animationListener = new PanelAnimationListener(
			this);

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SlidingPanel, 0, 0);
		duration = a.getInt(0, 300); // 0 is the index of the duration
										// attribute
		a.recycle();

		animation = AnimationUtils.loadAnimation(context, R.anim.fade);

		String message = "SlidingPanel construct isOpen: " + isOpen;
	}

}
