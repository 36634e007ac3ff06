/*
 * Record list item that wraps a card adapter and reports VIEWPAGER_TYPE.
 */
package cz.quatano.android.oneapp.addon.drive.model;

import cz.quatano.android.oneapp.addon.drive.adapter.RecordCardAdapter;

public class RecordViewPagerModel extends BaseRecordModel {

	public RecordCardAdapter adapter;

	public RecordViewPagerModel(RecordCardAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getViewType() {
		return VIEWPAGER_TYPE;
	}
}
