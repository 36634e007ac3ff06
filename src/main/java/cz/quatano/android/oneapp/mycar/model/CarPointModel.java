/*
 * Point on a car image, stored both as pixel coordinates in the original image and as fractions of
 * that image's width and height. The fractions are computed once, when the point is made, so the
 * point can be scaled to another image size. It is Parcelable so that point lists can travel
 * inside CarProblemsModel.
 */
package cz.quatano.android.oneapp.mycar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model for car problems points
 */
public class CarPointModel implements Parcelable {

    public final int origWidth;
    public final int origHeigth;
    public final int origXPosition;
    public final int origYPosition;
    //relative position in original image
    public final float xPercentPosition;
    public final float yPercentPosition;

    /**
     * The fractions are computed here. For example, a point at x 300 in an image 1200 wide gives
     * xPercentPosition 0.25. A zero width or height gives an infinite or NaN fraction, because
     * float division does not throw.
     */
    public CarPointModel(int width,
                         int height,
                         int xPosition,
                         int yPostion) {
        this.origWidth = width;
        this.origHeigth = height;
        this.origXPosition = xPosition;
        this.origYPosition = yPostion;
        //percent position of point
        this.xPercentPosition = ((float) origXPosition / origWidth);
        this.yPercentPosition = ((float) origYPosition / origHeigth);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.origWidth);
        dest.writeInt(this.origHeigth);
        dest.writeInt(this.origXPosition);
        dest.writeInt(this.origYPosition);
        dest.writeFloat(this.xPercentPosition);
        dest.writeFloat(this.yPercentPosition);
    }

    /**
     * Fields must be read in the same order writeToParcel wrote them. The fractions are restored
     * as written, not computed again.
     */
    protected CarPointModel(Parcel in) {
        this.origWidth = in.readInt();
        this.origHeigth = in.readInt();
        this.origXPosition = in.readInt();
        this.origYPosition = in.readInt();
        this.xPercentPosition = in.readFloat();
        this.yPercentPosition = in.readFloat();
    }

    public static final Parcelable.Creator<CarPointModel> CREATOR = new Parcelable.Creator<CarPointModel>() {
        @Override
        public CarPointModel createFromParcel(Parcel source) {
            return new CarPointModel(source);
        }

        @Override
        public CarPointModel[] newArray(int size) {
            return new CarPointModel[size];
        }
    };
}
