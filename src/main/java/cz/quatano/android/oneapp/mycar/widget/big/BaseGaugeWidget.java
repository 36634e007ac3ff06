/*
 * Draws a speedometer-style gauge for big widgets: a filled background disc, tick marks, end and
 * zero labels, a colored pointer with gradient tails, and one or two lines of center text.
 * onSizeChanged must run before any drawing, because it scales every stroke width and text size
 * from the smaller view dimension and fills the rectangles that all the draw helpers position
 * against. Subclasses fill a GaugeConfig and call drawGauge from their own onDraw, after
 * super.onDraw has painted the disc. Angles are in degrees counter-clockwise from the 3 o'clock
 * direction, since every helper computes x with cos and subtracts sin for y.
 */
package cz.quatano.android.oneapp.mycar.widget.big;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.BigWidget;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.MyCarUtils;

/**
 * Base class for big widgets, containing speedometer-like gauge
 */

public abstract class BaseGaugeWidget extends BigWidget {

	protected static final float BOTTOM_LEAVE_OUT_ANGLE = 90f;
	// diameter of gauge circle as percentage of total size of widget
	private static final float GAUGE_SIZE = 0.92f;
	// ring background stroke width as percentage of total size of widget
	private static final float BACKGROUND_STROKE_WIDTH = 0.009f;
	// how big will big marks along the gauge be, taking full width of widget as 1.0
	private static final float BIG_MARK_LENGTH = 0.07f;
	// pointer big mark length
	private static final float POINTER_MARK_LENGTH = 0.24f;
	// width of big mark paint
	private static final float BIG_MARK_WIDTH = 0.012f;
	// how big will small marks along the gauge be, taking full width of widget as 1.0
	private static final float SMALL_MARK_LENGTH = 0.03f;
	// width of small mark paint
	private static final float SMALL_MARK_WIDTH = 0.003f;
	/**
	 * Not read by any drawing method here; mark placement uses the fixed offset passed to drawMark
	 * instead.
	 */
	private static final float MARK_SPACE = 0.02f;
	// how much is the size of gradient shade inside the gauge, compared to whole widget size
	private static final float INNER_GRADIENT_STROKE_WIDTH = 0.2675f;
	// maximum sweep angle of inner gradient fill
	private static final float INNER_GRADIENT_SWEEP_ANGLE_DEGREES = 100f;
	// maximum sweep angle of outer gradient fill
	private static final float OUTER_GRADIENT_SWEEP_ANGLE_DEGREES = 150f;
	/**
	 * Description labels sit this fraction of the widget size inside the gauge circle; at 300 px
	 * that is 138 - 48 = 90 px from the center.
	 */
	private static final float DESCRIPTION_TEXT_SPACE = 0.16f;
	/**
	 * Baselines are pushed down by 35% of the text size so the glyphs look vertically centered on
	 * the point they are drawn at.
	 */
	private static final float TEXT_VERTICAL_CENTER_PERCENT = 0.35f;
	private static final float DESCRIPTION_TEXT_SIZE = 0.06f;
	private static final float CENTER_TEXT_SINGLE_LINE_SIZE = 0.18f;
	/**
	 * Center text offsets are fractions of the draw-area width; a negative value lifts the text
	 * above the gauge center.
	 */
	private static final float CENTER_TEXT_SINGLE_LINE_CENTER_OFFSET = -0.025f;
	private static final float CENTER_TEXT_TWO_LINES_FIRST_LINE_SIZE = 0.18f;
	private static final float CENTER_TEXT_TWO_LINES_SECOND_LINE_SIZE = 0.075f;
	private static final float CENTER_TEXT_TWO_LINES_FIRST_LINE_CENTER_OFFSET = -0.04f;
	/**
	 * Gap between the two center lines, as a fraction of the draw-area width (21 px at 300 px).
	 */
	private static final float CENTER_TEXT_LINES_SPACE = 0.07f;

	/**
	 * mCenter is used as the x coordinate of the drawn circles.
	 */
	private float mCenter, mRadius;

	// Colors
	private int mPointerNormalColor;
	/**
	 * Pointer colors are mixed from the normal and extreme pairs by the extreme fraction computed
	 * in drawGauge.
	 */
	private int mPointerExtremeColor;
	private int mPointerNormalTransparentColor;
	/**
	 * The transparent pair feeds the inner gradient fill, the opaque pair the outer ring and the
	 * pointer mark.
	 */
	private int mPointerExtremeTransparentColor;

	// reusable matrix object for applying rotations
	private Matrix mTmpMatrix = new Matrix();

	// paint objects
	private Paint mBackgroundPaint = new Paint();
	/**
	 * Its color changes on every pointer draw, so it is kept apart from the fixed-color big-mark
	 * paint.
	 */
	private Paint mPointerBigMarkPaint = new Paint();
	private Paint mBigMarkPaint = new Paint();
	private Paint mSmallMarkPaint = new Paint();
	private Paint mInnerPointerGradientPaint = new Paint();
	private Paint mOuterPointerGradientPaint = new Paint();
	private Paint mGaugeDescriptionPaint = new Paint();
	private Paint mCenterTextSingleLinePaint = new Paint();
	private Paint mCenterTextTwoLinesFirstLinePaint = new Paint();
	private Paint mCenterTextTwoLinesSecondLinePaint = new Paint();
	/**
	 * Created in init rather than at declaration; it fills the disc painted behind the whole gauge
	 * in onDraw.
	 */
	private Paint mBackgroundFillPaint;

	/**
	 * Centered square of side min(width, height); its width is the unit most sizes are scaled by.
	 */
	private final RectF mDrawAreaRectF = new RectF();
	/**
	 * Square holding the gauge circle, 92% of the draw area; marks, labels and center text are
	 * placed from its center and width.
	 */
	private final RectF mGaugeCircleRectF = new RectF();
	/**
	 * Sized in onSizeChanged to the middle of the inner gradient band; the drawing code here does
	 * not read it.
	 */
	private final RectF mGaugePointerRectF = new RectF();

	/**
	 * Tick layout: bigStepsCount marks spread evenly over the sweep, including both ends, and
	 * smallStepsCount marks between each neighboring pair.
	 */
	protected static class MarksConfig {
		public int bigStepsCount;
		public int smallStepsCount;

		public MarksConfig() {
		}

		public MarksConfig(int bigStepsCount, int smallStepsCount) {

			this.bigStepsCount = bigStepsCount;
			this.smallStepsCount = smallStepsCount;
		}
	}

	/**
	 * Everything drawGauge needs for one frame; subclasses fill the non-final fields before each
	 * draw.
	 */
	protected static class GaugeConfig {
		final float startAngle;
		final float sweepAngle;

		MarksConfig marksConfig;

		float minValue;
		float maxValue;

		String startDescriptionText;
		String endDescriptionText;
		String zeroDescriptionText;

		float currentValue;

		String centerTextFirstLine;
		String centerTextSecondLine;

		/**
		 * Fractions of the value range (0..1) over which the pointer color moves from normal to
		 * extreme; left at 0 and 0 they make every value use the extreme color.
		 */
		float extremeTransitionStart;
		float extremeTransitionEnd;

		public GaugeConfig(float startAngle, float sweepAngle) {

			this.startAngle = startAngle;
			this.sweepAngle = sweepAngle;
		}
	}

	public interface ValueFormatter {
		String formatValue(float value);
	}

	/**
	 * Create instance of widget, from which extend.
	 *
	 * @param context         for creating views
	 * @param host            that host will display this widget
	 * @param type            type of widget
	 * @param connectedAtTime passed to the parent widget
	 */
	public BaseGaugeWidget(Context context, AddonWidgetHost host, int type,
		boolean connectedAtTime) {
		// The parent constructor runs first, so getContext is available to init.
		super(context, host, type, connectedAtTime);

		init();
	}

	private void init() {
		// Text colors and typefaces are resolved through this context, while mark and pointer
		// colors use the widget's own context.
		Context myCarContext = MyCarUtils.getOneAppContext(getContext());

		// fetch colors
		mPointerNormalColor = MyCarUtils
			.getColor(getContext(), R.color.mycar_gauge_normal);
		mPointerExtremeColor = MyCarUtils
			.getColor(getContext(), R.color.mycar_gauge_extreme);
		mPointerNormalTransparentColor = MyCarUtils
			.getColor(getContext(), R.color.mycar_gauge_normal_transparent);
		mPointerExtremeTransparentColor = MyCarUtils
			.getColor(getContext(), R.color.mycar_gauge_extreme_transparent);

		// setup paint objects
		setupStrokePaint(mBackgroundPaint);
		mBackgroundPaint.setColor(MyCarUtils
			.getColor(getContext(), R.color.mycar_gauge_background));

		// Only style is set here; this paint's color is set per draw in drawBigMarkPointer.
		setupStrokePaint(mPointerBigMarkPaint);

		setupStrokePaint(mBigMarkPaint);
		mBigMarkPaint.setColor(MyCarUtils
			.getColor(getContext(), R.color.mycar_widget_gauge_big_mark));

		setupStrokePaint(mSmallMarkPaint);
		mSmallMarkPaint.setColor(MyCarUtils
			.getColor(getContext(), R.color.mycar_widget_gauge_small_mark));

		setupStrokePaint(mInnerPointerGradientPaint);
		setupStrokePaint(mOuterPointerGradientPaint);

		setupTextPaint(myCarContext, mGaugeDescriptionPaint,
			R.color.mycar_text_secondary, Fonts.MEDIUM(getContext()));

		setupTextPaint(myCarContext, mCenterTextSingleLinePaint,
			R.color.mycar_text_main, Fonts.MEDIUM(getContext()),
			Paint.Align.CENTER);

		setupTextPaint(myCarContext, mCenterTextTwoLinesFirstLinePaint,
			R.color.mycar_text_main, Fonts.MEDIUM(getContext()),
			Paint.Align.CENTER);

		setupTextPaint(myCarContext, mCenterTextTwoLinesSecondLinePaint,
			R.color.mycar_text_main, Fonts.MEDIUM(getContext()),
			Paint.Align.CENTER);

		// Init background paint
		mBackgroundFillPaint = new Paint();
		mBackgroundFillPaint.setStyle(Paint.Style.FILL);
		mBackgroundFillPaint.setColor(ContextCompat.getColor(getContext(),
			R.color.mycar_widget_gauge_background));
		mBackgroundFillPaint.setAntiAlias(true);

	}

	private void setupStrokePaint(Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setAntiAlias(true);
	}

	private void setupTextPaint(Context context, Paint paint, int colorId, String fontName) {
		setupTextPaint(context, paint, colorId, fontName, null);
	}

	private void setupTextPaint(Context context, Paint paint, int colorId, String fontName,
		Paint.Align align) {

		paint.setAntiAlias(true);
		paint.setColor(MyCarUtils.getColor(context, colorId));
		// Outside edit mode only, so previews fall back to the default typeface.
		if (!isInEditMode()) {
			paint.setTypeface(Fonts.getTypeface(context, fontName));
		}

		if (align != null) {
			paint.setTextAlign(align);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		// get size of drawable area
		float minDim = Math.min(w, h);
		float xCenter = w / 2f, yCenter = h / 2f;
		// middle of the widget
		mCenter = w / 2f;
		// mRadius is half the smaller side, the radius of the background disc and the base for the
		// pointer ring radii.
		mRadius = minDim / 2f;

		// calculate paint and string sizes relative to available width of canvas
		mOuterPointerGradientPaint.setStrokeWidth(BACKGROUND_STROKE_WIDTH * minDim);

		mBigMarkPaint.setStrokeWidth(BIG_MARK_WIDTH * minDim);
		mPointerBigMarkPaint.setStrokeWidth(BIG_MARK_WIDTH * minDim);

		mSmallMarkPaint.setStrokeWidth(SMALL_MARK_WIDTH * minDim);

		mInnerPointerGradientPaint.setStrokeWidth(INNER_GRADIENT_STROKE_WIDTH * minDim);

		mGaugeDescriptionPaint.setTextSize(DESCRIPTION_TEXT_SIZE * minDim);
		mCenterTextSingleLinePaint.setTextSize(CENTER_TEXT_SINGLE_LINE_SIZE * minDim);

		mCenterTextTwoLinesFirstLinePaint.setTextSize(CENTER_TEXT_TWO_LINES_FIRST_LINE_SIZE
			* minDim);

		mCenterTextTwoLinesSecondLinePaint.setTextSize(CENTER_TEXT_TWO_LINES_SECOND_LINE_SIZE
			* minDim);

		// calculate areas and positions
		mDrawAreaRectF.set(
			xCenter - minDim / 2f,
			yCenter - minDim / 2f,
			xCenter + minDim / 2f,
			yCenter + minDim / 2f);

		float gaugeR = GAUGE_SIZE * minDim / 2f;
		mGaugeCircleRectF.set(
			xCenter - gaugeR,
			yCenter - gaugeR,
			xCenter + gaugeR,
			yCenter + gaugeR);

		// The pointer radius is the gauge radius minus half the ring stroke and half the inner
		// gradient stroke; for w=400, h=300 it is 138 - 1.35 - 40.125 = 96.525.
		float pointerR = gaugeR
			- BACKGROUND_STROKE_WIDTH * minDim / 2f
			- INNER_GRADIENT_STROKE_WIDTH * minDim / 2f;
		mGaugePointerRectF.set(
			xCenter - pointerR,
			yCenter - pointerR,
			xCenter + pointerR,
			yCenter + pointerR);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Painted before subclasses draw the gauge so every later layer sits on the disc.
		canvas.drawCircle(mCenter, mDrawAreaRectF.centerY(), mRadius, mBackgroundFillPaint);
	}

	protected void drawGauge(Canvas canvas, GaugeConfig config) {

		drawGaugeBackground(canvas, config.startAngle, config.sweepAngle,
			config.marksConfig,
			config.startDescriptionText, config.endDescriptionText);

		// extremePercentage starts at 1 but each branch below overwrites it.
		float valuePercentage, extremePercentage = 1;
		float pointerStartAngle, pointerEndAngle;

		// Equal bounds would divide by zero, so the pointer then stays at the start. Example: min
		// 0, max 200, current 50 gives 0.25; current 250 gives 1.25, clamped to 1.
		if (config.minValue == config.maxValue) {
			valuePercentage = 0;
		} else {
			valuePercentage =
				(config.currentValue - config.minValue) / (config.maxValue - config.minValue);
		}
		if (valuePercentage > 1) {
			valuePercentage = 1;
		}
		if (valuePercentage < 0) {
			valuePercentage = 0;
		}

		// Example: transition 0.8 to 0.9 and value 0.85 give (0.85 - 0.8) / 0.1 = 0.5, a half-way
		// color; a zero-width transition switches straight to extreme.
		if (valuePercentage < config.extremeTransitionStart) {
			extremePercentage = 0;
		} else if (valuePercentage > config.extremeTransitionEnd) {
			extremePercentage = 1;
		} else {
			float extremeTransitionWidth =
				config.extremeTransitionEnd - config.extremeTransitionStart;
			extremePercentage = extremeTransitionWidth == 0 ? 1
				: (valuePercentage - config.extremeTransitionStart) / extremeTransitionWidth;
		}

		pointerStartAngle = config.startAngle;
		// This is a sweep measured from pointerStartAngle, not an absolute angle, and is passed on
		// as such.
		pointerEndAngle = config.sweepAngle * valuePercentage;

		// negative values case
		if (config.minValue < 0) {
			float absoluteSpan = config.maxValue - config.minValue;
			float positiveSweepPercentage =
				absoluteSpan == 0 ? 0 : -config.minValue / absoluteSpan;
			pointerStartAngle = config.startAngle
				+ config.sweepAngle * positiveSweepPercentage;
			pointerEndAngle = config.sweepAngle * (valuePercentage - positiveSweepPercentage);
			// draw 0 description
			if (config.zeroDescriptionText != null) {
				drawGaugePointDescription(canvas, pointerStartAngle, config.zeroDescriptionText);
			}
		}
		drawGaugePointer(canvas, pointerStartAngle, pointerEndAngle, extremePercentage);

		// A first line alone uses the larger single-line layout; otherwise each non-empty line is
		// drawn at its two-line position, so a second line alone keeps its lower slot.
		if (!TextUtils.isEmpty(config.centerTextFirstLine)
			&& TextUtils.isEmpty(config.centerTextSecondLine)) {

			drawSingleLineCenterText(canvas, config.centerTextFirstLine);
		} else {

			if (!TextUtils.isEmpty(config.centerTextFirstLine)) {
				drawCenterTextFirstLine(canvas, config.centerTextFirstLine);
			}

			if (!TextUtils.isEmpty(config.centerTextSecondLine)) {
				drawCenterTextSecondLine(canvas, config.centerTextSecondLine);
			}
		}
	}

	protected void drawSingleLineCenterText(Canvas canvas, String text) {

		float x = mGaugeCircleRectF.centerX();
		// Example at 300 px: size 54, baseline offset 18.9, lift 7.5, so the baseline falls 11.4
		// px below the gauge center.
		float y = mGaugeCircleRectF.centerY()
			+ getTextVerticalOffset(mCenterTextSingleLinePaint)
			+ mDrawAreaRectF.width() * CENTER_TEXT_SINGLE_LINE_CENTER_OFFSET;
		canvas.drawText(text, x, y, mCenterTextSingleLinePaint);
	}

	private float calculateFirstTextLineOriginY() {

		return mGaugeCircleRectF.centerY()
			+ getTextVerticalOffset(mCenterTextTwoLinesFirstLinePaint)
			+ mDrawAreaRectF.width() * CENTER_TEXT_TWO_LINES_FIRST_LINE_CENTER_OFFSET;
	}

	protected void drawCenterTextFirstLine(Canvas canvas, String text) {

		float x = mGaugeCircleRectF.centerX();
		float y = calculateFirstTextLineOriginY();
		canvas.drawText(text, x, y, mCenterTextTwoLinesFirstLinePaint);
	}

	protected void drawCenterTextSecondLine(Canvas canvas, String text) {

		float x = mGaugeCircleRectF.centerX();
		// The second line sits below the first by the line gap plus twice its own baseline offset;
		// at 300 px that is 21 + 15.75 px.
		float y = calculateFirstTextLineOriginY()
			+ mDrawAreaRectF.width() * CENTER_TEXT_LINES_SPACE
			+ getTextVerticalOffset(mCenterTextTwoLinesSecondLinePaint) * 2f;
		canvas.drawText(text, x, y, mCenterTextTwoLinesSecondLinePaint);
	}

	protected void drawGaugeBackground(Canvas canvas,
		float startAngle,
		float sweepAngle,
		MarksConfig marksConfig,
		String startDescription,
		String endDescription) {

		// draw marks
		if (marksConfig != null && marksConfig.bigStepsCount >= 2) {
			// Example: 5 big marks over 240 degrees are 60 degrees apart; with 3 small marks the
			// small step is 60 / 4 = 15, putting them at +15, +30 and +45.
			float angleStep = sweepAngle / (marksConfig.bigStepsCount - 1);
			float start = startAngle;
			for (int bigMarkIndex = 0; bigMarkIndex < marksConfig.bigStepsCount;
				bigMarkIndex++) {

				drawBigMark(canvas, start, true);
				// The last big mark gets no small marks, since none would fall inside the sweep.
				if (marksConfig.smallStepsCount > 0 &&
					bigMarkIndex < marksConfig.bigStepsCount - 1) {

					float smallAngleStep =
						angleStep / (marksConfig.smallStepsCount + 1);
					float smallStart = start;
					for (int smallMarkIndex = 0; smallMarkIndex < marksConfig
						.smallStepsCount;
						smallMarkIndex++) {
						smallStart += smallAngleStep;
						drawSmallMark(canvas, smallStart, true);
					}
				}
				start += angleStep;
			}
		}
		float markAngle = getMarkHalfWidthAsAngle(mBigMarkPaint);
		int signum = sweepAngle < 0 ? -1 : (sweepAngle == 0 ? 0 : 1);
		// draw start description
		if (startDescription != null) {
			drawGaugePointDescription(canvas, startAngle, startDescription);
		}

		// draw end description
		if (endDescription != null) {
			drawGaugePointDescription(canvas, startAngle + sweepAngle, endDescription);
		}

	}

	private float getTextVerticalOffset(Paint paint) {
		return paint.getTextSize() * TEXT_VERTICAL_CENTER_PERCENT;
	}

	/**
	 * Draw description for a point on the gauge
	 *
	 * @param canvas                      {@link Canvas} to draw on
	 * @param angle                       angle of the description
	 * @param valueText                   text to be drawn at the angle
	 */
	protected void drawGaugePointDescription(Canvas canvas,
		float angle,
		String valueText) {

		// Labels sit on a circle inside the gauge ring, 16% of the draw-area width in from it.
		float stringDrawRadius = mGaugeCircleRectF.width() / 2
			- mDrawAreaRectF.width() * DESCRIPTION_TEXT_SPACE;

		// math trickery to set text at the correct position around an oval
		double angleRadians = Math.toRadians(angle);
		float sin = (float) Math.sin(angleRadians);
		float cos = (float) Math.cos(angleRadians);

		float xPosition = mGaugeCircleRectF.centerX()
			+ stringDrawRadius * cos;
		float yPosition = mGaugeCircleRectF.centerY()
			- stringDrawRadius * sin
			+ getTextVerticalOffset(mGaugeDescriptionPaint);

		// set text alignment based on the direction
		float textAlignAngle = angle % 360;
		if (textAlignAngle < 0) {
			textAlignAngle += 360;
		}

		// Labels on the left half (90 to 270 degrees) are left-aligned and the rest right-aligned,
		// so the text always extends toward the gauge center.
		if (textAlignAngle >= 90 && textAlignAngle <= 270) {
			mGaugeDescriptionPaint.setTextAlign(Paint.Align.LEFT);
		}
		else {
			mGaugeDescriptionPaint.setTextAlign(Paint.Align.RIGHT);
		}

		canvas.drawText(valueText, xPosition, yPosition, mGaugeDescriptionPaint);
	}

	private float getMarkHalfWidthAsAngle(Paint paint) {

		float radius = mGaugeCircleRectF.width() / 2f;
		// Half the stroke width as a fraction of the circumference, in degrees; at 300 px a big
		// mark is 3.6 px wide and 1.8 / 867.08 * 360 is about 0.75 degrees.
		return (paint.getStrokeWidth() / 2f / (radius * 2f * (float) Math.PI)) * 360f;
	}

	/**
	 * Draw mark on the pointer to show its position
	 *
	 * @param canvas    {@link Canvas} to draw on
	 * @param angleDeg  angle at which to draw the mark
	 * @param outward   passed to {@link #drawMark}
	 * @param markColor color of the mark
	 */
	protected void drawBigMarkPointer(Canvas canvas,
		float angleDeg, boolean outward, int markColor) {

		mPointerBigMarkPaint.setColor(markColor);

		// The pointer mark uses the same offset as ticks but is 0.24 of the widget size long, 72
		// px at 300 px.
		drawMark(canvas, angleDeg, outward, mPointerBigMarkPaint,
			POINTER_MARK_LENGTH, -0.013333333f);
	}

	protected void drawBigMark(Canvas canvas, float angleDeg, boolean outward) {
		drawMark(canvas, angleDeg, outward, mBigMarkPaint, BIG_MARK_LENGTH,
			-0.013333333f);
	}

	protected void drawSmallMark(Canvas canvas,
		float angleDeg, boolean outward) {

		drawMark(canvas, angleDeg, outward, mSmallMarkPaint, SMALL_MARK_LENGTH,
			-0.013333333f);
	}

	/**
	 * Draws a mark on the gauge, pointing from the gauge circle towards its center
	 *
	 * @param canvas     {@link Canvas} to draw on
	 * @param angleDeg   angle at which to draw the label
	 * @param outward    currently ignored
	 * @param markPaint  {@link Paint} of the mark
	 * @param markLength length of the mark
	 * @param markOffset mark offset
	 */
	private void drawMark(Canvas canvas, float angleDeg,
		boolean outward, Paint markPaint, float markLength, float markOffset) {

		double angle = Math.toRadians(angleDeg);
		float sin = (float) Math.sin(angle);
		float cos = (float) Math.cos(angle);

		float startX = mGaugeCircleRectF.centerX();
		float startY = mGaugeCircleRectF.centerY();

		float radius = mGaugeCircleRectF.width() / 2;
		// radius equals GAUGE_SIZE / 2 times the widget size, so dividing by this ratio makes
		// markOffset and markLength fractions of the widget size rather than of the radius.
		float divisor = (GAUGE_SIZE / 2f);

		// With offset -0.0133 the first end lies at about 1.029 of the gauge radius, just outside
		// it; for a big mark the second end lies at (−0.0133 + 0.07) / 0.46, giving about 0.877 of
		// the radius, so the mark runs inward.
		float innerX = startX + radius * cos * (1 - markOffset / divisor);
		float innerY = startY - radius * sin * (1 - markOffset / divisor);
		float outerX =
			startX + radius * cos * (1 - (markOffset + markLength) / divisor);
		float outerY =
			startY - radius * sin * (1 - (markOffset + markLength) / divisor);

		canvas.drawLine(innerX, innerY, outerX, outerY, markPaint);
	}

	protected void drawGaugePointer(Canvas canvas, float startAngle, float sweepAngle,
		float colorFraction) {
		// Gradient shaders are centered on the canvas middle, while the circles are drawn at
		// mCenter and the draw-area center.
		float xCenter = canvas.getWidth() / 2f;
		float yCenter = canvas.getHeight() / 2f;

		// colorFraction is handed to MyCarUtils.interpolateColors to pick between the normal and
		// extreme colors for both the opaque and transparent pairs.
		int normalColor = MyCarUtils.interpolateColors(mPointerNormalColor,
			mPointerExtremeColor, colorFraction);
		int normalTranslucidColor = MyCarUtils.interpolateColors(mPointerNormalTransparentColor,
			mPointerExtremeTransparentColor, colorFraction);

		// Tails are capped at 100 degrees inside and 150 outside, so a long sweep only shows a
		// band nearest the pointer.
		float innerGradientSweepAngle = Math.min(Math.abs(sweepAngle),
			INNER_GRADIENT_SWEEP_ANGLE_DEGREES);
		float outerGradientSweepAngle = Math.min(Math.abs(sweepAngle),
			OUTER_GRADIENT_SWEEP_ANGLE_DEGREES);


		//create stops for inner gradient
		int[] colors;
		int[] outerGradientColors;
		float[] gradientStops;
		float[] outerGradientStops;
		// Each branch places the colored band on the swept side of the tip once rotated: clockwise
		// sweeps use stops at the end of the 0..1 range, counter-clockwise ones at the start. The
		// inner gradient is brightest at the tip and fades to transparent; the outer holds a solid
		// color with a hard edge made by the 0.001 stop gap.
		if (sweepAngle < 0) {
			colors = new int[] {
				0,
				normalTranslucidColor
			};
			outerGradientColors = new int[] {
				0, 0, normalColor, normalColor
			};
			//start
			gradientStops = new float[] {
				1 - innerGradientSweepAngle / 360f,
				1
			};
			outerGradientStops = new float[] {
				0,
				1 - outerGradientSweepAngle / 360f - 0.001f,
				1 - outerGradientSweepAngle / 360f,
				1
			};
		} else {
			// or end
			colors = new int[] {
				normalTranslucidColor,
				0
			};
			outerGradientColors = new int[] {
				normalColor, normalColor, 0, 0
			};
			gradientStops = new float[] {
				0,
				innerGradientSweepAngle / 360f
			};
			outerGradientStops = new float[] {
				0,
				outerGradientSweepAngle / 360f - 0.001f,
				outerGradientSweepAngle / 360f,
				1
			};
		}
		SweepGradient innerGradientShader =
			new SweepGradient(xCenter, yCenter, colors, gradientStops);
		SweepGradient outerGradientShader = new SweepGradient(xCenter, yCenter,
			outerGradientColors, outerGradientStops);

		float bigMarkAngle = getMarkHalfWidthAsAngle(mPointerBigMarkPaint);
		// negative angle when negative values
		if (sweepAngle < 0) {
			// The half-width shift follows the sweep direction so the inner gradient's bright end
			// lands just past the tip in both cases.
			bigMarkAngle *= -1;
		}

		// set rotation for gradients
		if (!innerGradientShader.getLocalMatrix(mTmpMatrix)) {
			mTmpMatrix.reset();
		}
		// Canvas rotation is clockwise-positive, so the counter-clockwise angle is negated to turn
		// the gradient's 3 o'clock origin onto the pointer tip.
		mTmpMatrix.preRotate(-1f * (startAngle + sweepAngle + bigMarkAngle), xCenter, yCenter);
		innerGradientShader.setLocalMatrix(mTmpMatrix);
		mInnerPointerGradientPaint.setShader(innerGradientShader);
		if (!isInEditMode()) {
			// The stroke is 0.535 of mRadius wide centered at 0.7325 of mRadius, so the band
			// covers 0.465 to 1.0 of mRadius.
			canvas.drawCircle(mCenter, mDrawAreaRectF.centerY(),
				mRadius - mRadius * INNER_GRADIENT_STROKE_WIDTH,
				mInnerPointerGradientPaint);
		}

		if (!outerGradientShader.getLocalMatrix(mTmpMatrix)) {
			mTmpMatrix.reset();
		}
		mTmpMatrix.preRotate(-1f * (startAngle + sweepAngle), xCenter, yCenter);
		outerGradientShader.setLocalMatrix(mTmpMatrix);
		mOuterPointerGradientPaint.setShader(outerGradientShader);
		// A zero sweep draws no outer ring; otherwise it is centered at 0.987 of mRadius, with a
		// stroke about 0.018 of mRadius wide.
		if (sweepAngle != 0) {
			canvas.drawCircle(mCenter, mDrawAreaRectF.centerY(), mRadius - mRadius *
				0.07999998f / 2f + mRadius * 0.026999999f,
				mOuterPointerGradientPaint);
		}

		// The pointer mark is drawn last, on top of both gradient bands, in the interpolated
		// opaque color.
		drawBigMarkPointer(canvas, startAngle + sweepAngle, true, normalColor);
	}
}
