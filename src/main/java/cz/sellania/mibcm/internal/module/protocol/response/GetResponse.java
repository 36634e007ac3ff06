/*
 * Response carrying one ObjectValue, which stays null until setObjectData is called.
 */
package cz.sellania.mibcm.internal.module.protocol.response;

import cz.sellania.mibcm.internal.module.protocol.data.ObjectValue;

public class GetResponse extends BaseResponse {

    private ObjectValue objectData;

    public void setObjectData(ObjectValue obj) {
        objectData = obj;
    }

    public ObjectValue getObjectData() {
        return objectData;
    }
}
