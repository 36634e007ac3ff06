package cz.quatano.android.oneapp.addonlib.mib.data;

/**
 * <h3>Description:</h3>
 * Send message about fuel level below critical level.
 */
public class FuelWarningPrimaryTank extends FuelMessage {

    /**
     * Never equal to a secondary tank warning, whatever the flag.
     */
    public FuelWarningPrimaryTank(boolean mMessage) {
        super(mMessage);
    }
}
