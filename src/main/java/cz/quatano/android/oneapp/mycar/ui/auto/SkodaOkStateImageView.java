/*
 * Supplies a thumbs-up icon as the marker drawable for a BaseSkodaImageView variant, unless a
 * styled problem_point attribute gives another one. The attribute is read from this view's own
 * styleable.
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

public class SkodaOkStateImageView extends BaseSkodaImageView {

    public SkodaOkStateImageView(Context context) {
        super(context);
    }

    public SkodaOkStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkodaOkStateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @NonNull
    @Override
    protected Drawable getProblemPoint(@Nullable AttributeSet attrs) {
        Drawable pointDrawable = null;
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.SkodaOkStateImageView);
            if (attributes != null) {
                pointDrawable = attributes.getDrawable(R.styleable.SkodaOkStateImageView_problem_point);
                attributes.recycle();
            }
        }
        // The thumbs-up default covers both a missing attribute set and an unset attribute, which
        // is what the @NonNull return relies on.
        if (pointDrawable == null) {
            pointDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_thumbs_up);
        }
        return pointDrawable;
    }
}
