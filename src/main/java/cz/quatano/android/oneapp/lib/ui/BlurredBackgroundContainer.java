/*
 * Gives a FrameLayout a background made from a bitmap of the root view, blurred and then dimmed
 * through ViewUtils, once the view is attached to a window. A failed capture is retried once on a
 * later message-queue pass. setupBackground applies a fallback color only when that retry fails
 * too, and subclasses may override it.
 */
package cz.quatano.android.oneapp.lib.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cz.quatano.android.oneapp.addonlib.tools.utils.ViewUtils;
import cz.quatano.android.oneapp.lib.R;

/**
 * Android CarApp reusable custom view. Takes blur rendered bitmap of root content and sets as background image.
 */
public class BlurredBackgroundContainer extends FrameLayout {
    public BlurredBackgroundContainer(Context context) {
        super(context);
        init(null);
    }

    public BlurredBackgroundContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BlurredBackgroundContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BlurredBackgroundContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs){
        // ViewUtils.getViewBitmap is passed this view's id, so a view without one gets a generated
        // id; attrs is not read.
        if(getId()==View.NO_ID){
            setId(View.generateViewId());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // At attach time the root may not be ready to capture, so a failure here is retried once
        // through post() instead of giving up at once.
        if(!setBlurredBitmap()){
            post(new Runnable() {
                @Override
                public void run() {
                    // Second and last attempt; the fallback background is applied only if this one
                    // fails too.
                    if(!setBlurredBitmap()){
                        setupBackground();
                    }
                }
            });
        }
    }

    /**
     * Fallback used when both blur attempts fail; overridable, as
     * BlurredGradientBackgroundContainer does.
     */
    protected void setupBackground() {
        setBackgroundColor(getContext().getResources().getColor(R.color.fullscreen_blur_background_color));
    }

    private boolean setBlurredBitmap(){
        // Captures the root, blurs it, then dims it, and sets the result as the background in one
        // step.
        try {
            setBackground(new BitmapDrawable(ViewUtils.dimImage(getContext(), ViewUtils
                    .blurImage(getContext(), ViewUtils.getViewBitmap(getRootView(), getId())))));
            return true;
        } catch (Throwable th){
            return false;
        }
    }
}
