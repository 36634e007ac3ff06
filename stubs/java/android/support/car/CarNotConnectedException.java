/*
 * Stand-in for android.support.car.CarNotConnectedException of the Android Auto car support
 * library, which no registry serves. Only what this project calls.
 */
package android.support.car;

public class CarNotConnectedException extends Exception {

    public CarNotConnectedException() {
        super();
    }

    public CarNotConnectedException(String message) {
        super(message);
    }
}
