/*
 * Describes one category screen of the POI feature. The final fields hold fixed setup: title and
 * icon resources, category id, item type, marker, color and empty-text resources. The public
 * mutable fields hold screen state: download progress, list or detail view, location flag, map
 * points, the selected route and the current position. Only the final fields are written to a
 * Parcel. Restoring from a Parcel therefore brings back the mutable fields at their defaults:
 * Initial, ShowListState, true, an empty list and null. Java serialization skips the two transient
 * fields.
 */
package cz.quatano.android.oneapp.poi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.model.LatLng;

import cz.quatano.android.oneapp.poi.model.entity.PoiItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppMainScreenModel implements Serializable, Parcelable {
    public final int titleResid;
    public final int iconResid;
    public final String categoryId;
    public final PoiItem.Type itemType;
    public final int mMarkerResId;       // resource id for default marker
    public final int mStartMarkerResId;  // resource id for marker represents start of route
    public final int mEndMarkerResId;    // resource id for marker represents end of route
    public final int mColorResId;           // primary color for route
    public final int mEmptyTextResId;       // resource id for text to display when model has no items

    /**
     * The field is transient and is not parceled, so it is null after either kind of restore.
     */
    public transient SelectedRouteModel selectedRouteModel = null;

    /**
     * None of these four fields is written by writeToParcel. After a parcel round trip they are
     * back at these starting values.
     */
    public DownloadState downloadState = DownloadState.Initial;
    public State state = State.ShowListState;
    public boolean isLocationEnabled = true;
    public List<AppMapPointModel> appMapPointModelList = new ArrayList<AppMapPointModel>();

    public transient LatLng actualPosition;

    public AppMainScreenModel(int titleResid, int iconResid, String categoryId, PoiItem.Type type,
            int markerResId, int startMarkerResId, int endMarkerResId, int colorResId, int textResId) {
        this.titleResid = titleResid;
        this.iconResid = iconResid;
        this.categoryId = categoryId;
        this.itemType = type;
        this.mMarkerResId = markerResId;
        this.mStartMarkerResId = startMarkerResId;
        this.mEndMarkerResId = endMarkerResId;
        this.mColorResId = colorResId;
        this.mEmptyTextResId = textResId;
    }

    /**
     * The reads must follow the exact order of writeToParcel. The item type travels as its enum
     * ordinal, and -1 stands for null.
     */
    protected AppMainScreenModel(Parcel in) {
        titleResid = in.readInt();
        iconResid = in.readInt();
        categoryId = in.readString();
        int tmpItemType = in.readInt();
        itemType = tmpItemType == -1 ? null : PoiItem.Type.values()[tmpItemType];
        mMarkerResId = in.readInt();
        mStartMarkerResId = in.readInt();
        mEndMarkerResId = in.readInt();
        mColorResId = in.readInt();
        mEmptyTextResId = in.readInt();
    }

    public static final Creator<AppMainScreenModel> CREATOR = new Creator<AppMainScreenModel>() {
        @Override
        public AppMainScreenModel createFromParcel(Parcel in) {
            return new AppMainScreenModel(in);
        }

        @Override
        public AppMainScreenModel[] newArray(int size) {
            return new AppMainScreenModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleResid);
        dest.writeInt(iconResid);
        dest.writeString(categoryId);
        // A null type is written as -1. Otherwise the ordinal is written, which ties the parcel to
        // the declaration order of PoiItem.Type.
        dest.writeInt(itemType == null ? -1 : itemType.ordinal());
        dest.writeInt(mMarkerResId);
        dest.writeInt(mStartMarkerResId);
        dest.writeInt(mEndMarkerResId);
        dest.writeInt(mColorResId);
        dest.writeInt(mEmptyTextResId);
    }

    public enum State {
        ShowListState,
        ShowDetailState
    }

    public enum DownloadState {
        Initial,
        Downloading,
        Downloaded,
        Error
    }

    /**
     * Holds a drawn route: its points, a distance text and the map point it leads to. The outer
     * field that holds it is transient, so only parceling carries it.
     */
    public static class SelectedRouteModel implements Parcelable {
        public List<LatLng> route = new ArrayList<>();
        public String routeDistance;
        public AppMapPointModel appMapPointModel;

        protected SelectedRouteModel(Parcel in) {
            // This read pairs with writeTypedList in writeToParcel and rebuilds each point through
            // LatLng.CREATOR.
            route = in.createTypedArrayList(LatLng.CREATOR);
            routeDistance = in.readString();
            appMapPointModel = in.readParcelable(AppMapPointModel.class.getClassLoader());
        }

        public static final Creator<SelectedRouteModel> CREATOR = new Creator<SelectedRouteModel>() {
            @Override
            public SelectedRouteModel createFromParcel(Parcel in) {
                return new SelectedRouteModel(in);
            }

            @Override
            public SelectedRouteModel[] newArray(int size) {
                return new SelectedRouteModel[size];
            }
        };

        public SelectedRouteModel(List<LatLng> route, String routeDistance, AppMapPointModel appMapPointModel) {
            this.route = route;
            this.routeDistance = routeDistance;
            this.appMapPointModel = appMapPointModel;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(route);
            dest.writeString(routeDistance);
            dest.writeParcelable(appMapPointModel, flags);
        }
    }
}
