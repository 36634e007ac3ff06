/*
 * Record list item base; subclasses return ROW_TYPE or VIEWPAGER_TYPE.
 */
package cz.quatano.android.oneapp.addon.drive.model;

public abstract class BaseRecordModel {

	public static final int ROW_TYPE = 0;

	public static final int VIEWPAGER_TYPE = 1;

	public abstract int getViewType();
}
