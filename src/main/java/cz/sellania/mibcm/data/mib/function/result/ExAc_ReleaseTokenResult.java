/*
 * Result of ExAc_ReleaseToken, holding only whether the token was released.
 */
package cz.sellania.mibcm.data.mib.function.result;

public final class ExAc_ReleaseTokenResult extends BaseFunctionResult {

    /**
     * Primitive boolean, so it reads false both when release failed and when the setter was never
     * called.
     */
    private boolean released;

    public ExAc_ReleaseTokenResult() {
        super("ExAc_ReleaseToken");
    }

    public void setReleased(boolean value) {
        this.released = value;
    }

    public boolean getReleased() {
        return released;
    }

    @Override
    public String toString() {
        return "ExAc_ReleaseTokenResult{" +
                "released=" + released +
                '}';
    }
}
