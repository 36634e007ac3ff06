/*
 * A RideItem subtype carrying a list of photo file paths and an action that takes an Integer, both
 * stored as given in public fields.
 */
package cz.quatano.android.oneapp.addon.logbook.app.model;

import cz.quatano.android.oneapp.addon.drive.model.ride.RideItem;

import java.util.List;

import rx.functions.Action1;

public class PhotosItem extends RideItem {

    public List<String> mPhotoPaths;
    public Action1<Integer> mOnClickAction;

    public PhotosItem(List<String> photoPaths, Action1<Integer> onClickAction) {
        super();
        mPhotoPaths = photoPaths;
        mOnClickAction = onClickAction;
    }
}
