/*
 * Wraps a base response into a ResultResponse: a new ResultResponse takes over the base response's
 * data through set and is returned to the caller.
 */
package cz.sellania.mibcm.internal.module.protocol;

import cz.sellania.mibcm.internal.module.protocol.response.BaseResponse;
import cz.sellania.mibcm.internal.module.protocol.response.ResultResponse;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.BaseXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.ResultXmlElement;

public class ConvertResult {
    public ResultResponse convert(BaseResponse baseResponse, ResultXmlElement resultXmlElement) {
        ResultResponse resultResponse = new ResultResponse();
        // This copies the status and other base data before anything else reads the new response.
        resultResponse.set(baseResponse);
        for (BaseXmlElement xmlElement : resultXmlElement.getNestedElements()) {

        }
        return resultResponse;
    }
}
