/*
 * Turns the pager's horizontal page slide into a vertical one: pages within one page of the centre
 * stay opaque, their horizontal offset is cancelled and an equal vertical offset is applied, and
 * pages farther away are hidden.
 */
package cz.quatano.android.oneapp.scroll.pager;

import android.support.v4.view.ViewPager;
import android.view.View;

public class VerticalPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        if (position < -1.0f) {
            // [-Infinity,-1)
            // This page is way off-screen above.
            view.setAlpha(0.0f);
        } else if (position <= 1.0f) {
            // [-1,1]
            view.setAlpha(1.0f);
            // Cancels the horizontal slide the pager applies; e.g. at position 0.5 on a 400 px
            // wide page this shifts by -200 px.
            view.setTranslationX(view.getWidth() * -position);

            // At position 0.5 on an 800 px tall page the page moves 400 px down, half a page.
            float yPosition = position * view.getHeight();
            view.setTranslationY(yPosition);

        } else {
            // (1,+Infinity]
            // This page is way off-screen below.
            view.setAlpha(0.0f);
        }
    }
}
