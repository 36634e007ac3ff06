/*
 * Shows a tab icon that switches between a white-tinted base icon and an active look, and while
 * active draws a blurred oval glow across one edge of the view. Every constructor ends in init,
 * which reads the tab attributes, applies the active state, builds the paints and the pressed
 * background, and sets symmetric padding. setActive and initialize share mIconDrawable: setActive
 * caches the view's current drawable once, initialize replaces it with an icon from a
 * SharedUiDefinition, and both then tint or swap it. onDraw uses mActive and mShadowPosition to
 * place the glow after the normal image is drawn.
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
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.quatano.android.oneapp.lib.R;

public class SkodaTabImageView extends ImageView implements SkodaTab {

    /**
     * Drives both the icon choice in setActive and whether onDraw paints the glow.
     */
    private boolean mActive = false;
    @Nullable
    private Drawable mIconActiveDrawable;
    /**
     * Edge the glow is drawn on; init also falls back to END when the attribute is absent.
     */
    private ShadowPosition mShadowPosition = ShadowPosition.END;
    /**
     * Left and right padding, and also the inset of the glow along a horizontal edge; it stays 0
     * when the one-argument constructor is used.
     */
    private int mPaddingHorizontal;
    private int mPaddingVertical;
    /**
     * Base icon that gets tinted. It is cached on the first setActive call, so swapping in the
     * active drawable later does not lose it.
     */
    private Drawable mIconDrawable;
    private Paint mBlurPaint;
    private Paint mUnderlinePaint;

    public SkodaTabImageView(Context context) {
        super(context);
        init(null);
    }

    /**
     * These paddings survive because init leaves the fields alone when attrs is null and then
     * passes them to setPadding.
     */
    public SkodaTabImageView(Context context, int paddingHorizontal, int paddingVertical) {
        super(context);
        mPaddingHorizontal = paddingHorizontal;
        mPaddingVertical = paddingVertical;
        init(null);
    }

    public SkodaTabImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SkodaTabImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SkodaTabImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
                // The integer attribute is used directly as an index into ShadowPosition.values(),
                // so it must equal one of the enum ordinals.
                mShadowPosition = ShadowPosition.values()[array.getInt(
                        R.styleable.SkodaTabView_tab_shadow, ShadowPosition.END.ordinal())];

                // This attribute is the image shown while active. The base icon that setActive
                // tints is the drawable the ImageView was given, for example by src.
                mIconActiveDrawable = array.getDrawable(R.styleable.SkodaTabView_tab_drawable_active);
                array.recycle();
            }
        }
        // Runs after the superclass constructor has applied any src image, so setActive caches
        // that image as the base icon before tinting it.
        setActive(mActive);

        mUnderlinePaint = new Paint();
        mUnderlinePaint.setAntiAlias(true);
        mUnderlinePaint.setStyle(Paint.Style.FILL);
        mUnderlinePaint.setColor(getColor(R.color.tab_green_underline));

        mBlurPaint = new Paint();
        mBlurPaint.setColor(getColor(R.color.tab_green_press));
        mBlurPaint.setMaskFilter(new BlurMaskFilter(getResources().getDimensionPixelSize(R.dimen.skoda_tab_view_blur_radius),
                BlurMaskFilter.Blur.NORMAL));

        // Ripple on Lollipop and later. Earlier versions get a state list that paints the press
        // color only in the pressed state and nothing otherwise.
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
        // Super draws first so the glow lies on top of the icon; an inactive tab draws only the
        // image.
        if (!mActive) return;

        int line = getResources().getDimensionPixelSize(R.dimen.skoda_tab_view_line_height);
        canvas.drawOval(getShadowRect(line), mBlurPaint);
    }

    private RectF getShadowRect(int line) {
        int blurV = getResources().getDimensionPixelSize(R.dimen.skoda_tab_view_blur_vertical);
        int blurH = getResources().getDimensionPixelSize(R.dimen.skoda_tab_view_blur_horizontal);
        switch (mShadowPosition) {
            case TOP:
                return new RectF(mPaddingHorizontal - blurH, -line - blurV,
                        getWidth() - mPaddingHorizontal + blurH, line + blurV);
            case BOTTOM:
                return new RectF(mPaddingHorizontal - blurH, getHeight() - line - blurV,
                        getWidth() - mPaddingHorizontal + blurH, getHeight() + line + blurV);
            case START:
                return new RectF(-line - blurV, mPaddingVertical - blurH,
                        blurV + line, getHeight() - mPaddingVertical + blurH);
            // END is the fallback branch, so any value not matched above is drawn here.
            default:
                return new RectF(getWidth() - line - blurV, mPaddingVertical - blurH,
                        getWidth() + blurV + line, getHeight() - mPaddingVertical + blurH);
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

        if (mIconDrawable == null)
            mIconDrawable = getDrawable();
        if (mIconDrawable != null) {
            if (mActive) {
            		if (mIconActiveDrawable != null) {
            			setImageDrawable(mIconActiveDrawable);
            		}
                else {
            			mIconDrawable.setColorFilter(getColor(R.color.tab_green_underline),
                            PorterDuff.Mode.SRC_ATOP);
                    setImageDrawable(mIconDrawable);
                }
            } else {
                mIconDrawable.setColorFilter(getColor(R.color.white),
                        PorterDuff.Mode.SRC_ATOP);
                setImageDrawable(mIconDrawable);
            }
        }
    }

    @Override
    public void initialize(SharedUiDefinition definition, Resources resources) {
        mIconDrawable = resources.getDrawable(definition.getIconResource());
        if (mIconDrawable != null) {
            if (mActive) {
            		if (mIconActiveDrawable != null) {
            			setImageDrawable(mIconActiveDrawable);
            		}
                else {
            			mIconDrawable.setColorFilter(getColor(R.color.tab_green_underline),
                            PorterDuff.Mode.SRC_ATOP);
                    setImageDrawable(mIconDrawable);
                }
            } else {
                mIconDrawable.setColorFilter(getColor(R.color.white),
                        PorterDuff.Mode.SRC_ATOP);
                setImageDrawable(mIconDrawable);
            }
        }
    }
}
