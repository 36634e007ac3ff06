/*
 * Exlap client operations: connecting to an address and port, disconnecting and releasing,
 * registering state, data and statistics listeners, and reading endpoint values and gateway
 * versions. MibClientInternal implements it by delegating to its ExlapClient.
 */
package cz.sellania.mibcm.internal.module;

import cz.sellania.mibcm.api.common.DataListener;
import cz.sellania.mibcm.data.DataObject;
import cz.sellania.mibcm.internal.module.debug.ModuleStatisticsListener;

import java.lang.reflect.Type;

public interface ExlapClientInterface {

	/**
	 * In MibClientInternal this manual connect is ignored while automatic connection is running.
	 */
	void connect(String address, int port);

	void disconnect();

	/**
	 * MibClientInternal's release first disconnects when auto-connecting, then releases its exlap
	 * client.
	 */
	void release();

	void addExlapClientStateListener(ExlapStateListener listener);

	void removeExlapClientStateListener(ExlapStateListener listener);

	void addDataListener(DataListener listener);

	void removeDataListener(DataListener listener);

	void requestForEndpoints(EndPointsCallback callback);

	DataObject getEndpointValue(String name, Type type);

	String getGatewaySwVersion();

	String getGatewayHwVersion();

	/**
	 * set listener to receive statistic data
	 *
	 * @param moduleStatisticsListener
	 */
	void addModuleStatisticsListener(ModuleStatisticsListener moduleStatisticsListener);

	/**
	 * remove listener for statistic data
	 *
	 * @param moduleStatisticsListener
	 */
	void removeModuleStatisticsListener(ModuleStatisticsListener moduleStatisticsListener);

}
