package cz.sellania.mibcm.api.interfaces;

import cz.sellania.mibcm.internal.module.ExlapStateListener;
import cz.sellania.mibcm.internal.module.service.ServiceType;

/**
 * Adds discovery callbacks to those inherited from ExlapStateListener.
 */
public interface MibClientStateListener extends ExlapStateListener {

	/**
	 * Information about start of mib connection service discovery
	 * */
	void discovering();

	/**
	 * Information about discovered mib connection service
	 * */
	void connectionServiceSelected(ServiceType serviceType);
	
}
