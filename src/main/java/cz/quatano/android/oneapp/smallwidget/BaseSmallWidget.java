/*
 * Draws one reading into the widget's full area: a large value with a smaller unit beside it,
 * centred as a group, plus a caption near the bottom, or an error drawable in their place.
 * createView must run first, since it shows only the FILL region and builds the three paints.
 * onChildSizeChanged then fixes the value and unit text sizes from the mask strings, and
 * onChildDraw lays out the current strings with those sizes on every draw.
 */
package cz.quatano.android.oneapp.smallwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.R;
import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;

public abstract class BaseSmallWidget extends Small2x2Widget {

    /**
     * Fractions of the region's smaller side; with a 200 px side the value starts at 60 px, the
     * unit at 30 px, the caption at 22 px and the gap at 16 px.
     */
    private static final float BOTTOM_TEXT_SIZE = 0.11f;
    private static final float PADDING_TEXT = 0.1f;
    private static final float VALUE_SIZE = 0.3f;
    private static final float UNIT_SIZE = 0.15f;
    // share of the smaller widget dimension
    private static final float SPACE_BETWEEN_UNIT_VALUE = 0.08f;
    private static final float BOTTOM_PADDING = PADDING_TEXT;

    /**
     * Gap between value and unit at the scale chosen in onChildSizeChanged; zero until that runs.
     */
    private float spaceSize;
    private Paint paint;
    private Paint paintValue;
    private Paint paintUnit;
    private Drawable errorDrawable;
    private boolean isUnitFirst = false;
    private boolean showError = false;
    private String value = "";
    private String unit = "";

    public BaseSmallWidget(Context context, AddonWidgetHost addonWidgetHost, int widgetId, boolean previewMode) {
        super(context, addonWidgetHost, widgetId, previewMode);
        errorDrawable = ContextCompat.getDrawable(getContext(), R.drawable.no_connection);
    }

    protected abstract @NonNull String getBottomText();

    protected @NonNull String getValue() {
        return value;
    }

    protected @NonNull String getUnit() {
        return unit;
    }

    protected Typeface getTypeFace() {
        return Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext()));
    }

    /**
     * Stores the value without redrawing, so it appears only at the next draw unless the
     * two-argument form is used with postInvalidate set.
     */
    protected void setValue(String value) {
        setValue(value, false);
    }

    protected void setValue(String value, boolean postInvalidate) {
        this.value = value;
        if (postInvalidate) {
            postInvalidate();
        }
    }

    /**
     * Also resets the order to unit-after-value.
     */
    protected void setUnit(String unit) {
        setUnit(unit, false, false);
    }

    protected void setUnit(String unit, boolean isUnitFirst) {
        setUnit(unit, isUnitFirst, false);
    }

    protected void setUnit(String unit, boolean isUnitFirst, boolean postInvalidate) {
        this.unit = unit;
        setUnitFirst(isUnitFirst);
        if (postInvalidate) {
            postInvalidate();
        }
    }

    protected void setUnitFirst(boolean isUnitFirst) {
        this.isUnitFirst = isUnitFirst;
    }

    /**
     * Always posts a redraw, unlike the value and unit setters.
     */
    protected void showError(boolean show) {
        showError = show;
        postInvalidate();
    }

    protected void showError(Drawable drawable) {
        errorDrawable = drawable;
        showError(true);
    }

    /**
     * Masks are used only for sizing; real text wider than the mask is not accounted for when the
     * scale is chosen.
     */
    protected @NonNull String getUnitMask() {
        return "mmm";
    }

    protected @NonNull String getValueMask() {
        return "XX XXX";
    }

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean previewMode) {
        super.createView(layoutInflater, viewGroup, previewMode);

        setView(Position.FILL);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        paint.setStyle(Paint.Style.FILL);

        paintValue = new Paint();
        paintValue.setAntiAlias(true);
        paintValue.setColor(ContextCompat.getColor(getContext(), R.color.white));
        paintValue.setStyle(Paint.Style.FILL);

        paintUnit = new Paint();
        paintUnit.setAntiAlias(true);
        paintUnit.setColor(ContextCompat.getColor(getContext(), R.color.white));
        paintUnit.setStyle(Paint.Style.FILL);

        // A null typeface leaves all three paints on the default font.
        final Typeface typeface = getTypeFace();
        if (typeface != null) {
            paint.setTypeface(typeface);
            paintValue.setTypeface(typeface);
            paintUnit.setTypeface(typeface);
        }
    }

    @Override
    protected void onChildDraw(Canvas canvas, float left, float top, float right, float bottom, Position position) {
        if (position == Position.FILL) {

            final float width = right - left;
            final float height = bottom - top;

            // A null error drawable falls back to the normal readings even when an error is
            // requested.
            if (!showError || errorDrawable == null) {
                final int captionSize = (int) (Math.min(width, height) * BOTTOM_TEXT_SIZE);
                final String textToPrint = getBottomText();
                paint.setTextSize(captionSize);
                // Measured from 0 rather than from left, so the caption is centred on the width;
                // with width 200 and a 60 px caption it starts at x = 70.
                final float timeTextStart = (width - paint.measureText(textToPrint)) / 2;
                canvas.drawText(textToPrint, timeTextStart, bottom - (height * BOTTOM_PADDING), paint);

                // Value and unit form one centred group of width valueWidth + spaceSize +
                // unitWidth. With width 200, value 100, unit 40 and gap 10, the group starts at
                // 25: with the unit after, the value is at 25 and the unit at 135; with the unit
                // first, the unit is at 25 and the value at 75.
                float valueWidth = paintValue.measureText(getValue());
                float unitWidth = paintUnit.measureText(getUnit());

                // The baseline is the middle of the upper 90% of the height, moved by half of
                // descent plus ascent so the glyphs are centred on it.
                if (isUnitFirst) {
                    canvas.drawText(getValue(),
                            (width + unitWidth + spaceSize - valueWidth) / 2,
                            (height - (height * BOTTOM_PADDING)) / 2
                                    - (paintValue.descent() + paintValue.ascent()) / 2,
                            paintValue);
                } else {
                    canvas.drawText(getValue(),
                            (width - valueWidth - spaceSize - unitWidth) / 2,
                            (height - (height * BOTTOM_PADDING)) / 2
                                    - (paintValue.descent() + paintValue.ascent()) / 2,
                            paintValue);
                }

                if (isUnitFirst) {
                    canvas.drawText(getUnit(),
                            (width - valueWidth - spaceSize - unitWidth) / 2,
                            (height - (height * BOTTOM_PADDING)) / 2
                                    - (paintUnit.descent() + paintUnit.ascent()) / 2,
                            paintUnit);
                } else {
                    canvas.drawText(getUnit(),
                            (width + valueWidth + spaceSize - unitWidth) / 2,
                            (height - (height * BOTTOM_PADDING)) / 2
                                    - (paintUnit.descent() + paintUnit.ascent()) / 2,
                            paintUnit);
                }
            } else {
                showError(canvas, errorDrawable);
            }
        }
    }

    @Override
    protected void onChildSizeChanged(int width, int height, Position position) {
        final int minWidthHeight = Math.min(width, height);

        if (position == Position.FILL) {
            final String units = getUnitMask();
            final String value = getValueMask();
            final float valueSize = minWidthHeight * VALUE_SIZE;
            final float unitSize = minWidthHeight * UNIT_SIZE;
            final float unitValueSpace = minWidthHeight * SPACE_BETWEEN_UNIT_VALUE;

            // shrink the text until the masks fit into the widget
            float scale = 1;
            float textWidth;
            // Each pass sizes both paints at the current scale, measures the masks plus the scaled
            // gap, then lowers the scale by 0.05, until the total fits the side less 10% on each
            // side. With a 200 px side the limit is 160; masks of 180 px at scale 1 shrink through
            // 171 and 162 to 153 at 0.85, so the loop ends with scale 0.80.
            do {
                paintValue.setTextSize(valueSize * scale);
                paintUnit.setTextSize(unitSize * scale);
                textWidth = paintValue.measureText(value);
                final float unitWidth = paintUnit.measureText(units);
                // An empty unit mask adds no gap, so the value alone is fitted.
                if (unitWidth != 0) {
                    textWidth = textWidth + unitWidth + scale * unitValueSpace;
                }
                scale -= .05;
            } while (textWidth > minWidthHeight - (2 * PADDING_TEXT * minWidthHeight));
            // Adding 0.05 back recovers the last scale actually used, 0.85 in the example above,
            // which gives a 13.6 px gap.
            spaceSize = (scale + .05f) * unitValueSpace;
        }
        // The caption size is set for every position, not only FILL.
        paint.setTextSize(minWidthHeight * BOTTOM_TEXT_SIZE);
    }
}
