/*
 * Shows a tab label whose text is green while active and white otherwise, and while active draws a
 * blurred oval glow and a solid bar along one edge. All constructors lead into init, which reads
 * the tab attributes, sets the text color, builds the glow and bar paints, installs a pressed
 * background and applies symmetric padding. setActive only recolors the text, and onDraw reads
 * mActive to decide whether to paint the glow and bar at mShadowPosition. initialize only sets the
 * label from a SharedUiDefinition.
 */
package cz.quatano.android.oneapp.lib.ui.tab;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.quatano.android.oneapp.lib.R;

public class SkodaTabTextView extends TextView implements SkodaTab {

    private boolean mActive = false;
    /**
     * Edge for both the glow and the bar. BOTTOM is the default here, the fallback for a missing
     * attribute, and the default branch in getShadowRect.
     */
    private ShadowPosition mShadowPosition = ShadowPosition.BOTTOM;
    private int mPaddingHorizontal;
    private int mPaddingVertical;
    private Paint mBlurPaint;
    private Paint mUnderlinePaint;

    public SkodaTabTextView(Context context) {
        super(context);
        init(null);
    }

    /**
     * These paddings survive because init leaves the fields alone when attrs is null and then
     * passes them to setPadding.
     */
    public SkodaTabTextView(Context context, int paddingHorizontal, int paddingVertical) {
        super(context);
        mPaddingHorizontal = paddingHorizontal;
        mPaddingVertical = paddingVertical;
        init(null);
    }

    public SkodaTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SkodaTabTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SkodaTabTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    void init(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.SkodaTabView);
            if (array != null) {
                mActive = array.getBoolean(R.styleable.SkodaTabView_tab_active, false);
                mPaddingHorizontal = array.getDimensionPixelSize(
                        R.styleable.SkodaTabView_tab_padding_horizontal,
                        getResources().getDimensionPixelSize(R.dimen.skoda_tab_view_padding_horizontal));
                mPaddingVertical = array.getDimensionPixelSize(
                        R.styleable.SkodaTabView_tab_padding_vertical,
                        getResources().getDimensionPixelSize(R.dimen.skoda_tab_view_padding_vertical));
                // The integer attribute is used as an index into ShadowPosition.values(), so it
                // must equal one of the enum ordinals.
                mShadowPosition = ShadowPosition.values()[array.getInt(
                        R.styleable.SkodaTabView_tab_shadow, ShadowPosition.BOTTOM.ordinal())];
                array.recycle();
            }
        }
        // Sets the starting color straight from mActive, the same choice setActive makes later.
        if (mActive)
            setTextColor(getColor(R.color.tab_green_underline));
        else
            setTextColor(getColor(R.color.white));

        mUnderlinePaint = new Paint();
        mUnderlinePaint.setAntiAlias(true);
        mUnderlinePaint.setStyle(Paint.Style.FILL);
        mUnderlinePaint.setColor(getColor(R.color.tab_green_underline));

        mBlurPaint = new Paint();
        mBlurPaint.setColor(getColor(R.color.tab_green_press));
        mBlurPaint.setMaskFilter(new BlurMaskFilter(getResources().getDimensionPixelSize(R.dimen.skoda_tab_view_blur_radius),
                BlurMaskFilter.Blur.NORMAL));

        // Ripple on Lollipop and later. Earlier versions show the flat press color only while the
        // view is pressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackground(new RippleDrawable(ColorStateList.valueOf(getColor(R.color.tab_green_press)), null, null));
        } else {
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(getColor(R.color.tab_green_press)));
            setBackground(drawable);
        }

        setPadding(mPaddingHorizontal, mPaddingVertical, mPaddingHorizontal, mPaddingVertical);
        // Software layer is needed for the blur mask filter
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inactive tabs draw only the text.
        if (!mActive) return;

        int line = getResources().getDimensionPixelSize(R.dimen.skoda_tab_view_line_height);
        // The glow is drawn before the bar, so the solid bar sits on top of the blur.
        canvas.drawOval(getShadowRect(line), mBlurPaint);
        switch (mShadowPosition) {
            case TOP:
                canvas.drawRect(mPaddingHorizontal, 0,
                        getWidth() - mPaddingHorizontal, line,
                        mUnderlinePaint);
                break;
            case BOTTOM:
                canvas.drawRect(mPaddingHorizontal, getHeight() - line,
                        getWidth() - mPaddingHorizontal, getHeight(),
                        mUnderlinePaint);
                break;
            case START:
                canvas.drawRect(0, mPaddingVertical,
                        line, getHeight() - mPaddingVertical,
                        mUnderlinePaint);
                break;
            case END:
                canvas.drawRect(getWidth() - line, mPaddingVertical,
                        getWidth(), getHeight() - mPaddingVertical,
                        mUnderlinePaint);
                break;
        }
    }

    private RectF getShadowRect(int line) {
        int blurV = getResources().getDimensionPixelSize(R.dimen.skoda_tab_view_blur_vertical);
        int blurH = getResources().getDimensionPixelSize(R.dimen.skoda_tab_view_blur_horizontal);
        switch (mShadowPosition) {
            case TOP:
                return new RectF(mPaddingHorizontal - blurH, -line - blurV,
                        getWidth() - mPaddingHorizontal + blurH, line + blurV);
            case START:
                return new RectF(-line - blurV, mPaddingVertical - blurH,
                        blurV + line, getHeight() - mPaddingVertical + blurH);
            case END:
                return new RectF(getWidth() - line - blurV, mPaddingVertical - blurH,
                        getWidth() + blurV + line, getHeight() - mPaddingVertical + blurH);
            // BOTTOM is reached through the default branch, so any value not matched above is
            // drawn at the bottom.
            default:
                return new RectF(mPaddingHorizontal - blurH, getHeight() - line - blurV,
                        getWidth() - mPaddingHorizontal + blurH, getHeight() + line + blurV);
        }
    }

    @ColorInt
    private int getColor(@ColorRes int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getColor(color, getContext().getTheme());
        } else {
            //noinspection deprecation
            return getResources().getColor(color);
        }
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    @Override
    public void setActive(boolean active) {
        mActive = active;
        if (mActive)
            setTextColor(getColor(R.color.tab_green_underline));
        else
            setTextColor(getColor(R.color.white));
    }

    @Override
    public void initialize(SharedUiDefinition definition, Resources resources) {
        setText(getContext().getString(definition.getTextResource()));
    }
}
