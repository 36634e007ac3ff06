package cz.quatano.android.oneapp.addonlib.mib.data;

/**
 * #seat_heater_2 no classification happened yet
 */
public class SeatHeater2 extends SeatHeater{
    /**
     * Same storage and equality as SeatHeater1; only the type differs.
     */
    public SeatHeater2(double level) {
        super(level);
    }
}
