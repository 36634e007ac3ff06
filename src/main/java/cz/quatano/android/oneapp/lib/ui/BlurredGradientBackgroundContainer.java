/*
 * Variant of BlurredBackgroundContainer whose fallback, used when both blurred-capture attempts
 * fail, is the gradient_background drawable instead of a plain color. The constructors only
 * forward to the parent, which also assigns the id.
 */
package cz.quatano.android.oneapp.lib.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import cz.quatano.android.oneapp.lib.R;

/**
 * BlurredBackgroundContainer that falls back to a gradient instead of a plain color
 * when the blurred image cannot be set.
 */
public class BlurredGradientBackgroundContainer extends BlurredBackgroundContainer {
    public BlurredGradientBackgroundContainer(Context context) {
        super(context);
    }

    public BlurredGradientBackgroundContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurredGradientBackgroundContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BlurredGradientBackgroundContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void setupBackground() {
        // Does not call super, so the parent's fallback color is not applied before the gradient
        // replaces it.
        setBackground(getContext().getResources().getDrawable(R.drawable.gradient_background));
    }
}
