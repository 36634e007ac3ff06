/*
 * Response wrapper around a single function XML element that is fixed at construction.
 */
package cz.sellania.mibcm.internal.module.protocol.response;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.FunctionXmlElement;

public class FunctionResponse extends BaseResponse {

    private final FunctionXmlElement functionXmlElement;

    public FunctionResponse(FunctionXmlElement functionXmlElement) {
        this.functionXmlElement = functionXmlElement;
    }

    public FunctionXmlElement getFunctionXmlElement() {
        return functionXmlElement;
    }
}
