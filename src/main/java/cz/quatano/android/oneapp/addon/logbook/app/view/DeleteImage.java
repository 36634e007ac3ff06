/*
 * A square container that shows one image with rounded corners and a delete icon that can be
 * hidden. Every constructor calls init, which inflates the child layout into this view and looks
 * up the two child image views. onMeasure makes the height equal to the measured width. setImage
 * loads a file into the inner image after a post. setOnDeleteClickListener shows the delete icon
 * only while a listener is set.
 */
package cz.quatano.android.oneapp.addon.logbook.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.quatano.android.oneapp.addon.logbook.app.util.PicassoCache;
import cz.quatano.android.oneapp.addon.logbook.app.util.RoundTransformation;
import cz.quatano.android.oneapp.lib.R;

import java.io.File;

/**
 * Square image with an optional delete icon
 */
public class DeleteImage extends RelativeLayout {

    private ImageView mDeleteIcon;
    private ImageView mImage;

    public DeleteImage(Context context) {
        super(context);
        init();
    }

    public DeleteImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeleteImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DeleteImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates ui_image_delete into this layout and then calls onFinishInflate directly, so
     * mDeleteIcon and mImage are set as soon as any constructor returns, including when the view
     * is built in code.
     */
    public void init() {
        inflate(getContext(), R.layout.ui_image_delete, this);
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mDeleteIcon = (ImageView) findViewById(R.id.ic_delete);
        mImage = (ImageView) findViewById(R.id.image);
    }

    /**
     * Lets RelativeLayout measure first and then keeps only the measured width, so a view measured
     * at 300 by 120 ends up 300 by 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

    // ---------------------------------------------------------------------------------------------

    public void setImage(@NonNull final File file) {
        // The load is queued on the view, so it normally runs after layout has given mImage a
        // width; that width is used for both sides of the resize and as the crop target.
        post(() -> {
            PicassoCache.getInstance()
                    .load(file)
                    .resize(mImage.getWidth(), mImage.getWidth())
                    .centerCrop()
                    .transform(new RoundTransformation(getResources().getDimensionPixelSize(R.dimen.corner_radius), 0))
                    .into(mImage);
        });
    }

    public ImageView getImage() {
        return mImage;
    }

    /**
     * A null listener hides the icon with GONE and clears its click handler; any non-null listener
     * makes the icon visible and clickable.
     */
    public void setOnDeleteClickListener(@Nullable final View.OnClickListener listener) {
        mDeleteIcon.setVisibility(listener != null ? VISIBLE : GONE);
        mDeleteIcon.setOnClickListener(listener);
    }
}
