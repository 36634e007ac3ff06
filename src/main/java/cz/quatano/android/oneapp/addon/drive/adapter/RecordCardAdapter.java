/*
 * Pages card models in a ViewPager and creates a fresh card holder for each page. The page view
 * itself is the key handed back to the pager. Its holder is kept in the view tag, so that after a
 * data change getItemPosition can compare the holder's bound model and position against the
 * current list.
 */
package cz.quatano.android.oneapp.addon.drive.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.drive.holder.RecordCardHolder;
import cz.quatano.android.oneapp.addon.drive.model.ViewPagerCardModel;
import cz.quatano.android.oneapp.lib.R;

import java.util.List;

public class RecordCardAdapter extends PagerAdapter {

    private List<ViewPagerCardModel> cards;
    private final LayoutInflater inflater;

    public RecordCardAdapter(@NonNull Context context, @NonNull List<ViewPagerCardModel> cards) {
        this.cards = cards;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each call inflates and binds a new view; pages are not recycled.
        RecordCardHolder view = new RecordCardHolder(inflater.inflate(R.layout.drive_item_viewpager_card, container, false));
        view.bind(cards.get(position), position);
        container.addView(view.getView());
        // The tag is read back in getItemPosition.
        view.getView().setTag(view);
        return view.getView();
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view as the key.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Locates the page's card by title, and the first equal title wins. The result is
        // POSITION_UNCHANGED if the card still sits at its bound index, or the new index
        // otherwise. An empty list or no match returns POSITION_NONE, so the pager drops the page.
        if (cards == null || cards.size() == 0) {
            return PagerAdapter.POSITION_NONE;
        }
        RecordCardHolder view = (RecordCardHolder) ((View) object).getTag();
        int count = cards.size();
        for (int i = 0; i < count; i++) {
            if (cards.get(i).mTitle.equals(view.model.mTitle)) {
                return view.position == i ? PagerAdapter.POSITION_UNCHANGED : i;
            }
        }
        return PagerAdapter.POSITION_NONE;
    }
}
