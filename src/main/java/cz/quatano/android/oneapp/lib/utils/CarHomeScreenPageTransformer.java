package cz.quatano.android.oneapp.lib.utils;

import android.view.View;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.scroll.pager.VerticalPageTransformer;

/**
 * Vertical page transformer for the car home screen pager. Pages fade out as they move away from the center
 * and are shifted by the page margin.
 */
public class CarHomeScreenPageTransformer extends VerticalPageTransformer {

    /**
     * Alpha falls linearly to zero at this offset, e.g. position 0.3 gives alpha 0.5.
     */
    private static final float ALPHA_MAX_POSITION = 0.6f;

    /**
     * Read when the transformer is created, so the App instance must already exist.
     */
    private final float mPageMargin = App.getInstance().getResources().getDimension(R.dimen.car_view_pager_page_margin);

    @Override
    public void transformPage(View view, float position) {
        super.transformPage(view, position);

        float alpha = Math.max(1 - (Math.abs(position) / ALPHA_MAX_POSITION), 0);

        // At |position| of 0.6 or more the page is hidden and held at one page height minus the
        // margin.
        if (alpha <= 0) {
            view.setVisibility(View.INVISIBLE);
            view.setAlpha(0);
            view.setTranslationY((position < 0 ? -1 : 1) * (view.getHeight() - mPageMargin));
        } else {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(alpha);
            view.setTranslationY(position * (view.getHeight() - mPageMargin));
        }
    }
}
