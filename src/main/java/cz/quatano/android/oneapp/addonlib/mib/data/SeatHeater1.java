package cz.quatano.android.oneapp.addonlib.mib.data;

/**
 * # seat_heater_1 = float(0-n)
 * n < 1000, example: 1 = on(no level available)
 * In case three-stagestyle is used (1,2,3)
 * In case step-style (1,2,3,...,n)
 */
public class SeatHeater1 extends SeatHeater{
    /**
     * A level of 1 can mean on with no level available.
     */
    public SeatHeater1(double level) {
        super(level);
    }
}
