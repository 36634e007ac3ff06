package cz.quatano.android.oneapp.addon.acceleration.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cz.quatano.android.oneapp.addon.acceleration.car.RecordPage;
import cz.quatano.android.oneapp.addon.acceleration.model.entity.AccelerationRecord;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;

import java.util.List;

/**
 * Adapter of records.
 *
 */
public class RecordAdapter extends RefreshableFragmentPagerAdapter<AccelerationRecord[]>
{
	/**
	 * Records per page; getCount and getPageData both divide the list by this.
	 */
	public static final int PAGE_ITEMS = 3;

	/**
	 * Must be set through swapData with a non-null list before any page is requested, since
	 * getPageData reads its size.
	 */
	private List<AccelerationRecord> mData;

	private final boolean mReaction;

	public RecordAdapter(FragmentManager fm, boolean reaction)
	{
		super(fm);
		mReaction = reaction;
	}

	@Override
	protected Fragment createItem(int position)
	{
		// Position 0 is flagged so the first page can be shown differently.
		AccelerationRecord[] data = getPageData(position);
		// Return the Fragment if there is some data (= not null)
		return data != null ? RecordPage.createPage(data, mReaction, position == 0) : null;
	}

	@Override
	public long getItemId(int position)
	{
		AccelerationRecord[] data = getPageData(position);
		if (data != null)
		{
			// Concatenated record ids, "null" for empty slots, each followed by a comma: ids 5 and 7
			// plus an empty slot give "5,7,null,". The id changes when a page's records change.
			String id = "";
			for (AccelerationRecord datum : data)
			{
				if (datum != null)
				{
					id += Long.toString(datum.getId()) + ",";
				}
				else
				{
					id += "null,";
				}
			}
			return id.hashCode();
		}
		else
		{
			return 0;
		}
	}

	@Override
	protected AccelerationRecord[] getPageData(int position)
	{
		// Prepare array
		AccelerationRecord[] data = new AccelerationRecord[PAGE_ITEMS];
		// Get offset for the first index
		int offset = position * PAGE_ITEMS;
		// Add items
		for (int i = 0; i < data.length; i++)
		{
			int index = offset + i;
			// Don't overflow list size
			if (index < mData.size())
			{
				data[i] = mData.get(index);
			}
		}
		return data;
	}

	@Override
	public int getCount()
	{
		// Count the number of pages
		return mData != null ? (int) Math.ceil((double) mData.size() / PAGE_ITEMS) : 0;
	}

	/**
	 * Set the content of the adapter and notify the change.
	 *
	 * @param data
	 * 		records
	 */
	public void swapData(List<AccelerationRecord> data)
	{
		// The list is kept by reference and the pager is refreshed at once.
		mData = data;
		notifyDataSetChanged();
	}
}
