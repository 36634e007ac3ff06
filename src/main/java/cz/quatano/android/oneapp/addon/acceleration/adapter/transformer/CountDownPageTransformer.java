/*
 * Shrinks and fades ViewPager pages as they move away from the centre, and pulls them inward so
 * that neighbouring pages stay partly in view.
 */
package cz.quatano.android.oneapp.addon.acceleration.adapter.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CountDownPageTransformer implements ViewPager.PageTransformer
{
	private static float MIN_SCALE = 0.45f;
	private static float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View view, float v)
	{
		// Scale falls linearly with distance and is clamped at MIN_SCALE, for example v = 0.3
		// gives 0.7 and any |v| of at least 0.55 gives 0.45.
		float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(v));
		float vertMargin = view.getHeight() * (1 - scaleFactor) / 2;
		float horzMargin = view.getWidth() * (1 - scaleFactor) / 2;
		if (v < 0)
		{
			view.setTranslationX(horzMargin - vertMargin / 4);
		}
		else
		{
			view.setTranslationX(-horzMargin + vertMargin / 4);
		}
		// Scale the page down (between MIN_SCALE and 1)
		view.setScaleX(scaleFactor);
		view.setScaleY(scaleFactor);
		// Fade the page relative to its size.
		view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}
