/*
 * Immutable data for one pager card: title, description, image and background resource ids, and a
 * boxed timestamp that can be null.
 */
package cz.quatano.android.oneapp.addon.drive.model;

public class ViewPagerCardModel {

	public final int mBackgroundRes;
	public final CharSequence mTitle;
	public final String mDescription;
	public final int imgResource;
	public final Long mTimestamp;

	public ViewPagerCardModel(CharSequence title, String description, int imgResource, int backgroundRes, Long timestamp) {
		mTitle = title;
		mDescription = description;
		this.imgResource = imgResource;
		mBackgroundRes = backgroundRes;
		mTimestamp = timestamp;
	}
}
