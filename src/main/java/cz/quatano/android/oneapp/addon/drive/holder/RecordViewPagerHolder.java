/*
 * Hosts a ViewPager inside a list row and shows it only when the model's adapter has pages.
 */
package cz.quatano.android.oneapp.addon.drive.holder;

import android.support.v4.view.ViewPager;
import android.view.View;

import cz.quatano.android.oneapp.addon.drive.model.RecordViewPagerModel;
import cz.quatano.android.oneapp.addon.drive.util.ViewPagerTransformation;
import cz.quatano.android.oneapp.lib.R;

public class RecordViewPagerHolder extends BaseHolder<RecordViewPagerModel> {

    ViewPager mViewPager;

    public boolean mIsInitialized;

    public RecordViewPagerHolder(View view) {
        super(view);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // The parameters are the new left, top, right and bottom, then the old ones. On any change
        // the pager's relayout is posted, so it runs after the current layout pass.
        view.addOnLayoutChangeListener((v, i, i1, i2, i3, i4, i5, i6, i7) -> {
            if (i != i4 || i1 != i5 || i2 != i6 || i3 != i7) {
                mViewPager.post(() -> mViewPager.requestLayout());
            }
        });
    }

    @Override
    public void bind(RecordViewPagerModel model) {
        if (model.adapter.getCount() != 0) {
            mViewPager.setVisibility(View.VISIBLE);

            // Adapter - prevent double set
            if (mViewPager.getAdapter() != model.adapter) {
                mViewPager.setAdapter(null);
                mViewPager.setAdapter(model.adapter);

                // Page settings - applied only once
                if (!mIsInitialized) {
                    // Keeps four pages on each side of the current one alive.
                    mViewPager.setOffscreenPageLimit(4);
                    mViewPager.setPageTransformer(true, new ViewPagerTransformation());
                    mIsInitialized = true;
                }
            }

        } else {
            mViewPager.setVisibility(View.GONE);
        }
    }

}
