package cz.quatano.android.oneapp.mycar.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.MyCarUtils;

/**
 * Base gauge view.
 */
public class BaseGaugeView extends View {
	public static final long VALUE_ANIMATION_DURATION = 200L;

	/**
	 * Stroke widths and text sizes below are fractions of the shorter view side. GAUGE_SIZE, the
	 * mark space and length values, and the text spacing and offsets resolve against the draw area
	 * width.
	 */
	private static final float GAUGE_SIZE = 0.95f;
	private static final float BACKGROUND_STROKE_WIDTH = 0.02f;

	private static final float INNER_GRADIENT_STROKE_WIDTH = 0.045f;
	private static final float INNER_GRADIENT_SWEEP_ANGLE_DEGREES = 100f;
	private static final float OUTER_GRADIENT_SWEEP_ANGLE_DEGREES = 150f;
	private static final float BIG_MARK_WIDTH = 0.010f;
	private static final float BIG_MARK_LENGTH = 0.0375f;
	private static final float BIG_MARK_SPACE = 0.04f;
	private static final float SMALL_MARK_WIDTH = 0.010f;
	private static final float SMALL_MARK_LENGTH = 0.01875f;
	private static final float SMALL_MARK_SPACE = 0.04f;
	private static final float POINTER_MARK_LENGTH = 0.06f;

	private static final float DESCRIPTION_TEXT_SIZE = 0.07f;
	private static final float DESCRIPTION_TEXT_SPACE = 0.115f;
	private static final float CENTER_TEXT_SINGLE_LINE_SIZE = 0.225f;
	private static final float CENTER_TEXT_SINGLE_LINE_CENTER_OFFSET = -0.025f;
	private static final float CENTER_TEXT_TWO_LINES_FIRST_LINE_SIZE = 0.18f;
	private static final float CENTER_TEXT_TWO_LINES_FIRST_LINE_CENTER_OFFSET = -0.04f;
	private static final float CENTER_TEXT_LINES_SPACE = 0.07f;
	private static final float CENTER_TEXT_TWO_LINES_SECOND_LINE_SIZE = 0.075f;
	private static final float TEXT_VERTICAL_CENTER_PERCENT = 0.35f;
	protected static final float BOTTOM_LEAVE_OUT_ANGLE = 90f;

	private int mPointerNormalColor;
	private int mPointerExtremeColor;
	private int mPointerNormalTransparentColor;
	private int mPointerExtremeTransparentColor;

	private Matrix mTmpMatrix = new Matrix();
	private Paint mBackgroundPaint = new Paint();
	private Paint mPointerBigMarkPaint = new Paint();
	private Paint mBigMarkPaint = new Paint();
	private Paint mSmallMarkPaint = new Paint();
	private Paint mInnerPointerGradientPaint = new Paint();
	private Paint mOuterPointerGradientPaint = new Paint();
	private Paint mGaugeDescriptionPaint = new Paint();
	private Paint mCenterTextSingleLinePaint = new Paint();
	private Paint mCenterTextRedSingleLinePaint = new Paint();
	private Paint mCenterTextTwoLinesFirstLinePaint = new Paint();
	private Paint mCenterTextRedTwoLinesFirstLinePaint = new Paint();
	private Paint mCenterTextTwoLinesSecondLinePaint = new Paint();

	private final RectF mDrawAreaRectF = new RectF();
	private final RectF mGaugeCircleRectF = new RectF();
	private final RectF mGaugePointerRectF = new RectF();

	/**
	 * {@inheritDoc}
	 */
	public BaseGaugeView(@NonNull final Context context) {
		super(context);
		init();
	}

	/**
	 * {@inheritDoc}
	 */
	public BaseGaugeView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * {@inheritDoc}
	 */
	public BaseGaugeView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * {@inheritDoc}
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BaseGaugeView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr,
						 final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Initializes state of this {@link BaseGaugeView}.
     */
	private void init() {
		// Context of the actual OneApp, used for colors and fonts of the text paints.
		final Context context = MyCarUtils.getOneAppContext(getContext());

		mPointerNormalColor = MyCarUtils.getColor(getContext(), R.color.mycar_gauge_normal);
		mPointerExtremeColor = MyCarUtils.getColor(getContext(), R.color.mycar_gauge_extreme);

		mPointerNormalTransparentColor = MyCarUtils.getColor(getContext(), R.color.mycar_gauge_normal_transparent);
		mPointerExtremeTransparentColor = MyCarUtils.getColor(getContext(), R.color.mycar_gauge_extreme_transparent);

		setupStrokePaint(mBackgroundPaint);
		mBackgroundPaint.setColor(MyCarUtils.getColor(getContext(), R.color.mycar_gauge_background));

		setupStrokePaint(mPointerBigMarkPaint);

		setupStrokePaint(mBigMarkPaint);
		mBigMarkPaint.setColor(MyCarUtils.getColor(getContext(), R.color.mycar_gauge_big_mark));

		setupStrokePaint(mSmallMarkPaint);
		mSmallMarkPaint.setColor(MyCarUtils.getColor(getContext(), R.color.mycar_gauge_small_mark));

		setupStrokePaint(mInnerPointerGradientPaint);
		setupStrokePaint(mOuterPointerGradientPaint);

		setupTextPaint(context, mGaugeDescriptionPaint, R.color.mycar_text_secondary, Fonts.MEDIUM(getContext()));
		setupTextPaint(context, mCenterTextSingleLinePaint, R.color.mycar_text_main,Fonts.MEDIUM(getContext()), Paint.Align.CENTER);
		setupTextPaint(context, mCenterTextRedSingleLinePaint, R.color.font_red, Fonts.MEDIUM(getContext()), Paint.Align.CENTER);
		setupTextPaint(context, mCenterTextTwoLinesFirstLinePaint, R.color.mycar_text_main, Fonts.MEDIUM(getContext()), Paint.Align.CENTER);
		setupTextPaint(context, mCenterTextRedTwoLinesFirstLinePaint, R.color.font_red, Fonts.MEDIUM(getContext()), Paint
				.Align.CENTER);
		setupTextPaint(context, mCenterTextTwoLinesSecondLinePaint, R.color.mycar_text_main, Fonts.MEDIUM(getContext()), Paint
				.Align.CENTER);
	}

	/**
	 * Sets paint style to {@link Paint.Style#STROKE}, {@link Paint.Cap#BUTT} and enables anti-alias.
	 *
	 * @param paint Paint to setup.
     */
	private void setupStrokePaint(final Paint paint) {
		// BUTT caps end strokes exactly at their geometry, which the half-mark-width angle
		// corrections rely on.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setAntiAlias(true);
	}

	/**
	 * Prepares {@link Paint} for text painting.
	 *
	 * @param context Context for retrieving color.
	 * @param paint Target paint.
	 * @param colorResId Text color resource id.
	 * @param fontName Text typeface.
     */
	private void setupTextPaint(final Context context, final Paint paint, final int colorResId, String fontName) {
		setupTextPaint(context, paint, colorResId, fontName, null);
	}

	/**
	 * Prepares {@link Paint} for text painting.
	 *
	 * @param context Context for retrieving color.
	 * @param paint Target paint.
	 * @param colorResId Text color resource id.
	 * @param fontName Text typeface.
	 * @param align Text alignment.
     */
	private void setupTextPaint(final Context context, final Paint paint, final int colorResId, String fontName,
								@Nullable final Paint.Align align) {
		paint.setAntiAlias(true);
		paint.setColor(MyCarUtils.getColor(context, colorResId));
		if (!isInEditMode()) {
			// Typefaces are not loaded in edit mode; the paint keeps its default typeface there.
			paint.setTypeface(Fonts.getTypeface(context, fontName));
		}
		if (align != null) {
			paint.setTextAlign(align);
		}
	}

	/**
	 * Until the first size change the rectangles are empty, so anything drawn earlier has no area.
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// All strokes, text sizes and rectangles scale with the shorter side, so the gauge stays
		// circular and centered in a non-square view.
		final float size = Math.min(w, h);
		final float xOffset = w / 2F;
		final float yOffset = h / 2F;

		mBackgroundPaint.setStrokeWidth(BACKGROUND_STROKE_WIDTH * size);
		mOuterPointerGradientPaint.setStrokeWidth(BACKGROUND_STROKE_WIDTH * size);
		mBigMarkPaint.setStrokeWidth(BIG_MARK_WIDTH * size);
		mPointerBigMarkPaint.setStrokeWidth(BIG_MARK_WIDTH * size);
		mSmallMarkPaint.setStrokeWidth(SMALL_MARK_WIDTH * size);
		mInnerPointerGradientPaint.setStrokeWidth(INNER_GRADIENT_STROKE_WIDTH * size);
		mGaugeDescriptionPaint.setTextSize(DESCRIPTION_TEXT_SIZE * size);
		mCenterTextSingleLinePaint.setTextSize(CENTER_TEXT_SINGLE_LINE_SIZE * size);
		mCenterTextRedSingleLinePaint.setTextSize(CENTER_TEXT_SINGLE_LINE_SIZE * size);
		mCenterTextTwoLinesFirstLinePaint.setTextSize(CENTER_TEXT_TWO_LINES_FIRST_LINE_SIZE * size);
		mCenterTextRedTwoLinesFirstLinePaint.setTextSize(CENTER_TEXT_TWO_LINES_FIRST_LINE_SIZE * size);
		mCenterTextTwoLinesSecondLinePaint.setTextSize(CENTER_TEXT_TWO_LINES_SECOND_LINE_SIZE * size);

		// we can't draw into edges, so get less space
		final float drawSize = size - (4F * BACKGROUND_STROKE_WIDTH * size);
		// define rectangle where the complete gauge view should be drawn (with padding for drawing big marks)
		mDrawAreaRectF.set(xOffset - drawSize / 2F, yOffset - drawSize / 2F, xOffset + drawSize / 2F,
				yOffset + drawSize / 2F);

		// define rectangle where the main gauge circle should be drawn
		final float gaugeSize = drawSize * GAUGE_SIZE;
		// For example, a 400 × 300 view gives size 300, drawSize 276 (a 12 px margin per side) and
		// a gauge diameter of 262.2.
		mGaugeCircleRectF.set(xOffset - gaugeSize / 2F, yOffset - gaugeSize / 2F, xOffset + gaugeSize / 2F,
				yOffset + gaugeSize / 2F);

		// define rectangle where the gauge pointer - gradient should be drawn
		final float pointerSize = gaugeSize - BACKGROUND_STROKE_WIDTH * size -
				INNER_GRADIENT_STROKE_WIDTH * size;
		// Shrinking the diameter by one background stroke and one inner stroke puts the inner
		// ring's outer edge exactly on the background ring's inner edge. With size 300 the
		// diameter is 262.2 - 6 - 13.5 = 242.7.
		mGaugePointerRectF.set(xOffset - pointerSize / 2F, yOffset - pointerSize / 2F, xOffset + pointerSize / 2F,
				yOffset + pointerSize / 2F);
	}

	/**
	 * Draws gauge each time, value changes.
	 *
	 * @param canvas view canvas.
	 * @param gaugeConfig representation of gauge's configuration.
     */
	@SuppressWarnings("SuspiciousNameCombination")
	protected void drawGauge(final Canvas canvas, final GaugeConfig gaugeConfig) {
		drawGaugeBackground(canvas,
				gaugeConfig.startAngle,
				gaugeConfig.sweepAngle,
				gaugeConfig.marksConfig,
				gaugeConfig.startDescriptionText,
				gaugeConfig.endDescriptionText);

		final float ext;
		// fillProgress is the value's position within minValue..maxValue, clamped to 0..1. Equal
		// bounds give 0 instead of a division by zero.
		final float currentValueInGaugeBounds = gaugeConfig.currentValue - gaugeConfig.minValue;
		final float currentGaugeBounds = gaugeConfig.maxValue - gaugeConfig.minValue;

		//zero division check
		float fillProgress = gaugeConfig.minValue == gaugeConfig.maxValue ? 0F :
				currentValueInGaugeBounds / currentGaugeBounds;
		//fill ration must be maximal 1
		if (fillProgress > 1f) {
			fillProgress = 1f;
		}
		//fill ratio must be minimal 0
		else if (fillProgress < 0) {
			fillProgress = 0f;
		}

		// ext blends the pointer colors from normal to extreme as fillProgress crosses the
		// transition range. For example, start 0.8, end 1.0 and fillProgress 0.9 give ext 0.5.
		if (fillProgress < gaugeConfig.extremeTransitionStart) {
			ext = 0;
		} else if (fillProgress >= gaugeConfig.extremeTransitionEnd) {
			ext = 1F;
		} else {
			ext = (fillProgress - gaugeConfig.extremeTransitionStart) /
					(gaugeConfig.extremeTransitionEnd - gaugeConfig.extremeTransitionStart);
		}

		final float pointerStartAngle;
		final float pointerSweepAngle;
		// With a negative minimum the pointer grows from the zero point, so the sweep turns
		// negative for values below zero. For example, min -50, max 50 and value -25 give
		// fillProgress 0.25, zero at 0.5 and a sweep of -0.25 × sweepAngle.
		if (gaugeConfig.minValue < 0) {
			final float percentageGaugeBounds = (gaugeConfig.maxValue - gaugeConfig.minValue);
			final float percentageAtZero = percentageGaugeBounds == 0 ? 0F :
					-gaugeConfig.minValue / percentageGaugeBounds;
			pointerStartAngle = gaugeConfig.startAngle + gaugeConfig.sweepAngle * percentageAtZero;
			pointerSweepAngle = gaugeConfig.sweepAngle * (fillProgress - percentageAtZero);

			if (gaugeConfig.zeroDescriptionText != null) {
				drawGaugePointDescription(canvas, pointerStartAngle, gaugeConfig.zeroDescriptionText);
			}
		} else {
			pointerStartAngle = gaugeConfig.startAngle;
			pointerSweepAngle = gaugeConfig.sweepAngle * fillProgress;
		}
		drawGaugePointer(canvas, pointerStartAngle, pointerSweepAngle, ext);

		// A lone first line uses the large single-line layout. Otherwise each non-empty line is
		// drawn in the two-line layout, so a lone second line appears without a first, and two
		// empty lines draw nothing.
		if (!TextUtils.isEmpty(gaugeConfig.centerTextFirstLine) &&
				TextUtils.isEmpty(gaugeConfig.centerTextSecondLine)) {
			// redAlert only recolors the first line; the second line always uses the main text
			// color.
			final Paint textPaint = gaugeConfig.redAlert ?
					mCenterTextRedSingleLinePaint :
					mCenterTextSingleLinePaint;
			drawSingleLineCenterText(canvas, gaugeConfig.centerTextFirstLine, textPaint);
		} else {
			if (!TextUtils.isEmpty(gaugeConfig.centerTextFirstLine)) {
				final Paint textPaint = gaugeConfig.redAlert ?
						mCenterTextRedTwoLinesFirstLinePaint :
						mCenterTextTwoLinesFirstLinePaint;
				drawCenterTextFirstLine(canvas, gaugeConfig.centerTextFirstLine, textPaint);
			}
			if (!TextUtils.isEmpty(gaugeConfig.centerTextSecondLine)) {
				drawCenterTextSecondLine(canvas, gaugeConfig.centerTextSecondLine);
			}
		}
	}

	/**
	 * Draws center text for single line value - typically in state, where no data are available.
	 * @param canvas View canvas.
	 * @param value Center text to draw.
	 * @param paint Paint for drawing
     */
	protected void drawSingleLineCenterText(final Canvas canvas, final String value, Paint paint) {
		final float textCenterX = mGaugeCircleRectF.centerX();
		// The single-line offset is negative, so the text is lifted above the circle center by 2.5
		// % of the draw area width.
		final float textCenterY = mGaugeCircleRectF.centerY() + getTextVerticalOffset(paint) +
				mDrawAreaRectF.width() * CENTER_TEXT_SINGLE_LINE_CENTER_OFFSET;
		canvas.drawText(value, textCenterX, textCenterY, paint);
	}

	protected void drawSingleLineCenterText(final Canvas canvas, final String value) {
		drawSingleLineCenterText(canvas, value, mCenterTextSingleLinePaint);
	}

	private float calculateFirstTextLineOriginY() {
		return mGaugeCircleRectF.centerY() + getTextVerticalOffset(mCenterTextTwoLinesFirstLinePaint) +
				mDrawAreaRectF.width() * CENTER_TEXT_TWO_LINES_FIRST_LINE_CENTER_OFFSET;
	}

	/**
	 * Draws first line of center text containing common value format.
	 * @param canvas View canvas.
	 * @param value Center text to draw.
	 * @param paint Paint for drawing
     */
	protected void drawCenterTextFirstLine(final Canvas canvas, final String value, Paint paint) {
		final float textCenterX = mGaugeCircleRectF.centerX();
		final float textCenterY = calculateFirstTextLineOriginY();
		canvas.drawText(value, textCenterX, textCenterY, paint);
	}

	protected void drawCenterTextFirstLine(final Canvas canvas, final String value) {
		drawCenterTextFirstLine(canvas, value, mCenterTextTwoLinesFirstLinePaint);
	}

	/**
	 * Draws second line of center text containing units.
	 * @param canvas View canvas.
	 * @param value Center text to draw.
     */
	protected void drawCenterTextSecondLine(final Canvas canvas, final String value) {
		final float textCenterX = mGaugeCircleRectF.centerX();
		// The second line sits CENTER_TEXT_LINES_SPACE of the draw area width below the first
		// baseline, plus twice its own vertical offset.
		final float textCenterY = calculateFirstTextLineOriginY() + mDrawAreaRectF.width() *
				CENTER_TEXT_LINES_SPACE +
				getTextVerticalOffset(mCenterTextTwoLinesSecondLinePaint) * 2;
		canvas.drawText(value, textCenterX, textCenterY, mCenterTextTwoLinesSecondLinePaint);
	}

	/**
	 * Draws gauge background - big and small marks,
	 * 'LOW', 'HIGH' descriptions and the background arc
	 *
	 * @param canvas           view canvas.
	 * @param startAngle       start draw angle.
	 * @param sweepAngle       sweep angle.
	 * @param marksConfig      marks configuration.
	 * @param startDescription low description.
	 * @param endDescription   high description.
	 */
	protected void drawGaugeBackground(final Canvas canvas, final float startAngle, final float sweepAngle,
									   final MarksConfig marksConfig, final String startDescription,
									   final String endDescription) {

		// At least two big marks are needed because their gap divides the sweep by bigStepsCount -
		// 1. For example, a 270° sweep with 4 big marks places them 90° apart.
		if (marksConfig != null && marksConfig.bigStepsCount >= 2) {
			// calculate the gap between two big marks
			final float bigStepAngle = sweepAngle / (marksConfig.bigStepsCount - 1);
			float bigStepStartAngle = startAngle;
			// draw the marks
			for (int i = 0; i < marksConfig.bigStepsCount; i++) {
				drawBigMark(canvas, bigStepStartAngle, true);
				// are there small marks to draw after the current big mark ?
				if (marksConfig.smallStepsCount > 0 && i < marksConfig.bigStepsCount - 1) {
					// calculate the gap between two small marks
					final float smallStepAngle = bigStepAngle / (marksConfig.smallStepsCount + 1);
					// Small marks split each big gap into smallStepsCount + 1 parts and are
					// skipped after the last big mark. For example, 4 small marks in a 90° gap sit
					// every 18°.
					float smallStepStartAngle = bigStepStartAngle;
					for (int j = 0; j < marksConfig.smallStepsCount; j++) {
						smallStepStartAngle += smallStepAngle;
						drawSmallMark(canvas, smallStepStartAngle, true);
					}
				}
				bigStepStartAngle += bigStepAngle;
			}
		}

		float markSizeAsAngle = getMarkHalfWidthAsAngle(mBigMarkPaint);
		// The half mark width takes the sign of the sweep, so the background arc reaches past both
		// end marks whichever way the gauge runs.
		if (sweepAngle < 0) markSizeAsAngle *= -1;

		// did the caller supply descriptions ?
		if (startDescription != null) drawGaugePointDescription(canvas, startAngle, startDescription);
		if (endDescription != null)
			drawGaugePointDescription(canvas, startAngle + sweepAngle, endDescription);

		// Gauge angles run counterclockwise from 3 o'clock while Canvas.drawArc runs clockwise,
		// hence the negation. The arc is also extended by half a mark width at each end.
		final float correctedStartAngle = -1f * (startAngle - markSizeAsAngle);
		final float correctedSweepAngle = -1f * (sweepAngle + 2f * markSizeAsAngle);
		// draw background
		canvas.drawArc(mGaugeCircleRectF, correctedStartAngle, correctedSweepAngle, false, mBackgroundPaint);
	}

	/**
	 * Adding 35 % of the text size to a baseline roughly centers the glyphs vertically on that
	 * point.
	 */
	private float getTextVerticalOffset(Paint paint) {
		return paint.getTextSize() * TEXT_VERTICAL_CENTER_PERCENT;
	}

	/**
	 * Draws a description of a gauge point that the gauge is representing
	 * (e.g. minimum, maximum or zero point)
	 *
	 * @param canvas     canvas
	 * @param startAngle start angle of the description point
	 * @param point      point description
	 */
	protected void drawGaugePointDescription(final Canvas canvas, final float startAngle, final String point) {
		// Labels sit inside the gauge circle, DESCRIPTION_TEXT_SPACE of the draw area width in
		// from its edge.
		final float descriptionRadius = mGaugeCircleRectF.width() / 2F -
				DESCRIPTION_TEXT_SPACE * mDrawAreaRectF.width();

		final double pointAngleRad = Math.toRadians(startAngle);
		final float sineValue = (float) Math.sin(pointAngleRad);
		final float cosineValue = (float) Math.cos(pointAngleRad);

		// get the point coordinates for drawing
		final float x = mGaugeCircleRectF.centerX() + cosineValue * descriptionRadius;
		// Screen y grows downward, so the sine is subtracted; the text offset moves the baseline
		// down to roughly center the glyphs on the point.
		final float y = mGaugeCircleRectF.centerY() - sineValue * descriptionRadius +
				getTextVerticalOffset(mGaugeDescriptionPaint);

		// Java's % keeps the sign of the dividend, so negative angles are shifted into 0..360; for
		// example, -30 becomes 330.
		float angle = startAngle % 360;
		if (angle < 0) {
			angle += 360;
		}

		// Text on the right half is right-aligned and text on the left half left-aligned, so
		// labels extend toward the center. The shared paint's alignment is set on every call.
		if ((angle < 90 || angle > 270)) {
			mGaugeDescriptionPaint.setTextAlign(Paint.Align.RIGHT);
		} else {
			mGaugeDescriptionPaint.setTextAlign(Paint.Align.LEFT);
		}
		// draw the text into given x, y position with respect to align
		canvas.drawText(point, x, y, mGaugeDescriptionPaint);
	}

	/**
	 * Returns half of mark width as angle for removing mark from rendering area.
	 * @param paint Mark paint to get stroke width.
	 * @return Half of mark width as angle.
	 */
	private float getMarkHalfWidthAsAngle(final Paint paint) {
		// This is the arc angle in degrees covered by half the stroke width on the gauge circle.
		// For example, a 3 px stroke on a 131.1 px radius gives 1.5 / 823.7 × 360 ≈ 0.66°.
		final float gaugeRadius = mGaugeCircleRectF.width() / 2F; // diameter -> radius
		final float gaugeCircumferenceRadians = 2 * (float) Math.PI * gaugeRadius;
		return (paint.getStrokeWidth() / 2) / gaugeCircumferenceRadians * 360F;
	}

	/**
	 * Draws big mark pointer - positioning.
	 *  @param canvas      view canvas.
	 * @param angle       mark angle.
	 * @param negativeDir if draw direction is negative.
	 * @param color       pointer mark color.
	 */
	protected void drawBigMarkPointer(final Canvas canvas, final float angle, final boolean negativeDir, final int color) {
		mPointerBigMarkPaint.setColor(color);
		// The negative space starts the pointer mark just inside the gauge circle so that it
		// overlaps the ring.
		drawMark(canvas, angle, negativeDir, mPointerBigMarkPaint, POINTER_MARK_LENGTH, -1 * BIG_MARK_WIDTH);
	}

	/**
	 * Draws big gauge mark
	 *
	 * @param canvas      view canvas.
	 * @param angle       mark angle.
	 * @param negativeDir mark direction.
	 */
	protected void drawBigMark(final Canvas canvas, final float angle, final boolean negativeDir) {
		drawMark(canvas, angle, negativeDir, mBigMarkPaint, BIG_MARK_LENGTH, BIG_MARK_SPACE);
	}

	/**
	 * Draws small gauge mark
	 *
	 * @param canvas      view canvas.
	 * @param angle       mark angle.
	 * @param negativeDir mark direction.
	 */
	protected void drawSmallMark(final Canvas canvas, final float angle, final boolean negativeDir) {
		drawMark(canvas, angle, negativeDir, mSmallMarkPaint, SMALL_MARK_LENGTH, SMALL_MARK_SPACE);
	}

	/**
	 * Draws gauge mark with given parameters
	 *
	 * @param canvas      view canvas.
	 * @param angle       mark angle.
	 * @param negativeDir if the mark should be drawn in negative direction
	 * @param paint       paint to draw the mark with
	 * @param markLength  length of the mark (percentual to large dimension)
	 * @param markSpace   space between mark and gauge circle (percentual to large dimension)
	 */
	private void drawMark(final Canvas canvas, final float angle, final boolean negativeDir, final Paint paint,
						  final float markLength, final float markSpace) {
		final double angleRad = Math.toRadians(angle);
		final float sineValue = (float) Math.sin(angleRad);
		final float cosineValue = (float) Math.cos(angleRad);
		final float centerX = mGaugeCircleRectF.centerX();
		final float centerY = mGaugeCircleRectF.centerY();
		// radius of the circle that presents gauge
		final float drawRadius = mGaugeCircleRectF.width() / 2;
		final float offsetX = cosineValue * drawRadius;
		// The radii below are multiples of the gauge radius; dividing by GAUGE_SIZE / 2 makes
		// markSpace and markLength fractions of the draw area width. With negativeDir the mark
		// runs inward, so a big mark spans 0.916 to 0.837 of the radius.
		final float offsetY = sineValue * drawRadius;
		// starting point of the mark relative to the gauge radius
		final float outerRadius = (negativeDir ? -1f : 1f) * markSpace / (GAUGE_SIZE / 2) + 1;
		//in case if non-standard marks are require (eg indicator pointer) , this method might work as well - just
		// use negative markSpace
		final float innerRadius = (markSpace / (GAUGE_SIZE / 2) + markLength / (GAUGE_SIZE / 2)) *
				(negativeDir ? -1f : 1f) + 1;

		// X and Y coordinates of the start of the mark
		final float startX = centerX + offsetX * outerRadius;
		// For the pointer mark (negativeDir false, markSpace -BIG_MARK_WIDTH) the line runs from
		// 0.979 to 1.105 of the radius, crossing the gauge circle.
		final float startY = centerY - offsetY * outerRadius;

		// X and Y coordinates of the end of the mark
		final float endX = centerX + offsetX * innerRadius;
		final float endY = centerY - offsetY * innerRadius;

		canvas.drawLine(startX, startY, endX, endY, paint);
	}

	/**
	 * Draws gauge pointer gradient.
	 *
	 * @param canvas     view canvas.
	 * @param startAngle starting (leaving) angle.
	 * @param sweepAngle leaving angle.
	 * @param gradient   co-efficient for gradient color change
	 */
	protected void drawGaugePointer(final Canvas canvas, final float startAngle, final float sweepAngle, final float
			gradient) {
		// This must match the center of mGaugePointerRectF and mGaugeCircleRectF, which
		// onSizeChanged places at w / 2, h / 2.
		final float centerX = canvas.getWidth() / 2f;
		final float centerY = canvas.getHeight() / 2f;

		// A gradient of 0 gives the normal colors and 1 gives the extreme ones.
		final int normalColor = MyCarUtils.interpolateColors(mPointerNormalColor, mPointerExtremeColor, gradient);
		final int transparentColor = MyCarUtils.interpolateColors(mPointerNormalTransparentColor,
				mPointerExtremeTransparentColor, gradient);

		// The fading tail is capped at 100° for the inner ring and 150° for the outer one. For
		// example, a sweep of 60° gives inner positions {0, 0.167, 1}, and a sweep of 200° gives
		// {0, 0.278, 1}.
		final float innerSweepAngle = Math.min(Math.abs(sweepAngle), INNER_GRADIENT_SWEEP_ANGLE_DEGREES);
		final float outerSweepAngle = Math.min(Math.abs(sweepAngle), OUTER_GRADIENT_SWEEP_ANGLE_DEGREES);

		final int innerGradientColors[];
		final int outerGradientColors[];

		final float[] innerPositions;
		final float[] outerPositions;

		// For a negative sweep the tint sits at position 1 instead of 0. After rotation it fades
		// counterclockwise on the canvas rather than clockwise, so in both cases the tail runs
		// back toward the start angle.
		if (sweepAngle < 0) {
			innerGradientColors = new int[]{0, 0, transparentColor};
			outerGradientColors = new int[]{0, 0, normalColor};

			innerPositions = new float[]{0, 1f - (innerSweepAngle / 360f), 1};
			outerPositions = new float[]{0, 1f - (outerSweepAngle / 360f), 1};

		} else {
			innerGradientColors = new int[]{transparentColor, 0, 0};
			outerGradientColors = new int[]{normalColor, 0, 0};

			innerPositions = new float[]{0, innerSweepAngle / 360f, 1};
			outerPositions = new float[]{0, outerSweepAngle / 360f, 1};
		}

		//noinspection SuspiciousNameCombination
		final SweepGradient innerGradient = new SweepGradient(centerX, centerY, innerGradientColors, innerPositions);
		//noinspection SuspiciousNameCombination
		final SweepGradient outerGradient = new SweepGradient(centerX, centerY, outerGradientColors, outerPositions);

		// correct the start and sweep angle for half mark size
		float markAngleCorrection = getMarkHalfWidthAsAngle(mPointerBigMarkPaint);
		if (sweepAngle < 0) {
			markAngleCorrection *= -1;
		}

		// getLocalMatrix leaves the matrix untouched when the new shader has no local matrix, so
		// the reset stops the previous rotation from piling up.
		if (!innerGradient.getLocalMatrix(mTmpMatrix)) {
			mTmpMatrix.reset();
		}
		// SweepGradient position 0 lies at 3 o'clock and runs clockwise. Rotating by the negated
		// end angle puts the brightest color at the pointer end, moved half a pointer mark further
		// so it starts at the mark's far edge.
		mTmpMatrix.preRotate(-1F * (startAngle + sweepAngle + markAngleCorrection), centerX, centerY);
		innerGradient.setLocalMatrix(mTmpMatrix);
		mInnerPointerGradientPaint.setShader(innerGradient);

		if (!isInEditMode()) {
			// full circle is drawn, the visible part is limited by the gradient's transparent colors
			canvas.drawArc(mGaugePointerRectF, 0, 360, false, mInnerPointerGradientPaint);
		}

		if (!outerGradient.getLocalMatrix(mTmpMatrix)) {
			mTmpMatrix.reset();
		}
		// This is the same rotation without the half-mark shift, so the outer ring's brightest
		// point sits at the pointer mark's center.
		mTmpMatrix.preRotate(-1F * (startAngle + sweepAngle), centerX, centerY);
		outerGradient.setLocalMatrix(mTmpMatrix);

		mOuterPointerGradientPaint.setShader(outerGradient);
		canvas.drawArc(mGaugeCircleRectF, 0, 360, false, mOuterPointerGradientPaint);
		// draw the pointer mark at the end of the sweep
		drawBigMarkPointer(canvas, startAngle + sweepAngle, false, normalColor);
	}

	/**
	 * Interface for formatting value on places, where we don't know format.
	 */
	public interface ValueFormatter {
		/**
		 * Formats single float value into correct string value.
		 *
		 * @param value Value to format.
		 * @return String representation of value with custom format.
		 */
		String formatValue(float value);
	}

	/**
	 * Marks configuration.
	 */
	protected static class MarksConfig {
		/**
		 * Count of big marks to draw.
		 */
		public int bigStepsCount;
		/**
		 * Count of small marks to draw.
		 */
		public int smallStepsCount;

		/**
		 * Constructs configuration with default params.
		 */
		public MarksConfig() {

		}

		/**
		 * Constructs configuration.
		 *
		 * @param bigStepsCount   Count of big marks to draw.
		 * @param smallStepsCount Count of small marks to draw.
		 */
		public MarksConfig(final int bigStepsCount, final int smallStepsCount) {
			// With bigStepsCount below 2, as with the default constructor, no marks are drawn.
			this.bigStepsCount = bigStepsCount;
			this.smallStepsCount = smallStepsCount;
		}
	}

	/**
	 * Angles are in degrees, counterclockwise from 3 o'clock, and a negative sweep runs clockwise.
	 * Only the angles are fixed at construction; the other fields keep Java defaults until set.
	 */
	protected static class GaugeConfig {
		final float startAngle;
		final float sweepAngle;
		float minValue;
		float maxValue;
		float extremeTransitionStart;
		float extremeTransitionEnd;
		String centerTextFirstLine;
		String centerTextSecondLine;
		String startDescriptionText;
		String endDescriptionText;
		String zeroDescriptionText;
		float currentValue;
		MarksConfig marksConfig;
		boolean redAlert;

		public GaugeConfig(final float startAngle, final float sweepAngle) {
			this.startAngle = startAngle;
			this.sweepAngle = sweepAngle;
		}
	}
}
