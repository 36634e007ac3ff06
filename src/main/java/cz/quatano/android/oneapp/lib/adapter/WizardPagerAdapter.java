/*
 * Provides the fixed wizard pages, building one fragment per index from parallel arrays of image,
 * title and text resources. The page count comes from the image array alone. The title and text
 * arrays must therefore keep the same length and order.
 */
package cz.quatano.android.oneapp.lib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.fragment.app.WizardItemFragment;

public class WizardPagerAdapter extends FragmentPagerAdapter {

    private static final int[] sImages = new int[]{
            R.drawable.img_wizard_1,
            R.drawable.img_wizard_2,
            R.drawable.img_wizard_3,
    };

    private static final int[] sTitles = new int[]{
            R.string.wizard_title_1,
            R.string.wizard_title_2,
            R.string.wizard_title_3,
    };

    private static final int[] sTexts = new int[]{
            R.string.wizard_text_1,
            R.string.wizard_text_2,
            R.string.wizard_text_3,
    };

    public WizardPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Entry i of each array belongs to page i.
        return WizardItemFragment.getInstance(sImages[position], sTitles[position],
                sTexts[position]);
    }

    @Override
    public int getCount() {
        return sImages.length;
    }
}
