/*
 * Holds one immutable double reading and compares two readings by exact value.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class AbsChargingAirPressure extends DataObject {

   private final double mAbsChargingAirPressure;

   public AbsChargingAirPressure(double mAbsChargingAirPressure) {
      this.mAbsChargingAirPressure = mAbsChargingAirPressure;
   }

    public double getAbsChargingAirPressure() {
        return mAbsChargingAirPressure;
    }


    /**
     * Uses ==, so NaN never matches itself while 0.0 and -0.0 match; the cast expects an
     * AbsChargingAirPressure and shallowOnly is ignored.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean shallowOnly) {
       AbsChargingAirPressure other = (AbsChargingAirPressure) object;
       return other.getAbsChargingAirPressure() == mAbsChargingAirPressure;
    }
}
