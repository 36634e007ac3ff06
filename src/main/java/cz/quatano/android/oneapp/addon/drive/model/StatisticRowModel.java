/*
 * Statistics list row with a title, a formatted value and an image resource id, reported as
 * ROW_TYPE.
 */
package cz.quatano.android.oneapp.addon.drive.model;

import android.text.Spanned;

public class StatisticRowModel extends BaseStatisticModel {

	public String mTitle;

	public Spanned mValue;

	public int mImgRes;

	public StatisticRowModel(String title, Spanned value, int imgRes) {
		mTitle = title;
		mValue = value;
		mImgRes = imgRes;
	}

	@Override
	public int getViewType() {
		return ROW_TYPE;
	}
}
