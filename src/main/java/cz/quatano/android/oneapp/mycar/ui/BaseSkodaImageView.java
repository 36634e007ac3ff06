package cz.quatano.android.oneapp.mycar.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cz.quatano.android.oneapp.mycar.model.CarPointModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Parent for classes that need to draw Skoda Car
 * and have to show other points over the image.
 *
 */
public abstract class BaseSkodaImageView extends AppCompatImageView {

	/**
	 * Width and height of view. Or of desired set by ImageView.
	 */
	private Integer viewWidth, viewHeight;
	/**
	 * Width and height of actual drawable image shaped via {@link android.widget.ImageView.ScaleType}.
	 */
	private Integer actW, actH;
	/**
	 * Width and height of drawable
	 */
	private Integer origW, origH;

	private List<CarPointModel> modelList = new ArrayList<>();
	private Drawable mProblemPoint;
	private int mPointWidthHalf;
	private int mPointHeightHalf;

	public BaseSkodaImageView(final Context context) {
		super(context);
		init(context, null);
	}

	public BaseSkodaImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public BaseSkodaImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	/**
	 * Performs initialization of the view.
	 *
	 * @param context Context
	 * @param attrs   Attributes
	 */
	private void init(final Context context, @Nullable final AttributeSet attrs) {
		// This runs from the constructor, before subclass fields are initialized, so
		// getProblemPoint must not depend on them, and it must not return null.
		mProblemPoint = getProblemPoint(attrs);
		mPointWidthHalf = mProblemPoint.getIntrinsicWidth() / 2;
		mPointHeightHalf = mProblemPoint.getIntrinsicHeight() / 2;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Image outline
		final Drawable drawable = getDrawable();

		// Gets the image matrix values
		final float[] f = new float[9];
		getImageMatrix().getValues(f);

		// getDrawable must be non-null here. setupActualWidthHeight needs this intrinsic size, so
		// it relies on onMeasure running before onSizeChanged.
		origW = drawable.getIntrinsicWidth();
		origH = drawable.getIntrinsicHeight();
		if (viewWidth != null) {
			setupActualWidthHeight();
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		setupActualWidthHeight();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// viewWidth stays null until the first size change.
		if (viewWidth != null && viewWidth > 0 && modelList.size() > 0) {
			// The margins center the fitted image, giving imgMarginLeft 100 and imgMarginTop 0 in that
			// example. Point positions are fractions of the fitted image, and the marker is centered
			// on each.
			final int imgMarginLeft = (int) ((viewWidth - actW) / 2.0);
			final int imgMarginTop = (int) ((viewHeight - actH) / 2.0);

			for (final CarPointModel model : modelList) {
				final int x = (int) (imgMarginLeft + actW * model.xPercentPosition);
				final int y = (int) (imgMarginTop + actH * model.yPercentPosition);

				mProblemPoint.setBounds(x - mPointWidthHalf, y - mPointHeightHalf, x + mPointWidthHalf,
										y + mPointHeightHalf);
				mProblemPoint.draw(canvas);
			}
		}
	}

	/**
	 * This method sets {@link #actH} and {@link #actW} actual width and height
	 * of drawable displayed by this {@link BaseSkodaImageView}.
	 */
	private void setupActualWidthHeight() {
		// This is a fit-inside scale that keeps the aspect ratio. For example, a 600 × 400 view
		// and a 300 × 300 image give scale 1.333 and a 400 × 400 image.
		final float actualWidthScale = viewWidth / (float) origW;
		final float actualHeightScale = viewHeight / (float) origH;
		final float scale = Math.min(actualWidthScale, actualHeightScale);

		actW = (int) (origW * scale);
		actH = (int) (origH * scale);
	}

	/**
	 * Set position of points to be drawn
	 *
	 * @param list Points.
	 */
	public void setPositionOfPoints(final List<CarPointModel> list) {
		// The points are copied, so later changes to the caller's list are not drawn; list must
		// not be null.
		modelList.clear();
		modelList.addAll(list);
		invalidate();
	}

	/**
	 * Method for retrieving drawable to be used to display warning point for broken items.
	 *
	 * @param attrs Attrs for retrieving ProblemPoint to display.
	 * @return Drawable to be show for broken item.
	 */
	@NonNull
	protected abstract Drawable getProblemPoint(@Nullable final AttributeSet attrs);
}
