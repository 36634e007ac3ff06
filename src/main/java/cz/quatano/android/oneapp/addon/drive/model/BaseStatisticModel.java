/*
 * Statistics list item base; subclasses return ROW_TYPE or HEADER_TYPE.
 */
package cz.quatano.android.oneapp.addon.drive.model;

public abstract class BaseStatisticModel {

	public static final int ROW_TYPE = 0;

	public static final int HEADER_TYPE = 1;

	public abstract int getViewType();
}
