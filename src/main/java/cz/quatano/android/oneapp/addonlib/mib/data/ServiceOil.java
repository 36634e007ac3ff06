/*
 * Concrete Inspection that adds nothing and forwards its five raw values to the parent.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

public class ServiceOil extends Inspection {
    public ServiceOil(String distanceUnit, double distance, double time, String timeState, String distanceState) {
        super(distanceUnit, distance, time, timeState, distanceState);
    }
}
