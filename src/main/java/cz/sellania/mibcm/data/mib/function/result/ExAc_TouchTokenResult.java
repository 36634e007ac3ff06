/*
 * Result of ExAc_TouchToken, which carries no data beyond the fact that a reply arrived.
 */
package cz.sellania.mibcm.data.mib.function.result;

public final class ExAc_TouchTokenResult extends BaseFunctionResult {

    public ExAc_TouchTokenResult() {
        super("ExAc_TouchToken");
    }

    @Override
    public String toString() {
        return "ExAc_TouchTokenResult received.";
    }
}
