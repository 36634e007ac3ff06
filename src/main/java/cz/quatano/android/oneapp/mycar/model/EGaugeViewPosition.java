/*
 * Left or right side for a gauge view, where each constant's string value is its own name.
 */
package cz.quatano.android.oneapp.mycar.model;

public enum EGaugeViewPosition {
    LEFT("LEFT"),
    RIGHT("RIGHT");

    private final String position;

    EGaugeViewPosition(String position) {
        this.position = position;
    }

    public String getValue() {
        return position;
    }
}
