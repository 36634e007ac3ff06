/*
 * Response carrying a BaseFunctionResult, which stays null until setBaseFunctionResult is called.
 */
package cz.sellania.mibcm.internal.module.protocol.response;

import cz.sellania.mibcm.data.mib.function.result.BaseFunctionResult;

public class ResultResponse extends BaseResponse {

    private BaseFunctionResult baseFunctionResult;

    public BaseFunctionResult getBaseFunctionResult() {
        return baseFunctionResult;
    }

    public void setBaseFunctionResult(BaseFunctionResult baseFunctionResult) {
        this.baseFunctionResult = baseFunctionResult;
    }
}
