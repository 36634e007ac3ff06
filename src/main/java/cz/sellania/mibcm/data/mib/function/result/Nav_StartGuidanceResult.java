/*
 * Result of Nav_StartGuidance, holding a single ResultNav_StartGuidance outcome value.
 */
package cz.sellania.mibcm.data.mib.function.result;

import cz.sellania.mibcm.data.mib.function.types.ResultNav_StartGuidance;

public final class Nav_StartGuidanceResult extends BaseFunctionResult {

    /**
     * Null until setResult is called; toString uses the value's own string form and prints null
     * when unset.
     */
    private ResultNav_StartGuidance result;

    public Nav_StartGuidanceResult() {
        super("Nav_StartGuidance");
    }

    @Override
    public String toString() {
        return "Nav_StartGuidanceResult{" +
                "result=" + result +
                '}';
    }

    public void setResult(ResultNav_StartGuidance value) {
        this.result = value;
    }

    public ResultNav_StartGuidance getResult() {
        return result;
    }
}
