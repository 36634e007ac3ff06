/*
 * Base listener that holds an endpoint and an interval and reports the type argument it was given.
 * Its constructor is protected, so it is used through a subclass. Equality and hash code depend
 * only on the class and the endpoint.
 */
package cz.sellania.mibcm.api.common;

import cz.sellania.mibcm.api.interfaces.DataInterface;
import cz.sellania.mibcm.data.DataObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class DataListener<T extends DataObject> implements DataInterface<T> {

    private final String endpoint;
    private final long interval;

    protected DataListener(String endpoint, long interval) {
        this.endpoint = endpoint;
        this.interval = interval;
    }

    @Override
    public String getUrl() {
        return endpoint;
    }

    @Override
    public long getInterval() {
        return interval;
    }

    @Override
    public Type getType() {
        // Reads the type argument of the direct generic superclass, so the runtime class must
        // directly extend DataListener with a concrete type, as in new
        // DataListener<Nav_Heading>(url, 1000) {}. A raw subclass makes this cast throw
        // ClassCastException.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    public void dataReceived(T dataClient) {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataListener<?> that = (DataListener<?>) o;

        // The interval is ignored, so two listeners of the same class on one endpoint are equal
        // even with different intervals.
        return endpoint != null ? endpoint.equals(that.endpoint) : that.endpoint == null;
    }

    @Override
    public int hashCode() {
        return endpoint != null ? endpoint.hashCode() : 0;
    }
}
