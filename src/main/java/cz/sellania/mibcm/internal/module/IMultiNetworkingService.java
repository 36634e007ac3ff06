/*
 * Pins the process's default network to Wi-Fi, or clears that binding.
 */
package cz.sellania.mibcm.internal.module;

public interface IMultiNetworkingService {
	void setWifiAsProcessDefaultNetwork();

	void unsetProcessDefaultNetwork();
}
