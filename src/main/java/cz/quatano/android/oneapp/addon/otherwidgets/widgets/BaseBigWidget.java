package cz.quatano.android.oneapp.addon.otherwidgets.widgets;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.BigWidget;
import cz.quatano.android.oneapp.lib.R;

/**
 * Round gauge widget. The scale lines, colored arc and heap gradient follow a value between
 * getMinValue() and getMaxValue(). Subclasses supply the angles, range, texts and the scale lines
 * in mLines.
 */
public abstract class BaseBigWidget extends BigWidget {

    /**
     * End points of one scale line; init takes the far point first, then the near one.
     */
    public class LinePosition {
        public Paint paint;
        public float actualXNear;
        public float actualYNear;
        public float actualXFar;
        public float actualYFar;

        public void init(float xFar, float yFar, float xNear, float yNear) {
            actualXFar = xFar;
            actualYFar = yFar;
            actualXNear = xNear;
            actualYNear = yNear;
        }
    }

    /**
     * One legend text with its baseline position and its own size, which is reapplied before each
     * draw.
     */
    public class TextPosition {
        public String text;
        public float actualX;
        public float actualY;
        public float textSize;
    }

    /**
     * Maximum angle of line.
     *
     * @return maximum angle
     */
    public abstract int getMaxAngle();

    /**
     * starting angle of first line
     *
     * @return starting angle
     */
    public abstract int getInitialAngle();

    public abstract float getDiffAngle();

    /**
     * Center mask text.
     *
     * @return text
     */
    public abstract String getMaskText();

    protected static final float CENTRAL_TEXT_WIDTH_PER = 0.44f; // Relative central text width
    protected static final float LINE_X_POS_PERCENTAGE = 0.464f; // Coefficient for x position counting
    protected static final float SHORT_LINE = .0285f; // Relative short line circumference of widget side.
    protected static final float LONG_LINE = .052f; // Relative long line circumference of widget side.
    protected static final int HEAP_GRADIENT_ANGLE = 100;
    protected static final int RIGHT_ANGLE = 90;
    /**
     * mTexts holds these two slots first: index 0 for the min text and 1 for the max text.
     */
    protected static final int LEGEND_TEXTS_COUNT = 2; // Count of legend texts (max and min values)

    /**
     * Duration of value animation in ms
     */
    public static final long VALUE_ANIMATION_DURATION = 200;

    protected float mWidth; // Widget width
    protected float mHeight; // Widget height
    /**
     * Diameter of the gauge; every radius below is derived from half of it.
     */
    float mMinSide;
    protected int mCenterX; // Widget center x position
    protected int mCenterY; // Widget center y position
    protected float mActualValue; // Actual value
    /**
     * In radians. drawActualValue writes it and drawHeapGradient reads it.
     */
    protected float actualAngle; // Current actual angle
    protected float mCenterTextR; // Actual center radius

    protected LinePosition[] mLines; // Lines
    private TextPosition[] mTexts; // Legend texts

    protected Paint mLongLinePaint; // Paint for long lines
    protected Paint mShortLinePaint; // Paint for short lines
    protected Paint mLegendTextPaint; // Paint for legend texts
    private Paint mGradientPaint; // Paint for inner heap
    private Paint mBackgroundPain; // Paint for background
    protected Paint mColorLeftCircle; // Paint for color circle 1/4 of circle
    protected Paint mColorRightCircle; // Paint for color circle 1/4 of circle
    private TextPaint mCenterTextPaint; // Paint for center text

    protected float mCenterTextWidth; // Actual value width
    protected float mCenterTextHeight; // Actual value height

    Path innerPath;
    Path outerPath;
    Path clipPath;

    /**
     * Shown until setActualValueText replaces it.
     */
    private Spanned actualValueText = new SpannableString("0");

    private Context oneAppContext;

    public BaseBigWidget(Context context, AddonWidgetHost host, int addonId, boolean create) {
        super(context, host, addonId, create);
        // Clears the will-not-draw flag so that onDraw runs for this view.
        setWillNotDraw(false);
    }

    /**
     * Interpolates two colors according to a fraction.
     *
     * @param startColor The first color used for interpolation (color A).
     * @param endColor   The second color used for interpolation (color B).
     * @param fraction   Value between 0 and 1 indicating how exactly the two colors should be
     *                   interpolated. 1 corresponds to 100% of color B.
     * @return The interpolated color (as int, compatible with Color.parseColor())
     * @throws IllegalArgumentException If fraction is not between 0 or 1.
     */
    private static int interpolateColors(final int startColor, final int endColor, final float fraction) {
        // Fractions outside 0..1 throw instead of being clamped.
        if (!(fraction < 0 || fraction > 1)) {
            int startRed = Color.red(startColor);
            int startGreen = Color.green(startColor);
            int startBlue = Color.blue(startColor);
            int startAlpha = Color.alpha(startColor);
            int endRed = Color.red(endColor);
            int endGreen = Color.green(endColor);
            int endBlue = Color.blue(endColor);
            int endAlpha = Color.alpha(endColor);
            // Every channel, alpha included, is mixed the same way. For example, fraction 0.5 from
            // red 0 to red 255 gives 0 + round(127.5) = 128.
            int newAlpha = startAlpha + Math.round(fraction * (endAlpha - startAlpha));
            int newRed = startRed + Math.round(fraction * (endRed - startRed));
            int newGreen = startGreen + Math.round(fraction * (endGreen - startGreen));
            int newBlue = startBlue + Math.round(fraction * (endBlue - startBlue));
            return Color.argb(newAlpha, newRed, newGreen, newBlue);
        } else {
            throw new IllegalArgumentException("Percent value has to be between 0 and 1.");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the view square by passing the smaller spec for both dimensions.
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        // An unspecified side has no limit, so the other side's spec is used.
        if (View.MeasureSpec.getMode(height) == View.MeasureSpec.UNSPECIFIED
                || View.MeasureSpec.getMode(width) != View.MeasureSpec.UNSPECIFIED
                && View.MeasureSpec.getSize(width) < View.MeasureSpec.getSize(height))
            height = width;
        else
            width = height;
        super.onMeasure(width, height);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup root, boolean create) {
        oneAppContext = getContext();
        // Follows the wrapper chain until a non-wrapper or the Application is reached.
        while (oneAppContext instanceof ContextWrapper && !(oneAppContext instanceof Application)) {
            oneAppContext = ((ContextWrapper) oneAppContext).getBaseContext().getApplicationContext();
        }

        outerPath = new Path();
        innerPath = new Path();
        clipPath = new Path();

        mBackgroundPain = new Paint();
        mBackgroundPain.setStyle(Paint.Style.FILL);
        mBackgroundPain.setColor(ContextCompat.getColor(getContext(), R.color.other_abs_heap_widget_background_color));
        mBackgroundPain.setAntiAlias(true);

        mGradientPaint = new Paint();
        mGradientPaint.setStyle(Paint.Style.FILL);
        mGradientPaint.setAntiAlias(true);

        mColorLeftCircle = new Paint();
        mColorLeftCircle.setAntiAlias(true);
        mColorLeftCircle.setStyle(Paint.Style.STROKE);
        mColorLeftCircle.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.other_abs_heap_widget_color_circle_width));

        mColorRightCircle = new Paint();
        mColorRightCircle.setAntiAlias(true);
        mColorRightCircle.setStyle(Paint.Style.STROKE);
        mColorRightCircle.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.other_abs_heap_widget_color_circle_width));

        mCenterTextPaint = new TextPaint();
        mCenterTextPaint.setAntiAlias(true);
        mCenterTextPaint.setColor(Color.WHITE);
        mCenterTextPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.LIGHT(getContext())));

        mShortLinePaint = new Paint();
        mShortLinePaint.setAntiAlias(true);
        mShortLinePaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.other_abs_heap_gray_line_width));
        mShortLinePaint.setColor(Color.parseColor("#66FFFFFF"));

        mLongLinePaint = new Paint();
        mLongLinePaint.setAntiAlias(true);
        mLongLinePaint.setStyle(Paint.Style.FILL);
        mLongLinePaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.other_abs_heap_white_line_width));
        mLongLinePaint.setColor(Color.WHITE);

        mLegendTextPaint = new Paint();
        mLegendTextPaint.setAntiAlias(true);
        mLegendTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.other_gray));
        mLegendTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.other_abs_heap_text_size));
        mLegendTextPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext())));

        // The gauge starts empty, at the minimum value.
        mActualValue = getMinValue();

    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        mWidth = newWidth;
        mHeight = newHeight;
        // Uses the shorter side so the circle fits a view that is not square.
        mMinSide = Math.min(newWidth, newHeight);
        // The center is rounded to whole pixels: a 301 px width gives 151.
        mCenterX = Math.round(mWidth / 2);
        mCenterY = Math.round(mHeight / 2);
    }

    /**
     * Count all needed max/min value text positions.
     */
    protected void countTextPositions() {
        int index, i;
        float widgetHeightWithoutText, oneLineHeight, firstLineYPos, bottomTextSize;
        float maxTextMaxSize, usedSpaceX; // Maximal size for two edge text <max, min>. Maximal used space for this text

        boolean widen;
        Rect bounds = new Rect();
        // Requires mLines to hold at least one line. countCenterTextSize must run first, because
        // its height places the bottom texts. The array has two slots for min and max plus one per
        // bottom line.
        mTexts = new TextPosition[LEGEND_TEXTS_COUNT + getBottomText().length];

        // Min value text
        mTexts[0] = new TextPosition();
        mTexts[0].actualY = mLines[0].actualYNear;
        // The min text starts one padding to the right of the first line's near end.
        mTexts[0].actualX = mLines[0].actualXNear + getResources().getDimensionPixelSize(R.dimen.other_abs_heap_widget_padding);
        mTexts[0].text = getMinValueText();
        mTexts[0].textSize = getResources().getDimensionPixelSize(R.dimen.other_abs_heap_text_size);
        // Room from the center to the end of a max-text-wide label placed at the min position.
        // Bottom texts are centered, so half of each one must fit in this room.
        maxTextMaxSize = mCenterX - (mLines[0].actualXNear + getResources().getDimensionPixelSize(R.dimen.other_abs_heap_widget_padding) +
                mLegendTextPaint.measureText(getMaxValueText()));
        mTexts[1] = new TextPosition();
        mTexts[1].actualY = mLines[mLines.length - 1].actualYNear;
        // The max text ends one padding to the left of the last line's near end.
        mTexts[1].actualX = mLines[mLines.length - 1].actualXNear - getResources().getDimensionPixelSize(R.dimen.other_abs_heap_widget_padding) -
                mLegendTextPaint.measureText(getMaxValueText());
        mTexts[1].text = getMaxValueText();
        mTexts[1].textSize = getResources().getDimensionPixelSize(R.dimen.other_abs_heap_text_size);
        usedSpaceX = mTexts[1].actualX - mCenterX;
        // Bottom widget text size and position
        if (getBottomText() != null) {
            // Takes the tighter of the two gaps as the half-width limit.
            if (usedSpaceX < maxTextMaxSize)
                maxTextMaxSize = usedSpaceX;
            // Shrink the text size until all texts fit into the given space
            bottomTextSize = getResources().getDimensionPixelSize(R.dimen.other_abs_heap_text_size);
            // Lowers the size one pixel at a time. The shared legend paint keeps the final size
            // afterwards.
            do {
                widen = true;
                mLegendTextPaint.setTextSize(bottomTextSize);
                for (String s : getBottomText()) {
                    if (!(maxTextMaxSize >= mLegendTextPaint.measureText(s) / 2) && bottomTextSize > 1)
                        widen = false;
                }
                if (!widen)
                    bottomTextSize--;
            } while (!widen);

            widgetHeightWithoutText = 0;
            for (String s : getBottomText()) {
                mLegendTextPaint.getTextBounds(s, 0, s.length(), bounds);
                widgetHeightWithoutText += bounds.height();
            }
            // Average glyph height of the bottom lines.
            oneLineHeight = widgetHeightWithoutText / getBottomText().length;

            // Centers the block in the band between the bottom of the center text and the bottom
            // of the widget. One line height is then added because drawText takes a baseline.
            // Example: height 400, center 200, center text 60 and two 20 px lines give (400 - 230
            // - 40) / 2 + 200 + 20 = 285.
            firstLineYPos = (mHeight - (mCenterY + mCenterTextHeight / 2) - widgetHeightWithoutText) / 2 + mCenterY + oneLineHeight;
            index = LEGEND_TEXTS_COUNT;
            for (i = 0; i < getBottomText().length; i++) {
                mTexts[index] = new TextPosition();
                mTexts[index].text = getBottomText()[i];
                mTexts[index].textSize = bottomTextSize;
                // Centered horizontally on mCenterX, measured with the shrunken paint size.
                mTexts[index].actualX = mCenterX - mLegendTextPaint.measureText(getBottomText()[i]) / 2;
                mTexts[index].actualY = firstLineYPos + oneLineHeight * i;
                index++;
            }
        }
    }

    /**
     * Counts side of actual value text bounding box. From that is The Text width count.
     */
    protected void countCenterTextSize(String mCenterText) {
        Rect bounds = new Rect();
        // Always measures at the big text size, whatever size the paint had before.
        mCenterTextPaint.setTextSize(getResources().getDimension(R.dimen.car_widget_big_text));
        mCenterTextPaint.getTextBounds(mCenterText, 0, mCenterText.length(), bounds);
        // The height comes from glyph bounds, so it changes with the characters of mCenterText.
        mCenterTextHeight = (float) bounds.height();
        mCenterTextWidth = getCenterTextWidth(mCenterText);
    }

    private float getCenterTextWidth(String mCenterText) {
        return mCenterTextPaint.measureText(mCenterText);
    }

    /**
     * Draw actual value text.
     *
     * @param canvas Canvas into which are drawn letters.
     */
    protected void drawCenterText(Canvas canvas) {
        mCenterTextWidth = getCenterTextWidth(actualValueText.toString());

        // The full canvas width with centered alignment does the horizontal centering, which is
        // why x stays 0.
        StaticLayout sl = new StaticLayout(actualValueText, mCenterTextPaint, canvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, true);
        // save/restore keeps the translation from affecting later drawing.
        canvas.save();

        float centerTextX = 0;
        // The top of the layout sits one text height above the center.
        float centerTextY = mCenterY - mCenterTextHeight;

        canvas.translate(centerTextX, centerTextY);
        sl.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws heap path
     *
     * @param canvas Canvas into which are heap drawn.
     */
    protected void drawHeapGradient(Canvas canvas) {
        // Nothing is drawn at the minimum, where the heap would have no sweep.
        if (mActualValue == getMinValue())
            return;

        // The paths are reused across frames, so they must be reset first.
        outerPath.reset();
        innerPath.reset();
        clipPath.reset();

        // Create an outer path
        outerPath.addCircle(mCenterX, mCenterY, mMinSide / 2, Path.Direction.CW);

        // Create inner path
        innerPath.addCircle(mCenterX, mCenterY, mCenterTextR, Path.Direction.CW);

        // Subtract the inner path from the outer one to leave a "donut" shape.
        outerPath.op(innerPath, Path.Op.DIFFERENCE);

        // Count right point where the gradient should end
        float endX = mCenterX + mMinSide / 2 * -(float) Math.cos(actualAngle);
        // Together with the x above, a point is (cx - r cos a, cy + r sin a). Angle 0 is the
        // leftmost point and 90 degrees the lowest, since canvas y grows downward.
        float endY = mCenterY + mMinSide / 2 * (float) Math.sin(actualAngle);

        // Gradient end position
        float actualSweepPoint = ((float) RIGHT_ANGLE - getInitialAngle()) / 360 + getMaxAngle() / (getMaxValue() - getMinValue()) * (mActualValue - getMinValue()) / 360;
        float endMark = actualSweepPoint;
        float sweepStartPoint = ((float) RIGHT_ANGLE - getInitialAngle()) / 360;
        float startX = mCenterX + mMinSide / 2 * -(float) Math.cos(Math.toRadians(getInitialAngle()));
        float startY = mCenterY + mMinSide / 2 * (float) Math.sin(Math.toRadians(getInitialAngle()));
        // Start the heap behind the actual angle when it does not reach the initial angle
        if (actualAngle + Math.toRadians(HEAP_GRADIENT_ANGLE) < Math.toRadians(getInitialAngle())) {
            startX = mCenterX + mMinSide / 2 * -(float) Math.cos(actualAngle + Math.toRadians(HEAP_GRADIENT_ANGLE));
            startY = mCenterY + mMinSide / 2 * (float) Math.sin(actualAngle + Math.toRadians(HEAP_GRADIENT_ANGLE));
            sweepStartPoint = ((float) RIGHT_ANGLE - getInitialAngle()) / 360 + getMaxAngle() / (getMaxValue() - getMinValue()) * (mActualValue - getMinValue()) / 360 - 80f / 360;
        }

        // A wedge from the center through the start and end points; intersected with the ring, it
        // leaves only the swept band.
        clipPath.moveTo(mCenterX, mCenterY);
        clipPath.lineTo(startX, startY);
        // Below half the wedge closes along the left edge; above half it runs over the top corners
        // to the right edge.
        if (mActualValue - getMinValue() < (getMaxValue() - getMinValue()) / 2) {
            clipPath.lineTo(0, startY);
            clipPath.lineTo(0, endY);
        } else {
            float actualSweepAngle = getMaxAngle() / (getMaxValue() - getMinValue()) *
                    (mActualValue - getMinValue()) - 100;
            if (actualSweepAngle < getMaxAngle() / 2) {
                clipPath.lineTo(0, startY);
                clipPath.lineTo(0, 0);
            }
            clipPath.lineTo(mWidth, 0);
            clipPath.lineTo(mWidth, endY);
        }
        clipPath.lineTo(endX, endY);
        clipPath.lineTo(mCenterX, mCenterY);

        // Apply the clipPath and find patch intersection.
        outerPath.op(clipPath, Path.Op.INTERSECT);

        // Add gradient transparent >> opacity
        SweepGradient mShader = new SweepGradient(mCenterX, mCenterY,
                new int[]{ContextCompat.getColor(getContext(), R.color.other_transparent),
                        ContextCompat.getColor(getContext(), R.color.other_white_transparent)},
                new float[]{sweepStartPoint, endMark});

        Matrix matrix = new Matrix();
        mShader.getLocalMatrix(matrix);
        // Turns the shader 90 degrees around the center, matching the offset in the stop
        // positions.
        matrix.preRotate((float) RIGHT_ANGLE, mCenterX, mCenterY); // Rotate the gradient
        mShader.setLocalMatrix(matrix);

        mGradientPaint.setShader(mShader);
        canvas.drawPath(outerPath, mGradientPaint);
    }

    /**
     * Draw legend texts.
     *
     * @param canvas Canvas into which are legend texts drawn.
     */
    protected void drawLegendText(Canvas canvas) {
        // Each text resets the paint size, since countTextPositions leaves it at the bottom text
        // size.
        for (TextPosition text : mTexts) {
            mLegendTextPaint.setTextSize(text.textSize);
            canvas.drawText(text.text, text.actualX, text.actualY, mLegendTextPaint);
        }
    }

    /**
     * Draw color circle up to the actual value.
     *
     * @param canvas Canvas into which is the circle drawn.
     */
    protected void drawColorCircle(Canvas canvas) {
        // Same angle as drawActualValue. Each value unit moves getMaxAngle() / range degrees
        // toward lower angles.
        double needleAngle = Math.toRadians(getInitialAngle()) - Math.toRadians(getMaxAngle() / (getMaxValue() - getMinValue())) * (mActualValue - getMinValue());
        float needleXFar = mCenterX + mMinSide / 2 * -(float) Math.cos(needleAngle);
        float needleYFar = mCenterY + mMinSide / 2 * (float) Math.sin(needleAngle);

        float arc1PointX = mCenterX + mMinSide / 2 * -(float) Math.cos(Math.toRadians(getInitialAngle()));
        float arc1PointY = mCenterY + mMinSide / 2 * (float) Math.sin(Math.toRadians(getInitialAngle()));
        // The midpoint of the scale, where the yellow-orange and orange-red gradients meet.
        // getMaxAngle() / 2 is integer division, so 225 gives 112.
        float arcPointX = mCenterX + mMinSide / 2 * -(float) Math.cos(Math.toRadians(getInitialAngle()) - Math.toRadians(getMaxAngle() / 2));
        float arcPointY = mCenterY + mMinSide / 2 * (float) Math.sin(Math.toRadians(getInitialAngle()) - Math.toRadians(getMaxAngle() / 2));
        float arc2PointX = mCenterX + mMinSide / 2 * -(float) Math.cos(Math.toRadians(getInitialAngle()) - Math.toRadians(getMaxAngle()));
        float arc2PointY = mCenterY + mMinSide / 2 * (float) Math.sin(Math.toRadians(getInitialAngle()) - Math.toRadians(getMaxAngle()));

        mColorLeftCircle.setShader(new LinearGradient(
                arc1PointX, arc1PointY, arcPointX, arcPointY,
                new int[]{ContextCompat.getColor(getContext(), R.color.other_abs_heap_widget_yellow), ContextCompat.getColor(getContext(), R.color.other_abs_heap_widget_orange)}, null, Shader.TileMode.MIRROR));
        mColorRightCircle.setShader(new LinearGradient(
                arcPointX, arcPointY, arc2PointX, arc2PointY,
                new int[]{ContextCompat.getColor(getContext(), R.color.other_abs_heap_widget_orange), ContextCompat.getColor(getContext(), R.color.other_abs_heap_widget_red)}, null, Shader.TileMode.MIRROR));

        if (mActualValue - getMinValue() > (getMaxValue() - getMinValue()) / 2) { // Value is over half, so both parts are colored
            drawLeftCornerCircle(canvas, arc1PointX, arc1PointY, arcPointX, arcPointY); // yellow to orange
            drawRightCornerCircle(canvas, arcPointX, arcPointY, needleXFar, needleYFar); // orange to red
        } else {
            // Below half only the left part is drawn, and it ends at the needle.
            drawLeftCornerCircle(canvas, arc1PointX, arc1PointY, needleXFar, needleYFar);
        }

    }

    /**
     * Draw gray circle
     *
     * @param canvas Canvas into which is the background drawn.
     */
    protected void drawBackgroundCircle(Canvas canvas) {
        canvas.drawCircle(mCenterX, mCenterY, mMinSide / 2, mBackgroundPain);
    }

    /**
     * Draws scale lines around widget, long lines get a round end.
     *
     * @param canvas Canvas into which are the lines drawn.
     */
    protected void drawLinesCircle(Canvas canvas) {
        for (LinePosition line : mLines) {
            canvas.drawLine(line.actualXFar, line.actualYFar, line.actualXNear, line.actualYNear, line.paint);
            // Long lines get a round far end: a dot whose radius is half the stroke width.
            if (line.paint == mLongLinePaint)
                canvas.drawCircle(line.actualXFar, line.actualYFar, line.paint.getStrokeWidth() / 2, line.paint);
        }
    }

    /**
     * Draw color right corner circle part. Circle will be clipped by two areas/
     *
     * @param canvas              Canvas into which is the circle drawn
     * @param arc1PointX       Start point of the colored part
     * @param arc1PointY       Start point of the colored part
     * @param arcPointX        End point of the colored part
     * @param arcPointY        End point of the colored part
     */
    protected void drawRightCornerCircle(Canvas canvas, float arc1PointX, float arc1PointY, float arcPointX, float arcPointY) {
        // Insetting the radius by half the stroke keeps the stroke inside the circle. Side 400 and
        // stroke 10 give radius 195, so the stroke spans 190..200.
        float mColorSquareScale = mMinSide - mColorLeftCircle.getStrokeWidth();

        // Clip area between the start point, the right top corner, the end point and the widget center
        Path path = new Path();
        path.moveTo(arc1PointX, arc1PointY);
        path.lineTo(arc1PointX, 0);
        path.lineTo(mWidth, 0);
        path.lineTo(mWidth, arcPointY);
        path.lineTo(arcPointX, arcPointY);
        path.lineTo(mCenterX, mCenterY);
        path.lineTo(arc1PointX, arc1PointY);
        path.close();
        canvas.save();
        // save/restore removes the clip before later drawing.
        canvas.clipPath(path);
        canvas.drawCircle(mCenterX, mCenterY, (mColorSquareScale / 2), mColorRightCircle);
        canvas.restore();
    }

    /**
     * Draw color Left corner circle part. Circle will be clipped by two areas/
     *
     * @param canvas              Canvas into which is the circle drawn
     * @param arc1PointX       Start point of the colored part
     * @param arc1PointY       Start point of the colored part
     * @param arcPointX        End point of the colored part
     * @param arcPointY        End point of the colored part
     */
    protected void drawLeftCornerCircle(Canvas canvas, float arc1PointX, float arc1PointY, float arcPointX, float arcPointY) {
        // Same inset as in drawRightCornerCircle.
        float mColorSquareScale = mMinSide - mColorLeftCircle.getStrokeWidth();

        // Clip area between the start point, the left side, the end point and the widget center
        Path path = new Path();
        path.moveTo(arc1PointX, arc1PointY);
        path.lineTo(0, arc1PointY);
        path.lineTo(0, arcPointY);
        path.lineTo(arcPointX, arcPointY);
        path.lineTo(mCenterX, mCenterY);
        path.lineTo(arc1PointX, arc1PointY);
        path.close();
        canvas.save();
        canvas.clipPath(path);
        canvas.drawCircle(mCenterX, mCenterY, (mColorSquareScale / 2), mColorLeftCircle);
        canvas.restore();
    }

    /**
     * Counts actual angle from the actual value.
     *
     * @param canvas Canvas of the widget.
     */
    protected void drawActualValue(Canvas canvas) {

        // Only stores the angle, so it must run before drawHeapGradient in a frame. Example:
        // initial 225, max angle 270, range 0..100 and value 50 give 225 - 2.7 * 50 = 90 degrees,
        // the lowest point.
        actualAngle = (float) (Math.toRadians(getInitialAngle()) - Math.toRadians(getMaxAngle() / (getMaxValue() - getMinValue()))
                * (mActualValue - getMinValue()));
    }

    protected float getActualValue() {
        return mActualValue;
    }

    protected void setActualValue(float actualValue) {
        // Only the lower bound is clamped; values above getMaxValue() pass through.
        if (actualValue < getMinValue())
            mActualValue = getMinValue();
        else
            mActualValue = actualValue;
    }

    public abstract float getMinValue();

    public abstract float getMaxValue();

    public abstract String getMaxValueText();

    public abstract String getMinValueText();

    public abstract String[] getBottomText();

    public Spanned getActualValueText() {
        return actualValueText;
    }

    /**
     * Takes effect at the next drawCenterText.
     */
    protected void setActualValueText(Spanned actualValueText) {
        this.actualValueText = actualValueText;
    }

}
