/*
 * Supplies a pager with two fixed pages and their titles, passing the fragment manager to
 * FragmentPagerAdapter. The page count is the constant 2.
 */
package cz.beldavik.oneapp.clevertanken.ct.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TankstellenListPagerAdapter extends FragmentPagerAdapter {

	private static final String TAG = TankstellenListPagerAdapter.class.getSimpleName();

	private static final String PAGE_TITLE_ALL = "Alle";
	private static final String PAGE_TITLE_FAVORITES = "Favoriten";

	private static final int PAGE_COUNT = 2;

	public TankstellenListPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Position 0 is titled "Alle" and position 1 "Favoriten"; any other position gets null.
		switch (position) {
			case 0:
				return PAGE_TITLE_ALL;
			case 1:
				return PAGE_TITLE_FAVORITES;

			default:
				return null;
		}
	}


	@Override
	public Parcelable saveState() {
		return null;
	}
}
