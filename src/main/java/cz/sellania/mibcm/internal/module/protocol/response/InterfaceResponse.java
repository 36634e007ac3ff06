/*
 * Interface response holding a URL, its fields by name and a javaBody string; all three stay null
 * until their setters are called.
 */
package cz.sellania.mibcm.internal.module.protocol.response;

import cz.sellania.mibcm.api.common.URLField;

import java.util.HashMap;

public class InterfaceResponse extends BaseResponse {

    /**
     * The getter returns this map itself, so callers share it and can change it.
     */
    private HashMap<String, URLField> fields;
    private String javaBody;
    private String url;

    public String getJavaBody() {
        return javaBody;
    }

    public void setJavaBody(String javaBody) {
        this.javaBody = javaBody;
    }

    public HashMap<String, URLField> getFields() {
        return fields;
    }

    public void setFields(HashMap<String, URLField> fields) {
        this.fields = fields;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
