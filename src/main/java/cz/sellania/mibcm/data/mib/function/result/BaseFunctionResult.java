/*
 * Base for function results, storing the function URL and any exception raised while the result
 * was being built.
 */
package cz.sellania.mibcm.data.mib.function.result;

public class BaseFunctionResult {

    private final String url;
    /**
     * Null unless setConstructException was called, so a non-null value signals that building the
     * result failed.
     */
    private Exception constructException;

    public BaseFunctionResult(String url) {
        this.url = url;
    }

    public Exception getConstructException() {
        return constructException;
    }

    public void setConstructException(Exception constructException) {
        this.constructException = constructException;
    }
}
