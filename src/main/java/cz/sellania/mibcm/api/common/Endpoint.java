/*
 * Mutable holder for an endpoint URL, a map of named URLField entries and an error flag. The flag
 * starts false, and the fields map stays null until setFields is called.
 */
package cz.sellania.mibcm.api.common;

import java.util.HashMap;

public class Endpoint {

    private String url;
    private HashMap<String, URLField> fields;
    private boolean error;

    public Endpoint(){
        error = false;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFields(HashMap<String, URLField> fields) {
        this.fields = fields;
    }

    public HashMap<String, URLField> getFields() {
        return fields;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
