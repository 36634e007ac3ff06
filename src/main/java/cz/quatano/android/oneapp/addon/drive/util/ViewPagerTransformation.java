/*
 * Stacks the upcoming pages behind the current one like a deck. The page at or left of center
 * moves with the pager at 0.9 scale, the next three pages are pulled back over it at shrinking
 * scales with small rightward edges, and all other pages are hidden.
 */
package cz.quatano.android.oneapp.addon.drive.util;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerTransformation implements ViewPager.PageTransformer {

    private static final int LEFT = 90;

    private static final float POSITION_1 = 0.9f;
    private static final float POSITION_2 = 0.85f;
    private static final float POSITION_3 = 0.80f;
    private static final float POSITION_4 = 0.75f;

    int mDirectoryY = 0;
    int mDirectoryX = 0;

    /**
     * With LEFT at 90 degrees, sin gives 1 and cos gives about 6e-17, which the int cast turns
     * into 0, so mDirectoryX is 1 and mDirectoryY is 0.
     */
    public ViewPagerTransformation() {
        mDirectoryY = (int) Math.cos(Math.toRadians(LEFT));
        mDirectoryX = (int) Math.sin(Math.toRadians(LEFT));
    }

    @Override
    public void transformPage(View view, float position) {
        float itemWidth = view.getWidth();
        float itemWidth1 = itemWidth * POSITION_1;
        float itemWidth2 = itemWidth * POSITION_2;
        float itemWidth3 = itemWidth * POSITION_3;
        float itemWidth4 = itemWidth * POSITION_4;
        // Sets the spacing between stacked pages; for a 400 px page, defaultInterval is (400 -
        // 360) / 4 = 10 and nextTransX is (360 - 340) / 2 + 10 = 20.
        float defaultInterval = (itemWidth - itemWidth1) / 4;
        float nextTransX = (itemWidth1 - itemWidth2) / 2 * mDirectoryX + defaultInterval * mDirectoryX;

        if (position < -1) {
            view.setAlpha(0);
        } else if (position <= 0) {
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(POSITION_1);
            view.setScaleY(POSITION_1);
        } else if (position <= 1) {
            view.setAlpha(1);
            // The -position * itemWidth term cancels the pager's own shift so the page sits over
            // the current one; at position 1 with width 400 the offset is -380, leaving a 20 px
            // edge.
            float offset = -position * itemWidth + nextTransX * position;
            view.setTranslationX(offset);
            float scaleFactor = POSITION_2 + (1 - Math.abs(position)) * (POSITION_1 - POSITION_2);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else if (position <= 2) {
            view.setAlpha(1);
            // At position 2 this gives -800 + 20 + 20 = -760, a 40 px edge.
            float offset = -position * itemWidth + nextTransX + (itemWidth2 - itemWidth3) * (position - 1) * mDirectoryX;
            view.setTranslationX(offset);
            float scaleFactor = POSITION_3 + (1 - Math.abs(position - 1)) * (POSITION_2 - POSITION_3);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else if (position <= 3) {
            view.setAlpha(1);
            // At position 3 this gives -1200 + 20 + 20 + 20 = -1140, a 60 px edge.
            float offset = -position * itemWidth + nextTransX + (itemWidth2 - itemWidth3) * mDirectoryX + (itemWidth3 - itemWidth4) * (position - 2) * mDirectoryX;
            view.setTranslationX(offset);
            float scaleFactor = POSITION_4 + (1 - Math.abs(position - 2)) * (POSITION_3 - POSITION_4);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            view.setAlpha(0);
        }
    }
}
