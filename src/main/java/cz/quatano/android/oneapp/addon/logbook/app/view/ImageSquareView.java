/*
 * An ImageView whose height always follows its measured width, so the image is drawn in a square
 * box.
 */
package cz.quatano.android.oneapp.addon.logbook.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that keeps a square shape based on its measured width.
 */
public class ImageSquareView extends ImageView {

    public ImageSquareView(Context context) {
        super(context);
    }

    public ImageSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageSquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageSquareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The local named height actually holds the measured width; a measured size of 200 by 80
     * becomes 200 by 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredWidth();
        setMeasuredDimension(height, height);
    }
}
