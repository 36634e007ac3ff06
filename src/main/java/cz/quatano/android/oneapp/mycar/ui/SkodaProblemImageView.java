/*
 * Draws marker icons over a car image at positions given as fractions of the image's on-screen
 * size. The marker drawable comes from a style attribute or a default and is sized once at
 * construction. onSizeChanged records the view size; onDraw recomputes the fitted image size and
 * centres one marker on each point. setPositionOfPoints replaces the point list and triggers a
 * redraw.
 */
package cz.quatano.android.oneapp.mycar.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.model.CarPointModel;

import java.util.ArrayList;
import java.util.List;

public class SkodaProblemImageView extends ImageView {

    /**
     * Marker drawn once for every point, with its bounds reset before each draw.
     */
    private Drawable mProblemPoint;

    /**
     * Half of the marker's intrinsic size, so that setBounds can centre the marker on a point.
     */
    private int mPointWidthHalf;
    private int mPointHeightHalf;

    /**
     * Owned copy of the caller's points; it is only replaced through setPositionOfPoints.
     */
    private List<CarPointModel> modelList = new ArrayList<>();

    /**
     * Null until the first onSizeChanged, which is why onDraw checks viewWidth before using it.
     */
    private Integer viewWidth;
    private Integer viewHeight;

    /**
     * Size of the image after it is scaled to fit the view while keeping its aspect ratio.
     */
    private Integer actW;
    private Integer actH;

    public SkodaProblemImageView(Context context) {
        super(context);
        init(context, null);
    }

    public SkodaProblemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SkodaProblemImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SkodaProblemImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    /**
     * The style attribute wins; the built-in marker is used only when no attribute set is given or
     * it has no drawable.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.SkodaProblemImageView);
            if (attributes != null) {
                mProblemPoint = attributes.getDrawable(R.styleable.SkodaProblemImageView_problem_point);
                attributes.recycle();
            }
        }
        if (mProblemPoint == null) {
            mProblemPoint = ContextCompat.getDrawable(context, R.drawable.mycar_ic_problem_point);
        }
        mPointWidthHalf = mProblemPoint.getIntrinsicWidth() / 2;
        mPointHeightHalf = mProblemPoint.getIntrinsicHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An image drawable must be set whenever points exist and the view has a size, because
        // setupActualWidthHeight reads its intrinsic size.
        if (viewWidth != null && viewWidth > 0 && modelList.size() > 0) {
            //the image may not fill the whole view, so compute the actual size of the drawn image
            setupActualWidthHeight();
            //draw a point for every model in modelList
            int imgMarginLeft = (int) ((viewWidth - actW) / 2.0);
            int imgMarginTop = (int) ((viewHeight - actH) / 2.0);

            for (CarPointModel model : modelList) {
                // The fraction is multiplied straight by the fitted size, so 0.5 with actW 400 and
                // margin 0 places the marker at x = 200.
                int positionX = (int) (imgMarginLeft + actW * model.xPercentPosition);
                int positionY = (int) (imgMarginTop + actH * model.yPercentPosition);
                mProblemPoint.setBounds(positionX - mPointWidthHalf, positionY - mPointHeightHalf, positionX + mPointWidthHalf, positionY + mPointHeightHalf);
                mProblemPoint.draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        setupActualWidthHeight();
    }

    /**
     * Scales the image uniformly to the largest size that fits inside the view, taking the smaller
     * of the width and height ratios.
     */
    private void setupActualWidthHeight() {
        Drawable drawable = getDrawable();
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        float ratio = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
        actW = (int) (drawableWidth * ratio);
        actH = (int) (drawableHeight * ratio);
        invalidate();
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the view, and a null
     * list fails inside addAll.
     */
    public void setPositionOfPoints(List<CarPointModel> modelList) {
        this.modelList .clear();
        this.modelList.addAll(modelList);

        invalidate();
    }



}
