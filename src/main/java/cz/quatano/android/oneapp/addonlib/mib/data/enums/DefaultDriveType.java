/*
 * A two-value choice between personal and business drive types, with no logic.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

public enum DefaultDriveType {
    Personal,
    Business
}
