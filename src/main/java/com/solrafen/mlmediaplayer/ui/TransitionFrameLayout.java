/*
 * Lets a frame layout's horizontal position be read and set in multiples of its own width rather
 * than in pixels, which keeps a position proportional to the view's size.
 */
package com.solrafen.mlmediaplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * {@code FrameLayout} with an X offset property expressed as a fraction of its width.
 */
public class TransitionFrameLayout extends FrameLayout {
	public TransitionFrameLayout(Context context) {
		super(context);
	}

	public TransitionFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransitionFrameLayout(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TransitionFrameLayout(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@SuppressWarnings("unused")
	public float getXFraction() {
		// Derives the fraction by dividing X by the current width, e.g. X = 150 with width 600
		// gives 0.25; before the view has a positive width it reports 0 instead of dividing by
		// zero.
		int width = getWidth();
		return width > 0 ? getX() / getWidth() : 0;
	}

	@SuppressWarnings("unused")
	public void setXFraction(float fraction) {
		// Turns the fraction into pixels against the current width, e.g. 0.25 at width 600 gives X
		// = 150; with no positive width yet, X is set to -9999.
		int width = getWidth();
		setX((width > 0) ? (fraction * width) : -9999);
	}
}
