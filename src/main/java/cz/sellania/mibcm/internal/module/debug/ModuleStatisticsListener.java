/*
 * Receives each StatisticsData passed to ModuleStatisticsManager.sendStatisticsData, which never
 * passes null.
 */
package cz.sellania.mibcm.internal.module.debug;

public interface ModuleStatisticsListener {
	void onSTatisticsDataReady(StatisticsData data);
}
