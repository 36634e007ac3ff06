package cz.quatano.android.oneapp.addonlib.tools.server.sync.exception;

/**
 * Data exception for data parsing from JSON element.
 */
public class DataException extends Exception {

    public DataException(String message) {
        // Used when there are no format arguments, so a '%' in the message is kept as written.
        super(message);
    }

    /**
     * Only picked when format arguments are passed, because the single-String constructor wins for
     * a lone message.
     */
    public DataException(String messageFormat, Object... args) {
        super(String.format(messageFormat, args));
    }
}
