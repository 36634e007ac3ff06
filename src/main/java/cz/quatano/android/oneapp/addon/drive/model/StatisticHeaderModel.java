/*
 * Statistics list header carrying only a title, reported as HEADER_TYPE.
 */
package cz.quatano.android.oneapp.addon.drive.model;

public class StatisticHeaderModel extends BaseStatisticModel {
	public String mTitle;

	public StatisticHeaderModel(String title) {
		mTitle = title;
	}

	@Override
	public int getViewType() {
		return HEADER_TYPE;
	}
}
