/*
 * Holds the named parameters of one function call together with its function URL, which subclasses
 * fix in their constructors and fill through typed setters.
 */
package cz.sellania.mibcm.data.mib.function.params;

import cz.sellania.mibcm.internal.module.protocol.xml.type.BaseType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFunctionParams {

    /**
     * Keyed by parameter name, so setting the same name twice replaces the earlier value instead
     * of adding a second entry.
     */
    protected Map<String, BaseType> parameters = new HashMap<>();
    private final String url;

    public BaseFunctionParams(String url) {
        this.url = url;
    }

    /**
     * Returns a new list in HashMap iteration order, not the order the setters were called.
     */
    public List<BaseType> getParams() {
        return new ArrayList<>(parameters.values());
    }

    public String getUrl() {
        return url;
    }
}
