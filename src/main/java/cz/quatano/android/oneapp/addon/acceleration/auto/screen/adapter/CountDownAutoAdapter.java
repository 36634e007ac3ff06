/*
 * Supplies the pages of a three-step countdown to a pager, each page showing the countdown text
 * chosen by its position. instantiateItem inflates a page, tags it with its position and adds it
 * to the container. destroyItem removes the page again, and isViewFromObject matches a view to its
 * page by comparing the two tags.
 */
package cz.quatano.android.oneapp.addon.acceleration.auto.screen.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

/**
 * CountDownAutoAdapter represents the IM countdown component simulation.
 */
public class CountDownAutoAdapter extends PagerAdapter {

    /**
     * Used as the page count, so the pager only ever asks for positions 0, 1 and 2.
     */
    private final int COUNTDOWN_TIME_SECONDS_DEFAULT = 3;

    private Context context;

    public CountDownAutoAdapter(final Context context) {
        // Only the application context is kept, and it is used to resolve the countdown strings.
        this.context = context.getApplicationContext();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final LinearLayout view = (LinearLayout) LayoutInflater
                .from(container.getContext())
                .inflate(R.layout.acceleration_auto_item_countdown, container, false);
        // The position tag is what isViewFromObject compares.
        view.setTag(position);
        // set text
        final TextView textView = view.findViewById(R.id.acceleration_countdown_text);

        textView.setText(getCountDownText(position));

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object objects) {
        // Both objects are views tagged with an int in instantiateItem; for example, page 1
        // matches only the view whose tag is 1.
        return (int) view.getTag() == (int) ((View) objects).getTag();
    }

    /**
     * return a countdown seconds for given position
     *
     * @param position the page position
     * @return the countdown seconds
     */
    private String getCountDownText(int position) {
        // Position 0 gives the first countdown string, 1 the second and 2 the third; any other
        // position falls back to the first.
        switch (position) {
            case 0:
                return context.getString(R.string.acceleration_auto_with_reaction_countdown_1);
            case 1:
                return context.getString(R.string.acceleration_auto_with_reaction_countdown_2);
            case 2:
                return context.getString(R.string.acceleration_auto_with_reaction_countdown_3);
            default:
                return context.getString(R.string.acceleration_auto_with_reaction_countdown_1);
        }
    }

    @Override
    public int getCount() {
        return COUNTDOWN_TIME_SECONDS_DEFAULT;
    }
}
