/*
 * Compound view that inflates ui_button_dashboard_big into itself: an icon, a title and an erase
 * image inside a frame. onLayout places them by hand: a square icon centered at the top, the title
 * centered in the space below it, and the erase frame pinned to the icon's top-right corner.
 * Setting an icon starts a palette extraction whose result hands the first available swatch color
 * to the icon along with the drawable. The erase image and the icon appear and disappear by
 * animating their layout size, which CenterGridLayout drives in staggered steps.
 */
package cz.quatano.android.oneapp.lib.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.quatano.android.navigationbutton.PaletteAsyncTask;
import cz.quatano.android.oneapp.lib.R;

import java.util.List;

/**
 * Simple button with Image + Title and Erase Button.
 *
 * Can be colored/greyscale. Image will dynamically change background color to accociate color.
 */
public class DashboardWidgetButton extends RelativeLayout {
    private final static String TAG = "DashboardWidgetButton";

    /**
     * Alpha applied to both icon and title while disabled.
     */
    private final static float DISABLED_BUTTON_ALPHA = 0.5f;

    private TextView mTitle;
    private RippleImageView mIcon;
    private RippleImageView mErase;
    private FrameLayout mFrameErase;
    /**
     * Saturation-zero matrix built once in init and reused on each disable.
     */
    private ColorMatrixColorFilter mGreyscaleColorFilter;

    /**
     * Kept so a newer icon can cancel the previous extraction before it delivers.
     */
    private AsyncTask mPaletteTask;

    public DashboardWidgetButton(Context context) {
        super(context);
        init(null);
    }

    public DashboardWidgetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DashboardWidgetButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DashboardWidgetButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs from init right after the layout is inflated into this view, and again when the
        // framework finishes inflating this view from XML, binding the same children.
        mTitle = (TextView) findViewById(R.id.name);
        mIcon = (RippleImageView) findViewById(R.id.image_icon);
        mErase = (RippleImageView) findViewById(R.id.image_delete);
        mFrameErase = (FrameLayout) findViewById(R.id.image_frame);
    }

    private void init(@Nullable AttributeSet attrs){
        inflate(getContext(), R.layout.ui_button_dashboard_big, this);
        // View.inflate does not call this view's onFinishInflate, so it is called here so the
        // fields are set before the attributes are applied.
        onFinishInflate();

        if(attrs!=null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DashboardWidgetButton);
            if(typedArray!=null) {
                final String title = typedArray.getString(R.styleable.DashboardWidgetButton_item_title);
                final Drawable icon = typedArray.getDrawable(R.styleable.DashboardWidgetButton_item_icon);
                final boolean erase = typedArray.getBoolean(R.styleable.DashboardWidgetButton_item_erasable, false);

                // An empty or missing title keeps whatever text the layout defines.
                if (!TextUtils.isEmpty(title)) {
                    mTitle.setText(title);
                }

                // item_erasable defaults to false, so the erase image starts GONE, the state
                // showEraseButton needs before it animates.
                mErase.setVisibility(erase ? VISIBLE : GONE);

                setImageDrawable(icon);

                typedArray.recycle();
            }
        }

        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 drops all color, leaving greyscale.
        colorMatrix.setSaturation(0);
        mGreyscaleColorFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    public void setTitle(String title){
        mTitle.setText(title);
    }

    public void setImageDrawable(Drawable icon) {
        // A null icon is ignored, leaving the current icon and any running extraction untouched.
        if(icon!=null) {
            if (mPaletteTask != null) {
                mPaletteTask.cancel(true);
            }

            // The raw icon is shown at once and replaced once the palette arrives.
            mIcon.setImageDrawable(icon);

            mPaletteTask = new PaletteAsyncTask() {
                @SuppressWarnings("all")
                @Override
                protected void onPostExecute(List<Pair<Drawable, Palette>> pairs) {
                    // A cancelled task delivers nothing, so an older icon's colors cannot override
                    // a newer icon.
                    if (!isCancelled() && mIcon != null) {
                        for (Pair<Drawable, Palette> pair : pairs) {
                            Drawable drawable = pair.first;
                            Palette palette = pair.second;

                            if (palette != null) {
                                // Swatch order of preference: vibrant, light vibrant, dark
                                // vibrant, then muted; without any of them the drawable is set
                                // with no color.
                                if (palette.getVibrantSwatch() != null) {
                                    mIcon.setImageDrawable(drawable, palette.getVibrantSwatch().getRgb());
                                } else if (palette.getLightVibrantSwatch() != null) {
                                    mIcon.setImageDrawable(drawable, palette.getLightVibrantSwatch().getRgb());
                                } else if (palette.getDarkVibrantSwatch() != null) {
                                    mIcon.setImageDrawable(drawable, palette.getDarkVibrantSwatch().getRgb());
                                } else if (palette.getMutedSwatch() != null) {
                                    mIcon.setImageDrawable(drawable, palette.getMutedSwatch().getRgb());
                                } else {
                                    mIcon.setImageDrawable(drawable);
                                }
                            } else {
                                mIcon.setImageDrawable(drawable);
                            }
                        }
                    }
                }

            }.execute(icon);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling applies the greyscale filter and 0.5 alpha; enabling clears the filter and
        // restores full alpha.
        if(!enabled){
            mIcon.setColorFilter(mGreyscaleColorFilter);
            mIcon.setAlpha(DISABLED_BUTTON_ALPHA);
            mTitle.setAlpha(DISABLED_BUTTON_ALPHA);
        } else {
            mIcon.clearColorFilter();
            mIcon.setAlpha(1f);
            mTitle.setAlpha(1f);
        }
    }

    /**
     * Set erase button frame visible.
     * @param visible Visible.
     */
    public void setEraseVisible(boolean visible){
        // Controls the frame around the erase image, separately from the image's own visibility
        // set by setEraseButtonVisible.
        mFrameErase.setVisibility(visible? VISIBLE : GONE);
    }

    public boolean isEraseButtonVisible(){
        return mErase.getVisibility()==VISIBLE;
    }

    public void setEraseButtonVisible(boolean visible){
        mErase.setVisibility(visible?VISIBLE:GONE);
    }

    public void setIconVisible(boolean visible){
        mIcon.setVisibility(visible?VISIBLE:GONE);
    }

    public void showEraseButton(){
        // Only acts from GONE, so repeated calls while visible do nothing; grows the erase image
        // from 0 to ui_button_big_size over 300 ms.
        if(mErase.getVisibility()==GONE) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, getResources().getDimensionPixelSize(R.dimen.ui_button_big_size));
            valueAnimator.setDuration(300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the value into both width and height, so the image grows
                    // as a square.
                    int value = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = mErase.getLayoutParams();
                    params.width = value;
                    params.height = value;
                    mErase.setLayoutParams(params);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at the start so the growth is seen from size 0.
                    mErase.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();
        }
    }

    public void showPlusButton(){
        // Only acts from GONE; the target size is the icon's last measured width, and the icon
        // grows as a square over 300 ms.
        if(mIcon.getVisibility()==GONE) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, mIcon.getMeasuredWidth());
            valueAnimator.setDuration(300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = mIcon.getLayoutParams();
                    params.width = value;
                    params.height = value;
                    mIcon.setLayoutParams(params);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mIcon.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();
        }
    }

    public void hideEraseButton(){
        // Shrinks the erase image from its current width to 0 over 250 ms, then sets it GONE so a
        // later showEraseButton can run again.
        if(mErase.getVisibility()==VISIBLE) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(mErase.getWidth(), 0);
            valueAnimator.setDuration(250);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = mErase.getLayoutParams();
                    params.width = value;
                    params.height = value;
                    mErase.setLayoutParams(params);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mErase.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mErase.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();
        }
    }

    public void setOnEraseClickListener(@Nullable final OnEraseListener listener) {
        // A click listener is installed even for a null listener; clicks then do nothing.
        mErase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEraseClick(DashboardWidgetButton.this);
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // RelativeLayout positions everything first; icon, title and erase frame are then moved to
        // the positions worked out below.
        super.onLayout(changed, left, top, right, bottom);

        int width = getWidth();
        int height = getHeight();
        if(mIcon!=null) {
            width = mIcon.getMeasuredWidth();
            // Square side is the smaller of the icon's measured height and width, centered
            // horizontally: a 200 px wide button with a 120x150 icon gives side 120 and left 40.
            height = Math.min(mIcon.getMeasuredHeight(), width);
            int padding = (getWidth() - height)/2;
            mIcon.layout(padding, 0, padding + height, height);
        }
        if(mTitle!=null){
            // Uses the title width from the super layout pass, not its measured width.
            int textWidth = mTitle.getWidth();
            int textLeft = (getWidth() - textWidth)/2;
            int textTop = getHeight() - mTitle.getMeasuredHeight();

            // Half the gap between icon bottom and title top: height 200, icon bottom 120, title
            // 30 tall gives top 170, gap 50, so the title moves up 25 to 145..175 and sits
            // centered in the space.
            int butTop = (textTop - mIcon.getBottom()) / 2;
            if(butTop > 0){
                textTop -= butTop;
                mTitle.layout(textLeft, textTop, textLeft + textWidth, getHeight() - butTop);
            } else{
                mTitle.layout(textLeft, textTop, textLeft + textWidth, getHeight());
            }
        }
        if(mFrameErase!=null) {
            // Erase frame keeps its measured size, with its right edge on the icon's right edge
            // and its top on the icon's top.
            int eraseWidth = mFrameErase.getMeasuredWidth();
            int eraseHeight = mFrameErase.getMeasuredHeight();
            mFrameErase.layout(
                    mIcon.getRight() - eraseWidth,
                    mIcon.getTop(),
                    mIcon.getRight(),
                    mIcon.getTop() + eraseHeight);
        }

    }

    /**
     * Receives the button whose erase image was clicked.
     */
    public interface OnEraseListener {
        void onEraseClick(DashboardWidgetButton button);
    }

}
