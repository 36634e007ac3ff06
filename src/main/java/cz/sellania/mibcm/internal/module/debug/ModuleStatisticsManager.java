/*
 * Keeps statistics listeners and hands each StatisticsData to all of them synchronously on the
 * caller's thread.
 */
package cz.sellania.mibcm.internal.module.debug;

import java.util.ArrayList;
import java.util.List;

public class ModuleStatisticsManager {
	private List<ModuleStatisticsListener> moduleStatisticsListeners = new ArrayList<ModuleStatisticsListener>();

	public void addModuleStatisticsListener(ModuleStatisticsListener listener){
			moduleStatisticsListeners.add(listener);
	}

	public void removeModuleStatistics(ModuleStatisticsListener listener){
		moduleStatisticsListeners.remove(listener);
	}

	public void sendStatisticsData(StatisticsData data){
		for (ModuleStatisticsListener listener : moduleStatisticsListeners){
			// Null listeners stay in the list but are skipped. Null data is dropped for every
			// listener, so listeners never receive null.
			if ((listener != null) && (data != null)){
				listener.onSTatisticsDataReady(data);
			}
		}
	}
}
