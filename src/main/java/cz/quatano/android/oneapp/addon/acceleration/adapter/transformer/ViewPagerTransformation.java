/*
 * Draws ViewPager pages as a stack. The current page, and any page moving off to the left, sits at
 * scale 0.9 on a white background. The next three pages are shifted back over the current one and
 * shrunk towards 0.85 and 0.8, so each peeks out by a small offset. Pages beyond -1 or beyond 3
 * are hidden with alpha 0. The constructor turns the direction constant into the sign that these
 * offsets use.
 */
package cz.quatano.android.oneapp.addon.acceleration.adapter.transformer;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import cz.quatano.android.oneapp.lib.R;

public class ViewPagerTransformation implements ViewPager.PageTransformer

{

	public static final int TOP = 0;
	public static final int LEFT = 90;
	public static final int BOTTOM = 180;
	public static final int RIGHT = 270;

	private static final float POSITION_1 = 0.9f;
	private static final float POSITION_2 = 0.85f;
	private static final float POSITION_3 = 0.8f;


	int mDirectoryY = 0;
	int mDirectoryX = 0;

	public ViewPagerTransformation(int direction)
	{
		// The int casts truncate tiny floating errors to 0. TOP gives Y = 1 and X = 0, LEFT gives
		// X = 1, BOTTOM gives Y = -1 and RIGHT gives X = -1.
		mDirectoryY = (int) Math.cos(Math.toRadians(direction));
		mDirectoryX = (int) Math.sin(Math.toRadians(direction));
	}


	@Override
	public void transformPage(View view, float position)
	{

		final float width = view.getWidth();


		final float position1RX = width * POSITION_1;
		final float position2RX = width * POSITION_2;
		final float position3RX = width * POSITION_3;


		if (position < -1)
		{                    // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0);

		}
		else if (position <= 0)
		{    // [-1,0]
			// No translation here, so the page moves with ordinary paging while it keeps scale
			// 0.9.
			view.setBackgroundColor(getColor(view, R.color.white));
			float defaultPositionAlpha = 1;
			float defaultPositionX = 0f;
			view.setAlpha(defaultPositionAlpha);
			view.setTranslationX(defaultPositionX);
			view.setScaleX(POSITION_1);
			view.setScaleY(POSITION_1);


		}
		else if (position <= 1)
		{   // (0,1]

			// With width 1000 the three scaled widths are 900, 850 and 800. With mDirectoryX = 1
			// this term and the next are each 25, so together they make 50.
			float positionOfSlouchX = ((position1RX - position2RX) / 2) * mDirectoryX; //middle to center 1pixel + 1_2 to middle Center 2 right
			float positionOfCenterToLeftX = ((width - position1RX) / 4) * mDirectoryX;

			// Adding -width * position cancels the pager's own offset, which keeps the page over
			// the current one. At position 1 this gives -1000 + 50 = -950, and the scale runs from
			// 0.9 at position 0 down to 0.85 at position 1.
			view.setTranslationX(width * -position + (positionOfSlouchX + positionOfCenterToLeftX) * position);
			float scaleAnimation = POSITION_1 - POSITION_2;
			float defaultScale = POSITION_2;
			float scale = defaultScale + (scaleAnimation * (1 - Math.abs(position)));
			view.setScaleX(scale);
			view.setScaleY(scale);

		}
		else if (position <= 2)
		{         // (1,2]
			float positionOfCenterToLeftX = ((width - position1RX) / 4) * mDirectoryX;
			float positionOfSlouchX = ((position1RX - position2RX) / 2) * mDirectoryX; //middle to center 1pixel + 1_2 to middle Center 2 right
			float positionOfSquapex2X = (position2RX - position3RX) * mDirectoryX;


			// Continues the previous range. At position 1 this gives -1000 + 50 + 0 = -950, and at
			// position 2 with width 1000 it gives -2000 + 50 + 50 = -1900, while the scale drops
			// from 0.85 to 0.8.
			float transitionX = width * -position + (positionOfSlouchX + positionOfCenterToLeftX) + positionOfSquapex2X * (position - 1);

			float scaleAnimation = POSITION_2 - POSITION_3;
			float defaultScale = POSITION_3;
			float scale = defaultScale + (scaleAnimation * (1 - Math.abs(position - 1)));


			view.setTranslationX(transitionX);
			view.setScaleX(scale);
			view.setScaleY(scale);

		} else if (position <= 3)
		{

			float positionRX = width * POSITION_3;

			float positionOfCenterToLeftX = ((width - position1RX) / 4) * mDirectoryX;
			float positionOfSlouchX = ((position1RX - position2RX) / 2) * mDirectoryX; //middle to center 1pixel + 1_2 to middle Center 2 right
			float positionOfSquapex2X = (position2RX - position3RX) * mDirectoryX;
			// This term grows by 800 per unit of position. At position 3 with width 1000 the
			// translation is -3000 + 100 + 800 = -2100, so the page slides in from the side as its
			// position falls towards 2.
			float positionOfSquapex3X = ((position - 2) * positionRX) * mDirectoryX;

			float transitionX;
			float scale = POSITION_3;

			view.setAlpha(1);
			transitionX = width * -position + (positionOfSlouchX + positionOfCenterToLeftX + positionOfSquapex2X) + positionOfSquapex3X;
			view.setTranslationX(transitionX);
			view.setScaleX(scale);
			view.setScaleY(scale);
		} else
		{               // (3,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);
		}
	}


	private int getColor(View mView, int color)
	{
		// Resolves the colour through the view's own context, so no Context field is needed.
		return ContextCompat.getColor(mView.getContext(), color);
	}

	private int getColorFromPosition(float position, int white, int colorPrimary)
	{
		return 0;
	}

}
