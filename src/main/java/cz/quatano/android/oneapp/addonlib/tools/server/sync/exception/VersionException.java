/*
 * Signals that stored data carries a higher version than this code supports. Both version strings
 * go into the message and are also kept unchanged for the getters, so callers can compare them.
 */
package cz.quatano.android.oneapp.addonlib.tools.server.sync.exception;

/**
 * Exception thrown if {@link VersionedModel} has newer version than app is
 * supporting.
 */
public class VersionException extends Exception {

    private static final String MESSAGE_FORMAT =
            "Version Exception\n\tExpected version: %s\n\tCurrent version: %s";

    private final String mExpectedVersion;
    private final String mCurrentVersion;

    public VersionException(String expected, String current) {
        // Null arguments print as "null" in the message, while the fields below still hold the
        // actual null.
        super(String.format(MESSAGE_FORMAT,
                expected == null ? "null" : expected,
                current == null ? "null" : current
        ));
        mExpectedVersion = expected;
        mCurrentVersion = current;
    }

    public String getExpectedVersion() {
        return mExpectedVersion;
    }

    public String getCurrentVersion() {
        return mCurrentVersion;
    }
}
