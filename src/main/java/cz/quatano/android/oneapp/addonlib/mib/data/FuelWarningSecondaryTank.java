package cz.quatano.android.oneapp.addonlib.mib.data;

/**
 * <h3>Description:</h3>
 * Send message about fuel level below critical level.
 */
public class FuelWarningSecondaryTank extends FuelMessage {

    /**
     * Never equal to a primary tank warning, whatever the flag.
     */
    public FuelWarningSecondaryTank(boolean message) {
        super(message);
    }
}
