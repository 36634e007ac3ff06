/*
 * Result of Nav_StopGuidance, carrying no fields; toString reports only that the reply arrived.
 */
package cz.sellania.mibcm.data.mib.function.result;

public final class Nav_StopGuidanceResult extends BaseFunctionResult {

    public Nav_StopGuidanceResult() {
        super("Nav_StopGuidance");
    }

    @Override
    public String toString() {
        return "Nav_StopGuidanceResult received.";
    }
}
