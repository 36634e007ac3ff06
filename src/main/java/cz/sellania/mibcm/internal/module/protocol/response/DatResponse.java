package cz.sellania.mibcm.internal.module.protocol.response;

import cz.sellania.mibcm.internal.module.protocol.data.ObjectValue;

/**
 * One Dat envelope: the url of the subscribed endpoint and its parsed object data. Both are null
 * until set.
 */
public class DatResponse {

    private String url;
    private ObjectValue data;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ObjectValue getData() {
        return data;
    }

    public void setData(ObjectValue data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "DatResponse{" +
                "url='" + url + '\'' +
                '}';
    }
}
