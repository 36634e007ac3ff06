/*
 * Holds eight immutable double values numbered 1 to 8, with one getter each, and treats two
 * instances as equal only when all eight match pairwise.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class AmbienceLightSets extends DataObject {

   private final double mSet_1;
   private final double mSet_2;
   private final double mSet_3;
   private final double mSet_4;
   private final double mSet_5;
   private final double mSet_6;
   private final double mSet_7;
   private final double mSet_8;

    /**
     * Arguments are stored by position, so the first goes to set 1 and the last to set 8; no value
     * is validated.
     */
    public AmbienceLightSets(double mSet_1, double mSet_2, double mSet_3, double mSet_4, double mSet_5, double mSet_6, double mSet_7, double mSet_8) {
        this.mSet_1 = mSet_1;
        this.mSet_2 = mSet_2;
        this.mSet_3 = mSet_3;
        this.mSet_4 = mSet_4;
        this.mSet_5 = mSet_5;
        this.mSet_6 = mSet_6;
        this.mSet_7 = mSet_7;
        this.mSet_8 = mSet_8;
    }

    public double getSet_1() {
        return mSet_1;
    }

    public double getSet_2() {
        return mSet_2;
    }

    public double getSet_3() {
        return mSet_3;
    }

    public double getSet_4() {
        return mSet_4;
    }

    public double getSet_5() {
        return mSet_5;
    }

    public double getSet_6() {
        return mSet_6;
    }

    public double getSet_7() {
        return mSet_7;
    }

    public double getSet_8() {
        return mSet_8;
    }

    /**
     * Uses == for each pair and stops at the first mismatch. A NaN in any slot makes the
     * comparison false, while 0.0 and -0.0 count as equal. The argument is cast without a type
     * check.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean b) {
       AmbienceLightSets other = (AmbienceLightSets) object;
       return other.mSet_1 == mSet_1 &&
             other.mSet_2 == mSet_2 &&
             other.mSet_3 == mSet_3 &&
             other.mSet_4 == mSet_4 &&
             other.mSet_5 == mSet_5 &&
             other.mSet_6 == mSet_6 &&
             other.mSet_7 == mSet_7 &&
             other.mSet_8 == mSet_8;

    }
}
