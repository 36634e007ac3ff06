/*
 * Holds one acceleration sample: raw x and y, derived valueX and valueY with the longitudinal sign
 * flipped, screen coordinates that only setDrawValues or a parcel fills in, and a whole-degree
 * angle with its quadrant computed from the derived values. The public constructor derives the
 * values and the angle from x and y. The Parcel constructor reads fields in the exact order
 * writeToParcel writes them and recomputes the angle, which is never parceled. Points order by
 * angle alone, equality checks angle, x and y, and the hash uses only x and y.
 */
package cz.quatano.android.oneapp.addon.drive.widget.big.acceleration.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class AccelerationPoint implements Parcelable, Comparable<AccelerationPoint> {

    /**
     * Divisors used by computeCurrentValues: x passes through unchanged while y changes sign, so y
     * = 2 gives valueY = -2 and lands in a bottom quadrant.
     */
    private static final double LATERAL_CONSTANT = 1.0;
    private static final double LONGITUDINAL_CONSTANT = -1.0;

    private static final float ANGLE_90 = 90;
    private static final float ANGLE_180 = 180;
    private static final float ANGLE_270 = 270;
    private static final float ANGLE_360 = 360;

    public float x;
    public float y;

    public double valueX;
    public double valueY;

    public float drawX;
    public float drawY;

    public float angle;

    private EQuadrant quadrant;

    public AccelerationPoint(float x, float y) {
        this.x = x;
        this.y = y;
        computeCurrentValues(x, y);
    }

    protected AccelerationPoint(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        valueX = in.readDouble();
        valueY = in.readDouble();
        drawX = in.readFloat();
        drawY = in.readFloat();
        quadrant = EQuadrant.values()[in.readInt()];
        // The angle is not in the parcel, so it is rebuilt from valueX and valueY; this call also
        // reassigns quadrant from the same values.
        computeAngle(valueX, valueY);
    }

    public static final Creator<AccelerationPoint> CREATOR = new Creator<AccelerationPoint>() {
        @Override
        public AccelerationPoint createFromParcel(Parcel in) {
            return new AccelerationPoint(in);
        }

        @Override
        public AccelerationPoint[] newArray(int size) {
            return new AccelerationPoint[size];
        }
    };

    private void computeCurrentValues(double x, double y) {
        valueX = x / LATERAL_CONSTANT;
        valueY = y / LONGITUDINAL_CONSTANT;
        computeAngle(valueX, valueY);
    }

    public void setDrawValues(float drawX, float drawY) {
        this.drawX = drawX;
        this.drawY = drawY;
    }

    /**
     * Converts a vector into an angle in [0, 360) degrees, measured counter-clockwise from the
     * positive x axis. atan only covers -90 to 90, so the result is shifted by quadrant: x = -1, y
     * = 1 gives -45 + 180 = 135 (TOP_LEFT), and x = 1, y = -1 gives -45 + 360 = 315
     * (BOTTOM_RIGHT).
     */
    private void computeAngle(double x, double y) {
        // A zero x would divide by zero below; the origin itself counts as 90 degrees, TOP_RIGHT.
        if (x == 0) {
            if (y >= 0) {
                angle = ANGLE_90;
                quadrant = EQuadrant.TOP_RIGHT;
            } else {
                angle = ANGLE_270;
                quadrant = EQuadrant.BOTTOM_LEFT;
            }
        } else {
            angle = Math.round(Math.toDegrees(Math.atan(y / x)));
            if (y >= 0) {
                if (x > 0) {
                    quadrant = EQuadrant.TOP_RIGHT;
                } else {
                    angle += ANGLE_180;
                    quadrant = EQuadrant.TOP_LEFT;
                }
            } else {
                if (x > 0) {
                    quadrant = EQuadrant.BOTTOM_RIGHT;
                    angle += ANGLE_360;
                } else {
                    angle += ANGLE_180;
                    quadrant = EQuadrant.BOTTOM_LEFT;
                }
            }
        }
        // Keeps 360 out of the range: with x = 1, y = -0.001, atan rounds to 0, the BOTTOM_RIGHT
        // branch adds 360, and the modulo brings it back to 0.
        angle = angle % ANGLE_360;
    }

    public EQuadrant getQuadrant() {
        return quadrant;
    }

    @Override
    public int hashCode() {
        // Both +0.0f and -0.0f are == to +0.0f, so either zero hashes to 0; equal points share x
        // and y and therefore share a hash.
        int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccelerationPoint p = (AccelerationPoint) o;
        if (Float.compare(p.angle, angle) != 0) return false;

        return Float.compare(p.x, x) == 0 && Float.compare(p.y, y) == 0;
    }

    @Override
    public String toString() {
        return "AccelerationPoint{" +
                "x=" + x +
                ", y=" + y +
                ", valueX=" + valueX +
                ", valueY=" + valueY +
                ", drawX=" + drawX +
                ", drawY=" + drawY +
                ", angle=" + angle +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeDouble(valueX);
        dest.writeDouble(valueY);
        dest.writeFloat(drawX);
        dest.writeFloat(drawY);
        dest.writeInt(quadrant.ordinal());
    }

    @Override
    public int compareTo(@NonNull AccelerationPoint o) {
        // Sorts by ascending angle only; distinct points with the same angle compare as 0.
        return Float.compare(angle, o.angle);
    }
}
