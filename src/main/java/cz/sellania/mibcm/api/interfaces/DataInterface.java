/*
 * Contract for a data subscription: its URL, its interval, the expected value type and a callback
 * for received values.
 */
package cz.sellania.mibcm.api.interfaces;

import cz.sellania.mibcm.data.DataObject;

import java.lang.reflect.Type;

/**
 *  This interface represents internal methods.
 */
public interface DataInterface<T extends DataObject> {

    String getUrl();

    long getInterval();

    Type getType();

    void dataReceived(T t);
}
