/*
 * Receives the endpoint catalogue as a string-keyed map that keeps insertion order.
 */
package cz.sellania.mibcm.internal.module;

import cz.sellania.mibcm.api.common.Endpoint;

import java.util.LinkedHashMap;

public interface EndPointsCallback {

	void onEndPointsAvailable(LinkedHashMap<String, Endpoint> dataCatalogue);
}
