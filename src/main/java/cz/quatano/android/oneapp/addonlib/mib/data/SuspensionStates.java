/*
 * Holds four wheel heights (front left, front right, rear left, rear right) set once in the
 * constructor. Two readings are equal only when all four match.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class SuspensionStates extends DataObject {

    private final double mHeightFrontLeft;
    private final double mHeightFrontRight;
    private final double mHeightRearLeft;
    private final double mHeightRearRight;

    public double getHeightFrontLeft() {
        return mHeightFrontLeft;
    }

    public double getHeightFrontRight() {
        return mHeightFrontRight;
    }

    public double getHeightRearLeft() {
        return mHeightRearLeft;
    }

    public double getHeightRearRight() {
        return mHeightRearRight;
    }

    public SuspensionStates(double heightFrontLeft, double heightFrontRight, double heightRearLeft, double heightRearRight) {
        mHeightFrontLeft = heightFrontLeft;
        mHeightFrontRight = heightFrontRight;
        mHeightRearLeft = heightRearLeft;
        mHeightRearRight = heightRearRight;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        SuspensionStates object = (SuspensionStates) data;
        // Each height is compared with == on doubles, so a NaN height makes an object unequal even
        // to itself, while 0.0 and -0.0 match. The strict flag is ignored, and a difference of
        // 0.001 at any corner is enough to fail.
        return (object.getHeightFrontLeft() == getHeightFrontLeft()
                && object.getHeightFrontRight() == getHeightFrontRight()
                && object.getHeightRearLeft() == getHeightRearLeft()
                && object.getHeightRearRight() == getHeightRearRight()) ;
    }
}
