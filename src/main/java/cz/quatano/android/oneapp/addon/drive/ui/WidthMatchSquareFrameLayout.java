/*
 * FrameLayout that measures itself square by reusing the width spec as the height spec, so its
 * height follows whatever width the parent allows.
 */
package cz.quatano.android.oneapp.addon.drive.ui;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Simple FrameLayout with width and height set to same value, based on original width.
 */
public class WidthMatchSquareFrameLayout extends FrameLayout {

	/**
	 * @inheritDoc
	 */
	public WidthMatchSquareFrameLayout(@NonNull Context context) {
		super(context);
	}

	/**
	 * @inheritDoc
	 */
	public WidthMatchSquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @inheritDoc
	 */
	public WidthMatchSquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec twice gives height the same mode and size as width. For an exact
		// width of 300 px, the frame is measured 300 by 300 and the given height spec is ignored.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
