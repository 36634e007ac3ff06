/*
 * Supplies a ViewPager with countdown pages. The constructor loads three string resources into
 * pageList, which sets the page count. instantiateItem inflates one item layout per position,
 * writes that position's text into it and adds it to the container, and destroyItem removes it
 * again. A countdown duration, three seconds unless set otherwise, is kept here for callers to
 * read and change.
 */
package cz.quatano.android.oneapp.addon.acceleration.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.List;

public class CountDownAdapter extends PagerAdapter
{
	private final Context mContext;
	private final int COUNTDOWN_TIME_SECONDS_DEFAULT = 3;
	private int countDownTimeInSeconds = COUNTDOWN_TIME_SECONDS_DEFAULT;
	/**
	 * Page texts in page order, so index 0 holds the countdown_1 string and the list size is the
	 * page count.
	 */
	private List<String> pageList = new ArrayList<>();

	public CountDownAdapter(Context context)
	{
		mContext = context;
		// Must fill the list before the pager first asks for getCount, or the pager would see zero
		// pages.
		initCountDownViews();
	}

	@Override
	public int getCount()
	{
		return pageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// The inflated view itself is the page key, so identity is the whole test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Inflate a existing item layout, set data to the view and add it to the page container
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		// Passing false keeps inflate from attaching the view, so it is attached exactly once, by
		// the addView call below.
		LinearLayout pageView =
				(LinearLayout) inflater.inflate(R.layout.acceleration_item_countdown, container, false);
		((TextView) pageView.findViewById(R.id.acceleration_countdown_text)).setText(pageList.get(position));
		container.addView(pageView);

		// Return this item, as there is no need of creating any key object
		return pageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Remove view from parent container
		container.removeView(((LinearLayout) object));
	}

	private void initCountDownViews()
	{
		pageList.add(mContext.getString(R.string.acceleration_auto_with_reaction_countdown_1));
		pageList.add(mContext.getString(R.string.acceleration_auto_with_reaction_countdown_2));
		pageList.add(mContext.getString(R.string.acceleration_auto_with_reaction_countdown_3));
	}

	public int getCountDownTimeInSeconds()
	{
		return countDownTimeInSeconds;
	}

	public void setCountDownTimeInSeconds(int countDownTimeInSeconds)
	{
		this.countDownTimeInSeconds = countDownTimeInSeconds;
	}
}
