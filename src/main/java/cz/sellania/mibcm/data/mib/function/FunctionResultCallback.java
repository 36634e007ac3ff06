/*
 * Reports the outcome of a function call as either a result typed to a BaseFunctionResult subclass
 * or an error message.
 */
package cz.sellania.mibcm.data.mib.function;

import cz.sellania.mibcm.data.mib.function.result.BaseFunctionResult;

public interface FunctionResultCallback<ResultData extends BaseFunctionResult> {

    void onResultReceived(ResultData resultData);

    void onError(String message);
}
