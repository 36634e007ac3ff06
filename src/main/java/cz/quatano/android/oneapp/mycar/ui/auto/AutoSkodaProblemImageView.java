/*
 * Supplies the marker drawable used by a BaseSkodaImageView variant through its getProblemPoint
 * override. The drawable comes from a styled attribute, or a default problem-point icon when none
 * is given.
 */
package cz.quatano.android.oneapp.mycar.ui.auto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.ui.BaseSkodaImageView;

public class AutoSkodaProblemImageView extends BaseSkodaImageView {

    public AutoSkodaProblemImageView(Context context) {
        super(context);
    }

    public AutoSkodaProblemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSkodaProblemImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @NonNull
    @Override
    protected Drawable getProblemPoint(@Nullable AttributeSet attrs) {
        Drawable pointDrawable = null;
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.AutoSkodaProblemImageView);
            if (attributes != null) {
                pointDrawable = attributes.getDrawable(R.styleable.AutoSkodaProblemImageView_problem_point);
                attributes.recycle();
            }
        }
        // The default icon covers both a missing attribute set and an attribute that resolves to
        // no drawable, which is what the @NonNull return relies on.
        if (pointDrawable == null) {
            pointDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_problem_point);
        }
        return pointDrawable;
    }
}
