package cz.quatano.android.navigationbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cz.quatano.android.oneapp.addonlib.R;

/**
 * Square button of the bottom bar of car screens and dialogs: a solid background colour with an
 * icon centred on it. While pressed a light veil is drawn over it, while disabled it is half
 * transparent.
 * <p>
 * Layout attributes: {@code navigationButtonIcon} (drawable) and {@code navigationButtonBackground}
 * (colour).
 */
public class BottomNavigationButton extends AppCompatImageView {

    private static final float DISABLED_ALPHA = 0.5f;

    /**
     * Drawn over the button while pressed.
     */
    private static final int PRESSED_VEIL_COLOR = Color.argb(0x40, 0xFF, 0xFF, 0xFF);

    @ColorInt
    private int mBackgroundColor;

    public BottomNavigationButton(Context context) {
        this(context, null);
    }

    public BottomNavigationButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Drawable icon = null;
        int backgroundColor = ContextCompat.getColor(context, R.color.navigation_button_background_addonlib);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigationButton);
            icon = a.getDrawable(R.styleable.BottomNavigationButton_navigationButtonIcon);
            backgroundColor = a.getColor(R.styleable.BottomNavigationButton_navigationButtonBackground, backgroundColor);
            a.recycle();
        }

        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);
        setFocusable(true);
        setImageAndBackground(icon != null ? icon : getDrawable(), backgroundColor);
    }

    /**
     * Sets the icon and the background colour at once.
     *
     * @param icon            icon drawn in the middle (null shows none)
     * @param backgroundColor colour of the whole button
     */
    public void setImageAndBackground(@Nullable Drawable icon, @ColorInt int backgroundColor) {
        setImageDrawable(icon);
        setBackgroundColor(backgroundColor);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        mBackgroundColor = color;
        super.setBackgroundColor(color);
    }

    @ColorInt
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The veil follows the pressed state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPressed()) {
            canvas.drawColor(PRESSED_VEIL_COLOR);
        }
    }
}
