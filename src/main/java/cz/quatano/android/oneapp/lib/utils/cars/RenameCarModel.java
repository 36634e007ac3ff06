package cz.quatano.android.oneapp.lib.utils.cars;

/**
 * Class to wrap vin and username
 */
public class RenameCarModel {

    public final String username;
    public final String vin;

    /**
     * Takes username first and then vin, the reverse of the setCarName arguments.
     */
    public RenameCarModel(String username, String vin) {
        this.username = username;
        this.vin = vin;
    }
}
